/*
 * Displays up to five market items of one category as cards, each with a cover image, type icon,
 * name, badges and an optional debug id. setData computes card sizes from the screen width,
 * replaces the item list and refreshes every row. onBindViewHolder sizes each card, loads preview
 * and cover images with Glide, and sends clicks to ItemClickListener together with the category
 * and the full list. Image loading is posted to the cover view and skipped when the view's
 * Activity is destroyed.
 */
package app.market2;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean;
import com.soldaza.phone.ui.homepage.recommend.LoadingAnimationImageView;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.core.image.ImageRequest;
import com.cydalin.mid.utils.CollectionUtils;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import utils.PreferenceUtils;

import app.ui.base2.AppContext;

import glide.GlideHelper;

import app.user.ResourceStateManager2;

import java.util.ArrayList;
import java.util.List;

public final class MarketTemplateAdapter extends RecyclerView.Adapter<MarketTemplateAdapter.TemplateViewHolder> {
    /**
     * Square card size for ordinary items, computed in setData.
     */
    public int itemWidth, itemHeight;
    /**
     * Wider 16:9 card size used for type-2 items and for items carrying a promotion config.
     */
    public int previewWidth, previewHeight;
    /**
     * Passed back to the click listener unchanged.
     */
    public int category;
    /**
     * Holds its own list filled in setData, so later changes to the caller's list object do not
     * reach the adapter.
     */
    public ArrayList<MarketFeaturedDataItem> items = new ArrayList<>();
    public ItemClickListener itemClickListener;

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public LoadingAnimationImageView coverView;
        public ImageView resourceTagView;
        public ImageView proView;
        public ImageView typeView;
        public TextView nameView;
        public TextView idView;

        public TemplateViewHolder(ViewGroup parent, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            coverView = itemView.findViewById(R.id.iv_cover);
            resourceTagView = itemView.findViewById(R.id.iv_resource_tag);
            proView = itemView.findViewById(R.id.iv_resource_pro);
            typeView = itemView.findViewById(R.id.iv_resource_type);
            nameView = itemView.findViewById(R.id.tv_resource_name);
            idView = itemView.findViewById(R.id.tv_resource_id);
            // The debug preference is read once per holder, so toggling it affects only holders
            // created afterwards.
            idView.setVisibility(PreferenceUtils.getBoolean("debug_tool_enable_resid", false) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every view type; card size is set per item in onBindViewHolder
        // instead.
        return new TemplateViewHolder(parent, R.layout.item_home_edit_template_list_normal);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Loads the preview URL as a Glide thumbnail and the cover URL as the main image into the same
     * view, and whichever request succeeds first clears the loading state. When the context is not
     * an Activity, or that Activity is destroyed, nothing loads and the loading state set during
     * binding stays on.
     */
    private void loadImages(TemplateViewHolder holder, String preViewUrl, String coverUrl) {
        if (holder.coverView.getContext() instanceof Activity && !((Activity) holder.coverView.getContext()).isDestroyed()) {
            ImageRequest<Drawable> thumbnail = GlideHelper.withView(holder.coverView).load(preViewUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide continue with its normal failure handling
                            // on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (holder.coverView != null) {
                                holder.coverView.setLoading(false);
                            }
                            // Returning false lets Glide still deliver the drawable to the target
                            // itself.
                            return false;
                        }
                    });
            GlideHelper.withView(holder.coverView)
                    .load(coverUrl)
                    .thumbnail(thumbnail)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (holder.coverView != null) {
                                holder.coverView.setLoading(false);
                            }
                            return false;
                        }
                    })
                    .into(holder.coverView);
        }
    }

    /**
     * Fits two and a half cards across the screen after subtracting two item margins and one list
     * margin. For example, a 1080 px screen with 16 px item margins and a 20 px list margin gives
     * (1080 - 32 - 20) / 2.5 = 411 px for the square card, and the preview card is then 411 * 16 /
     * 9 = 730 px wide by 411 px high.
     */
    public void setData(int category, List<MarketFeaturedDataItem> items) {
        int width = (int) ((ScreenUtils.getScreenWidth(AppContext.getInstance().getContext())
                - 2 * ResourceUtils.getDimension(R.dimen.home_template_item_margin) - ResourceUtils.getDimension(R.dimen.home_template_list_margin)) / 2.5f);
        itemWidth = width;
        itemHeight = width;
        previewHeight = width;
        previewWidth = (int) (width * 16F / 9F);
        this.category = category;
        // Replaces the whole list and redraws every row, since the change is not diffed.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Caps the row count at five: only the first five items are shown, although items keeps
        // all of them and clicks pass the full list.
        return items == null ? 0 : Math.min(items.size(),5);
    }

    public String getCoverUrl(MarketCommonBean bean) {
        return bean.getPicture();
    }

    /**
     * Returns the first preview's URL, or null when the preview list is empty or its first entry
     * is null.
     */
    public String getPreviewUrl(MarketCommonBean bean) {
        List<MarketDetailPreviewsBean> previews = bean.getPreviews();
        return CollectionUtils.isEmpty(previews) || previews.get(0) == null ? null : previews.get(0).getUrl();
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        MarketFeaturedDataItem item = items.get(position);
        MarketCommonBean bean = item.getMarketBean();
        // A row whose item has no market bean is left as it was last bound, so a recycled view
        // keeps its earlier content and click handler.
        if (bean == null) {
            return;
        }
        // Type-2 items and items with a promotion config get the wide size, and all others get the
        // square size. Both branches write width and height because holders are recycled between
        // the two kinds.
        if (bean.getType() != 2 && item.getPromotionConfig() == null) {
            holder.itemView.getLayoutParams().width = itemWidth;
            holder.itemView.getLayoutParams().height = itemHeight;
        } else {
            holder.itemView.getLayoutParams().width = previewWidth;
            holder.itemView.getLayoutParams().height = previewHeight;
        }

        // Visible only when the debug id label was enabled at holder creation.
        holder.idView.setText("id =" + bean.getId());

        String coverUrl = getCoverUrl(bean);
        final String previewUrl = getPreviewUrl(bean);
        // The loading state stays on until one of the Glide listeners in loadImages clears it.
        holder.coverView.setLoading(true);
        // Posting runs the load on a later main-thread pass instead of during binding.
        holder.coverView.post(() -> loadImages(holder, previewUrl, coverUrl));
        setTypeIcon(holder.typeView, bean);
        holder.nameView.setText(bean.getName());

        // The badges depend on whether the bean is accessible for its type and on its subscript,
        // drawn at a 22 dp size.
        ResourceStateManager2.getInstance().applyBadgeViews(holder.proView, holder.resourceTagView,
                ResourceStateManager2.getInstance().isAccessible(bean, null, bean.getType()), bean.getSubscript(),
                ScreenUtils.dp2px(holder.itemView.getContext(), 22));

        // Captures the bind-time position, which is the index the listener receives.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(position, v);
        });
    }

    /**
     * Passes the position, category and full item list to the listener if one is set, then reports
     * the click to analytics in either case.
     */
    @SensorsDataInstrumented
    private void onItemClick(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position, category, items);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Maps resource types 1, 2, 5, 6, 16 and 19 to icons and hides the icon for any other type.
     * Each case sets visibility again because holders are recycled.
     */
    public final void setTypeIcon(ImageView typeView, MarketCommonBean bean) {
        switch (bean.getType()) {
            case 1:
                typeView.setVisibility(View.VISIBLE);
                typeView.setImageResource(R.drawable.ic_home_filter);
                break;
            case 2:
                typeView.setVisibility(View.VISIBLE);
                typeView.setImageResource(R.drawable.ic_home_sticker);
                break;
            case 5:
                typeView.setVisibility(View.VISIBLE);
                typeView.setImageResource(R.drawable.ic_home_transitions);
                break;
            case 6:
                typeView.setVisibility(View.VISIBLE);
                typeView.setImageResource(R.drawable.ic_home_effect);
                break;
            case 16:
                typeView.setVisibility(View.VISIBLE);
                typeView.setImageResource(R.drawable.ic_home_music);
                break;
            case 19:
                typeView.setVisibility(View.VISIBLE);
                typeView.setImageResource(R.drawable.ic_home_text);
                break;
            default:
                typeView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Receives the tapped position, the adapter's category and its full item list, including items
     * beyond the five shown.
     */
    public interface ItemClickListener {
        void onItemClick(int position, int category, ArrayList<MarketFeaturedDataItem> items);
    }
}
