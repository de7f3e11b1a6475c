/*
 * Background job that loads motion resource groups from local storage and the market cloud, then
 * reports to a Callback2. Each static starter builds a task with an action code and positional
 * arguments and executes it. doInBackground picks the worker method by action, the worker stores
 * its outcome with setResult, and deliverResult routes that outcome to the matching callback
 * method. For cloud packs, requestGroupItem runs first and writes the pack and resource ids into
 * the group. requestPackageDetail then reads those ids back and merges cloud items with local
 * ones.
 */
package app.resource.catalog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import app.ui.base2.AppContext;
import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;
import market.download.MarketDownloadController;
import app.sticker.cleaner.StickerCleaner;
import app.resource.local.LocalResource2;
import app.resource.local.LocalResourceRecord;
import app.resource.local.ResourceModule;
import app.resource3.ResourceManager;

public class ResourceLoadTask extends BaseJob<ResourceLoadTask.Callback2> {
    public static final String TAG = "c";

    /**
     * Arguments are read back by position through getArg, so each worker depends on the order its
     * starter passes them.
     */
    public ResourceLoadTask(Callback2 callback, int action, Object... args) {
        super(callback, false, action, args);
    }

    /**
     * The trailing true becomes arg 1; fillGroupItems reads only arg 0, the map keyed by group id.
     */
    public static void loadGroupItems(Callback2 callback, HashMap<String, ResourceGroup2> groups) {
        ResourceLoadTask loadTask = new ResourceLoadTask(callback, ACTION_REQ_ITEM_IN_GROUP, groups, true);
        loadTask.execute();
    }

    /**
     * Reads the pack and resource ids that requestGroupItem stored in the group; if thumbnailPath
     * is still empty, the worker returns without setting a result.
     */
    public static synchronized void requestPackageDetail(Callback2 callback, ResourceGroup2 group, int userId) {
        ResourceLoadTask loadTask = new ResourceLoadTask(callback, ACTION_REQ_PACKAGE_DETAIL, group, userId);
        loadTask.execute();
    }

    /**
     * itemId and itemVid must parse as integers; a parse failure is caught in downloadItem and
     * leaves no result.
     */
    public static synchronized void requestDownload(Callback2 callback, String itemId, String itemVid, int userId) {
        ResourceLoadTask loadTask = new ResourceLoadTask(callback, ACTION_REQ_CLOUD_DOWN, itemId, itemVid, userId);
        loadTask.execute();
    }

    public static synchronized void requestGroupItem(Callback2 callback, ResourceGroup2 group, int userId) {
        ResourceLoadTask loadTask = new ResourceLoadTask(callback, ACTION_GET_LATEST_ITEM, group, userId);
        loadTask.execute();
    }

    /**
     * Action codes passed to the base job and read back through getAction to select both the
     * worker and the callback.
     */
    private static final int ACTION_REQ_LOC_GROUPS = 0;
    private static final int ACTION_REQ_ITEM_IN_GROUP = 1;
    private static final int ACTION_REQ_PACKAGE_DETAIL = 2;
    private static final int ACTION_REQ_CLOUD_DOWN = 3;
    private static final int ACTION_GET_LATEST_ITEM = 4;

    @Override
    public void doInBackground() {
        switch (getAction()){
            case ACTION_REQ_LOC_GROUPS:
                loadLocalGroups();
                break;
            case ACTION_REQ_ITEM_IN_GROUP:
                fillGroupItems();
                break;
            case ACTION_REQ_PACKAGE_DETAIL:
                fetchPackageDetail();
                break;
            case ACTION_REQ_CLOUD_DOWN:
                downloadItem();
                break;
            case ACTION_GET_LATEST_ITEM:
                fetchFirstItemId();
                break;
        }
    }

    @Override
    public void deliverResult(Callback2 callback) {
        super.deliverResult(callback);
        // super runs first, and a null callback then means no Callback2 method is called. Loading
        // local groups has no case here, so this switch makes no call for it.
        if (callback == null) return;
        switch (getAction()) {
            case ACTION_REQ_ITEM_IN_GROUP:
                notifyGroups(callback);
                break;
            case ACTION_REQ_PACKAGE_DETAIL:
                notifyPackage(callback);
                break;
            case ACTION_REQ_CLOUD_DOWN:
                notifyDownload(callback);
                break;
            case ACTION_GET_LATEST_ITEM:
                notifyGroupItem(callback);
                break;
        }

    }

    /**
     * Arg 0 is unboxed to boolean, so a null argument throws NullPointerException. The module is
     * loaded and cleaned only when it has no groups yet, so later calls reuse what is already
     * loaded.
     */
    public final void loadLocalGroups() {
        List<ResourceGroup2> resGroups = new ArrayList<>();

        final app.resource.local.LocalResourceCatalog motionCategoryModule = ResourceManager.getInstance().getPictureModule();
        if (motionCategoryModule.getGroupCount() == 0) {
            motionCategoryModule.load(true);
            StickerCleaner.clean(AppContext.getContext(), motionCategoryModule);
        }

        final boolean isSort = (boolean) getArg(0);
        final int groupCount = motionCategoryModule.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            final LocalResourceRecord group = motionCategoryModule.getGroupAt(i);
            // Groups that are null or have no items are left out of the result entirely.
            if (group == null) continue;

            List<LocalResource2> items = group.getItems();
            if (items == null || items.isEmpty()) continue;
            List<ResourceItem> itemInfos = new ArrayList<>();
            ResourceItem item;
            for (LocalResource2 resItem : items) {
                item = new ResourceItem(resItem);
                itemInfos.add(item);
            }

            String name = group.getGroupName();
            // Selected and pressed share the selected icon; the default entry is added last
            // because StateListDrawable uses the first state set that matches.
            StateListDrawable iconDraw = new StateListDrawable();
            final Drawable select = Drawable.createFromPath(group.getSelectedIconPath());
            iconDraw.addState(new int[]{android.R.attr.state_selected}, select);
            iconDraw.addState(new int[]{android.R.attr.state_pressed}, select);
            iconDraw.addState(new int[]{0}, Drawable.createFromPath(group.getIconPath()));
            resGroups.add(new ResourceGroup2(group.getGroupId(), name, iconDraw, itemInfos));
        }
        setResult(true, resGroups);
    }

    /**
     * Groups whose id is not found locally are left untouched; found groups get their local items
     * appended, so running this twice on the same map adds each local item again.
     */
    public final void fillGroupItems() {
        HashMap<String, ResourceGroup2> locGroups = (HashMap<String, ResourceGroup2>) getArg(0);
        for (Map.Entry<String, ResourceGroup2> entry : locGroups.entrySet()) {
            String groupId = entry.getKey();
            ResourceGroup2 group = entry.getValue();

            LocalResourceRecord res = ResourceManager.getInstance().getPictureModule().findGroup(groupId);
            if (res == null) continue;
            List<LocalResource2> items = res.getItems();
            List<ResourceItem> itemInfos = new ArrayList<>();
            if (!CollectionUtils.isEmpty(items)) {
                ResourceItem info;
                for (LocalResource2 resItem : items) {
                    info = new ResourceItem(resItem);
                    info.setGroupName(res.getGroupName());
                    info.setGroupId(res.getGroupId());
                    info.setName(resItem.getName());
                    itemInfos.add(info);
                }
            }
            // A group with no list gets the new one; an existing list must be mutable, since
            // addAll writes into it.
            if (group.getItems() == null) {
                group.setItems(itemInfos);
            } else {
                group.getItems().addAll(itemInfos);
            }
        }
        setResult(true, locGroups);
    }

    /**
     * Needs the group as arg 0 and the user id as arg 1; thumbnailPath holds the pack id and
     * iconPath the resource id, both written by fetchFirstItemId.
     */
    public final void fetchPackageDetail() {
        final ResourceGroup2 locGroup = (ResourceGroup2) getArg(0);
        final int userId = (int) getArg(1);

        final String packId = locGroup.getThumbnailPath();
        final String resId = locGroup.getIconPath();

        // Without a pack id the method returns before setResult, unlike the later failures, which
        // report false together with the detail bean.
        if (TextUtils.isEmpty(packId)) {
            LogDispatcher.error(TAG, "handleActionReqStickerPackageDetail: locGroup == null  || packId == null");
            return;
        }

        // If the detail request fails, the method also returns without a result; on success the
        // group is renamed to the cloud name before the package request.
        final MarketCommonBean bean = fetchResourceDetail(resId);
        if (bean == null) return;
        locGroup.setGroupName(bean.getName());

        Response<MarkCloudBaseRes<MarkCloudPackageBean>> cloudPackage = null;
        try {
            cloudPackage = NewMarketCallFactory.getInstance().getResourcePackageDetail(packId, userId).execute();
        } catch (Exception e) {
            setResult(false, bean);
            return;
        }
        if (!cloudPackage.isSuccessful()) {
            setResult(false, bean);
            return;
        }
        MarkCloudBaseRes<MarkCloudPackageBean> packageBaseRes = cloudPackage.body();
        if (packageBaseRes == null) {
            setResult(false, bean);
            return;
        } else if (!packageBaseRes.isSuc()) {
            LogDispatcher.error(TAG, "cloud err code == " + packageBaseRes.getCode() + ", msg == " + packageBaseRes.getMessage());
            setResult(false, bean);
            return;
        }
        MarkCloudPackageBean packageBean = packageBaseRes.getData();
        if (packageBean == null || CollectionUtils.isEmpty(packageBean.items)) {
            setResult(false, bean);
            return;
        }

        // Local items keyed by slug, in list order; if two items share a slug, the later one
        // replaces the earlier, which then drops out. Example: local slugs [a, x] and cloud keys
        // [a, b] give [x, a, b], because a is reused and removed from the map and x is left over.
        LinkedHashMap<String, ResourceItem> locItems = new LinkedHashMap<>();
        if (locGroup.getItemCount() > 0) {
            for (int i = 0; i < locGroup.getItemCount(); i++) {
                ResourceItem locItem = locGroup.getItem(i);
                if (locItem == null || TextUtils.isEmpty(locItem.getSlug())) {
                    continue;
                }
                locItems.put(locItem.getSlug(), locItem);
            }
        }

        List<ResourceItem> items = new ArrayList<>(packageBean.items.size());
        for(int i = 0; i < packageBean.items.size(); i ++){
            MarkCloudPackageBean.MarkCloudPackageItemBean itemBean = packageBean.items.get(i);
            ResourceItem item = locItems.get(itemBean.itemOnlyKey);
            // A cloud item with no local match gets a download controller built from the detail
            // bean, carrying its item key and the whole package.
            if(item == null){
                item = new ResourceItem();
                item.setItemId(String.valueOf(itemBean.itemId));
                item.setImageUrl(itemBean.getImageUrl());
                MarketDownloadController itemTask = new MarketDownloadController(bean);
                itemTask.setItemKey(itemBean.itemOnlyKey);
                itemTask.setPackageBean(packageBean);
                item.setGroupName(locGroup.getGroupName());
                item.setGroupId(locGroup.getGroupId());
                item.setDownloadTask(itemTask);
                item.setName(itemBean.getLanguageName());
            } else {
                locItems.remove(itemBean.itemOnlyKey);
            }
            items.add(item);
        }
        // Local items not present in the cloud package go first
        int idx = 0;
        for (ResourceItem value : locItems.values()) {
            items.add(idx, value);
            idx++;
        }
        locGroup.setItems(items);

        // On success the results are the detail bean, then the updated group, the order
        // notifyPackage reads them in.
        setResult(true, bean, locGroup);
    }


    /**
     * Arg 0 and arg 1 are parsed to ints for the request; any exception, including a parse
     * failure, and any unsuccessful or failed response end the method without a result.
     */
    public final void downloadItem() {
        final String itemId = (String) getArg(0);
        final String itemVid = (String) getArg(1);

        Response<MarkCloudBaseRes<MarkCloudDownListBean>> res = null;
        try {
            res = NewMarketCallFactory.getInstance().getResourceItemDownload(Integer.parseInt(itemId), Integer.parseInt(itemVid)).execute();
        } catch (Exception e) {
            return;
        }
        if (!res.isSuccessful()) return;
        MarkCloudBaseRes<MarkCloudDownListBean> baseBean = res.body();
        if (baseBean == null) return;
        if (!baseBean.isSuc()) {
            LogDispatcher.error(TAG, "cloud err code == " + baseBean.getCode() + ", msg == " + baseBean.getMessage());
            return;
        }
        setResult(true, baseBean.getData());
    }


    /**
     * Asks for page 1 with up to 10 resources in the category named by the group id and takes only
     * the first entry. Its pack_id goes to thumbnailPath and its id to iconPath, the slots
     * fetchPackageDetail reads.
     */
    public final void fetchFirstItemId() {
        final ResourceGroup2 group = (ResourceGroup2) getArg(0);
        final int userId = (int) getArg(1);

        final String packId = group.getGroupId();

        Response<MarkCloudBaseRes<MarkCloudListBean>> cloudPackage = null;
        try {
            cloudPackage = NewMarketCallFactory.getInstance().getResourceWithCategory(userId, 1, 10, packId).execute();
        } catch (Exception e) {
            setResult(false, group);
            return;
        }
        if (!cloudPackage.isSuccessful()) {
            setResult(false, group);
            return;
        }
        MarkCloudBaseRes<MarkCloudListBean> packageBaseRes = cloudPackage.body();
        if (packageBaseRes == null) {
            setResult(false, group);
            return;
        } else if (!packageBaseRes.isSuc()) {
            LogDispatcher.error(TAG, "cloud err code == " + packageBaseRes.getCode() + ", msg == " + packageBaseRes.getMessage());
            setResult(false, group);
            return;
        }
        MarkCloudListBean packageBean = packageBaseRes.getData();
        if (packageBean.data == null || CollectionUtils.isEmpty(packageBean.data)) {
            setResult(false, group);
            return;
        }
        MarkCloudDetailBean cloudBean = packageBean.data.get(0);
        String resId = cloudBean.pack_id;
        String packageId = cloudBean.id;
        group.setThumbnailPath(resId);
        group.setIconPath(packageId);
        setResult(true, group);
    }


    /**
     * Returns null on any transport, HTTP or cloud failure and swallows any thrown exception; only
     * a cloud error code is logged. Otherwise the detail is converted through MarkBeanAdapter.
     */
    public final MarketCommonBean fetchResourceDetail(String id) {
        Response<MarkCloudBaseRes<MarkCloudDetailBean>> details = null;
        try {
            details = NewMarketCallFactory.getInstance().getResourceDetail(id).execute();
            if (!details.isSuccessful()) return null;
            MarkCloudBaseRes<MarkCloudDetailBean> baseBean = details.body();
            if (baseBean == null) return null;
            else if (!baseBean.isSuc()) {
                LogDispatcher.error(TAG, "cloud err code == " + baseBean.getCode() + ", msg == " + baseBean.getMessage());
                return null;
            }
            return MarkBeanAdapter.fromMarkCloudDetail(baseBean.getData());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Passes start arguments 1 and 2, the version id and user id given to requestDownload,
     * together with the download list stored by downloadItem.
     */
    public final void notifyDownload(Callback2 callback) {
        callback.onDownload((String) getArg(1), (Integer) getArg(2), (MarkCloudDownListBean) getResult(0));
    }

    public final void notifyGroupItem(Callback2 callback) {
        callback.onGroupItem((ResourceGroup2) getResult(0));
    }

    public final void notifyGroups(Callback2 callback) {
        callback.onGroups((HashMap<String, ResourceGroup2>) getResult(0));
    }

    /**
     * On failure the group is replaced by null while the detail bean, if one was fetched, is still
     * passed.
     */
    public final void notifyPackage(Callback2 callback) {
        if (isSuccess()) {
            callback.onPackage((MarketCommonBean) getResult(0), (ResourceGroup2) getResult(1));
        } else {
            callback.onPackage((MarketCommonBean) getResult(0), null);
        }
    }

    /**
     * deliverResult calls one method per action; onPackage also reports failure, through a null
     * group.
     */
    public interface Callback2 {
        void onPackage(MarketCommonBean detail, ResourceGroup2 newResourceGroup);

        void onDownload(String id, int userId, MarkCloudDownListBean bean);

        void onGroups(HashMap<String, ResourceGroup2> groups);

        void onGroupItem(ResourceGroup2 groupItem);
    }
}
