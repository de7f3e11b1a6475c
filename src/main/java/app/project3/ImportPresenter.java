/*
 * Runs the home screen's local side: it loads local projects and then appends cloud projects,
 * queries and launches purchases, routes promotion links by link type, and imports media that
 * other apps open or share. Listing first moves a cached project folder into project storage and
 * counts today's use, all on the io scheduler. For an import, each URI is resolved to a path and
 * probed for type, duration and estimated transcode size on the io scheduler. Back on the main
 * thread, the presenter either shows the media or creates a project and registers with the
 * asset-copy notifier. That notifier's callback later ends loading and shows a tip, a project or
 * an error. projectManager and onlineProjectHelper must be set before projects are loaded or
 * created.
 */
package app.project3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import app.ui.base2.BaseObserver;
import app.billing4.BillingManager;
import app.check.EditionChecker;
import app.config.StoragePaths;
import app.ui.base2.AppContext;
import app.db.ProjectDao;
import app.db.UsageRecord;
import app.link.DeepLinkHelper;
import app.log.LogDispatcher;
import app.core.MediaFileChecker;
import app.media2.UriPathResolver;
import app.media3.DeviceLimits;
import app.media4.MediaImporter;
import app.media4.MediaLoader;
import app.project.HomePresenter;
import app.project.HomeView;
import app.project2.EmptyProjectListListener;
import app.promotion.PromotionJob;
import app.punchin.PunchinManager;
import app.core.FileUtils;
import app.util6.ToastUtils;
import app.util2.AssetsCopyNotifier;
import app.util2.DiskUtils;
import app.util2.LocalProjectManager;
import app.util2.TimeFormat;

import canvas.style.CanvasHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soldaza.R;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 主页的纯本地化展示和交互操作相关
 */
public class ImportPresenter extends HomePresenter implements AssetsCopyNotifier.AssetsCopyCallback, PromotionJob.PromotionListener {
    public static final String TAG = "d";
    /**
     * Set through setProjectManager. It is read by loadProjects and both createProject methods, so
     * it must be set before either runs.
     */
    public LocalProjectManager projectManager;

    public int pageType;
    /**
     * True until the first "material" page entry has been reported as a first show. trackPageEnter
     * then sets it to false, and later entries are reported as repeat shows. The flag belongs to
     * this presenter instance.
     */
    public boolean materialTrackSent = true;
    public boolean editTrackSent = true;
    /**
     * Set through setOnlineProjectHelper. It is used in loadProjectList's main-thread callback to
     * fetch cloud projects after local ones are shown.
     */
    public OnlineProjectHelper onlineProjectHelper;

    public int getPageType() {
        return pageType;
    }

    /**
     * Asks the billing manager for one-time (in-app) purchases. The list goes to
     * showRestoredPurchases only if a view is still attached when the callback runs.
     */
    public void queryInAppPurchases() {
        BillingManager.getInstance().queryPurchases(BillingClient.SkuType.INAPP, new BillingManager.PurchaseCallback() {
            @Override
            public void onResult(List<Purchase> purchasesList) {
                if (getView() != null) {
                    getView().showRestoredPurchases(purchasesList);
                }
            }
        });
    }

    public OnlineProjectHelper getOnlineProjectHelper() {
        return onlineProjectHelper;
    }

    /**
     * Issues two independent billing queries. Each delivers its own callback to a different view
     * method: subscriptions to showPurchases and in-app items to showRestoredPurchases.
     */
    public void queryPurchases() {
        querySubscriptions();
        queryInAppPurchases();
    }

    public void querySubscriptions() {
        BillingManager.getInstance().queryPurchases(BillingClient.SkuType.SUBS, new BillingManager.PurchaseCallback() {
            @Override
            public void onResult(List<Purchase> list) {
                if (getView() != null) {
                    getView().showPurchases(list);
                }
            }
        });
    }

    /**
     * Runs loadProjects on the io scheduler and delivers on the main thread. The view receives the
     * list twice: first with local projects only, then with cloud projects appended. If the cloud
     * query fails or returns nothing, the first display stays.
     */
    public void loadProjectList() {
        io.reactivex.Observable.<ArrayList<Project>>create(e -> loadProjects(e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ArrayList<Project>>() {
                    @Override
                    public void onNext(ArrayList<Project> projects) {
                        if (getView() == null) {
                            return;
                        }
                        getView().showProjects(projects);

                        // 加载完本地项目之后，加载云端项目
                        onlineProjectHelper.queryCloudProjects(new EmptyProjectListListener() {
                            @Override
                            public void onProjectsLoaded(boolean success, ArrayList<Project> cloudProjectList) {
                                LogDispatcher.debug(TAG, "onQueryCloudItemListCallback(), isSuccess: " + success
                                        + ", list size: " + (cloudProjectList == null ? 0 : cloudProjectList.size()));
                                if (getView() == null) {
                                    return;
                                }

                                if (success && !CollectionUtils.isEmpty(cloudProjectList)) {
                                    // Appends to the same list instance already passed to
                                    // showProjects, then passes that instance again.
                                    projects.addAll(cloudProjectList);
                                    getView().showProjects(projects);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The cache is migrated before the project list is read so that moved projects are included.
     * Each load also counts one daily use. Only onNext is emitted, with no onComplete.
     */
    private void loadProjects(io.reactivex.ObservableEmitter<ArrayList<Project>> e) throws Exception {
        cleanProjectCache();
        ArrayList<Project> projectList = projectManager.getProject();
        recordDailyUsage();
        e.onNext(projectList);
    }

    /**
     * Moves the "project" folder under the external cache directory into project storage. The
     * source is deleted only when copyDirectory reports success, so after a failure the cached
     * copy stays and the next load tries again.
     */
    public final void cleanProjectCache() {
        String sourcePath = AppContext.getInstance().getApplication().getExternalCacheDir() + File.separator + "project";
        File folder = new File(sourcePath);

        if (folder.exists() && folder.isDirectory()) {
            String targetPath = StoragePaths.getProjectPath();
            boolean isSuccess = copyDirectory(sourcePath, targetPath);
            if (isSuccess) {
                FileUtils.deleteDir(folder);
            }
        }
    }

    /**
     * 复制整个目录的内容
     *
     * @param sourceDir 待复制目录的目录名
     * @param targetDir 目标目录名
     * @return 如果目录複製成功返回true, 否则返回false
     */
    public static boolean copyDirectory(String sourceDir, String targetDir) {
        FileOutputStream output = null;
        FileInputStream input = null;
        try {
            File target = new File(targetDir);
            if (!(target.exists() && target.isDirectory())) {
                if (!target.mkdirs()) {
                    return false;
                }
            }
            File source = new File(sourceDir);
            String[] file = source.list();
            File temp = null;
            // A missing, unreadable or empty source counts as failure. This is also why a
            // recursive call fails for an empty subdirectory.
            if (file == null || file.length <= 0) {
                return false;
            }

            for (int i = 0, len = file.length; i < len; i++) {
                if (sourceDir.endsWith(File.separator)) {
                    temp = new File(sourceDir + file[i]);
                } else {
                    temp = new File(sourceDir + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    String targetFile = targetDir + File.separator + temp.getName();
                    // Project files are not copied raw, because the paths stored inside them must
                    // point at the new location.
                    if (temp.getName().endsWith(".project")) {
                        String data = FileUtils.readFile(temp);
                        // Replaces every occurrence, so ".../cache/project/a.mp4" becomes
                        // ".../files/project/a.mp4".
                        data = data.replace("/cache", "/files");
                        FileUtils.writeFile(targetFile, data);
                        continue;
                    }
                    // Each stream pair is closed after its copy; finally closes the pair still
                    // open if a copy fails.
                    input = new FileInputStream(temp);
                    output = new FileOutputStream(targetFile);
                    // Copies in 4096-byte chunks. Only the readLen bytes of each read are written,
                    // so the last partial chunk is copied exactly.
                    byte[] b = new byte[1024 * 4];
                    int readLen = 0;
                    while ((readLen = input.read(b)) != -1) {
                        output.write(b, 0, readLen);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {
                    // A failed subdirectory copy makes this call fail as well; an empty
                    // subdirectory has nothing to copy, so it does not.
                    if (!copyDirectory(sourceDir + "/" + file[i], targetDir + "/" + file[i])) {
                        String[] children = temp.list();
                        if (children == null || children.length > 0) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Dispatches on the type parsed from the banner's jump URL. With type 1 it tracks a purchase
     * event, then offers a purchase for a purchase link that carries both "sku" and "type". Type 0
     * opens the banner target, but only inside the home page activity. Type 2 opens the URL. Type
     * 3 starts a Punchin subscription. Other types do nothing.
     */
    public void openPromotion(Activity activity, PromotionConfig promotionConfig) {
        String jumpUrl = promotionConfig.getBanner_config().getJump_url();
        int id = promotionConfig.getId();
        int linkType = DeepLinkHelper.parseLinkType(jumpUrl);
        if (linkType == -1) {
            LogDispatcher.debug(TAG, "无效链接");
            return;
        }
        if (1 == linkType) {
            // A tracking failure is swallowed, so the purchase flow below still runs.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("banner_id", promotionConfig.getId());
                jsonObject.put("banner_scene", "material");
                TrackEventUtils.trackJsonEvent("promotion_banner_purchase", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DeepLinkHelper.isPurchaseLink(jumpUrl)) {
                Uri purchaseUri = Uri.parse(jumpUrl);
                String skuId = purchaseUri.getQueryParameter("sku");
                String type = purchaseUri.getQueryParameter("type");
                if (TextUtils.isEmpty(skuId) || TextUtils.isEmpty(type)) {
                    return;
                }
                // Only the two billing SKU types are handled. Any other "type" value leaves the
                // link without effect.
                if (BillingClient.SkuType.INAPP.equals(type)) {
                    launchPurchase(BillingClient.SkuType.INAPP, skuId, activity, id);
                }
                if (BillingClient.SkuType.SUBS.equals(type)) {
                    launchPurchase(BillingClient.SkuType.SUBS, skuId, activity, id);
                }
            }
        } else if (0 == linkType) {
            if (activity instanceof HomePageActivityNewSinceV570) {
                // The activity is passed both as the context and as the second callback argument.
                DeepLinkHelper.openBannerTarget((HomePageActivityNewSinceV570) activity, Uri.parse(jumpUrl), 2, id, (HomePageActivityNewSinceV570) activity);
            }
        } else if (2 == linkType) {
            DeepLinkHelper.openUrl(activity, jumpUrl);
        } else if (3 == linkType) {
            Uri uri = Uri.parse(jumpUrl);
            String link = uri.getQueryParameter("page");
            String skuId = uri.getQueryParameter("sku");
            String type = uri.getQueryParameter("type");
            // All three query parameters must be present. Only the pairing of page "Punchin" with
            // a subscription type launches anything.
            if (TextUtils.isEmpty(link) || TextUtils.isEmpty(skuId) || TextUtils.isEmpty(type)) {
                return;
            }
            if ("Punchin".equals(link) && type.equals(BillingClient.SkuType.SUBS)) {
                PunchinManager.getInstance().launchSubscription(activity, skuId, promotionConfig.getId());
            }
        }
    }

    /**
     * Does not start billing itself. It fetches SKU details for skuId and hands the first entry,
     * with configId, to showSkuDetails. A non-OK response, a null list or an empty list ends
     * silently.
     */
    public final void launchPurchase(@BillingClient.SkuType final String skuType, String skuId, final Activity activity, final int configId) {
        BillingManager.getInstance().querySkuDetails(skuType, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||
                        skuDetailsList == null || skuDetailsList.size() <= 0) {
                    return;
                }
                SkuDetails sku = skuDetailsList.get(0);
                // The instanceof test also rejects a null view, so no separate null check is
                // needed.
                if (sku != null && getView() instanceof HomeView) {
                    getView().showSkuDetails(sku, configId);
                }
            }
        }, skuId);
    }

    public void setOnlineProjectHelper(OnlineProjectHelper onlineProjectHelper) {
        this.onlineProjectHelper = onlineProjectHelper;
    }

    public void setProjectManager(LocalProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    /**
     * Reports nothing when neither images nor videos were imported. The category is the share
     * variant for drags and the open variant otherwise. The label is "pic_video" when both kinds
     * are present, "pic" when only images are, and "video" when only videos are. Two fixed
     * import-count events follow in every reported case.
     */
    public final void trackImportResult(boolean hasImage, boolean hasVideo, boolean isDrag) {
        if (!hasImage && !hasVideo) {
            return;
        }
        TrackEventUtils.trackEvent(
                isDrag ? "system_channel_share" : "system_channel_open_toast",
                isDrag ? "system_channel_share_clips" : "system_channel_open_clips",
                (hasImage && hasVideo) ? "pic_video" : (hasImage ? "pic" : "video"));
        TrackEventUtils.trackEvent("Import_Data", "Import_Num",
                "system");
        TrackEventUtils.reportEvent("import_data", "import_num",
                "system");
    }

    public void trackHomeClick() {
        LiteTrackManager.getInstance().trackClick("click_home_material");
    }

    /**
     * The first "material" or "edit" entry for this presenter is sent as a first show; "material"
     * also sends a first-click event. Later entries are sent as repeat shows. Other names skip
     * both branches. Every name ends in trackPage, and pageName must be non-null because equals is
     * called on it.
     */
    public void trackPageEnter(String pageName) {
        if (pageName.equals("material")) {
            if (materialTrackSent) {
                LiteTrackManager.getInstance().trackPageShow(true, pageName);
                LiteTrackManager.getInstance().trackFirstClick("click_home_material");
                materialTrackSent = false;
            } else {
                LiteTrackManager.getInstance().trackPageShow(false, pageName);
            }
        } else if (pageName.equals("edit")) {
            if (editTrackSent) {
                LiteTrackManager.getInstance().trackPageShow(true, pageName);
                editTrackSent = false;
            } else {
                LiteTrackManager.getInstance().trackPageShow(false, pageName);
            }
        }
        trackPage(pageName);
    }

    public void trackPage(String pageName) {
        LiteTrackManager.getInstance().trackPage(pageName);
    }

    /**
     * Keys usage by today's formatted date. If any record exists for that date, its count is
     * increased; otherwise a record with count 1 is inserted. It is called from loadProjects, so
     * each project-list load adds one.
     */
    public final void recordDailyUsage() {
        ProjectDao projectDao = AppDatabase.getInstance(app.ui.base2.AppContext.getContext())
                .getProjectDao();
        String currentDate = TimeFormat.formatDate(System.currentTimeMillis());
        List<UsageRecord> usageRecords = projectDao.queryByDate(currentDate);
        if (usageRecords != null && usageRecords.size() > 0) {
            LogDispatcher.info(TAG, "update count");
            projectDao.increaseCount(currentDate);
        } else {
            projectDao.insert(new UsageRecord(currentDate, 1L));
        }
    }

    @Override
    public void onBannerConfigLoaded(boolean success, ArrayList<PromotionConfig> data) {
        LogDispatcher.error("1718test", "onLoadBannerResult: suc == " + success + ", data == " + JsonUtils.toJson(data));
        if (success && !CollectionUtils.isEmpty(data)) {
            HomeView homeView = getView();
            if (homeView != null) {
                homeView.showPromotions(data);
            }
        }
    }

    @Override
    public void onPopConfigLoaded(boolean success, ArrayList<PromotionConfig> data) {
    }

    @Override
    public void onAssetsCopyCallback(boolean isSuccess, SparseArray<Object> extras) {
        HomeView homeView = getView();
        if (homeView == null) {
            return;
        }
        homeView.showLoading(false);
        if (!isSuccess) {
            return;
        }

        int type = (int) extras.get(0);
        switch (type) {
            case 2:
                String projectId = (String) extras.get(1);
                homeView.showTip(projectId, (boolean) extras.get(2));
                break;
            case 3:
                homeView.showProjectDetail((Project) extras.get(1));
                break;
            case 1:
                homeView.showError((String) extras.get(1));
                break;
        }
    }

    public void createProjectFromPath(String path, boolean isDrag) {
        HomeView homeView = getView();
        if (homeView == null) {
            return;
        }

        // The canvas size comes from the media at path. The name is today's date as year-month-day
        // with hyphens.
        Size size = CanvasHelper.getMediaSize(path);
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
        Project project = projectManager.createProject(
                name, size.mWidth, size.mHeight, isDrag ? 11 : 10);
        // When registration with kind 1 is accepted, loading stays on until onAssetsCopyCallback
        // runs. When it is refused, the error is shown at once with the project id.
        if (AssetsCopyNotifier.getInstance().register(this,
                1, project.getProjectId())) {
            homeView.showLoading(true);
        } else {
            homeView.showLoading(false);
            homeView.showError(project.getProjectId());
        }
    }

    /**
     * inputs must be non-empty, because the canvas size is taken from the first item; importUris
     * only calls this with a non-empty list. The project type is 12 for a drag and 13 otherwise.
     */
    public void createProjectFromMedia(ArrayList<MediaResourceInfo> inputs, boolean isDrag) {
        HomeView homeView = getView();
        if (homeView == null) {
            return;
        }

        Size size = CanvasHelper.getMediaSize(inputs.get(0).path);
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
        Project project = projectManager.createProject(
                name, size.mWidth, size.mHeight, isDrag ? 12 : 13);
        // 本地资源准备
        MediaImporter.getDefault().setResources(inputs);
        // Resources are handed to the importer before registering with kind 2. If registration is
        // refused, the tip is shown directly, the same result that callback kind 2 would produce.
        if (AssetsCopyNotifier.getInstance().register(this,
                2, project.getProjectId(), isDrag)) {
            homeView.showLoading(true);
        } else {
            homeView.showLoading(false);
            homeView.showTip(project.getProjectId(), isDrag);
        }
    }

    /**
     * Imports the single URI in the intent's data as a non-drag import. If parsing or starting the
     * import throws, loading is simply turned off.
     */
    public void handleIntentData(Intent intent) {
        HomeView homeView = getView();
        if (homeView == null) {
            return;
        }

        homeView.showLoading(true);
        ArrayList<Uri> uris = new ArrayList<>(1);
        try {
            uris.add(Uri.parse(intent.getDataString()));
            importUris(uris, false);
        } catch (Exception e) {
            homeView.showLoading(false);
        }
    }

    /**
     * A null or empty list tracks the toast event and turns off loading without starting any work.
     * Otherwise collectMediaInfo runs on the io scheduler, and its single-entry map is handled on
     * the main thread.
     */
    public final void importUris(ArrayList<Uri> uris, boolean isDrag) {
        if (CollectionUtils.isEmpty(uris)) {
            TrackEventUtils.trackEvent(isDrag ? "system_channel_share_toast" : "system_channel_open_toast", "", "");
            HomeView homeView = getView();
            if (homeView == null) {
                return;
            }
            homeView.showLoading(false);
            return;
        }
        io.reactivex.Observable.<ArrayMap<Long, ArrayList<MediaResourceInfo>>>create(e -> collectMediaInfo(uris, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ArrayMap<Long, ArrayList<MediaResourceInfo>>>() {
                    @Override
                    public void onNext(ArrayMap<Long, ArrayList<MediaResourceInfo>> data) {
                        HomeView homeView = getView();
                        if (homeView == null) {
                            return;
                        }
                        homeView.showLoading(false);

                        // No accepted media means the whole import is treated as an unsupported
                        // format.
                        if (data == null || CollectionUtils.isEmpty(data.valueAt(0)) // 资源不存在
                                || uris == null) {
                            TrackEventUtils.trackEvent(isDrag ? "system_channel_share_toast" : "system_channel_open_toast", "", "");
                            ToastUtils.show(AppContext.getInstance().getContext(),
                                    R.string.unsupported_format);
                            return;
                        }

                        // 部分资源不支持时提示，其余资源继续导入
                        if (uris.size() > data.valueAt(0).size()
                                && data.valueAt(0).size() < DeviceLimits.getPreviewFrameCount()) {
                            ToastUtils.show(AppContext.getInstance().getContext(),
                                    R.string.unsupported_format);
                        }

                        // 统计导入的资源类型
                        boolean hasImage = false;
                        boolean hasVideo = false;
                        // Type 1 marks an image and type 2 a video, as set by probeMediaInfo. The
                        // loop stops once both kinds are found.
                        for (MediaResourceInfo mediaResourceInfo : data.valueAt(0)) {
                            if (mediaResourceInfo.type == 1) {
                                hasImage = true;
                            }
                            if (mediaResourceInfo.type == 2) {
                                hasVideo = true;
                            }
                            if (hasImage && hasVideo) {
                                break;
                            }
                        }
                        // 需要跟踪pic、video、pic_video
                        trackImportResult(hasImage, hasVideo, isDrag);

                        // The key is the summed transcode size estimate. If free space is below
                        // it, the media list is handed to the view instead of a project being
                        // created.
                        long value = data.keyAt(0);
                        if (DiskUtils.getAvailableSpace() < value) {
                            homeView.showMediaResources(data.valueAt(0), isDrag);
                        } else {
                            // 创建project并拷贝资源
                            createProjectFromMedia(data.valueAt(0), isDrag);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        HomeView homeView = getView();
                        if (homeView == null) {
                            return;
                        }
                        homeView.showLoading(false);
                    }
                });
    }

    /**
     * Resolves each URI to a path through a file provider authority chosen by edition, then probes
     * it. Rejected items (null probe result) are skipped and do not add size. Once the accepted
     * count reaches the device cap, the remaining URIs are never probed. The single emitted map
     * holds the total size as its only key and the accepted list as its value. The list may be
     * empty with key 0.
     */
    private void collectMediaInfo(ArrayList<Uri> uris, io.reactivex.ObservableEmitter e) throws Exception {
        long result = 0L;
        long time1 = System.currentTimeMillis();
        ArrayList<MediaResourceInfo> data = new ArrayList<>(uris.size());
        for (Uri uri : uris) {
            long time11 = System.currentTimeMillis();
            // uri转本地路径
            String path;
            if (EditionChecker.isFullEdition()) {
                path = UriPathResolver.getPath(AppContext.getInstance().getContext(),
                        uri, "com.cydalin.soldaza.phone.fileProvider");
            } else {
                path = UriPathResolver.getPath(AppContext.getInstance().getContext(),
                        uri, "com.cydalin.filmoragolite.phone.fileProvider");
            }
            LogDispatcher.error("1718test", "uri转path耗时 == " + (System.currentTimeMillis() - time11)
                    + "ms, uri == " + uri.toString() + ", uri.getpath == " + uri.getPath() + ", path == " + path);

            long time2 = System.currentTimeMillis();
            MediaResourceInfo mediaResourceInfo = new MediaResourceInfo();
            mediaResourceInfo.path = path;

            // 判断是否需要转码
            Long temp = probeMediaInfo(mediaResourceInfo);
            if (temp == null) continue;
            result += temp;
            LogDispatcher.error("1718test", "path转info耗时 == " + (System.currentTimeMillis() - time2)
                    + "ms, 转码大小 == " + temp);
            data.add(mediaResourceInfo);
            if (data.size() >= DeviceLimits.getPreviewFrameCount()) {
                // 限制数量
                break;
            }
        }
        ArrayMap<Long, ArrayList<MediaResourceInfo>> arrayMap = new ArrayMap<>(1);
        arrayMap.put(result, data);
        LogDispatcher.error("1718test", "总耗时 == " + (System.currentTimeMillis() - time1)
                + "ms, 是否需要转码 == " + result);
        e.onNext(arrayMap);
    }

    /**
     * Reads one EXTRA_STREAM URI when singleImage is set, and the whole EXTRA_STREAM list
     * otherwise. Both are imported as drag imports. If the list extra is missing, the null list
     * takes importUris' empty path.
     */
    public void handleIntentStream(Intent intent, boolean singleImage) {
        HomeView homeView = getView();
        if (homeView == null) {
            return;
        }

        homeView.showLoading(true);
        ArrayList<Uri> uris;
        if (singleImage) {
            uris = new ArrayList<>(1);
            uris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        } else {
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        importUris(uris, true);
    }

    /**
     * Fills type, duration, endUs and name in info. It returns null to reject the item, or
     * otherwise the number of bytes that would need transcoding (0 when none). Images get type 1
     * and a fixed duration of 3000. Their full file size counts when the bitmap exceeds the
     * importer's maximum side. For "/a/b.jpg" the name is "b".
     */
    public final Long probeMediaInfo(MediaResourceInfo info) {
        long needTranscodingSize = 0L;
        if (MediaLoader.isImageExtension(info.path)) {
            info.type = 1;
            info.duration = 3000L;
            info.endUs = info.duration;
            info.name = info.path.substring(info.path.lastIndexOf("/") + 1, info.path.lastIndexOf("."));
            // 图片尺寸超出限制时，计入文件大小
            if (MediaFileChecker.isBitmapTooLarge(info.path, MediaImporter.maxSide, MediaImporter.maxSide)) {
                needTranscodingSize = FileUtils.getFileSize(info.path);
            }
        } else {
            HashMap<Integer, String> metadata = MediaLoader.extractMetadata(info.path,
                    MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
                    MediaMetadataRetriever.METADATA_KEY_DURATION,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // Without metadata the file is neither a known image nor readable media, so it is
            // rejected.
            if (metadata == null) {
                // 不支持的资源类型
                return null;
            }

            boolean wider;
            String mimeType;
            try {
                // The media counts as oversized only when both width and height exceed maxSide. A
                // missing or non-numeric dimension rejects the file.
                wider = Integer.parseInt(metadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) > MediaImporter.maxSide
                        && Integer.parseInt(metadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)) > MediaImporter.maxSide;
                mimeType = metadata.get(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
                // 不支持的资源类型
                return null;
            }
            // 异常视频资源，提前过滤
            if (wider && !MediaLoader.isSupportedVideo(mimeType)) {
                // 不支持的资源类型
                return null;
            }

            // The extractor is released in the finally block on every path, including the returns
            // inside the loop.
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(info.path);
                // 查找视频轨道
                for (int index = 0; index < extractor.getTrackCount(); index++) {
                    String inputMimeType = extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME);
                    // The first track whose MIME type starts with "video" decides the result.
                    // Files with no such track, such as audio-only files, are rejected.
                    if (inputMimeType.startsWith("video")) {
                        // 发现存在视频轨道，直接保留视频资源
                        info.type = 2;
                        // Duration is in milliseconds, which is why it is divided by 1000 for the
                        // estimate. A non-numeric value is caught below and rejects the file.
                        info.endUs = info.duration = Long.parseLong(metadata.get(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        info.name = info.path.substring(info.path.lastIndexOf("/") + 1, info.path.lastIndexOf("."));
                        if (wider) {
                            // 计算转码后的视频大小，决策空间是否足够
                            try {
                                // For oversized video, the estimate uses the bitrate and the
                                // duration in seconds. If the bitrate is missing, the item is kept
                                // and counts as 0.
                                int bitrate = Integer.parseInt(metadata.get(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                                return DiskUtils.estimateTranscodeSize(bitrate, info.duration / 1000L);
                            } catch (Exception e) {
                                // 码率不可用时不计算转码大小
                                return needTranscodingSize;
                            }
                        }
                        return needTranscodingSize;
                    }
                }
                // 本地视频资源不存在视频轨道，视为非法资源
                return null;
            } catch (Exception e) {
                // 不支持的资源类型
                return null;
            } finally {
                extractor.release();
            }
        }
        return needTranscodingSize;
    }

    /**
     * Chooses the permission set by type: 2 adds camera and audio to storage, 9 asks for the
     * launcher shortcut permissions, and any other type asks for storage read and write only. The
     * view performs the check. The returned boolean is false on every path, so callers get the
     * outcome through the view.
     */
    public boolean requestPermissions(int type) {
        String[] permission;
        if (type == 2) {
            permission = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else if (type == 9) {
            permission = new String[]{
                    "com.android.launcher.permission.INSTALL_SHORTCUT",
                    "com.android.launcher.permission.UNINSTALL_SHORTCUT"
            };
        } else {
            permission = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        getView().checkPermissions(permission, type);
        return false;
    }

    /**
     * Uses the same type-to-permission mapping as requestPermissions, but routes to
     * showPermissionRationale along with tag. It also returns false on every path.
     */
    public boolean requestPermissionsWithTag(int type, String tag) {
        String[] permission;
        if (type == 2) {
            permission = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        } else if (type == 9) {
            permission = new String[]{
                    "com.android.launcher.permission.INSTALL_SHORTCUT",
                    "com.android.launcher.permission.UNINSTALL_SHORTCUT"
            };
        } else {
            permission = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        getView().showPermissionRationale(permission, type, tag);
        return false;
    }
}
