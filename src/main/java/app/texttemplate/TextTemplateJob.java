/*
 * Runs text template work as jobs of four kinds, chosen by a type constant: building the template
 * set list, requesting a resource download, fetching a group package and fetching one template's
 * market detail. Static helpers create a job with positional parameters and start it. onExecute
 * dispatches on the type, each query stores its outcome with setResult, and deliverResult hands
 * those results to the matching Callback2 method. The list query merges local overlay groups, the
 * market's recommended list and saved selections into one ordered list. The detail query also
 * rewrites the matching saved selection, so later list builds can reuse it.
 */
package app.texttemplate;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.Log;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.core.job.BaseJob;
import app.log.LogDispatcher;
import app.market.adapter.MarkBeanAdapter;
import app.market7.MarketManager;
import market.MarketSelectionInfo;
import app.resource3.ResourceManager;
import app.resource4.ResourceGroup2;
import model.resource.ResourceItem;
import app.resource.local.ResourceModule;
import sysutil.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

/**
 * 加载文字模版列表、下载模版
 */
public class TextTemplateJob extends BaseJob<TextTemplateJob.Callback2> {
    public TextTemplateJob(Callback2 callback, int type, Object... params) {
        super(callback, type, params);
    }

    /**
     * One method per job type; deliverResult calls exactly one of them, reading parameters and
     * results by the positions the job stored them in.
     */
    public interface Callback2 {
        void onTemplateListLoaded(boolean succ, TemplateItem selectedItem, List<TextTemplateSet> list);
        void onResourceDownloaded(TemplateItem item, MarkCloudDownListBean data);
        void onPackageLoaded(MarkCloudPackageBean packageData);

        void onTemplateLoaded(MarketCommonBean bean);
    }

    /**
     * No-op implementation so a caller can override only the methods it needs.
     */
    public static class EmptyCallback implements Callback2 {
        @Override
        public void onTemplateListLoaded(boolean succ, TemplateItem selectedItem, List<TextTemplateSet> list) {

        }

        @Override
        public void onResourceDownloaded(TemplateItem item, MarkCloudDownListBean data) {

        }

        @Override
        public void onPackageLoaded(MarkCloudPackageBean packageData) {

        }

        @Override
        public void onTemplateLoaded(MarketCommonBean bean) {

        }
    }

    @Override
    public void deliverResult(Callback2 callback) {
        // The base class sees the callback first; a null callback then ends delivery here.
        super.deliverResult(callback);
        if (callback == null) {
            return;
        }
        switch (this.getType()) {
            case TYPE_TEXT_TEMPLATE_LIST:
                // Result 0 is the local item whose path matched the selected path, or null; result
                // 1 is the merged set list.
                callback.onTemplateListLoaded(this.isSuccess(), getResult(0), getResult(1));
                break;
            case TYPE_DOWN_TEXT_TEMPLATE_RESOURCE:
                // The item comes from the job's own parameters (categoryId at 0, item at 1), not
                // from its results.
                callback.onResourceDownloaded(getParam(1), getResult(0));
                break;
            case TYPE_GET_TEXT_TEMPLATE_PACKAGE:
                callback.onPackageLoaded(getResult(0));
                break;
            case TYPE_GET_TEXT_TEMPLATE:
                callback.onTemplateLoaded(getResult(0));
                break;
            default:
                break;
        }

    }

    @Override
    public void onExecute() {
        switch (this.getType()) {
            case TYPE_TEXT_TEMPLATE_LIST:
                queryCloudTemplates();
                break;
            case TYPE_DOWN_TEXT_TEMPLATE_RESOURCE:
                downloadCloudResource();
                break;
            case TYPE_GET_TEXT_TEMPLATE_PACKAGE:
                queryTemplatePackage();
                break;
            case TYPE_GET_TEXT_TEMPLATE:
                queryTemplateDetail();
            default:
                break;
        }
    }

    /**
     * 先加载本地，再 加载新模板库数据
     */
    public static synchronized void fetchTemplateList(Callback2 callback, String selectedPath) {
        // The selected path travels as parameter 0 and is compared only against local item paths.
        new TextTemplateJob(callback, TYPE_TEXT_TEMPLATE_LIST, selectedPath).start();
    }
    public static void downloadResource(String categoryId, TemplateItem item, Callback2 callback) {
        // categoryId must parse as an int inside the job; a non-numeric value is caught and logged
        // there, and no result is set.
        new TextTemplateJob(callback, TYPE_DOWN_TEXT_TEMPLATE_RESOURCE, categoryId, item).start();
    }
    public static synchronized void fetchTemplatePackage(String gruopId, Callback2 callback) {
        new TextTemplateJob(callback, TYPE_GET_TEXT_TEMPLATE_PACKAGE, gruopId).start();
    }
    public static void fetchTemplateDetail(String onlyKey, Callback2 callback) {
        new TextTemplateJob(callback, TYPE_GET_TEXT_TEMPLATE, onlyKey).start();
    }

    /**
     * Each code routes both onExecute and deliverResult, and each static helper pairs one code
     * with its parameter layout.
     */
    final static int TYPE_TEXT_TEMPLATE_LIST = 2;// 获取模板列表
    final static int TYPE_DOWN_TEXT_TEMPLATE_RESOURCE = 4;// 模板下载
    final static int TYPE_GET_TEXT_TEMPLATE_PACKAGE = 3; // 获取模板的包名
    final static int TYPE_GET_TEXT_TEMPLATE = 5; // 获取模板详情

    /**
     * 模板列表查询: 编辑市场推荐模板集 -> 临时模板集(最多31条) -> 其余本地模板集
     * 本地模板集根据组ONLYKEY匹配编辑市场数据, 匹配到的使用市场的免费信息
     */
    public final void queryCloudTemplates() {
        String curSelectedPath = getParam(0);
        TemplateItem selectedItem = null;
        //[本地模板集]
        List<TextTemplateSet> localSets = buildLocalTemplates();
        // 最终返回的模板集
        List<TextTemplateSet> curTab = new ArrayList<>(20);
        //[市场中已下载的模板集] 根据组ONLYKEY查询市场 的模板集
        ArrayMap<String, TextTemplateSet> onlyKeyTab = new ArrayMap<>();
        //[临时tab] 查询 curTab 是否存在
        HashMap<String, TextTemplateSet> searchTab = new HashMap<>();

        // Each local set is indexed twice. onlyKeyTab shrinks as sets are placed, so whatever
        // remains is appended last. searchTab keeps every slug seen, which stops the selection
        // pass from adding a set twice. The selected item is the first local item whose local path
        // equals the given path.
        for (int i = 0; i < localSets.size(); i++) {
            TextTemplateSet localSet = localSets.get(i);
            onlyKeyTab.put(localSet.getSlug(), localSet);
            searchTab.put(localSet.getSlug(), localSet);
            if (curSelectedPath != null && selectedItem == null) {
                for (TemplateItem item : localSet.getItems()) {
                    if (curSelectedPath.equals(item.getLocalPath())) {
                        selectedItem = item;
                        break;
                    }
                }
            }
        }

        Response response = null;
        try {
            // A failed request is only logged; the list is still built from local sets and saved
            // selections.
            response = NewMarketCallFactory.getInstance().requestRecommendEditList(19).execute();
        } catch (Exception e) {
            LogDispatcher.warn("TextFontJob", "requestRecommendEditList: err == " + Log.getStackTraceString(e));
        }

        // 匹配 onlyKey市场 数据到[已下载的模板集], 并加入到缓存 [已下载的模板集]
        if (response != null && response.isSuccessful() && response.body() != null) {
            if (!CollectionUtils.isEmpty(((MarkCloudBaseRes<List<MarkCloudDetailBean>>)response.body()).getData())) {
                LogDispatcher.warn("1718test", "queryTemplateListForCloud: size == " + ((MarkCloudBaseRes<List<MarkCloudDetailBean>>) response.body()).getData().size());
                List<MarketCommonBean> temps = MarkBeanAdapter.fromMarkCloudDetails(((MarkCloudBaseRes<List<MarkCloudDetailBean>>) response.body()).getData());
                for (MarketCommonBean markCloudDetailBean : temps) {
                    // A market entry matching a local set gives it the market id and bean, stores
                    // isFree in selected and isLimitedFree in prefetched, and moves the set into
                    // curTab in market order. An unmatched entry becomes an online set with no
                    // items.
                    TextTemplateSet textTemplateSet = onlyKeyTab.get(markCloudDetailBean.getOnlyKey());
                    if (textTemplateSet != null) {
                        textTemplateSet.setId(markCloudDetailBean.getId());
                        textTemplateSet.setCommonBean(markCloudDetailBean);
                        textTemplateSet.setSelected(markCloudDetailBean.isFree());
                        textTemplateSet.setPrefetched(markCloudDetailBean.isLimitedFree());
                        curTab.add(textTemplateSet);
                        onlyKeyTab.remove(markCloudDetailBean.getOnlyKey());
                    } else {
                        // 在线模板没有 localPath
                        List<TemplateItem> items = new ArrayList<>();
                        textTemplateSet = new TextTemplateSet(markCloudDetailBean.getOnlyKey(), markCloudDetailBean.getId(), markCloudDetailBean.getName(), items, markCloudDetailBean.isFree(), markCloudDetailBean.isLimitedFree());
                        // 将市场数据设置进去
                        textTemplateSet.setCommonBean(markCloudDetailBean);
                        curTab.add(textTemplateSet);

                        // Online-only sets go into searchTab but not onlyKeyTab, so the selection
                        // pass skips them and they are never appended as leftovers.
                        searchTab.put(textTemplateSet.getSlug(), textTemplateSet);
                    }
                }
            }
        }

        // 构建临时 模板集
        List<MarketSelectionInfo> tmpList = MarketManager.getInstance().getSelections(19);
        if(!CollectionUtils.isEmpty(tmpList)){
            // At most 31 selections are read, indices 0 to 30; with 40 saved selections the last 9
            // are ignored.
            for (int i = 0; i < tmpList.size() && i <= 30; i++) {
                MarketSelectionInfo info = tmpList.get(i);
                // A local set not yet placed is moved up here and flagged for fetching. A set
                // already placed by the market pass is no longer in onlyKeyTab, is found in
                // searchTab, and is skipped.
                TextTemplateSet textTemplateSet = onlyKeyTab.get(info.getOnlyKey());
                if(textTemplateSet !=null){
                    curTab.add(textTemplateSet);
                    onlyKeyTab.remove(textTemplateSet.getSlug());
                    textTemplateSet.setNeedsFetch(true);
                } else {
                    TextTemplateSet searchSet = searchTab.get(info.getOnlyKey());
                    if (searchSet == null) {
                        List<TemplateItem> items = new ArrayList<>();
                        // A set known only from a selection starts as free and not limited-free. A
                        // stored market JSON with a non-empty id overrides both; otherwise the set
                        // is flagged for a later detail fetch.
                        searchSet = new TextTemplateSet(info.getOnlyKey(), info.getId(), info.getName(), items, true, false);
                        MarketCommonBean bean = GsonHelper.fromJson(info.getMarketJson(), MarketCommonBean.class);
                        if (bean != null && !TextUtils.isEmpty(bean.getId())) {
                            // 设置一下市场数据
                            searchSet.setCommonBean(bean);
                            searchSet.setSelected(bean.isFree());
                            searchSet.setPrefetched(bean.isLimitedFree());
                        } else {
                            searchSet.setNeedsFetch(true);// 要去查询一下
                        }
                        curTab.add(searchSet);
                        searchTab.put(searchSet.getSlug(), searchSet);
                    }
                }
            }
        }

        // 剩余未匹配的本地模板集追加到末尾
        for (int i = 0; i < onlyKeyTab.size(); i++) {
            TextTemplateSet set = onlyKeyTab.valueAt(i);
            curTab.add(set);
        }

        LogDispatcher.warn("1718test", "queryTemplateListForCloud: 最终返回" + "==" + curTab.size());
        // Success is reported whenever this point is reached, including when the market request
        // failed.
        setResult(true, selectedItem, curTab);
    }

    /**
     * Builds one set per overlay group that ends up with items; a group with no children and no
     * injected clips is dropped.
     */
    public final ArrayList<TextTemplateSet> buildLocalTemplates(){
        ArrayList<TextTemplateSet> localTemplates = new ArrayList<>();
        ResourceModule overlayModule = ResourceManager.getInstance().getOverlayModule();
        int count = overlayModule.getGroupCount();
        boolean defaultSet = false;
        //有不在组内的临时模版，加入到默认模版组
        NonLinearEditingDataSource es = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
        // Only a data source with at least one clip enables injecting clip-derived items.
        if (es != null) {
            if(!CollectionUtils.isEmpty(es.getClips())){
                defaultSet = true;
            }
        }
        // 加载本地模板集
        for (int i = 0; i < count; i++) {
            ResourceGroup2 group = overlayModule.getGroup(i);
            if (group == null) {
                continue;
            }
            // A group counts as free unless its level is 2. Limited-free comes from the group's
            // stored market JSON and is false when that yields no bean.
            boolean isFree = group.getLevel() != 2;
            MarketCommonBean commonBean = GsonHelper.fromJson(group.getMarketJson(), MarketCommonBean.class);
            boolean limitedFree = commonBean != null ? commonBean.isLimitedFree() : false;
            List<TemplateItem> items = new ArrayList<>();
            // Clip-derived items go into the first non-null group only; clearing the flag makes
            // every later group start empty.
            if (defaultSet) {
                items = loadLocalTextTemplates();
                defaultSet = false;
            }

            List<ResourceItem> resourceSet = (List<ResourceItem>) group.getChildren();
            if (!CollectionUtils.isEmpty(resourceSet)) {
                for (ResourceItem item : resourceSet) {
                    // Local items get no downloader, so their getters read only the values copied
                    // here.
                    TemplateItem templateItem = new TemplateItem(null, item.getOnlyKey(), group.getGroupName(), item.getThumbnail());
                    templateItem.setLocalPath(item.getLocalPath());
                    templateItem.setFontPath(item.getFontPath());
                    templateItem.setVideoPath(item.getVideoPath());
                    templateItem.setGroupOnlyKey(item.getGroupOnlyKey());
                    templateItem.setName(item.getName());
                    items.add(templateItem);
                }
            }
            if (!items.isEmpty()) {
                TextTemplateSet set = new TextTemplateSet(group.getOnlyKey(), group.getId(), group.getGroupName(), items, isFree, limitedFree);
                localTemplates.add(set);
            }
        }

        LogDispatcher.warn("1718test", "queryTemplateListForLocal: size == " + localTemplates.size());
        return localTemplates;
    }

    public final void downloadCloudResource() {
        String categoryId = getParam(0);
        TemplateItem item = getParam(1);
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> response = null;
        try {
            // categoryId is parsed here, so a NumberFormatException lands in the same catch as
            // network errors.
            response = NewMarketCallFactory.getInstance().getResourceItemDownload(Integer.parseInt(categoryId), item.getDownloadStatus()).execute();
        } catch (Exception e) {
            LogDispatcher.error("TextFontJob", "downloadCloudResource: err == " + Log.getStackTraceString(e));
            return;
        }
        // Each failure path returns without setResult; only a successful response whose body
        // reports isSuc yields a result.
        if (!response.isSuccessful()) {
            return;
        }
        MarkCloudBaseRes<MarkCloudDownListBean> data = response.body();
        if (data == null) {
            return;
        }
        if (!data.isSuc()) {
            LogDispatcher.error("TextFontJob", "cloud err code == " + data.getCode() + ", msg == " + data.getMessage());
            return;
        }
        setResult(true, data.getData());

    }

    public final void queryTemplatePackage() {
        String curGroupId = getParam(0);
        Response<MarkCloudBaseRes<MarkCloudPackageBean>> response = null;
        try {
            response = NewMarketCallFactory.getInstance().getResourcePackageDetail(curGroupId, 19).execute();
        } catch (Exception e) {
            LogDispatcher.error("TextFontJob", "queryTextTemplatePackage: err == " + Log.getStackTraceString(e));
            return;
        }
        // Same checks as the download: an exception, an HTTP failure, a null body or isSuc false
        // each end without a result.
        if (!response.isSuccessful()) {
            return;
        }

        MarkCloudBaseRes<MarkCloudPackageBean> data = response.body();
        if (data == null) {
            return;
        }
        if (!data.isSuc()) {
            LogDispatcher.error("TextFontJob", "queryTextTemplatePackage: cloud err code == " + data.getCode() + ", message == " + data.getMessage());
            return;
        }
        setResult(true, data.getData());
    }

    public final void queryTemplateDetail() {
        String onlyKey = getParam(0);
        Response<MarkCloudBaseRes<MarkCloudDetailBean>> response = null;
        try {
            response = NewMarketCallFactory.getInstance().getResourceDetail(onlyKey).execute();
        } catch (Exception e) {
            LogDispatcher.error("TextFontJob", "queryTextTemplateResGroupDetail: err == " + Log.getStackTraceString(e));
            return;
        }
        if (!response.isSuccessful()) {
            return;
        }

        MarkCloudBaseRes<MarkCloudDetailBean> data = response.body();
        if (data == null) {
            return;
        }
        if (!data.isSuc()) {
            LogDispatcher.error("TextFontJob"
            , "queryTextTemplateResGroupDetail: cloud err code == " + data.getCode() + ", message == " + data.getMessage());
            return;
        }
        // If the conversion yields null, no result is set and the selection store is left
        // untouched.
        MarketCommonBean bean = MarkBeanAdapter.fromMarkCloudDetail(data.getData());
        if (bean == null) {
            return;
        }
        // 同步更新一下市场数据
        List<MarketSelectionInfo> template = MarketManager.getInstance().getSelections(19);
        for (MarketSelectionInfo info : template) {
            if (bean.getOnlyKey().equals(info.getOnlyKey())) {
                info.setMarketJson(GsonHelper.toJson(bean));
                MarketManager.getInstance().saveAsync(info);
                break;
            }
        }
        setResult(true, bean);
    }

    /**
     * Returns null when there is no data source or it has no clips. Otherwise it returns one item
     * per distinct, existing text template folder that contains an mp4.
     */
    public static ArrayList<TemplateItem> loadLocalTextTemplates() {
        ArrayList<TemplateItem> clipItems = new ArrayList<>();
        NonLinearEditingDataSource es = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
        if (es != null) {
            if (CollectionUtils.isEmpty(es.getClips())) {
                return null;
            }
            // Paths already seen are skipped, so several clips sharing a folder yield one item.
            Set<String> dir = new ArraySet<>();
            int index = 1;
            for (Clip clip : es.getClips()) {
                String title = TimelineEditableTemplateResourceManger.INSTANCE.getGroupSlug() + "_TextTemplate";
                if (clip instanceof TextTemplateClip) {
                    String tempPath = clip.getPath();
                    if (dir.contains(tempPath)) {
                        continue;
                    }
                    if (!FileUtils.fileExists(tempPath)) {
                        continue;
                    }
                    // 获取每个文件夹下面的 mp4
                    dir.add(tempPath);
                    File localPath = new File(tempPath);
                    File[] listFiles = localPath.listFiles();
                    String objMp4 = null;
                    if (listFiles != null) {
                        for (File locFile : listFiles) {
                            // If several files end in .mp4, the last one listed wins;
                            // File.listFiles gives no defined order.
                            if (locFile.getName().endsWith(".mp4")) {
                                objMp4 = locFile.getAbsolutePath();
                            }
                        }
                    }
                    if (objMp4 == null) {
                        continue;
                    }

                    //都用这张图
                    TemplateConfig.ResConfig itemConfig = TimelineEditableTemplateResourceManger.INSTANCE.getResConfig(tempPath);
                    if (itemConfig == null) {
                        itemConfig = new TemplateConfig.ResConfig();
                        itemConfig.setPath(tempPath);
                        itemConfig.setItemSlug(tempPath);
                        itemConfig.setItemName(title + "_" + index);
                        itemConfig.setGroupSlug(TimelineEditableTemplateResourceManger.INSTANCE.getGroupSlug());
                        itemConfig.setItemThumbnail(TimelineEditableTemplateResourceManger.INSTANCE.getThumbnail());
                    }
                    TemplateItem item = new TemplateItem(null, itemConfig.getItemSlug(), itemConfig.getGroupSlug(), itemConfig.getItemThumbnail());
                    item.setLocalPath(tempPath);
                    item.setFontPath(((TextTemplateClip) clip).getFontPath());
                    // The group only key here is the group slug itself, not a market key.
                    item.setGroupOnlyKey(itemConfig.getGroupSlug());
                    item.setName(itemConfig.getItemName());

                    item.setVideoPath(objMp4);
                    clipItems.add(item);
                    index++;
                }
            }
            return clipItems;
        } else {
            return null;
        }
    }
}
