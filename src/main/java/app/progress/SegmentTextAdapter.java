/*
 * Lists text clips as numbered progress segments. Each row shows its one-based position and a time
 * string taken from a separate list at the same index. It also shows the clip's progress text, or
 * the clip's plain text when the progress text is empty.
 */
package app.progress;

import android.text.TextUtils;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;
import com.cydalin.mid.text.TextClip;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class SegmentTextAdapter extends BaseQuickAdapter<TextClip, BaseViewHolder> {
    public List<String> segmentTexts;

    public SegmentTextAdapter() {
        super(R.layout.item_progress_segment, null);
    }

    public final void setSegmentTexts(List<String> segmentTexts) {
        // Does not notify the adapter, so rows that are already bound keep their old time until
        // they are rebound.
        this.segmentTexts = segmentTexts;
    }

    /**
     * Returns an empty string when no list was set or the position lies past its end, so the time
     * list may be shorter than the clip list. Example: with two strings and three clips, row 2
     * shows no time.
     */
    public final String getSegmentText(int position) {
        List<String> list = this.segmentTexts;
        if (list == null) {
            return "";
        }
        Intrinsics.checkNotNull(list);
        if (position >= list.size()) {
            return "";
        }
        List<String> current = this.segmentTexts;
        Intrinsics.checkNotNull(current);
        return current.get(position);
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    public void convert(BaseViewHolder holder, TextClip item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.setText(R.id.tv_index, String.valueOf(holder.getAdapterPosition() + 1));
        holder.setText(R.id.tv_time, getSegmentText(holder.getAdapterPosition()));
        if (!TextUtils.isEmpty(item.getProgressText())) {
            holder.setText(R.id.tv_segment, item.getProgressText());
        } else {
            holder.setText(R.id.tv_segment, item.getText());
        }
    }
}
