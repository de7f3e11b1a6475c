// Stand-in for the GIPHY UI SDK themes (com.giphy.sdk.ui.themes.GPHTheme).
package com.giphy.sdk.ui.themes;

public enum GPHTheme {
    Automatic, Light, Dark
}
