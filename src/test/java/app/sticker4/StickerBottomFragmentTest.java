package app.sticker4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.ui.edit.EditorTestSupport;
import com.soldaza.phone.ui.edit.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import market.cloud.MarketCloudServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media3.EditorManager;
import app.obmevo.TextAnimationFragmentTest;
import app.sticker.StickerFragment;
import editor.sticker.emoji.EmojiFragment;

/**
 * In the editor, sticker (1004) then add (6001) opens the sticker panel on its bundled emoji
 * page; tapping an emoji puts an emoji sticker clip (type 14) of that emoji into the project.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerBottomFragmentTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tappedEmojiIsAddedAsAStickerClip() throws Exception {
        // The panel's clip controller is one for the app; a panel an earlier test left open may hold
        // a clip, which closing that panel would have let go.
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openEmpty("sticker");

        Fragment panel = EditorTestSupport.openPanel(activity, 1004, 6001);
        assertTrue(panel instanceof StickerBottomFragment);

        RecyclerView list = emojiList(panel);
        // The emoji page shares the sticker page's layout, but not its download button nor its error.
        View page = (View) list.getParent();
        assertFalse(page.findViewById(R.id.btn_sticker_download).isShown());
        assertFalse(page.findViewById(R.id.v_sticker_error).isShown());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();

        String emoji = ((android.widget.TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_sticker_item_emoji)).getText().toString();
        List<Clip> stickers = EditorManager.getEditManager().currentDataSource().getClipsByType(14);
        assertEquals(1, stickers.size());
        assertEquals(emoji, ((TextClip) stickers.get(0)).getText());
    }

    /**
     * The featured page of a pack of seven stickers shows no network error while it loads, and under
     * its list, which scrolls the two rows, its download button (it opens the subscription) whole.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPackOfSevenLeavesThePageDownloadButtonWhole() throws Exception {
        serve("categories/Sticker_a.json", "[{\"id\":\"1\",\"onlyKey\":\"Sticker\",\"name\":\"Stickers\",\"list\":"
                + "[{\"id\":\"11\",\"onlyKey\":\"Sticker_a\",\"name\":\"Stickers\"}]}]");
        String pack = "{\"id\":\"9501\",\"slug\":\"seven_pack\",\"name\":\"Seven\",\"version\":\"1.0.0\",\"type\":2,"
                + "\"pack_id\":\"9601\",\"category_id\":\"11\",\"lock_mode\":1}";
        serve("resources/featured/2.json", "[" + pack + "]");
        serve("resource/detail/9501.json", pack);
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            items.append(i == 1 ? "" : ",").append("{\"itemId\":").append(i).append(",\"itemOnlyKey\":\"seven_").append(i)
                    .append("\",\"itemName\":\"s").append(i).append("\",\"attributes\":{\"version\":\"1.0.0\"}}");
        }
        serve("package/detail/9601.json", "{\"count\":7,\"items\":[" + items + "]}");
        MarketCloudServer server = new MarketCloudServer(dir.getRoot());
        server.start();
        System.setProperty(NewMarketCallFactory.BASE_URL_PROPERTY, server.getBaseUrl());
        try {
            StickerClipController.getInstance().reset();
            MainActivity activity = EditorTestSupport.openEmpty("seven");
            // each sticker page's error as the page is made, its load just started
            List<Integer> errorAtStart = new ArrayList<>();
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                    if (f instanceof StickerFragment) {
                        errorAtStart.add(v.findViewById(R.id.v_sticker_error).getVisibility());
                    }
                }
            }, true);
            Fragment panel = EditorTestSupport.openPanel(activity, 1004, 6001);
            View page = null;
            for (int i = 0; i < 500 && page == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                for (Fragment f : panel.getChildFragmentManager().getFragments()) {
                    RecyclerView list = f instanceof StickerFragment && f.getView() != null ? f.getView().findViewById(R.id.sticker_commom_recycleview) : null;
                    if (list != null && list.getAdapter().getItemCount() == 7) {
                        page = f.getView();
                    }
                }
            }
            assertNotNull("no page with the seven stickers", page);
            assertFalse(errorAtStart.isEmpty());
            assertFalse("the network error shows while the page loads", errorAtStart.contains(View.VISIBLE));
            EditorTestSupport.assertInPanelArea(activity, page.findViewById(R.id.btn_sticker_download));
        } finally {
            System.clearProperty(NewMarketCallFactory.BASE_URL_PROPERTY);
            server.stop();
        }
    }

    /**
     * Going to the GIF search and back (its close button) before the categories have come in starts
     * their load again; the categories then come once: emoji and Local (no market here), each one tab.
     */
    @Test
    public void backFromTheGifSearchBeforeTheCategoriesCameListsThemOnce() throws Exception {
        StickerClipController.getInstance().reset();
        MainActivity activity = EditorTestSupport.openEmpty("twice");
        Fragment panel = EditorTestSupport.openPanel(activity, 1004, 6001);
        panel.getView().findViewById(R.id.iv_giphy_close).performClick();
        ShadowLooper.idleMainLooper();

        ViewPager2 pager = panel.getView().findViewById(R.id.sticker_vp_list);
        StickerTabAdapter categories = (StickerTabAdapter) pager.getAdapter();
        for (int i = 0; i < 100 && categories.getItemCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // a second round of the categories, if one was under way, comes in meanwhile
        for (int i = 0; i < 50 && categories.getItemCount() == 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < categories.getItemCount(); i++) {
            keys.add(categories.items.get(i).getOnlyKey());
        }
        assertEquals(Arrays.asList("emoji", "Local"), keys);
    }

    private void serve(String endpoint, String json) throws Exception {
        TextAnimationFragmentTest.write(dir.getRoot(), "market/v1/" + endpoint, json);
    }

    /** The sticker panel's emoji page, once its emojis are listed, laid out (emoji is the fixed first tab). */
    public static RecyclerView emojiList(Fragment panel) throws InterruptedException {
        // The categories load off the main thread.
        TabLayout tabs = panel.getView().findViewById(R.id.sticker_tab_layout);
        for (int i = 0; i < 100 && tabs.getTabCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        tabs.getTabAt(0).select();
        RecyclerView list = null;
        for (int i = 0; i < 100 && list == null; i++) {
            View root = panel.getView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 900);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (Fragment page : panel.getChildFragmentManager().getFragments()) {
                if (page instanceof EmojiFragment && page.getView() != null) {
                    RecyclerView emojis = page.getView().findViewById(R.id.sticker_commom_recycleview);
                    if (emojis.getAdapter() != null && emojis.getAdapter().getItemCount() > 0) {
                        list = emojis;
                    }
                }
            }
        }
        assertNotNull("no emoji page with emojis", list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list;
    }
}
