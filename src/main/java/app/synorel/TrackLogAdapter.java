package app.synorel;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;

import java.util.ArrayList;

import o3.a_2;

public class TrackLogAdapter extends a_2<String, BaseViewHolder> {
    public TrackLogAdapter() {
        super(R.layout.item_track_test_float, new ArrayList<>());
    }

    @Override
    public void J(BaseViewHolder baseViewHolder, String msg) {
        baseViewHolder.setText(R.id.tvTrackTestFloat, msg);
    }
}
