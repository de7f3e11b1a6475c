/*
 * List adapter for the overlay's log lines. It starts from an empty list and writes each string
 * into the row's tvTrackTestFloat text view.
 */
package app.synorel;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class TrackLogAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public TrackLogAdapter() {
        super(R.layout.item_track_test_float, new ArrayList<>());
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, String msg) {
        baseViewHolder.setText(R.id.tvTrackTestFloat, msg);
    }
}
