/*
 * Drives ad SDK initialization from a remote config, with fallbacks in layers. requestConfig asks
 * the config server, and handleConfigResponse applies a good reply. Otherwise handleConfigFailure
 * tries the config that an earlier applyConfig cached, then requestS3Config either schedules
 * another server request through retryHelper or fetches an S3 copy. If that also fails,
 * fallbackInit loads the bundled AdConfig.json asset or reports an error to initCallback. All
 * state is static and shared by these callbacks. notifyInitSuccess returns early once initialized
 * is set, so a success after the first one does not call onSuccess again.
 */
package ad.context;

import android.text.TextUtils;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.getkeepsafe.relinker.ReLinker;
import com.google.gson.Gson;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.AdModelDataSource;
import com.minovik.sdk.server.AdModelDataSourceImpl;
import com.minovik.sdk.server.ServerConfigurations;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.SpUtils;
import com.minovik.sdk.utils.Utils;
import com.tencent.mmkv.MMKV;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.core.internal.retry.RetryHelper;
import reactive.ReactiveSource;
import retrofit2.Response;
import tracking.EventTracker;

public class AdConfigInit {
    /**
     * Set by notifyInitSuccess; handleConfigFailure and fallbackInit check it to decide whether a
     * cached or local config is still needed.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final AtomicBoolean pendingInit = new AtomicBoolean(false);
    public static InitCallback initCallback;
    public static boolean configLoaded = false;
    /**
     * Filled from the context in requestConfig when empty, and passed unchanged to the server and
     * S3 requests.
     */
    public static String packageName;
    /**
     * When empty, the S3 path uses the device locale's country instead, while the server path
     * sends it as it is.
     */
    public static String country;
    public static int configType = 0;
    public static long lastRequestTime = 0;
    public static final AdModelDataSource adModelDataSource = new AdModelDataSourceImpl();
    /**
     * Decides in requestS3Config whether to retry the server or go to S3; it is set true for
     * thrown errors, null or non-200 HTTP replies, and body codes 500 or 401.
     */
    public static boolean configFailed = false;
    public static final RetryHelper retryHelper = new RetryHelper();
    /**
     * A method reference, so each scheduled retry re-enters requestConfig and runs the whole
     * response chain again.
     */
    public static final RetryHelper.RetryTask requestConfigTask = AdConfigInit::requestConfig;


    /**
     * Only the first call proceeds, so several fallback paths may each call this without repeating
     * onSuccess.
     */
    public static void notifyInitSuccess() {
        if (initialized.get()) return;
        initialized.set(true);
        pendingInit.set(false);
        if (initCallback != null) {
            initCallback.onSuccess();
        }
    }

    /**
     * A reply counts as success only if the HTTP code is 200 and applyConfig accepts the body;
     * every other case builds a message and hands over to handleConfigFailure.
     */
    public static void handleConfigResponse(Response<ServerConfigurations> response) {
        if (response != null && response.code() == 200) {
            ServerConfigurations body = response.body();
            AdLog.LogD("InitImp", "initAD request server config onResponse: " + body);

            if (applyConfig(body, null)) {
                AdLog.LogD("initAD request server config onSuccess and retry times is : " + retryHelper.retryCount);
                notifyInitSuccess();
                return;
            }

            String failMessage;
            if (body != null) {
                // Any other non-200 body code clears configFailed, which sends requestS3Config
                // straight to S3 instead of retrying.
                if (body.getCode() != 200) {
                    failMessage = "body.getCode() == " + body.getCode();
                    // 服务端返回 500 或 401 时标记为需要重试
                    configFailed = body.getCode() == 500 || body.getCode() == 401;
                } else if (body.getData() == null) {
                    failMessage = "body.getData() == null";
                } else {
                    failMessage = "body null";
                }
            } else {
                failMessage = "body null";
            }
            handleConfigFailure(failMessage);
        } else {
            // A null response or a non-200 HTTP code always counts as retryable.
            configFailed = true;
            String msg = response != null ? response.message() : "unkown error";
            handleConfigFailure(msg);
        }
    }

    /**
     * 兜底：已初始化则只上报事件，否则加载本地配置，仍失败则回调错误
     */
    public static void fallbackInit() {
        com.minovik.sdk.utils.Error error;
        String eventName;
        if (initialized.get()) {
            // 已初始化，上报沿用缓存配置
            error = null;
            eventName = "ad_init_success_by_cache";
        } else if (loadLocalConfig("AdConfig.json")) {
            // 本地配置加载成功，初始化完成
            notifyInitSuccess();
            eventName = "ad_init_success_by_local_config";
            error = null;
        } else {
            // 没有缓存也没有本地配置，通过 initCallback 上报初始化失败
            error = new com.minovik.sdk.utils.Error(0, "load config error", 0);
            eventName = "ad_init_fail";
        }

        // Only the failure branch sets error, and onError goes out only while nothing has
        // initialized; the event below is reported on all three branches.
        if (error != null) {
            if (!initialized.get()) {
                initialized.set(false);
                if (initCallback != null) {
                    initCallback.onError(error);
                }
            }
        }
        EventTracker.report(MediationUtil.getContext(), eventName);
    }

    /**
     * Start of the chain and target of every retry: it returns at once, and the result arrives on
     * the background scheduler at handleConfigResponse, or at handleConfigFailure on an error.
     */
    public static void requestConfig() {
        // If the context is still null, packageName stays empty for this request.
        if (TextUtils.isEmpty(packageName) && MediationUtil.getContext() != null) {
            packageName = MediationUtil.getContext().getPackageName();
        }

        int isNewUser = AdConfig.getInstance().getNewUserState();
        AdLog.LogD("InitImp", "requestConfig isNewUser = " + isNewUser);
        String abTestInfo = SpUtils.getAdAbTestInfo();
        AdLog.LogD("InitImp", "requestConfig getAdAbTestInfo = " + abTestInfo);
        ReactiveSource<Response<ServerConfigurations>> configObservable;
        // Non-empty stored A/B info selects the A/B endpoint; both endpoints also get the new-user
        // state and configType.
        if (abTestInfo != null && !abTestInfo.isEmpty()) {
            configObservable = adModelDataSource.listAdModelConfigV2(packageName,
                    0,
                    country, configType,
                    abTestInfo,
                    isNewUser);
        } else {
            configObservable = adModelDataSource.listAdModelConfigNewV2(packageName,
                    0,
                    country, configType, isNewUser);
        }
        configObservable.subscribeOn(AdConfig.getInstance().schedulerProvider.backgroundScheduler())
                .observeOn(AdConfig.getInstance().schedulerProvider.backgroundScheduler())
                .subscribe(AdConfigInit::handleConfigResponse, e -> {
                    // Any error from the request is treated as retryable.
                    configFailed = true;
                    handleConfigFailure(e.getMessage());
                });
    }

    /**
     * Runs after every failed server attempt. While not initialized it tries the cached JSON, then
     * it always goes on to requestS3Config, even if the cache just succeeded.
     */
    public static void handleConfigFailure(String failMessage) {
        AdLog.LogE("InitImp", "initAD request server config onFailure: " + failMessage + ", retry times is : " + retryHelper.retryCount);
        EventTracker.reportWithParam(MediationUtil.getContext(), "request_config_error", "errorReason", failMessage);

        if (!initialized.get()) {
            AdLog.LogD("InitImp", "start load cache ad config.");
            // The JSON that applyConfig stored after the last accepted config.
            String adConfig = SpUtils.getAdConfig();
            boolean loadSuccess = false;
            if (!TextUtils.isEmpty(adConfig)) {
                ServerConfigurations serverConfigurations = parseJson(adConfig, ServerConfigurations.class);
                loadSuccess = AdConfig.getInstance().initWithConfig(serverConfigurations, null);
            }
            if (loadSuccess) {
                notifyInitSuccess();
            }
        }

        requestS3Config();
    }

    public static void requestS3Config() {
        // 需要重试且未达到 5 次时重新请求服务端配置，否则改用 S3 配置
        if (configFailed && !(retryHelper.retryCount == 5)) {
            retryHelper.scheduleRetry(AdConfig.getInstance().schedulerProvider.backgroundScheduler(), requestConfigTask);
        } else {
            String abTestInfo = SpUtils.getAdAbTestInfo();
            AdLog.LogD("InitImp", "requestConfig getAdAbTestInfo = " + abTestInfo);
            // Computed on both branches, but only the non-A/B S3 request uses it.
            String actualCountry = TextUtils.isEmpty(country) ? Utils.getLocale().getCountry() : country;

            ReactiveSource<Response<ServerConfigurations>> s3Observable;
            if (abTestInfo != null && !abTestInfo.isEmpty()) {
                // 替换#为-
                if (abTestInfo.contains("#")) {
                    abTestInfo = abTestInfo.replaceAll("#", "-");
                }
                s3Observable = adModelDataSource.getABTestS3AdModelConfig(packageName, 0, abTestInfo);
            } else {
                s3Observable = adModelDataSource.getS3AdModelConfig(packageName, 0, actualCountry);
            }

            // Every outcome other than an applied S3 config ends in fallbackInit, so the chain
            // finishes either there or in success.
            s3Observable.subscribe(value -> {
                        if (value != null && value.code() == 200) {
                            ServerConfigurations serverConfigurations = value.body();
                            AdLog.LogD("initAD get S3 config success body = " + serverConfigurations);

                            // The callback only logs, and a rejected config still falls through to
                            // fallbackInit.
                            boolean applied = applyConfig(serverConfigurations, new InitErrorCallback() {
                                @Override
                                public void onError(String error) {
                                    AdLog.LogE("initAD get S3 config onError : initBid fail.");
                                }
                            });
                            if (applied) {
                                notifyInitSuccess();
                                EventTracker.report(MediationUtil.getContext(), "ad_init_success_by_s3");
                                return;
                            }
                        } else {
                            String msg = value != null ? value.message() : "unkown error";
                            AdLog.LogE("initAD get S3 config onError : " + msg);
                        }
                        fallbackInit();
                    }
                    , throwable -> {
                        AdLog.LogE("initAD get S3 config onError = " + throwable.getMessage());
                        throwable.getMessage();
                        fallbackInit();
                    });
        }
    }


    /**
     * Returns null instead of throwing on any parse error, so callers get null for malformed JSON.
     */
    public static <T> T parseJson(String jsonStr, Class<T> cls) {
        T t;
        Gson gson = new Gson();
        try {
            t = gson.fromJson(jsonStr, cls);
        } catch (Exception e) {
            t = null;
            AdLog.LogE("InitImp", "parseObject Exception = " + e);
        }
        return t;
    }

    /**
     * Saves the accepted config as JSON, with the current time, only after initWithConfig
     * succeeds; handleConfigFailure later falls back to this stored copy.
     */
    public static boolean applyConfig(ServerConfigurations serverConfigurations, InitErrorCallback errorCallback) {
        if (AdConfig.getInstance().initWithConfig(serverConfigurations, errorCallback)) {
            String json = new Gson().toJson(serverConfigurations);
            SpUtils.putAdConfig(json);
            SpUtils.putRequestTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Initializes MMKV only while its root dir is unset and loads the native library through
     * ReLinker. A missing library is ignored and a link error is logged, so neither error
     * propagates.
     */
    public static void initMMKV() {
        if (MMKV.getRootDir() == null) {
            try {
                MMKV.initialize(MediationUtil.getContext(), s -> {
                    try {
                        ReLinker.loadLibrary(MediationUtil.getContext(), s);
                    } catch (MissingLibraryException e) {
                    }
                });
            } catch (UnsatisfiedLinkError e) {
                AdLog.LogD("InitImp", "initMMKV UnsatisfiedLinkError: " + e);
            }
        }
    }

    /**
     * Line breaks are dropped while joining the asset, which is harmless for JSON; only
     * IOException is caught, and the reader is closed on every path.
     */
    public static boolean loadLocalConfig(String fileName) {
        // Unlike applyConfig, this applies a config loaded from assets without saving it to
        // SpUtils.
        try (InputStreamReader inputReader = new InputStreamReader(MediationUtil.getContext().getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null) result += line;

            ServerConfigurations serverConfigurations = parseJson(result, ServerConfigurations.class);
            if (AdConfig.getInstance().initWithConfig(serverConfigurations, null)) {
                AdLog.LogD("InitImp", "initAD load local ad config success.");
                return true;
            }
        } catch (IOException e) {
            AdLog.LogD("InitImp", "initAD load " + fileName + " ad exception: " + e);
            e.printStackTrace();
        }
        AdLog.LogD("InitImp", "initAD load local ad config fail.");
        return false;
    }

    /**
     * Lets applyConfig callers hear of initWithConfig failures; the S3 path passes one that only
     * logs, and other callers pass null.
     */
    public interface InitErrorCallback {
        void onError(String errorMsg);
    }
}
