/*
 * A process-wide holder for what the user may use and how resource badges look. Three volatile
 * integer states (free, limited free, badge) are set from outside and read through predicates. In
 * each, 1 and 2 mean active, and the consume methods clear a 2 back to 0. isAccessible and
 * isLimitedFreeResource decide per resource by checking market data, session and unlocked ids,
 * fixed id lists, the type's resource catalog and the open timeline-editable project. The badge
 * methods pick drawables and sizes for ImageViews, loading each drawable once and caching it in a
 * field.
 */
package app.user;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.cydalin.common.gson.GsonHelper;

import app.ui.base2.AppContext;

import app.check.EditionChecker;
import app.billing4.VipManager;
import app.resource3.ResourceManager;
import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.util2.DeviceInfo;
import app.util2.LocalProjectManager;

import java.util.HashSet;
import java.util.List;

public class ResourceStateManager2 {
    public volatile int freeStatus = 0;// 1 and 2 mean active; 2 is reset to 0 when consumed
    /**
     * This uses the same encoding as freeStatus, and consumeLimitedFreeState resets a 2 to 0.
     */
    public volatile int limitedFreeStatus = 0;
    public volatile int badgeStatus = 0; // 1 and 2 mean the badge is visible
    /**
     * This flag is only stored and returned here, and no method in this class branches on it.
     */
    public boolean gateEnabled = false;
    /**
     * Seeded from the edition check in the constructor and overridable through setFeatureEnabled.
     */
    public boolean featureEnabled;
    /**
     * These are null until the matching getter loads them.
     */
    public Drawable proIconSmall, proDrawable, limitFreeDrawable;
    // unlocked resource ids
    public HashSet<String> unlockedResourceIds;
    // ids of resources used in the current session
    public HashSet<String> sessionResourceIds;
    public Drawable hotDrawable;
    public Drawable newDrawable;

    public ResourceStateManager2() {
        featureEnabled = EditionChecker.isFullEdition();
        // The fields have no initializers, so both null checks pass at construction and each set
        // starts empty.
        if (sessionResourceIds == null) {
            sessionResourceIds = new HashSet<>();
        }
        if (unlockedResourceIds == null) {
            unlockedResourceIds = new HashSet<>();
        }
    }

    public static ResourceStateManager2 getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The instance is created when InstanceHolder is first initialized, which the JVM does once
     * and thread-safely.
     */
    public static class InstanceHolder {
        public static final ResourceStateManager2 INSTANCE = new ResourceStateManager2();

        public static ResourceStateManager2 get() {
            return INSTANCE;
        }
    }

    /**
     * Whether the feature takes effect
     */
    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    /**
     * Whether vip membership exists
     */
    public boolean isVip() {
        return VipManager.getInstance().isVip();
    }

    /**
     * Pro status is the same as VIP status and reads the billing VipManager on each call rather
     * than caching it.
     */
    public boolean isPro() {
        return isVip();
    }

    /** The one-time "limited free" purchase (plan item 2786) grants the pro features. */
    public boolean hasProRights() {
        return isLimitedFreeState();
    }

    /** The free state lifts the track limit. */
    public boolean hasTrackRights() {
        return isFreeState();
    }

    /** The badge purchase (plan item 2783) keeps the material clips. */
    public boolean hasMaterialRights() {
        return isBadgeVisible();
    }

    public void setGateEnabled(boolean gateEnabled) {
        this.gateEnabled = gateEnabled;
    }

    public boolean isGateEnabled() {
        return gateEnabled;
    }

    public boolean isBadgeVisible() {
        // Any value other than 1 or 2, including 0 or a negative number, hides the badge.
        return badgeStatus == 1 || badgeStatus == 2;
    }

    public void setFreeStatus(int freeStatus) {
        this.freeStatus = freeStatus;
    }

    public boolean isFreeState() {
        return freeStatus == 1 || freeStatus == 2;
    }

    public void setLimitedFreeStatus(int limitedFreeStatus) {
        this.limitedFreeStatus = limitedFreeStatus;
    }

    public boolean isLimitedFreeState() {
        return limitedFreeStatus == 1 || limitedFreeStatus == 2;
    }

    /**
     * Whether the resource can be used without payment.
     */
    public boolean isAccessible(MarketCommonBean bean, String id, int type) {
        // When market data is given, it alone decides: free or limited free means accessible, and
        // nothing else is checked.
        if (bean != null) {
            return bean.isFree() || bean.isLimitedFree();
        }

        // An empty or null id counts as accessible rather than locked.
        if (TextUtils.isEmpty(id)) {
            return true;
        }

        // Ids used in this session or unlocked earlier pass before any catalog or template lookup.
        if (isSessionId(id)) {
            return true;
        }

        if (isUnlockedId(id)) {
            return true;
        }

        switch (id) { // these ids are always accessible
            case "Filter_Landscape":
            case "Sticker_Spring":
            case "Sticker_Liquid_Bodies":
            case "stickers_love_a":
            case "stickers_play_a":
            case "stickers_zombie_a":
            case "stickers_effect_a":
            case "stickers_confetti_a":
            case "Sticker_Romantic":
            case "stickers_speech_bubbles_a":
            case "stickers_vacation_vibes_a":
            case "stickers_halloween_night_a":
            case "stickers_scribbles_hand_drawn_a":
            case "internal_sticker_hot_2":
            case "internal_sound_effect_old":
            case "internal_filter_preset":
            case "stickers_emoji_stickers_a":
            case "stickers_horror_a":
            case "stickers_font_a":
            case "stickers_creepy_hallow_a":
            case "stickers_healthcare_a":
                return true;
        }

        // The prefix test is case-sensitive: "demo_intro" passes, while "Demo_intro" goes on to
        // the catalog lookup.
        if (id.startsWith("demo_")) {
            return true;
        }

        // The id is matched against each resource's file path. The first match decides through
        // isResourceFree, even when the answer is false. Unknown types and ids with no match fall
        // through to the project check.
        ResourceCatalog resourceList = findResourceList(type);
        if (resourceList != null) {
            List<? extends ResourceBase> resources = (List<? extends ResourceBase>) resourceList.getResources();
            if (resources.size() > 0) {
                for (ResourceBase resource : resources) {
                    if (id.equals(resource.getFilePath())) {
                        return isResourceFree(resource);
                    }
                }
            }
        }

        // In a timeline-editable project, an id is locked only if the template has a config for it
        // with lock mode 3. Having no template resource at all means accessible.
        if (LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable()) {
            TimelineEditableTemplateResourceManger timelineEditableTemplateResourceManger = TimelineEditableTemplateResourceManger.INSTANCE;
            if (timelineEditableTemplateResourceManger.getTemplateResource() == null) {
                return true;
            } else {
                TemplateConfig.ResConfig resConfig = timelineEditableTemplateResourceManger.getResConfig(id);
                return resConfig == null || resConfig.getLockMode() != 3;
            }
        }

        // Apart from market data, only a matched catalog entry or the template lock mode can
        // return false, so every other id counts as accessible.
        return true;
    }

    public boolean isUnlockedId(String id) {
        return unlockedResourceIds.contains(id);
    }

    /**
     * The set ignores duplicates. Unlike addSessionId, there is no empty check, so an empty or
     * null id is stored too.
     */
    public void addUnlockedId(String id) {
        unlockedResourceIds.add(id);
    }

    public boolean isSessionId(String id) {
        // The constructor always creates the set, so this guard only matters if the public field
        // has been set to null from outside.
        if (sessionResourceIds == null) {
            return false;
        }
        return sessionResourceIds.contains(id);
    }

    public void addSessionId(String id) {
        // Empty or null ids are not recorded.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (sessionResourceIds == null) {
            sessionResourceIds = new HashSet<>();
        }
        sessionResourceIds.add(id);
    }

    /**
     * Returns whether the free state was active at the call. A one-shot value of 2 is cleared so
     * it works only once, while 1 persists. For example, status 2 gives true and then false,
     * status 1 gives true every time, and status 0 gives false.
     */
    public boolean consumeFreeState() {
        if (freeStatus == 2) {
            freeStatus = 0;
            return true;
        }
        return isFreeState();
    }

    /**
     * The same one-shot rule as consumeFreeState, applied to limitedFreeStatus.
     */
    public boolean consumeLimitedFreeState() {
        if (limitedFreeStatus == 2) {
            limitedFreeStatus = 0;
            return true;
        }
        return isLimitedFreeState();
    }

    public void setBadgeStatus(int badgeStatus) {
        this.badgeStatus = badgeStatus;
    }

    public int getBadgeStatus() {
        return badgeStatus;
    }

    public int getFreeStatus() {
        return freeStatus;
    }

    public int getLimitedFreeStatus() {
        return limitedFreeStatus;
    }

    /**
     * Whether the app was first installed less than a day ago
     */
    public boolean isNewInstall() {
        PackageInfo packageInfo = DeviceInfo.getPackageInfo2();
        // If the package info cannot be read, the install counts as new.
        if (packageInfo == null) {
            return true;
        }
        long firstInstallTime = packageInfo.firstInstallTime;
        long currentTimeMillis = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int; the subtraction
        // runs in long. A clock set earlier than the install time gives a negative difference,
        // which also counts as new.
        return currentTimeMillis - firstInstallTime < 24 * 60 * 60 * 1000;
    }

    /**
     * Whether the resource is limited free
     */
    public boolean isLimitedFreeResource(String resourceId, MarketCommonBean bean, int resourceType) {
        // An unlocked id returns true before the market data is consulted, even if that data would
        // say otherwise.
        if (!TextUtils.isEmpty(resourceId) && isUnlockedId(resourceId)) {
            return true;
        }
        // Market data, when given, decides next without any catalog lookup.
        if (bean != null) {
            return bean.isLimitedFree();
        }
        ResourceCatalog resourceList = findResourceList(resourceType);
        if (resourceList == null) {
            return false;
        }
        MarketCommonBean commonBean;
        if (!TextUtils.isEmpty(resourceId)) {
            List<? extends ResourceBase> resources = (List<? extends ResourceBase>) resourceList.getResources();
            if (resources.size() <= 0) {
                return false;
            }
            for (ResourceBase resource : resources) {
                if (resourceId.equals(resource.getFilePath())) {
                    // The string returned by getFolderPath is parsed as JSON into market data. A
                    // null parse result counts as not limited free.
                    commonBean = GsonHelper.fromJson(resource.getFolderPath(), MarketCommonBean.class);
                    if (commonBean == null) {
                        return false;
                    }
                    return commonBean.isLimitedFree();
                }
            }
            return false;
        }
        // With a known catalog, an empty id returns false here, and so does a catalog with no
        // matching file path.
        return false;
    }

    /**
     * Returns the resource catalog for the given resource type, or null
     */
    public final ResourceCatalog findResourceList(int type) {
        // Maps numeric resource types to ResourceManager modules. Any unlisted type gives null,
        // which callers read as having no catalog to search.
        switch (type) {
            case 1:
                return ResourceManager.getInstance().getTemplateModule();
            case 2: {
                return ResourceManager.getInstance().getAnimModule();
            }
            case 5:
                return ResourceManager.getInstance().getTransitionModule();
            case 6:
                return ResourceManager.getInstance().getFilterModule();
            case 8:
                return ResourceManager.getInstance().getPictureModule();
            case 9:
                return ResourceManager.getInstance().getFontModule();
            case 15:
                return ResourceManager.getInstance().getStickerModule();
            case 17:
                return ResourceManager.getInstance().getOverlayModule();
            case 19:
                return ResourceManager.getInstance().getColorModule();
            case 1001:
                return ResourceManager.getInstance().getWatermarkModule();
            default:
                return null;
        }
    }

    /**
     * Whether the specified resource includes free or limited free attributes
     */
    public final boolean isResourceFree(ResourceBase resource) {
        if (resource == null) {
            return false;
        }
        // Levels 0 and 1 are free without reading market data. Other levels count as free only
        // when their parsed market data says free or limited free.
        if (resource.getLevel() == 0 || resource.getLevel() == 1) {
            return true;
        }
        MarketCommonBean bean = GsonHelper.fromJson(resource.getFolderPath(), MarketCommonBean.class);
        if (bean == null) {
            return false;
        }
        return bean.isFree() ||  bean.isLimitedFree();
    }

    public void applySingleBadge(ImageView badgeImageView, boolean isMaterial, boolean isLimitedFreeResource, int badgeDisplaySize) {
        // Passing one view for both roles means the limited-free branch hides the view and then
        // shows it again with the limited-free drawable.
        applyLimitBadges(badgeImageView, badgeImageView, isMaterial, isLimitedFreeResource, badgeDisplaySize);
    }

    public void applyLimitBadges(ImageView proIconView, ImageView freeBadgeView, boolean hotOrNew, boolean isLimitedFreeResource, int normalBadgeSize) {
        // proIconView must be non-null. freeBadgeView may be null, in which case a limited-free
        // resource shows no badge at all.
        if (isLimitedFreeResource) {
            proIconView.setVisibility(View.GONE);
            if (freeBadgeView != null) {
                ViewGroup.LayoutParams layoutParams = freeBadgeView.getLayoutParams();
                freeBadgeView.setImageDrawable(getLimitFreeDrawable());
                layoutParams.width = normalBadgeSize;
                // The limited-free badge uses a 3:2 ratio; for example, size 36 gives 36 * 2 /
                // 3.0f = 24 px high.
                layoutParams.height = (int) (normalBadgeSize * 2 / 3.0f);
                freeBadgeView.setVisibility(View.VISIBLE);
            }
        } else {
            if (freeBadgeView != null) {
                freeBadgeView.setVisibility(View.GONE);
            }
            if (hotOrNew) {
                proIconView.setVisibility(View.GONE);
            } else {
                proIconView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = proIconView.getLayoutParams();
                // VIP users get the small square pro icon at 28/36 of the size, so 36 gives 28 by
                // 28. Other users get the wide pro badge with height 59/108, so 108 gives 108 by
                // 59.
                if (ResourceStateManager2.getInstance().isVip()) {
                    proIconView.setImageDrawable(getProIconSmall());
                    layoutParams.width = layoutParams.height = (int) (normalBadgeSize * 28.0f / 36.0f);
                } else {
                    proIconView.setImageDrawable(getProDrawable());
                    layoutParams.width = normalBadgeSize;
                    layoutParams.height = (int) (normalBadgeSize * 59.0f / 108.0f);
                }
            }
        }
    }

    public void applyBadgeViews(ImageView imageView, ImageView trendImageView, boolean isMaterial, String specialType, int badgeDisplaySize) {
        // When both views are the same object, at most one badge shows. The order of preference is
        // the free badge, then the pro badge for non-material items, then hot or new.
        if (imageView == trendImageView) {
            if ("free".equals(specialType)) {
                ViewGroup.LayoutParams layoutParams = trendImageView.getLayoutParams();
                trendImageView.setImageDrawable(getLimitFreeDrawable());
                layoutParams.width = badgeDisplaySize;
                // In this single-view case the free badge is 126:59, so size 126 gives height 59.
                // That differs from the 3:2 ratio used for separate views below.
                layoutParams.height = (int) (badgeDisplaySize * 59.0f / 126.0f);
                trendImageView.setVisibility(View.VISIBLE);
            } else {
                if (!isMaterial) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    if (ResourceStateManager2.getInstance().isVip()) {
                        imageView.setImageDrawable(getProIconSmall());

                        layoutParams.width = layoutParams.height = (int) (badgeDisplaySize * 28.0f / 36.0f);
                    } else {
                        imageView.setImageDrawable(getProDrawable());
                        layoutParams.width = badgeDisplaySize;
                        layoutParams.height = (int) (badgeDisplaySize * 59.0f / 108.0f);
                    }
                    imageView.setVisibility(View.VISIBLE);
                } else if ("hot".equals(specialType)) {
                    ViewGroup.LayoutParams layoutParams = trendImageView.getLayoutParams();
                    trendImageView.setImageDrawable(getHotDrawable());

                    layoutParams.width = badgeDisplaySize;
                    layoutParams.height = badgeDisplaySize;
                    trendImageView.setVisibility(View.VISIBLE);
                } else if ("new".equals(specialType)) {
                    ViewGroup.LayoutParams layoutParams = trendImageView.getLayoutParams();
                    trendImageView.setImageDrawable(getNewDrawable());

                    layoutParams.width = badgeDisplaySize;
                    layoutParams.height = badgeDisplaySize;
                    trendImageView.setVisibility(View.VISIBLE);
                } else {
                    // A material item with no recognized special type hides the shared view.
                    imageView.setVisibility(View.GONE);
                }

            }
        } else {
            // With separate views, material items never show the pro badge, and every other item
            // shows it with the VIP-dependent drawable.
            if (isMaterial) {
                imageView.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams layoutParams0 = imageView.getLayoutParams();
                if (ResourceStateManager2.getInstance().isVip()) {
                    imageView.setImageDrawable(getProIconSmall());

                    layoutParams0.width = layoutParams0.height = (int) (badgeDisplaySize * 28.0f / 36.0f);
                } else {
                    imageView.setImageDrawable(getProDrawable());
                    layoutParams0.width = badgeDisplaySize;
                    layoutParams0.height = (int) (badgeDisplaySize * 59.0f / 108.0f);
                }
                imageView.setVisibility(View.VISIBLE);
            }
            // trendImageView may be null here. A non-empty specialType other than free, hot or new
            // keeps the view's current drawable and size but still makes it visible.
            if (trendImageView != null) {
                if (TextUtils.isEmpty(specialType)) {
                    trendImageView.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = trendImageView.getLayoutParams();
                    if ("free".equals(specialType)) {
                        trendImageView.setImageDrawable(getLimitFreeDrawable());
                        layoutParams.width = badgeDisplaySize;
                        // For example, size 36 gives a free badge 24 px high.
                        layoutParams.height = (int) (badgeDisplaySize * 2 / 3.0f);
                    } else if ("hot".equals(specialType)) {
                        trendImageView.setImageDrawable(getHotDrawable());
                        layoutParams.width = badgeDisplaySize;
                        layoutParams.height = badgeDisplaySize;
                    } else if ("new".equals(specialType)) {
                        trendImageView.setImageDrawable(getNewDrawable());
                        layoutParams.width = badgeDisplaySize;
                        layoutParams.height = badgeDisplaySize;
                    }
                    trendImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final Drawable getProIconSmall() {
        // Each drawable getter loads from the application context on its first call and then
        // returns the cached object, so every badge view shares the same Drawable instance.
        if (proIconSmall == null) {
            proIconSmall = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.mipmap.icon26_pro);
        }
        return proIconSmall;
    }

    public final Drawable getProDrawable() {
        if (proDrawable == null) {
            proDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.resource_pro);
        }
        return proDrawable;
    }

    public final Drawable getLimitFreeDrawable() {
        if (limitFreeDrawable == null) {
            limitFreeDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.drawable.resource_limit_free);
        }
        return limitFreeDrawable;
    }

    public final Drawable getHotDrawable() {
        if (hotDrawable == null) {
            hotDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.mipmap.icon30_homepage_hot);
        }
        return hotDrawable;
    }

    public final Drawable getNewDrawable() {
        if (newDrawable == null) {
            newDrawable = ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.mipmap.icon30_homepage_new);
        }
        return newDrawable;
    }

    /**
     * Returns the id itself if it is a known resource id, otherwise null
     */
    public String matchKnownResource(String id) {
        // Returns the same string for the nine listed ids and null for any other id. A null id
        // throws NullPointerException, because a switch on a String dereferences it.
        switch (id) {
            case "stickers_birthday_celebration_a":
                return "stickers_birthday_celebration_a";
            case "filters_bw_a":
                return "filters_bw_a";
            case "stickers_3d_social_media_icons_a":
                return "stickers_3d_social_media_icons_a";
            case "stickers_3d_abstract_sphere_a":
                return "stickers_3d_abstract_sphere_a";
            case "stickers_nebula_space_a":
                return "stickers_nebula_space_a";
            case "stickers_doodle_a":
                return "stickers_doodle_a";
            case "filters_cyberpunk_a":
                return "filters_cyberpunk_a";
            case "stickers_zoo_animals_a":
                return "stickers_zoo_animals_a";
            case "filters_inslike_1":
                return "filters_inslike_1";
        }
        return null;
    }
}
