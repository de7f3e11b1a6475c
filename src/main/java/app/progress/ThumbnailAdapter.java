/*
 * Shows style thumbnails through the shared resource-data adapter. At bind time each holder
 * receives that adapter's data list entry, selection LiveData and apply LiveData. Holders are
 * built with the lifecycle owner and the click listener held here. updatePicture edits the item at
 * index 1 in place to show or clear a picked picture.
 */
package app.progress;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.soldaza.R;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.cydalin.mid.utils.CollectionUtils;

import kotlin.jvm.internal.Intrinsics;

import app.data.observable.TrackedLiveData;

import app.download.item.SelectParams;

public final class ThumbnailAdapter extends ResourceDataAdapter<CanvasStyleHolder, String> {
    public ThumbnailClickListener clickListener;
    /**
     * Must be non-null by the time holders are created, or onCreateViewHolder fails.
     */
    public LifecycleOwner lifecycleOwner;

    public interface ThumbnailClickListener {
        void onClick();
    }

    public ThumbnailAdapter(TrackedLiveData<SelectParams<String>> trackedLiveData, TrackedLiveData<SelectParams<String>> otherTrackedLiveData, LifecycleOwner lifecycleOwner) {
        super(trackedLiveData, otherTrackedLiveData);
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * The listener is copied into each holder when that holder is created, so a listener set after
     * holders exist does not reach them.
     */
    public final void setClickListener(ThumbnailClickListener thumbnailClickListener) {
        this.clickListener = thumbnailClickListener;
    }

    @Override // com.soldaza.phone.business.resourcedata.ResourceDataAdapter, androidx.recyclerview.widget.RecyclerView.Adapter
    public CanvasStyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress_thumbnail, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context)\n   …thumbnail, parent, false)");
        LifecycleOwner lifecycleOwner = this.lifecycleOwner;
        Intrinsics.checkNotNull(lifecycleOwner);
        CanvasStyleHolder canvasStyleHolder = new CanvasStyleHolder(inflate, lifecycleOwner);
        canvasStyleHolder.setClickListener(this.clickListener);
        return canvasStyleHolder;
    }

    /**
     * Needs at least two items and a market bean on item 1. An empty path clears that item's
     * picture and file path and rebinds rows 0 and 1. A non-empty path sets both fields to the
     * path and rebinds only row 1.
     */
    public final void updatePicture(String picturePath) {
        if (TextUtils.isEmpty(picturePath)) {
            dataList.get(1).getMarketCommonBean().setPicture("");
            dataList.get(1).setResFilePath("");
            notifyItemChanged(0);
            notifyItemChanged(1);
            return;
        }
        dataList.get(1).getMarketCommonBean().setPicture(picturePath);
        dataList.get(1).setResFilePath(picturePath);
        notifyItemChanged(1);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }

    @Override // com.soldaza.phone.business.resourcedata.ResourceDataAdapter
    public void onBindViewHolder(CanvasStyleHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(dataList.get(position), position, selectLiveData, getSelectedKey(), applyLiveData);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onViewRecycled(CanvasStyleHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        super.onViewRecycled(holder);
        holder.recycle();
    }
}
