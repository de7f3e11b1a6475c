/*
 * Connects the export screen to the editing engine and storage checks. startExport sets the canvas
 * size and encode options, estimates the output size and compares it with free disk space, then
 * builds a timestamped MP4 path and reports it to ExportView, or reports a lack of space. The
 * build*Items methods turn a project's clips into ExportClipItem rows. Each of them is a separate
 * list of the same shape: ordered template clips, music clips or text clips. computeDuration finds
 * the timeline length from the project's tracks. deleteClip and removeProject2 pass edits through
 * to EditorManager and LocalProjectManager.
 */
package app.export;

import android.content.Context;
import android.os.Build;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.market.ClipSorter;

import config.DebugConfig;

import app.util6.ToastUtils;

import app.ui.base2.AppContext;

import app.config.StoragePaths;

import app.util2.DeviceInfo;
import app.util2.DiskUtils;
import app.util2.LocalProjectManager;
import app.util2.TimeFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.media3.EditorManager;

import app.edit.presenter.EditPresenter;

public class ExportPresenter extends EditPresenter {
    public final ExportView view;

    /**
     * The view may be null; startExport checks for this and then falls back to a toast or stops
     * early.
     */
    public ExportPresenter(ExportView view) {
        this.view = view;
    }

    /**
     * Looks up the clip by mid in the current data source. Only when removal succeeds does it push
     * a named undo step and then sync and refresh. It returns true only in that case; otherwise it
     * shows the delete-failed toast and returns false.
     */
    @Override
    public boolean deleteClip(int mid, String name) {
        final com.cydalin.mid.base.NonLinearEditingDataSource currentProject = EditorManager.getEditManager().currentDataSource();
        final Clip clipBy = currentProject.getClipBy(mid);
        if (EditorManager.getEditManager().removeClip(clipBy)) {
            EditorManager.getEditManager().pushUndoName(name);
            EditorManager.getEditManager().syncAndRefresh();
            return true;
        } else {
            ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.delete_clip_failed_cause_at_least_one);
        }
        return false;
    }

    /**
     * 设置导出相关参数并开启导出
     *
     * @param context       {@link Context}
     * @param project       当前的project
     * @param canvasWidth   画布宽度
     * @param canvasHeight  当前画布高
     * @param allowOutOfMem 是否允许不检查存储空间
     */
    @Override
    public void startExport(Context context, Project project, int canvasWidth, int canvasHeight, boolean allowOutOfMem) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        // Encode options must be prepared before the video and audio preferences are applied to
        // them.
        prepareEncodeOptions(context);
        applyEncodePreferences(videoPreference, audioPreference);
        final long time = getCurrentTime();
        setExportTime(time);
        //预估工程大小
        mEstimatedSize = estimateExportSize();
        //当前设备空间
        mFreeSpace = DiskUtils.getFreeSpace();
        // The estimate and the free space are in bytes and are shown in whole megabytes. Integer
        // division means that 5,500,000 bytes appears as 5.
        if (DebugConfig.isDebug()) {
            ToastUtils.showToastMessage(AppContext.getInstance().getContext(), "工程预估大小 == " + mEstimatedSize / 1024 / 1024 + "m, 手机剩余 == " + mFreeSpace / 1024 / 1024 + ", m");
        }
        // allowOutOfMem skips the space check entirely, so the export goes ahead even when the
        // estimate exceeds the free space.
        if (allowOutOfMem || hasEnoughSpace()) {
            // Locale.US keeps the digits ASCII. A project named Trip becomes Trip_, then an
            // eight-digit date, an underscore, a six-digit time, and .mp4 in the DCIM app
            // directory.
            final String time1 = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis());
            final String exportPath = StoragePaths.getDcimAppDir()
                    + File.separator + project.getName() + time1 + ".mp4";
            if (!isProExport()) {
                setExportTime(getCurrentTime());
            }
            setExportPath(exportPath);
            applyEncodePreferences(videoPreference, audioPreference);
            // The export path is stored on the project before the rename, so the saved project
            // already records where its video goes.
            project.setExportVideoPath(exportPath);
            //修改导出项目名
            LocalProjectManager.getInstance().renameProject(project.getName(), project);
            // When there is no view, the project is still updated but nobody is told that the
            // export started.
            if (view == null) {
                return;
            }
            view.onExportStarted(exportPath, project.mProjectId);
        } else {
            // The free space is formatted in GB and sent under two event names that differ only in
            // letter case. The user then gets either the view callback or a toast.
            final String s = DeviceInfo.formatSizeGb(mFreeSpace);
            TrackEventUtils.trackEvent("Expose_data", "storage_space", s);
            TrackEventUtils.trackEventLowercase("expose_data", "storage_space", s);
            if (view == null) {
                ToastUtils.showToast(context, R.string.export_not_enough_rom);
            } else {
                view.onNotEnoughSpace();
            }
        }

    }

    /**
     * Clips come in the order ClipSorter gives for the project's template mode. Only the first row
     * has first set. The index is 1-based with no padding, so the third clip gets "3". The
     * duration text is the clip's trim length formatted by TimeFormat.formatFrameCount.
     */
    public List<ExportClipItem> buildTemplateItems(Project project) {

        final List<Clip> clips = ClipSorter.getSortedClips(project.getTemplateMode(), project.getDataSource());
        List<ExportClipItem> items = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            final Clip clip = clips.get(i);
            final ExportClipItem exportClipItem = new ExportClipItem();
            exportClipItem.mid = clip.getMid();
            exportClipItem.type = clip.type;
            exportClipItem.first = i == 0;
            exportClipItem.path = clip.getPath();
            exportClipItem.index = String.valueOf(i + 1);
            exportClipItem.position = clip.getPosition();
            exportClipItem.durationText = TimeFormat.formatFrameCount(clip.getTrimLength());
            exportClipItem.trimRange = clip.getTrimRange();
            clip.getContentRange();
            items.add(exportClipItem);
        }
        return items;
    }


    /**
     * Sorts the clip list returned by getClips by timeline position, using List.sort on API 24+
     * and Collections.sort below. It then keeps only clips of type 9.
     */
    public List<ExportClipItem> buildMusicItems(Project project) {

        List<Clip> clips = project.getDataSource().getClips();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            clips.sort((o1, o2) -> (int) (o1.getPosition() -
                    o2.getPosition()));
        } else {
            Collections.sort(clips, ((o1, o2) -> (int) (o1.getPosition() -
                    o2.getPosition())));
        }
        List<ExportClipItem> items = new ArrayList<>();
        int index = 1;
        for (Clip clip : clips) {
            if (clip.getType() == 9) {
                final ExportClipItem exportClipItem = new ExportClipItem();
                exportClipItem.mid = clip.getMid();
                exportClipItem.type = clip.type;
                exportClipItem.first = false;
                // Pads the index to two digits: the 3rd music clip gets "03" and the 12th gets
                // "12". The counter only advances for kept clips, so the numbers have no gaps.
                exportClipItem.index = index < 10 ? "0" + index : String.valueOf(index);
                exportClipItem.path = clip.getPath();
                exportClipItem.position = clip.getPosition();
                exportClipItem.durationText = TimeFormat.formatFrameCount(clip.getTrimLength());
                exportClipItem.trimRange = clip.getTrimRange();
                clip.getContentRange();

                items.add(exportClipItem);
                index++;
            }
        }
        return items;
    }


    /**
     * Uses the same position ordering as buildMusicItems but keeps type 5 clips, which are treated
     * as TextClip. Rows carry the text and trim range but no duration text. The index is not
     * padded.
     */
    public List<ExportClipItem> buildTextItems(Project project) {

        List<Clip> clips = project.getDataSource().getClips();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            clips.sort((o1, o2) -> (int) (o1.getPosition() -
                    o2.getPosition()));
        } else {
            Collections.sort(clips, ((o1, o2) -> (int) (o1.getPosition() -
                    o2.getPosition())));
        }
        List<ExportClipItem> items = new ArrayList<>();
        int index = 1;
        for (Clip clip : clips) {
            if (clip.getType() == 5) {
                // The cast assumes every clip with type 5 is a TextClip. Any other class with that
                // type code would throw ClassCastException here.
                TextClip clipText = (TextClip) clip;
                final ExportClipItem exportClipItem = new ExportClipItem();
                exportClipItem.mid = clipText.getMid();
                exportClipItem.type = clipText.type;
                exportClipItem.first = false;
                clipText.getFontName();
                exportClipItem.index = String.valueOf(index);
                exportClipItem.text = clipText.getText();
                exportClipItem.position = clipText.getPosition();
                exportClipItem.trimRange = clipText.getTrimRange();

                items.add(exportClipItem);
                index++;

            }
        }
        return items;
    }

    /**
     * @return 时间轴时长
     */
    public int computeDuration(Project project) {
        List<Track> tracks = project.getDataSource().getTracks();
        if (CollectionUtils.isEmpty(tracks)) {
            return 0;
        }
        int maxDuration = 0;
        for (Track track : tracks) {
            // 跳过特殊层级的轨道
            if (track.getLevel() == -9999
                    || track.getLevel() == -9998
                    || track.getLevel() == 9999) {
                continue;
            }
            // Locks the track's clip list while it reads it, so it does not interleave with other
            // code that synchronizes on the same list.
            synchronized (track.getClip()) {
                if (CollectionUtils.isEmpty(track.getClip())) {
                    continue;
                }
                long duration;
                if (track.getMainTrack()) {
                    //主轨道时长等于添加素材的duration之和(忽略间隔)
                    duration = 0;
                    for (Clip clip : track.getClip()) {
                        if (clip == null) {
                            continue;
                        }
                        duration += clip.getTrimLength();

                    }
                    // The result is narrowed to int, so durations above Integer.MAX_VALUE do not
                    // fit.
                    maxDuration = (int) Math.max(duration, maxDuration);
                } else {
                    // A non-main track ends where its clip at the last index ends. For example, a
                    // clip at position 300 with trim length 120 gives 420. A missing trim range
                    // counts as length 0.
                    Clip clip = track.get(track.getClipCount() - 1);
                    if (clip == null) {
                        continue;
                    }
                    duration = clip.getPosition() + (clip.getTrimRange() == null ? 0 : clip.getTrimLength());
                }
                maxDuration = (int) Math.max(duration, maxDuration);
            }
        }
        return maxDuration;
    }

    /**
     * 删除项目
     *
     * @param newProject 项目
     */
    public void removeProject2(Project newProject) {
        LocalProjectManager.getInstance().removeProject(newProject);
    }
}
