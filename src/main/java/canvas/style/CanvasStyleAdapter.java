/*
 * Binds canvas style resource items from the inherited dataList to CanvasStyleHolder views. The
 * selection LiveData objects are passed to the superclass and handed to each holder on bind, along
 * with the selected key. The adapter also passes its lifecycle owner and style listener into
 * holders, and tells holders when they are recycled.
 */
package canvas.style;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.soldaza.R;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.cydalin.mid.utils.CollectionUtils;

import app.ad.dialog.DownloadAdDialog;
import app.data.observable.TrackedLiveData;
import app.download.item.ResourceItemData;
import app.download.item.SelectParams;

public final class CanvasStyleAdapter
        extends ResourceDataAdapter<CanvasStyleHolder, String> {

    public StyleListener styleListener;
    public LifecycleOwner lifecycleOwner;
    public CanvasStyleAdapter(TrackedLiveData<SelectParams<String>> selectItemData,
                              TrackedLiveData<SelectParams<String>> itemCurPosData,
                              LifecycleOwner lifecycleOwner) {
        super(selectItemData,itemCurPosData);
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero items.
        return CollectionUtils.isEmpty(dataList) ? 0 : dataList.size();
    }


    /**
     * Replaces both the market picture and the file path of the first item, then redraws that row.
     * The list must hold at least one item.
     */
    public void updateFirstPicture(String path) {
        dataList.get(0).getMarketCommonBean().setPicture(path);
        dataList.get(0).setResFilePath(path);
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(@NonNull CanvasStyleHolder holder, int position) {
        holder.bind(dataList.get(position), position, selectItemData, getSelectedKey(), itemCurPosData);
    }

    @NonNull
    @Override
    public CanvasStyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvas_style, parent, false);
        CanvasStyleHolder holder =  new CanvasStyleHolder(view, lifecycleOwner);
        // The listener is set only when a holder is created, so setStyleListener has to be called
        // before holders exist, or those holders keep the earlier value.
        holder.setListener(styleListener);
        return holder;
    }

    @Override
    public void onViewRecycled(CanvasStyleHolder holder) {
        super.onViewRecycled(holder);
        // Lets the holder release its own per-item state after the superclass has done its
        // recycling.
        holder.recycle();
    }

    public void setStyleListener(StyleListener styleListener) {
        this.styleListener = styleListener;
    }

    public interface StyleListener {
        void onStyleSelected(ResourceItemData item);
        void onProgress(float ratio, DownloadAdDialog.DownloadListenerAdapter listener);
    }

}
