/*
 * Shows FontItem rows in a RecyclerView and passes row actions to a TrackMaterialListener.
 * setItems stores the list and refreshes everything. selectMaterial and notifyItemByKey find a row
 * by name or by key and refresh it, and toTrackMaterialBean turns a row into a tracking record.
 * The list is kept by reference, so release empties the caller's list as well.
 */
package app.text.font;

import android.text.TextUtils;
import android.view.ViewGroup;

import app.ad.dialog.DownloadAdDialog;
import app.log.LogDispatcher;
import app.ui.livedata.LiveDataAdapter;

import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;

public class TrackMaterialAdapter extends LiveDataAdapter<FontItemViewHolder> {
    public final TrackMaterialListener listener;
    /**
     * Null until setItems gets a non-empty list; getItemCount treats null as 0.
     */
    public ArrayList<FontItem> items;

    public TrackMaterialAdapter(TrackMaterialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FontItemViewHolder holder, int position) {
        holder.bind(items.get(position), position, listener);
    }

    @Override
    public FontItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontItemViewHolder(parent, getLiveData());
    }

    /**
     * Falls back to the first item when the name is empty or matches no item. For example, with
     * items A and B and an unknown name, A goes to updateItem.
     */
    public void selectMaterial(String nleName) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        if (!TextUtils.isEmpty(nleName)) {
            for (FontItem item : items) {
                if (nleName.equals(item.getNleName())) {
                    LogDispatcher.error("1718test", "setSelect: 选中");
                    updateItem(item);
                    return;
                }
            }
        }
        updateItem(items.get(0));
    }

    public void setItems(ArrayList<FontItem> items) {
        // A null or empty list is ignored, and the previous items stay shown.
        if(CollectionUtils.isEmpty(items)){
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }


    public void notifyItemByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Refreshes only the first row whose font key equals the given key.
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getFontKey())) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return null == this.items ? 0 : this.items.size();
    }

    public void release() {
        // Afterwards getItemCount returns 0 until setItems runs again.
        clearObservers();
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
    }

    public TrackMaterialBean toTrackMaterialBean(int position) {
        // Returns null for an empty list or a position outside 0..size-1.
        if (CollectionUtils.isEmpty(this.items) || position < 0 || position >= items.size()) {
            return null;
        }
        FontItem item = this.items.get(position);
        TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
        trackMaterialBean.material_unique_id = "";
        trackMaterialBean.material_name = "";
        trackMaterialBean.element_unique_id = item.getNleName();
        trackMaterialBean.material_type = TrackMaterialBean.getTypeName(15);
        // Gives the index of the first equal item, which can differ from position when there are
        // duplicates.
        trackMaterialBean.material_element_loc = "" + this.items.indexOf(item);
        return trackMaterialBean;
    }


    public interface TrackMaterialListener {
        void onItemAction(int position, FontItemViewHolder fontItemViewHolder);

        void onItemClick(FontItem fontItem);

        void onItemProgress(float progress, DownloadAdDialog.DownloadListenerAdapter downloadModel);
    }
}
