/*
 * Drives the edit screen by taking toolbar actions, which carry a clip id or act on currentClip,
 * and applying them through EditorManager's edit manager. Each change is recorded with
 * pushUndoName and sent to playback with syncAndRefresh, syncTimeline or syncNle. The class's
 * static initialiser loads the native editing library and sets its paths before any presenter
 * method can run. Menu builders return BottomMenu lists whose last argument usually depends on
 * currentClip, and the view receives them through setBottomMenus, replaceMenus or insertMenus.
 * Export goes through prepareExport, which rebuilds the encode preferences, picks frame rate and
 * size from stored choices and the canvas, compares the estimated size with free disk space, and
 * then gives ExportManager a fresh output path. Freeze frames, audio extraction and trims run
 * through an RxJava thread, an executor or runAsync, and report back only while getView() is
 * non-null.
 */
package app.edit.presenter;

import app.log.LogDispatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.soldaza.R;
import com.soldaza.phone.business.event.SeekToNewPositionEvent;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.aibindgroup.manager.AISoldeLixManager;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.soldaza.phone.ui.edit.bean.ChangeMotion;
import com.soldaza.phone.ui.edit.theme.ThemeActivity;
import com.soldaza.phone.ui.export.ExportParams;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.jni.NativeAlgorithm;
import com.cydalin.jni.NativeClipFactory;
import com.cydalin.jni.NativeCore;
import com.cydalin.jni.NativeMediaClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.BraviNixHelper;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.VideoEncodePreference;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextLayoutParams;
import com.cydalin.mid.text.TextShadow;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.mid.utils.CollectionUtils;

import config.DebugConfig;
import app.util3.HashUtils;
import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;

import app.util2.DeviceInfo;
import app.util2.DeviceUtil;
import app.util2.DiskUtils;
import app.util2.LocalProjectManager;

import app.audio.MusicClipHelper;
import app.check.EditionChecker;
import app.check.KeyFrameUtils;
import app.clip2.MotionUtils;
import app.config.StoragePaths;
import app.core.AppHolder;
import app.export2.ExportManager;
import app.filter.AdjustUtils;
import app.media3.EditorManager;
import app.media4.AudioExtractor;
import app.playback.PlaybackController;
import app.profeature.ProFeatureManager;
import app.text.font.TextFontHelper;
import app.textedit.TimeUtils;
import app.timeline.volume.VolumeUtils;

import canvas.style.CanvasHelper;

import app.ui.base2.AppContext;
import app.ui.base2.BaseObserver;

import app.util6.ToastUtils;

import render2.RenderManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.core.FileUtils;

import app.clip3.ClipTransformUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the edit screen. It turns toolbar actions into edits through BraviNixManager,
 * builds the bottom menus, and prepares export encoding settings. currentClip is the clip most
 * actions operate on, and it may be null.
 */
public class EditPresenter  extends BasePresenter implements Observer<TextLayoutParams> {

    /**
     * Runs initNle once, when the class is initialised, so the native library and its paths are
     * set up before any presenter method can call NativeCore or NativeAlgorithm; false means the
     * library could not be loaded.
     */
    public static boolean nleLoaded = initNle();
    public String logTag = "MainPresenter";
    /**
     * Replaced with a new object by initEncodePreferences on every prepareEncodeOptions call and
     * then filled in by chooseFrameRate and chooseQuality; it stays null until the first export
     * preparation, and estimateExportSize allows for that.
     */
    public VideoEncodePreference videoPreference;
    public AudioEncodePreference audioPreference;
    /**
     * Mode read by every setResolution method. It is replaced from CanvasHelper only when a
     * current project exists. The starting value 5003 matches none of their explicit cases, so it
     * goes to the canvas-derived default branch.
     */
    public int mResolutionMode = 5003;
    /**
     * Copied into the sub-menu for ids 2010, 2508 and 6007 by showSubMenu; when it is null or
     * empty, those sub-menus come out empty.
     */
    public ArrayList<BottomMenu> bottomMenus;
    /**
     * Stored by prepareExport before the encode options are built. The default branch of each
     * setResolution method divides by these values, so both must be non-zero by then.
     */
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Filled by prepareExport and compared in hasEnoughSpace, which requires the estimate to be
     * strictly smaller than the free space.
     */
    public long mEstimatedSize;
    public long mFreeSpace;
    /**
     * Read by mute, rotate, flip, mirror, motion, audio extraction and all the menu builders;
     * applyExtractedAudio sets it to null after a successful extraction.
     */
    public Clip currentClip;

    /**
     * Order matters here: System.loadLibrary must succeed before the first native call. If it
     * throws UnsatisfiedLinkError, the catch below logs the error and returns false, and no
     * NativeCore call is made.
     */
    public static boolean initNle() {
        try {
            System.loadLibrary("NLE5x");

            NativeCore.setResourcePath(AppHolder.getInstance().getResourcePath(), AppContext.get());

            // The external cache is preferred. getExternalCacheDir returns null when external
            // storage is unavailable, and then the internal cache directory is used.
            File appCacheDir = AppContext.get().getExternalCacheDir();
            String nleCacheDir = (appCacheDir == null)
                    ? AppContext.get().getCacheDir().getPath()
                    : appCacheDir.getPath();
            NativeCore.setCachePath(nleCacheDir);
            // Total memory is divided by 1024 twice before it is passed as an int, so 4294967296
            // becomes 4096.
            NativeCore.setSystemARM((int) (DeviceInfo.getTotalMemory(AppHolder.getInstance().getContext()) / 1024L / 1024L));

            // Both algorithm directory strings get a trailing File.separator appended before they
            // reach the native side.
            String nleAlgCacheDir = StoragePaths.getNleAlgorithmCacheDir().getPath() + File.separator;
            String algData = StoragePaths.getAlgorithmDataDir() + File.separator;
            NativeAlgorithm.nativeInit(AppHolder.getInstance().getContext().getApplicationInfo().nativeLibraryDir, algData);
            NativeAlgorithm.nativeSetAlgCacheDir(nleAlgCacheDir);
            // The render manager is started last, only after every native path above has been set.
            RenderManager.getInstance().start();
            return true;
        } catch (UnsatisfiedLinkError error) {
            LogDispatcher.error("1718test", "initNle: UnsatisfiedLinkError == " + Log.getStackTraceString(error));
            return false;
        }
    }

    /**
     * LiveData observer callback: incoming TextLayoutParams values are received and ignored.
     */
    @Override
    public void onChanged(TextLayoutParams textLayoutParams) {

    }

    public void onStateChanged(boolean shown) {
    }

    public void release() {
    }

    /**
     * currentClip is read here on the calling thread, so changing the selection later does not
     * change which clip the background extraction works on; with no current clip, nothing is
     * started.
     */
    public void extractClipAudio(String clipName) {
        Clip clip = getCurrentClip();
        if (clip == null) return;
        AppHolder.getInstance().getExecutor().execute(() -> runAudioExtraction(clip, clipName));
    }

    /**
     * Works as a toggle. switchToReversedClip is tried first, and if it declines, switchToNormal
     * is tried; either success records the same undo name, refreshes and shows the success toast.
     * If both decline, the menu is hidden and true is still returned. The result is false only
     * when the id does not give a MediaClip, its file is missing, or the view is gone at that
     * point.
     */
    public boolean reverseClip(int clipId) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (!(clip instanceof MediaClip)) return false;
        String oriFilePath = clip.getPath();
        // The clip's source file must exist on disk before either switch is attempted.
        if (!new File(oriFilePath).exists()) {
            return false;
        }
        if (EditorManager.getEditManager().switchToReversedClip(clip)) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_reverse_clip));
            EditorManager.getEditManager().syncAndRefresh();
            ToastUtils.showSuccess(AppHolder.getInstance().getActivityContext(),R.string.edit_operation_reverse_suc);
        } else {
            if (EditorManager.getEditManager().switchToNormal(clip)) {
                EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_reverse_clip));
                EditorManager.getEditManager().syncAndRefresh();
                ToastUtils.showSuccess(AppHolder.getInstance().getActivityContext(),R.string.edit_operation_reverse_suc);
            } else {
                EditBottomMenuView refContainer = getView();
                if (refContainer == null) return false;
                refContainer.hideMenu();
            }
        }
        return true;
    }

    /**
     * Checks are done on the calling thread. createFreezeClip then runs on a new thread, and its
     * Boolean is handled on the Android main thread. If createFreezeClip returns early because the
     * snapshot or the split failed, nothing is emitted, so no undo step and no refresh happen.
     */
    public void createFreezeFrame(int clipId, boolean cleanParams) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (!(clip instanceof MediaClip)) {
            return;
        }
        MediaClip mediaClip = (MediaClip) clip;
        String oriFilePath = mediaClip.getPath();
        if (!new File(oriFilePath).exists()) {
            return;
        }
        Observable.<Boolean>create(e -> createFreezeClip(mediaClip, cleanParams, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean isSuc) {
                        // This view check runs on the main thread after the background work, so a
                        // screen closed in the meantime gets no undo entry or refresh; a false
                        // result from addClipWithoutFit is skipped the same way.
                        if (getView() == null || !isSuc) {
                            return;
                        }
                        EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.bottom_clip_freeze));
                        EditorManager.getEditManager().syncAndRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    /**
     * In order, this takes the frame at the playhead into a cached JPEG, splits the source clip at
     * the playhead, and adds a still clip that copies the source's look. Because the snapshot
     * comes first and the split second, a failed write or a refused split returns before anything
     * is added. In those cases the emitter receives no value.
     */
    public static void createFreezeClip(MediaClip mediaClip, boolean cleanParams, ObservableEmitter e) throws Exception {
        // The playhead is read once and used for both the frame lookup and the split, so both
        // refer to the same instant.
        long currentPosition = PlaybackController.getInstance().getCurrentPosition();
        long frameTime = 0;
        // The timeline position is turned into a source frame. With no speed list and a speed of
        // exactly 1 it is a plain offset: playhead 150, clip position 100 and start 20 give 70.
        // Otherwise renderFrameToSourceFrame maps it, and adding 0.5 before the long cast rounds
        // positive halves up, so 69.5 becomes 70.
        if (mediaClip.getSpeedList() == null || mediaClip.getSpeedList().size() == 0) {
            if (Float.compare(mediaClip.getSpeedFloat(), 1f) == 0) {
                frameTime = currentPosition - mediaClip.getPosition() + mediaClip.getStart();
            } else {
                long speedFrame = (long) (mediaClip.renderFrameToSourceFrame(currentPosition - mediaClip.getPosition() + mediaClip.getStart()) + 0.5);
                frameTime = speedFrame;
            }
        } else {
            long speedFrame = (long) (mediaClip.renderFrameToSourceFrame(currentPosition - mediaClip.getPosition() + mediaClip.getStart()) + 0.5);
            frameTime = speedFrame;
        }
        // The cache name is the hash of the source path followed by the frame number. Freezing the
        // same frame of the same file again finds the existing JPEG and skips decoding.
        String freezePath = HashUtils.hash(mediaClip.getPath() + frameTime);
        String realPath = StoragePaths.getFreezeFilePath(freezePath);
        if (!FileUtils.exists(realPath)) {
            NativeMediaClip nativeMediaClip = NativeClipFactory.createNativeMediaClip(mediaClip.getPath());
            // The frame is decoded at the source video's width and height, with frameTime narrowed
            // to int for the native call.
            Bitmap bitmap = nativeMediaClip.getBitmapFromFrame((int) frameTime, mediaClip.getVideoSize().mWidth, mediaClip.getVideoSize().mHeight);
            // A failure to write the JPEG is printed, any partial file is removed, and the method
            // returns without splitting or emitting anything.
            try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(realPath))) {
                // try-with-resources closes the stream even when compress throws, before the catch
                // deletes the partial file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            } catch (Exception ex) {
                ex.printStackTrace();
                FileUtils.delete(new File(realPath));
                return;
            }
        }
        // If the split is refused, the method ends here. A JPEG written above stays in the cache
        // and is reused by a later freeze of the same frame.
        if (!EditorManager.getEditManager().splitClip(mediaClip, currentPosition)) {
            return;
        }
        // The clip factory is given the JPEG path and type 7, and its result is used as a
        // MediaClip from here on.
        MediaClip frameClip = (MediaClip) EditorManager.getEditManager().getClipFactory().createClip(realPath, 7);
        frameClip.setTrimRange(new TimeRange(0L, TimeUtils.timeToFrames(3000L) - 1));
        // The still then copies the source's fixed look (alpha, filter, colour adjustments,
        // transform, flip, mirror, crop, mask and chroma key), which are the values it keeps when
        // the source has no key frames.
        frameClip.setAlpha(mediaClip.getAlpha());
        frameClip.setFilter(mediaClip.getFilter());
        frameClip.setFilterValue(mediaClip.getFilterValue());
        frameClip.setAutoWhiteTemperature(mediaClip.getAutoWhiteTemperature());
        frameClip.setColorBrightness(mediaClip.getColorBrightness());
        frameClip.setColorConstrast(mediaClip.getColorConstrast());
        frameClip.setVignette(mediaClip.getVignette());
        frameClip.setColorSaturation(mediaClip.getColorSaturation());
        frameClip.setColorVibrance(mediaClip.getColorVibrance());
        frameClip.setTransformEnable(mediaClip.getTransformEnable());
        frameClip.setTransformAngle(mediaClip.getTransformAngle());
        frameClip.setTransformScale(mediaClip.getTransformScale());
        frameClip.setTransformCenter(mediaClip.getTransformCenter());
        frameClip.setFlipUp(mediaClip.getFlipUpEnable());
        frameClip.setMirrorEnable(mediaClip.getMirrorEnable());
        frameClip.setCropRect(mediaClip.getCropRect());
        frameClip.setMaskAngle(mediaClip.getMaskAngle());
        frameClip.setMaskCenterX(mediaClip.getMaskCenterX());
        frameClip.setMaskCenterY(mediaClip.getMaskCenterY());
        frameClip.setMaskScaleX(mediaClip.getMaskScaleX());
        frameClip.setMaskScaleY(mediaClip.getMaskScaleY());
        frameClip.setMaskBlurStrength(mediaClip.getMaskBlurStrength());
        frameClip.setMaskImage(mediaClip.getMaskImage());
        frameClip.setMaskInvert(mediaClip.getMaskInvert());
        frameClip.setChromaKeyInfo(mediaClip.getChromaKeyInfo());
        // When the source has key frames, the fixed values copied above are overwritten by those
        // in force at the playhead. Key-frame alpha is multiplied by 255 and truncated, so 0.5
        // becomes 127. A filter key-frame value is multiplied by 100 and divided by 70, only when
        // a filter is set, so 70 becomes 100.
        if (KeyFrameUtils.hasKeyFrames(mediaClip)) {
            frameClip.setAlpha((int) (mediaClip.getCurrentKeyframeAlpha() * 255.0));
            frameClip.setTransformCenter(mediaClip.getCurrentKeyFrameCenter());
            frameClip.setTransformScale(mediaClip.getCurrentKeyFrameScale());
            frameClip.setTransformAngle(mediaClip.getCurrentKeyFrameRotate());
            if (mediaClip.getFilter() != null) {
                frameClip.setFilterValue(mediaClip.getCurrentKeyframeFilterValue() * 100 / 70);
            }
            // cleanParams decides how colour adjustments carry over. When true, the six current
            // key-frame values are written directly, in the order brightness, contrast, white
            // temperature, vignette, saturation and vibrance, but only when exactly six values
            // come back. When false, the adjust list built by AdjustUtils is attached instead.
            if (cleanParams) {
                List<Double> value = mediaClip.getCurrentKeyframeAdjustValue();
                if (value != null && value.size() == 6) {
                    frameClip.setColorBrightness(value.get(0));
                    frameClip.setColorConstrast(value.get(1));
                    frameClip.setAutoWhiteTemperature(value.get(2));
                    frameClip.setVignette(value.get(3));
                    frameClip.setColorSaturation(value.get(4));
                    frameClip.setColorVibrance(value.get(5));
                }
            } else {
                frameClip.setAdjustInfoList(AdjustUtils.buildAdjustList(mediaClip));
            }
            // Mask key frames are read only when the source has a positive native mask reference;
            // the centre point and the scale size are then split into the four mask setters.
            if (mediaClip.getMaskNativeRef() > 0) {
                frameClip.setMaskAngle(mediaClip.getCurrentMaskKeyFrameRotate());
                PointF maskCenterPoint = mediaClip.getCurrentMaskKeyFrameCenter();
                SizeF maskScale = mediaClip.getCurrentMaskKeyFrameScale();
                frameClip.setMaskCenterX(maskCenterPoint.x);
                frameClip.setMaskCenterY(maskCenterPoint.y);
                frameClip.setMaskScaleX(maskScale.mWidth);
                frameClip.setMaskScaleY(maskScale.mHeight);
            }
        }
        frameClip.setWriteback(true);
        if (mediaClip.isHumanSegEnabled()) {
            frameClip.setHumanSegStatus(4);
        }
        List<Clip> clips = new ArrayList<>(1);
        clips.add(frameClip);
        // The emitted value is addClipWithoutFit's result, which createFreezeFrame's observer
        // checks before recording the undo step. The selection event is posted whatever that
        // result is.
        e.onNext(EditorManager.getEditManager().addClipWithoutFit(frameClip));
        LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(frameClip, true));
    }

    /**
     * Runs on the executor thread started by extractClipAudio. The output name is the caller's
     * name followed by the clip's mid, so "voice" and 12 give "voice12". Start dismisses the view,
     * progress is passed to setSpeed, and cancel or error hide the panel, each only while the view
     * exists. Success is handed to applyExtractedAudio.
     */
    private void runAudioExtraction(Clip clip, String clipName) {
        String outputFileName = clipName + clip.getMid();
        AudioExtractor.getInstance().extractAudio(AppContext.get(), clip.getPath(), outputFileName, new AudioExtractor.Callback2() {
            @Override
            public void onStart() {
                if (EditPresenter.this.getView() != null) {
                    EditPresenter.this.getView().dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (EditPresenter.this.getView() != null) {
                    EditPresenter.this.getView().setPanelVisible(false);
                }
            }

            @Override
            public void onSuccess(File file) {
                EditPresenter.this.applyExtractedAudio(clip, file);
            }

            @Override
            public void onError(String error) {
                if (EditPresenter.this.getView() != null) {
                    EditPresenter.this.getView().setPanelVisible(false);
                }
            }

            @Override
            public void onProgress(float progress) {
                if (EditPresenter.this.getView() != null) {
                    EditPresenter.this.getView().setSpeed(progress);
                }
            }
        });
    }

    /**
     * Hides the panel and stops when the clip is not a MediaClip or the output file is null or
     * missing. On success, the source clip is muted and marked separate, an undo step is named,
     * the selection is cleared, and the view switches to menu 1002 with the panel shown. If
     * MusicClipHelper.extractAudio fails, the panel is only hidden.
     */
    public final void applyExtractedAudio(Clip clip, File file) {
        if (!(clip instanceof MediaClip) || file == null || !file.exists()) {
            if (EditPresenter.this.getView() != null) {
                EditPresenter.this.getView().setPanelVisible(false);
            }
            return;
        }
        MediaClip audioClip = (MediaClip) clip;
        if (MusicClipHelper.extractAudio(audioClip, file.getAbsolutePath())) {
            audioClip.setMute(true);
            audioClip.setIsSeparate(true);
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.bottom_clip_audio_extract));
            // currentClip is cleared before updateClip(null, false), so the presenter and the view
            // both end with no selected clip.
            setCurrentClip(null);
            if (EditPresenter.this.getView() != null) {
                TrackEventUtils.trackEventWithParam("music_mode_show", "from", "button");
                EditPresenter.this.getView().updateClip(null, false);
                EditPresenter.this.getView().selectMenu(1002);
                EditPresenter.this.getView().setPanelVisible(true);
            }
        } else if (EditPresenter.this.getView() != null) {
            EditPresenter.this.getView().setPanelVisible(false);
        }
    }

    /**
     * For source types 1 and 7, duplicateClip is wrapped by AISoldeLixManager calls: prepareUpdate
     * runs before it and onClipCopied after it. onClipCopied receives the target even if
     * duplication returned null. A null target skips the offset, the refresh and the selection
     * event.
     */
    public void copyClip2(int clipId) {
        Clip source = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (source == null) {
            LogDispatcher.error(logTag, "copyClip(), get clip is null, clipId: " + clipId);
            return;
        }
        if (source.type == 1 || source.type == 7) {
            AISoldeLixManager.getInstance().prepareUpdate();
        }
        Clip target = EditorManager.getEditManager().duplicateClip(source);
        if (source.type == 1 || source.type == 7) {
            AISoldeLixManager.getInstance().onClipCopied(source, target);
        }
        if (target != null) {
            // For types 2, 12 and 5, the copy's centre y is multiplied by 1.1, so 0.5 becomes
            // 0.55, and the copy does not sit exactly over the source. The shifted point is set
            // back through setTransformCenter.
            if (target.getType() == 2 || target.getType() == 12
                    || target.getType() == 5) {
                PointF transformCenter = target.getTransformCenter().copy();
                transformCenter.y *= 1.1;
                target.setTransformCenter(transformCenter);
            }
            EditorManager.getEditManager().syncAndRefresh();
            LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(target, true));
        }
    }

    public Clip getCurrentClip() {
        return currentClip;
    }

    public void setCurrentClip(Clip clip) {
        this.currentClip = clip;
    }

    /**
     * Undoes what applyExtractedAudio set, and only for a MediaClip. The timeline position is
     * handed to MusicClipHelper by mid first, then the separate flag and mute are cleared, an undo
     * name is pushed, the engine is synced with syncNle(false), and menu 10010 is selected while
     * the view exists.
     */
    public void restoreAudioClip() {
        Clip clip = getCurrentClip();
        if (clip instanceof MediaClip) {
            MusicClipHelper.setTimelinePosition(clip.getMid());
            MediaClip mediaClip = (MediaClip) clip;
            mediaClip.setIsSeparate(false);
            mediaClip.setMute(false);
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.bottom_clip_audio_restoration));
            EditorManager.getEditManager().syncNle(false);
            if (getView() != null) {
                getView().selectMenu(10010);
            }
        }
    }

    /**
     * Type 1 asks for RECORD_AUDIO; any other type passes an empty permission array to the view.
     * The view must be non-null here, and the method returns false in every case.
     */
    public boolean requestRecordPermission(int type) {
        String[] permissions = new String[]{};
        if (type == 1) {
            permissions = new String[]{"android.permission.RECORD_AUDIO"};
        }
        getView().applyFiles(permissions, type);
        return false;
    }

    /**
     * Second half of a trim: the split itself is done by refreshClipFrame. This records the undo
     * step, refreshes, and schedules seekToPosition through runAsync with no first task, and
     * seekToPosition ends the trim started by trimClip.
     */
    public static void splitClip(int playbackPosition) {
        EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_split_clip));
        EditorManager.getEditManager().syncAndRefresh();
        EditorManager.getEditManager().runAsync(null, () -> seekToPosition(playbackPosition));
    }

    /**
     * The mid is read before removal, so ProFeatureManager can still drop features tied to this
     * clip after it is gone. A removal that EditorManager refuses shows the at-least-one-clip
     * toast and returns false, with no undo step.
     */
    public boolean deleteClip(int clipId, String stepName) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return false;
        }
        int refId = clipBy.getMid();
        // A type 4 clip whose path ends with _audio.mp3 logs its event before removal is
        // attempted, so the event is sent even when the removal is then refused.
        if (clipBy.getType() == 4 && clipBy.getPath().endsWith("_audio.mp3")) {
            TrackEventUtils.trackEvent("Audio_Data",
                    "audio_extract_delete", "1");
        }
        // For types 1 and 7, AISoldeLixManager is prepared before removeClip and told about the
        // removed clip only after removeClip succeeds.
        if (clipBy.type == 1 || clipBy.type == 7) {
            AISoldeLixManager.getInstance().prepareUpdate();
        }
        if (EditorManager.getEditManager().removeClip(clipBy)) {
            if (clipBy.type == 1 || clipBy.type == 7) {
                AISoldeLixManager.getInstance().onClipRemoved(clipBy);
            }
            EditorManager.getEditManager().pushUndoName(stepName);
            EditorManager.getEditManager().syncAndRefresh();
            ProFeatureManager.getInstance().removeFeatureByClip(refId,true);
        } else {
            ToastUtils.show(AppHolder.getInstance().getContext(), R.string.delete_clip_failed_cause_at_least_one);
            return false;
        }
        return true;
    }

    /**
     * An undo name is pushed only when VolumeUtils reports that the mute state was applied.
     */
    public void setClipMuted(boolean isMuted) {
        if (VolumeUtils.setClipMute(currentClip, isMuted)) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_mute));
        }
    }

    /**
     * The new angle is the normalised current angle plus 90, so 270 gives 360; rotateLeft
     * subtracts 90, so 0 gives -90. The raw sum goes to setRotation, and an undo name is recorded
     * only when it reports success.
     */
    public void rotateRight(boolean requireRefresh) {
        if (ClipTransformUtils.setRotation(currentClip, ClipTransformUtils.getNormalizedAngle(currentClip) + 90, requireRefresh)) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_rotate_right));
        }
    }

    public void rotateLeft(boolean requireRefresh) {
        if (ClipTransformUtils.setRotation(currentClip, ClipTransformUtils.getNormalizedAngle(currentClip) - 90, requireRefresh)) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_rotate_left));
        }
    }

    /**
     * Like the rotations, flip and mirror record their undo names only when ClipTransformUtils
     * reports a change to currentClip.
     */
    public void flipClip() {
        if (ClipTransformUtils.flipVertical(currentClip)) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_flip));
        }
    }

    public void mirrorClip() {
        if (ClipTransformUtils.mirrorHorizontal(currentClip)) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_mirror));
        }
    }

    /**
     * Both branches refresh playback before changing the spacing and then sync the timeline with
     * true. A TextTemplateClip gets -1 as the extra argument, as every template setter here does.
     * A clip of neither text type is left unchanged.
     */
    public void setCharSpacing(double charSpace, int clipId, boolean requireUndoStep) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            PlaybackController.getInstance().refresh();
            textClip.setCharSpace(charSpace);
            EditorManager.getEditManager().syncTimeline(true);
        }
        if (clipBy instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
            PlaybackController.getInstance().refresh();
            textTemplateClip.setCharSpace(charSpace, -1);
            EditorManager.getEditManager().syncTimeline(true);
        }
    }

    /**
     * When the clip has key frames, the size is stored as a key frame at the playhead rather than
     * as a fixed size. The size is divided by 100 and used for both scale axes, so 150 gives 1.5
     * by 1.5, with the clip's current angle and centre. getKeyFrameInfo then runs before the
     * timeline sync. Without key frames, the size goes straight to the text or template setter.
     */
    public void setTextSize(double size, int clipId, boolean b) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (KeyFrameUtils.hasKeyFrames(clipBy)) {
            PlaybackController.getInstance().refresh();
            double newSize = size / 100.0;
            KeyFrameUtils.addClipKeyFrameAtPlayhead(clipBy, newSize, newSize, clipBy.getTransformAngle(), clipBy.getTransformCenter().x, clipBy.getTransformCenter().y);
            EditorManager.getEditManager().getKeyFrameInfo(clipBy, false);
            EditorManager.getEditManager().syncTimeline(true);
        } else {
            if (clipBy instanceof TextClip) {
                TextClip textClip = (TextClip) clipBy;
                PlaybackController.getInstance().refresh();
                textClip.setTextSize(size);
                EditorManager.getEditManager().syncTimeline(true);
            }
            if (clipBy instanceof TextTemplateClip) {
                TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
                PlaybackController.getInstance().refresh();
                textTemplateClip.setTextSize(size, -1);
                EditorManager.getEditManager().syncTimeline(true);
            }
        }

    }

    /**
     * Returns early when there is no data source or no clip with that id. An empty or null font
     * name is replaced by the font TextFontHelper resolves for the clip's current text. The sync
     * flag is !isLast, so intermediate calls sync with true and the final call with false.
     */
    public void setTextFont(String fontName, int clipId, boolean isLast) {
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        if (dataSource == null) {
            return;
        }
        Clip clipBy = dataSource.getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            if (TextUtils.isEmpty(fontName)) {
                fontName = TextFontHelper.getInstance().resolveFontForText(textClip.getText(), null);
            }
            textClip.setFontName(fontName);
            EditorManager.getEditManager().syncTimeline(!isLast);
        }
        if (clipBy instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
            if (TextUtils.isEmpty(fontName)) {
                fontName = TextFontHelper.getInstance().resolveFontForText(textTemplateClip.getText(-1), null);
            }
            textTemplateClip.setFontName(fontName, -1);
            EditorManager.getEditManager().syncTimeline(!isLast);
        }

    }

    /**
     * Same flow as setCharSpacing: refresh playback, set the value, then syncTimeline(true) for
     * either text type.
     */
    public void setTextLineSpacing(double lineSpacing, int clipId, boolean isLast) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            PlaybackController.getInstance().refresh();
            textClip.setLineSpace(lineSpacing);
            EditorManager.getEditManager().syncTimeline(true);
        }
        if (clipBy instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
            PlaybackController.getInstance().refresh();
            textTemplateClip.setLineSpace(lineSpacing, -1);
            EditorManager.getEditManager().syncTimeline(true);
        }
    }

    /**
     * Unlike the other text setters, alignment does not refresh playback first and syncs the
     * timeline with false.
     */
    public void setTextAlign(int align, int clipId) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            textClip.setAlign(align);
            EditorManager.getEditManager().syncTimeline(false);
        }
        if (clipBy instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
            textTemplateClip.setAlign(align, -1);
            EditorManager.getEditManager().syncTimeline(false);
        }
    }

    /**
     * Only the TextClip branch sets the style path to null before the colour. Both branches post
     * clipId on event_update_template after the timeline sync has run.
     */
    public void setTextFillColor(int color, int clipId) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            PlaybackController.getInstance().refresh();
            textClip.setTextStylePath(null);
            textClip.setFillColor(color);
            EditorManager.getEditManager().syncTimeline(true);
            LiveEventBus.get("event_update_template", Integer.class).post(clipId);
        }
        if (clipBy instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
            PlaybackController.getInstance().refresh();
            textTemplateClip.setFillColor(color, -1);
            EditorManager.getEditManager().syncTimeline(true);
            LiveEventBus.get("event_update_template", Integer.class).post(clipId);
        }
    }

    /**
     * Only TextClips take a background colour; a TextTemplateClip id leaves the clip unchanged.
     */
    public void setTextBackgroundColor(int color, int clipId) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            PlaybackController.getInstance().refresh();
            textClip.setTextBackgroundColor(color);
            EditorManager.getEditManager().syncTimeline(true);
        }
    }

    /**
     * For a TextClip the style path is set to null before the border. Both types sync with
     * !isLast, so a drag's last update syncs with false.
     */
    public void setTextBorder(TextBorder border, int clipId, boolean isLast) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            textClip.setTextStylePath(null);
            textClip.setBorder(border);
            EditorManager.getEditManager().syncTimeline(!isLast);
        }
        if (clipBy instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
            textTemplateClip.setBorder(border, -1);
            EditorManager.getEditManager().syncTimeline(!isLast);
        }
    }

    /**
     * Same pattern as setTextBorder: the style path is set to null only for a TextClip, and the
     * sync uses !isLast.
     */
    public void setTextShadow(TextShadow shadow, int clipId, boolean isLast) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (clipBy instanceof TextClip) {
            TextClip textClip = (TextClip) clipBy;
            textClip.setTextStylePath(null);
            textClip.setShadow(shadow);
            EditorManager.getEditManager().syncTimeline(!isLast);
        }
        if (clipBy instanceof TextTemplateClip) {
            TextTemplateClip textTemplateClip = (TextTemplateClip) clipBy;
            textTemplateClip.setShadow(shadow, -1);
            EditorManager.getEditManager().syncTimeline(!isLast);
        }
    }

    /**
     * Only TextClips are moved. The coordinates are written into the object that
     * getTransformCenter returns, not through a setter, and the timeline is then synced with true.
     * The presets in setTextPosition pass fractions such as 0.25, 0.5 and 0.75.
     */
    public final void setTextPositionXY(double centerX, double centerY, Clip clip, int menuId, boolean isLast) {
        if (!(clip instanceof TextClip)) {
            return;
        }
        clip.getTransformCenter().x = centerX;
        clip.getTransformCenter().y = centerY;
        EditorManager.getEditManager().syncTimeline(true);
    }

    /**
     * Returns before building anything when the view is gone. Ids 2005 and 2507 share one rotate,
     * mirror and flip set, 2007 and 2510 share the speed pair, and 6006 gets its own two rotate
     * ids. Any other id still calls replaceMenus, with an empty list.
     */
    public void showSubMenu(int menuId) {
        if (getView() == null) {
            return;
        }
        ArrayList<BottomMenu> menus = new ArrayList<>();
        switch (menuId) {
            case 2005:
            case 2507:
                menus.add(new BottomMenu(3001, R.drawable.selector_toolbar_rotate_right, R.string.bottom_clip_rotate_rotate_right));
                menus.add(new BottomMenu(3002, R.drawable.selector_toolbar_rotate_left, R.string.bottom_clip_rotate_rotate_left));
                menus.add(new BottomMenu(3003, R.drawable.selector_toolbar_rotate_mirror, R.string.bottom_clip_rotate_mirror));
                menus.add(new BottomMenu(3004, R.drawable.selector_toolbar_rotate_flip, R.string.bottom_clip_rotate_flip));
                break;
            case 2105:
                menus.add(new BottomMenu(2106, R.drawable.shape_toolbar_record_sub, R.string.bottom_clip_rotate_rotate_right, 1));
                break;
            case 2007:
            case 2510:
                menus.add(new BottomMenu(20071, R.drawable.selector_speed_normal, R.string.normal_speed));
                menus.add(new BottomMenu(20072, R.drawable.selector_speed_curve, R.string.variable_speed));
                break;
            case 2010:
            case 2508:
            case 6007:
                // These ids reuse a copy of the bottomMenus field; when the field is null or
                // empty, the list passed on stays empty.
                if (!CollectionUtils.isEmpty(bottomMenus)) {
                    menus = new ArrayList<>(bottomMenus);
                }
                break;
            case 6006:
                menus.add(new BottomMenu(6010, R.drawable.selector_toolbar_rotate_right, R.string.bottom_clip_rotate_rotate_right));
                menus.add(new BottomMenu(6011, R.drawable.selector_toolbar_rotate_left, R.string.bottom_clip_rotate_rotate_left));
                break;
            default:
                break;
        }
        getView().replaceMenus(menuId, menus);
    }


    public void deleteFile(String path) {
        FileUtils.delete(new File(path));
    }

    public void saveProject2(Project project) {
        LocalProjectManager.getInstance().saveProject(project);
    }

    /**
     * ExportManager is given a root id here; getCurrentTime returns EditorManager's root id, not a
     * clock reading.
     */
    public void setExportTime(long exportTime) {
        ExportManager.getInstance().setExportProject(exportTime);
    }

    /**
     * If ExportManager is not yet ready, the edit root id is set as its export project before the
     * two preferences are passed.
     */
    public void applyEncodePreferences(VideoEncodePreference videoEncodePreference2, AudioEncodePreference audioEncodePreference2) {
        if (!ExportManager.getInstance().isReady()) {
            ExportManager.getInstance().setExportProject(EditorManager.getEditManager().getRootId());
        }
        ExportManager.getInstance().setExportPreference(videoEncodePreference2, audioEncodePreference2);
    }

    // Sets up the encoder for the given canvas size and returns the export file path, or "" when storage is short.
    public String prepareExport(Context context, Project project, int width, int height, boolean ignoreSpace) {
        // The canvas size is stored before prepareEncodeOptions, because the default branch of
        // every setResolution method reads canvasWidth and canvasHeight.
        canvasWidth = width;
        canvasHeight = height;
        prepareEncodeOptions(context);
        // The preferences are pushed once before the estimate, and estimateExportSize reads the
        // key-frame value that chooseQuality just stored in videoPreference.
        setExportTime(getCurrentTime());
        applyEncodePreferences(videoPreference, audioPreference);
        // Both figures are stored in fields for hasEnoughSpace. In debug builds they are shown in
        // a toast after dividing by 1024 twice, so 157286400 shows as 150.
        mEstimatedSize = estimateExportSize();
        mFreeSpace = DiskUtils.getAvailableSize();
        if (DebugConfig.isDebug()) {
            ToastUtils.showText(AppHolder.getInstance().getContext(),
                    "\u5de5\u7a0b\u9884\u4f30\u5927\u5c0f == " + mEstimatedSize / 1024L / 1024L + "m, \u624b\u673a\u5269\u4f59 == "
                    + mFreeSpace / 1024L / 1024L + ", m");
        }
        // ignoreSpace skips the check. Otherwise a shortage is sent to both trackers with the
        // formatted free size, shown in a toast, and signalled by an empty return string, which
        // startExport treats as failure.
        if (!ignoreSpace && !hasEnoughSpace()) {
            TrackEventUtils.trackEvent("Expose_data", "storage_space", DeviceInfo.formatSizeGb(mFreeSpace));
            TrackEventUtils.reportEvent("expose_data", "storage_space", DeviceInfo.formatSizeGb(mFreeSpace));
            ToastUtils.show(context, R.string.export_not_enough_rom);
            return "";
        }
        // The file name is the project name, an underscore and the current millisecond count, with
        // .mp4, placed in the export directory; createFile's result is only logged.
        String fileName = project.getName() + "_" + System.currentTimeMillis();
        String exportPath = StoragePaths.getExportDir() + File.separator + fileName + ".mp4";
        boolean created = FileUtils.createFile(exportPath);
        LogDispatcher.debug(logTag, "exporting: craterFilepath suc == " + created + ", path == " + exportPath);
        // When ExportManager reports not ready, the export time is set again. The path is then set
        // before the second applyEncodePreferences call, which repeats the ready check.
        if (!isProExport()) {
            setExportTime(getCurrentTime());
        }
        setExportPath(exportPath);
        applyEncodePreferences(videoPreference, audioPreference);
        // The path is stored on the project, which is then passed to renameProject under its
        // unchanged name.
        project.setExportVideoPath(exportPath);
        LocalProjectManager.getInstance().renameProject(project.getName(), project);
        return exportPath;
    }

    /**
     * An empty path from prepareExport becomes onExportFailed, and a real path becomes
     * onExportStart with the project id. With no view, the export is still prepared, but no
     * callback is made.
     */
    public void startExport(Context context, Project project, int width, int height, boolean ignoreSpace) {
        String exportPath = prepareExport(context, project, width, height, ignoreSpace);
        if (getView() != null) {
            if (TextUtils.isEmpty(exportPath)) {
                getView().onExportFailed();
            } else {
                getView().onExportStart(exportPath, project.mProjectId);
            }
        }
    }

    /**
     * Order matters: initEncodePreferences replaces both preference objects, so it must run before
     * chooseFrameRate and chooseQuality write into videoPreference. The resolution mode is
     * refreshed first, and only when a project is open.
     */
    public void prepareEncodeOptions(Context context) {
        if (LocalProjectManager.getInstance().getCurrentProject() != null) {
            mResolutionMode = CanvasHelper.getFormatByRatio();
        }
        initEncodePreferences();
        //设置编码参数
        chooseFrameRate(context);
        chooseQuality(context);
    }

    public void setExportPath(String exportFilepath) {
        ExportManager.getInstance().setExportPath(exportFilepath);
    }

    /**
     * The choice stored under Qual_choice defaults to QUAL_2, which maps to setResolution720.
     * Every tier is called with key frame 0, so each uses its own computed value, and with scale
     * 4.
     */
    public final void chooseQuality(Context context) {
        String exportQualKey = PreferenceUtils.getString("Qual_choice", ExportParams.QUAL_2.getKey());
        ExportParams params = ExportParams.getQualWithKey(exportQualKey);

        switch (params) {
            case QUAL_1:
                setResolution480(0, 4);
                break;
            case QUAL_2:
                setResolution720(0, 4);
                break;
            case QUAL_3:
                setResolution1080(0, 4);
                break;
            case QUAL_4:
                setResolution1440(0, 4);
                break;
            case QUAL_5:
                setResolution2160(0, 4);
                break;
            default:
                break;
        }

        // Each odd side loses one pixel. This runs after the tier switch, so it also covers
        // canvas-derived sizes: a 1000 by 1333 canvas at 720 gives height 1333*720/1000 = 959,
        // which becomes 958.
        if ((videoPreference.getmHeight() & 1) == 1) {
            videoPreference.setmHeight(videoPreference.getmHeight() - 1);
        }

        if ((videoPreference.getmWidth() & 1) == 1) {
            videoPreference.setmWidth(videoPreference.getmWidth() - 1);
        }
    }


    /**
     * Starts from the stored Frame_choice, default FRAME_3 (30), and may override it from the
     * clips on tracks of type 0 or -1. Among MediaClips, types 7 and 16 count as stills and types
     * 1 and 9 as videos. Each MediaClip's source rate num/den is put in one bucket: above 0 and
     * below 45, 45 up to 55, or 55 and above.
     */
    public final void chooseFrameRate(Context context) {
        String frameKey = PreferenceUtils.getString("Frame_choice", ExportParams.FRAME_3.getKey());
        int mNormalFps = 0, mHighFps = 0, mLowFps = 0;
        int mStill = 0, mVideo = 0;
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        if (dataSource != null && !CollectionUtils.isEmpty(dataSource.getTracks())) {
            ArrayList<Clip> children = new ArrayList<>(dataSource.getClips().size());
            List<Track> tracks = dataSource.getTracks();
            for (Track track : tracks) {
                if (track.getTrackType() == 0 || track.getTrackType() == -1){
                    children.addAll(track.getClip());
                }
            }
            if (!CollectionUtils.isEmpty(children)) {
                for (Clip clip : children) {
                    if (!(clip instanceof MediaClip)) continue;
                    if (clip.getType() == 7 || clip.getType() == 16) {
                        mStill++;
                    }
                    if (clip.getType() == 1 || clip.getType() == 9) {
                        mVideo++;
                    }
                    // In float, 30000/1001 is about 29.97 and falls in the low bucket; a zero
                    // numerator gives 0, which adds to no bucket.
                    float a = clip.getOriginFrameRate().num * 1.0f / clip.getOriginFrameRate().den;
                    if (a > 0 && a < 45) {
                        mLowFps++;
                    } else if (a >= 45 && a < 55) {
                        mNormalFps++;
                    } else if (a >= 55) {
                        mHighFps++;
                    }
                }


                // When stills are at least twice the videos, 25 fps is chosen whatever was stored:
                // 3 stills and 1 video give 3 >= 2. With no type 1 or 9 clips among those
                // collected, 0 >= 0 holds, so any non-empty list picks 25.
                if (mStill >= (mVideo * 2)){
                    frameKey = ExportParams.FRAME_2.getKey();
                } else if (DeviceInfo.getDeviceLevel(AppHolder.getInstance().getContext()) == 1) {
                    if (ExportParams.FRAME_4.getKey().equals(frameKey)
                            || ExportParams.FRAME_5.getKey().equals(frameKey)) {
                        if (mHighFps != 0 || mNormalFps != 0) {
                            //帧率偏向于50
                            if (mNormalFps > mLowFps && mNormalFps >= mHighFps) {
                                frameKey = ExportParams.FRAME_4.getKey();
                            } else if (mHighFps > mNormalFps && mHighFps >= mLowFps) {
                                frameKey = ExportParams.FRAME_5.getKey();
                            } else {
                                frameKey = ExportParams.FRAME_3.getKey();
                            }

                        } else {
                            frameKey = ExportParams.FRAME_3.getKey();
                        }
                    }
                }
            }
        }

        // The chosen key maps to 24, 25, 30, 50 or 60 frames per second; the default case leaves
        // the rate unset.
        ExportParams params = ExportParams.getFrameWithKey(frameKey);
        switch (params) {
            case FRAME_1:
                videoPreference.setmFrameRate(24f);
                break;
            case FRAME_2:
                videoPreference.setmFrameRate(25f);
                break;
            case FRAME_3:
                videoPreference.setmFrameRate(30f);
                break;
            case FRAME_4:
                videoPreference.setmFrameRate(50f);
                break;
            case FRAME_5:
                videoPreference.setmFrameRate(60f);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether VolumeUtils reports currentClip as muted.
     */
    public boolean isClipSupported() {
        return VolumeUtils.isClipMuted(currentClip);
    }

    /**
     * The key-frame value is the caller's value when it is above 0, and 1280*1000*bitrateScale
     * otherwise, so scale 4 gives 5120000. Fixed modes set fixed sizes. Any other mode scales the
     * canvas so its shorter side is 480: a 1920 by 1080 canvas gives width 1920*480/1080 = 853
     * after integer division, made 852 later by chooseQuality. This tier has no upper cap.
     */
    public final void setResolution480(int keyFrame, int bitrateScale) {
        if (keyFrame <= 0) {
            videoPreference.setmKeyFrameInteval(1280 * 1000 * bitrateScale);
        } else {
            videoPreference.setmKeyFrameInteval(keyFrame);
        }
        switch (this.mResolutionMode) {
            case 5007:
                videoPreference.setmWidth(480);
                videoPreference.setmHeight(848);
                return;
            case 5006:
                videoPreference.setmWidth(848);
                videoPreference.setmHeight(480);
                return;
            case 5004:
                videoPreference.setmWidth(480);
                videoPreference.setmHeight(480);
                return;
            case 5005:
                videoPreference.setmWidth(480);
                videoPreference.setmHeight(608);
                return;
            case 5009:
                videoPreference.setmWidth(608);
                videoPreference.setmHeight(480);
                return;
            default:
                int width = canvasWidth;
                int height = canvasHeight;
                if (width <= height) {
                    videoPreference.setmWidth(480);
                    videoPreference.setmHeight((canvasHeight * 480) / canvasWidth);
                    return;
                } else {
                    videoPreference.setmHeight(480);
                    videoPreference.setmWidth((width * 480) / height);
                    return;
                }
        }
    }

    /**
     * Same pattern with 2560*1000*bitrateScale and a 720 short side, so a 1080 by 1920 canvas
     * gives 720 by 1280, and there is no cap on the long side.
     */
    public final void setResolution720(int keyFrame, int bitrateScale) {
        if (keyFrame <= 0) {
            videoPreference.setmKeyFrameInteval(2560 * 1000 * bitrateScale);
        } else {
            videoPreference.setmKeyFrameInteval(keyFrame);
        }
        switch (this.mResolutionMode) {
            case 5007:
                videoPreference.setmWidth(720);
                videoPreference.setmHeight(1280);
                return;
            case 5006:
                videoPreference.setmWidth(1280);
                videoPreference.setmHeight(720);
                return;
            case 5004:
                videoPreference.setmWidth(720);
                videoPreference.setmHeight(720);
                return;
            case 5005:
                videoPreference.setmWidth(720);
                videoPreference.setmHeight(896);
                return;
            case 5009:
                videoPreference.setmWidth(896);
                videoPreference.setmHeight(720);
                return;
            default:
                int width = canvasWidth;
                int height = canvasHeight;
                if (width <= height) {
                    videoPreference.setmWidth(720);
                    videoPreference.setmHeight((canvasHeight * 720) / canvasWidth);
                    return;
                } else {
                    videoPreference.setmHeight(720);
                    videoPreference.setmWidth((width * 720) / height);
                    return;
                }
        }
    }

    /**
     * Like the 720 tier, with 5120*1000*bitrateScale, but the long side is capped at 1920. A 1080
     * by 2400 canvas first gives height 2400, which is over the cap, so the height becomes 1920
     * and the width 1080*1920/2400 = 864.
     */
    public final void setResolution1080(int keyFrame, int bitrateScale) {
        if (keyFrame <= 0) {
            videoPreference.setmKeyFrameInteval(5120 * 1000 * bitrateScale);
        } else {
            videoPreference.setmKeyFrameInteval(keyFrame);
        }
        switch (this.mResolutionMode) {
            case 5007:
                videoPreference.setmWidth(1080);
                videoPreference.setmHeight(1920);
                return;
            case 5006:
                videoPreference.setmWidth(1920);
                videoPreference.setmHeight(1080);
                return;
            case 5004:
                videoPreference.setmWidth(1080);
                videoPreference.setmHeight(1080);
                return;
            case 5005:
                videoPreference.setmWidth(1080);
                videoPreference.setmHeight(1350);
                return;
            case 5009:
                videoPreference.setmWidth(1350);
                videoPreference.setmHeight(1080);
                return;
            default:
                int width = this.canvasWidth;
                int height = this.canvasHeight;
                if (width <= height) {
                    videoPreference.setmHeight(height * 1080 / width);
                    videoPreference.setmWidth(1080);
                    if (videoPreference.getmHeight() > 1920) {
                        videoPreference.setmHeight(1920);
                        videoPreference.setmWidth(width * 1920 / height);
                        return;
                    }
                    return;
                }
                videoPreference.setmWidth(width * 1080 / height);
                videoPreference.setmHeight(1080);
                if (videoPreference.getmWidth() > 1920) {
                    videoPreference.setmWidth(1920);
                    videoPreference.setmHeight(height * 1920 / width);
                    return;
                }
                return;
        }
    }

    /**
     * Uses the same 5120*1000*bitrateScale as the 1080 tier, with a 1440 short side and a 2560
     * cap. A 3000 by 1440 canvas gives width 3000, capped to 2560, and height 1440*2560/3000 =
     * 1228.
     */
    public final void setResolution1440(int keyFrame, int bitrateScale) {
        if (keyFrame <= 0) {
            videoPreference.setmKeyFrameInteval(5120 * 1000 * bitrateScale);
        } else {
            videoPreference.setmKeyFrameInteval(keyFrame);
        }
        switch (this.mResolutionMode) {
            case 5007:
                videoPreference.setmWidth(1440);
                videoPreference.setmHeight(2560);
                return;
            case 5006:
                videoPreference.setmWidth(2560);
                videoPreference.setmHeight(1440);
                return;
            case 5004:
                videoPreference.setmWidth(1440);
                videoPreference.setmHeight(1440);
                return;
            case 5005:
                videoPreference.setmWidth(1440);
                videoPreference.setmHeight(1808);
                return;
            case 5009:
                videoPreference.setmWidth(1808);
                videoPreference.setmHeight(1440);
                return;
            default:
                int width = this.canvasWidth;
                int height = this.canvasHeight;
                if (width <= height) {
                    videoPreference.setmHeight(height * 1440 / width);
                    videoPreference.setmWidth(1440);
                    if (videoPreference.getmHeight() > 2560) {
                        videoPreference.setmHeight(2560);
                        videoPreference.setmWidth(width * 2560 / height);
                        return;
                    }
                    return;
                }
                videoPreference.setmWidth(width * 1440 / height);
                videoPreference.setmHeight(1440);
                if (videoPreference.getmWidth() > 2560) {
                    videoPreference.setmWidth(2560);
                    videoPreference.setmHeight(height * 2560 / width);
                    return;
                }
                return;
        }
    }

    /**
     * Uses 10240*1000*bitrateScale, a 2160 short side and a 3840 cap. Products such as height*3840
     * stay inside int range for canvas sides below about 559000.
     */
    public final void setResolution2160(int keyFrame, int bitrateScale) {
        if (keyFrame <= 0) {
            videoPreference.setmKeyFrameInteval(10240 * 1000 * bitrateScale);
        } else {
            videoPreference.setmKeyFrameInteval(keyFrame);
        }
        switch (this.mResolutionMode) {
            case 5007:
                videoPreference.setmWidth(2160);
                videoPreference.setmHeight(3840);
                return;
            case 5006:
                videoPreference.setmWidth(3840);
                videoPreference.setmHeight(2160);
                return;
            case 5004:
                videoPreference.setmWidth(2160);
                videoPreference.setmHeight(2160);
                return;
            case 5005:
                videoPreference.setmWidth(2160);
                videoPreference.setmHeight(2704);
                return;
            case 5009:
                videoPreference.setmWidth(2704);
                videoPreference.setmHeight(2160);
                return;
            default:
                int width = this.canvasWidth;
                int height = this.canvasHeight;
                if (width <= height) {
                    videoPreference.setmHeight((height * 2160) / width);
                    videoPreference.setmWidth(2160);
                    if (videoPreference.getmHeight() > 3840) {
                        videoPreference.setmHeight(3840);
                        videoPreference.setmWidth((width * 3840) / height);
                        return;
                    }
                    return;
                }
                videoPreference.setmWidth((width * 2160) / height);
                videoPreference.setmHeight(2160);
                if (videoPreference.getmWidth() > 3840) {
                    videoPreference.setmWidth(3840);
                    videoPreference.setmHeight((height * 3840) / width);
                    return;
                }
                return;
        }
    }

    public long getCurrentTime() {
        return EditorManager.getEditManager().getRootId();
    }

    /**
     * Passes the key-frame value from videoPreference, or 0 when preferences have not been built
     * yet, to ExportManager.getFrameTime. The result is compared directly with DiskUtils' free
     * size in hasEnoughSpace.
     */
    public long estimateExportSize() {
        int keyframeIntervalMs = 0;
        if (videoPreference != null) {
            keyframeIntervalMs = videoPreference.getmKeyFrameInteval();
        }
        return ExportManager.getInstance().getFrameTime(keyframeIntervalMs);
    }

    public boolean hasEnoughSpace() {
        return mEstimatedSize < mFreeSpace;
    }

    /**
     * Playback is refreshed first. A trim already in progress is refused with the calculating
     * toast. The flag set below is cleared only by seekToPosition, which is reached after
     * refreshClipFrame and splitClip run through runAsync; until then, further calls return early.
     */
    public void trimClip(int clipId, float playbackPosition) {
        PlaybackController.getInstance().refresh();
        if (ClipDataUtil.isIsInOneTrimLifecycle()) {
            ToastUtils.show(AppHolder.getInstance().getContext(), R.string.calculating_tips);
            return;
        }
        // Positive positions are rounded half up: 12.5 becomes 13 and 12.4 becomes 12. The same
        // integer is used for the split and the later seek.
        int playbackInt = (int) (playbackPosition + 0.5f);
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        ClipDataUtil.setIsInOneTrimLifecycle(true);
        EditorManager.getEditManager().runAsync(() -> EditPresenter.refreshClipFrame(clipBy, playbackInt),
                () -> splitClip(playbackInt));
    }

    /**
     * Performs the split at the rounded playhead on whichever clip the id resolved to.
     */
    public static void refreshClipFrame(Clip clip, int playbackInt) {
        EditorManager.getEditManager().splitClip(clip, playbackInt);
    }

    /**
     * Seeks to just before the split point, so 13 becomes 12.49, and then clears the trim flag so
     * trimClip accepts the next request.
     */
    public static void seekToPosition(int playbackInt) {
        LiveEventBus.get(SeekToNewPositionEvent.class)
                .post(new SeekToNewPositionEvent(playbackInt - 0.51f));
        ClipDataUtil.setIsInOneTrimLifecycle(false);
    }

    /**
     * Ten preset entries with ids 2231 to 2240; setTextPosition applies their coordinates and
     * getPositionPreset maps coordinates back to them, with 2231 as the free position.
     */
    public List<BottomMenu> getPositionMenus() {
        List<BottomMenu> menus = new ArrayList<>(9);
        menus.add(new BottomMenu(2231, R.drawable.ic_position_normal, R.string.bottom_text_position_free));
        menus.add(new BottomMenu(2232, R.drawable.ic_position_down_middle_normal, R.string.bottom_text_position_dm));
        menus.add(new BottomMenu(2233, R.drawable.ic_position_middle_normal, R.string.bottom_text_position_m));
        menus.add(new BottomMenu(2234, R.drawable.ic_position_up_middle_normal, R.string.bottom_text_position_um));
        menus.add(new BottomMenu(2235, R.drawable.ic_position_left_up_normal, R.string.bottom_text_position_lu));
        menus.add(new BottomMenu(2236, R.drawable.ic_position_left_down_normal, R.string.bottom_text_position_ld));
        menus.add(new BottomMenu(2237, R.drawable.ic_position_right_up_normal, R.string.bottom_text_position_ru));
        menus.add(new BottomMenu(2238, R.drawable.ic_position_right_down_normal, R.string.bottom_text_position_rd));
        menus.add(new BottomMenu(2239, R.drawable.ic_position_left_normal, R.string.bottom_text_position_lm));
        menus.add(new BottomMenu(2240, R.drawable.ic_position_right_normal, R.string.bottom_text_position_rm));
        return menus;
    }

    /**
     * For any preset other than 2231, key frames are removed first so the fixed centre set below
     * takes effect. If the clip then still reports a current key-frame scale, that rotation and
     * scale are kept as fixed values. After the move, the view is put into loading state while it
     * exists.
     */
    public void setTextPosition(int positionType, int clipId, int menuId, double x, double y, boolean isLast) {
        Clip clipBy = EditorManager.getEditManager().currentDataSource().getClipBy(clipId);
        if (clipBy == null) {
            return;
        }
        if (positionType != 2231) {
            if (!CollectionUtils.isEmpty(clipBy.getKeyFrameInfoList())) {
                clipBy.setKeyFrameInfoList(null);
                SizeF scale = clipBy.getCurrentKeyFrameScale();
                if (scale != null) {
                    clipBy.setTransformAngle(clipBy.getCurrentKeyFrameRotate());
                    clipBy.setTransformScale(scale);
                }
            }
        }
        switch (positionType) {
            case 2231:
                setTextPositionXY(x, y, clipBy, menuId, isLast);
                break;
            case 2232:
                setTextPositionXY(0.5, 0.75, clipBy, menuId, isLast);
                break;
            case 2233:
                // The middle preset uses 0.5001 and 0.4999 instead of 0.5 and 0.5, so
                // getPositionPreset can tell it apart from an exact centre, which maps to 0.
                setTextPositionXY(0.5001, 0.4999, clipBy, menuId, isLast);
                break;
            case 2234:
                setTextPositionXY(0.5, 0.25, clipBy, menuId, isLast);
                break;
            case 2235:
                setTextPositionXY(0.25, 0.25, clipBy, menuId, isLast);
                break;
            case 2236:
                setTextPositionXY(0.25, 0.75, clipBy, menuId, isLast);
                break;
            case 2237:
                setTextPositionXY(0.75, 0.25, clipBy, menuId, isLast);
                break;
            case 2238:
                setTextPositionXY(0.75, 0.75, clipBy, menuId, isLast);
                break;
            case 2239:
                setTextPositionXY(0.25, 0.5, clipBy, menuId, isLast);
                break;
            case 2240:
                setTextPositionXY(0.75, 0.5, clipBy, menuId, isLast);
                break;
            default:
                break;
        }
        if (getView() == null) {
            return;
        }
        getView().setLoading(true);
    }

    /**
     * A clip with any key frames always reports 2231. Otherwise its centre is compared exactly, as
     * doubles, with each preset's coordinates, and any position that matches none also reports
     * 2231.
     */
    public int getPositionPreset(TextClip clip) {
        if (!CollectionUtils.isEmpty(clip.getKeyFrameInfoList())) {
            return 2231;
        }
        double centerX = clip.getTransformCenter().x;
        double centerY = clip.getTransformCenter().y;
        int positionPreset = 2231;
        if (centerX == 0.5 && centerY == 0.75) {
            positionPreset = 2232;
        } else if (centerX == 0.5 && centerY == 0.5) {
            // An exact (0.5, 0.5) centre returns 0 rather than a preset id.
            positionPreset = 0;
        } else if (centerX == 0.5001 && centerY == 0.4999) {
            positionPreset = 2233;
        } else if (centerX == 0.5 && centerY == 0.25) {
            positionPreset = 2234;
        } else if (centerX == 0.25 && centerY == 0.25) {
            positionPreset = 2235;
        } else if (centerX == 0.25 && centerY == 0.75) {
            positionPreset = 2236;
        } else if (centerX == 0.75 && centerY == 0.25) {
            positionPreset = 2237;
        } else if (centerX == 0.75 && centerY == 0.75) {
            positionPreset = 2238;
        } else if (centerX == 0.25 && centerY == 0.5) {
            positionPreset = 2239;
        } else if (centerX == 0.75 && centerY == 0.5) {
            positionPreset = 2240;
        }
        return positionPreset;
    }

    /**
     * The same six adjust entries, 2801 to 2806, serve both menu builders for id 1008.
     */
    public List<BottomMenu> getAdjustMenus() {
        List<BottomMenu> bottomMenuEntities = new ArrayList<>();
        bottomMenuEntities.add(new BottomMenu(2801, R.drawable.selector_adjust_brightness, R.string.bottom_adjust_brightness));
        bottomMenuEntities.add(new BottomMenu(2802, R.drawable.selector_adjust_contrast, R.string.bottom_adjust_contrast));
        bottomMenuEntities.add(new BottomMenu(2803, R.drawable.selector_adjust_temperature, R.string.bottom_adjust_temperature));
        bottomMenuEntities.add(new BottomMenu(2804, R.drawable.selector_adjust_vignetting, R.string.bottom_adjust_vignetting));
        bottomMenuEntities.add(new BottomMenu(2805, R.drawable.selector_adjust_saturation, R.string.bottom_adjust_saturation));
        bottomMenuEntities.add(new BottomMenu(2806, R.drawable.selector_adjust_clarity, R.string.bottom_adjust_clarity));
        return bottomMenuEntities;
    }

    /**
     * Passes currentClip, which may be null, to MotionUtils together with the chosen motion.
     */
    public void applyMotion(ChangeMotion motion) {
        Clip clip = getCurrentClip();
        MotionUtils.applyMotion(clip, motion);
    }

    /**
     * Clears the motion of the given type from currentClip through MotionUtils.
     */
    public void applyMotionToCurrent(ChangeMotion motion) {
        MotionUtils.clearMotionByType(currentClip, motion);
    }

    /**
     * Enabling sets the denoise level to 100 and disabling sets it to 0, matching the test in
     * isDenoiseEnabled. When requireUndoStep is true, only syncTimeline(true) runs; when it is
     * false, an undo name is pushed and the engine is synced with syncNle(true).
     */
    public void setUiDenoiseEnable2(MediaClip mediaClip, boolean isEnable, boolean requireUndoStep) {
        LogDispatcher.debug(logTag, "setUiDenoiseEnable(), enable: " + isEnable + ", passUndoRedo:" + requireUndoStep + ", clipId: " + mediaClip.getMid());
        mediaClip.setDenoiseEnable(isEnable);
        if (isEnable) {
            mediaClip.setDenoiseLevel(100);
        } else {
            mediaClip.setDenoiseLevel(0);
        }
        if (requireUndoStep) {
            EditorManager.getEditManager().syncTimeline(true);
        } else {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.bottom_clip_denoise));
            EditorManager.getEditManager().syncNle(true);
        }
    }

    /**
     * Works on the native clip directly. Enabling first unmutes it, and the native denoise call's
     * result is returned. A clip that is not a MediaClip returns 0 without a native call.
     */
    public int setDenoiseEnable2(int clipId, boolean isEnable) {
        LogDispatcher.debug(logTag, "setDenoiseEnable(), isEnable: " + isEnable + ", clipId: " + clipId);
        int result = 0;
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (clip instanceof MediaClip) {
            if (isEnable) {
                NativeMediaClip.nativeSetMute(clip.getNativeRef(), false);
            }
            result = NativeMediaClip.nativeSetDenoiseEnable(clip.getNativeRef(), isEnable);
        }
        LogDispatcher.debug(logTag, "setDenoiseEnable(), result: " + result);
        return result;
    }

    /**
     * The full edition and the basic edition sort menu ids into the same tracking keys, but with
     * slightly different range checks.
     */
    public String getExposeName(int id) {
        if (EditionChecker.isFullEdition()) {
            return getProExposeKey(id);
        }
        return getBasicExposeKey(id);
    }

    /**
     * Ranges are tested in order: below 2000 gives null, 2000 to 2099 clip, 2100 to 2199 audio,
     * 2202 to 2299 text, 2500 to 2599 pip, 2700 to 2799 effect, 6000 to 6099 sticker. Ids 2200 and
     * 2201, and everything outside these ranges, match no branch and return null.
     */
    public final String getProExposeKey(int id) {
        String exposeKey = null;
        if (id < 2000) {
            return null;
        } else if (id < 2100) {
            exposeKey = "expose_clip";
        } else if (id < 2200) {
            exposeKey = "expose_audio";
        } else if (id > 2201 && id < 2300) {
            exposeKey = "expose_text";
        } else if (id < 2600 && id >= 2500) {
            exposeKey = "expose_pip";
        } else if (id < 2800 && id >= 2700) {
            exposeKey = "expose_effect";
        } else if (id < 6100 && id >= 6000) {
            exposeKey = "expose_sticker";
        }
        return exposeKey;
    }

    /**
     * The pip range is tested before the audio test, which is only "below 2200", so 2500 to 2599
     * still map to pip. Here 2200 and 2201 count as text.
     */
    public final String getBasicExposeKey(int id) {
        String exposeKey = null;
        if (id < 2000) {
            return null;
        } else if (id < 2100) {
            exposeKey = "expose_clip";
        } else if (id < 2600 && id >= 2500) {
            exposeKey = "expose_pip";
        } else if (id < 2200) {
            exposeKey = "expose_audio";
        } else if (id >= 2200 && id < 2300) {
            exposeKey = "expose_text";
        } else if (id < 2800 && id >= 2700) {
            exposeKey = "expose_effect";
        } else if (id < 6100 && id >= 6000) {
            exposeKey = "expose_sticker";
        }
        return exposeKey;
    }

    /**
     * The full edition returns null; the basic edition returns the eight fixed keys.
     */
    public String[] getExposeKeys() {
        if (EditionChecker.isFullEdition()) {
            return null;
        } else {
            return new String[]{"clip_expo", "pip_expo", "music_expo",
                    "text_expo", "effect_expo", "sticker_expo",
                    "scale_expo", "background_expo"};
        }
    }

    /**
     * The local list shadows the bottomMenus field, which this method leaves as it is. Nothing is
     * built when the view is gone.
     */
    public void showMainToolbar(boolean from) {
        if (getView() == null) {
            return;
        }
        ArrayList<BottomMenu> bottomMenus = new ArrayList<>();
        if (EditionChecker.isFullEdition()) {
            bottomMenus.addAll(getProToolbarMenus());
        } else {
            bottomMenus.addAll(getBasicToolbarMenus());
        }
        getView().setBottomMenus(bottomMenus);
    }

    /**
     * Fourteen entries when the device is supported, thirteen without the 1006 entry, since the
     * device check decides whether it is added.
     */
    public final ArrayList<BottomMenu> getProToolbarMenus() {
        ArrayList<BottomMenu> bottomMenus = new ArrayList<>();
        bottomMenus.add(new BottomMenu(10010, R.drawable.shape_toolbar_clip, R.string.bottom_toolbar_clip));
        bottomMenus.add(new BottomMenu(1002, R.drawable.shape_toolbar_music, R.string.bottom_toolbar_music));
        bottomMenus.add(new BottomMenu(1003, R.drawable.shape_toolbar_text, R.string.bottom_toolbar_text));
        bottomMenus.add(new BottomMenu(1004, R.drawable.shape_toolbar_sticker, R.string.bottom_toolbar_sticker));
        bottomMenus.add(new BottomMenu(1005, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter));
        if (DeviceUtil.isSupportedDevice()) {
            bottomMenus.add(new BottomMenu(1006, R.drawable.shape_toolbar_pip, R.string.bottom_toolbar_pip));
        }
        bottomMenus.add(new BottomMenu(1007, R.drawable.shape_toolbar_effect, R.string.bottom_toolbar_effect));
        bottomMenus.add(new BottomMenu(1018, R.drawable.selector_toolbar_progress, R.string.bottom_toolbar_progress));
        bottomMenus.add(new BottomMenu(1008, R.drawable.shape_toolbar_adjust, R.string.bottom_toolbar_adjust));
        bottomMenus.add(new BottomMenu(1016, R.drawable.selector_toolbar_canvas_format, R.string.bottom_canvas_format));
        bottomMenus.add(new BottomMenu(1017, R.drawable.selector_toolbar_canvas_background, R.string.bottom_canvas_background));
        bottomMenus.add(new BottomMenu(1011, R.drawable.shape_toolbar_watermark, R.string.watermark_customize_watermark));
        bottomMenus.add(new BottomMenu(1013, R.drawable.selector_toobar_mosaic, R.string.bottom_toolbar_mosaic));
        bottomMenus.add(new BottomMenu(1015, R.drawable.shape_toolbar_material_package, R.string.bottom_toolbar_material_package));
        return bottomMenus;
    }

    /**
     * A shorter list in its own order; 1006 again depends on DeviceUtil.isSupportedDevice.
     */
    public final ArrayList<BottomMenu> getBasicToolbarMenus() {
        ArrayList<BottomMenu> bottomMenus = new ArrayList<>();
        bottomMenus.add(new BottomMenu(10010, R.drawable.shape_toolbar_clip, R.string.bottom_toolbar_clip));
        if (DeviceUtil.isSupportedDevice()) {
            bottomMenus.add(new BottomMenu(1006, R.drawable.shape_toolbar_pip, R.string.bottom_toolbar_pip));
        }
        bottomMenus.add(new BottomMenu(1002, R.drawable.shape_toolbar_music, R.string.bottom_toolbar_music));
        bottomMenus.add(new BottomMenu(1003, R.drawable.shape_toolbar_text, R.string.bottom_toolbar_text));
        bottomMenus.add(new BottomMenu(1007, R.drawable.shape_toolbar_effect, R.string.bottom_toolbar_effect));
        bottomMenus.add(new BottomMenu(1004, R.drawable.shape_toolbar_sticker, R.string.bottom_toolbar_sticker));
        bottomMenus.add(new BottomMenu(1016, R.drawable.selector_toolbar_canvas_format, R.string.bottom_canvas_format));
        bottomMenus.add(new BottomMenu(1017, R.drawable.selector_toolbar_canvas_background, R.string.bottom_canvas_background));
        return bottomMenus;
    }

    /**
     * Builds the full-edition sub-menu for a top-level id. Most entries take -2 as their last
     * argument when no clip is current and 0 otherwise, and some also depend on the clip's type.
     * Id 1008 returns the adjust list directly, and an unknown id gives an empty list.
     */
    public final List<BottomMenu> buildEditMenus(int menuId) {
        List<BottomMenu> bottomMenuEntities = new ArrayList<>();
        switch (menuId) {
            case 1013:
                bottomMenuEntities.add(new BottomMenu(10131, R.drawable.selector_toobar_effect, R.string.bottom_text_add, 0));
                bottomMenuEntities.add(new BottomMenu(10132, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() != null && getCurrentClip().getType() == 15 ? 0 : -2));
                break;
            case 2110:
                bottomMenuEntities.add(new BottomMenu(2115, R.drawable.shape_toolbar_volume, R.string.bottom_clip_volume, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2116, R.drawable.shape_toolbar_speed, R.string.bottom_clip_speed, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2114, R.drawable.shape_toolbar_fade, R.string.bottom_clip_fade, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2117, R.drawable.shape_toolbar_mute, R.string.bottom_audio_mute, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2119, R.drawable.shape_toolbar_denoise, R.string.bottom_clip_denoise, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2118, R.drawable.ic_audio_cut, R.string.audio_beat, getCurrentClip() == null ? -2 : 0));
                break;
            case 2016:
                // This boxed variable is declared in the 2016 case but stays in scope for the
                // later cases of the switch; each of those assigns it before reading it.
                Boolean timelineEditable = LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable();
                if (timelineEditable) {
                    // When the timeline is editable, the replace entry comes first; otherwise it
                    // is added after the blend entry.
                    bottomMenuEntities.add(new BottomMenu(2517, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, currentClip == null ? -2 : 0));
                }
                bottomMenuEntities.add(new BottomMenu(2501, R.drawable.selector_pip_add, R.string.bottom_text_add));
                bottomMenuEntities.add(new BottomMenu(2508, R.drawable.selector_toolbar_motion, R.string.bottom_clip_motion, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2505, R.drawable.selector_toolbar_blending, R.string.toolbar_blend, currentClip == null ? -2 : 0));
                if (!timelineEditable) {
                    bottomMenuEntities.add(new BottomMenu(2517, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, currentClip == null ? -2 : 0));
                }
                if (isGifClip()){
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play,-2));
                } else {
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play));
                }
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2511, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, currentClip != null ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2514, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2515, R.drawable.selector_smart_key, R.string.smart_key, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2513, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2507, R.drawable.shape_toolbar_rotate, R.string.bottom_clip_rotate, currentClip == null ? -2 : 0));
                break;
            case 2015:
            case 1006:
                // clipType is 1 only for a MediaClip that is not an image; volume, speed, fade,
                // denoise and reverse get 0 only then.
                int clipType = 0;
                if (currentClip != null){
                    clipType = currentClip instanceof MediaClip && !((MediaClip) currentClip).getIsImage() ? 1 : 0;
                }
                timelineEditable = LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable();
                if (timelineEditable) {
                    bottomMenuEntities.add(new BottomMenu(2517, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, currentClip == null ? -2 : 0));
                }
                bottomMenuEntities.add(new BottomMenu(2501, R.drawable.selector_pip_add, R.string.bottom_text_add));
                bottomMenuEntities.add(new BottomMenu(2508, R.drawable.selector_toolbar_motion, R.string.bottom_clip_motion, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2506, R.drawable.shape_toolbar_volume, R.string.bottom_clip_volume, currentClip == null ? -2 : clipType == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2505, R.drawable.selector_toolbar_blending, R.string.toolbar_blend, currentClip == null ? -2 : 0));
                if (!timelineEditable) {
                    bottomMenuEntities.add(new BottomMenu(2517, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, currentClip == null ? -2 : 0));
                }
                bottomMenuEntities.add(new BottomMenu(2515, R.drawable.selector_smart_key, R.string.smart_key, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity, currentClip == null ? -2 : 0));
                // In this group, crop is offered with 0 only when the current clip is of type 9.
                bottomMenuEntities.add(new BottomMenu(2511, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, (currentClip != null && currentClip.getType() == 9) ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2514, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2513, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2510, R.drawable.shape_toolbar_speed, R.string.bottom_clip_speed, currentClip == null ? -2 : clipType == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2507, R.drawable.shape_toolbar_rotate, R.string.bottom_clip_rotate, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2509, R.drawable.shape_toolbar_fade, R.string.bottom_clip_fade, currentClip == null ? -2 : clipType == 1 ? 0 : -2));
                // Denoise gets 3 when isDenoiseEnabled reports the clip's denoise as on at level
                // 100, 0 when it is off, and -2 for no clip or a non-video clip.
                bottomMenuEntities.add(new BottomMenu(2519, R.drawable.shape_toolbar_denoise, R.string.bottom_clip_denoise, currentClip == null ? -2 : clipType == 1 ? isDenoiseEnabled(getCurrentClip().getMid()) ? 3 : 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2512, R.drawable.shape_toolbar_reverse, R.string.bottom_clip_reverse, currentClip == null ? -2 : clipType == 1 ? 0 : -2));
                break;
            case 10010:
                timelineEditable = LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable();
                if (timelineEditable) {
                    bottomMenuEntities.add(new BottomMenu(2022, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                }
                bottomMenuEntities.add(new BottomMenu(2010, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2004, R.drawable.shape_toolbar_volume, R.string.bottom_clip_volume, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2011, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 || getCurrentClip().getType() == 7 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2007, R.drawable.shape_toolbar_speed, R.string.bottom_clip_speed, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                // The label switches to the restoration text once the current MediaClip has been
                // marked separate by applyExtractedAudio.
                bottomMenuEntities.add(new BottomMenu(2021,
                        R.drawable.shape_toolbar_audio_extract,
                        getCurrentClip() instanceof MediaClip && ((MediaClip) getCurrentClip()).getSeparate() ? R.string.bottom_clip_audio_restoration : R.string.bottom_clip_audio_extract,
                        getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2012, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2019, R.drawable.selector_smart_key, R.string.smart_key, getCurrentClip() == null ? -2 : 0));
                if (!timelineEditable) {
                    bottomMenuEntities.add(new BottomMenu(2022, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                }
                bottomMenuEntities.add(new BottomMenu(2005, R.drawable.shape_toolbar_rotate, R.string.bottom_clip_rotate));
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity));
                bottomMenuEntities.add(new BottomMenu(2006, R.drawable.shape_toolbar_fade, R.string.bottom_clip_fade, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                // Same 3, 0 or -2 rule as the picture-in-picture denoise entry, keyed here on clip
                // type 1.
                bottomMenuEntities.add(new BottomMenu(2024, R.drawable.shape_toolbar_denoise, R.string.bottom_clip_denoise, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? isDenoiseEnabled(getCurrentClip().getMid()) ? 3 : 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2009, R.drawable.shape_toolbar_freeze, R.string.bottom_clip_freeze, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2008, R.drawable.shape_toolbar_reverse, R.string.bottom_clip_reverse, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2014, R.drawable.shape_toolbar_adjust, R.string.bottom_toolbar_adjust));
                break;
            case 10011:
                timelineEditable = LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable();
                if (timelineEditable) {
                    bottomMenuEntities.add(new BottomMenu(2022, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                }
                bottomMenuEntities.add(new BottomMenu(2005, R.drawable.shape_toolbar_rotate, R.string.bottom_clip_rotate));
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity));
                bottomMenuEntities.add(new BottomMenu(2017, R.drawable.shape_toolbar_duration, R.string.bottom_clip_duration));
                bottomMenuEntities.add(new BottomMenu(2010, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                if (isGifClip()){
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play,-2));
                } else {
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play));
                }
                bottomMenuEntities.add(new BottomMenu(2011, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2012, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2019, R.drawable.selector_smart_key, R.string.smart_key, getCurrentClip() == null ? -2 : 0));
                if (timelineEditable == false) {
                    bottomMenuEntities.add(new BottomMenu(2022, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                }
                bottomMenuEntities.add(new BottomMenu(2013, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter));
                bottomMenuEntities.add(new BottomMenu(2014, R.drawable.shape_toolbar_adjust, R.string.bottom_toolbar_adjust));
                break;
            case 1002:
                bottomMenuEntities.add(new BottomMenu(2106, R.drawable.shape_toolbar_tracks, R.string.bottom_audio_add_music));
                bottomMenuEntities.add(new BottomMenu(2103, R.drawable.shape_toolbar_music_effects, R.string.bottom_audio_effect));
                bottomMenuEntities.add(new BottomMenu(2104, R.drawable.shape_toolbar_extract, R.string.audio_extracting));
                bottomMenuEntities.add(new BottomMenu(2105, R.drawable.shape_toolbar_record, R.string.bottom_audio_record));
                break;
            case 1003:
                bottomMenuEntities.add(new BottomMenu(22011, R.drawable.selector_toolbar_add, R.string.bottom_text_add));
                bottomMenuEntities.add(new BottomMenu(22012, R.drawable.selector_toolbar_text_edit, R.string.bottom_text_edit, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2212, R.drawable.selector_toolbar_color, R.string.bottom_text_style, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2206, R.drawable.selector_toolbar_font, R.string.bottom_text_font, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2201, R.drawable.shape_toolbar_text_template, R.string.bottom_text_template, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2217, R.drawable.selector_toolbar_text_preset_style, R.string.bottom_text_art, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2213, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                break;
            case 1004:
                bottomMenuEntities.add(new BottomMenu(6001, R.drawable.selector_toolbar_sticker_add, R.string.bottom_sticker_add));
                bottomMenuEntities.add(new BottomMenu(6008, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(6007, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(6004, R.drawable.selector_toolbar_position, R.string.bottom_sticker_position, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(6006, R.drawable.shape_toolbar_rotate, R.string.bottom_sticker_rotate, getCurrentClip() == null ? -2 : 0));
                break;
            case 1007:
                bottomMenuEntities.add(new BottomMenu(2701, R.drawable.selector_toobar_effect, R.string.bottom_text_add, 0));
                bottomMenuEntities.add(new BottomMenu(2702, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() != null && (getCurrentClip().getType() == 3 || getCurrentClip().getType() == 13) ? 0 : -2));
                break;
            case 1008:
                return getAdjustMenus();
            case 1009:
                bottomMenuEntities.add(new BottomMenu(5001, R.drawable.selector_toolbar_canvas_format, R.string.bottom_canvas_format));
                bottomMenuEntities.add(new BottomMenu(5002, R.drawable.selector_toolbar_canvas_background, R.string.bottom_canvas_background));
                break;
            default:
                break;
        }
        return bottomMenuEntities;
    }

    /**
     * Picks the full or the basic builder by edition and inserts the result under menuId; nothing
     * is built when the view is gone.
     */
    public void updateMenus(int menuId) {
        if (getView() == null) {
            return;
        }
        List<BottomMenu> menus = new ArrayList<>();
        if (EditionChecker.isFullEdition()) {
            menus.addAll(buildEditMenus(menuId));
        } else {
            menus.addAll(buildEditMenusBasic(menuId));
        }
        getView().insertMenus(menuId, menus);
    }

    /**
     * A case-sensitive suffix test without a dot: "a.gif" matches, "a.GIF" does not.
     */
    public boolean isGifClip() {
        if (currentClip == null) return false;
        String path = currentClip.getPath();
        if (path.endsWith(("gif"))) {
            return true;
        }
        return false;
    }

    /**
     * True only for a MediaClip whose denoise flag is on and whose level is exactly 100, which is
     * the pair that setUiDenoiseEnable2(true) sets.
     */
    public boolean isDenoiseEnabled(int mid) {
        LogDispatcher.debug(logTag, "getDenoiseOpen(), clipId: " + mid);
        boolean isOpen = false;
        Clip clip = EditorManager.getEditManager().getClipById(mid);
        if (clip instanceof MediaClip && ((MediaClip) clip).getDenoiseEnable() && (((MediaClip) clip).getDenoiseLevel() == 100)) {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * Basic-edition counterpart of buildEditMenus, with fewer entries. The replace entry always
     * comes last, whatever the timeline state.
     */
    public final List<BottomMenu> buildEditMenusBasic(int menuId) {
        List<BottomMenu> bottomMenuEntities = new ArrayList<>();
        switch (menuId) {
            case 1013:
                bottomMenuEntities.add(new BottomMenu(10131, R.drawable.selector_toobar_effect, R.string.bottom_text_add, 0));
                bottomMenuEntities.add(new BottomMenu(10132, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() != null && getCurrentClip().getType() == 15 ? 0 : -2));
                break;
            case 2110:
                bottomMenuEntities.add(new BottomMenu(2115, R.drawable.shape_toolbar_volume, R.string.bottom_clip_volume, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2116, R.drawable.shape_toolbar_speed, R.string.bottom_clip_speed, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2114, R.drawable.shape_toolbar_fade, R.string.bottom_clip_fade, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2117, R.drawable.shape_toolbar_mute, R.string.bottom_audio_mute, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2119, R.drawable.shape_toolbar_denoise, R.string.bottom_clip_denoise, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2118, R.drawable.ic_audio_cut, R.string.audio_beat, getCurrentClip() == null ? -2 : 0));
                break;
            case 2016:
                bottomMenuEntities.add(new BottomMenu(2501, R.drawable.selector_pip_add, R.string.bottom_text_add));
                bottomMenuEntities.add(new BottomMenu(2508, R.drawable.selector_toolbar_motion, R.string.bottom_clip_motion, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2505, R.drawable.selector_toolbar_blending, R.string.toolbar_blend, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2513, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2514, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2511, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, currentClip == null ? -2 : 0));
                if (isGifClip()){
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play,-2));
                } else {
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play));
                }
                Boolean timelineEditable = LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable();
                bottomMenuEntities.add(new BottomMenu(2517, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, currentClip == null ? -2 : 0));
                break;
            case 2015:
            case 1006:
                int clipType = 0;
                if (currentClip != null) {
                    clipType = currentClip instanceof MediaClip && !((MediaClip) currentClip).getIsImage() ? 1 : 0;
                }
                bottomMenuEntities.add(new BottomMenu(2501, R.drawable.selector_pip_add, R.string.bottom_text_add));
                bottomMenuEntities.add(new BottomMenu(2508, R.drawable.selector_toolbar_motion, R.string.bottom_clip_motion, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2510, R.drawable.shape_toolbar_speed, R.string.bottom_clip_speed, currentClip == null ? -2 : clipType == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2505, R.drawable.selector_toolbar_blending, R.string.toolbar_blend, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2506, R.drawable.shape_toolbar_volume, R.string.bottom_clip_volume, currentClip == null ? -2 : clipType == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2513, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2514, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2511, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, (currentClip != null && currentClip.getType() == 9) ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2507, R.drawable.shape_toolbar_rotate, R.string.bottom_clip_rotate, currentClip == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2512, R.drawable.shape_toolbar_reverse, R.string.bottom_clip_reverse, currentClip == null ? -2 : clipType == 1 ? 0 : -2));
                Boolean timelineEditable1 = LocalProjectManager.getInstance().getCurrentProject() != null && LocalProjectManager.getInstance().getCurrentProject().isTimelineEditable();
                bottomMenuEntities.add(new BottomMenu(2517, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, currentClip == null ? -2 : 0));
                break;
            case 10010:
                bottomMenuEntities.add(new BottomMenu(2010, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2007, R.drawable.shape_toolbar_speed, R.string.bottom_clip_speed, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2004, R.drawable.shape_toolbar_volume, R.string.bottom_clip_volume, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2013, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter));
                bottomMenuEntities.add(new BottomMenu(2014, R.drawable.shape_toolbar_adjust, R.string.bottom_toolbar_adjust));
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity));
                bottomMenuEntities.add(new BottomMenu(2012, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2021,
                        R.drawable.shape_toolbar_audio_extract,
                        getCurrentClip() instanceof MediaClip && ((MediaClip) getCurrentClip()).getSeparate() ? R.string.bottom_clip_audio_restoration : R.string.bottom_clip_audio_extract,
                        getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2011, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 || getCurrentClip().getType() == 7 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2005, R.drawable.shape_toolbar_rotate, R.string.bottom_clip_rotate));
                bottomMenuEntities.add(new BottomMenu(2008, R.drawable.shape_toolbar_reverse, R.string.bottom_clip_reverse, getCurrentClip() == null ? -2 : getCurrentClip().getType() == 1 ? 0 : -2));
                bottomMenuEntities.add(new BottomMenu(2022, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                break;
            case 10011:
                bottomMenuEntities.add(new BottomMenu(2010, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                if (isGifClip()){
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play,-2));
                } else {
                    bottomMenuEntities.add(new BottomMenu(2023, R.drawable.selector_toolbar_picture_play, R.string.bottom_clip_picture_play));
                }
                bottomMenuEntities.add(new BottomMenu(2013, R.drawable.shape_toolbar_filter, R.string.bottom_toolbar_filter));
                bottomMenuEntities.add(new BottomMenu(2014, R.drawable.shape_toolbar_adjust, R.string.bottom_toolbar_adjust));
                bottomMenuEntities.add(new BottomMenu(2018, R.drawable.shape_toolbar_opacity, R.string.opacity));
                bottomMenuEntities.add(new BottomMenu(2012, R.drawable.selector_toolbar_mask, R.string.bottom_text_mask, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2011, R.drawable.shape_toolbar_cut, R.string.bottom_clip_crop, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2005, R.drawable.shape_toolbar_rotate, R.string.bottom_clip_rotate));
                bottomMenuEntities.add(new BottomMenu(2022, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                break;
            case 1002:
                bottomMenuEntities.add(new BottomMenu(2106, R.drawable.shape_toolbar_tracks, R.string.bottom_audio_add_music));
                bottomMenuEntities.add(new BottomMenu(2103, R.drawable.shape_toolbar_music_effects, R.string.bottom_audio_effect));
                bottomMenuEntities.add(new BottomMenu(2104, R.drawable.shape_toolbar_extract, R.string.audio_extracting));
                bottomMenuEntities.add(new BottomMenu(2105, R.drawable.shape_toolbar_record, R.string.bottom_audio_record));
                break;
            case 1003:
                bottomMenuEntities.add(new BottomMenu(22011, R.drawable.selector_toolbar_add, R.string.bottom_text_add));
                bottomMenuEntities.add(new BottomMenu(22012, R.drawable.selector_toolbar_text_edit, R.string.bottom_text_edit, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2212, R.drawable.selector_toolbar_color, R.string.bottom_text_style, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2206, R.drawable.selector_toolbar_font, R.string.bottom_text_font, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2201, R.drawable.shape_toolbar_text_template, R.string.bottom_text_template, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2217, R.drawable.selector_toolbar_text_preset_style, R.string.bottom_text_art, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(2213, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                break;
            case 1004:
                bottomMenuEntities.add(new BottomMenu(6001, R.drawable.selector_toolbar_sticker_add, R.string.bottom_sticker_add));
                bottomMenuEntities.add(new BottomMenu(6008, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() == null ? -2 : 0));
                bottomMenuEntities.add(new BottomMenu(6007, R.drawable.selector_toolbar_animation, R.string.bottom_text_animation, getCurrentClip() == null ? -2 : 0));
                break;
            case 1007:
                bottomMenuEntities.add(new BottomMenu(2701, R.drawable.selector_toobar_effect, R.string.bottom_text_add, 0));
                bottomMenuEntities.add(new BottomMenu(2702, R.drawable.selector_toolbar_replace, R.string.bottom_text_replace, getCurrentClip() != null && (getCurrentClip().getType() == 3 || getCurrentClip().getType() == 13) ? 0 : -2));
                break;
            case 1008:
                return getAdjustMenus();
            case 1009:
                bottomMenuEntities.add(new BottomMenu(5001, R.drawable.selector_toolbar_canvas_format, R.string.bottom_canvas_format));
                bottomMenuEntities.add(new BottomMenu(5002, R.drawable.selector_toolbar_canvas_background, R.string.bottom_canvas_background));
                break;
            default:
                break;
        }
        return bottomMenuEntities;
    }

    /**
     * Type 18 clips are skipped. An empty path marks the result false. A missing file marks it
     * false only while the view is not showing its menu. The loop does not stop at the first
     * failure, so every bad clip is logged.
     */
    public boolean checkClipFiles(Project project){
        List<Clip> clips = EditorManager.getEditManager().currentDataSource().getClips();
        boolean result = true;
        for (int i = 0; i < clips.size(); i++){
            Clip clip1 = clips.get(i);
            if (clip1.getType() == 18) continue;
            if (TextUtils.isEmpty(clip1.getPath())){
                LogDispatcher.warn(logTag,"isFileAvailable: clip.getPath is null");
                result = false;
                continue;
            }
            File file = new File(clip1.getPath());
            clip1.getPath().contains(StoragePaths.getRecordingsDir().getAbsolutePath());
            // The view is asked on each pass; with no view, menuShowing is false, so missing files
            // count as failures.
            boolean menuShowing = getView() != null && getView().isMenuShown();
            if (!file.exists() && !menuShowing){
                LogDispatcher.warn(logTag,"isFileAvailable: clip file is null == "+clip1.getPath());
                result = false;
            }
        }
        return result;
    }

    /**
     * Same ready check as applyEncodePreferences and prepareExport use.
     */
    public boolean isProExport() {
        return ExportManager.getInstance().isReady();
    }

    /**
     * Counts clips of type 5 across the whole data source; true means there are none.
     */
    public boolean hasNoType5Clip() {
        List<Clip> clips = EditorManager.getEditManager().currentDataSource().getClips();
        int count5 = 0;
        for (int i = 0; i < clips.size(); i++){
            Clip clip1 = clips.get(i);
            if (clip1.type == 5){
                count5++;
            }
        }
        return count5 == 0 ? true : false;
    }

    /**
     * Turns the clip type into a track type through BraviNixHelper, with -1 as the first argument,
     * then reports whether any track has that type. A missing data source or an empty track list
     * gives false.
     */
    public boolean hasTrackForClipType(int clipType) {
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        if (dataSource == null) {
            return false;
        }
        List<Track> tracks = dataSource.getTracks();
        if (CollectionUtils.isEmpty(tracks)) {
            return false;
        }
        int trackType = BraviNixHelper.getTrackTypeByClipType(-1, clipType);
        for (Track track : tracks) {
            if (track.getTrackType() == trackType) {
                return true;
            }
        }
        return false;
    }

    /**
     * This and trackProjectExportRightUp differ only in the event name passed on.
     */
    public void trackProjectExport(int clipType, boolean isPro) {
        String event = "project_export_set";
        trackExportEvent(event, clipType,isPro);
    }

    public void trackProjectExportRightUp(int clipType, boolean isPro) {
        String event = "project_export_rightup";
        trackExportEvent(event, clipType,isPro);
    }

    /**
     * Each case sends two events: trackEvent with a label that ends in "pro" or "non_pro", and
     * reportEvent with the bare label. An unlisted clip type falls to project_script.
     */
    public final void trackExportEvent(String event, int clipType, boolean isPro) {
        String s = "non_pro";
        if (isPro) {
            s = "pro";
        }
        switch (clipType) {
            case 1:
                TrackEventUtils.trackEvent("Export_Data", event, "project_new " + s);
                TrackEventUtils.reportEvent("export_data", event, "new_project");
                break;

            case 5:
                TrackEventUtils.trackEvent("Export_Data", event, "pip_edit " + s);
                TrackEventUtils.reportEvent("export_data", event, "pip_edit");
                break;
            case 9:
            case 17:
                TrackEventUtils.trackEvent("Export_Data", event, "store " + s);
                TrackEventUtils.reportEvent("export_data", event, "store");
                break;

            case 1101:
                TrackEventUtils.trackEvent("Export_Data", event, "effect " + s);
                TrackEventUtils.reportEvent("export_data", event, "effect");
                break;
            // ThemeActivity.FROM_TYPE must be a compile-time constant different from every other
            // label here, or this switch would not compile.
            case ThemeActivity.FROM_TYPE:
                TrackEventUtils.trackEvent("Export_Data", event, "theme " + s);
                TrackEventUtils.reportEvent("export_data", event, "theme");
                break;
            case 1106:
                TrackEventUtils.trackEvent("Export_Data", event, "text_template "+s);
                TrackEventUtils.reportEvent("export_data", event, "text_template");
                break;
            case 16:
                TrackEventUtils.trackEvent("Export_Data", event, "help " + s);
                TrackEventUtils.reportEvent("export_data", event, "help");
                break;
            case 11:
            case 12:
            case 13:
                TrackEventUtils.trackEvent("Export_Data", event, "system " + s);
                TrackEventUtils.reportEvent("export_data", event, "system");
                break;
            case 10:
                TrackEventUtils.trackEvent("Export_Data", event, "main_camera " + s);
                TrackEventUtils.reportEvent("export_data", event, "main_camera");
                break;
            case 1104:
                TrackEventUtils.trackEvent("Export_Data", event, "picture " +s);
                TrackEventUtils.reportEvent("export_data", event, "picture");
                break;
            case 18:
                TrackEventUtils.trackEvent("Export_Data", event, "scrip_preset " + s);
                TrackEventUtils.reportEvent("export_data", event, "scrip_preset");
                break;
            case 1103:
                TrackEventUtils.trackEvent("Export_Data", event, "pip " + s);
                TrackEventUtils.reportEvent("export_data", event, "pip");
                break;
            case 1102:
                TrackEventUtils.trackEvent("Export_Data", event, "speed " + s);
                TrackEventUtils.reportEvent("export_data", event, "speed");
                break;
            default:
                TrackEventUtils.trackEvent("Export_Data", event, "project_script " +s);
                TrackEventUtils.reportEvent("export_data", event, "project_script");
                break;

        }
    }

    /**
     * Creates new objects on every call, so values from an earlier export do not carry over. Video
     * uses H264. Audio is stereo at 44100 Hz with the four-character code "AAC ", padded with a
     * space.
     */
    public final void initEncodePreferences() {
        videoPreference = new VideoEncodePreference();
        audioPreference = new AudioEncodePreference();
        videoPreference.setDecoderFourcc("H264");
        videoPreference.setmEnabled(true);
        audioPreference.setmChannels(2);
        audioPreference.setmSampleRete(44100);
        audioPreference.setDecoderFourcc("AAC ");
        audioPreference.setmEnabled(true);
    }

}
