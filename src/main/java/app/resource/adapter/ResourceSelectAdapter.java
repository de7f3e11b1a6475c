/*
 * Shows the chosen media resources as a strip of clips that the user can reorder by dragging,
 * acting as the DragListener of an ItemDragCallback. Each row has a rounded cover, a duration for
 * some media types and a delete icon. Item clicks, delete clicks and moves go to the
 * ResourceSelectListener. A move reorders the caller's list object itself, then notifies the
 * RecyclerView and the listener. selectedIndex is only handed back with delete clicks, and nothing
 * here assigns it.
 */
package app.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.filter.RoundedCornersTransformation;

import app.util2.TimeFormat;

import util.ScreenUtils;

import glide.GlideHelper;

import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public final class ResourceSelectAdapter extends BaseClipAdapter implements ItemDragCallback.DragListener {

    /**
     * The same context as the base class field, kept under a second name.
     */
    public final Context context2;
    public final List<MediaResourceInfo> resources;
    public ResourceSelectListener listener;
    public final int spacingPx;
    public int selectedIndex;

    public interface ResourceSelectListener {
        void onItemClick(int pos);
        void onDeleteClick(int pos, int selectedIndex);
        void onItemMoved(int fromPosition, int toPosition);
    }

    public ResourceSelectAdapter(Context mContext, List<? extends MediaResourceInfo> datas) {
        super(mContext);
        context2 = mContext;
        // Unchecked cast of the caller's list, so reorders made here change that list.
        resources = (List<MediaResourceInfo>) datas;
        // 10 dp converted to pixels, used as the corner radius of the covers.
        spacingPx = ScreenUtils.dpToPx(mContext, 10);
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target, int fromPosition, int toPosition) {
        // On an empty list the move is ignored and no one is notified.
        if (CollectionUtils.isEmpty(resources)) {
            return;
        }
        // Adjacent swaps shift the dragged item and keep the others in order. For example, a move
        // from 1 to 3 swaps (1,2) then (2,3), so A,B,C,D becomes A,C,D,B.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(resources, i, i + 1);
            }
        } else {
            // A move toward the start works the same way: from 3 to 1 swaps (3,2) then (2,1), so
            // A,B,C,D becomes A,D,B,C.
            for (int i = fromPosition; i >= toPosition + 1; i--) {
                Collections.swap(resources, i, i - 1);
            }
        }
        // The list is reordered before notifying, so the move animation matches the data.
        notifyItemMoved(fromPosition, toPosition);
        if (listener != null) {
            listener.onItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onBindViewHolder(ClipViewHolder holder, int position) {
        MediaResourceInfo clipInfo = resources.get(position);
        // Falls back to the media path when coverPath is null.
        GlideHelper.withContext(context2)
                .load(clipInfo.coverPath == null ? clipInfo.path : clipInfo.coverPath)
                .transform(new CenterCrop(), new RoundedCornersTransformation(spacingPx))
                .placeholder(R.drawable.shape_background_theme_music).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.getCoverView());

        // Only media types 2 and 16 show a duration
        if (clipInfo.type == 2 || clipInfo.type == 16) {
            holder.getDurationView().setVisibility(View.VISIBLE);
            long durationUs = clipInfo.endUs - clipInfo.startUs;
            holder.getDurationView().setText(TimeFormat.formatClockFromMs(durationUs));
        } else {
            holder.getDurationView().setVisibility(View.GONE);
            // The hidden label is reset to "00:00" so a recycled row does not keep an old
            // duration.
            holder.getDurationView().setText("00:00");
        }
        holder.getDeleteView().setOnClickListener(view -> {
            if (listener != null) {
                // getAdapterPosition is read at click time, so the position stays right after
                // drags, as it does for item clicks below.
                listener.onDeleteClick(holder.getAdapterPosition(), selectedIndex);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Read at click time; it is RecyclerView.NO_POSITION when the row no longer maps
                // to an item.
                listener.onItemClick(holder.getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @NonNull
    @Override
    public ClipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_select_clip, parent, false);
        return new ClipViewHolder(inflate);
    }


    public final void setListener(@NotNull ResourceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Drag start and end need nothing here, because all list work happens in onItemMove.
     */
    @Override
    public void onDragStart(@Nullable RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onDragEnd(RecyclerView.ViewHolder viewHolder) {

    }
}
