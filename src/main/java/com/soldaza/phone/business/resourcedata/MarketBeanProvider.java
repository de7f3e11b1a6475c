/*
 * Builds lists of resource groups and resource items by combining locally installed catalog data
 * with server responses, and looks up a single download URL. Each static starter creates a job
 * with an action code and positional arguments, and run() sends that action to one handler. Each
 * handler reads its inputs with getArg or getIntArg and records its outcome with setResult.
 * dispatchResult then reads those recorded values back by position and calls the matching
 * Callback2 method. Group and item queries find the local catalog through getProviderByType, and
 * the cloud group query merges local groups, the cloud list and the market selection list, using
 * key maps so no key is added twice.
 */
package com.soldaza.phone.business.resourcedata;

import app.log.LogDispatcher;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import app.core.job.BaseJob;
import app.market.adapter.MarkBeanAdapter;
import app.resource3.ResourceManager;
import app.resource4.GroupResourceEntry;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceGroup2;
import app.resource4.ResourceItemInfo;
import app.download.item.ResourceItemData;
import market.MarketSelectionInfo;
import app.market7.MarketManager;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 新素材中心 数据提供类
 */
public class MarketBeanProvider extends BaseJob<MarketBeanProvider.Callback2> {

    private static final String TAG = "ResourceGroupJob";

    /**
     * 查询本地素材组列表
     */
    private static final int ACTION_QUERY_LOCAL_GROUPS = 1;

    /**
     * 查询本地素材组下的所有素材
     */
    private static final int ACTION_QUERY_LOCAL_ITEMS = 2;

    /**
     * 查询所有云素材组列表
     */
    private static final int ACTION_QUERY_CLOUD_GROUPS = 3;

    /**
     * 查询云素材组下的所有素材
     */
    private static final int ACTION_QUERY_CLOUD_ITEMS = 4;

    /**
     * 下载素材
     */
    private static final int ACTION_QUERY_CLOUD_ITEM_DOWNLOAD = 5;

    /**
     * 获取所有云素材组列表
     *
     * @param callback
     */
    public static synchronized void startCloudGroupQuery(Callback2 callback, int resType) {
        // The only argument is resType at index 0, which handleQueryCloudGroupList2 reads with
        // getIntArg(0) and passes to both getProviderByType and the server request.
        new MarketBeanProvider(callback, ACTION_QUERY_CLOUD_GROUPS, resType).start();
    }

    /**
     * 下载素材
     *
     * @param callback
     * @param itemId
     * @param packageId
     */
    public static synchronized void startCloudItemDownload(final Callback2 callback,
                                                           final String itemId,
                                                           final String packageId,
                                                           final String onlyKey) {
        // Arguments are itemId, packageId and onlyKey, in that order. The handler parses the first
        // two as integers and returns onlyKey unchanged in every outcome, so the callback can
        // match the reply to its request.
        new MarketBeanProvider(callback, ACTION_QUERY_CLOUD_ITEM_DOWNLOAD, itemId, packageId, onlyKey).start();
    }

    /**
     * 查询云素材组下的所有素材
     *
     * @param resType
     * @param groupData
     * @param callback
     */
    public static synchronized void startCloudItemQuery(Callback2 callback, int resType, ResourceGroupData groupData) {
        // groupData sits at argument 1 and supplies both the package id sent to the server and the
        // group key returned to the callback. A null groupData makes the handler return without
        // recording a result.
        new MarketBeanProvider(callback, ACTION_QUERY_CLOUD_ITEMS, resType, groupData).start();
    }

    /**
     * 查询本地素材组下的所有素材
     */
    public static synchronized MarketBeanProvider startLocalItemQuery(Callback2 callback, int resType, String groupKey) {
        // Unlike the other starters, this one returns the started job to the caller. groupKey at
        // argument 1 is looked up with findResourceById in the catalog for resType.
        MarketBeanProvider provider = new MarketBeanProvider(callback, ACTION_QUERY_LOCAL_ITEMS, resType, groupKey);
        provider.start();
        return provider;
    }


    /**
     * The order of the varargs must match what the handler for the action reads. Group and item
     * queries take resType first, then a ResourceGroupData or a group key. Downloads take the item
     * id, the package id and onlyKey.
     */
    public MarketBeanProvider(final Callback2 callback, final int action, Object... args) {
        super(callback, false, action, args);
    }

    @Override
    public void dispatchResult(Callback2 callback) {
        // The base implementation runs before the null-callback check, so it still runs when no
        // callback is attached.
        super.dispatchResult(callback);
        LogDispatcher.debug(TAG, "dispatchResult(), callback: " + callback + ", action: " + getAction());
        if (callback == null) {
            return;
        }
        // Each case casts the values recorded by the matching handler's setResult. The values
        // after the success flag come back in order as getResult(0) and getResult(1), so changing
        // a handler's setResult arguments means changing the casts here as well.
        switch (getAction()) {
            case ACTION_QUERY_LOCAL_GROUPS:
                callback.onLocalGroupList((ArrayList<ResourceGroupData>) getResult(0));
                break;
            case ACTION_QUERY_LOCAL_ITEMS:
                callback.onLocalItemList((ArrayList<ResourceItemData>) getResult(0), (String) getResult(1));
                break;
            case ACTION_QUERY_CLOUD_GROUPS:
                // When the network fails and there are no local groups, the list is empty rather
                // than null, and isSuccess() is false.
                callback.onCloudGroupList(isSuccess(), (ArrayList<ResourceGroupData>) getResult(0));
                break;
            case ACTION_QUERY_CLOUD_ITEMS:
                // 查询云素材组下的所有素材
                callback.onCloudItemList(isSuccess(), (ArrayList<ResourceItemData>) getResult(0), (String) getResult(1));
                break;
            case ACTION_QUERY_CLOUD_ITEM_DOWNLOAD:
                // No success flag is passed here. A failed download query delivers a null URL
                // together with the original onlyKey, so receivers have to test the URL instead.
                callback.onCloudItemDownload((String) getResult(0), (String) getResult(1));
                break;
        }
    }

    /**
     * Matches the group key against six fixed keys. Callers use a true result to put the group at
     * index 0 of the result list. A null groupData gives false.
     */
    public final boolean isInternalGroup(ResourceGroupData groupData) {
        if (groupData == null) {
            return false;
        }
        String groupKey = groupData.getKey();
        switch (groupKey) {
            case "internal_material_package":
            case "effect_internal_preset_a":
            case "internal_play_buildin_preset":
            case "internal_filter_preset":
            case "transition_internal_preset_a":
            case "internal_sticker_hot_2":
                return true;
            default:
                return false;
        }
    }

    /**
     * Type 20 goes to the camera-play endpoint, whose response wraps the list one level deeper
     * (the body's data, then its data field). Every other type is sent unchanged to the
     * recommend-list endpoint. An HTTP error or a missing body is only logged and gives null,
     * while an exception from the call is logged and rethrown. Callers therefore see null for a
     * server-side failure and an exception for a failed call.
     */
    public final List<MarkCloudDetailBean> fetchCloudDataList(int type) throws Exception {
        List<MarkCloudDetailBean> cloudList = null;
        try {
            if (type == 20) {
                Response<MarkCloudBaseRes<MarkCloudListBean>> response = NewMarketCallFactory.getInstance().getCameraPlay(1, 50).execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        MarkCloudListBean cameraBean = response.body().getData();
                        if (cameraBean != null) {
                            cloudList = cameraBean.data;
                        }
                    } else {
                        LogDispatcher.error(TAG, "getCloudDataList: body is null");
                    }
                } else {
                    LogDispatcher.error(TAG, "getCloudDataList: cloud err == " + response.code()
                            + ", msg == " + response.message());
                }
            } else {
                Response<MarkCloudBaseRes<List<MarkCloudDetailBean>>> response = NewMarketCallFactory.getInstance().requestRecommendEditList(type).execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        cloudList = response.body().getData();
                    } else {
                        LogDispatcher.error(TAG, "getCloudDataList: body is null");
                    }
                } else {
                    LogDispatcher.error(TAG, "getCloudDataList: cloud err == " + response.code()
                            + ", msg == " + response.message());
                }
            }
        } catch (Exception e) {
            LogDispatcher.error(TAG, "getCloudDataList: err == " + e.getMessage()
                    + ", log == " + Log.getStackTraceString(e));
            throw e;
        }
        return cloudList;
    }

    /**
     * Only a GroupResourceEntry carries a target path. Any other ResourceItemInfo, or null, gives
     * null, and callers store that value as the item's resFilePath.
     */
    public final String getOnlyKey(ResourceItemInfo info) {
        if (info instanceof GroupResourceEntry) {
            GroupResourceEntry itemInfo = (GroupResourceEntry) info;
            return itemInfo.getTargetPath();
        }
        return null;
    }


    /**
     * Encodes the price as 0 for free, 2 for limited-free and 1 otherwise, and isFree wins when
     * both flags are set. For example, isFree false with isLimitedFree true gives 2.
     * marketCommonBean must not be null.
     */
    public final int getPriceType(MarketCommonBean marketCommonBean) {
        return marketCommonBean.isFree() ? 0 : (marketCommonBean.isLimitedFree() ? 2 : 1);
    }

    /**
     * Maps a numeric resource type to its catalog module in ResourceManager. A type not listed,
     * such as 3, gives null, and every caller checks for null before using the catalog.
     */
    public final ResourceCatalog getProviderByType(int type) {
        ResourceCatalog catalog;
        switch (type) {
            case 1:
                catalog = ResourceManager.getInstance().getTemplateModule();
                break;
            case 2:
                catalog = ResourceManager.getInstance().getMusicModule();
                break;
            case 5:
                catalog = ResourceManager.getInstance().getEffectModule();
                break;
            case 6:
                catalog = ResourceManager.getInstance().getFilterModule();
                break;
            case 17:
                catalog = ResourceManager.getInstance().getStickerModule();
                break;
            case 24:
                catalog = ResourceManager.getInstance().getTransitionModule();
                break;
            case 19:
                catalog = ResourceManager.getInstance().getOverlayModule();
                break;
            case 20:
                catalog = ResourceManager.getInstance().getCameraModule();
                break;
            case 27:
                catalog = ResourceManager.getInstance().getSceneModule();
                break;
            case 28:
                catalog = ResourceManager.getInstance().getLutModule();
                break;
            default:
                catalog = null;
                break;
        }
        return catalog;
    }

    /**
     * Builds the group list in four passes: local groups into localMap, then cloud groups, then up
     * to 31 selection entries, then any local groups not yet claimed. Example: local keys A and B,
     * cloud slugs B and C, and selection keys A and D give B (the local object updated with cloud
     * data), C, A, D, with nothing left over. Groups accepted by isInternalGroup go to index 0
     * instead.
     */
    public final void handleQueryCloudGroupList2() {
        LogDispatcher.warn("1718test", "handleQueryCloudGroupList: ");
        int resType = getIntArg(0);

        ResourceCatalog catalog = this.getProviderByType(resType);
        // An unmapped type returns here with no result recorded.
        if (catalog == null) {
            return;
        }

        // Only the first entry is checked here, and the loop below casts every entry to
        // ResourceGroup2 on that basis.
        if (catalog.getResourceAt(0) != null && !(catalog.getResourceAt(0) instanceof ResourceGroup2)) {
            return;
        }

        int libraryCount = catalog.getResourceCount();
        ArrayList<ResourceGroupData> result = new ArrayList(libraryCount);

        // Works as a set of every key already placed or reserved, so the selection pass never adds
        // a second group for a key that came from local or cloud data. Unlike localMap, keys are
        // never removed from it.
        HashMap<String, String> onlyKeyMap = new HashMap(libraryCount);

        // Holds local groups not yet claimed by a cloud or selection entry. An entry is removed
        // when it is claimed, and whatever remains is appended in the last pass.
        ArrayMap<String, ResourceGroupData> localMap = new ArrayMap(libraryCount);
        for (int i = 0; i < libraryCount; ++i) {
            ResourceGroup2 libraryData = (ResourceGroup2) catalog.getResourceAt(i);
            if (libraryData != null) {
                List group = libraryData.getChildren();
                // Groups with no children are skipped entirely. They cannot be matched by cloud
                // slug or selection key, and they reach the result only if a cloud or selection
                // entry creates them anew.
                if (group != null && !group.isEmpty()) {
                    ResourceGroupData item = new ResourceGroupData();
                    item.setId(libraryData.getId());

                    item.setKey(libraryData.getGroupKey());
                    item.setGroupName(libraryData.getGroupName());

                    if (libraryData.getItemCount() > 0) {
                        // The first item's local file path is the cover until a cloud or selection
                        // entry replaces it.
                        item.setCoverPath(libraryData.getItemAt(0).getFilePath());
                    }

                    MarketCommonBean marketCommonBean = GsonHelper.fromJson(libraryData.getExtraJson(), MarketCommonBean.class);
                    if (marketCommonBean != null) {
                        item.setMarketCommonBean(marketCommonBean);
                    }

                    // Both maps use the catalog's group key, so a later group with the same key
                    // replaces the earlier one in localMap.
                    localMap.put(libraryData.getGroupKey(), item);
                    onlyKeyMap.put(item.getKey(), item.getKey());
                }
            }
        }

        List<MarkCloudDetailBean> cloudList = null;
        try {
            cloudList = this.fetchCloudDataList(resType);
        } catch (Exception e) {
            // A failure is tolerated when local groups exist. In that case cloudList stays null,
            // the cloud pass is skipped, and the list is built from local and selection data with
            // success set to true. Only with no local groups is failure recorded, together with an
            // empty list.
            if (localMap.size() == 0) {
                LogDispatcher.error(TAG, "handleQueryCloudGroupList(), net error and local group is empty");
                this.setResult(false, result);
                return;
            }
        }

        // A null list, from a server error or a caught exception, is handled the same way as an
        // empty one.
        if (!CollectionUtils.isEmpty(cloudList)) {
            for (int i = 0; i < cloudList.size(); i++) {
                MarkCloudDetailBean item = cloudList.get(i);

                MarketCommonBean marketCommonBean = MarkBeanAdapter.fromMarkCloudDetail(item);
                // Cloud entries the adapter cannot convert are dropped without touching localMap,
                // so a matching local group stays for the last pass.
                if (marketCommonBean != null) {
                    String coverUrl = null;
                    if (!CollectionUtils.isEmpty(item.thumbnail_url)) {
                        coverUrl = item.thumbnail_url.get(0);
                    }

                    // The cloud slug and the local group key are the same identifier. A match
                    // reuses the local object and overwrites its id, cover, package id, bean and
                    // name with cloud values. The cover is replaced even when the cloud has no
                    // thumbnail, which leaves it null.
                    ResourceGroupData resourceGroupData = localMap.get(item.slug);
                    if (resourceGroupData == null) {
                        // new
                        resourceGroupData = new ResourceGroupData();
                        // A slug found only in the cloud is reserved here, so a selection entry
                        // with the same key adds nothing later.
                        onlyKeyMap.put(item.slug, item.slug);
                    } else {
                        // local
                        localMap.remove(resourceGroupData.getKey());
                    }
                    resourceGroupData.setKey(item.slug);
                    resourceGroupData.setCoverPath(coverUrl);
                    resourceGroupData.setId(item.id);
                    resourceGroupData.setPackageId(item.pack_id);
                    resourceGroupData.setMarketCommonBean(marketCommonBean);
                    resourceGroupData.setGroupName(marketCommonBean.getName());

                    // Each internal group goes to index 0, so several internal groups end up ahead
                    // of all others, in the reverse of the order they arrived.
                    if (isInternalGroup(resourceGroupData)) {
                        result.add(0, resourceGroupData);
                    } else {
                        result.add(resourceGroupData);
                    }
                }
            }
        }

        //region 运营位
        ArrayList<MarketSelectionInfo> selectionList = MarketManager.getInstance().getSelectionList(resType);
        if (!CollectionUtils.isEmpty(selectionList)) {
            // The bound i <= 30 lets at most 31 entries through. For example, a list of 40 is cut
            // to indices 0 to 30.
            for (int i = 0; i < selectionList.size() && i <= 30; i++) {
                MarketSelectionInfo selectionInfo = selectionList.get(i);
                ResourceGroupData localGroupData =
                        localMap.get(selectionInfo.getKey());
                // A selection key that matches a still-unclaimed local group reuses that group
                // with the selection's cover and package id, then claims it. A key the cloud pass
                // already claimed goes to the else branch, where onlyKeyMap already holds it, so
                // nothing is added.
                if (localGroupData != null) {
                    localGroupData.setCoverPath(selectionInfo.getCoverUrl());
                    localGroupData.setPackageId(selectionInfo.getPackageId());
                    result.add(localGroupData);
                    localMap.remove(localGroupData.getKey());
                } else {
                    ResourceGroupData groupData = null;
                    // Only keys never seen in local or cloud data create a new group. Its name
                    // comes from the selection and is replaced by the parsed bean's name when the
                    // extra JSON parses to a bean.
                    if (onlyKeyMap.get(selectionInfo.getKey()) == null) {
                        groupData = new ResourceGroupData();
                        groupData.setKey(selectionInfo.getKey());
                        onlyKeyMap.put(selectionInfo.getKey(), selectionInfo.getKey());
                        groupData.setId(selectionInfo.getId());
                        groupData.setPackageId(selectionInfo.getPackageId());
                        groupData.setCoverPath(selectionInfo.getCoverUrl());
                        groupData.setGroupName(selectionInfo.getName());

                        MarketCommonBean resBean = GsonHelper.fromJson(selectionInfo.getExtraJson(), MarketCommonBean.class);
                        if (resBean != null) {
                            groupData.setMarketCommonBean(resBean);
                            groupData.setGroupName(resBean.getName());
                        }
                        result.add(groupData);
                    }
                }
            }
        }
        //endregion

        for (int i = 0; i < localMap.size(); ++i) {
            // ArrayMap iterates in its own key-hash order, so leftover local groups do not keep
            // their catalog order.
            ResourceGroupData groupData = localMap.valueAt(i);
            if (isInternalGroup(groupData)) {
                result.add(0, groupData);
            } else {
                result.add(groupData);
            }
        }

        LogDispatcher.debug(TAG, "handleQueryCloudGroupList(), set result");
        // Reaching this point always records success, even when the cloud call failed but local
        // groups existed.
        this.setResult(true, result);
    }

    /**
     * 参数: 0 素材id, 1 素材包id, 2 onlyKey
     */
    public final void handleQueryCloudItemDownload() {
        LogDispatcher.warn("1718test", "handleQueryCloudItemDownload: ");
        String resId = (String) getArg(0);
        String packageId = (String) getArg(1);
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> response;
        try {
            // Both ids are parsed with Integer.parseInt inside the try, so a null or non-numeric
            // id lands in the catch and is reported as a failure with a null URL.
            response = NewMarketCallFactory.getInstance()
                    .getResourceItemDownload(Integer.parseInt(resId), Integer.parseInt(packageId)).execute();
        } catch (Exception e) {
            LogDispatcher.error(TAG, "handleQueryCloudItemDownload: err == " + e.getMessage()
                    + ", log == " + Log.getStackTraceString(e));
            // Every failure path records false, a null URL and the caller's onlyKey from argument
            // 2, which keeps the layout of the result the same as on success.
            this.setResult(false, null, getArg(2));
            return;
        }
        if (!response.isSuccessful()) {
            LogDispatcher.error(TAG, "handleQueryCloudItemDownload: cloud err == " + response.code()
                    + ", msg == " + response.message());
            this.setResult(false, null, getArg(2));
            return;
        }
        MarkCloudBaseRes<MarkCloudDownListBean> body = response.body();
        if (body == null) {
            LogDispatcher.error(TAG, "handleQueryCloudItemDownload: body is null");
            this.setResult(false, null, getArg(2));
            return;
        }
        // A successful HTTP response can still carry an error code in its body, which isSuc
        // checks.
        if (!body.isSuc()) {
            LogDispatcher.error(TAG, "cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
            this.setResult(false, null, getArg(2));
            return;
        }

        MarkCloudDownListBean data = body.getData();
        if (data == null || CollectionUtils.isEmpty(data.items)) {
            LogDispatcher.error(TAG, "handleQueryCloudItemDownload: data is null or items is empty");
            this.setResult(false, null, getArg(2));
            return;
        }

        // Only the first item's URL is returned, even when the response lists several items.
        this.setResult(true, data.items.get(0).download_url, getArg(2));
    }

    /**
     * 查询包内所有素材
     */
    public final void handleQueryCloudItemList() {
        LogDispatcher.warn("1718test", "handleQueryCloudItemList: ");
        int resType = getIntArg(0);
        ResourceGroupData groupData = (ResourceGroupData) getArg(1);
        // A null groupData returns with no result recorded.
        if (groupData == null) {
            LogDispatcher.warn(TAG, "handleQueryCloudItemList: groupData is null");
            return;
        }

        String groupKey = groupData.getKey();

        // The group's package id, not its own id, selects the package requested from the server.
        String resId = groupData.getPackageId();
        Response<MarkCloudBaseRes<MarkCloudPackageBean>> response;
        try {
            response = NewMarketCallFactory.getInstance().getResourcePackageDetail(resId, resType).execute();
        } catch (Exception e) {
            LogDispatcher.error(TAG, "handleQueryPackageDetail: err == " + e.getMessage()
                    + ", log == " + Log.getStackTraceString(e));
            this.setResult(false, null, groupKey);
            return;
        }

        if (!response.isSuccessful()) {
            LogDispatcher.error(TAG, "handleQueryPackageDetail: cloud err == " + response.code()
                    + ", msg == " + response.message());
            this.setResult(false, null, groupKey);
            return;
        }

        MarkCloudBaseRes<MarkCloudPackageBean> body = response.body();
        if (body == null) {
            LogDispatcher.error(TAG, "handleQueryPackageDetail: body is null");
            this.setResult(false, null, groupKey);
            return;
        }

        if (!body.isSuc()) {
            LogDispatcher.error(TAG, "cloud err code == " + body.getCode() + ", msg == " + body.getMessage());
            this.setResult(false, null, groupKey);
            return;
        }

        MarkCloudPackageBean packageBean = body.getData();

        if (packageBean == null || CollectionUtils.isEmpty(packageBean.items)) {
            LogDispatcher.error(TAG, "handleQueryPackageDetail data is null or items is empty ");
            this.setResult(false, null, groupKey);
            return;
        }

        // Local items are keyed by thumbnail path, which plays the part of the item's only key
        // when cloud items are matched below.
        LinkedHashMap<String, ResourceItemInfo> localItemMap = new LinkedHashMap<>();
        ResourceCatalog catalog = getProviderByType(resType);
        // Local matching is skipped when the type has no catalog or the catalog does not hold
        // groups. Every item is then reported as not local.
        if (catalog != null && catalog.getResourceAt(0) instanceof ResourceGroup2) {
            ResourceGroup2 group = (ResourceGroup2) catalog.findResourceById(groupKey);
            if (group != null) {
                for (ResourceItemInfo dataBean : group.getChildren()) {
                    localItemMap.put(dataBean.getThumbnailPath(), dataBean);
                }
            }

        }

        ArrayList<ResourceItemData> list = new ArrayList<>(packageBean.items.size());
        for (int i = 0; i < packageBean.items.size(); i++) {
            MarkCloudPackageBean.MarkCloudPackageItemBean item = packageBean.items.get(i);
            // A cloud item counts as local when its itemOnlyKey equals the thumbnail path of a
            // local item.
            ResourceItemInfo localItemInfo = localItemMap.get(item.itemOnlyKey);

            ResourceItemData itemData = new ResourceItemData();


            if (localItemInfo == null) {
                // not local res
                itemData.setLoc(false);
                itemData.setOnlyKey(item.itemOnlyKey);
                // The numeric itemId becomes a string by concatenation. A missing attributes
                // object leaves the version null.
                itemData.setResId(item.itemId + "");
                itemData.setItemName(item.getLanguageName());
                itemData.setIcon(item.getImageUrl());
                itemData.setVersion(item.attributes == null ? null : item.attributes.version);
                itemData.setMarketPackageBean(packageBean);
            } else {
                // local res
                itemData.setLoc(true);
                itemData.setOnlyKey(localItemInfo.getThumbnailPath());
                itemData.setResId(localItemInfo.getId());
                itemData.setItemName(localItemInfo.getName());
                itemData.setIcon(localItemInfo.getFilePath());
                itemData.setVersion(localItemInfo.getVersion());
                itemData.setResFilePath(getOnlyKey(localItemInfo));
                // Removing the match means a second cloud item with the same key is treated as not
                // local. Local items that no cloud item names are never added, so the list follows
                // only the server's items.
                localItemMap.remove(localItemInfo.getThumbnailPath());
            }
            MarketCommonBean groupCouldBean = groupData.getMarketCommonBean();
            // The price status comes from the group's bean, not the item's, and only when that
            // bean has a non-empty onlyKey. Otherwise every item is marked 0.
            if (groupCouldBean != null && !TextUtils.isEmpty(groupCouldBean.getOnlyKey())) {
                itemData.setMarketCommonBean(groupCouldBean);
                itemData.setVipStatus(getPriceType(groupCouldBean));
            } else {
                itemData.setVipStatus(0);
            }

            list.add(itemData);
        }

        this.setResult(true, list, groupKey);
    }


    public final void handleQueryLocGroupList() {
        LogDispatcher.warn("1718test", "handleQueryLocGroupList: ");
        int resType = getIntArg(0);
        ResourceCatalog catalog = this.getProviderByType(resType);
        // Returns with no result recorded when the type has no catalog or the catalog's first
        // entry is not a group.
        if (catalog == null || !(catalog.getResourceAt(0) instanceof ResourceGroup2)) {
            LogDispatcher.warn("1718test", "handleQueryLocGroupList: == null");
            return;
        }

        // Each group becomes one entry in catalog order, including groups with no items, unlike
        // the cloud group query, which skips empty groups.
        List<ResourceGroup2> localList = catalog.getResources();
        ArrayList<ResourceGroupData> dataList = new ArrayList<>(catalog.getResourceCount());
        for (ResourceGroup2 localBean : localList) {
            ResourceGroupData groupData = new ResourceGroupData();
            groupData.setKey(localBean.getGroupKey());
            groupData.setId(localBean.getId());
            groupData.setGroupName(localBean.getGroupName());
            if (localBean.getItemCount() > 0) {
                groupData.setCoverPath(localBean.getItemAt(0).getFilePath());
            }
            MarketCommonBean groupBean = GsonHelper.fromJson(localBean.getExtraJson(), MarketCommonBean.class);
            if (groupBean != null) {
                groupData.setMarketCommonBean(groupBean);
                // The package id comes only from the parsed extra JSON, so a group without a bean
                // has none.
                groupData.setPackageId(groupBean.getPackageId());
            }

            dataList.add(groupData);
        }

        // Success is always true here, and dispatchResult does not pass the flag on for this
        // action.
        this.setResult(true, dataList);

    }

    public final void handleQueryLocItemList() {
        LogDispatcher.warn("1718test", "handleQueryLocItemList: ");
        int resType = getIntArg(0);
        String groupKey = (String) getArg(1);
        ResourceCatalog catalog = this.getProviderByType(resType);
        if (catalog == null || !(catalog.getResourceAt(0) instanceof ResourceGroup2)) {
            // Failures still carry groupKey, with a null list, so the callback can tell which
            // group failed.
            this.setResult(false, null, groupKey);
            return;
        }

        ResourceGroup2 group = (ResourceGroup2) catalog.findResourceById(groupKey);
        if (group == null) {
            this.setResult(false, null, groupKey);
            return;
        }

        ArrayList<ResourceItemData> list = new ArrayList<>(group.getItemCount());
        for (ResourceItemInfo dataBean : group.getChildren()) {
            ResourceItemData itemData = new ResourceItemData();
            itemData.setLoc(true);
            itemData.setOnlyKey(dataBean.getThumbnailPath());
            itemData.setResId(dataBean.getId());
            itemData.setItemName(dataBean.getName());
            itemData.setIcon(dataBean.getFilePath());
            itemData.setVersion(dataBean.getVersion());
            itemData.setResFilePath(getOnlyKey(dataBean));
            // The group's extra JSON is parsed again for each item, so every item in the group
            // gets the same bean and price status.
            MarketCommonBean itemBean = GsonHelper.fromJson(group.getExtraJson(), MarketCommonBean.class);
            if (itemBean != null) {
                itemData.setMarketCommonBean(itemBean);
                itemData.setVipStatus(getPriceType(itemBean));
            } else {
                // Without a parsed bean, group level 2 gives status 1 and any other level gives 0.
                itemData.setVipStatus(group.getLevel() == 2 ? 1 : 0);
            }

            list.add(itemData);
        }

        this.setResult(true, list, groupKey);
    }

    @Override
    public void run() {
        // An unknown action code matches no case, so nothing runs and no result is recorded.
        switch (getAction()) {
            case ACTION_QUERY_LOCAL_GROUPS:
                handleQueryLocGroupList();
                break;
            case ACTION_QUERY_LOCAL_ITEMS:
                handleQueryLocItemList();
                break;
            case ACTION_QUERY_CLOUD_GROUPS:
                handleQueryCloudGroupList2();
                break;
            case ACTION_QUERY_CLOUD_ITEMS:
                handleQueryCloudItemList();
                break;
            case ACTION_QUERY_CLOUD_ITEM_DOWNLOAD:
                handleQueryCloudItemDownload();
                break;
        }
    }


    /**
     * Results arrive through dispatchResult. The onlyKey parameters carry back the group key for
     * item lists, or the caller's onlyKey for downloads, so replies can be matched to requests.
     */
    public interface Callback2 {
        void onLocalGroupList(ArrayList<ResourceGroupData> dataList);

        void onLocalItemList(ArrayList<ResourceItemData> dataList, String onlyKey);

        void onCloudGroupList(boolean success, ArrayList<ResourceGroupData> groupDataList);

        void onCloudItemList(boolean success, ArrayList<ResourceItemData> itemDataList, String onlyKey);

        void onCloudItemDownload(String fileUrl, String onlyKey);
    }

    /**
     * All five methods do nothing, so a caller can subclass this and override only the replies it
     * needs.
     */
    public static class EmptyCallback implements Callback2 {

        @Override
        public void onLocalGroupList(ArrayList<ResourceGroupData> dataList) {

        }

        @Override
        public void onLocalItemList(ArrayList<ResourceItemData> dataList, String onlyKey) {

        }

        @Override
        public void onCloudGroupList(boolean success, ArrayList<ResourceGroupData> groupDataList) {

        }

        @Override
        public void onCloudItemList(boolean success, ArrayList<ResourceItemData> itemDataList, String onlyKey) {

        }

        @Override
        public void onCloudItemDownload(String fileUrl, String onlyKey) {

        }
    }

}
