/*
 * Opens the tip dialog on an activity with no reward ad loaded. It checks that the watch button
 * and its text are gone while the go-pro option stays visible.
 */
package app.ad.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Reward-to-unlock tip: with no reward ad to show, the watch option is taken away. */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTipDialogTest {

    @Test
    public void watchOptionHiddenWhenNoRewardAd() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup because AppCompat widgets in the layouts do not
        // inflate without it.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        Activity activity = controller.setup().get();
        RewardAdTipDialog dialog = new RewardAdTipDialog(activity);
        dialog.show();
        assertEquals(View.GONE, dialog.mResumeVideoBt.getVisibility());
        assertEquals(View.GONE, dialog.mContentTv.getVisibility());
        assertEquals(View.VISIBLE, dialog.mGoProLl.getVisibility());
    }
}
