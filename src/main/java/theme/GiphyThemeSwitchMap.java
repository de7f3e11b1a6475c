/*
 * Maps the ordinal of each GPHTheme constant to a case number: Automatic to 1, Light to 2 and Dark
 * to 3.
 */
package theme;

import com.giphy.sdk.ui.themes.GPHTheme;

// Maps GPHTheme constants to switch case numbers
public final class GiphyThemeSwitchMap {
    /**
     * The array is sized to all GPHTheme constants, and any constant not set below keeps 0.
     */
    public static final int[] $SwitchMap$com$giphy$sdk$ui$themes$GPHTheme = new int[GPHTheme.values().length];

    static {
        $SwitchMap$com$giphy$sdk$ui$themes$GPHTheme[GPHTheme.Automatic.ordinal()] = 1;
        $SwitchMap$com$giphy$sdk$ui$themes$GPHTheme[GPHTheme.Light.ordinal()] = 2;
        $SwitchMap$com$giphy$sdk$ui$themes$GPHTheme[GPHTheme.Dark.ordinal()] = 3;
    }
}
