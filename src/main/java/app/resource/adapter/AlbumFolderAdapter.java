/*
 * Shows album folders as RecyclerView rows, each with the folder's name, its file count and its
 * first file as a cover, and highlights the row at selectedPosition. The adapter works on the
 * caller's folder list as given. A row click goes to the FolderClickListener set through
 * setListener and is then recorded by the analytics helper. Changing selectedPosition redraws
 * nothing by itself, so the caller has to notify the adapter for the highlight to move.
 */
package app.resource.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.AlbumFolder;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import glide.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderAdapter.AlbumFolderViewHolder> {

    public final Context context;
    public final List<AlbumFolder> folders;
    /**
     * Set from defaultPos in the constructor and compared with each bound position to pick the
     * highlighted row.
     */
    public int selectedPosition = 0;
    public FolderClickListener listener;

    public AlbumFolderAdapter(final Context context, final List<AlbumFolder> folders, final int defaultPos) {
        this.context = context;
        this.folders = folders;
        this.selectedPosition = defaultPos;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(final AlbumFolderViewHolder holder, final int position) {
        final AlbumFolder folder = folders.get(position);
        final String name = folder.getBucketName();
        holder.nameView.setText(name);

        final ArrayList<MediaResourceInfo> resourceInfos = folder.getAlbumFiles();
        if (resourceInfos != null && resourceInfos.size() > 0) {
            // The count is the size of the folder's file list as text, so a folder with 12 files
            // shows "12".
            holder.countView.setText("" + resourceInfos.size());
            String path = resourceInfos.get(0).path;
            // The first file's path is the cover, center-cropped and loaded past Glide's memory
            // cache.
            GlideHelper.withContext(context).asBitmap().load(path).centerCrop().skipMemoryCache(true).into(holder.coverView);
        } else {
            // The old cover and any load still under way for it are cleared here, so a recycled
            // holder does not keep the cover of another folder.
            holder.countView.setText("0");
            GlideHelper.withContext(context).clear(holder.coverView);
            holder.coverView.setImageDrawable(null);
        }

        // Both branches set a background, because a recycled holder may still carry the highlight
        // of another row.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_292929));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The listener gets the position captured when this row was bound; with no listener the
        // click is only tracked.
        holder.itemView.setOnClickListener(v -> {
            if(listener != null) {
                listener.onFolderClick(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @NonNull
    @Override
    public AlbumFolderViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_resource_folder, parent, false);
        return new AlbumFolderViewHolder(view);
    }

    public void setListener(final FolderClickListener listener) {
        this.listener = listener;
    }

    public interface FolderClickListener {
        void onFolderClick(int pos);
    }

    /**
     * Views are found by id once per created holder and reused on every bind.
     */
    public class AlbumFolderViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView nameView;
        private final TextView countView;

        public AlbumFolderViewHolder(final View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_folder_cover);
            nameView = view.findViewById(R.id.tv_folder_name);
            countView = view.findViewById(R.id.tv_folder_count);
        }
    }
}
