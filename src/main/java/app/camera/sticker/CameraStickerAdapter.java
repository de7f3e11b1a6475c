/*
 * Recycler adapter for sticker cells, built on ResourceDataAdapter, which supplies dataList and
 * receives the two selection live data. onCreateViewHolder inflates a square cell sized from the
 * screen width. onBindViewHolder hands each entry, the selection state and the selected key to its
 * StickerItemHolder. onViewRecycled lets the holder release itself, and the lifecycle owner is
 * given to every holder created here.
 */
package app.camera.sticker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import app.data.observable.TrackedLiveData;
import app.download.item.SelectParams;
import util.ScreenUtils;

import com.soldaza.R;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.cydalin.mid.utils.CollectionUtils;

public final class CameraStickerAdapter extends ResourceDataAdapter<StickerItemHolder, String> {
    /**
     * Handed to each new StickerItemHolder. The constructor sets it and requires it to be
     * non-null.
     */
    public LifecycleOwner lifecycleOwner;

    public CameraStickerAdapter(TrackedLiveData<SelectParams<String>> trackedLiveData, TrackedLiveData<SelectParams<String>> trackedLiveData2, LifecycleOwner lifecycleOwner) {
        super(trackedLiveData, trackedLiveData2);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public int getItemCount() {
        // The count is zero when the list is empty, so the recycler shows no cells.
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(StickerItemHolder stickerItemHolder, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stickerItemHolder, "holder");
        // The holder gets both selection live data plus the current selected key, so it can decide
        // on bind whether it is the selected cell.
        stickerItemHolder.bind(dataList.get(i), i, groupSelectData, getSelectedKey(), itemSelectData);
    }

    @Override
    public StickerItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.camera_sticker_item2, viewGroup, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context)\n   \u2026ker_item2, parent, false)");
        // The cell width is a fifth of the screen width minus 12 dp on each side. For example,
        // 1080 px at density 3 gives 1080/5 - 36*2 = 144 px.
        inflate.getLayoutParams().width = (inflate.getContext().getResources().getDisplayMetrics().widthPixels / 5) - (ScreenUtils.dpToPx(inflate.getContext(), 12.0f) * 2);
        // The height uses the same formula, so each cell is square.
        inflate.getLayoutParams().height = (inflate.getContext().getResources().getDisplayMetrics().widthPixels / 5) - (ScreenUtils.dpToPx(inflate.getContext(), 12.0f) * 2);
        return new StickerItemHolder(inflate, this.lifecycleOwner);
    }

    @Override
    public void onViewRecycled(StickerItemHolder holder) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        super.onViewRecycled(holder);
        // The base class's recycle handling runs first, then the holder releases its own state
        // before it is reused.
        holder.recycle();
    }
}
