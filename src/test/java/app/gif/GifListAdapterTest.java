package app.gif;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.phone.business.giphy.bean.GifDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A further page of GIFs appended to the list is reported to the list as rows inserted after the old ones. */
@RunWith(RobolectricTestRunner.class)
public class GifListAdapterTest {

    @Test
    public void appendedPageIsReportedAsInsertedRows() {
        GifListAdapter adapter = new GifListAdapter();
        List<String> changes = new ArrayList<>();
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
        assertEquals("[inserted 2+3]", changes.toString());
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
