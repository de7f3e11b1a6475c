/*
 * Shows a list of MediaResourceInfo items as square thumbnails in a RecyclerView, optionally
 * preceded by a header row that shifts every list index by one. onCreateViewHolder and
 * onBindViewHolder split rows by view type. Media rows are dispatched on info.type to
 * bindVideoItem or to one of two simpler Glide loaders, and each of these flags info.isDamaged
 * when loading fails. Taps, long presses, cut clicks and download clicks are reported as list
 * indices through the listener fields. Items with isNeedDown set ignore taps, long presses and cut
 * clicks. The trimPopup field is shared by all rows: bindVideoItem creates it, and item and cut
 * clicks dismiss it.
 */
package com.soldaza.phone.ui.edit.pip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import app.config.AppConfig;

import app.util2.TimeFormat;

import java.util.List;

import app.mode.PipModeUtils;

import editor.popup.UserGuidePopup;

import glide.GlideHelper;

import app.media4.MediaLoader;

public class PipResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. The adapter reads it on every count and bind, and writes
     * duration and isDamaged back into its items, so the list's owner sees those updates.
     */
    public final List<MediaResourceInfo> mediaList;
    public final Context context;

    /**
     * Edge length passed to override() on every Glide request, so each thumbnail is decoded as a
     * thumbSize by thumbSize square.
     */
    public final int thumbSize;
    public final boolean showHeader;
    public final int pipMode;

    public PipResourceAdapter(Context context, List<MediaResourceInfo> mediaList, int mode, boolean hasAlphaChannel, boolean showHeader) {
        this.mediaList = mediaList;
        this.context = context;
        this.thumbSize = AppConfig.dp2px(context, 91);
        this.showHeader = showHeader;
        this.pipMode = mode;
    }

    /**
     * Shared by all rows. bindVideoItem creates it the first time a cut button is visible while it
     * is null, and it is never reset to null here, so it is built at most once per adapter.
     */
    public UserGuidePopup trimPopup;

    @Override
    public int getItemCount() {
        // With a header, one extra row sits in front of the list, so 5 media items give a count of
        // 6.
        if (showHeader) {
            return mediaList.size() + 1;
        }
        return mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets header type 3, and only when showHeader is set; every other row
        // uses type 1.
        if (showHeader) {
            if (position == 0) {
                return 3;
            }
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int index;
        if (showHeader) {
            // The header row reports -1 and returns before the cast below, because a
            // HeaderViewHolder is not a ResourceViewHolder.
            if (viewHolder.getItemViewType() == 3) {
                viewHolder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(-1);
                    }
                });
                return;
            }
            // Shifts past the header, so adapter position 3 maps to mediaList index 2.
            index = position - 1;

            // Skips binding when the shifted index falls outside the list, which leaves the
            // recycled row showing whatever it was last bound to.
            if (index < 0 || index >= mediaList.size()) {
                return;
            }
            ResourceViewHolder viewHolder1 = (ResourceViewHolder) viewHolder;
            MediaResourceInfo info = mediaList.get(index);
            // Types 2 and 16 go through bindVideoItem, while types 1 and 4 use the plainer
            // loaders. Any other type leaves the thumbnail and controls from the row's previous
            // binding untouched.
            switch (info.type) {
                case 2:
                case 16:
                    bindVideoItem(viewHolder1, info, index);
                    break;
                case 1:
                    loadPhotoThumb(viewHolder1, info, index);
                    break;
                case 4:
                    loadVideoThumb(viewHolder1, info, index);
                    break;
            }
            // In both modes selectionView follows info.index: -1 hides it and any other value
            // shows it. Only the text differs: hidden mode blanks it, and otherwise an index of 3
            // shows "3".
            if (PipModeUtils.isIndexHidden(pipMode)) {
                viewHolder1.indexText.setText("");
                viewHolder1.selectionView.setVisibility(info.index == -1 ? View.GONE : View.VISIBLE);
            } else {
                viewHolder1.indexText.setText(info.index == -1 ? "" : String.valueOf(info.index));
                viewHolder1.selectionView.setVisibility((info.index == -1 ? View.GONE : View.VISIBLE));
            }

            // click listener
            viewHolder1.itemView.setOnClickListener(v -> {
                // Taps are ignored while info.isNeedDown is set. Otherwise any open trim popup is
                // closed before the list index captured at bind time is reported.
                if (itemClickListener != null && !info.isNeedDown) {
                    if (trimPopup != null) {
                        trimPopup.dismiss();
                    }
                    itemClickListener.onItemClick(index);
                }
            });
            // long click listener
            viewHolder1.itemView.setOnLongClickListener(v -> {
                if (longClickListener != null && !info.isNeedDown) {
                    longClickListener.onLongClick(index);
                }
                // A long press the long-click listener takes is consumed, so the view's normal
                // click does not also run; with no listener it stays a plain tap.
                return longClickListener != null && !info.isNeedDown;
            });

        } else {
            // Without a header, adapter positions equal list indices, and no bounds check is done.
            index = position;
            ResourceViewHolder viewHolder1 = (ResourceViewHolder) viewHolder;
            MediaResourceInfo info = mediaList.get(index);
            switch (info.type) {
                case 2:
                case 16:
                    bindVideoItem(viewHolder1, info, index);
                    break;
                case 1:
                    loadPhotoThumb(viewHolder1, info, index);
                    break;
                case 4:
                    loadVideoThumb(viewHolder1, info, index);
                    break;
            }
            if (PipModeUtils.isIndexHidden(pipMode)) {
                viewHolder1.indexText.setText("");
                viewHolder1.selectionView.setVisibility(info.index == -1 ? View.GONE : View.VISIBLE);
            } else {
                viewHolder1.indexText.setText(info.index == -1 ? "" : String.valueOf(info.index));
                viewHolder1.selectionView.setVisibility((info.index == -1 ? View.GONE : View.VISIBLE));
            }

            // click listener
            viewHolder1.itemView.setOnClickListener(v -> {
                if (itemClickListener != null && !info.isNeedDown) {
                    if (trimPopup != null) {
                        trimPopup.dismiss();
                    }
                    itemClickListener.onItemClick(index);
                }
            });

            // long click listener
            viewHolder1.itemView.setOnLongClickListener(v -> {
                if (longClickListener != null && !info.isNeedDown) {
                    longClickListener.onLongClick(index);
                }
                return longClickListener != null && !info.isNeedDown;
            });
        }


    }

    /**
     * Photo rows carry no cut button, download button or duration. Clearing them matters because a
     * recycled holder may still show them from an earlier bindVideoItem call.
     */
    public final void loadPhotoThumb(ResourceViewHolder viewHolder, MediaResourceInfo info, int position) {
        viewHolder.cutButton.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.durationText.setText("");
        // A failed load flags the item as damaged. Both callbacks return false, so Glide itself
        // still delivers the loaded or error result to thumbnailView.
        GlideHelper.withContext(context)
                .load(info.path).override(thumbSize, thumbSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        info.isDamaged = true;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewHolder.thumbnailView);
    }

    /**
     * Used for type 4 and follows the same steps as loadPhotoThumb. It loads info.path directly,
     * with no duration lookup or cover choice.
     */
    public final void loadVideoThumb(ResourceViewHolder viewHolder, MediaResourceInfo info, int position) {
        viewHolder.cutButton.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.durationText.setText("");
        GlideHelper.withContext(context)
                .load(info.path).override(thumbSize, thumbSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        info.isDamaged = true;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(viewHolder.thumbnailView);
    }

    public final void bindVideoItem(ResourceViewHolder viewHolder, MediaResourceInfo info, int position) {
        // The cut button appears only for items whose index is not -1, which is the same condition
        // that shows selectionView.
        viewHolder.cutButton.setVisibility(info.index == -1 ? View.GONE : View.VISIBLE);
        // The guide popup is anchored to the first visible cut button bound while trimPopup is
        // null. Later rows reuse the existing instance and do not show it again.
        if (viewHolder.cutButton.getVisibility() == View.VISIBLE && trimPopup == null) {
            trimPopup = new UserGuidePopup(context);
            trimPopup.showAt(viewHolder.cutButton, position);
        }
        // The icon depends on whether the item has isNeedSegmentation set.
        if (info.isNeedSegmentation) {
            viewHolder.cutButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video_edit_after));
        } else {
            viewHolder.cutButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_precut));
        }
        viewHolder.cutButton.setOnClickListener(v -> {
            if (cutListener != null && !info.isNeedDown) {
                if (trimPopup != null) {
                    trimPopup.dismissTypeDelayed("pop_type_video_trim");
                }
                cutListener.onCutClick(position, viewHolder.cutButton);
            }
        });

        // A missing or negative duration is looked up from the file and stored back into info, so
        // a later bind with a positive result skips the lookup.
        if (info.duration <= 0) {
            info.duration = MediaLoader.getVideoDuration(info.path);
        }

        String formatClock = TimeFormat.formatClock(info.duration);
        viewHolder.durationText.setText(formatClock);

        // Type 2 always loads from info.path. Type 16 uses coverPath when one is set and falls
        // back to path otherwise.
        String cPath = info.type != 2 && info.coverPath != null ? info.coverPath : info.path;
        // A zero duration, even after the lookup, marks the item damaged and clears the recycled
        // image instead of requesting a thumbnail.
        if (info.duration == 0) {
            info.isDamaged = true;
            viewHolder.thumbnailView.setImageDrawable(null);
        } else {
            GlideHelper.withContext(context)
                    .load(cPath)
                    .override(thumbSize, thumbSize)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            info.isDamaged = true;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(viewHolder.thumbnailView);
        }

        // A View holds a single click listener, so this assignment replaces the one set above. It
        // checks the same conditions and reports the position together with the button.
        viewHolder.cutButton.setOnClickListener(v -> {
            if (cutListener != null && !info.isNeedDown) {
                if (null != trimPopup) {
                    trimPopup.dismissTypeDelayed("pop_type_video_trim");
                }
                cutListener.onCutClick(position, viewHolder.cutButton);
            }
        });

        // Visibility follows isNeedDown, the same flag that blocks taps, long presses and cut
        // clicks. A download tap is reported whenever the listener is present, whatever that flag
        // says.
        viewHolder.downloadButton.setVisibility(info.isNeedDown ? View.VISIBLE : View.GONE);
        viewHolder.downloadButton.setOnClickListener(v -> {
            if (null != downloadListener) {
                downloadListener.onDownloadClick(position);
            }
        });
    }

    public OnCutClickListener cutListener;

    /**
     * Each listener field is read when its event fires rather than at bind time, so setting one
     * after rows are bound still takes effect.
     */
    public void setCutListener(OnCutClickListener cutListener) {
        this.cutListener = cutListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // View type 3 gets the header layout only when showHeader is set. Otherwise every row is
        // inflated from the resource layout.
        if (showHeader) {
            if (type == 3) {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_show_bottom_pip_header, viewGroup, false);
                return new HeaderViewHolder(itemView);
            }
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_show_bottom_pip_resource, viewGroup, false);
            return new ResourceViewHolder(itemView);
        }
        return new ResourceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_show_bottom_pip_resource, viewGroup, false));
    }

    /**
     * Keeps only its inflated view; the header's click is wired in onBindViewHolder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            RelativeLayout headerView = itemView.findViewById(R.id.rl_content);
        }
    }

    /**
     * Looks up the row's child views once per inflation, so each bind reuses them instead of
     * searching the layout again.
     */
    public class ResourceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnailView;
        public final AppCompatImageView cutButton;
        public final View selectionView;
        public final TextView indexText;
        public final AppCompatImageView downloadButton;
        public final TextView durationText;

        public ResourceViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_item_cover);
            cutButton = itemView.findViewById(R.id.btn_item_cut);
            selectionView = itemView.findViewById(R.id.view_item);
            indexText = itemView.findViewById(R.id.tv_item_index);
            downloadButton = itemView.findViewById(R.id.btn_sample_item_download);
            durationText = itemView.findViewById(R.id.tv_video_time);
        }
    }

    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives a list index, or -1 when the header row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Assigned directly rather than through a setter. While it is null, download taps do nothing.
     */
    public OnDownloadClickListener downloadListener;

    public interface OnCutClickListener {
        /**
         * anchorView is the cut button that was tapped.
         */
        void onCutClick(int index, AppCompatImageView anchorView);
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(int index);
    }

    public OnItemLongClickListener longClickListener;

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Called with the list index. The long press counts as consumed only when this listener exists
     * and the item's isNeedDown is not set.
     */
    public interface OnItemLongClickListener {
        void onLongClick(int index);
    }

}
