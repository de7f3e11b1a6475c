/*
 * Converts several kinds of resource beans into the shared MarketCommonBean model used by the
 * market: cloud listing details, GX template details and categories, camera sticker scenes and
 * built-in template presets. The from* methods fill identity, type, lock mode, previews and a
 * language map in which display names are stored under replace-name keys such as "group_name".
 * addLocalizedName is the common step that fills that map from a JSON name object. Several
 * conversions return null to drop an item, and the list builders skip those nulls. Download URLs
 * are either filled during conversion or attached afterwards with setStickerPreviews or
 * setChildDownloadUrls.
 */
package app.market.adapter;

import app.log.LogDispatcher;

import android.text.TextUtils;

import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudType;
import com.soldaza.phone.business.api.gxcloud.bean.GXExtraBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplateCategoryBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplateDetailBean;
import com.soldaza.phone.business.market.bean.CustomGXExtraBean;
import com.soldaza.phone.business.market.bean.MarkerDetailMarkBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean;
import com.soldaza.phone.business.market.bean.MarketLanguageBean;
import com.google.gson.reflect.TypeToken;
import com.cydalin.camera.resource.sticker.bean.Scene;
import com.cydalin.camera.resource.sticker.bean.Sticker;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.check.CodeChecker;
import app.check.EditionChecker;
import app.resource3.ResourceManager;
import app.template4.TemplateGroup;
import app.template4.TemplateItem;
import app.util2.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and keep no state; results go only into the beans they build or are
 * given.
 */
public class MarkBeanAdapter {


    /**
     * 解析{"语言":"名称"}格式的JSON,按语言写入replaceName对应的名称;
     * 无法解析时整串作为英文名称
     */
    public static void addLocalizedName(HashMap<String, HashMap<String, String>> mTmpLanguage, String jsonLanguage, String replaceName) {
        // mTmpLanguage maps a lower-cased language code to a map of replace-name keys to text, and
        // it is changed in place. Example: {"EN":"Cute","zh":"Kawaii"} with replaceName
        // "group_name" yields en→{group_name: Cute} and zh→{group_name: Kawaii}. These are added
        // to any names already stored for those languages.
        HashMap<String, String> tmpMap = GsonHelper.fromJson(jsonLanguage, new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (tmpMap == null) {

            // When the parse gives null, the raw string is kept as the English name, so a plain
            // "Cute" becomes en→{replaceName: Cute}. An existing en map is reused, so earlier
            // names stay.
            HashMap<String, String> stringHashMap = mTmpLanguage.get("en");
            if (stringHashMap == null) {
                stringHashMap = new HashMap<>(1);
                mTmpLanguage.put("en", stringHashMap);
            }
            stringHashMap.put(replaceName, jsonLanguage);
        } else {
            for (Map.Entry<String, String> stringStringEntry : tmpMap.entrySet()) {
                // Keys are lower-cased, so "EN" and "en" land in one inner map, and whichever is
                // iterated last wins for the same replaceName.
                HashMap<String, String> stringHashMap = mTmpLanguage.get(stringStringEntry.getKey().toLowerCase());
                if (stringHashMap == null) {
                    stringHashMap = new HashMap<>(1);
                    mTmpLanguage.put(stringStringEntry.getKey().toLowerCase(), stringHashMap);
                }
                stringHashMap.put(replaceName, stringStringEntry.getValue());
            }
        }
    }

    /**
     * Builds a sticker-scene entry and never returns null. The scene id serves as both key and id,
     * the version is fixed, and the only name is the scene name stored as English under
     * "group_name". setStickerPreviews can later add the scene's stickers, reusing this language
     * object.
     */
    public static MarketCommonBean fromScene(Scene scene) {
        MarketCommonBean marketCommonBean = new MarketCommonBean();
        marketCommonBean.setOnlyKey(scene.getScene_id());
        marketCommonBean.setId(scene.getScene_id());
        marketCommonBean.setReplaceName("group_name");
        marketCommonBean.setPicture(scene.getScene_icon());
        marketCommonBean.setType(MarkCloudType.CAMERA_STICKER);
        marketCommonBean.setTypeName(MarkCloudType.intTypeToStringType(marketCommonBean.getType()));
        marketCommonBean.setVersion("1.0.0");
        marketCommonBean.setLockMode(1);

        HashMap<String, HashMap<String, String>> mTmpLanguage = new HashMap<>();
        MarketLanguageBean marketLanguageBean = new MarketLanguageBean(mTmpLanguage);
        HashMap<String, String> s = new HashMap<>(1);
        s.put(marketCommonBean.getReplaceName(), scene.getScene_name());
        mTmpLanguage.put("en", s);
        marketCommonBean.setLanguage(marketLanguageBean);

        return marketCommonBean;
    }

    /**
     * Returns null for a null bean, for a type or extra category of 104, and for an extra whose
     * category is not a known code when there is no package URL. Otherwise all fields come from
     * the bean, and clientProjectId is kept as the extra's group name.
     */
    public static MarketCommonBean fromGxTemplate(GXTemplateDetailBean bean,String clientProjectId) {
        if (bean == null) return null;
        //类型或分类为104的资源不处理
        if (bean.getResTypeId() == 104 || (bean.getExtra() != null && bean.getExtra().getCategory() == 104)) {
            return null;
        }

        //未知CODE且未下载,跳过
        if (bean.getExtra() != null && !CodeChecker.isKnownCode(bean.getExtra().getCategory())
                && TextUtils.isEmpty(bean.getPackageUrl())) {
            LogDispatcher.warn("MarkBeanAdapter", "disposeGXResource: 非AI没有下载==" + bean.getResId());
            return null;
        }

        MarketCommonBean mMarketCommonBean = new MarketCommonBean();
        // Mode 5 is the default here; it is switched to 6 further down when the extra's category
        // is a known code.
        mMarketCommonBean.setTemplateMode(5);
        mMarketCommonBean.setOnlyKey("" + bean.getResId());
        mMarketCommonBean.setId("" + bean.getResId());
        mMarketCommonBean.setVersion("" + bean.getVersion());
        mMarketCommonBean.setType(MarkCloudType.GX_TEMPLATE);
        mMarketCommonBean.setTypeName(MarkCloudType.intTypeToStringType(mMarketCommonBean.getType()));
        // A non-empty v2 URL gets the "_s50.webp" suffix, so "x" becomes "x_s50.webp"; otherwise
        // the v1 URL is used unchanged. The same value is reused as the highlight thumbnail.
        mMarketCommonBean.setPicture(TextUtils.isEmpty(bean.getV2PreviewUrl()) ?
                bean.getV1PreviewUrl() : bean.getV2PreviewUrl() + "_s50.webp");
        mMarketCommonBean.setHightThumb(mMarketCommonBean.getPicture());
        // Lock mode is 1 only when the resource is free and its type id is not a known code. Every
        // other case, including a free resource of a known type, gets 3.
        mMarketCommonBean.setLockMode(bean.isFree() && !CodeChecker.isKnownCode(bean.getResTypeId()) ? 1 : 3);
        mMarketCommonBean.setCountryCodeWithIp(bean.getCountryCod());
        mMarketCommonBean.setReplaceName("group_name");
        // With an empty show name this method sets no language bean.
        if (!TextUtils.isEmpty(bean.getResShowName())) {
            String jsonLanguage = bean.getResShowName();
            HashMap<String, HashMap<String, String>> mTmpLanguage = new HashMap<>();
            MarketLanguageBean mMarketLanguageBean = new MarketLanguageBean(mTmpLanguage);
            mMarketCommonBean.setLanguage(mMarketLanguageBean);
            addLocalizedName(mMarketLanguageBean.getLanguageMap(), jsonLanguage, mMarketCommonBean.getReplaceName());
        }
        //角标信息
        if (bean.isHotRes()) {
            mMarketCommonBean.setSubscript("hot");
        } else if (bean.isNewRes()) {
            mMarketCommonBean.setSubscript("new");
        }

        //预览视频
        ArrayList<MarketDetailPreviewsBean> previewsBeans = new ArrayList<>(1);
        // A single video preview is always added, with the v1 URL as its poster and the video
        // preview URL as the media.
        MarketDetailPreviewsBean marketDetailPreviewsBean = new MarketDetailPreviewsBean(null, bean.getV1PreviewUrl()
                , "video", bean.getVideoPreviewUrl());

        previewsBeans.add(marketDetailPreviewsBean);
        mMarketCommonBean.setPreviews(previewsBeans);


        // With no package URL the item is marked as not needing a download. Otherwise the package
        // URL is stored under the item's only key, which is the res id as text.
        if (TextUtils.isEmpty(bean.getPackageUrl())) {
            mMarketCommonBean.setNeedDownload(false);
        } else {
            HashMap<String, String> childDownloadUrl = new HashMap<>(1);
            childDownloadUrl.put(mMarketCommonBean.getOnlyKey(), bean.getPackageUrl());
            mMarketCommonBean.setChildDownloadUrl(childDownloadUrl);
        }

        // The extra copy is built even when the server bean has no extra, carrying at least the
        // group name and res type id.
        CustomGXExtraBean tmpExtraBean = new CustomGXExtraBean();
        tmpExtraBean.setGroupName(clientProjectId);
        tmpExtraBean.setResTypeId(bean.getResTypeId());
        GXExtraBean extra = bean.getExtra();
        if (extra != null) {
            //处理AI资源
            if (CodeChecker.isKnownCode(extra.getCategory())) {
                mMarketCommonBean.setTemplateMode(6);
            }

            tmpExtraBean.setCategory(extra.getCategory());
            tmpExtraBean.setFileName(extra.getFileName());
            tmpExtraBean.setHasFloat(extra.getHasFloat());
            tmpExtraBean.setImgPrev(extra.getImgPrev());
            tmpExtraBean.setIntensity(extra.getIntensity());
            tmpExtraBean.setVideoRatio(extra.getVideoRatio());
            tmpExtraBean.setVidePre(extra.getVideoPrev());
            tmpExtraBean.setProjectId(extra.getProjectId());
            tmpExtraBean.setModelId(extra.getModelId());
            tmpExtraBean.setTemplateId(extra.getTemplateId());
            // When no template id arrives and the category passes isCode106, the res id as text is
            // used as the template id.
            if (TextUtils.isEmpty(tmpExtraBean.getTemplateId()) && CodeChecker.isCode106(extra.getCategory())) {
                //使用respid作为模板资源id
                tmpExtraBean.setTemplateId("" + bean.getResId());
            }
        } else {
            LogDispatcher.warn("1718test", "disposeGXResource: id == "
                    + ", type == " + bean.getResId() + bean.getResTypeId() + ", extra==null");
        }


        ArrayList<Double> clipDurationList = new ArrayList<>();
        ArrayList<CustomGXExtraBean.ResMediaCfg> resMediaCfg = new ArrayList<>();
        int videoCount = 0;
        int imageCount = 0;
        // resImageNum decides how many media slots exist. The server's resMediaCfg list may be
        // shorter, and slots without an entry count as images.
        if (extra != null && extra.getResImageNum() > 0) {
            ArrayList<GXExtraBean.ResMediaCfg> resMediaCfgByServer = extra.getResMediaCfg();
            // Slots are visited from the last index down, so both lists come out in reverse server
            // order. Example: resImageNum 3 with server durations [2500, 0] gives the following.
            // i=2 has no entry and becomes an image (0). i=1 has duration 0 and is an image (0).
            // i=0 is a video (2.5). The result is clip durations [0, 0, 2.5], one video and two
            // images, so the template type is 2.
            for (int i = extra.getResImageNum() - 1; i >= 0; i--) {
                CustomGXExtraBean.ResMediaCfg resMediaCfgNative = new CustomGXExtraBean.ResMediaCfg();
                resMediaCfg.add(resMediaCfgNative);
                GXExtraBean.ResMediaCfg resMediaCfgServer = null;
                if (resMediaCfgByServer != null && resMediaCfgByServer.size() > i) {
                    resMediaCfgServer = resMediaCfgByServer.get(i);
                }
                // Only a positive duration marks a slot as a video; that duration divided by 1000
                // goes into the clip list, so 2500 becomes 2.5.
                if (resMediaCfgServer != null && resMediaCfgServer.getDuration() > 0) {
                    videoCount += 1;
                    resMediaCfgNative.setVideo(true);
                    resMediaCfgNative.setDuration(resMediaCfgServer.getDuration());
                    resMediaCfgNative.setRatio(resMediaCfgServer.getRatio());
                    resMediaCfgNative.setZoom((float) resMediaCfgServer.getZoom());
                    clipDurationList.add(resMediaCfgServer.getDuration() / 1000d);
                } else {
                    resMediaCfgNative.setVideo(false);
                    clipDurationList.add(0d);
                    imageCount += 1;
                }
            }
        } else {
            // With no extra or a non-positive count there is still one default slot with duration
            // 0. Both counters stay 0, so the template type becomes 0.
            resMediaCfg.add(new CustomGXExtraBean.ResMediaCfg());
            clipDurationList.add(0d);
        }

        //2:图片视频混合, 1:纯视频, 0:纯图片
        if (imageCount > 0 && videoCount > 0) {
            tmpExtraBean.setTemplateType(2);
        } else if (videoCount > 0) {
            tmpExtraBean.setTemplateType(1);
        } else {
            tmpExtraBean.setTemplateType(0);
        }

        tmpExtraBean.setResMediaCfg(resMediaCfg);
        mMarketCommonBean.setTemplateClipDurationList(clipDurationList);


        //特殊处理依赖资源
        //参与下载的依赖资源有mResName和extra中的resDep
        ArrayList<CustomGXExtraBean.ResExtraDownload> arr = new ArrayList<>();
        // The res name becomes a dependency only when the type id passes isCodeAboveLimit. If it
        // parses as a JSON map, its "en" value is used, which is null when that key is absent;
        // otherwise the raw string is used.
        if (!TextUtils.isEmpty(bean.getResName()) && CodeChecker.isCodeAboveLimit(bean.getResTypeId())) {
            //部分资源使用{en:path,cn:path}来存放依赖,取en的路径
            CustomGXExtraBean.ResExtraDownload resDount = new CustomGXExtraBean.ResExtraDownload();
            resDount.setResTypeId(bean.getResTypeId());
            HashMap<String, String> tmpMap = GsonHelper.fromJson(bean.getResName(), new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (tmpMap == null) {
                resDount.setResName(bean.getResName());
            } else {
                resDount.setResName(tmpMap.get("en"));
            }
            arr.add(resDount);
        }
        if (extra != null && !CollectionUtils.isEmpty(extra.getResDeP())) {
            // Entries that are null or whose type fails isCodeAboveLimit are skipped; the rest
            // keep their type and path.
            for (GXExtraBean.ResDep resDep : extra.getResDeP()) {
                if (resDep == null || !CodeChecker.isCodeAboveLimit(resDep.getType()))
                    continue;
                CustomGXExtraBean.ResExtraDownload resDount = new CustomGXExtraBean.ResExtraDownload();
                resDount.setResTypeId(resDep.getType());
                resDount.setResName(resDep.getPath());
                arr.add(resDount);
                LogDispatcher.warn("1718test", "disposeGXResource: has dep == "
                        + resDep.getPath() + ", type == " + resDep.getType());
            }
        }
        // The download list is attached only when at least one dependency was found; otherwise the
        // field is left unset.
        if (!CollectionUtils.isEmpty(arr)) {
            tmpExtraBean.setResExtraDownload(arr);
        }
        mMarketCommonBean.setCustomGXExtraBean(tmpExtraBean);


        return mMarketCommonBean;
    }

    /**
     * Converts in order, dropping beans that fromGxTemplate rejects, and returns null only for a
     * null list. A non-empty code overwrites each source bean's country code before conversion, so
     * the input beans are changed.
     */
    public static ArrayList<MarketCommonBean> fromGxTemplateList(List<GXTemplateDetailBean> list, String clientProject, String code, boolean needInsertAd) {
        if (list == null) return null;
        ArrayList<MarketCommonBean> arrayList = new ArrayList<>(list.size());
        for (GXTemplateDetailBean gxTemplateDetailBean : list) {
            if (!TextUtils.isEmpty(code)) {
                gxTemplateDetailBean.setCountryCod(code);
            }
            MarketCommonBean marketCommonBean = fromGxTemplate(gxTemplateDetailBean, clientProject);
            if (marketCommonBean == null) continue;
            //插入广告占位数据
            if (needInsertAd && (arrayList.size() - 3) % 7 == 0) {
                marketCommonBean.setGxAdBean(true);
                arrayList.add(marketCommonBean);
                // A second conversion gives a separate object, so the flag set on the placeholder
                // does not also mark the real item.
                marketCommonBean = fromGxTemplate(gxTemplateDetailBean, clientProject);
            }
            arrayList.add(marketCommonBean);
        }
        return arrayList;
    }

    /**
     * Returns null only for a null category; the type comes from the caller rather than being
     * fixed. Lock mode is 1 when the charge level is exactly "1", else 3.
     */
    public static MarketCommonBean fromGxCategory(GXTemplateCategoryBean tmpCategory, int type) {
        if (tmpCategory == null) return null;

        MarketCommonBean mMarketCommonBean = new MarketCommonBean();
        mMarketCommonBean.setOnlyKey("" + tmpCategory.getId());
        mMarketCommonBean.setId("" + tmpCategory.getId());
        mMarketCommonBean.setVersion("1.0.0");
        mMarketCommonBean.setType(type);
        mMarketCommonBean.setTypeName(MarkCloudType.intTypeToStringType(type));
        mMarketCommonBean.setPicture(tmpCategory.getSmallImgUrl());
        mMarketCommonBean.setLockMode("1".equals(tmpCategory.getChargeLevel()) ? 1 : 3);
        mMarketCommonBean.setCountryCodeWithIp(tmpCategory.getCountryCod());
        mMarketCommonBean.setReplaceName("group_name");
        if (!TextUtils.isEmpty(tmpCategory.getShowNameJson())) {
            String jsonLanguage = tmpCategory.getShowNameJson();
            HashMap<String, HashMap<String, String>> mTmpLanguage = new HashMap<>();
            MarketLanguageBean mMarketLanguageBean = new MarketLanguageBean(mTmpLanguage);
            mMarketCommonBean.setLanguage(mMarketLanguageBean);
            addLocalizedName(mMarketLanguageBean.getLanguageMap(), jsonLanguage, mMarketCommonBean.getReplaceName());
        }
        //角标信息
        if (tmpCategory.isHotRes()) {
            mMarketCommonBean.setSubscript("hot");
        } else if (tmpCategory.isNewRes()) {
            mMarketCommonBean.setSubscript("new");
        }

        // Each resource in the category becomes one preview child. The lists are attached to the
        // bean before being filled, so the bean holds every item added below.
        if (!CollectionUtils.isEmpty(tmpCategory.getResourceList())) {
            //插入下载路径
            ArrayList<MarketDetailPreviewsBean> previewsBeans = new ArrayList<>(tmpCategory.getResourceList().size());
            HashMap<String, String> childDownloadUrl = new HashMap<>(tmpCategory.getResourceList().size());
            mMarketCommonBean.setPreviews(previewsBeans);
            mMarketCommonBean.setChildDownloadUrl(childDownloadUrl);

            for (GXTemplateDetailBean gxTemplateDetailBean : tmpCategory.getResourceList()) {
                MarketDetailPreviewsBean marketDetailPreviewsBean = new MarketDetailPreviewsBean();
                marketDetailPreviewsBean.setItemOnlyKey("" + gxTemplateDetailBean.getResId());
                marketDetailPreviewsBean.setItemId("" + gxTemplateDetailBean.getResId());
                marketDetailPreviewsBean.setLanguage(mMarketCommonBean.getLanguage());
                // The v1 URL is preferred; v2 is used only when v1 is null, not when it is empty.
                marketDetailPreviewsBean.setIconUrl(gxTemplateDetailBean.getV1PreviewUrl() == null ? gxTemplateDetailBean.getV2PreviewUrl() : gxTemplateDetailBean.getV1PreviewUrl());
                marketDetailPreviewsBean.setTitle("item_name_" + gxTemplateDetailBean.getResId());
                marketDetailPreviewsBean.setType("image");
                // Non-free resources get VIP status 1, free ones 0.
                marketDetailPreviewsBean.setItemVipStatus(!gxTemplateDetailBean.isFree() ? 1 : 0);
                // The download URL and the localized title are both stored under the child's title
                // replace name. The category's shared language map thus holds "group_name" plus
                // one key per child.
                childDownloadUrl.put(marketDetailPreviewsBean.getTitleReplaceName(), gxTemplateDetailBean.getPackageUrl());
                addLocalizedName(mMarketCommonBean.getLanguage().getLanguageMap()
                        , gxTemplateDetailBean.getResShowName()
                        , marketDetailPreviewsBean.getTitleReplaceName());

                previewsBeans.add(marketDetailPreviewsBean);

            }
        }
        return mMarketCommonBean;
    }

    /**
     * Returns null when any entry in the extra's unsupported-flavor list fails
     * EditionChecker.isEditionAllowed. Otherwise it copies identity, pricing, names and categories
     * directly, and wraps the bean's own language map as is.
     */
    public static MarketCommonBean fromMarkCloudDetail(MarkCloudDetailBean mMarkCloudDetailBean) {
        ArrayList<String> tmpList = mMarkCloudDetailBean.extra == null ? null : mMarkCloudDetailBean.extra.getUnSupportFlavor();
        if (tmpList != null) {
            for (String o : tmpList) {
                if (!EditionChecker.isEditionAllowed(o))
                    return null;
            }
        }

        MarketCommonBean mMarketCommonBean = new MarketCommonBean();
        mMarketCommonBean.setOnlyKey(mMarkCloudDetailBean.slug);
        mMarketCommonBean.setId(mMarkCloudDetailBean.id);
        mMarketCommonBean.setPackageId(mMarkCloudDetailBean.pack_id);
        mMarketCommonBean.setVersion(mMarkCloudDetailBean.version);
        mMarketCommonBean.setType(mMarkCloudDetailBean.type);
        mMarketCommonBean.setTypeName(String.valueOf(mMarkCloudDetailBean.type_name).toLowerCase());
        // Only the first thumbnail and the first highlight thumbnail are used; an empty or null
        // list gives null.
        mMarketCommonBean.setPicture(CollectionUtils.isEmpty(mMarkCloudDetailBean.thumbnail_url) ?
                null : mMarkCloudDetailBean.thumbnail_url.get(0));
        mMarketCommonBean.setHightThumb(CollectionUtils.isEmpty(mMarkCloudDetailBean.highlight_thumb) ?
                null : mMarkCloudDetailBean.highlight_thumb.get(0));
        mMarketCommonBean.setLockMode(mMarkCloudDetailBean.lock_mode);
        mMarketCommonBean.setAndroid_purchase_id(mMarkCloudDetailBean.purchase_id);
        mMarketCommonBean.setReplaceName(mMarkCloudDetailBean.name);
        mMarketCommonBean.setReplaceDesc(mMarkCloudDetailBean.description);
        mMarketCommonBean.setLanguage(new MarketLanguageBean(mMarkCloudDetailBean.language));
        mMarketCommonBean.setCategoryId(mMarkCloudDetailBean.category_id);
        mMarketCommonBean.setCategoryIds(mMarkCloudDetailBean.category_ids);
        mMarketCommonBean.setSubscript(mMarkCloudDetailBean.subscript);

        //extra信息
        if (mMarkCloudDetailBean.extra != null) {
            mMarketCommonBean.setEffectExtra(mMarkCloudDetailBean.extra.getEffectBean());
            mMarketCommonBean.setTransitionExtra(mMarkCloudDetailBean.extra.getTransitionBean());

            //模板的额外数据
            if (mMarkCloudDetailBean.extra.getTemplate() != null) {
                if (mMarkCloudDetailBean.extra.getTemplate().getTemplate_info() != null) {
                    mMarketCommonBean.setTemplateClipDurationList(mMarkCloudDetailBean.extra.getTemplate().getTemplate_info().getClipDurationList());
                    mMarketCommonBean.setTemplateDuraion(mMarkCloudDetailBean.extra.getTemplate().getTemplate_info().getTotalDuration());
                    mMarketCommonBean.setTemplateRatio(mMarkCloudDetailBean.extra.getTemplate().getTemplate_info().getCanvasRatio());
                    mMarketCommonBean.setTemplateMode(mMarkCloudDetailBean.extra.getTemplate().getTemplate_info().getTemplateMode());
                }
                // A non-empty stylization name replaces any template mode from template_info with
                // 4, because it is checked second.
                if (!TextUtils.isEmpty(mMarkCloudDetailBean.extra.getTemplate().getStylization_name())) {
                    mMarketCommonBean.setTemplateMode(4);
                    mMarketCommonBean.setStylizationName(mMarkCloudDetailBean.extra.getTemplate().getStylization_name());
                }
            }
            //字体的extra信息
            if (mMarkCloudDetailBean.extra.getFont() != null) {
                if (!CollectionUtils.isEmpty(mMarkCloudDetailBean.extra.getFont().getSupportLangs())) {
                    mMarketCommonBean.setSupportLangs(mMarkCloudDetailBean.extra.getFont().getSupportLangs());
                }
            }
        }

        //角标信息
        if (mMarkCloudDetailBean.subscript_cfg != null) {
            Date start = DateUtils.parseDate(mMarkCloudDetailBean.subscript_cfg.start_time);
            Date end = DateUtils.parseDate(mMarkCloudDetailBean.subscript_cfg.end_time);
            MarkerDetailMarkBean mSubMark = new MarkerDetailMarkBean(
                    mMarkCloudDetailBean.subscript_cfg.type, start == null ? 0 : start.getTime()
                    , end == null ? 0 : end.getTime());
            mMarketCommonBean.setMarkInfoBean(mSubMark);
        }

        //预览视频
        ArrayList<MarketDetailPreviewsBean> previewsBeans = new ArrayList<>();
        mMarketCommonBean.setPreviews(previewsBeans);
        // An "image" preview uses its url as the picture; any other type uses the poster as the
        // picture and the url as the media. Every preview shares the bean's language object.
        if (!CollectionUtils.isEmpty(mMarkCloudDetailBean.preview_url)) {
            for (MarkCloudDetailBean.PreviewUrlBean previewUrlBean : mMarkCloudDetailBean.preview_url) {
                MarketDetailPreviewsBean tmpPreview;
                if ("image".equals(previewUrlBean.type))
                    tmpPreview = new MarketDetailPreviewsBean(previewUrlBean.title, previewUrlBean.url, previewUrlBean.type);
                else
                    tmpPreview = new MarketDetailPreviewsBean(previewUrlBean.title, previewUrlBean.poster, previewUrlBean.type, previewUrlBean.url);
                tmpPreview.setLanguage(mMarketCommonBean.getLanguage());
                previewsBeans.add(tmpPreview);
            }
        }

        //填充活动的信息
        if (mMarkCloudDetailBean.activity != null) {
            mMarketCommonBean.setLimitedFreeTime(mMarkCloudDetailBean.activity.remaining_time_for_free);
            mMarketCommonBean.setLimitedFreeTips(mMarkCloudDetailBean.activity.limited_free_tips);
            mMarketCommonBean.setStartTimeOfFree(mMarkCloudDetailBean.activity.start_time_of_free);
            mMarketCommonBean.setEndTimeOfFree(mMarkCloudDetailBean.activity.end_time_of_free);
        }


        // 类型4不需要下载
        mMarketCommonBean.setNeedDownload(mMarkCloudDetailBean.type != 4);
        //其余下载数据在请求具体的下载详情时手动设置
        return mMarketCommonBean;
    }

    /**
     * Never returns null: a null bean or empty data gives an empty list, and items that
     * fromMarkCloudDetail rejects are left out.
     */
    public static ArrayList<MarketCommonBean> fromMarkCloudList(MarkCloudListBean mMarkCloudListBean) {
        if (mMarkCloudListBean != null && !CollectionUtils.isEmpty(mMarkCloudListBean.data)) {
            ArrayList<MarketCommonBean> arrayList = new ArrayList<>(mMarkCloudListBean.data.size());
            for (MarkCloudDetailBean markCloudDetailBean : mMarkCloudListBean.data) {
                MarketCommonBean tmpBean = fromMarkCloudDetail(markCloudDetailBean);
                if (tmpBean != null)
                    arrayList.add(tmpBean);
            }
            return arrayList;
        }
        return new ArrayList<>(1);
    }

    /**
     * Same filtering as fromMarkCloudList, but takes the detail list directly; a null or empty
     * list gives an empty result.
     */
    public static ArrayList<MarketCommonBean> fromMarkCloudDetails(List<MarkCloudDetailBean> mMarkCloudListBean) {
        if (!CollectionUtils.isEmpty(mMarkCloudListBean)) {
            ArrayList<MarketCommonBean> arrayList = new ArrayList<>(mMarkCloudListBean.size());
            for (MarkCloudDetailBean markCloudDetailBean : mMarkCloudListBean) {
                MarketCommonBean tmpBean = fromMarkCloudDetail(markCloudDetailBean);
                if (tmpBean != null)
                    arrayList.add(tmpBean);
            }
            return arrayList;
        }
        return new ArrayList<>(1);
    }

    /**
     * Only group 9 is handled. Other groups, a missing "internal_template_preset" group or an
     * empty item list return null.
     */
    public static  ArrayList<MarketCommonBean> presetTemplates(int group) {
        if (group == 9) {
            //找到预制模板源
            TemplateGroup bean = ResourceManager.getInstance().getWatermarkModule().getGroup("internal_template_preset");
            if (bean == null) return null;
            List<? extends TemplateItem> tmpArr = bean.getItems();
            if (CollectionUtils.isEmpty(tmpArr)) return null;
            ArrayList<MarketCommonBean> arr = new ArrayList<>();
            for (TemplateItem templateItem : tmpArr) {
                // Items without template info are skipped, so the result can be an empty list.
                if (templateItem.getTemplateInfo() == null) continue;
                MarketCommonBean tmpBean = new MarketCommonBean();
                tmpBean.setTemplateDuraion(templateItem.getTemplateInfo().getTotalDuration());
                tmpBean.setTemplateRatio(templateItem.getTemplateInfo().getCanvasRatio());
                tmpBean.setTemplateMode(0);
                tmpBean.setTemplateClipDurationList(templateItem.getTemplateInfo().getClipDurationList());
                // Every produced bean takes its id, only key, purchase id, name and description
                // from the group rather than the item, so all entries share one key. Only
                // thumbnails, previews, version and template timing differ per item.
                tmpBean.setId(bean.getId());
                String image = templateItem.getThumbnail();
                tmpBean.setHightThumb(image);
                tmpBean.setAndroid_purchase_id(bean.getOnlyKey());
                tmpBean.setLockMode(1);
                tmpBean.setOnlyKey(bean.getOnlyKey());
                tmpBean.setPicture(image);
                tmpBean.setType(MarkCloudType.TEMPLATE);
                tmpBean.setTypeName(MarkCloudType.intTypeToStringType(tmpBean.getType()));
                tmpBean.setVersion(templateItem.getVersion());
                tmpBean.setReplaceName(bean.getGroupName());
                tmpBean.setReplaceDesc(bean.getGroupName());
                ArrayList<MarketDetailPreviewsBean> tmpPreviews = new ArrayList<>();
                MarketDetailPreviewsBean tmpDetailBean = new MarketDetailPreviewsBean();
                tmpDetailBean.setIconUrl(image);
                tmpDetailBean.setPreviewUrl(templateItem.getPreviewUrl());
                tmpPreviews.add(tmpDetailBean);
                tmpBean.setPreviews(tmpPreviews);
                arr.add(tmpBean);
            }
            return arr;
        }
        return null;
    }

    /**
     * arrayList must not be null, as its size is read first. The bean's previews and download map
     * are replaced, not merged. Each child shares the bean's current language object, so the
     * language must be set before this call, as fromScene does.
     */
    public static void setStickerPreviews(MarketCommonBean marketCommonBean, ArrayList<Sticker> arrayList) {
        //插入可用的子资源信息

        ArrayList<MarketDetailPreviewsBean> previewsBeans = new ArrayList<>(arrayList.size());
        HashMap<String, String> childDownloadUrl = new HashMap<>(arrayList.size());
        marketCommonBean.setPreviews(previewsBeans);
        marketCommonBean.setChildDownloadUrl(childDownloadUrl);
        for (Sticker sticker : arrayList) {
            //填充子资源数据
            MarketDetailPreviewsBean marketDetailPreviewsBean = new MarketDetailPreviewsBean();
            marketDetailPreviewsBean.setItemId(sticker.getRes_id());
            marketDetailPreviewsBean.setItemOnlyKey(sticker.getRes_id());
            marketDetailPreviewsBean.setIconUrl(sticker.getRes_thumb());
            marketDetailPreviewsBean.setTitle("item_name_" + sticker.getRes_id());
            marketDetailPreviewsBean.setType("image");
            // Lock type 0 gives VIP status 0 and any other value 1; likewise group_scene 0 gives
            // item type 0 and any other value 1.
            marketDetailPreviewsBean.setItemVipStatus(sticker.getLock_type() == 0 ? 0 : 1);
            if (sticker.getGroup_scene() == 0)
                marketDetailPreviewsBean.setItemType(0);
            else marketDetailPreviewsBean.setItemType(1);
            // Each sticker's package is keyed by the child's title replace name, the same kind of
            // key fromGxCategory uses for its children.
            childDownloadUrl.put(marketDetailPreviewsBean.getTitleReplaceName(), sticker.getRes_package());
            marketDetailPreviewsBean.setLanguage(marketCommonBean.getLanguage());
            previewsBeans.add(marketDetailPreviewsBean);
        }
    }

    /**
     * Does nothing when the list, its items or the bean is missing, which leaves any existing map
     * in place. Otherwise it replaces the bean's download map with one keyed by each item's only
     * key, where a repeated key keeps the last URL.
     */
    public static void setChildDownloadUrls(MarketCommonBean marketCommonBean, MarkCloudDownListBean mData) {
        if (mData != null && !CollectionUtils.isEmpty(mData.items) && marketCommonBean != null) {
            //插入可用的子资源信息
            HashMap<String, String> childDownloadUrl = new HashMap<>(mData.items.size());
            for (int i = 0; i < mData.items.size(); i++) {
                MarkCloudDownDetailBean downBean = mData.items.get(i);
                childDownloadUrl.put(downBean.item_onlyKey, downBean.download_url);
            }
            marketCommonBean.setChildDownloadUrl(childDownloadUrl);
        }
    }


}
