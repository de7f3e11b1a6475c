package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.google.android.material.tabs.TabLayout;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDisplay;

import app.concurrent.DownloadExecutor;
import app.config.AppConfig;
import app.media3.EditorManager;
import app.provider.ProviderHolder;
import app.sticker4.StickerBottomFragment;
import app.sticker4.StickerClipController;
import giphy.api.GiphyTestServer;
import giphyapi.GiphyApiServer;
import pl.droidsonroids.gif.GifDrawable;

/**
 * GIFs: in the editor's sticker panel (sticker 1004, add 6001) a tap on the search field
 * brings up the keyboard and with it the Giphy page, whose first tab lists GIPHY's trending GIFs;
 * a search lists the matching GIFs, and a tapped GIF is downloaded and added to the project as a
 * GIF sticker clip; once the panel is done, the history button of the Giphy page lists that GIF.
 */
@RunWith(RobolectricTestRunner.class)
public class GiphyLibraryFragmentTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void searchedGifIsAddedAsAClipAndKeptInTheHistory() throws Exception {
        GiphyApiServer server = GiphyTestServer.start();
        StickerBottomFragment panel = openStickerPanel("giphy");
        MainActivity activity = (MainActivity) panel.requireActivity();
        View root = panel.getView();

        EditText search = root.findViewById(R.id.et_giphy);
        search.performClick();
        idle();

        // Trending, the first page of the Giphy pager.
        RecyclerView trending = trendingLoaded(activity, root);
        // The search field and its button lie inside the panel area.
        int area = activity.findViewById(R.id.fl_panel_container).getHeight();
        assertTrue(bottomIn(root, search) <= area);
        assertTrue(bottomIn(root, root.findViewById(R.id.iv_giphy_search)) <= area);
        // So do the GIF / Sticker / Text / Emoji tabs and apply-to-all.
        EditorTestSupport.assertInPanelArea(activity, root.findViewById(R.id.tl_giphy));
        EditorTestSupport.assertTabWordsReadable(root.findViewById(R.id.tl_giphy));
        EditorTestSupport.assertInPanelArea(activity, root.findViewById(R.id.check_apply_all));
        assertEquals(6, trending.getAdapter().getItemCount());
        assertEquals("gcat1", ((GifListAdapter) trending.getAdapter()).getGif(0).getGifId());

        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = root.findViewById(R.id.rv_giphy_history);
        GifListAdapter found = (GifListAdapter) results.getAdapter();
        waitFor(() -> found.getItemCount() > 0 ? found : null, root);
        assertEquals(2, found.getItemCount());
        // A portrait GIF's cell shows its fixed-width preview; the URLs lose GIPHY's cid.
        assertEquals("gcat2", found.getGif(1).getGifId());
        assertEquals(server.getRootUrl() + "media/gcat2/100w.gif", found.getGif(1).getSmallUrl());
        assertEquals(server.getRootUrl() + "media/gcat2/original.gif", found.getGif(1).getDownloadUrl());

        RecyclerView.ViewHolder cell = waitFor(() -> {
            RecyclerView.ViewHolder holder = results.findViewHolderForAdapterPosition(1);
            return holder != null && ((android.widget.ImageView) holder.itemView.findViewById(R.id.iv_item_gif_detail_icon))
                    .getDrawable() instanceof GifDrawable ? holder : null;
        }, root);
        // The cell, its picture and download mark, shows whole in the list inside the panel area.
        EditorTestSupport.assertInPanelArea(activity, cell.itemView);
        // The preview shows the GIF's picture (the served gcat2.gif: red and blue squares of 2x2 pixels).
        GifDrawable preview = (GifDrawable) ((android.widget.ImageView) cell.itemView.findViewById(R.id.iv_item_gif_detail_icon)).getDrawable();
        assertEquals(android.graphics.Color.RED, preview.getPixel(1, 0));
        assertEquals(android.graphics.Color.BLUE, preview.getPixel(2, 1));
        // The download stays in flight until the tap has set the cell to follow its progress, as
        // on a network: the download threads wait for the tap to end.
        CountDownLatch network = new CountDownLatch(1);
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) DownloadExecutor.getExecutor();
        for (int i = 0; i < downloads.getCorePoolSize(); i++) {
            downloads.execute(() -> {
                try {
                    network.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        cell.itemView.performClick();
        network.countDown();

        Clip clip = waitFor(() -> {
            for (Object c : EditorManager.getEditManager().currentDataSource().getClips()) {
                if ("gif-1".equals(((Clip) c).getDes())) {
                    return (Clip) c;
                }
            }
            return null;
        }, root);
        assertEquals("gipjy", clip.getName());
        assertEquals("original.gif", new File(clip.getPath()).getName());
        assertTrue(new File(clip.getPath()).isFile());

        // Back to the stickers and done: the used GIF goes into the GIF history, which the Giphy
        // page's history button lists when the panel is opened again (the sticker menu's add).
        root.findViewById(R.id.iv_giphy_close).performClick();
        EditorTestSupport.assertInPanelArea(activity, root.findViewById(R.id.check_apply_all));
        root.findViewById(R.id.iv_complete).performClick();
        idle();
        StickerBottomFragment again = (StickerBottomFragment) EditorTestSupport.openPanel(activity, 6001);
        View root2 = again.getView();
        stickerCategoriesLoaded(root2);
        root2.findViewById(R.id.et_giphy).performClick();
        idle();
        // The history's answer is dropped when a later GIF request (this panel's trending) has
        // started after it, as GifManager's selection rule says: trending first.
        trendingLoaded(activity, root2);
        // (the history is written in the background when the panel closes)
        waitFor(() -> ProviderHolder.getProvider().query(GifManager.getInstance().getUserId(), 5).isEmpty() ? null : true, root2);
        root2.findViewById(R.id.iv_bottom_gif_history).performClick();
        GifListAdapter history = (GifListAdapter) ((RecyclerView) root2.findViewById(R.id.rv_giphy_history)).getAdapter();
        waitFor(() -> history.getItemCount() > 0 ? history : null, root2);
        assertEquals(1, history.getItemCount());
        EditorTestSupport.assertInPanelArea(activity, root2.findViewById(R.id.rv_giphy_history));
        assertEquals("gcat2", history.getGif(0).getGifId());
    }

    /**
     * Back from GIPHY mode, the search bar lies between the panel's close and done again, and a tap
     * on close closes the panel (the bar kept GIPHY mode's place over close, and the tap opened
     * GIPHY mode and the keyboard again).
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void afterGiphyModeATapOnCloseClosesThePanel() throws Exception {
        StickerBottomFragment panel = openStickerPanel("giphy-close");
        MainActivity activity = (MainActivity) panel.requireActivity();
        View root = panel.getView();
        root.findViewById(R.id.et_giphy).performClick();
        idle();
        root.findViewById(R.id.iv_giphy_close).performClick();
        idle();

        View close = root.findViewById(R.id.iv_close);
        View search = root.findViewById(R.id.layout_gif_search);
        EditorTestSupport.assertInPanelArea(activity, close);
        assertTrue(close.getRight() <= search.getLeft() && search.getRight() <= root.findViewById(R.id.iv_complete).getLeft());
        int[] at = new int[2];
        close.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f, 0));
        }
        idle();
        assertFalse(panel.isAdded());
    }

    /** The editor's sticker panel (sticker 1004, add 6001) on a new project, its sticker tabs loaded, the keyboard set to show. */
    private static StickerBottomFragment openStickerPanel(String project) throws Exception {
        GiphyTestServer.start();
        setKeys("giphy-test-key");
        // The panel's clip controller is one for the app; a panel an earlier test left open still
        // holds its clip, which closing the panel (onPageExit) would have let go.
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openEmpty(project);
        StickerBottomFragment panel = (StickerBottomFragment) EditorTestSupport.openPanel(activity, 1004, 6001);
        showKeyboardOver300px(activity);
        stickerCategoriesLoaded(panel.getView());
        return panel;
    }

    /**
     * Waits, as a user sees them, for the sticker tabs the panel loads when it opens (emoji, then
     * the cloud's or the local one): the second load selects its tab in the tab row that the Giphy
     * page shares, which closes a search list opened before it arrives.
     */
    private static void stickerCategoriesLoaded(View root) throws InterruptedException {
        TabLayout tabs = root.findViewById(R.id.sticker_tab_layout);
        waitFor(() -> tabs.getTabCount() >= 2 ? tabs : null, root);
    }

    /** The trending page (the Giphy pager's first) of the panel under root, once it shows GIFs. */
    private static RecyclerView trendingLoaded(MainActivity activity, View root) throws InterruptedException {
        return waitFor(() -> {
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page instanceof GiphyLibraryFragment && ((GiphyLibraryFragment) page).position == 0
                        && ((GiphyLibraryFragment) page).adapter != null
                        && ((GiphyLibraryFragment) page).adapter.getItemCount() > 0
                        && isInside(page.getView(), root)) {
                    return ((GiphyLibraryFragment) page).recyclerView;
                }
            }
            return null;
        }, root);
    }

    private static boolean isInside(View view, View root) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == root) {
                return true;
            }
        }
        return false;
    }

    private static int bottomIn(View root, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((android.view.ViewGroup) root).offsetDescendantRectToMyCoords(view, rect);
        return rect.bottom;
    }

    /** The install's GIPHY keys (its manifest meta-data). */
    public static void setKeys(String key) {
        setting("api_key", key);
        setting("server_key", key);
    }

    /** A setting of the install (its manifest meta-data, read by AppConfig). */
    public static void setting(String name, String value) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString(AppConfig.META_PREFIX + name, value);
    }

    /** The keyboard takes the lower 300 px of the screen while it is shown. */
    public static void showKeyboardOver300px(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Rect screen = new Rect();
        decor.getWindowVisibleDisplayFrame(screen);
        shadowOf(imm).setSoftInputVisibilityHandler(visible -> {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen.height() - (visible ? 300 : 0));
            decor.getViewTreeObserver().dispatchOnGlobalLayout();
        });
    }

    private interface Probe<T> {
        T get();
    }

    /** Lays the panel out and runs the main looper until probe gives a value (at most 30 s). */
    private static <T> T waitFor(Probe<T> probe, View root) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 900);
            T value = probe.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out");
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
