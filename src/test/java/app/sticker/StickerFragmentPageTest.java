package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppConfig;
import app.sticker4.StickerBottomFragment;
import app.sticker4.StickerClipController;
import giphy.api.GiphyTestServer;

/**
 * J14: a sticker page of the editor's sticker panel (sticker 1004, add 6001) loads its stickers
 * off the main thread; a tap on the search field opens the Giphy page in their place, and a
 * load that answered just before is then let go without touching the closed page.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerFragmentPageTest {

    @Test
    public void aLoadAnsweringAsTheGiphySearchOpensIsDropped() throws Exception {
        // The Giphy page fetches through GiphyClient and GifManager, which keep the first base URL
        // and install keys they meet: the JVM's one GIPHY stand-in, with the install's keys.
        GiphyTestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(AppConfig.META_PREFIX + "api_key", "giphy-test-key");
        info.applicationInfo.metaData.putString(AppConfig.META_PREFIX + "server_key", "giphy-test-key");
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openEmpty("stickerpage");
        StickerBottomFragment panel = (StickerBottomFragment) EditorTestSupport.openPanel(activity, 1004, 6001);
        View root = panel.getView();
        // The keyboard takes the lower 300 px of the screen while it is shown.
        View decor = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Rect screen = new Rect();
        decor.getWindowVisibleDisplayFrame(screen);
        shadowOf(imm).setSoftInputVisibilityHandler(visible -> {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen.height() - (visible ? 300 : 0));
            decor.getViewTreeObserver().dispatchOnGlobalLayout();
        });

        StickerFragment page = null;
        for (int i = 0; i < 1500 && page == null; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 900);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (Fragment f : panel.getChildFragmentManager().getFragments()) {
                if (f instanceof StickerFragment && f.getView() != null) {
                    page = (StickerFragment) f;
                }
            }
        }
        // Without the cloud the page shows its error view; a tap on it loads again, and the load
        // answers (posted to the main thread) before the user's next tap opens the Giphy search.
        View error = page.getView().findViewById(R.id.v_sticker_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        Thread.sleep(500);
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // an error in a main-thread callback reaches this thread's handler (the app's own ends the process)
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            root.findViewById(R.id.et_giphy).performClick();
            assertNull(page.getView());
            ShadowLooper.idleMainLooper();
        } finally {
            main.setUncaughtExceptionHandler(before == main.getThreadGroup() ? null : before);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertTrue(root.findViewById(R.id.iv_giphy_close).getVisibility() == View.VISIBLE);
    }
}
