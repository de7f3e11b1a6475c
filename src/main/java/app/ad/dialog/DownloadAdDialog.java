/*
 * Shows download progress in a fragment dialog with a round progress drawable beside an icon and,
 * when an ad was preloaded, an MREC ad slot. Callers open it with showIt, which records the icon,
 * whether an ad is ready and the start time, and then they feed progress through setProgress. A
 * negative value switches the dialog to a retry state, and exactly 1 finishes it. On finish with a
 * preloaded ad, the dialog stays open until 3000 ms have passed since showing, then calls the
 * weakly held listener's onDismissed and dismisses. Each dismiss asks the ad manager to load a
 * fresh ad, and onDismiss releases it.
 */
package app.ad.dialog;

import app.log.LogDispatcher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.soldaza.R;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

import ads.AdListenerAdapter;
import app.widget.progress.RoundProgressDrawable;
import app.ui.base2.SubscribeDialog;
import glide.GlideHelper;

/**
 * 下载进度弹窗，带广告位.
 */
public final class DownloadAdDialog extends SubscribeDialog implements View.OnClickListener {
  private static final String TAG = "DownloadAdDialog";

  public static final Companion Companion = new Companion();

  /**
   * Every callback has an empty default, so implementers override only the events they need.
   */
  public interface DownloadListener {

    /**
     * 重試下載.
     */
    default void onRetry() {

    }

    /**
     * 取消下載.
     * 用戶主動點擊叉號結束下載.
     */
    default void onCancel() {

    }

    /**
     * 下載結束并且廣告顯示結束.
     */
    default void onDismissed() {

    }
  }

  /**
   * This empty implementation lets setProgress2 build an anonymous callback that overrides
   * onDismissed alone.
   */
  public static class DownloadListenerAdapter implements DownloadListener {

  }

  /**
   * 叉號.
   */
  public AppCompatImageView closeIv;

  /**
   * 圖標 view.
   */
  public ShapeableImageView iconIv;

  /**
   * 進度條.
   * 自定義，支持 Drawable.
   */
  public AppCompatImageView progressBar;


  /**
   * 廣告容器.
   */
  public RelativeLayout adContainer;

  /**
   * 廣告顯示監聽.
   */
  public AdListenerAdapter adShowListener;


  /**
   * 下載狀態文字.
   */
  public AppCompatTextView downloadTv;

  /**
   * 下載重試.
   */
  public AppCompatTextView retryTv;

  /**
   * 業務監聽.
   */
  public WeakReference<DownloadListener> listener;

  /**
   * 圖標鏈接.
   */
  public String iconUrl;

  /**
   * 本地圖標資源.
   */
  public Integer iconRes;

  /**
   * 顯示時間（毫秒）.
   */
  public long showStartTime;

  /**
   * 廣告是否預加載完成.
   */
  public boolean adLoaded;

  /**
   * 進度0-1.
   */
  public float progress;

  /**
   * 進度圖標.
   */
  public RoundProgressDrawable progressDrawable;

  public static DownloadAdDialog newInstance() {
    return Companion.create();
  }

  /**
   * Returns early once the fragment is detached. The tracking listener is built once and reused
   * until onDismiss clears it.
   */
  public void showAd(final RelativeLayout adContainer) {
    if (isDetached()) {
      return;
    }
    if (this.adShowListener == null) {
      adShowListener = new AdListenerAdapter() {
        @Override
        public void onAdShow() {
          //曝光廣告位
          LiteTrackManager.Companion.getInstance().trackEvent("project_material_loadingpop");
          LiteTrackManager.Companion.getInstance().trackAdEvent("ad_material_loadmrec_show");
        }
      };
    }
    AdManager.Companion.getInstance().showMrec(adContainer, adShowListener);
  }

  /**
   * A null argument clears the stored reference. A non-null listener is held only weakly, so the
   * caller must keep its own strong reference or the callbacks quietly stop.
   */
  public void setListener(DownloadListener listener) {
    if (listener == null) {
      if (this.listener != null) {
        this.listener.clear();
      }
      this.listener = null;
    } else {
      this.listener = new WeakReference<>(listener);
    }

  }

  /**
   * @param progress 进度值，负数标识重试.
   */
  public void setProgress2(final float progress) {
    // The weak reference is resolved only when dismissal happens, so a listener collected during
    // the ad wait is skipped rather than called.
    setProgressInternal(progress, new DownloadListenerAdapter() {
      @Override
      public void onDismissed() {
        DownloadListener l = listener != null ? listener.get() : null;
        if (l != null) {
          l.onDismissed();
        }
      }
    });
  }

  public void setProgress(final float progress) {
    setProgress2(progress);
  }

  /**
   * Returns the time left until 3000 ms have passed since showStartTime, or 0 if that much time
   * has already passed. For example, shown at 10000 and checked at 11200 gives 10000 + 3000 -
   * 11200 = 1800.
   */
  public long getAdWaitingTime2() {
    long currentTimeMillis = System.currentTimeMillis();
    if (currentTimeMillis - this.showStartTime < 3000) {
      long waiting = this.showStartTime + 3000 - currentTimeMillis;
      LogDispatcher.debug(TAG, "getAdWaitingTime(), time: " + waiting);
      return waiting;
    }
    return 0;
  }

  /**
   * Runs from the container's message queue after the ad wait. It notifies the callback before
   * dismissing.
   */
  public static void onAdWaitDone(DownloadListenerAdapter it, DownloadAdDialog finalThis) {
    it.onDismissed();
    finalThis.dismiss();
  }

  /**
   * Progress is stored before the drawable is touched, so onViewCreated can apply a value that
   * arrived before the view existed.
   */
  public void setProgressInternal(final float progress, final DownloadListenerAdapter it) {
    LogDispatcher.debug(TAG, "setProgress(), progress: " + progress);
    this.progress = progress;
    if (progress >= 0) {
      if (progressDrawable != null) {
        progressDrawable.setProgress(progress);
      }
      // Only exactly 1 finishes the download. A value such as 0.999 leaves the dialog open.
      if (progress == 1) {
        // This stays null when no callback is passed or when a delay is needed but the container
        // is already gone, and in those cases the dialog falls back to a plain dismiss without
        // onDismissed.
        Object waiting = null;
        if (it != null) {
          long time = 0;

          // 仅当广告已预加载时才计算等待时长，否则视为 0.
          if (adLoaded) {
            time = getAdWaitingTime2();
          }

          // For example, with an ad preloaded and the dialog shown 1200 ms ago, time is 1800 and
          // dismissal is posted 1800 ms later. Without a preloaded ad, time stays 0 and the dialog
          // closes at once.
          if (time > 0) {
            DownloadAdDialog finalThis = this;
            if (adContainer != null) {
              // The boxed Boolean returned by postDelayed marks this path as taken, which stops
              // the fallback dismiss below.
              waiting = adContainer.postDelayed(() -> onAdWaitDone(it, finalThis), time);
            }
          } else {
            it.onDismissed();
            dismiss();
            waiting = Boolean.TRUE;
          }
        }

        if (waiting == null) {
          this.dismiss();
        }
      }
    } else {
      // A negative value means retry. This branch touches the views directly, so it requires
      // onCreateView to have run.
      downloadTv.setText(R.string.download_retry);
      progressBar.setVisibility(View.GONE);
      retryTv.setVisibility(View.VISIBLE);
    }
  }

  /** The name the panels call: showIt with the item's icon resource. */
  public void showWithIconRes(final FragmentManager fm, final int iconRes) {
    showIt(fm, iconRes);
  }

  /** The name the panels call: showIt with the item's icon URL. */
  public void showWithIconUrl(final FragmentManager fm, final String iconUrl) {
    showIt(fm, iconUrl);
  }

  /**
   * Returns early while the dialog is resumed, so repeated calls while it is visible do nothing.
   */
  public void showIt(final FragmentManager fm, final int iconRes) {
    if (isResumed()) {
      return;
    }
    LogDispatcher.debug(TAG, "showIt()");

    this.iconRes = iconRes;
    this.progress = 0;

    // The assignment stores the ad state seen at this moment. A load started here does not set
    // adLoaded, so this showing gets neither an ad nor the 3000 ms wait.
    if (!(adLoaded = AdManager.Companion.getInstance().isAdLoaded())) {
      //如果广告还没有加载成功，则重新加载广告
      AdManager.Companion.getInstance().loadAd();
    }

    // Taken just before showing, so the 3000 ms wait counts from this point.
    showStartTime = System.currentTimeMillis();
    super.showNowWithClassTag(fm);

    LiteTrackManager.Companion.getInstance().trackAdShow(adLoaded);
  }

  /**
   * Same flow as the resource overload. A reused instance may keep an older iconRes, which
   * onViewCreated would load over this URL.
   */
  public void showIt(final FragmentManager fm, final String iconUrl) {
    if (isResumed()) {
      return;
    }
    LogDispatcher.debug(TAG, "showIt()");

    this.iconUrl = iconUrl;
    this.progress = 0;

    if (!(adLoaded = AdManager.Companion.getInstance().isAdLoaded())) {
      //如果广告还没有加载成功，则重新加载广告
      AdManager.Companion.getInstance().loadAd();
    }

    showStartTime = System.currentTimeMillis();
    super.showNowWithClassTag(fm);
    LiteTrackManager.Companion.getInstance().trackAdShow(adLoaded);
  }

  @Override
  public void dismiss() {
    LogDispatcher.debug(TAG, "dismiss()");
    // 关闭后重新加载广告.
    AdManager.Companion.getInstance().loadAd();
    super.dismiss();
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(final View v) {
    // Closing counts as a cancel only while progress is below 1. This includes the negative retry
    // state but not a finished download.
    if (v.getId() == R.id.iv_close) {
      if (progress < 1) {
        if (listener != null) {
          DownloadListener l = listener.get();
          if (l != null) {
            l.onCancel();
          }
        }
      }
      this.dismiss();
    } else if (v.getId() == R.id.retry_tv) {
      // Retry restores the downloading look before onRetry, and the caller is expected to resume
      // feeding progress.
      downloadTv.setText(R.string.exo_download_downloading);
      progressBar.setVisibility(View.VISIBLE);
      retryTv.setVisibility(View.GONE);

      if (listener != null) {
        DownloadListener l = this.listener.get();
        if (l != null) {
          l.onRetry();
        }
      }
    }
    // Reports the click to SensorsData after it has been handled.
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                           @Nullable final Bundle savedInstanceState) {
    LogDispatcher.debug(TAG, "onCreateView()");

    final Dialog dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        window.setWindowAnimations(R.style.animate_dialog);
        window.setBackgroundDrawableResource(R.color.transparent_background);
      }
    }

    View view = inflater.inflate(R.layout.dialog_download_ad, container, false);

    closeIv = view.findViewById(R.id.iv_close);
    closeIv.setOnClickListener(this);

    iconIv = view.findViewById(R.id.icon_iv);
    progressBar = view.findViewById(R.id.progress_bar);
    adContainer = view.findViewById(R.id.ad_fl);
    downloadTv = view.findViewById(R.id.download_tv);
    retryTv = view.findViewById(R.id.retry_tv);

    final Dialog dialog2 = getDialog();
    if (dialog2 != null) {
      // Non-cancelable with outside touches ignored, so the dialog leaves only through the close
      // button or the progress flow.
      dialog2.setCancelable(false);
    }
    final Dialog dialog3 = getDialog();
    if (dialog3 != null) {
      dialog3.setCanceledOnTouchOutside(false);
    }
    final Dialog dialog4 = getDialog();
    if (dialog4 != null) {
      // Key events go to isBackKey, which swallows the back key.
      dialog4.setOnKeyListener((dialog1, keyCode, event) -> isBackKey(dialog1, keyCode, event));
    }
    return view;
  }

  @Override
  public void onDestroy() {
    LogDispatcher.debug(TAG, "onDestroy()");
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    LogDispatcher.debug(TAG, "onDestroyView()");
    // Clearing the container makes later completion calls take the plain-dismiss path instead of
    // posting to a destroyed view.
    adContainer = null;
    super.onDestroyView();
  }

  @Override
  public void onDismiss(@NonNull final DialogInterface dialog) {
    // Nulling the listener makes the next showAd build a fresh tracking listener.
    AdManager.Companion.getInstance().release();
    adShowListener = null;
    super.onDismiss(dialog);
  }

  @Override
  public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LogDispatcher.debug(TAG, "onViewCreated()");

    // The URL is loaded first, and if an icon resource is set it is loaded next and replaces the
    // URL image.
    GlideHelper.withView(iconIv).load(iconUrl).into(iconIv);

    if (iconRes != null) {
      final int res = iconRes;
      GlideHelper.withView(iconIv).load(res).into(iconIv);
    }

    // 进度展示器.
    progressDrawable = new RoundProgressDrawable(getResources().getColor(R.color.public_color_brand_sub),
        getResources().getColor(R.color.lite_download_progress_unselect));

    progressBar.setImageDrawable(progressDrawable);
    // Applies any progress that setProgress stored before the drawable existed.
    progressDrawable.setProgress(progress);

    if (adLoaded) {
      // 如果广告预加载完成了，展示广告.
      if (adContainer != null) {
        // Runs only when the ad was ready at showIt time. The post delays showAd to a later
        // main-thread message.
        adContainer.post(() -> showAd(adContainer));
      }
    }

    retryTv.setOnClickListener(this);

  }

  /**
   * Returns true for both the down and up events of the back key, which consumes them so back
   * never closes the dialog. Other keys pass through.
   */
  public static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true; // 这个地方处理返回键失效
    }
    return false;
  }

  public static final class Companion {

    public final DownloadAdDialog create() {
      return new DownloadAdDialog();
    }

    public Companion() {
    }
  }

}
