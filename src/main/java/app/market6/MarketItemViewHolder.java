/*
 * Binds one market list entry to a card in a RecyclerView, with separate layouts for ordinary
 * resources, media-style entries and native-ad slots. The adapter-side MarketDataProvider supplies
 * every value that bind() reads. bind() resets the holder's state and then picks a sizing path
 * from the item type, deferring the image load to loadImage() through a post. The attach and
 * detach callbacks later start or stop WebP animation and create or tear down native ad views.
 * recycle(), pause() and resume() clear or reload the Glide request on the logo view, and
 * ItemListener receives clicks and the end of the free-time countdown.
 */
package app.market6;

import app.log.LogDispatcher;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.view.MarkFreeTimeView;
import com.minovik.sdk.ad.nativead.NativeAdView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.core.image.ImageRequest;

import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.ui.base2.AppContext;

import app.util2.ClickUtil;

import app.user.ResourceStateManager2;

import glide.GlideHelper;

import app.check.EditionChecker;

/**
 * Acts as the view holder and also as the click and countdown-end listener for its own child
 * views, so all callbacks come back into this instance.
 */
public final class MarketItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MarkFreeTimeView.OnFreeTimeEndListener {
    public static final String logTag = MarketItemViewHolder.class.getSimpleName();
    public final ImageView logoView;
    public final ImageView vipView;
    public final ImageView freeView;
    public final ImageView editView;
    public final MarkFreeTimeView freeTimeView;
    public final TextView nameView;
    public final TextView idView;
    public final AppCompatTextView adTextView;
    public final RelativeLayout adContainer;
    public final CardView contentCard;
    public final ConstraintLayout contentLayout;
    /**
     * Adapter position as of the last bind(); it also tags the logo view and appears in log lines.
     */
    public int position;
    public Object item;
    public ItemListener listener;
    /**
     * Set only in bind(); onAttached() reads hasMore() from it, so attach callbacks rely on bind()
     * having run first.
     */
    public MarketDataProvider adapter;
    /**
     * Half the screen width after subtracting three item margins, for a two-column grid; for
     * example, a 1080 px screen with a 24 px margin gives (1080 - 72) / 2 = 504.
     */
    public final int itemWidth;
    /**
     * Both URLs are refreshed on each bind() and read later by loadImage(), which may run after a
     * post or on resume().
     */
    public String coverUrl;
    public String thumbnailUrl;
    public int itemType;
    /**
     * Non-null only for ad-type items whose data carries a bean; the attach and detach paths check
     * it to decide whether native-ad handling applies.
     */
    public MarketCommonBean currentBean;

    public MarketItemViewHolder(ViewGroup parent, @LayoutRes int itemLayoutId, final ItemListener listener, int itemType) {
        super(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
        itemWidth = (ScreenUtils.getScreenWidth(AppContext.getInstance().getContext()) - ResourceUtils.getDimen(R.dimen.market_list_item_margin) * 3) / 2;
        // No binding exists yet at this point, so the logged position is RecyclerView's
        // no-position value.
        LogDispatcher.debug(logTag, "onCreateViewHolder(), position: " + getBindingAdapterPosition() + ", address: " + hashCode());
        this.listener = listener;
        this.itemType = itemType;
        logoView = itemView.findViewById(R.id.iv_market_list_common_item_logo);
        vipView = itemView.findViewById(R.id.iv_market_list_common_vip);
        freeView = itemView.findViewById(R.id.iv_market_list_common_free);
        editView = itemView.findViewById(R.id.iv_edit);
        freeTimeView = itemView.findViewById(R.id.mftv_market_list_common_item_free);
        nameView = itemView.findViewById(R.id.tv_market_list_common_name);
        logoView.setOnClickListener(this);//防止重复点击
        // Uses the type passed at creation; bind() sets the icon again once the real item type is
        // known.
        setTypeIcon(itemType);
        idView = itemView.findViewById(R.id.tv_market_list_common_id);
        // The id label appears only when the debug preference is on; it is read once per holder
        // creation.
        idView.setVisibility(PreferenceUtils.getBoolean("debug_tool_enable_resid", false) ? View.VISIBLE : View.GONE);

        adTextView = itemView.findViewById(R.id.tv_ad);
        adContainer = itemView.findViewById(R.id.rl_ad);
        contentCard = itemView.findViewById(R.id.cv_market_list_common_content);
        contentLayout = itemView.findViewById(R.id.cl_market_list_common_content);
        // Clicks on the card body call openItem() directly, while clicks on the logo go through
        // onClick() and its fast-click check.
        itemView.setOnClickListener(v -> {
            openItem();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        if (EditionChecker.isLiteEdition()) {
            contentCard.setCardBackgroundColor(ResourceUtils.getColor(R.color.lite_market_card_bg));
        }
    }

    @Override
    public void onFreeTimeEnd() {
        if (freeTimeView != null) {
            freeTimeView.stopCountdown();
            freeTimeView.setVisibility(View.GONE);
        }

        if (listener != null) {
            listener.onItemRecycled(this);
        }
    }

    /**
     * Inflates the ad background layout, centred and filling adContainer, and replaces whatever
     * that container held; it serves as the visible content until a native ad view arrives.
     */
    public final void showAdPlaceholder(RelativeLayout container) {
        View placeholderView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.item_home_template_ad_bg, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adContainer.removeAllViews();
        adContainer.addView(placeholderView, layoutParams);
    }

    public void bind(int position, MarketDataProvider adapter, ItemListener listener) {
        LogDispatcher.debug(logTag, "bind(), position: " + position + ", address: " + hashCode());
        this.listener = listener;
        this.position = position;
        this.item = adapter.getItem(position);
        itemType = adapter.getType(item);
        this.adapter = adapter;
        idView.setText("id=" + adapter.getDescription(item));
        coverUrl = adapter.getCoverUrl(item);
        thumbnailUrl = adapter.getName(item);
        logoView.setTag(R.id.iv_market_list_common_item_logo, position);

        // Clearing the countdown view, ad mode and currentBean first keeps a reused holder from
        // showing the previous item's ad or timer.
        freeTimeView.setVisibility(View.GONE);
        setAdMode(false);
        currentBean = null;

        // Ad-type items size the card from a ratio that defaults to 16:9. A bean's video ratio
        // such as "3:4" gives 0.75, so a 504 px item becomes 378 px tall. A parse failure, a
        // missing second part or a zero denominator is caught and leaves the 16:9 default.
        if (isAdType(itemType)) {
            double ratio = 16d / 9d;
            MarketCommonBean bean = null;
            Object rawItem = this.item;
            if (rawItem instanceof MarketItemData) {
                bean = ((MarketItemData) rawItem).getBean();
                if (null != bean) {
                    currentBean = bean;
                    if (null != currentBean.getCustomGXExtraBean()) {
                        String videoRatio = currentBean.getCustomGXExtraBean().getVideoRatio();
                        if (!TextUtils.isEmpty(videoRatio)) {
                            String[] mediaRatio = videoRatio.split(":");
                            try {
                                ratio = 1.0D * Integer.parseInt(mediaRatio[0]) / Integer.parseInt(mediaRatio[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (0 != currentBean.getTemplateRatio()) {
                        ratio = currentBean.getTemplateRatio();
                    }
                }
            }
            int height = (int) (itemWidth * ratio);
            // Native-ad beans always get a fixed 16:9 container height, whatever ratio was
            // computed, and show a placeholder. The early return skips the image load, countdown,
            // badges, title and icon, because onAttached() fills the slot with the real ad.
            if (null != bean && bean.isGxAdBean()) {
                setAdMode(true);
                int targetHeight = (int) (itemWidth * 16.0 / 9.0);
                ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                layoutParams.height = targetHeight;
                adContainer.requestLayout();
                showAdPlaceholder(adContainer);
                return;
            } else {
                ViewGroup.LayoutParams layoutParams = contentCard.getLayoutParams();
                layoutParams.height = height;
                contentCard.requestLayout();
            }

            // Posting delays the load until after layout, so loadImage() can pass the logo view's
            // measured width and height to override().
            logoView.post(this::loadImage);
        } else {
            applyRatioConstraint();
            logoView.post(this::loadImage);
        }

        // Selected items show a countdown keyed to the adapter's item type, and its end comes back
        // through onFreeTimeEnd().
        if (adapter.isSelected(item)) {
            freeTimeView.setVisibility(View.VISIBLE);
            freeTimeView.startCountdown(adapter.getItemType(item));
            freeTimeView.setOnFreeTimeEndListener(this);
        } else {
            freeTimeView.setVisibility(View.GONE);
        }

        bindSubscript(adapter);
        nameView.setText(adapter.getTitle(item));

        if (editView != null) {
            MarketCommonBean bean = adapter.getBean(item);
            // The edit icon shows only when the bean exists and is a timeline-editable template;
            // otherwise isMine is true and the icon is hidden.
            boolean isMine = !(bean != null && bean.isTimelineEditableTemplate());

            editView.setVisibility(isMine ? View.GONE : View.VISIBLE);
        }
        setTypeIcon(itemType);
    }

    /**
     * 根据ItemType应用不同的CardView高度比例
     */
    public final void applyRatioConstraint() {
        // Reads the card's current dimension ratio from the layout and applies a new ConstraintSet
        // only when the ratio must change, which avoids a relayout on every rebind. Types 2, 4 and
        // -1 get a 2:1 landscape card, and every other type gets a square one.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(contentLayout);
        String ratioString = constraintSet.getConstraint(R.id.cv_market_list_common_content).layout.dimensionRatio;

        if (itemType == 2 || itemType == 4 || itemType == -1) {
            // 横版占位
            if ("2:1".equals(ratioString)) {
                return;
            }
            constraintSet.setDimensionRatio(R.id.cv_market_list_common_content, "2:1");
            constraintSet.applyTo(contentLayout);
        } else {
            if ("1".equals(ratioString)) {
                return;
            }
            constraintSet.setDimensionRatio(R.id.cv_market_list_common_content, "1");
            constraintSet.applyTo(contentLayout);
        }
    }

    /**
     * Treats a null activity like one that is finishing or destroyed, so image loads are skipped
     * in all three cases.
     */
    public final boolean isActivityDestroyed(@Nullable Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public Object getItem() {
        return item;
    }

    /**
     * Caps the decode size for Glide. With itemWidth 504, types 2, 4 and -1 get 504 for the
     * landscape call and 252 for the other; every other type gets min(252, 200) = 200 for both.
     */
    public final int calcImageSize(boolean landscape) {
        if (itemType == 2 || itemType == 4 || itemType == -1) {
            if (landscape) {
                return Math.min(itemWidth, 600);
            } else {
                return Math.min(itemWidth / 2, 300);
            }
        } else {
            return Math.min(itemWidth / 2, 200);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // 快速点击
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_market_list_common_item_logo) {
            openItem();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Requires a non-null listener, set by the constructor or by bind(); both click paths end here
     * and also send the same two page-flow events.
     */
    public final void openItem() {
        this.listener.onItemClicked(this);
        TrackEventUtils.trackEvent("page_flow", "Store_UI", "store_stickers_thumbnail");
        TrackEventUtils.reportEvent("page_flow", "store_ui", "store_stickers_thumbnail");
    }

    /**
     * Stops the timer, cancels the pending Glide request on the logo view and drops its drawable,
     * so a reused holder never shows stale artwork.
     */
    public void recycle() {
        if (freeTimeView != null) {
            freeTimeView.stopCountdown();
        }
        if (logoView != null) {
            GlideHelper.withContext(logoView.getContext().getApplicationContext()).clear(logoView);
            logoView.setImageDrawable(null);
        }
        LogDispatcher.debug(logTag, "onRecycled(), position: " + position + ", address: " + hashCode());
    }

    public void resume() {
        LogDispatcher.debug(logTag, "onResume()");
        if (logoView != null) {
            // Posted for the same reason as in bind(), so the view is measured before the load.
            logoView.post(this::loadImage);
        }
    }

    public void pause() {
        LogDispatcher.debug(logTag, "onStop()");
        // Clears the request and the bitmap to free image memory while paused; resume() reloads
        // from the stored URLs.
        if (logoView != null) {
            GlideHelper.withContext(logoView.getContext().getApplicationContext()).clear(logoView);
            logoView.setImageBitmap(null);
        }
    }

    public void onAttached(MarketItemViewHolder holder) {
        // Start animation by condition
        if (logoView.getDrawable() instanceof WebpDrawable) {
            ((WebpDrawable) logoView.getDrawable()).start();
        }
        // For native-ad slots, the placeholder is shown first. A real ad is requested only when
        // the provider reports no more data to load, and it replaces the placeholder only if
        // AdManager returns a view.
        if (currentBean != null && currentBean.isGxAdBean()) {
            LogDispatcher.debug(logTag, "onViewAttachedToWindow(), position: " + holder.position);
            showAdPlaceholder(holder.adContainer);
            if (!adapter.hasMore()) {
                LogDispatcher.debug(logTag, "bind(), position: " + holder.position + ", start load ad");
                View adLayout = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.native_ad_layout_home_lite, null);
                View nativeAdView = AdManager.getInstance().showNativeAd(adContainer, adLayout);

                if (nativeAdView != null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adContainer.removeAllViews();
                    adContainer.addView(nativeAdView, layoutParams);
                    LogDispatcher.debug(logTag, "bind(), position: " + holder.position + ", adView : " + nativeAdView.hashCode());
                }
            }
        }
    }

    public void onDetached(MarketItemViewHolder holder) {
        // Stop animation by condition
        if (logoView.getDrawable() instanceof WebpDrawable) {
            ((WebpDrawable) logoView.getDrawable()).stop();
        }

        if (currentBean != null && currentBean.isGxAdBean()) {
            LogDispatcher.debug(logTag, "onViewDetachedFromWindow(), position: " + holder.position);
            // The shared native ad is destroyed only when the container's first child really is a
            // NativeAdView, not the placeholder. The container is then emptied in every case.
            if (holder.adContainer.getChildCount() > 0 && holder.adContainer.getChildAt(0) instanceof NativeAdView) {
                AdManager.getInstance().destroyNativeAd();
            }
        }
        holder.adContainer.removeAllViews();
    }

    /**
     * Sets the VIP and free badges from the resource's access state and its subscript value, with
     * badges sized at 28 dp.
     */
    public void bindSubscript(MarketDataProvider adapter) {
        Object rawItem = this.item;

        MarketCommonBean bean = null;
        if (rawItem instanceof MarketItemData) {
            bean = ((MarketItemData) rawItem).getBean();
        }
        // Items that are not MarketItemData, or that have no bean, show no badges.
        if (null == bean) {
            vipView.setVisibility(View.GONE);
            freeView.setVisibility(View.GONE);
            return;
        }
        boolean isResAvailable = ResourceStateManager2.getInstance().isAccessible(bean, null, bean.getType());
        ResourceStateManager2.getInstance().applyBadgeViews(vipView, freeView, isResAvailable, bean.getSubscript(), ScreenUtils.dp2px(itemView.getContext(), 28));
    }

    /**
     * 加载缩略图
     */
    public final void loadImage() {
        // Expects the logo view's context to be an Activity; loading stops if the view is missing
        // or the activity is going away.
        if (null == logoView || isActivityDestroyed((Activity) logoView.getContext())) {
            return;
        }

        if (isAdType(itemType)) {
            // Ad-type items load the thumbnail URL as a quick preview while the cover loads at the
            // view's measured size. Both use a transparent placeholder.
            ImageRequest<Drawable> thumbnailRequest = GlideHelper.withView(logoView).load(thumbnailUrl).placeholder(ContextCompat.getDrawable(logoView.getContext(), R.color.public_color_transparent)).centerCrop();
            GlideHelper.withView(logoView).load(coverUrl).thumbnail(thumbnailRequest).placeholder(ContextCompat.getDrawable(logoView.getContext(), R.color.public_color_transparent)).override(logoView.getWidth(), logoView.getHeight()).into(logoView);
        } else {
            // Other items load the cover centre-cropped at the calcImageSize bounds and cache the
            // transformed result on disk.
            GlideHelper.withContext(logoView.getContext()).load(coverUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(ContextCompat.getDrawable(logoView.getContext(), R.color.public_color_transparent)).override(calcImageSize(true), calcImageSize(false)).into(logoView);
        }
    }

    /**
     * Ad mode swaps the title and content card for the ad label and container; leaving ad mode
     * also empties the container so no ad view outlives it.
     */
    public final void setAdMode(boolean isAdMode) {
        nameView.setVisibility(isAdMode ? View.GONE : View.VISIBLE);
        adTextView.setVisibility(isAdMode ? View.VISIBLE : View.GONE);
        contentCard.setVisibility(isAdMode ? View.GONE : View.VISIBLE);
        adContainer.setVisibility(isAdMode ? View.VISIBLE : View.GONE);
        if (!isAdMode) {
            adContainer.removeAllViews();
        }
    }

    public final boolean isAdType(int itemType) {
        // Only these three type codes take the ad and media sizing path in bind() and loadImage().
        return itemType == 9 || itemType == 1001 || itemType == 23;
    }

    public final void setTypeIcon(int itemType) {
        // Any type not listed falls back to the themes icon, and the icon is drawn beside the
        // title only in the full edition.
        int icon = R.drawable.vector_market_list_item_themes;
        switch (itemType) {
            case 1: // filter
                icon = R.drawable.vector_market_list_item_filter;
                break;
            case 2: // sticker
                icon = R.drawable.vector_market_list_item_sticker;
                break;
            case 4: // Tools
                icon = R.drawable.vector_market_list_item_tools;
                break;
            case 6:
                // effect
                icon = R.drawable.vector_market_list_item_effect;
                break;
            case 5:
                // transition
                icon = R.drawable.vector_market_list_item_transition;
                break;
            case 19:
                // text template
                icon = R.drawable.vector_market_list_item_texttemplate;
                break;
        }
        if (EditionChecker.isFullEdition()) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    /**
     * onItemRecycled is also called when the free-time countdown ends, not only when the view is
     * recycled.
     */
    public interface ItemListener {
        void onItemClicked(MarketItemViewHolder holder);
        void onItemRecycled(MarketItemViewHolder holder);
    }
}
