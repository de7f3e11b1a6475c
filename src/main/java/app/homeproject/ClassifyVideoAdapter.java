/*
 * Binds video media entries to list rows and keeps a multi-selection of them. Each bind picks a
 * cover image, formats the date and duration, shows the check icon only in selection mode, and
 * attaches a click handler. The handler either toggles the item in selectedItems and reports the
 * new state, or passes the tapped position to the listener. setAllSelected replaces the whole
 * selection and redraws every row.
 */
package app.homeproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.core.FileUtils;

import glide.GlideHelper;

import app.util2.TimeFormat;

import java.util.ArrayList;
import java.util.List;

public class ClassifyVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Held by reference, not copied; getItemCount and binding read it directly, so the adapter
     * must be notified after the caller changes it.
     */
    public final List<MediaResourceInfo> mediaList;
    /**
     * Selection is kept as objects and membership uses List.contains, so it depends on
     * MediaResourceInfo equality.
     */
    public final List<MediaResourceInfo> selectedItems;
    public boolean selectionMode = false;

    public ItemActionListener listener;

    public interface ItemActionListener {
        void onItemClick(int position);
        void onSelectionChanged(boolean isSelected);
    }

    public ClassifyVideoAdapter(Context context, List<MediaResourceInfo> list) {
        this.mediaList = list;
        this.context = context;
        this.selectedItems = new ArrayList<>();
    }

    @SensorsDataInstrumented
    private void onItemClick(MediaResourceInfo mediaResourceInfo, VideoViewHolder holder, int position, View v) {
        // With no listener set, a tap only reaches the click tracking at the end and the selection
        // stays unchanged.
        if (listener != null) {
            if (selectionMode) {
                boolean isSelected = selectedItems.contains(mediaResourceInfo);
                // The icon is flipped before the list changes, so it shows the new state: an
                // unselected item turns selected and the listener gets true.
                holder.checkIcon.setSelected(!isSelected);
                if (isSelected) {
                    selectedItems.remove(mediaResourceInfo);
                    listener.onSelectionChanged(false);
                } else {
                    selectedItems.add(mediaResourceInfo);
                    listener.onSelectionChanged(true);
                }
            } else {
                listener.onItemClick(position);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        MediaResourceInfo mediaResourceInfo = mediaList.get(position);
        // Prefer a cover image stored next to the video, else the recorded cover path
        String coverPath = mediaResourceInfo.path.replace(".mp4", ".png");
        if (!FileUtils.exists(coverPath)) {
            coverPath = mediaResourceInfo.coverPath;
        }
        GlideHelper.withContext(context)
                .asBitmap()
                .load(coverPath)
                .centerCrop()
                .skipMemoryCache(false)
                .dontAnimate()
                .into(videoHolder.coverImage);
        videoHolder.nameText.setText(mediaResourceInfo.name);
        // The stored time is multiplied by 1000 before formatting, e.g. 1700000000 becomes
        // 1700000000000.
        String timeString = TimeFormat.formatDateWithPattern(
                mediaResourceInfo.lastModifiedTime * 1000, "yyyy/MM/dd");
        videoHolder.createTimeText.setText(timeString);
        String durationTimeString = TimeFormat.formatClockFromMs(mediaResourceInfo.duration);
        videoHolder.durationText.setText(durationTimeString);

        if (selectionMode) {
            videoHolder.checkIcon.setVisibility(View.VISIBLE);
            boolean selected = selectedItems.contains(mediaResourceInfo);
            videoHolder.checkIcon.setSelected(selected);
        } else {
            videoHolder.checkIcon.setVisibility(View.GONE);
        }

        // The lambda captures this bind's position, so rows must be rebound after items move for
        // onItemClick to get the right index.
        videoHolder.itemView.setOnClickListener(
                v -> onItemClick(mediaResourceInfo, videoHolder, position, v)
        );
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_classify_video_item, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Returns the live list, so changes the caller makes alter the adapter's selection.
     */
    public List<MediaResourceInfo> getSelectedItems() {
        return selectedItems;
    }

    public void setListener(ItemActionListener itemActionListener) {
        this.listener = itemActionListener;
    }

    public void onSelectionModeChanged(boolean newSelectMode) {

    }

    /**
     * 设置全选或取消全选
     *
     * @param isAllSelected 是否全选
     */
    public void setAllSelected(boolean isAllSelected) {
        // Clearing before addAll keeps duplicates out when selecting all; notifyDataSetChanged
        // rebinds every row so each check icon matches the new selection.
        if (!isAllSelected) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            selectedItems.addAll(mediaList);
        }
        notifyDataSetChanged();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverImage;
        public final TextView nameText;
        public final TextView createTimeText;
        public final TextView durationText;
        public final ImageView checkIcon;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_video_cover);
            nameText = itemView.findViewById(R.id.tv_video_name);
            createTimeText = itemView.findViewById(R.id.tv_create_time);
            durationText = itemView.findViewById(R.id.tv_video_duration);
            ImageView moreIcon = itemView.findViewById(R.id.iv_more);
            checkIcon = itemView.findViewById(R.id.iv_check_state);
        }
    }
}
