/*
 * Holds the pop promotion list delivered by PromotionJob and decides, per page type, whether a
 * promotion can be shown. init starts the request, and onPopConfigLoaded replaces the list on a
 * non-empty success. Pages call hasPromotion, which picks the first matching config, makes sure
 * its image has been downloaded to the external cache, and checks expiry, hourly spacing and click
 * count. showPop then passes a display gate and launches the promotion or ad activity. recordClick
 * stores click counts and times per promotion id as JSON in preferences.
 */
package app.promotion;

import android.app.Activity;
import android.text.TextUtils;

import com.soldaza.phone.business.promotion.adv.AdvActivity;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.business.promotion.bean.PromotionConfig.FilterConfigBean;
import com.soldaza.phone.business.promotion.bean.PromotionLocalRecord;
import com.soldaza.phone.business.promotion.promotion.PromotionActivity;
import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.utils.CollectionUtils;

import app.log.LogDispatcher;
import app.profeature.RemoteFlags;
import app.util2.GuideDisplayGate;
import app.ui.base2.AppContext;
import download.FileDownloader;
import utils.PreferenceUtils;
import app.runtime.AppRuntime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面对应的广告推广配置类
 */
public class PromotionManager implements PromotionJob.PromotionListener {
  public static final String TAG = "d";
  /**
   * 推广Pop配置列表
   */
  public List<PromotionConfig> promotions;

  public PromotionManager() {
  }

/**
 * 初始化并请求POP配置
 */
  public void init() {
    // Results arrive later in onPopConfigLoaded, so findPromotionForPage finds nothing until then.
    if (promotions == null) {
      promotions = new ArrayList<>();
    }
    PromotionJob.requestPop(this);
  }

  /**
   * 请求pop的回调
   *
   * @param isSuc  请求是否成功
   * @param pops 服务器返回的数据列表
   */
  @Override
  public void onPopConfigLoaded(boolean isSuc, ArrayList<PromotionConfig> pops) {
    // A failed or empty response keeps the previous list; only a non-empty success replaces it
    // entirely.
    if (!isSuc) {
      return;
    }
    if (promotions == null) {
      promotions = new ArrayList<>();
    }
    if (CollectionUtils.isEmpty(pops)) {
      return;
    }
    promotions.clear();
    promotions.addAll(pops);
  }

  /**
   * 根据页面类型找到需要弹窗的推广
   *
   * @return PromotionConfig
   */
  public final PromotionConfig findPromotionForPage(int tackPageType) {
    if (promotions == null || promotions.isEmpty()) {
      return null;
    }
    // If the remote A/B id matches any entries, only those are searched, otherwise the whole list
    // is. With ids 7 and 9 and flag 9 only entry 9 is checked, and with flag 0 both are.
    List<PromotionConfig> list = filterByAbTest();
    LogDispatcher.debug(TAG, "checkPopABTest list = " + JsonUtils.toJson(list));
    List<PromotionConfig> source = CollectionUtils.isEmpty(list) ? promotions : list;
    for (PromotionConfig promotion : source) {
      List<Integer> showPages = promotion.getShow_pages();
      if (showPages == null) continue;
      // 根据服务器返回的需要显示该图的页面判断是否在上面
      if (showPages.contains(tackPageType)) {
        return promotion;
      }
    }
    return null;
  }

  //返回的不一定是本地图片，有可能是网络图片
  public String getLocalImagePath(String imgUrl) {
    // Builds the completed download's name from the text after the last slash, so .../img/b.png
    // maps to downloaded_b.png in the external cache; if that file is absent, the URL is returned
    // unchanged.
    String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
    fileName = "downloaded_" + fileName;
    File cacheDir = AppContext.getContext().getExternalCacheDir();
    File file = new File(cacheDir, fileName);
    if (file.exists()) {
      return file.getPath();
    } else {
      return imgUrl;
    }
  }

  public boolean hasPromotion(int tackPageType) {
    return tryShowPop(tackPageType);
  }

  public int getShowType(int tackPageType) {
    return getPopType(tackPageType);
  }

  public int getPopType(int tackPageType) {
    PromotionConfig launchBanner = findPromotionForPage(tackPageType);
    if (launchBanner == null || launchBanner.getPop_config() == null) {
      return 1;
    }
    return launchBanner.getPop_config().getPop_type();
  }

  /**
   * 通过AB test筛选出来对应的资源类型
   *
   * @return 原信息列表
   */
  public final List<PromotionConfig> filterByAbTest() {
    List<PromotionConfig> result = new ArrayList<>();
    long abTestId = RemoteFlags.getPromotionPopConfig();
    LogDispatcher.debug(TAG, "pop abtest id =" + abTestId);
    // A non-positive flag means no A/B selection, and the empty result makes the caller fall back
    // to all promotions. The loop expects promotions to be non-null, which findPromotionForPage
    // checks before calling.
    if (abTestId <= 0) {
      return result;
    }
    for (PromotionConfig o : promotions) {
      if (o == null) continue;

      if (abTestId == o.getId()) {
        result.add(o);
      }
    }
    return result;
  }

  /**
   * 展示推广Pop
   * <p>
   * 1、根据最新请求到的数据组合推广实体
   * 2、显示
   *
   * @param activity 需要展示的activity
   */
  public boolean showPop(Activity activity, int tackPageType) {
    if (activity == null) {
      return false;
    }
    PromotionConfig promotionBean = findPromotionForPage(tackPageType);
    // No matching promotion, or a promotion without pop_config, returns true without launching
    // anything; only a refused gate returns false.
    if (promotionBean == null) return true;
    PromotionConfig.PopConfigBean configBean = promotionBean.getPop_config();
    if (configBean != null) {
      final int popType = configBean.getPop_type();
      // 推广页与广告页对应不同的展示类型
      int printType = popType == 1 ? 4 : 3;
      boolean show = GuideDisplayGate.getInstance().shouldShowGuide(printType, activity.getClass().getSimpleName());
      if (!show) {
        return false;
      }
      if (popType == 1) {
        PromotionActivity.start(activity, promotionBean);
      } else if (popType == 2) {
        AdvActivity.start(activity, promotionBean);
      }
    }
    return true;
  }

  /**
   * 记录点击Pop按钮的次数以及时间
   *
   * @param promotionConfig 需要展示的Pop实体
   * @param clickTime       点击时间 毫秒数
   */
  public void recordClick(PromotionConfig promotionConfig, long clickTime) {
    if (promotionConfig == null) {
      return;
    }
    // Reads the stored record, or a fresh one with zero clicks the first time, increments the
    // count and writes the record back as JSON under its own tag.
    PromotionLocalRecord record = getPromotionRecord(promotionConfig);
    int clickCount = record.getClickCount();
    record.setClickCount(++clickCount);
    record.setLastClickTimeStamp(clickTime);
    PreferenceUtils.putString(record.getPromotionTag(), new Gson()
        .toJson(record));
  }

  /**
   * 获取推广的点击信息
   * <p>
   * 1、构造SharePreference的KEY
   * 2、根据KEY取值
   * 3、判断空值
   * 4、组装为实体返回
   *
   * @param promotionConfig 需要点击次数的Pop推广
   * @return PromotionLocalRecord pop推广点击记录
   */
  public PromotionLocalRecord getPromotionRecord(PromotionConfig promotionConfig) {
    if (promotionConfig == null) {
      return null;
    }
    // Id 42 gives the key promotion_id_42; an absent or empty value yields zero clicks and a last
    // click time of 0.
    String tag = "promotion_id_" + promotionConfig.getId();
    String json = PreferenceUtils.getString(tag, "");
    if (TextUtils.isEmpty(json)) {
      return new PromotionLocalRecord(0, 0L, tag);
    } else {
      final Gson gson = new Gson();
      return gson.fromJson(json, PromotionLocalRecord.class);
    }
  }

  /**
   * 是否可以显示POP
   *
   * @return 是否能显示
   */
  public boolean isAvailable(PromotionConfig promotionConfig) {
    if (promotionConfig.getRemaining_seconds() <= 0) {
      LogDispatcher.debug(TAG, "getCurrentRemainTimeSecs() <= 0");
      return false;
    }
    // An unexpired config passes when either limit is absent or cleared; it fails only when both
    // the frequency limit and the product limit still apply.
    return hasNoFrequencyLimit(promotionConfig)
        || hasNoProductFilter(promotionConfig);
  }

  public boolean tryShowPop(int tackPageType) {
    PromotionConfig promotionBean = findPromotionForPage(tackPageType);
    if (promotionBean == null) return false; //没有命中POP web配置

    // prepareImage succeeds only once the downloaded file exists, so the first call starts the
    // download and returns false. When the rename succeeds, the download posts
    // home_page_pop_download_success with the page type.
    if (!prepareImage(promotionBean, tackPageType)) return false;
    return passesPopLimits(promotionBean);
  }

  public final boolean passesPopLimits(PromotionConfig promotionConfig) {
    if (promotionConfig.getRemaining_seconds() <= 0) {
      LogDispatcher.debug(TAG, "getCurrentRemainTimeSecs() <= 0");
      return false;
    }
    PromotionLocalRecord promotionShowInfo = getPromotionRecord(promotionConfig);
    if (promotionShowInfo == null) {
      LogDispatcher.debug(TAG, "promotionShowInfo == null");
      return true;
    }

    PromotionConfig.PopConfigBean popBean = promotionConfig.getPop_config();
    if (popBean == null) {
      return false;
    }
    int popFrequency = popBean.getPop_frequency();
    if (popFrequency <= 0) {
      return false;
    }
    // pop_frequency is in hours: 24 gives 86,400,000 ms, so a click 10 hours ago fails this check.
    // With no stored click, the last time is 0 and the gap is measured from the epoch.
    long mills = 60 * 60L * 1000L * popFrequency;
    long now = System.currentTimeMillis();
    long lastTime = promotionShowInfo.getLastClickTimeStamp();
    long deta = now - lastTime;
    if (mills > deta) {
      return false;
    }

    int clickCount = promotionShowInfo.getClickCount();
    int popTimes = popBean.getPop_times();
    // The check passes while clicks do not exceed pop_times: with pop_times 3, counts 0 to 3 pass
    // and 4 fails.
    if (popTimes < clickCount) {
      return false;
    }

    return hasNoFrequencyLimit(promotionConfig)
        || hasNoProductFilter(promotionConfig);
  }

  public final boolean prepareImage(PromotionConfig promotionBean, int tackPageType) {
    final PromotionConfig.PopConfigBean popConfigBean = promotionBean.getPop_config();
    if (popConfigBean == null) {
      return false;
    }
    File dir = AppContext.getContext().getExternalCacheDir();
    String url = popConfigBean.getImg_url();
    // The download writes to the bare file name and renames the file to the downloaded_ name on
    // success. While the bare file exists, this returns false and starts no second download.
    String fileName = url.substring(url.lastIndexOf("/") + 1);
    File imageFile = new File(dir, fileName);
    if (imageFile.exists()) { return false; }

    String downloadFileName = "downloaded_" + fileName;
    File downloadFile = new File(dir, downloadFileName);
    if (downloadFile.exists()) { return true; }

    LogDispatcher.info(TAG, "download image start");
    // The download runs on the shared executor, so this call returns false without waiting.
    AppRuntime.getInstance()
        .getExecutor()
        .execute(() -> downloadImage(url, imageFile, downloadFile, tackPageType));
    return false;
  }

  public static void downloadImage(String url, File toFile, File originFile, int tackPageType) {
    boolean success = FileDownloader.download(url, toFile, true, PromotionManager::onProgress);
    if (success) {
      if (toFile.renameTo(originFile)) {
        LiveEventBus.get("home_page_pop_download_success")
            .post(tackPageType);
      }
    } else {
      // A failed download deletes the partial file; if the deletion fails, the method returns
      // before the end log.
      boolean ignore = toFile.delete();
      if (!ignore) { return; }
    }
    LogDispatcher.info(TAG, "download image end " + success);
  }

  public static void onProgress(String tag, long current, long total) {

  }

  /**
   * 判断是否需要做频次限制
   *
   * @return true 不进行活动频次检查
   */
  public final boolean hasNoFrequencyLimit(PromotionConfig promotionConfig) {
    boolean checkActive = true;
    FilterConfigBean filterConfig = promotionConfig.getFilter_config();
    if (filterConfig == null) {
      return true;
    }

    FilterConfigBean.ActiveFrequencyBean activeFrequency = filterConfig.getActive_frequency();
    if (activeFrequency == null) {
      return true;
    }
    int dayDval = Math.abs(activeFrequency.getDay_max() - activeFrequency.getDay_min());
    int countMax = Math.abs(activeFrequency.getCount_max());
    // A day span of 0 or a maximum count of 0 means no limit. applyFrequencyLimit writes this same
    // state once the recent count falls inside the bounds; day_min 3 and day_max 3 give a span of
    // 0.
    if ((dayDval == 0) || (countMax == 0)) {
      checkActive = false;
    }
    return !checkActive;
  }

  /**
   * 判断是否需要做产品约束
   *
   * @return true 不进行产品约束
   */
  public final boolean hasNoProductFilter(PromotionConfig promotionConfig) {
    boolean checkProduct = true;
    FilterConfigBean filterConfig = promotionConfig.getFilter_config();
    if (filterConfig == null) {
      return true;
    }
    List<String> productIds = filterConfig.getProduct_id();
    // A non-empty product id list is an active restriction; filterByProductIds clears it when the
    // user owns a listed SKU or owns none.
    if (productIds != null && productIds.size() > 0) {
      checkProduct = false;
    }
    return !checkProduct;
  }

  @Override
  public void onBannerConfigLoaded(boolean b, ArrayList<PromotionConfig> promotionBeans) {

  }

  public static class InstanceHolder {
    /**
     * The holder class is initialized on first access, and the shared instance is created then;
     * the public constructor can still create separate managers, each with its own list.
     */
    public static final PromotionManager instance = new PromotionManager();

    public static PromotionManager getInstance() {
      return InstanceHolder.instance;
    }
  }

  public static PromotionManager getInstance() {
    return InstanceHolder.getInstance();
  }
}
