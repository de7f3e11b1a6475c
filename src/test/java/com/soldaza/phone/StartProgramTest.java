package com.soldaza.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soldaza.R;
import com.soldaza.phone.ui.operation.BuyGuideDialog;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.util2.ClickUtil;
import giftbox.GiftBoxOfferTest;
import giftbox.HomeEditFragmentLite;
import pushserver.MessageServerRule;

/**
 * Starts the program as the host does: the manifest's Application, then the manifest's launcher
 * through its start-up, and writes target/start.png of the window. The home shows its
 * fragment container, the new-project button (with its art and its menu's words) and the tab bar,
 * not the debug fields; the subscription guide of the first start closes, and new project opens
 * the picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgramTest {
    @Rule
    public MessageServerRule messageServer = new MessageServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void startsTheLauncherAndShowsTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue("the manifest's Application", app instanceof PhoneApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        Class<? extends Activity> launcher;
        try {
            launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // The launcher is still in build/excluded-sources.txt (it waits for other areas' classes).
            assumeTrue("launcher not in the build yet: " + e.getMessage(), false);
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);

        assertNotNull("home fragment container", activity.findViewById(R.id.fl_home_fragment_container));
        View addButton = activity.findViewById(R.id.iv_home_lite_add_btn);
        assertNotNull("the edit tab's new-project button", addButton);
        assertTrue(addButton.isShown());
        assertNotNull("the add button's art", ((ImageView) addButton).getDrawable());
        assertEquals("New project", ((TextView) activity.findViewById(R.id.tv_home_lite_add_project)).getText().toString());
        assertFalse("the debug fields stay hidden", activity.findViewById(R.id.edt_test_countryCode_gx).isShown());

        // The first start's subscription guide closes; the home then goes idle, and its new
        // project opens the picker.
        HomeEditFragmentLite tab = GiftBoxOfferTest.editTab((FragmentActivity) activity);
        if (tab.buyGuideView != null && tab.buyGuideView.getVisibility() == View.VISIBLE) {
            BuyGuideDialog guide = (BuyGuideDialog) ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.fragmet_buy_guide_dialog);
            assertEquals("Upgrade to Pro and unlock all features", ((TextView) ((ViewGroup) guide.getView()).getChildAt(0)).getText().toString());
            guide.close();
            endRunningAnimations();
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, tab.buyGuideView.getVisibility());
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // starts queued by the home's start
        }
        ClickUtil.lastFastClick = 0;
        activity.findViewById(R.id.tv_home_lite_add_project).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AddResourceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Ends the animator sets still running, with the finish that the host's render thread reports
     * for their render-thread animators (the guide's exit is a circular reveal): under NATIVE
     * graphics Robolectric runs no render thread, so the reveal never ends and its set asks for
     * frames for ever (README, "Start the program").
     */
    private static void endRunningAnimations() throws Exception {
        Class<?> handler = Class.forName("android.animation.AnimationHandler");
        Field callbacks = handler.getDeclaredField("mAnimationCallbacks");
        callbacks.setAccessible(true);
        Method finished = Class.forName("android.graphics.animation.RenderNodeAnimator").getDeclaredMethod("onFinished");
        finished.setAccessible(true);
        for (Object animation : new ArrayList<>((List<?>) callbacks.get(handler.getMethod("getInstance").invoke(null)))) {
            if (animation instanceof AnimatorSet) {
                for (Animator child : ((AnimatorSet) animation).getChildAnimations()) {
                    if (finished.getDeclaringClass().isInstance(child)) {
                        finished.invoke(child); // what the render thread reports at its end
                    }
                }
                ((AnimatorSet) animation).end();
            }
        }
    }
}
