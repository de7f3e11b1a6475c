/*
 * Reverses one timeline clip by exporting a reversed copy through the shared ExportManager while
 * this dialog shows progress. initView registers the dialog as export callback and calls
 * startReverse. That builds an export project holding only a reversed copy of the clip, sets
 * encoding preferences and a temp output path, and starts the export. Export callbacks are posted
 * to the loading text's view so UI changes run on its thread. On success the temp file is renamed
 * to a name hashed from the source path and the clip is switched to it; on failure an error state
 * is shown, and cancelling stops the export and reports false.
 */
package clip.reverse;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeClipComposite;
import com.cydalin.jni.NativeClipFactory;
import com.cydalin.jni.NativeMediaClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;

import app.util3.HashUtils;
import app.sticker3.ResourceUtils;

import app.util2.LocalProjectManager;

import java.io.File;

import app.dialog.AbstractDialog;

import app.media3.EditorManager;

import app.export2.ExportManager;

import app.media4.MediaLoader;

import app.config.StoragePaths;

import app.ui.base2.AppContext;

import app.core.FileUtils;

public class ReverseDialog extends AbstractDialog implements ExportCallBack, View.OnClickListener {
    public TextView loadingText;
    /**
     * Id of the clip to reverse. It is looked up again at start and again at finish.
     */
    public final int clipIndex;
    public ImageView iconView;
    public TextView cancelView;
    public TextView okView;
    public ResultCallback resultCallback;

    public Project project;

    /**
     * volatile because export callbacks read it on their calling thread while the click handler
     * sets it. Once it is true, progress and success callbacks are dropped.
     */
    public volatile boolean cancelled = false;

    /**
     * True once this dialog has configured and started an export; reset in initView.
     */
    private boolean exportStarted = false;

    public ReverseDialog(int clipIndex, Context context) {
        super(context);
        this.clipIndex = clipIndex;
    }


    /**
     * Does nothing before initView has found the views. Otherwise it stops this export, switches
     * to the error layout with the OK button shown, and reports false.
     */
    private void showFailure() {
        if (loadingText == null) {
            return;
        }
        cancelTasks();
        showErrorContent();
        ResultCallback resultCallback = this.resultCallback;
        if (resultCallback != null) {
            resultCallback.onResult(false);
        }
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }


    @Override
    public void initData() {

    }

    public final void showErrorContent() {
        loadingText.setTextColor(ResourceUtils.getColor(R.color.public_color_white));
        loadingText.setText(ResourceUtils.getString(R.string.revers_dialog_err_content));
        iconView.setImageResource(R.drawable.vector_dialog_revers_err);
        okView.setVisibility(View.VISIBLE);
    }

    public final void startReverse() {
        // If another export is running or the clip is missing, it returns without starting and
        // leaves the loading state shown.
        if (ExportManager.getInstance().isExporting()) {
            return;
        }
        Clip clipById = EditorManager.getEditManager().getClipById(this.clipIndex);
        if (clipById == null) {
            return;
        }
        NativeMediaClip createReverseClip = createReverseClip(clipById);
        long rootId = EditorManager.getEditManager().getRootId();
        // The export project is built from a clone of the root, whose clips buildComposite
        // replaces with the reversed clip alone.
        long Clone = new NativeClip(rootId).Clone(false);
        buildComposite(Clone, createReverseClip);
        ExportManager.getInstance().setExportProject(Clone);
        startEncode(clipById);
        // Set before the export starts, so a cancel during the export also cleans up.
        exportStarted = true;
        ExportManager.getInstance().startExportIfIdle();
    }

    public final void updateLoadingText(long percent) {
        loadingText.setText(ResourceUtils.getString(R.string.revers_dialog_loading, Long.valueOf(percent)));
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onStatusChange(int status) {
    }

    @Override
    public boolean isOutsideCancelable() {
        return true;
    }

    @Override
    public void initView() {
        // Without a current project the dialog closes before any view or export is set up.
        // loadingText then stays null, so every export callback does nothing.
        project = LocalProjectManager.getInstance().getCurrentProject();
        if (project == null) {
            dismiss();
            return;
        }
        // Reset so that a dialog shown again starts from a fresh state.
        cancelled = false;
        exportStarted = false;
        setContentView(R.layout.dialog_revers);
        this.loadingText = (TextView) findViewById(R.id.tv_reverse_loading_content);
        this.iconView = (ImageView) findViewById(R.id.iv_revers_icon);
        TextView textView = (TextView) findViewById(R.id.tv_reverse_ok);
        this.okView = textView;
        textView.setVisibility(View.GONE);
        this.okView.setOnClickListener(this);
        TextView textView2 = (TextView) findViewById(R.id.tv_reverse_cancel);
        this.cancelView = textView2;
        textView2.setOnClickListener(this);
        // A back press or any other cancel takes the same path as the cancel button.
        setOnCancelListener(dialog -> onClick(cancelView));
        this.cancelView.setVisibility(View.VISIBLE);
        this.iconView.setImageResource(R.drawable.vector_dialog_revers_loading);
        // Registered before startReverse so that callbacks from this export reach the dialog.
        ExportManager.getInstance().setExportCallback(this);
        updateLoadingText(0L);
        startReverse();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_reverse_cancel) {
            // Set first so that progress or success callbacks already posted are dropped.
            cancelled = true;
            TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_reverse_cancel");
            TrackEventUtils.trackClick("clips_data", "button", "reverse_cancel");
            cancelTasks();
            notifyResult(false);
            dismiss();
        } else if (id == R.id.tv_reverse_ok) {
            // Shown only after a failure, when the export has already been cancelled, so it just
            // reports false and closes.
            notifyResult(false);
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void updateProgress(long progress) {
        if (loadingText == null || cancelled) {
            return;
        }
        // Integer division by ten: a reported 457 shows as 45.
        updateLoadingText(progress / 10);
    }


    @Override
    public void onFail() {
        TextView textView = loadingText;
        if (textView == null) {
            return;
        }
        // Posted so the error state is drawn on the loading text's thread.
        textView.post(() -> showFailure());
    }

    @Override
    public void onProgress(long progress) {
        if (loadingText == null || cancelled) {
            return;
        }
        loadingText.post(() -> updateProgress(progress));
    }

    private void showSuccess() {
        // The done event is tracked even when the dialog was cancelled in the meantime.
        TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_reverse_done");
        if (cancelled) {
            return;
        }
        finishReverse();
        dismiss();
    }


    @Override
    public void onSuccess(long progress) {
        if (loadingText == null || cancelled) {
            return;
        }
        loadingText.post(() -> showSuccess());
    }

    public final NativeMediaClip createReverseClip(Clip clip) {
        NativeMediaClip createNativeMediaClip = NativeClipFactory.createNativeMediaClip(clip.getPath());
        // The frame rate is given as a 1/fps frame duration; for example, 30 fps gives 1/30.
        createNativeMediaClip.setFramerate(new Rational(1, AppContext.getInstance().getFrameRate()));
        createNativeMediaClip.setReverse(true);
        return createNativeMediaClip;
    }

    /**
     * Sizes the composite to the reversed clip and uses the app frame rate. It then removes every
     * clip before adding the reversed one, so the export contains nothing else.
     */
    public final void buildComposite(long rootId, NativeMediaClip clip) {
        NativeClipComposite composite = new NativeClipComposite(rootId);
        NativeClipFactory.setProjectSize(composite, clip.getVideoSize().mWidth, clip.getVideoSize().mHeight);
        NativeClipFactory.setProjectFrameRate(composite, AppContext.getInstance().getFrameRate());
        composite.setBackgroundColor(0);
        composite.removeAllClip(null);
        composite.addClip(clip.getNativeRef());
    }

    public final void startEncode(Clip clip) {
        AudioEncodePreference audioEncodePreference = new AudioEncodePreference();
        audioEncodePreference.setmChannels(2);
        audioEncodePreference.setmSampleRete(44100);
        audioEncodePreference.setDecoderFourcc("AAC ");
        audioEncodePreference.setmEnabled(true);
        VideoEncodePreference videoEncodePreference = new VideoEncodePreference();
        videoEncodePreference.setDecoderFourcc("H264");
        videoEncodePreference.setmEnabled(true);
        int videoFps = MediaLoader.getVideoFps(clip.getPath());
        // The source frame rate is rounded up to 30, 50 or 60: 24 gives 30, 48 gives 50 and 59
        // gives 60.
        if (videoFps <= 30) {
            videoEncodePreference.setmFrameRate(30.0f);
        } else if (videoFps <= 50) {
            videoEncodePreference.setmFrameRate(50.0f);
        } else {
            videoEncodePreference.setmFrameRate(60.0f);
        }
        videoEncodePreference.setmKeyFrameInteval(20480000);
        // The output keeps the source clip's dimensions. The clip must be a MediaClip, or this
        // cast throws.
        videoEncodePreference.setmHeight(((MediaClip) clip).getVideoSize().mHeight);
        videoEncodePreference.setmWidth(((MediaClip) clip).getVideoSize().mWidth);
        ExportManager.getInstance().setExportPreference(videoEncodePreference, audioEncodePreference);
        // The export writes to a fixed temp path, which is renamed on success.
        ExportManager.getInstance().setExportPath(getTempPath());
    }

    public final String getTempPath() {
        return StoragePaths.getReverseDir() + File.separator + "temp";
    }

    public final String getOutputFileName(Clip clip) {
        // The same source path always maps to the same file name, so reversing that source again
        // writes to the same file.
        return HashUtils.hash(clip.getPath()) + ".mp4";
    }

    public final String getReversedPath(Clip clip) {
        return StoragePaths.getReverseDir() + File.separator + getOutputFileName(clip);
    }

    /**
     * Cancels and releases the shared ExportManager only if this dialog started an export, so an
     * export owned by another caller is left running.
     */
    public final void cancelTasks() {
        if (!exportStarted) {
            return;
        }
        ExportManager.getInstance().cancelExport();
        ExportManager.getInstance().release();
        FileUtils.deleteFile(getTempPath());
    }

    /**
     * Does nothing when no callback is set.
     */
    public final void notifyResult(boolean success) {
        ResultCallback resultCallback = this.resultCallback;
        if (resultCallback != null) {
            resultCallback.onResult(success);
        }
    }

    public final void finishReverse() {
        // Looked up again because the clip may be gone by the time the export finishes. In that
        // case the temp file is removed and failure is reported.
        Clip clipById = EditorManager.getEditManager().getClipById(this.clipIndex);
        if (clipById == null) {
            ExportManager.getInstance().release();
            FileUtils.deleteFile(getTempPath());
            notifyResult(false);
            return;
        }
        File file = new File(getTempPath());
        getOutputFileName(clipById);
        // If the rename fails, the temp file is deleted and the export manager is released.
        if (!file.renameTo(new File(getReversedPath(clipById)))) {
            ExportManager.getInstance().release();
            FileUtils.deleteFile(getTempPath());
            notifyResult(false);
            return;
        }
        // Released before the switch, so the exporter is freed whether or not the switch succeeds.
        ExportManager.getInstance().release();
        // The undo entry and refresh happen only if the switch succeeds; otherwise failure is
        // reported.
        if (EditorManager.getEditManager().switchToReversedClip(clipById)) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_reverse_clip));
            EditorManager.getEditManager().syncAndRefresh();
        } else {
            notifyResult(false);
            return;
        }
        notifyResult(true);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
