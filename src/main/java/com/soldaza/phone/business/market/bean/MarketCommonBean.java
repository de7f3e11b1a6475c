package com.soldaza.phone.business.market.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A market resource as the app keeps it: built from the cloud beans by MarkBeanAdapter; names are
 * looked up in the language map under replaceName/replaceDesc. Parcelled as its JSON.
 */
public class MarketCommonBean implements Parcelable {

    private String onlyKey;
    private String id;
    private String packageId;
    private String version;
    private int type;
    private String typeName;
    private String picture;
    private String hightThumb;
    private int lockMode;
    private String android_purchase_id;
    private String replaceName;
    private String replaceDesc;
    private MarketLanguageBean language;
    private String categoryId;
    private ArrayList<String> categoryIds;
    private String subscript;
    private MarkerDetailMarkBean markInfoBean;
    private MarkCloudDetailBean.GxFlagBean effectExtra;
    private MarkCloudDetailBean.GxFlagBean transitionExtra;
    private ArrayList<Double> templateClipDurationList;
    private double templateDuraion;
    private float templateRatio;
    private int templateMode;
    private String stylizationName;
    private ArrayList<String> supportLangs;
    private ArrayList<MarketDetailPreviewsBean> previews;
    private int limitedFreeTime;
    private String limitedFreeTips;
    private long startTimeOfFree;
    private long endTimeOfFree;
    private boolean needDownload = true;
    private HashMap<String, String> childDownloadUrl;
    private String downloadUrl;
    private String md5;
    private String countryCodeWithIp;
    private boolean isGxAdBean;
    private CustomGXExtraBean customGXExtraBean;
    private String order;

    public MarketCommonBean() {
    }

    public static final Creator<MarketCommonBean> CREATOR = new Creator<MarketCommonBean>() {
        @Override
        public MarketCommonBean createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), MarketCommonBean.class);
        }

        @Override
        public MarketCommonBean[] newArray(int size) {
            return new MarketCommonBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    /**
     * The localized name; without a language entry the replace name itself.
     */
    public String getName() {
        String name = language == null ? null : language.getValue(replaceName);
        return TextUtils.isEmpty(name) ? replaceName : name;
    }

    public String getDesc() {
        String desc = language == null ? null : language.getValue(replaceDesc);
        return TextUtils.isEmpty(desc) ? replaceDesc : desc;
    }

    /** Lock mode 1 is free; 3 is pro. */
    public boolean isOnlyLockModeFree() {
        return lockMode == 1;
    }

    /** Free by lock mode or for a limited time. */
    public boolean isFree() {
        return isOnlyLockModeFree() || isLimitedFree();
    }

    public boolean isLimitedFree() {
        return limitedFreeTime > 0;
    }

    public boolean isVipOnly() {
        return !isFree();
    }

    /** Seconds left of the limited-free activity. */
    public int getRemainingTimeForFree() {
        return limitedFreeTime;
    }

    public boolean isGXTemplate() {
        return templateMode == 5 || templateMode == 6;
    }

    /** Template modes 7, 8 and 10, as in Project.isTimelineEditable(). */
    public boolean isTimelineEditableTemplate() {
        return templateMode == 7 || templateMode == 8 || templateMode == 10;
    }

    public boolean isFilter() {
        return type == 1;
    }

    public boolean isSticker() {
        return type == 2;
    }

    public boolean isTransition() {
        return type == 5;
    }

    public boolean isEffect() {
        return type == 6;
    }

    public boolean isTextTemplate() {
        return type == 19;
    }

    public boolean isChildDownloadEmpty() {
        return childDownloadUrl == null || childDownloadUrl.isEmpty();
    }

    public int getTemplateClipSize() {
        return templateClipDurationList == null ? 0 : templateClipDurationList.size();
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public void setOnlyKey(String onlyKey) {
        this.onlyKey = onlyKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getHightThumb() {
        return hightThumb;
    }

    public void setHightThumb(String hightThumb) {
        this.hightThumb = hightThumb;
    }

    public int getLockMode() {
        return lockMode;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public String getAndroid_purchase_id() {
        return android_purchase_id;
    }

    public void setAndroid_purchase_id(String android_purchase_id) {
        this.android_purchase_id = android_purchase_id;
    }

    public String getReplaceName() {
        return replaceName;
    }

    public void setReplaceName(String replaceName) {
        this.replaceName = replaceName;
    }

    public String getReplaceDesc() {
        return replaceDesc;
    }

    public void setReplaceDesc(String replaceDesc) {
        this.replaceDesc = replaceDesc;
    }

    public MarketLanguageBean getLanguage() {
        return language;
    }

    public void setLanguage(MarketLanguageBean language) {
        this.language = language;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<String> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(ArrayList<String> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public MarkerDetailMarkBean getMarkInfoBean() {
        return markInfoBean;
    }

    public void setMarkInfoBean(MarkerDetailMarkBean markInfoBean) {
        this.markInfoBean = markInfoBean;
    }

    public MarkCloudDetailBean.GxFlagBean getEffectExtra() {
        return effectExtra;
    }

    public void setEffectExtra(MarkCloudDetailBean.GxFlagBean effectExtra) {
        this.effectExtra = effectExtra;
    }

    public MarkCloudDetailBean.GxFlagBean getTransitionExtra() {
        return transitionExtra;
    }

    public void setTransitionExtra(MarkCloudDetailBean.GxFlagBean transitionExtra) {
        this.transitionExtra = transitionExtra;
    }

    public ArrayList<Double> getTemplateClipDurationList() {
        return templateClipDurationList;
    }

    public void setTemplateClipDurationList(ArrayList<Double> templateClipDurationList) {
        this.templateClipDurationList = templateClipDurationList;
    }

    public double getTemplateDuraion() {
        return templateDuraion;
    }

    public void setTemplateDuraion(double templateDuraion) {
        this.templateDuraion = templateDuraion;
    }

    public float getTemplateRatio() {
        return templateRatio;
    }

    public void setTemplateRatio(float templateRatio) {
        this.templateRatio = templateRatio;
    }

    public int getTemplateMode() {
        return templateMode;
    }

    public void setTemplateMode(int templateMode) {
        this.templateMode = templateMode;
    }

    public String getStylizationName() {
        return stylizationName;
    }

    public void setStylizationName(String stylizationName) {
        this.stylizationName = stylizationName;
    }

    public ArrayList<String> getSupportLangs() {
        return supportLangs;
    }

    public void setSupportLangs(ArrayList<String> supportLangs) {
        this.supportLangs = supportLangs;
    }

    public ArrayList<MarketDetailPreviewsBean> getPreviews() {
        return previews;
    }

    public void setPreviews(ArrayList<MarketDetailPreviewsBean> previews) {
        this.previews = previews;
    }

    public int getLimitedFreeTime() {
        return limitedFreeTime;
    }

    public void setLimitedFreeTime(int limitedFreeTime) {
        this.limitedFreeTime = limitedFreeTime;
    }

    public String getLimitedFreeTips() {
        return limitedFreeTips;
    }

    public void setLimitedFreeTips(String limitedFreeTips) {
        this.limitedFreeTips = limitedFreeTips;
    }

    public long getStartTimeOfFree() {
        return startTimeOfFree;
    }

    public void setStartTimeOfFree(long startTimeOfFree) {
        this.startTimeOfFree = startTimeOfFree;
    }

    public long getEndTimeOfFree() {
        return endTimeOfFree;
    }

    public void setEndTimeOfFree(long endTimeOfFree) {
        this.endTimeOfFree = endTimeOfFree;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public HashMap<String, String> getChildDownloadUrl() {
        return childDownloadUrl;
    }

    public void setChildDownloadUrl(HashMap<String, String> childDownloadUrl) {
        this.childDownloadUrl = childDownloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCountryCodeWithIp() {
        return countryCodeWithIp;
    }

    public void setCountryCodeWithIp(String countryCodeWithIp) {
        this.countryCodeWithIp = countryCodeWithIp;
    }

    public boolean isGxAdBean() {
        return isGxAdBean;
    }

    public void setGxAdBean(boolean gxAdBean) {
        isGxAdBean = gxAdBean;
    }

    public CustomGXExtraBean getCustomGXExtraBean() {
        return customGXExtraBean;
    }

    public void setCustomGXExtraBean(CustomGXExtraBean customGXExtraBean) {
        this.customGXExtraBean = customGXExtraBean;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
