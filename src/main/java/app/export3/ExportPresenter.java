/*
 * Presenter that starts a project export to the DCIM app folder, measures a project's timeline
 * length from its tracks, and copies a finished file into the gallery while reporting the result
 * to a camera preview view. startExport sets the canvas size and encode options, estimates the
 * output size and compares it with free disk space. Only when there is room, or the caller skips
 * the check, does it build a timestamped path, store it on the project and the local project list,
 * and tell the view. Without room it logs the free space and warns the user. Fields such as
 * canvasWidth, videoPreference and mEstimatedSize come from EditPresenter.
 */
package app.export3;

import android.content.Context;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.camera.preview.CameraPreviewActivity;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;

import config.DebugConfig;

import app.ui.base2.AppContext;

import app.util6.ToastUtils;

import app.util2.DeviceInfo;
import app.util2.DiskUtils;
import app.util2.FileNameUtil;
import app.util2.LocalProjectManager;
import app.util2.ShareHelper;

import app.config.StoragePaths;

import app.core.FileUtils;

import app.edit.presenter.EditPresenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ExportPresenter extends EditPresenter {

    /**
     * Prepares the export settings and starts exporting the project.
     *
     * @param context     the context
     * @param item        the project to export
     * @param width       the width
     * @param height      the height
     * @param newMaterial skips the free space check when true
     */
    @Override
    public void startExport(Context context, Project item, int width, int height, boolean newMaterial) {
        canvasWidth = width;
        canvasHeight = height;
        prepareEncodeOptions(context);
        applyEncodePreferences(videoPreference, audioPreference);
        setExportTime(getCurrentTime());
        mEstimatedSize = estimateExportSize();
        mFreeSpace = DiskUtils.getAvailableSize();
        if (DebugConfig.isDebug()) {
            // Debug-only toast showing the estimate and free space in whole megabytes (bytes
            // divided by 1024 twice, so 5,500,000 bytes shows as 5).
            ToastUtils.showText(AppContext.getInstance().getContext(), "工程预估大小 == " + mEstimatedSize / 1024 / 1024 + "m, 手机剩余 == " + mFreeSpace / 1024 / 1024 + ", m");
        }
        // A true newMaterial skips hasEnoughSpace entirely.
        if (newMaterial || hasEnoughSpace()) {
            // 设置导出参数等，主要设置导出路径
            SimpleDateFormat df = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US);
            String time = df.format(System.currentTimeMillis());
            String exportPath = StoragePaths.getDcimAppDir() + File.separator + "Camera" + time + ".mp4";
            // For non-pro exports, the export time is taken again here, after the space check.
            if (!isProExport()) {
                setExportTime(getCurrentTime());
            }
            setExportPath(exportPath);

            applyEncodePreferences(videoPreference, audioPreference);
            item.setExportVideoPath(exportPath);
            // Renames the project under its current name, passing the project that now carries the
            // new export path.
            LocalProjectManager.getInstance().renameProject(item.getName(), item);

            if (getView() != null) {
                getView().onExportStart(exportPath, item.mProjectId);
            } else {
                return;
            }

        } else {
            // With too little space, free space is reported in gigabytes to both tracking calls.
            // The view is then told, or a toast is shown when there is no view.
            TrackEventUtils.trackCategoryAction("Expose_data", "storage_space", DeviceInfo.formatSizeGb(mFreeSpace));
            TrackEventUtils.trackKeyValue("expose_data", "storage_space", DeviceInfo.formatSizeGb(mFreeSpace));
            if (getView() != null) {
                getView().onStorageNotEnough();
            } else {
                ToastUtils.showRes(context, R.string.export_not_enough_rom);
            }
        }
    }

    /**
     * Returns the longest track length in frames. Tracks at levels -9999, -9998 and 9999 are
     * skipped. The main track adds up the trim lengths of its non-null clips, and any other track
     * uses its last clip's position plus trim length (0 when it has no trim range). For example,
     * main clips of 30 and 60 give 90, and an overlay whose last clip sits at 50 with length 70
     * gives 120, so the result is 120. The result is cast to int.
     */
    public int computeTimelineDuration(Project currentProject) {
        int duration = 0;
        List<Track> trackList = currentProject.getDataSource().getTracks();
        if (CollectionUtils.isEmpty(trackList)) {
            return 0;
        }
        for (Track track : trackList) {
            if (track.getLevel() == -9999 || track.getLevel() == -9998 || track.getLevel() == 9999) {
                continue;
            }
            // Locks the clip list so code that locks on the same list cannot change it while the
            // loop reads it.
            synchronized (track.getClip()) {
                if (CollectionUtils.isEmpty(track.getClip())) {
                    continue;
                }
                if (track.getMainTrack()) {
                    long temDuration = 0;
                    // 主轨道累加长度
                    for (Clip clip : track.getClip()) {
                        if (clip == null) {
                            continue;
                        }
                        temDuration += clip.getTrimLength();
                    }
                    duration = (int) Math.max(temDuration, duration);
                } else {
                    // 其它轨道取最后一个片段的结束位置
                    Clip clip = track.get(track.getClipCount() - 1);
                    if (clip == null) {
                        continue;
                    }
                    duration = (int) Math.max(duration, clip.getPosition() + (clip.getTrimRange() == null ? 0 : clip.getTrimLength()));
                }
            }

        }
        return duration;
    }

    /**
     * 将导出文件保存到相册，并把结果通知给相机预览页
     *
     * @param path 导出文件路径
     */
    public void onExportPathReady(String path) {
        // Copies the file under a new name in the save directory and registers it with the media
        // store by extension. A path ending in neither .mp4 nor .jpg copies nothing but still
        // reports true. A null or empty path reports false.
        if (path != null && !path.isEmpty()) {
            String destPath = FileNameUtil.getSaveDir() + File.separator + FileNameUtil.newFileName();
            if (path.endsWith(".mp4")) {
                FileUtils.copyFile(path, destPath + ".mp4");
                ShareHelper.addToMediaStore(destPath + ".mp4", "video/mp4");
            } else if (path.endsWith(".jpg")) {
                FileUtils.copyFile(path, destPath + ".jpg");
                ShareHelper.addToMediaStore(destPath + ".jpg", "image/jpg");
            }
            if (getView() != null && getView() instanceof CameraPreviewActivity) {
                ((CameraPreviewActivity) getView()).onSaveResult(true);
            }
        } else {
            if (getView() != null && getView() instanceof CameraPreviewActivity) {
                ((CameraPreviewActivity) getView()).onSaveResult(false);
            }
        }
    }
}
