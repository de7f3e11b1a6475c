package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
import org.robolectric.shadows.ShadowLooper;

import app.gif.GiphyLibraryFragmentTest;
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
        GiphyLibraryFragmentTest.setKeys("giphy-test-key");
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openEmpty("stickerpage");
        StickerBottomFragment panel = (StickerBottomFragment) EditorTestSupport.openPanel(activity, 1004, 6001);
        View root = panel.getView();
        GiphyLibraryFragmentTest.showKeyboardOver300px(activity);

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
