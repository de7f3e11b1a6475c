package com.soldaza.phone;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import activity.PlayerEngine;
import app.activity.ActivityStackManager;
import app.asset.AssetCopier;
import app.billing4.BillingManager;
import app.config.AppConfig;
import app.datareport.HttpPoster;
import app.datareport.ReportApi;
import app.lifecycle.AppLifecycleObserver;
import app.log.LogDispatcher;
import app.notice.MediaUpdateNotifier;
import app.rating.RatingManager;
import app.text.font.TextFontHelper;
import app.ui.base2.AppContext;
import com.cydalin.message.bean.WGPPushChannel;
import com.minovik.sdk.ad.MinovikSdk;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.cydalin.message.business.message.WGPMessageCenter;
import init.SdkInitializer;
import pushmessage.PushManager;
import pushregistry.NotificationRegistry;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The program's Application: runs the start-up steps that nothing else calls (contexts, logging,
 * storage, activity tracking, assets, resources, SDKs, billing, ads, push, reporting).
 */
public class PhoneApplication extends Application {
    public static final String PREFS_NAME = "phone_application";
    public static final String KEY_FIRST_RUN = "key_first_run";

    public boolean firstRun;
    public boolean lanrovoComponentsReady;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        app.context.AppContextHolder.context = this;
        app.util3.AppContextHolder.setContext(this);
        readFirstRun();
        // Logging on, to the system log and to the files that the feedback mail attaches.
        LogDispatcher.init(this).setEnabled(true).configure(true, true);
        PlayerEngine.getInstance().init(this);
        AppLifecycleObserver.instance.register(this);
        ActivityStackManager.getInstance().register(this);
        MinovikSdk.followActivities(this); // ads show over the activity on top
        AssetCopier.startCopyIfNeeded();
        TextFontHelper.getInstance().loadDefaultFontsAsync();
        RatingManager.recordVersionCheck();
        RatingManager.recordActiveDay();
        SdkInitializer.init(this);
        BillingManager.getInstance().initBillingClient(this);
        // Analytics: TrackEventUtils hands every event to the Sensors SDK. No report server is
        // named in the program, so the SDK keeps the events on the device.
        SensorsDataAPI.startWithConfigOptions(this, new SAConfigOptions(""));
        // The data report, when app.datareport.url names its server (unset: nothing is reported).
        HttpPoster.baseUrl = System.getProperty(HttpPoster.SETTING, "");
        if (!HttpPoster.baseUrl.isEmpty()) {
            startDataReport();
        }
        startPush();
        // The daily media-update notice: its service shows the notice when due and sets the next alarm.
        MediaUpdateNotifier.getInstance().scheduleAlarm();
    }

    /**
     * Push: the message centre talks to the message server; FCM hands its token to the server and
     * each push to the centre (PushMessagingService). FCM needs Google's Firebase runtime
     * (FirebaseApp), which this build does not carry: then there is no token, and pushes reach the
     * centre only through the service.
     */
    private void startPush() {
        WGPMessageCenter.INSTANCE.init(this);
        try {
            PushManager.INSTANCE.init(this);
        } catch (IllegalStateException | LinkageError e) {
            NotificationRegistry.INSTANCE.onTokenFailed(WGPPushChannel.FCM);
        }
    }

    /** The data report: its folder under files/, then this device's values (ReportApi's base info). */
    private void startDataReport() {
        File dir = new File(getFilesDir(), "datareport");
        dir.mkdirs();
        ReportApi.initData(dir.getPath(), getString(R.string.app_name));
        long installed = 0;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime / 1000L;
        } catch (PackageManager.NameNotFoundException e) {
            LogDispatcher.error("PhoneApplication", "no package info: " + e);
        }
        ReportApi.reportBaseInfo(getPackageName(), 0, AppConfig.getVersionName(0),
                TimeZone.getDefault().getRawOffset() / 3600000, "0.0.0.0",
                getResources().getConfiguration().getLocales().get(0).getLanguage(), "Android",
                Build.VERSION.RELEASE, Process.is64Bit() ? 64 : 32, Locale.getDefault().getLanguage(),
                installed, null, null);
    }

    /**
     * True while this is the first start after installation: the flag is read once per process and
     * cleared for the next start.
     */
    public boolean isFirstRun() {
        return firstRun;
    }

    private void readFirstRun() {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        firstRun = preferences.getBoolean(KEY_FIRST_RUN, true);
        if (firstRun) {
            preferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();
        }
    }

    /**
     * Only marks the template engine's components as ready (lanrovoComponentsReady), once or again
     * when force is true; nothing looks those components up, so there is nothing to set up.
     */
    public void initLanrovoComponentsIfNeeded(boolean force) {
        if (lanrovoComponentsReady && !force) {
            return;
        }
        lanrovoComponentsReady = true;
    }
}
