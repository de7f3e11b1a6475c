/*
 * Tests GifListAdapter through updateGifs, called once with true for a first page and again with
 * false for a further page. It then checks what a registered data observer was told and which rows
 * got a download task. The page helper builds the GIF beans that both tests feed in.
 */
package app.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.phone.business.giphy.bean.GifDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.DebugConfig;

/** A further page of GIFs appended to the list is reported to the list as rows inserted after the old ones. */
@RunWith(RobolectricTestRunner.class)
public class GifListAdapterTest {

    @Test
    public void appendedPageIsReportedAsInsertedRows() {
        GifListAdapter adapter = new GifListAdapter();
        List<String> changes = new ArrayList<>();
        // Records each range change and insertion as text. onChanged is not overridden, so a
        // whole-list refresh is not recorded here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes.add("changed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add("inserted " + positionStart + "+" + itemCount);
            }
        });
        adapter.updateGifs(page("g1", "g2"), true);
        adapter.updateGifs(page("g3", "g4", "g5"), false);

        assertEquals(5, adapter.getItemCount());
        // Two rows plus three gives five. The only record allowed is an insertion of three rows
        // starting at position 2, right after g1 and g2, so any range change from the appended
        // page fails the test.
        assertEquals("[inserted 2+3]", changes.toString());
    }

    /**
     * Direct: GIPHY's answers and the stored history give every GIF its download address. In a
     * release build a GIF without one gets no download, and the rows after it keep their own.
     */
    @Test
    public void gifWithoutDownloadAddressLeavesTheOthersTheirDownloads() {
        // Forces release behaviour. The finally block sets it back to null so that later tests
        // don't inherit it.
        DebugConfig.override = false;
        try {
            GifListAdapter adapter = new GifListAdapter();
            ArrayList<GifDetailBean> first = page("g1", "g2");
            first.get(0).setGifUrl(null);
            adapter.updateGifs(first, true);
            ArrayList<GifDetailBean> next = page("g3", "g4");
            next.get(0).setGifUrl(null);
            adapter.updateGifs(next, false);

            // Rows run g1, g2, g3, g4 at positions 0 to 3. The two rows without a URL, 0 and 2,
            // get no task, while 1 and 3 get tasks for the very beans passed in, so the appended
            // page's tasks line up with overall positions.
            assertNull(adapter.getDownloadTask(0));
            assertSame(first.get(1), adapter.getDownloadTask(1).gifDetail);
            assertNull(adapter.getDownloadTask(2));
            assertSame(next.get(1), adapter.getDownloadTask(3).gifDetail);
        } finally {
            DebugConfig.override = null;
        }
    }

    private static ArrayList<GifDetailBean> page(String... ids) {
        ArrayList<GifDetailBean> page = new ArrayList<>();
        for (String id : ids) {
            GifDetailBean gif = new GifDetailBean();
            gif.setGifId(id);
            gif.setGifUrl("https://media.example/" + id + "/original.gif");
            page.add(gif);
        }
        return page;
    }
}
