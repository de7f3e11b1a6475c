/*
 * Binds effect download tasks to sticker grid items, showing a thumbnail, a title, a pro badge and
 * a download state. The selection is kept as a resource id. convert compares each item to it and
 * records the bound position of the match, and setSelectedId uses that position to refresh the old
 * highlight. Progress arrives either in a full bind or as a Float payload through convertPayloads,
 * and both paths go to updateProgress.
 */
package app.clip;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;

import app.adapter.QuickItemAdapter;
import app.market.effect.EffectDownloadTask;
import app.resource3.ResourceManager;
import app.user.ResourceStateManager2;
import util.ScreenUtils;
import app.widget.progress.CircleProgressDrawable;
import glide.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends QuickItemAdapter<EffectDownloadTask, BaseViewHolder> {
    /**
     * Path of the selected resource, compared against each task's path in convert.
     */
    public String selectedId;
    /**
     * Adapter position of the last item bound as selected; it is set inside convert, not by
     * setSelectedId.
     */
    public int selectedPosition = 0;
    /**
     * Badge size in pixels, computed once from 18 dp on the first bind and reused after that.
     */
    public int badgeSize;

    public StickerAdapter() {
        super(R.layout.item_sticker_common, new ArrayList<>());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Refreshes the previously selected row and the first row whose path equals the new id
     * exactly; convert then decides which row is checked and updates selectedPosition.
     */
    public void setSelectedId(String resourceId) {
        selectedId = resourceId;
        notifyItemChanged(selectedPosition);
        for (int i = 0; i < getData().size(); i++) {
            if (TextUtils.equals(resourceId, getItem(i).getPath())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * A null or non-positive progress shows the download icon, 1 or more hides the view, and
     * values in between draw a circle. For 0.4 the view is shown and its CircleProgressDrawable is
     * set to 0.4; the drawable is created only when the view does not already hold one.
     */
    public final void updateProgress(ImageView progressView, Float progress) {
        if (progress != null && progress > 0) {
            if (progress >= 1) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                if (progressView.getDrawable() instanceof CircleProgressDrawable) {
                    ((CircleProgressDrawable) progressView.getDrawable()).setProgress(progress);
                } else {
                    CircleProgressDrawable circleProgressDrawable = new CircleProgressDrawable(
                            ContextCompat.getColor(getContext(), R.color.public_color_brand),
                            ContextCompat.getColor(getContext(), R.color.public_color_text_gray),
                            getContext().getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                            getContext().getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                            getContext().getResources().getDimension(R.dimen.audio_common_download_size)
                    );
                    progressView.setImageDrawable(circleProgressDrawable);
                    circleProgressDrawable.setProgress(progress);
                }
            }
        } else {
            progressView.setVisibility(View.VISIBLE);
            progressView.setImageResource(R.drawable.ic_gif_down);
        }
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, EffectDownloadTask task) {
        ImageView progressView = (ImageView) baseViewHolder.getView(R.id.iv_item_detail_download);
        // Tasks whose resource is present hide the progress view; the others read the current
        // value from the task's progress holder.
        if (task.hasResource()) {
            progressView.setVisibility(View.GONE);
        } else {
            Float progress = task.getProgress().getValue();
            updateProgress(progressView, progress);
        }
        ImageView left = baseViewHolder.getView(R.id.im_sticker_thumbnail);
        TextView textView = baseViewHolder.getView(R.id.tv_text);
        textView.setVisibility(View.VISIBLE);
        GlideHelper.withContext(getContext()).load(task.getDisplayName()).into(left);
        textView.setSingleLine();
        textView.setText(task.getCategoryId());
        boolean checked;
        // Type 2 effects must match the selected path exactly; other types count as checked when
        // ResourceManager reports the same parent directory.
        if (task.getEffectType() == 2) {
            checked = TextUtils.equals(selectedId, task.getPath());
        } else {
            checked = ResourceManager.isSameParentDir(selectedId, task.getPath());
        }
        if (checked) {
            // The selected row scrolls its title endlessly, while unselected rows cut it with an
            // ellipsis.
            selectedPosition = baseViewHolder.getBindingAdapterPosition();
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            baseViewHolder.itemView.setSelected(true);
        } else {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            baseViewHolder.itemView.setSelected(false);
        }
        ImageView ivPro = baseViewHolder.getView(R.id.ivPro);
        boolean locked = task.isLocked();
        if (badgeSize == 0) {
            badgeSize = ScreenUtils.dp2px(getContext(), 18);
        }
        ResourceStateManager2.getInstance().applySingleBadge(ivPro, locked, false, badgeSize);
        bindViewClickListener(baseViewHolder, getItemViewType(baseViewHolder.getBindingAdapterPosition()));
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, EffectDownloadTask item, List<?> payloads) {
        // Only the first payload is used: a Float updates the progress view alone, other payload
        // types change nothing, and an empty list falls back to the superclass.
        if (payloads.size() == 0) {
            super.convertPayloads(helper, item, payloads);
        } else {
            Object object = payloads.get(0);
            if (object instanceof Float) {
                ImageView progressView = (ImageView) helper.getView(R.id.iv_item_detail_download);
                updateProgress(progressView, (Float) object);
            }
        }
    }
}
