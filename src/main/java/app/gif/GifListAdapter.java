package app.gif;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.cydalin.mid.utils.CollectionUtils;

import config.DebugConfig;

import app.ui.livedata.LiveDataAdapter;

import java.util.ArrayList;

/**
 * Holds two lists: the GIF details shown, and one download task per detail, null for a detail
 * without a download URL, so a row's task has the row's position.
 */
public class GifListAdapter extends LiveDataAdapter<GifViewHolder> {

    private ArrayList<GifDetailBean> gifs;
    private ArrayList<GifDownloadTask> gifItems;

    /**
     * Returns null for an empty list or a position past the end instead of throwing.
     */
    GifDetailBean getGif(int position) {
        if (CollectionUtils.isEmpty(gifs)) {
            return null;
        }
        if (position >= gifs.size()) {
            return null;
        }
        return gifs.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        holder.bind(position, this);
    }

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifViewHolder(parent, getLiveData());
    }

    /**
     * The first load always replaces the list and redraws everything, whatever reset is.
     */
    public void updateGifs(ArrayList<GifDetailBean> gifs, boolean reset) {
        if (CollectionUtils.isEmpty(this.gifs)) {
            this.gifs = gifs;
            rebuildItems(gifs);
            notifyDataSetChanged();
            return;
        }
        if (reset) {
            this.gifs = gifs;
            rebuildItems(gifs);
        } else {
            // Appends to the current list, so the caller's list must not be the same instance
            // already stored.
            this.gifs.addAll(gifs);
            for (GifDetailBean detail : gifs) {
                if (detail == null || TextUtils.isEmpty(detail.getDownloadUrl())) {
                    if (DebugConfig.isDebug()) {
                        // In debug builds a detail with no download URL fails fast; in release it
                        // gets no task.
                        throw new IllegalArgumentException("NULL Detected in GifDetailBean->" + detail);
                    }
                    gifItems.add(null);
                } else {
                    gifItems.add(new GifDownloadTask(detail));
                }
            }
        }
        if (reset) {
            notifyDataSetChanged();
        } else {
            // The appended rows are inserted from the old size before the append.
            notifyItemRangeInserted(this.gifs.size() - gifs.size(), gifs.size());
        }
    }

    @Override
    public int getItemCount() {
        return gifs == null ? 0 : gifs.size();
    }

    /**
     * Clears tasks on empty input and otherwise rebuilds them, one per detail, null where it has
     * no download URL.
     */
    private void rebuildItems(ArrayList<GifDetailBean> gifs) {
        if (CollectionUtils.isEmpty(gifs)) {
            if (gifItems != null) {
                gifItems.clear();
            }
            return;
        }
        if (gifItems == null) {
            gifItems = new ArrayList<>(gifs.size());
        } else {
            gifItems.clear();
        }
        for (GifDetailBean detail : gifs) {
            if (detail == null || TextUtils.isEmpty(detail.getDownloadUrl())) {
                if (DebugConfig.isDebug()) {
                    throw new IllegalArgumentException("NULL Detected in GifDetailBean->" + detail);
                }
                gifItems.add(null);
            } else {
                gifItems.add(new GifDownloadTask(detail));
            }
        }
    }

    /**
     * Indexed like the detail list; null for a detail without a download URL.
     */
    GifDownloadTask getDownloadTask(int position) {
        if (CollectionUtils.isEmpty(gifItems)) {
            return null;
        }
        if (position >= gifItems.size()) {
            return null;
        }
        return gifItems.get(position);
    }
}
