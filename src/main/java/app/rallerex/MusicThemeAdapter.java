/*
 * Shows a list of music collections in a RecyclerView, one row per bean with its title and a
 * thumbnail loaded by Glide. onCreateViewHolder inflates each row, and MusicThemeViewHolder looks
 * up its views once. onBindViewHolder fills those views from the bean at the bound position and
 * wires a row click. A click is passed to the listener set through setOnMusicClickListener, which
 * must be set before any row is tapped, and is then reported to analytics click tracking.
 */
package app.rallerex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicCollectionsBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class MusicThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list object, never copied or modified here, so the caller's edits show
     * once the adapter is notified.
     */
    public final List<MusicCollectionsBean> musicList;
    /**
     * Used only as the owner of the Glide thumbnail requests.
     */
    public final Context context;

    public MusicThemeAdapter(Context context, List<MusicCollectionsBean> musicList) {
        this.musicList = musicList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, final int position) {
        if (musicList == null) {
            return;
        }
        if (musicList.size() < position) {
            return;
        }

        // Every row built by onCreateViewHolder is this type, so title and thumbnail are set for
        // each row this adapter creates.
        if (holder1 instanceof MusicThemeViewHolder) {
            final MusicThemeViewHolder holder = (MusicThemeViewHolder) holder1;

            MusicCollectionsBean entity = musicList.get(position);
            holder.titleView.setText(entity.getTitle());

            final String imageUrl = entity.getThumbnail();
            // Glide loads the URL asynchronously into the recycled ImageView. AUTOMATIC lets Glide
            // choose which forms of the image to keep in its disk cache.
            Glide.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(holder.thumbnailView);
        }
        // The lambda captures the bound position and reads the bean again at click time, so it
        // sees the list as it is when tapped.
        holder1.itemView.setOnClickListener(view -> {
            listener.onMusicClick(position, musicList.get(position));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_theme, parent, false);
        return new MusicThemeViewHolder(view);
    }

    /**
     * Keeps the view lookups so rebinding does not search the layout again; only the thumbnail and
     * title are kept as fields.
     */
    public static class MusicThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public TextView titleView;
        public MusicThemeViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_pic);
            ImageView typeView = itemView.findViewById(R.id.iv_tag);
            ImageView hotView = itemView.findViewById(R.id.iv_hot);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    // 点击监听器接口
    public interface OnMusicClickListener {
        /**
         * Receives the clicked row's position together with the bean read at that position.
         */
        void onMusicClick(int position, MusicCollectionsBean bean);
    }

    /**
     * Read on every row click; assigned through setOnMusicClickListener.
     */
    public OnMusicClickListener listener;
    public void setOnMusicClickListener(OnMusicClickListener  itemClickListener) {
        this.listener = itemClickListener;
    }
}
