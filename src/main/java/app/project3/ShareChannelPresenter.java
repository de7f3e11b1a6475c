/*
 * Builds the ordered list of share targets and starts share intents. buildShareTargets creates
 * seven ShareInfo entries, each with an icon, label, package id, notice text and tracking tag. It
 * picks six of them in an order that depends on the device's ISO3 country: one order for "IDN",
 * one for the codes from getPreferredCountryCodes, and a default. Each per-target share method
 * first checks that the target package is installed. If it is not, the method shows that target's
 * notice toast; otherwise it hands an intent built by ShareUtil to the view.
 */
package app.project3;

import android.content.Intent;

import app.log.LogDispatcher;

import app.project.ActivityPresenter;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.ShareInfo;

import app.util2.ShareUtil;
import app.util2.LocaleUtils;

import app.sticker3.ResourceUtils;

import app.util6.ToastUtils;

import app.ui.base2.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享渠道 业务类
 */
public class ShareChannelPresenter extends ActivityPresenter {
    public ShareChannelPresenter() {
    }

    public List<ShareInfo> buildShareTargets() {
        // Capacity 6 matches the six entries each branch adds. Seven entries are built, and each
        // branch leaves one of them out.
        List<ShareInfo> shareInfos = new ArrayList<>(6);
        ShareInfo whatsApp = new ShareInfo();
        whatsApp.setIconResId(R.drawable.selector_exportshare_wahtsapp);
        whatsApp.setText(ResourceUtils.getString(R.string.share_whatsapp));
        whatsApp.setPackageId("com.whatsapp");
        whatsApp.setTipsResId(R.string.whatsapp_notice);
        whatsApp.setTrackText("whatsapp");

        ShareInfo youTube = new ShareInfo();
        youTube.setIconResId(R.drawable.share_preview_youtube_selector);
        youTube.setText(ResourceUtils.getString(R.string.share_youtube));
        youTube.setPackageId("com.google.android.youtube");
        youTube.setTipsResId(R.string.youtube_notice);
        youTube.setTrackText("youtube");

        ShareInfo tikTok = new ShareInfo();
        tikTok.setIconResId(R.drawable.selector_exportshare_tiktok);
        tikTok.setText(ResourceUtils.getString(R.string.share_tiktok));
        tikTok.setPackageId("com.zhiliaoapp.musically");
        tikTok.setTipsResId(R.string.tiktok_notice);
        tikTok.setTrackText("tiktok");

        ShareInfo ins = new ShareInfo();
        ins.setIconResId(R.drawable.share_preview_ins);
        ins.setText(ResourceUtils.getString(R.string.share_ins));
        ins.setPackageId("com.instagram.android");
        ins.setTipsResId(R.string.instagram_notice);
        ins.setTrackText("instagram");

        ShareInfo facebook = new ShareInfo();
        facebook.setIconResId(R.drawable.share_preview_facebook);
        facebook.setText(ResourceUtils.getString(R.string.share_facebook));
        facebook.setPackageId("com.facebook.katana");
        facebook.setTipsResId(R.string.facebook_notice);
        facebook.setTrackText("facebook");

        ShareInfo telegram = new ShareInfo();
        telegram.setIconResId(R.drawable.share_preview_telegram);
        telegram.setText(ResourceUtils.getString(R.string.share_telegram));
        telegram.setPackageId("org.telegram.messenger.web");
        telegram.setTipsResId(R.string.telegram_notice);
        telegram.setTrackText("telegram");

        ShareInfo more = new ShareInfo();
        more.setIconResId(R.drawable.share_preview_more_selector);
        more.setText(ResourceUtils.getString(R.string.share_more));
        // The catch-all entry has an empty package id, the same value shareToOthers passes to
        // ShareUtil, and it reuses the share_more string as its notice.
        more.setPackageId("");
        more.setTipsResId(R.string.share_more);
        more.setTrackText("more");

        // The branches differ in which entry they leave out and in their order. "IDN" drops the
        // facebook entry, the preferred countries drop the whatsapp entry, and the default drops
        // the telegram entry. The more entry is last in all three.
        String iso3Country = LocaleUtils.getIso3Country();
        LogDispatcher.info("iso3Country", iso3Country);
        ArrayList<String> preferredCountriCodeList = getPreferredCountryCodes();
        // "IDN" is checked before the preferred list, so it would win even if it were added to
        // that list. A null country matches neither branch and falls through to the default.
        if ("IDN".equals(iso3Country)) {
            //优先级 WhatsApp、Telegram >YouTube >Instagram、TikTok
            shareInfos.add(whatsApp);
            shareInfos.add(telegram);
            shareInfos.add(youTube);
            shareInfos.add(ins);
            shareInfos.add(tikTok);
            shareInfos.add(more);
        } else if (preferredCountriCodeList.contains(iso3Country)) {
            //优先级 YouTube > Telegram、TikTok > Instagram、Facebook
            shareInfos.add(youTube);
            shareInfos.add(telegram);
            shareInfos.add(tikTok);
            shareInfos.add(ins);
            shareInfos.add(facebook);
            shareInfos.add(more);
        } else {
            //优先级 WhatsApp、YouTube > Instagram、TikTok、Facebook
            shareInfos.add(whatsApp);
            shareInfos.add(youTube);
            shareInfos.add(ins);
            shareInfos.add(tikTok);
            shareInfos.add(facebook);
            shareInfos.add(more);
        }
        return shareInfos;
    }

    /**
     * Builds a new list on every call. Matching is exact and case-sensitive against three-letter
     * codes, so "usa" would not match "USA".
     */
    public final ArrayList<String> getPreferredCountryCodes() {
        ArrayList<String> preferredCountriCodeList = new ArrayList<>();
        preferredCountriCodeList.add("USA");
        preferredCountriCodeList.add("GBR");
        preferredCountriCodeList.add("ESP");//西班牙
        preferredCountriCodeList.add("ITA");//意大利
        preferredCountriCodeList.add("DEU");//德国
        preferredCountriCodeList.add("CAN");//加拿大
        preferredCountriCodeList.add("FRA");//法国
        preferredCountriCodeList.add("SGP");//新加坡
        preferredCountriCodeList.add("JPN");//日本
        preferredCountriCodeList.add("SAU");//沙特
        preferredCountriCodeList.add("ARE");//阿联酋
        preferredCountriCodeList.add("NLD");//荷兰
        return preferredCountriCodeList;
    }

    /**
     * Uses the application context from AppContext, so it does not need the view.
     */
    public final void showToast(int resId) {
        ToastUtils.show(AppContext.getInstance().getContext(), resId, 0);
    }

    /**
     * isLandscape is not read here or in the other share methods. getView() is called without a
     * null check, so the view must be attached when this runs.
     */
    public void shareToOthers(String filePath, boolean isLandscape) {
        Intent intent = ShareUtil.createShareIntent(filePath, "", ResourceUtils.getString(R.string.share_to), true);
        getView().startShareIntent(intent);
    }

    /**
     * Returns false without starting anything when the package is not installed, after showing the
     * matching notice toast. Returns true once the intent has been handed to the view, not once
     * sharing has finished. The other shareTo methods follow the same pattern with their own
     * package id and notice.
     */
    public boolean shareToFacebook(String filePath, boolean isLandscape) {
        String packageId = "com.facebook.katana";
        if (!ShareUtil.isAppInstalled(packageId)) {
            showToast(R.string.facebook_notice);
            return false;
        }
        Intent intent = ShareUtil.createShareIntent(filePath, packageId, ResourceUtils.getString(R.string.share_to), true);
        getView().startShareIntent(intent);
        return true;
    }

    public boolean shareToInstagram(String filePath, boolean isLandscape) {
        String packageId = "com.instagram.android";
        if (!ShareUtil.isAppInstalled(packageId)) {
            showToast(R.string.instagram_notice);
            return false;
        }
        Intent intent = ShareUtil.createShareIntent(filePath, packageId, ResourceUtils.getString(R.string.share_to), true);
        getView().startShareIntent(intent);
        return true;
    }

    public boolean shareToTikTok(String filePath, boolean isLandscape) {
        String packageId = "com.zhiliaoapp.musically";
        if (!ShareUtil.isAppInstalled(packageId)) {
            showToast(R.string.tiktok_notice);
            return false;
        }
        Intent intent = ShareUtil.createShareIntent(filePath, packageId, ResourceUtils.getString(R.string.share_to), true);
        getView().startShareIntent(intent);
        return true;
    }

    /**
     * Uses the same package id as the whatsapp entry in buildShareTargets, so the two should be
     * kept the same when either is changed.
     */
    public boolean shareToWhatsApp(String filePath, boolean isLandscape) {
        String packageId = "com.whatsapp";
        if (!ShareUtil.isAppInstalled(packageId)) {
            showToast(R.string.whatsapp_notice);
            return false;
        }
        Intent intent = ShareUtil.createShareIntent(filePath, packageId, ResourceUtils.getString(R.string.share_to), true);
        getView().startShareIntent(intent);
        return true;
    }

    /**
     * Uses the same package id and notice as the youtube entry built in buildShareTargets.
     */
    public boolean shareToYouTube(String filePath, boolean isLandscape) {
        String packageId = "com.google.android.youtube";
        if (!ShareUtil.isAppInstalled(packageId)) {
            showToast(R.string.youtube_notice);
            return false;
        }
        Intent intent = ShareUtil.createShareIntent(filePath, packageId, ResourceUtils.getString(R.string.share_to), true);
        getView().startShareIntent(intent);
        return true;
    }

}
