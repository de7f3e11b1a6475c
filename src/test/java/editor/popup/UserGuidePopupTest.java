/*
 * Shows the popup over a bare activity with its type field set directly, and runs the main looper
 * so it is shown. It then dismisses the popup in code, as an outside touch or back press would,
 * and reads the seen flag from preferences under the same type key.
 */
package editor.popup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import utils.PreferenceUtils;

/** The audio-extract tip, once closed (an outside touch or back press), is marked as seen. */
@RunWith(RobolectricTestRunner.class)
public class UserGuidePopupTest {
    @Test
    public void closingTheAudioExtractTipMarksItSeen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserGuidePopup popup = new UserGuidePopup(activity);
        popup.currentType = "pop_type_audio_extract";
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        ShadowLooper.idleMainLooper();

        popup.dismiss();

        assertTrue("the tip is marked seen", PreferenceUtils.getBoolean("pop_type_audio_extract", false));
    }
}
