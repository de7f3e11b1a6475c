/*
 * Loads a template project by id, previews it on a TextureView, waits until every main-track media
 * clip reports algorithm progress of at least 100, then encodes the project to an MP4 in the app's
 * DCIM folder. Control passes from the surface-created callback to playback. The playback status
 * callback starts a one-second polling loop in refreshProgress, which leads to startExport and
 * then a delayed start of the export manager. Export progress and success arrive through
 * ExportCallBack; success shares the file, opens the share screen and notifies the listener.
 * Delayed and main-thread steps all go through one Handler whose queue release clears, and release
 * runs at most once.
 */
package app.dialog;

import app.log.LogDispatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.export.ExportParams;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.market.ClipSorter;

import app.core.FileUtils;
import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import app.core.StorageManagerLauncher;
import config.DebugConfig;

import app.util6.ToastUtils;

import app.util2.LocalProjectManager;
import app.util2.DeviceInfo;
import app.util2.TimeFormat;
import app.util2.DiskUtils;
import app.util2.ShareHelper;

import app.playback.PlaybackController;

import app.text.font.TextFontHelper;

import app.config.StoragePaths;

import app.export2.ExportManager;

import app.media3.EditorManager;

import canvas.style.CanvasHelper;

import render2.RenderManager;

import player.MediaPlayerWrapper;

import app.ui.base2.AppContext;

import ui.DensityUtils;

import app.surface.SurfaceListener;

import ui.dialog.BaseDialog;

import dialog.CommonDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class HumanSegExportDialog extends BaseDialog implements MediaPlayerWrapper.ProgressListener, ExportCallBack {
    /**
     * Bit flag OR-ed into mStateFlags by beginExport just before playback is paused for export.
     */
    public static final int PAUSE_PLAY = 1;                            //暂停播放
    /**
     * Placeholder source size, replaced in loadProject by the project's original size; the DEFAULT
     * branches of each resolution tier use the pair as the aspect ratio to scale from.
     */
    private int mSourceWidth = 400;
    private int mSourceHeight = 800;
    private Project mProject; //提前加载的项目数据
    private VideoEncodePreference mVideoEncoder; //编码参数
    private AudioEncodePreference mAudioEncoder; //编码参数
    private int mStateFlags; //编码状态，可组合
    private String mExportFilePath = ""; //导出的文件路径
    private TextureView playerView;//预览画面容器
    private TextView mProgress;//进度显示
    /**
     * Picks the switch branch in each apply*Resolution method; prepareExport may overwrite it from
     * CanvasHelper.getFormatByRatio when a current project is set.
     */
    private int mQuality = QualType_DEF;//分辨率
    /**
     * Has no case in the resolution switches, so it takes the default aspect-scaled branch, and
     * like QualType_DEF it also gets the 16-pixel alignment in applyQualityPreset.
     */
    private static final int QualType_LOW = 0;
    private static final int QualType_DEF = 5003;
    private static final int QualType_SD = 5004;
    private static final int QualType_HD = 5005;
    private static final int QualType_FHD = 5006;
    private static final int QualType_VR3D = 5007;
    private static final int QualType_YouTube = 5009;
    /**
     * Set only when the delayed export really starts; trackExportCancel measures from it, so it
     * stays 0 if the dialog is cancelled earlier.
     */
    private long exportStartTime;
    /**
     * Set when playback reports ready; trackProcessSuccess buckets the time from here to the end
     * of processing.
     */
    private long processStartTime;//进入处理状态的时间
    private Button cancel;
    /**
     * Guard that makes release idempotent, since both cancel and onDetachedFromWindow call it.
     */
    private boolean mReleased;//是否已经释放资源
    private SurfaceListener surfaceListener;
    private TextView tvProcessingTips;
    /**
     * True only between the real export start in beginExport and success or cancel; cancel deletes
     * the output file only while it is true.
     */
    private boolean mExportStarted;
    private ExportSuccessListener successListener;
    /**
     * Bound to the main looper so the UI updates posted from playback, export and executor
     * callbacks run on the UI thread; release clears every pending post at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long estimateSize;
    private long availableSize;



    public interface ExportSuccessListener {

        /**
         * 导出成功的回调
         */
        void onExportSuccess();

    }


    /**
     * The project is loaded before the listener is stored, and loadProject may already dismiss the
     * dialog here when the id does not resolve to a project.
     */
    public HumanSegExportDialog(@NonNull Context context, @NonNull String projectId, @NonNull ExportSuccessListener onExportSuccessListener) {
        super(context);
        //加载项目
        loadProject(projectId);
        this.successListener = onExportSuccessListener;
    }



    private void loadProject(String projectPath) {
        // Views are bound before the project lookup, so the cancel button works even when loading
        // fails.
        setContentView(R.layout.dialog_human_seg_progress);
        cancel = findViewById(R.id.pop_import_cancel);
        tvProcessingTips = findViewById(R.id.tv_processing_tips);
        mProgress = findViewById(R.id.pop_import_progress);
        setCancelable(true);
        // Back press cancels, and so reaches cancel() and release(), but touches outside the
        // dialog are ignored.
        setCanceledOnTouchOutside(false);
        cancel.setOnClickListener(v -> {
            TrackEventUtils.trackSensorsEvent("template_process_click", "button", "cancel");
            cancel();
        });
        mProject = LocalProjectManager.getInstance().getTemplateProjectById(projectPath, null);
        // A missing project shows a toast and dismisses; returning here skips all editor, playback
        // and tip setup.
        if (mProject == null) {
            ToastUtils.showResource(getContext(), R.string.project_path_invalidate_tip);
            dismiss();
            return;
        }
        mSourceWidth = mProject.getOriginalWidth();
        mSourceHeight = mProject.getOriginalHeight();
        // The timeline fps and editor data source must be set before the surface is bound, because
        // the surface callback starts playback from that data source.
        AppContext.getInstance().setTimelineFps(mProject.getCurTimeLineFps());
        //埋点
        trackTemplateImport();
        EditorManager.getInstance().setDataSource(mProject.getDataSource(), mProject.getOriginalWidth(), mProject.getOriginalHeight(), mProject.isApplyOldAdjust());
        LocalProjectManager.getInstance().setCurrentProject(mProject);
        playerView = findViewById(R.id.textureView);
        bindPlayerSurface(playerView); //绑定预览画面
        // The first tip swap runs two seconds after load, and switchProcessingTips keeps
        // rescheduling itself every two seconds until release clears the handler.
        mHandler.postDelayed(() -> this.switchProcessingTips(), 2000);

    }

    /**
     * 绑定播放view到播放线程
     */
    private void bindPlayerSurface(TextureView playerView) {
        PlaybackController.getInstance().setVideoView(playerView);
        // Only surface creation matters here; playback begins once a render surface exists, and
        // the other callbacks are left empty.
        surfaceListener = new SurfaceListener() {
            @Override
            public void onSurfaceCreated(int width, int height) {
                ThreadPoolExecutor excutor = AppContext.getInstance().getExecutor();
                // Work runs on the shared executor rather than the render callback thread: pending
                // font tasks are stopped first, then playback starts if idle.
                excutor.execute(() -> {
                    HumanSegExportDialog.this.stopFontTask();
                    HumanSegExportDialog.this.startPlaybackIfIdle();
                });
            }

            @Override
            public void onSurfaceChanged(int width, int height) {

            }

            @Override
            public void onSurfaceDestroy() {

            }

            @Override
            public void onSurfaceUpdate() {

            }
        };
        RenderManager.getInstance().addListener(surfaceListener);
    }

    private void stopFontTask() {
        TextFontHelper.getInstance().stopTasks();
    }

    /**
     * Font names are swapped and start data synced before playing, so the first rendered frames
     * already use the replacement fonts.
     */
    private void startPlaybackIfIdle() {
        //自动播放
        boolean isPlay = PlaybackController.getInstance().isPlaying();
        if (!isPlay) {
            // 动态修改字体信息
            replaceFontNames();
            //将起点数据也同步上
            EditorManager.getInstance().syncStartData();
            tryStartPlayback();
        }
    }

    private boolean tryStartPlayback() {
        long startPosition = EditorManager.getInstance().getCurrentTime();
        NonLinearEditingDataSource dataSource = EditorManager.getInstance().getDataSource();
        // Returns false without touching playback when there is no data source, it holds no clips,
        // or the editor time is negative.
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getClips()) || startPosition < 0)
            return false;
        // Registers this dialog so onPlayStatusChanged2 receives the status that triggers
        // processing polling.
        PlaybackController.getInstance().setCallback(this);
        PlaybackController.getInstance().play(startPosition, 0);
        return true;
    }

    @Override
    public void onPlayStatusChanged2(long curTime) {
        // Only a status value of 100 starts the processing phase; any other value is ignored.
        if ((int) curTime == 100) {
            mHandler.post(() -> {
                //准备好立马去做导出，
                processStartTime = System.currentTimeMillis();
                // The callback is removed right away so further status values cannot start a
                // second polling loop.
                PlaybackController.getInstance().removeCallbackAsync(HumanSegExportDialog.this);
                refreshProgress();
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshProgress() {
        // Preview playback is stopped before each check, and every later poll calls stop again.
        PlaybackController.getInstance().stop();
        NonLinearEditingDataSource dataSource = mProject.getDataSource();
        Track mainTrack = dataSource == null ? null : dataSource.getMainTrack();
        List<Clip> clips = mainTrack == null ? null : mainTrack.getClip();
        // With a null or empty main track, nothing is exported and no further poll is scheduled,
        // so the dialog stays on its current text.
        if (!CollectionUtils.isEmpty(clips)) {

            boolean isCompleted = true;
            for (Clip clip : clips) {
                // Only media clips whose type is not 7 are checked; every other clip counts as
                // done.
                if (clip instanceof MediaClip && clip.type != 7) {
                    int algorithmProcess = ((MediaClip) clip).getAlgorithmProcess();
                    if (algorithmProcess < 100) {
                        isCompleted = false;
                        LogDispatcher.debug("HumanSegProcess", String.valueOf(algorithmProcess));
                        // Each unfinished clip overwrites the label, so the text shows the
                        // progress of the last unfinished clip in track order, e.g. clips at 40
                        // and 70 display 70%.
                        mProgress.setText(ResourceUtils.getResourcesString(R.string.human_seg_processing) + String.format(Locale.US, "%d%%", algorithmProcess));
                    }
                }
            }

            if (isCompleted) {
                startExport(getContext(), mProject, false);
                trackProcessSuccess();
            } else {
                // Polls again one second later; release removes this pending call, which ends the
                // loop.
                mHandler.postDelayed(this::refreshProgress, 1000);
            }

        }
    }

    /**
     * 资源释放
     */
    private void release() {
        if (mReleased)
            return;
        // The export is cancelled before the manager is released and export mode is turned off, so
        // no encode is left running against released state.
        ExportManager.getInstance().cancelExport();
        //恢复
        ExportManager.getInstance().release();
        ExportManager.getInstance().setExportMode(false);
        PlaybackController.getInstance().release();
        RenderManager.getInstance().removeListener(surfaceListener);
        //移除所有的handler回调
        mHandler.removeCallbacksAndMessages(null);
        LocalProjectManager.getInstance().removeProject(mProject);
        mReleased = true;
    }


    public boolean isEncoding() {
        // Reports the export manager's global state, so it is also true for an export started
        // outside this dialog.
        return ExportManager.getInstance().isExporting();
    }


    private void createEncodePreferences() {
        mVideoEncoder = new VideoEncodePreference();
        mAudioEncoder = new AudioEncodePreference();

        // H264 video with AAC stereo audio at 44100 Hz; the audio code "AAC " carries a trailing
        // space to fill the four-character code.
        mVideoEncoder.setDecoderFourcc("H264");
        mVideoEncoder.setmEnabled(true);

        mAudioEncoder.setmChannels(2);
        mAudioEncoder.setmSampleRete(44100);
        mAudioEncoder.setDecoderFourcc("AAC ");
        mAudioEncoder.setmEnabled(true);

    }

    /**
     * Order matters: encoders must exist before applyFrameRate and applyQualityPreset write into
     * them, and mQuality must be final before the resolution switch reads it.
     */
    private void prepareExport(Context context) {
        if (LocalProjectManager.getInstance().getCurrentProject() != null) {
            mQuality = CanvasHelper.getFormatByRatio();
        }
        createEncodePreferences();
        applyFrameRate(context);
        applyQualityPreset(context);
    }

    public void setOutputPath(String outPath) {
        ExportManager.getInstance().setExportPath(outPath);
    }

    public void applyEncodePreferences(VideoEncodePreference mVideoEncoder, AudioEncodePreference mAudioEncoder) {
        // The start time is taken from the editor only while no export is running, so calling this
        // during an export just replaces the encode settings.
        if (!ExportManager.getInstance().isExporting()) {
            ExportManager.getInstance().setStartTime(EditorManager.getInstance().getCurrentTime());
        }
        ExportManager.getInstance().setExportPreference(mVideoEncoder, mAudioEncoder);
    }


    public void setStartPosition(long time) {
        ExportManager.getInstance().setStartTime(time);//影片导出的起点
    }


    /**
     * 启动导出
     */
    public void startExport(Context context, Project project, boolean ignoreStorage) {


        // Settings are built and pushed first, because getEstimatedSize reads the rate value the
        // quality tier just set.
        prepareExport(context);
        applyEncodePreferences(mVideoEncoder, mAudioEncoder);
        setStartPosition(getCurrentPosition());

        estimateSize = getEstimatedSize();
        availableSize = DiskUtils.getAvailableSize();
        if (DebugConfig.isDebug()) {
            // Debug builds only: shows estimate and free space in megabytes, using integer
            // division, so 1.5 MB shows as 1m.
            ToastUtils.showText(AppContext.getInstance().getContext(), "工程预估大小 == " + estimateSize / 1024 / 1024 + "m, 手机剩余 == " + availableSize / 1024 / 1024 + ", m");
        }
        // ignoreStorage is true only on the re-entry from the storage warning's continue button,
        // which skips this check.
        if (!ignoreStorage && !hasEnoughSpace()) {
            TrackEventUtils.trackEvent("Expose_data", "storage_space", DeviceInfo.formatSizeGb(availableSize));
            TrackEventUtils.trackSensorsEvent("expose_data", "storage_space", DeviceInfo.formatSizeGb(availableSize));
            showStorageWarning();
            return;
        }

        SimpleDateFormat format = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US);
        // Output name is the project name, or "HumanSeg" when it has none, then an
        // underscore-separated local date and time stamp, then ".mp4", placed in the app's DCIM
        // directory.
        mExportFilePath = StoragePaths.getDcimAppDir().getAbsolutePath() + File.separator + (project.getName() == null ? "HumanSeg" : project.getName()) + format.format(System.currentTimeMillis()) + ".mp4";

        if (!isEncoding()) {
            setStartPosition(getCurrentPosition());
        }

        setOutputPath(mExportFilePath);

        // Preferences are pushed again after the output path is set; the export manager keeps
        // whichever call came last.
        applyEncodePreferences(mVideoEncoder, mAudioEncoder);
        project.setExportVideoPath(mExportFilePath);
        LocalProjectManager.getInstance().renameProject(project.getName(), project);
        // The export manager is pointed at the editor's root id and switched to export mode before
        // beginExport schedules the actual start.
        ExportManager.getInstance().setExportProject(EditorManager.getEditManager().getRootId());
        ExportManager.getInstance().setExportMode(true);
        beginExport();
    }

    public void showStorageWarning() {
        TrackEventUtils.trackEvent("im_ex_storage_popup", "im_ex_type", "export");
        new CommonDialog.Builder(getContext())
                .setMessage(R.string.no_available_storage_tips)
                .setPositiveButton(R.string.free_space_dialog_manager, (dialog, which) -> {
                    TrackEventUtils.trackEvent("im_ex_storage_popup_manage", "im_ex_type", "export");
                    StorageManagerLauncher.open(getContext());
                })
                .setNegativeButton(R.string.free_space_dialog_continue, (dialog, which) -> {
                    TrackEventUtils.trackEvent("im_ex_storage_popup_continue", "im_ex_type", "export");
                    // Continue restarts the whole export path with the storage check skipped,
                    // rebuilding encoders and the output file name.
                    startExport(getContext(), mProject, true);
                })
                .setCancelable(true)
                .create()
                .show();
    }

    public long getCurrentPosition() {
        return EditorManager.getInstance().getCurrentTime();
    }

    public long getEstimatedSize() {
        // Uses the rate value set by the chosen quality tier, so it needs mVideoEncoder created
        // and is only valid after prepareExport.
        return ExportManager.getInstance().getFrameTime(mVideoEncoder.getmKeyFrameInteval());
    }


    public boolean hasEnoughSpace() {
        // Strictly less, so an estimate equal to free space still counts as not enough.
        return estimateSize < availableSize;
    }

    private void beginExport() {
        ExportManager.getInstance().setExportCallback(this);
        PlaybackController.getInstance().setCallback(this);
        // Playback is paused and flagged before the delay, so preview rendering is idle when the
        // encoder starts.
        mStateFlags |= PAUSE_PLAY;
        PlaybackController.getInstance().pause();
        // Waits 4000 ms on 32-bit devices and 2000 ms otherwise before starting the encoder.
        long delay = DeviceInfo.is32Bit() ? 4000 : 2000;
        mHandler.postDelayed(() -> {
            //判断当前是否在显示状态，在的话就进入显示状态,否则退出
            if (!isShowing()) {
                return;
            }
            ExportManager.getInstance().startExport2();
            exportStartTime = System.currentTimeMillis();
            mExportStarted = true;
        }, delay);
    }



    /**
     * 调整分辨率
     */
    private void applySdResolution() {
        //设置源码分辨率
        mVideoEncoder.setmKeyFrameInteval(5120000);
        // Fixed sizes per format at the 480 tier; the default branch keeps the source aspect with
        // 480 on the short side, e.g. source 1920x1080 gives 1920*480/1080 = 853 wide by 480 high
        // before applyQualityPreset rounds it.
        switch (mQuality) {
            case QualType_VR3D:
                mVideoEncoder.setmWidth(480);
                mVideoEncoder.setmHeight(848);
                break;
            case QualType_YouTube:
                mVideoEncoder.setmWidth(608);
                mVideoEncoder.setmHeight(480);
                break;
            case QualType_SD:
                mVideoEncoder.setmWidth(480);
                mVideoEncoder.setmHeight(480);
                break;
            case QualType_HD:
                mVideoEncoder.setmWidth(480);
                mVideoEncoder.setmHeight(608);
                break;
            case QualType_FHD:
                mVideoEncoder.setmWidth(848);
                mVideoEncoder.setmHeight(480);
                break;
            case QualType_DEF:
            default:
                // Square sources take the else branch, giving 480x480.
                if (mSourceWidth > mSourceHeight) {
                    mVideoEncoder.setmWidth((mSourceWidth * 480) / mSourceHeight);
                    mVideoEncoder.setmHeight(480);
                } else {
                    mVideoEncoder.setmHeight((mSourceHeight * 480) / mSourceWidth);
                    mVideoEncoder.setmWidth(480);
                }
                break;
        }
    }

    /**
     * 调整分辨率
     */
    private void applyFhdResolution() {
        //设置源码分辨率
        mVideoEncoder.setmKeyFrameInteval(20480000);
        // Same layout as the other tiers with 1088 as the short side, plus a 1920 cap on the long
        // side in the default branch.
        switch (mQuality) {
            case QualType_VR3D:
                mVideoEncoder.setmWidth(1088);
                mVideoEncoder.setmHeight(1920);
                break;
            case QualType_YouTube:
                mVideoEncoder.setmWidth(1344);
                mVideoEncoder.setmHeight(1088);
                break;
            case QualType_SD:
                mVideoEncoder.setmWidth(1088);
                mVideoEncoder.setmHeight(1088);
                break;
            case QualType_HD:
                mVideoEncoder.setmWidth(1088);
                mVideoEncoder.setmHeight(1344);
                break;
            case QualType_FHD:
                mVideoEncoder.setmWidth(1920);
                mVideoEncoder.setmHeight(1088);
                break;
            case QualType_DEF:
            default:
                if (mSourceWidth > mSourceHeight) {
                    mVideoEncoder.setmWidth((mSourceWidth * 1088) / mSourceHeight);
                    mVideoEncoder.setmHeight(1088);
                    // Caps the long side at 1920 and rescales the short side to keep the aspect,
                    // e.g. a 2560x1080 source gives 2579 wide, capped to 1920 with 1080*1920/2560
                    // = 810 high.
                    if (mVideoEncoder.getmWidth() > 1920) {
                        mVideoEncoder.setmWidth(1920);
                        mVideoEncoder.setmHeight((mSourceHeight * 1920) / mSourceWidth);
                    }
                } else {
                    mVideoEncoder.setmHeight((mSourceHeight * 1088) / mSourceWidth);
                    mVideoEncoder.setmWidth(1088);
                    // Portrait counterpart, e.g. source 1080x1920 gives 1920*1088/1080 = 1934
                    // high, capped to 1920 with width 1080*1920/1920 = 1080.
                    if (mVideoEncoder.getmHeight() > 1920) {
                        mVideoEncoder.setmHeight(1920);
                        mVideoEncoder.setmWidth((mSourceWidth * 1920) / mSourceHeight);
                    }
                }
                break;
        }
    }

    /**
     * 调整分辨率
     */
    private void applyHdResolution() {
        mVideoEncoder.setmKeyFrameInteval(10240000);
        // 720 tier: fixed sizes per format, or the default branch with 720 on the short side and
        // no cap on the long side.
        switch (mQuality) {
            case QualType_VR3D:
                mVideoEncoder.setmWidth(720);
                mVideoEncoder.setmHeight(1280);
                break;
            case QualType_YouTube:
                mVideoEncoder.setmWidth(896);
                mVideoEncoder.setmHeight(720);
                break;
            case QualType_SD:
                mVideoEncoder.setmWidth(720);
                mVideoEncoder.setmHeight(720);
                break;
            case QualType_HD:
                mVideoEncoder.setmWidth(720);
                mVideoEncoder.setmHeight(896);
                break;
            case QualType_FHD:
                mVideoEncoder.setmWidth(1280);
                mVideoEncoder.setmHeight(720);
                break;
            case QualType_DEF:
            default:
                if (mSourceWidth > mSourceHeight) {
                    mVideoEncoder.setmWidth((mSourceWidth * 720) / mSourceHeight);
                    mVideoEncoder.setmHeight(720);
                } else {
                    mVideoEncoder.setmHeight((mSourceHeight * 720) / mSourceWidth);
                    mVideoEncoder.setmWidth(720);
                }
                break;
        }
    }

    public void applyQualityPreset(Context context) {
        // Reads the saved quality choice, defaulting to QUAL_2 (the 480 tier); QUAL_4 and QUAL_5
        // both use the 1088 tier, and any other stored value runs no tier method.
        String qua = PreferenceUtils.getString("Qual_choice", ExportParams.QUAL_2.getKey());
        if (TextUtils.equals(qua, ExportParams.QUAL_1.getKey())) {
            applyLowResolution();
        } else if (TextUtils.equals(qua, ExportParams.QUAL_2.getKey())) {
            applySdResolution();
        } else if (TextUtils.equals(qua, ExportParams.QUAL_3.getKey())) {
            applyHdResolution();
        } else if (TextUtils.equals(qua, ExportParams.QUAL_4.getKey())) {
            applyFhdResolution();
        } else if (TextUtils.equals(qua, ExportParams.QUAL_5.getKey())) {
            applyFhdResolution();
        }
        // Odd dimensions are made even by dropping one pixel, e.g. 853 becomes 852.
        if ((mVideoEncoder.getmHeight() & 1) == 1) {
            mVideoEncoder.setmHeight(mVideoEncoder.getmHeight() - 1);
        }
        if ((mVideoEncoder.getmWidth() & 1) == 1) {
            mVideoEncoder.setmWidth(mVideoEncoder.getmWidth() - 1);
        }
        // Only aspect-scaled sizes are aligned to multiples of 16: a remainder of 1 or 2 is
        // trimmed by 2, larger remainders round up, e.g. 852 has remainder 4 and becomes 864, so
        // 1920x1080 in the 480 tier ends at 864x480.
        if (mQuality == QualType_DEF || mQuality == QualType_LOW) {
            int nOffset = mVideoEncoder.getmWidth() % 16;
            if (nOffset != 0) {
                if (nOffset <= 2) {
                    mVideoEncoder.setmWidth(mVideoEncoder.getmWidth() - 2);
                } else {
                    mVideoEncoder.setmWidth(mVideoEncoder.getmWidth() + (16 - nOffset));
                }
            }
            // Same rounding for height, e.g. the 368 tier with a 1080x1920 source gives height
            // 654, remainder 14, rounded up to 656.
            nOffset = mVideoEncoder.getmHeight() % 16;
            if (nOffset != 0) {
                if (nOffset <= 2) {
                    mVideoEncoder.setmHeight(mVideoEncoder.getmHeight() - 2);
                } else {
                    mVideoEncoder.setmHeight(mVideoEncoder.getmHeight() + (16 - nOffset));
                }
            }
        }
    }

    private void applyFrameRate(Context c) {
        // Maps the saved frame choice to 24, 25, 30, 50 or 60 fps, defaulting to FRAME_3 (30 fps);
        // an unknown stored value leaves the encoder's rate unchanged.
        String fr = PreferenceUtils.getString("Frame_choice", ExportParams.FRAME_3.getKey());
        if (TextUtils.equals(fr, ExportParams.FRAME_1.getKey())) {
            mVideoEncoder.setmFrameRate(24);
        } else if (TextUtils.equals(fr, ExportParams.FRAME_2.getKey())) {
            mVideoEncoder.setmFrameRate(25);
        } else if (TextUtils.equals(fr, ExportParams.FRAME_3.getKey())) {
            mVideoEncoder.setmFrameRate(30);
        } else if (TextUtils.equals(fr, ExportParams.FRAME_4.getKey())) {
            mVideoEncoder.setmFrameRate(50);
        } else if (TextUtils.equals(fr, ExportParams.FRAME_5.getKey())) {
            mVideoEncoder.setmFrameRate(60);
        }
    }

    private void applyLowResolution() {
        mVideoEncoder.setmKeyFrameInteval(3840000);//创建最低码率模式码率较低一点
        // Lowest tier with 368 on the short side; the default branch keeps the source aspect, e.g.
        // 1080x1920 gives 368x654 before alignment.
        switch (mQuality) {
            case QualType_VR3D:
                mVideoEncoder.setmWidth(368);
                mVideoEncoder.setmHeight(640);
                break;
            case QualType_YouTube:
                mVideoEncoder.setmWidth(448);
                mVideoEncoder.setmHeight(368);
                break;
            case QualType_SD:
                mVideoEncoder.setmWidth(368);
                mVideoEncoder.setmHeight(368);
                break;
            case QualType_HD:
                mVideoEncoder.setmWidth(368);
                mVideoEncoder.setmHeight(448);
                break;
            case QualType_FHD:
                mVideoEncoder.setmWidth(640);
                mVideoEncoder.setmHeight(368);
                break;
            case QualType_DEF:
            default:
                if (mSourceWidth > mSourceHeight) {
                    mVideoEncoder.setmWidth((mSourceWidth * 368) / mSourceHeight);
                    mVideoEncoder.setmHeight(368);
                } else {
                    mVideoEncoder.setmHeight((mSourceHeight * 368) / mSourceWidth);
                    mVideoEncoder.setmWidth(368);
                }
                break;
        }
    }


    private void trackProcessSuccess() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("template_trick_type", mProject.getTemplateName());
            // The duration runs from the ready status in onPlayStatusChanged2 to the moment
            // processing is found complete.
            jsonObject.put("template_process_suc_time", TimeFormat.getShortDurationBucket(System.currentTimeMillis() - processStartTime));
            TrackEventUtils.trackSensorsJson("template_process_suc", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackTemplateImport() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("template_id", mProject.getTemplateId());
            jsonObject.put("template_name", mProject.getTemplateName());
            jsonObject.put("template_clips", EditorManager.getInstance().getTemplateClips());
            jsonObject.put("template_type", mProject.getTemplateType());
            // Reported as "1" or "0" from the template id's material level.
            jsonObject.put("is_pro_template", ClipSorter.isLevelTwoMaterial(mProject.getTemplateId()) ? "1" : "0");
            TrackEventUtils.trackEventJson("template_import_suc", jsonObject.toString());
            TrackEventUtils.trackSensorsJson("template_import_suc", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void trackExportSuccess() {
        TrackEventUtils.trackSensorsEvent("Export_Data", "Export_Clips_Num", "1");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("template_id", mProject.getTemplateId());
            jsonObject.put("template_name", mProject.getTemplateName());
            jsonObject.put("template_clips", EditorManager.getInstance().getTemplateClips());
            jsonObject.put("template_type", mProject.getTemplateType());
            jsonObject.put("is_pro_template", ClipSorter.isLevelTwoMaterial(mProject.getTemplateId()) ? "1" : "0");
            // Always false for this dialog's template exports.
            jsonObject.put("is_save_to_draft", false);//模板固定false
            TrackEventUtils.trackEventJson("template_export_suc", jsonObject.toString());
            TrackEventUtils.trackSensorsJson("template_export_suc", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //统计推送相关数据
        long timeStamp = PreferenceUtils.getLong("key_push_message_time", 0);
        // Push data is attached only when the last push timestamp lies within 24*60*60*1000 =
        // 86,400,000 ms of now; with no stored time it reads 0 and the check fails.
        if (System.currentTimeMillis() - timeStamp <= 24 * 60 * 60 * 1000) {
            TrackEventUtils.trackEvent("export_push", "push_id", PreferenceUtils.getString("key_push_message_notify", ""));
            TrackEventUtils.trackSensorsEvent("export_push", "ep_push_id", PreferenceUtils.getString("key_push_message_notify", ""));
        }
    }

    private void trackExportCancel() {
        long cancelTime = System.currentTimeMillis();
        String durationName = TrackEventUtils.getDurationName(exportStartTime, cancelTime);
        String id = TrackEventUtils.getPageFlowId(mProject);
        // The cancel duration is bucketed from exportStartTime to now.
        TrackEventUtils.trackEvent("export_cancel", "cancel_time", durationName);
        TrackEventUtils.trackEvent("export_cancel", "cancel_type", "template");
        // Page-flow and share events are sent only when the project has a page flow id.
        if (!TextUtils.isEmpty(id)) {
            TrackEventUtils.trackEvent("page_flow", id, "tem_share_cancel");
            TrackEventUtils.trackEvent("template_share", "tem_share_cancel", id);
        }
    }

    @Override
    public void cancel() {
        // The dialog is cancelled first; the partial file is removed and the cancel tracked only
        // if the encoder had really started.
        super.cancel();
        if (mExportStarted) {
            if (!TextUtils.isEmpty(mExportFilePath)) {
                FileUtils.delete(new File(mExportFilePath));
            }
            trackExportCancel();
        }
        release();
        // Cleared after release so a later cancel does not delete or track again.
        mExportStarted = false;
    }

    @Override
    public void dismiss() {
        try {
            // Exceptions from dismissal, such as a window that is already gone, are logged rather
            // than thrown, since dismiss can run from constructor failure and from posted
            // callbacks.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs release when the window detaches, covering dismissal paths that do not go through
        // cancel.
        release();
    }

    @Override
    public void onStatusChange(int status) {

    }

    @Override
    public void onProgress(long time) {
        mHandler.post(() -> {
            // Scales the reported time by 100/1000 before toPercent, e.g. 500 gives 50.0 and shows
            // as the exporting label followed by 50%.
            mProgress.setText(ResourceUtils.getResourcesString(R.string.exporting_progress) + String.format(Locale.US, "%d%%", DensityUtils.toPercent((time * 100d) / 1000)));
        });
    }

    @Override
    public void onSuccess(long time) {
        //判断当前是否在显示状态，在的话就进入显示状态,否则退出
        if (!isShowing()) {
            return;
        }
        mHandler.post(() -> {
            // Cleared first so the dismiss that follows cannot delete the finished file through
            // the cancel path.
            mExportStarted = false;
            trackExportSuccess();
            ShareHelper.share(getContext(), mExportFilePath);
            // Passes the template id and name when a project is loaded, or null for each when it
            // is not, along with the output path.
            ShareActivity.launch(getContext(), mProject == null ? null : mProject.getTemplateId(), mProject != null ? mProject.getTemplateName() : null, mExportFilePath);
            successListener.onExportSuccess();
            dismiss();
        });
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onFpsChanged(int state) {

    }


    @Override
    public void onMotionStatusChanged(int i, double v, double v2, double v3, double v4, double v5) {

    }

    @Override
    public void onProgress(long l, long l1) {

    }

    // 每两秒轮换一次处理中的提示文案
    private void switchProcessingTips() {
        // Alternates between the two tip strings by comparing with the current text; any other
        // starting text switches to the first tip.
        if (TextUtils.equals(tvProcessingTips.getText(), ResourceUtils.getResourcesString(R.string.human_seg_processing_tips_1))) {
            animateTips(ResourceUtils.getResourcesString(R.string.human_seg_processing_tips_2));
        } else {
            animateTips(ResourceUtils.getResourcesString(R.string.human_seg_processing_tips_1));
        }
        // Reschedules itself every two seconds; only handler cleanup in release stops the
        // rotation.
        mHandler.postDelayed(this::switchProcessingTips, 2000);
    }

    private void animateTips(String tips) {
        // Fades out over 150 ms, swaps the text at the end, then fades in over 150 ms, so each
        // swap takes 300 ms, well inside the two-second cycle.
        tvProcessingTips.animate()
                .alpha(0)
                .withEndAction(() -> {
                    tvProcessingTips.setText(tips);
                    tvProcessingTips.animate()
                            .alpha(1)
                            .setDuration(150)
                            .start();

                })
                .setDuration(150)
                .start();
    }

    //替换字体名称
    private void replaceFontNames() {
        if (mProject == null) {
            return;
        }
        NonLinearEditingDataSource dataSource = mProject.getDataSource();
        if (dataSource != null) {
            // Walks every clip in the data source, not only the main track, and changes only text
            // clips.
            List<Clip> clips = dataSource.getClips();
            for (Clip clip : clips) {
                if (clip instanceof TextClip) {
                    String fontName = ((TextClip) clip).getFontName();
                    String name = TextFontHelper.getInstance().getReplacementName(fontName);
                    // An empty or null replacement keeps the clip's current font name.
                    if (!TextUtils.isEmpty(name)) {
                        LogDispatcher.error("1718test", "修改字体 fontName == " + fontName + ", name == " + name);
                        ((TextClip) clip).setFontName(name);
                    }
                }
            }
        }
    }

}
