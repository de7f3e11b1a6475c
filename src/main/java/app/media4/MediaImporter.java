/*
 * Imports picked media into the editor's project. Chosen resources sit in a shared list, and each
 * passes through transcodeIfNeeded: oversized videos are queued on a Transcoder, type 1 images on
 * a Converter, and cached results are swapped in directly. Transcode tasks, and a converter
 * cancellation, end in finishTask, which tells listeners onImportComplete or onImportFinished once
 * nothing is left running and then releases both workers. Callers then turn the resources into
 * timeline clips with addToProject or addMusicResource, which clear the list, or swap a clip's
 * media with replaceClip. The class also rebuilds clip timing from a resource, fits clip scale to
 * the canvas, and copies old project renders into a recovery folder.
 */
package app.media4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.ExifInterface;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soldaza.R;
import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.event.SeekToNewPositionEvent;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.resource.bean.TemplateClipInfo;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.EditorCanvas;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.AdjustInfo;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.utils.CollectionUtils;

import app.base.ContextHolder;
import app.chromakey.HumanSegHelper;
import app.core.FileUtils;
import app.util3.HashUtils;
import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;
import app.config.StoragePaths;
import app.convert.Converter;
import app.ui.base2.AppContext;
import app.fileops.FileCopier;
import app.log.LogDispatcher;
import app.mask.ClipMaskHelper;
import app.media3.EditorManager;
import app.mode.PipModeUtils;
import app.profeature.ProFeatureManager;
import app.profeature.RemoteFlags;
import app.transcode.TranscodeCallback;
import app.transcode.Transcoder;
import app.util2.DeviceInfo;
import app.util2.TimeFormat;
import app.util2.TimeUtils;
import glide.GlideHelper;
import media.track.TrackInfo2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import video.util.VideoMetadataUtil;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached process-wide through getDefault, though the public constructor can still make separate
 * instances with their own state. Import state lives in plain fields shared by the import methods,
 * the transcoder and converter callbacks and the main-looper handler; only resources is wrapped as
 * a synchronized list.
 */
public class MediaImporter {

    public static final String TAG = "n";

    /**
     * Resources chosen for the next import. Import steps may swap an entry's path for a converted
     * or transcoded copy in place. Iterating it needs a lock on the list itself, as
     * importResources takes, because Collections.synchronizedList only guards single calls.
     */
    private final List<MediaResourceInfo> resources = Collections.synchronizedList(new ArrayList());
    /**
     * Plain list with no locking; addListener2 skips duplicates and every notify method walks it
     * in registration order.
     */
    private List<MediaImporter.MediaImportListener> listeners = new ArrayList();
    /**
     * Created on the first video that needs re-encoding, then released and nulled in finishTask or
     * cancelImport, so cancelImport reads a non-null value as a running transcode batch.
     */
    private Transcoder transcoder;
    /**
     * Created lazily by queueConversion with the maxWidth current at that moment; released and
     * nulled in finishTask and resetTranscodeState.
     */
    private Converter converter;
    /**
     * Resources whose conversion or transcode failed; finishTask removes them from resources
     * before telling listeners.
     */
    private List<MediaResourceInfo> failedList;
    /**
     * Images waiting for conversion, keyed by source path, because the Converter callbacks report
     * only the source path and need it to find the resource to update.
     */
    private HashMap<String, MediaResourceInfo> pendingByPath;
    /**
     * Ids of transcode tasks still running; finishTask treats an empty set as the end of all video
     * work.
     */
    private Set<String> pendingIds;
    /**
     * Supplies the second part of each task id. It is reset to 0 at each import start, so the ids
     * of one batch end in 0, 1, 2 and onProgress can read the task's index back from them.
     */
    private AtomicInteger idCounter;
    private long pendingPosition = 0;
    /**
     * Widest image output in pixels handed to the Converter; 1920 unless importTemplateClips
     * lowers it for PiP imports.
     */
    private int maxWidth = 1920;
    private long importStartTime;
    /**
     * Type of the running import, read later by finishTask and the callbacks for tracking and
     * listener calls; prepareAudioCover sets it to 4.
     */
    private int importType;
    /**
     * Number of transcode tasks the current import started, the divisor for batch progress in
     * onProgress.
     */
    private int pendingCount;
    /**
     * Number of images queued for conversion, the total shown in conversion progress text.
     */
    private int totalCount;
    /**
     * Set when any conversion or transcode fails, so that finishTask reports onImportFinished
     * instead of onImportComplete.
     */
    private boolean hasFailures;
    /**
     * True after cancelImport. A task's onCancelled then skips finishTask, because cancelImport
     * has already reset the batch. The handler timeout and both add methods set it back to false.
     */
    private boolean cancelled;

    /**
     * Main-looper handler for per-task timeouts. onStarted posts what 4 with the task id, delayed
     * 3000 ms, and every onProgress removes all pending messages, so only a task that starts but
     * reports no progress within 3 s reaches this code and is cancelled.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                // Cleared first, so the onCancelled callback that follows runs finishTask instead
                // of treating the stop as a user cancellation.
                cancelled = false;
                if (transcoder != null) {
                    transcoder.cancelTask((String)msg.obj);
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Target length in pixels for the shorter side of re-encoded video, and also the threshold
     * both sides must exceed before a transcode is needed; set in the static block.
     */
    public static final int maxSide;

    /**
     * Returns the one shared instance, created by the holder class the first time it is asked for.
     */
    public static MediaImporter getDefault() {
        return MediaImporter.InstanceHolder.getInstance();
    }

    /**
     * pendingIds is always null while a new object is being built, so this always creates the task
     * id set and the counter.
     */
    public MediaImporter() {
        if (this.pendingIds == null) {
            this.pendingIds = new HashSet();
            this.idCounter = new AtomicInteger(0);
        }
    }

    /**
     * Lazy holder: the JVM runs this class's static initialiser only on first use, so INSTANCE is
     * built once, when getDefault is first called.
     */
    private static class InstanceHolder {
        private static final MediaImporter INSTANCE = new MediaImporter();

        public static MediaImporter getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Passes the resource path and the timestamp, as a string, to the audio extractor; it is the
     * same timestamp prepareAudioCover uses in the cover file name.
     */
    private static void extractAudioCover(MediaResourceInfo resourceInfo, long time, AudioExtractor.Callback2 callback) {
        AudioExtractor.getInstance().extractAudio(ContextHolder.getContext(), resourceInfo.path, String.valueOf(time), callback);
    }

    /**
     * Works on the first stored resource only, and does nothing when the list is empty. Two jobs
     * start side by side under one shared timestamp: Glide loads the media as a bitmap and saves
     * it as a cover image, and an executor task runs the audio extraction through
     * extractAudioCover.
     */
    public void prepareAudioCover(boolean includeImages, final AudioExtractor.Callback2 callback) {
        if (!CollectionUtils.isEmpty(this.resources)) {
            MediaResourceInfo resourceInfo = this.resources.get(0);
            final long time = System.currentTimeMillis();
            // DiskCacheStrategy.RESOURCE keeps the decoded result in Glide's disk cache; preload()
            // starts the load with no view target, so only the listener below sees the bitmap.
            GlideHelper.withContext(AppContext.getInstance().getContext()).asBitmap().load(resourceInfo.path).diskCacheStrategy(DiskCacheStrategy.RESOURCE).addListener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide; no cover event is posted
                    // on failure.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // For a timestamp t the cover is t_audio.png in the audio extract folder,
                    // saved at quality 30; the event_audio_cover event fires only when the save
                    // reports success.
                    String path = StoragePaths.getAudioExtractPath() + File.separator + time + "_audio.png";
                    boolean saveSuccess = FileUtils.saveBitmap(resource, 30, path);
                    if (saveSuccess) {
                        LiveEventBus.get("event_audio_cover").post(Boolean.TRUE);
                    }

                    // false again, so Glide still treats the resource as not consumed by this
                    // listener.
                    return false;
                }
            }).preload();
            // Import type 4 is recorded before the extraction task is queued.
            this.importType = 4;
            AppContext.getInstance().getExecutor().execute(() -> {
                extractAudioCover(resourceInfo, time, callback);
            });
        }
    }

    /**
     * Imports the given list, not the stored resources; a null or empty list does nothing, not
     * even onStart. Each entry passes through transcodeIfNeeded, which may swap in a cached copy
     * or queue work. With nothing queued, listeners get onImportComplete with saveRecent false at
     * once; otherwise queued images go to the converter and completion comes later.
     */
    public void beginImport(List<MediaResourceInfo> resourceList, int importType) {
        if (resourceList != null && resourceList.size() > 0) {
            this.notifyStart();
            this.importType = importType;
            // Fresh batch: task ids restart at 0 so that onProgress can work out each task's
            // index.
            this.pendingIds.clear();
            this.idCounter.set(0);
            this.hasFailures = false;
            boolean needTranscode = false;

            for (MediaResourceInfo info : resourceList) {
                if (this.transcodeIfNeeded(info)) {
                    needTranscode = true;
                }
            }

            // Read after the loop, since transcodeIfNeeded adds one id per started video; this
            // becomes the divisor for batch progress.
            this.pendingCount = this.pendingIds.size();
            if (!needTranscode) {
                this.notifyImportComplete(false, importType);
            } else if (this.pendingByPath != null && !this.pendingByPath.isEmpty()) {
                this.totalCount = this.pendingByPath.size();
                this.requeuePending();
            }
        }

    }

    /**
     * Imports the stored resources. onStart is always sent, and with no resources onImportComplete
     * follows at once. A PiP import saves the first path in preferences. If any resource needs
     * work, saveRecent is forced to true and completion waits for that work; otherwise completion
     * is reported here with the caller's saveRecent.
     */
    public void importResources(boolean saveRecent, int importType) {
        this.notifyStart();
        this.importType = importType;
        this.importStartTime = System.currentTimeMillis();
        if (this.resources.size() <= 0) {
            this.notifyImportComplete(saveRecent, importType);
        } else {
            if (importType == PipModeUtils.MODE_PIP && this.resources.get(0) != null) {
                PreferenceUtils.putString("last_select_pip_path", this.resources.get(0).path);
            }

            this.pendingIds.clear();
            this.idCounter.set(0);
            this.hasFailures = false;
            boolean needTranscode = false;
            // Manual lock, because the synchronizedList wrapper does not guard iteration;
            // transcodeIfNeeded may also rewrite entry paths inside this loop.
            synchronized (this.resources) {
                for (int i = 0; i < this.resources.size(); ++i) {
                    if (this.transcodeIfNeeded(this.resources.get(i))) {
                        needTranscode = true;
                        saveRecent = true;
                    }
                }
            }

            // A PiP import with nothing to transcode still posts transcode_cancel true, the same
            // event the transcode callbacks post when a task completes or fails.
            if (importType == PipModeUtils.MODE_PIP && !needTranscode) {
                LiveEventBus.get("transcode_cancel", boolean.class).post(true);
            }

            this.pendingCount = this.pendingIds.size();
            if (needTranscode) {
                TrackEventUtils.trackEvent("import_transform_code_popup", "transform_code", "1");
                TrackEventUtils.trackEvent("Import_Data", "Import_transform", "transform_code");
                // totalCount becomes the number of images to convert, and requeuePending then
                // hands each one to the converter.
                if (this.pendingByPath != null && !this.pendingByPath.isEmpty()) {
                    this.totalCount = this.pendingByPath.size();
                    this.requeuePending();
                }
            } else {
                TrackEventUtils.trackEvent("Import_Data", "Import_transform", "no_transfrom_code");
                TrackEventUtils.trackEvent("Import_Data", "import_suc_transform", "no_transfrom_code");
                this.notifyImportComplete(saveRecent, importType);
            }
        }
    }

    /**
     * Takes each template entry's resource, dropping entries without one, and imports them. For
     * PiP types maxWidth becomes 1280. On screens narrower than 1080 px it drops further by the
     * number of template entries, counting ones with no resource: more than 19 gives 640, more
     * than 9 gives 960.
     */
    public void importTemplateClips(List<TemplateClipInfo> resourceList, int importType) {
        if (resourceList != null && resourceList.size() > 0) {
            List<MediaResourceInfo> infoList = new ArrayList();

            for (TemplateClipInfo info : resourceList) {
                if (info.getMediaResourceInfo() != null) {
                    infoList.add(info.getMediaResourceInfo());
                }
            }

            if (PipModeUtils.isPipMode(importType)) {
                this.maxWidth = 1280;
                if (ScreenUtils.getScreenWidth(AppContext.getInstance().getContext()) < 1080) {
                    if (resourceList.size() > 19) {
                        this.maxWidth = (int)((float)this.maxWidth * 0.5F);
                    } else if (resourceList.size() > 9) {
                        this.maxWidth = (int)((float)this.maxWidth * 0.75F);
                    }
                }
            }

            this.beginImport(infoList, importType);
        }
    }

    /**
     * Imports with import type 50; beginImport ignores a null or empty list.
     */
    public void importWithDefaultType(List<MediaResourceInfo> resourceList) {
        this.beginImport(resourceList, 50);
    }

    /**
     * Repeats beginImport's null and empty guard, then imports with the given type.
     */
    public void importList(List<MediaResourceInfo> resourceList, int importType) {
        if (resourceList != null && resourceList.size() > 0) {
            this.beginImport(resourceList, importType);
        }
    }

    /**
     * Rewrites an existing clip from a resource. It scales the clip to the project canvas, sets
     * the clip type from track level and media kind, rebuilds content and trim ranges in frames,
     * and points the path and original path at the resource path. Main-track clips get type 1 for
     * video and 7 otherwise; other levels get 9 or 16.
     */
    public void fillClipFromInfo(MediaResourceInfo resourceInfo, MediaClip clip, Project project) {
        int frameRate = AppContext.getInstance().getFrameRate();
        boolean isVideo = this.isVideoType(resourceInfo);
        this.scaleClipToCanvas(project, clip, resourceInfo);
        if (clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
            clip.type = isVideo ? 1 : 7;
        } else {
            clip.type = isVideo ? 9 : 16;
        }

        if (isVideo) {
            // Frame ranges are inclusive indices, hence the minus one: if msToFrames returns 120
            // for the duration, content runs from frame 0 to 119.
            long totalFrame = TimeUtils.msToFrames(resourceInfo.duration, frameRate) - 1L;
            clip.setContentRange(new TimeRange(0L, totalFrame));
            long startFrame = TimeUtils.msToFrames(resourceInfo.startUs, frameRate);
            long endFrame = TimeUtils.msToFrames(resourceInfo.endUs, frameRate) - 1L;
            clip.setTrimRange(new TimeRange(startFrame, endFrame));
            // A speed numerator of 0 is raised to 1; any other speed the clip already had is kept.
            if (clip.getSpeed().num == 0L) {
                clip.getSpeed().num = 1;
            }

            clip.setReverse(false);
            clip.setMarginMode(0);
        } else {
            // Still media get an empty 0 to 0 content range and a Rational(1, 0) speed; GIFs take
            // margin mode 6, other images 5.
            clip.setContentRange(new TimeRange(0L, 0L));
            clip.setSpeed(new Rational(1, 0));
            if ("image/gif".equals(resourceInfo.mimeType)) {
                clip.setMarginMode(6);
            } else {
                clip.setMarginMode(5);
            }
        }

        String srcPath = resourceInfo.path;
        clip.setDes(FileUtils.getFileName(srcPath));
        clip.setPath(srcPath);
        clip.setOrgPath(srcPath);
    }

    /**
     * Rounds milliseconds to the nearest frame at the app frame rate by adding 0.5 before the
     * cast: 3000 ms at 30 fps gives 90.5, which becomes 90.
     */
    private int toFrames(long milliseconds) {
        int frames = (int)(milliseconds * AppContext.getInstance().getFrameRate() * 0.001F + 0.5F);
        return frames;
    }

    /**
     * Success is reported to both tracking channels only when the import's PiP track name is
     * non-empty and not main_camera.
     */
    private void trackImportSuccess() {
        String trackName = PipModeUtils.getPipTrackName(this.importType);
        if (!TextUtils.isEmpty(trackName) && !trackName.equals("main_camera")) {
            TrackEventUtils.trackEvent("Import_Data", "import_result_success", trackName);
            TrackEventUtils.reportEvent("import_data", "import_result_success", trackName);
        }

    }

    /**
     * Only type 1 resources can be converted, and the converter and its listener are built on
     * first need. Returns true when the image was queued in pendingByPath. Returns false when the
     * type differs, the converter declines the file, or useCachedFile swapped in an existing
     * converted copy. Queued images are not converted until requeuePending runs.
     */
    private boolean queueConversion(MediaResourceInfo info) {
        if (info.type != 1) {
            return false;
        } else {
            if (this.converter == null) {
                this.converter = new Converter();
                this.converter.setMaxWidth(this.maxWidth);
                this.converter.setListener(new Converter.Listener() {
                    @Override
                    public void onStart(int total, String path) {
                        // Start message shows 0 of totalCount; the task id and paths are null
                        // because no item has finished yet.
                        MediaImporter.this.notifyProgress(false, MediaImporter.this.totalCount, (String)null, ResourceUtils.getString(R.string.on_transcoding_tip, 0, MediaImporter.this.totalCount), (String)null, (String)null);
                    }

                    @Override
                    public void onItemFinished(int remaining, int total, boolean success, String srcPath, String outPath) {
                        MediaResourceInfo itemInfo = MediaImporter.this.pendingByPath.get(srcPath);
                        if (success && itemInfo != null) {
                            itemInfo.orgPath = srcPath;
                            itemInfo.path = outPath;
                        } else if (itemInfo != null) {
                            if (MediaImporter.this.failedList == null) {
                                MediaImporter.this.failedList = new ArrayList(20);
                            }

                            MediaImporter.this.failedList.add(itemInfo);
                            MediaImporter.this.hasFailures = true;
                        }

                        MediaImporter.this.pendingByPath.remove(srcPath);
                        MediaImporter.this.notifyProgress(false, remaining, "", ResourceUtils.getString(R.string.on_transcoding_tip, MediaImporter.this.totalCount - remaining, MediaImporter.this.totalCount), srcPath, outPath);
                    }

                    @Override
                    public void onCancelled(boolean isPendingCanceled) {
                        if (MediaImporter.this.pendingByPath != null) {
                            MediaImporter.this.pendingByPath.clear();
                        }

                        LiveEventBus.get("transcode_cancel", boolean.class).post(true);
                        MediaImporter.this.finishTask("");
                    }
                });
            }

            // A cached copy counts as done, so the caller gets false and imports the cached path
            // with no conversion.
            if (this.converter.canConvert(info.type, info.path)) {
                if (this.useCachedFile(info)) {
                    return false;
                } else {
                    if (this.pendingByPath == null) {
                        this.pendingByPath = new HashMap(20);
                    }

                    // Keyed by the path before any swap; two resources with the same path leave
                    // only the later one queued.
                    this.pendingByPath.put(info.path, info);
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    public void clearResources() {
        this.resources.clear();
    }

    /**
     * Types 2, 16 and 256 count as video; fillClipFromInfo and replaceClip treat every other type
     * as still media.
     */
    public boolean isVideoType(MediaResourceInfo resourceInfo) {
        return resourceInfo.type == 16 || resourceInfo.type == 2 || resourceInfo.type == 256;
    }

    /**
     * Builds a new editor clip from a resource. Returns null when the editor has no clip factory
     * or the type is not 1, 2, 4, 8 or 16. Frame ranges come from toFrames, which rounds to the
     * nearest frame.
     */
    public Clip buildClip(MediaResourceInfo resourceInfo, boolean isPip) {
        if (EditorManager.getEditManager().getClipFactory() == null) {
            return null;
        } else {
            switch(resourceInfo.type) {
                case 1:
                case 4: {
                    boolean isGif = "image/gif".equals(resourceInfo.mimeType);
                    // Still media: PiP clips get type 16, others 7, and each gets a default 3 s
                    // trim, frames 0 to 89 at 30 fps.
                    Clip clip = EditorManager.getEditManager().getClipFactory().createClip(resourceInfo.path, isPip ? 16 : 7);
                    long defDuration = 3000L;
                    clip.setTrimRange(new TimeRange(0L, (long)(this.toFrames(defDuration) - 1)));
                    // A GIF's content range spans the same 3 s; other images keep an empty 0 to 0
                    // range.
                    clip.setContentRange(new TimeRange(0L, (long)(isGif ? this.toFrames(defDuration) - 1 : 0)));
                    clip.setDes(resourceInfo.name);
                    if (clip instanceof MediaClip) {
                        MediaClip mediaClip = (MediaClip)clip;
                        mediaClip.setOrgPath(resourceInfo.orgPath);
                        // A converted type 1 image already has orgPath set from its source; an
                        // unconverted one falls back to its own path.
                        if (resourceInfo.type == 1 && TextUtils.isEmpty(resourceInfo.orgPath)) {
                            mediaClip.setOrgPath(resourceInfo.path);
                        }
                    }

                    if (isGif) {
                        clip.setMarginMode(6);
                    }

                    return clip;
                }
                case 2:
                case 16: {
                    // Both 2 and 16 count as video, so the clip type here is always 9 for PiP and
                    // 1 otherwise.
                    boolean isVideoType = this.isVideoType(resourceInfo);
                    ClipFactory factory = EditorManager.getEditManager().getClipFactory();
                    String path = resourceInfo.path;
                    int type;
                    if (isPip) {
                        type = isVideoType ? 9 : 16;
                    } else {
                        type = isVideoType ? 1 : 7;
                    }

                    Clip clip = factory.createClip(path, type);
                    // Content covers the whole duration; trim runs from the start to one frame
                    // before the end, so 1000 and 5000 give frames 30 to 149 at 30 fps.
                    clip.setContentRange(new TimeRange(0L, (long)(this.toFrames(resourceInfo.duration) - 1)));
                    clip.setTrimRange(new TimeRange((long)this.toFrames(resourceInfo.startUs), (long)(this.toFrames(resourceInfo.endUs) - 1)));
                    clip.setDes(resourceInfo.name);
                    if (clip instanceof MediaClip) {
                        ((MediaClip)clip).setOrgPath(resourceInfo.orgPath);
                    }

                    // Main-track clips take the main track's mute state; the cast expects the
                    // factory to return a MediaClip.
                    if (!isPip) {
                        ((MediaClip)clip).setMute(EditorManager.getEditManager().getMainTrack().getMute());
                    }

                    return clip;
                }
                case 8: {
                    // Type 8 resources, which addToProjectWithOptions handles as audio, become
                    // clip type 4, with the original content end set to the same last frame as the
                    // content range.
                    Clip clip = EditorManager.getEditManager().getClipFactory().createClip(resourceInfo.path, 4);
                    clip.setContentRange(new TimeRange(0L, (long)(this.toFrames(resourceInfo.duration) - 1)));
                    ((MediaClip) clip).setOriginContentEnd(this.toFrames(resourceInfo.duration) - 1L);
                    clip.setTrimRange(new TimeRange((long)this.toFrames(resourceInfo.startUs), (long)(this.toFrames(resourceInfo.endUs) - 1)));
                    clip.setDes(resourceInfo.name);
                    return clip;
                }
                // Any other type, 256 included, yields null, and addToProjectWithOptions skips
                // null clips.
                default:
                    return null;
            }
        }
    }

    /**
     * Returns the live synchronized list, not a copy; callers that iterate it must lock on it.
     */
    public List<MediaResourceInfo> getResources() {
        return this.resources;
    }

    public long getPendingPosition() {
        return this.pendingPosition;
    }

    /**
     * True when a finished transcode for this source path is on disk. The file is found by the
     * hash of the path, the same name transcodeIfNeeded checks.
     */
    public boolean hasTranscodedFile(String path) {
        String key = HashUtils.hash(path);
        String outPath = StoragePaths.getTranscodeFilePath(key);
        File outFile = new File(outPath);
        return outFile.exists();
    }

    /**
     * Decides for one resource whether the import must wait for work, and returns true only when
     * work was queued. Type 1 goes to queueConversion. Type 2 video is probed and transcoded when
     * both sides exceed maxSide. Every other type returns false unchanged.
     */
    private boolean transcodeIfNeeded(MediaResourceInfo info) {
        if (info.type == 1) {
            return this.queueConversion(info);
        } else if (info.type != 2) {
            return false;
        } else {
            LogDispatcher.debug(TAG, info.toString());
            MediaExtractor mediaExtractor = new MediaExtractor();

            MediaFormat videoFormat;
            MediaFormat audioFormat;
            try {
                mediaExtractor.setDataSource(info.path);
                videoFormat = null;
                audioFormat = null;

                // When a file holds several tracks of one kind, the last one found is the one
                // kept.
                for(int i = 0; i < mediaExtractor.getTrackCount(); ++i) {
                    MediaFormat format = mediaExtractor.getTrackFormat(i);
                    String mime = format.getString("mime");
                    if (mime.startsWith("video")) {
                        videoFormat = format;
                    }

                    if (mime.startsWith("audio")) {
                        audioFormat = format;
                    }
                }
            } catch (Exception e) {
                LogDispatcher.warn(TAG, "transcodeIfNeeded: mediaExtractor err == " + Log.getStackTraceString(e));
                TrackEventUtils.trackEvent("Import_Data", "Import_Video_Type_Failure", info.mimeType);
                mediaExtractor.release();
                return false;
            }

            mediaExtractor.release();

            // With no video track there is nothing to transcode.
            if (videoFormat == null) {
                return false;
            } else {
                int rotation = 0;
                // Rotation in degrees, 0 when the format lacks the key; buildVideoFormat copies it
                // into the output format.
                if (videoFormat.containsKey("rotation-degrees")) {
                    rotation = videoFormat.getInteger("rotation-degrees");
                }

                int width = videoFormat.getInteger("width");
                int height = videoFormat.getInteger("height");
                TrackEventUtils.trackEvent("Import_Data", "Import-Video-Ratio", width + "x" + height);
                // Both sides must exceed maxSide: with 1088, a 1920x1080 clip is kept as it is,
                // while 3840x2160 is transcoded.
                if (width > maxSide && height > maxSide) {
                    // Output files are named by the hash of the source path, so a later import of
                    // the same file finds the earlier result.
                    String key = HashUtils.hash(info.path);
                    String outFilePath = StoragePaths.getTranscodeFilePath(key);
                    File outFile = new File(outFilePath);
                    // Reuse: swap in the cached file, keep the source as orgPath and take the name
                    // after the last slash; no task starts.
                    if (outFile.exists()) {
                        info.orgPath = info.path;
                        info.path = outFilePath;

                        try {
                            info.name = outFilePath.substring(outFilePath.lastIndexOf("/") + 1);
                        } catch (Exception e) {
                            info.name = System.currentTimeMillis() + "_transcode.mp4";
                        }

                        return false;
                    } else {
                        // The task writes to a temp_cache-prefixed file. onCompleted renames it to
                        // the plain hashed name, and deleteTempCache removes leftovers by that
                        // prefix.
                        String tempPath = StoragePaths.getTranscodeFilePath("temp_" + "cache" + key);
                        this.startTranscode(info, width, height, rotation, tempPath, audioFormat);
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Replaces the media of the timeline clip with this id by the first stored resource. Returns
     * false when the id is not a media clip or nothing is stored. The old clip is edited in place
     * to the new type and ranges, a fresh clip receives its settings, transitions are moved to the
     * new clip, and the clips are swapped at the same level and position. Mask scale and speed are
     * restored afterwards through runAsync, and resources is cleared.
     */
    public boolean replaceClip(int targetClipId) {
        Clip clip = EditorManager.getEditManager().getClipById(targetClipId);
        if (!(clip instanceof MediaClip)) {
            return false;
        } else if (CollectionUtils.isEmpty(this.resources)) {
            return false;
        } else {
            MediaResourceInfo resourceInfo = this.resources.get(0);
            MediaClip mediaClip = (MediaClip)clip;
            int fps = AppContext.getInstance().getFrameRate();
            boolean isVideoType = this.isVideoType(resourceInfo);
            boolean originIsPip;
            // Types 9 and 16 are the PiP clip types that buildClip creates, so the replacement
            // keeps the same PiP or main form.
            switch(mediaClip.type) {
                case 9:
                case 16:
                    originIsPip = true;
                    break;
                default:
                    originIsPip = false;
            }

            boolean savePresetEnable;
            // Only clip types 1 and 9, the video forms, let restoreSpeed carry over a speed curve.
            switch(mediaClip.type) {
                case 1:
                case 9:
                    savePresetEnable = true;
                    break;
                default:
                    savePresetEnable = false;
            }

            int offsetFrameCount = 0;
            if (isVideoType) {
                mediaClip.type = originIsPip ? 9 : 1;
                long durationFrames = TimeUtils.msToFrames(resourceInfo.duration, fps) - 1L;
                mediaClip.setContentRange(new TimeRange(0L, durationFrames));
                long startFrame = TimeUtils.msToFrames(resourceInfo.startUs, fps);
                long endFrame = TimeUtils.msToFrames(resourceInfo.endUs, fps) - 1L;
                // Shift between the new and old trim starts, added to every keyframe below. An old
                // start of 30 and a new start of 90 move a keyframe at frame 100 to 160. Still
                // media keep an offset of 0.
                offsetFrameCount = (int)(startFrame - mediaClip.getTrimRange().getStart());
                mediaClip.setTrimRange(new TimeRange(startFrame, endFrame));
                if (mediaClip.getSpeed().num == 0L) {
                    mediaClip.getSpeed().num = 1;
                }

                mediaClip.setReverse(false);
                mediaClip.setMarginMode(0);
            } else {
                mediaClip.type = originIsPip ? 16 : 7;
                mediaClip.setSpeed(new Rational(1, 0));
                // A GIF keeps the old clip's content range; only other images reset it to 0 to 0.
                if ("image/gif".equals(resourceInfo.mimeType)) {
                    mediaClip.setMarginMode(6);
                } else {
                    mediaClip.setContentRange(new TimeRange(0L, 0L));
                    mediaClip.setMarginMode(5);
                }
            }

            String filePath = resourceInfo.path;
            mediaClip.setDes(FileUtils.getFileName(filePath));
            mediaClip.setPath(filePath);
            // The factory creates the new clip with its own id; the loop below moves transitions
            // from the old id to that one.
            MediaClip newClip = (MediaClip)EditorManager.getEditManager().getClipFactory().createClip(filePath, mediaClip.type);
            NonLinearEditingDataSource mDataSource = EditorManager.getEditManager().currentDataSource();
            if (mDataSource != null) {
                List<ClipTransition> originTransitions = mDataSource.getOriginalTransitions();
                if (originTransitions != null) {
                    // Transitions that pointed at the replaced clip now point at the new one
                    for (ClipTransition transition : originTransitions) {
                        int leftClipId = transition.getLeftClipId();
                        int rightClipId = transition.getRightClipId();
                        int originClipId = mediaClip.getMid();
                        int newClipId = newClip.getMid();
                        if (originClipId == leftClipId) {
                            transition.setLeftClipId(newClipId);
                        }

                        if (originClipId == rightClipId) {
                            transition.setRightClipId(newClipId);
                        }
                    }
                }
            }

            // Ranges, placement, animation, keyframes, colour, transform and mask settings are
            // read from the old clip after the edits above, so the new clip gets the freshly
            // computed ranges.
            newClip.setContentRange(mediaClip.getContentRange());
            newClip.setTrimRange(mediaClip.getTrimRange());
            newClip.setMarginMode(mediaClip.getMarginMode());
            newClip.setLevel(mediaClip.getLevel());
            newClip.setPosition(mediaClip.getPosition());
            newClip.setFrameRate(mediaClip.getFrameRate());
            newClip.setAnimation(mediaClip.getAnimation());
            newClip.setAnimationType(mediaClip.getAnimationType());
            newClip.setAnimationTime(mediaClip.getAnimationTime());
            newClip.setInAnimation(mediaClip.getInAnimation());
            newClip.setInAnimationTime(mediaClip.getInAnimationTime());
            newClip.setOutAnimation(mediaClip.getOutAnimation());
            newClip.setOutAnimationTime(mediaClip.getOutAnimationTime());
            // Each keyframe list is rebuilt from copy() results with the trim offset added to the
            // original frame.
            if (!CollectionUtils.isEmpty(mediaClip.getKeyFrameInfoList())) {
                List<KeyFrameInfo> infoList = new ArrayList();

                for (KeyFrameInfo keyFrameInfo : mediaClip.getKeyFrameInfoList()) {
                    KeyFrameInfo newFrameInfo = keyFrameInfo.copy();
                    int originFrameIndex = newFrameInfo.getOriginalFrame();
                    newFrameInfo.setOriginalFrame(originFrameIndex + offsetFrameCount);
                    infoList.add(newFrameInfo);
                }

                newClip.setKeyFrameInfoList(infoList);
            }

            if (!CollectionUtils.isEmpty(mediaClip.getMultiKeyFrameInfoList())) {
                List<MultiKeyFrameInfo> infoList = new ArrayList();

                for (MultiKeyFrameInfo keyFrameInfo : mediaClip.getMultiKeyFrameInfoList()) {
                    MultiKeyFrameInfo newFrameInfo = keyFrameInfo.copy();
                    int originFrameIndex = newFrameInfo.getOriginalFrame();
                    newFrameInfo.setOriginalFrame(originFrameIndex + offsetFrameCount);
                    infoList.add(newFrameInfo);
                }

                newClip.setMultiKeyFrameInfoList(infoList);
            }

            if (!CollectionUtils.isEmpty(mediaClip.getMaskKeyFrameInfoList())) {
                List<KeyFrameInfo> infoList = new ArrayList();

                for (KeyFrameInfo keyFrameInfo : mediaClip.getMaskKeyFrameInfoList()) {
                    KeyFrameInfo newFrameInfo = keyFrameInfo.copy();
                    int originFrameIndex = newFrameInfo.getOriginalFrame();
                    newFrameInfo.setOriginalFrame(originFrameIndex + offsetFrameCount);
                    infoList.add(newFrameInfo);
                }

                newClip.setMaskKeyFrameInfoList(infoList);
            }

            newClip.setAlpha(mediaClip.getAlpha());
            newClip.setFilter(mediaClip.getFilter());
            newClip.setFilterValue(mediaClip.getFilterValue());
            newClip.setAutoWhiteTemperature(mediaClip.getAutoWhiteTemperature());
            newClip.setColorBrightness(mediaClip.getColorBrightness());
            newClip.setColorConstrast(mediaClip.getColorConstrast());
            newClip.setVignette(mediaClip.getVignette());
            newClip.setColorSaturation(mediaClip.getColorSaturation());
            newClip.setColorVibrance(mediaClip.getColorVibrance());
            List<AdjustInfo> adjustInfoList = new ArrayList();
            // The adjust list is read under a lock on MediaClip.class, so code locking on the same
            // class cannot change it during the copy; a null list leaves the new clip with an
            // empty list.
            synchronized(MediaClip.class) {
                if (mediaClip.getAdjustInfoList() != null) {
                    for (AdjustInfo adjustInfo : mediaClip.getAdjustInfoList()) {
                        adjustInfoList.add(adjustInfo.copy());
                    }
                }
            }

            newClip.setAdjustInfoList(adjustInfoList);
            newClip.setTransformEnable(mediaClip.getTransformEnable());
            newClip.setTransformAngle(mediaClip.getTransformAngle());
            newClip.setTransformScale(mediaClip.getTransformScale());
            newClip.setTransformCenter(mediaClip.getTransformCenter());
            newClip.setBlendMode(mediaClip.getBlendMode());
            newClip.setMaskAngle(mediaClip.getMaskAngle());
            newClip.setMaskCenterX(mediaClip.getMaskCenterX());
            newClip.setMaskCenterY(mediaClip.getMaskCenterY());
            newClip.setMaskScaleX(mediaClip.getMaskScaleX());
            newClip.setMaskScaleY(mediaClip.getMaskScaleY());
            newClip.setMaskBlurStrength(mediaClip.getMaskBlurStrength());
            newClip.setMaskImage(mediaClip.getMaskImage());
            newClip.setMaskInvert(mediaClip.getMaskInvert());
            newClip.setDes(mediaClip.getDes());
            newClip.setOrgPath(filePath);
            // Denoise is switched off on the new clip rather than copied from the old one.
            newClip.setDenoiseEnable(false);
            HumanSegHelper.INSTANCE.transferHumanSegState(mediaClip, newClip);
            newClip.setWriteback(true);
            // The old clip leaves the data source before the new one is added at its level and
            // position, and the timeline is synced before the async restores are queued.
            EditorManager.getEditManager().currentDataSource().removeClip(mediaClip, false);
            EditorManager.getEditManager().addClipAt(newClip, new ClipLayoutParam(newClip.getLevel(), newClip.getPosition(), 0));
            EditorManager.getEditManager().syncTimeline(false);
            // Effectively final copy for the lambda.
            boolean finalSavePresetEnable = savePresetEnable;
            EditorManager.getEditManager().runAsync(null, () -> {
                restoreMaskScale(newClip, mediaClip, finalSavePresetEnable);
            });
            this.resources.clear();
            return true;
        }
    }

    /**
     * Keeps the speed curve when allowed and present, applying it and refreshing once done;
     * otherwise applies the old clip's constant speed to the new clip by its id.
     */
    private static void restoreSpeed(MediaClip originClip, boolean savePreset, MediaClip targetClip) {
        TreeMap<Double, Double> speedDataMap = originClip.getSpeedList();
        if (savePreset && speedDataMap != null && speedDataMap.size() > 0) {
            targetClip.setPresetCurveSpeed(originClip.getPresetCurveSpeed());
            EditorManager.getEditManager().applySpeedList(targetClip, originClip.getSpeedList(), false, false, () -> {
                refreshProject();
            });
        } else {
            EditorManager.getEditManager().changeClipSpeed(targetClip.getMid(), originClip.getSpeed(), true);
        }

    }

    private static void refreshProject() {
        EditorManager.getEditManager().syncAndRefresh();
    }

    /**
     * Resets the trim range from the old clip, then maps the old mask scale through
     * computeMaskScale and computeMaskSize onto the new clip. After a sync, the speed restore is
     * queued as a further async step, behind these changes.
     */
    private static void restoreMaskScale(MediaClip newClip, MediaClip originClip, boolean savePreset) {
        newClip.setTrimRange(originClip.getTrimRange());
        ClipMaskHelper maskHelper = ClipMaskHelper.INSTANCE;
        double[] maskScales = maskHelper.computeMaskScale(originClip, originClip.getMaskScaleX(), originClip.getMaskScaleY());
        double[] targetMaskScale = maskHelper.computeMaskSize(newClip, maskScales[0], maskScales[1]);
        newClip.setMaskScaleX(targetMaskScale[0]);
        newClip.setMaskScaleY(targetMaskScale[1]);
        EditorManager.getEditManager().syncTimeline(false);
        EditorManager.getEditManager().runAsync(null, () -> {
            restoreSpeed(originClip, savePreset, newClip);
        });
    }

    /**
     * Replaces the stored entries with the given list's entries; a null list makes addAll throw
     * after the clear.
     */
    public void setResources(List<MediaResourceInfo> resourceList) {
        this.resources.clear();
        this.resources.addAll(resourceList);
    }

    /**
     * Adds a listener once; null and already registered listeners are ignored.
     */
    public void addListener2(MediaImporter.MediaImportListener listener) {
        if (listener != null) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }
    }

    /**
     * Ignores null and unregistered listeners.
     */
    public void removeListener(MediaImporter.MediaImportListener listener) {
        if (listener != null) {
            if (this.listeners.indexOf(listener) != -1) {
                this.listeners.remove(listener);
            }

        }
    }

    public void setPendingPosition(long pendingPosition) {
        this.pendingPosition = pendingPosition;
    }

    /**
     * Hands each queued image to the converter; entries stay in pendingByPath until the converter
     * reports that item finished.
     */
    private void requeuePending() {
        if (this.pendingByPath != null && !this.pendingByPath.isEmpty()) {
            for (MediaResourceInfo info : this.pendingByPath.values()) {
                this.converter.convert(info);
            }

        }
    }

    /**
     * Starts one video transcode task. Ids are the current time plus the batch counter, such as
     * t_0 and t_1. Each id joins pendingIds before the task starts, so finishTask knows the batch
     * is not done.
     */
    private void startTranscode(MediaResourceInfo info, final int width, final int height, final int rotation, final String outFilePath, final MediaFormat audioFormat) {
        if (this.transcoder == null) {
            this.transcoder = new Transcoder(ContextHolder.getContext());
        }

        final String taskId = System.currentTimeMillis() + "_" + this.idCounter.getAndIncrement();
        this.pendingIds.add(taskId);
        this.transcoder.transcode(taskId, Uri.parse(info.path), outFilePath, this.buildVideoFormat(width, height, rotation), this.buildAudioFormat(audioFormat), new TranscodeCallback() {
            @Override
            public void onProgress(String id, float progress) {
                // Each tick drops the 3 s no-progress timeout posted by onStarted; progress above
                // 1 is clamped.
                MediaImporter.this.handler.removeCallbacksAndMessages(null);
                if (progress >= 1.0F) {
                    progress = 1.0F;
                }

                // Overall progress: finished tasks by their index plus the share of the current one
                float perTaskProgress = 100.0F / (float)MediaImporter.this.pendingCount;
                // Task index comes from the id's counter part. With 4 tasks each is worth 25, so
                // task 1 half done gives 25 + 12.5, cast to 37, plus 1, which is 38, capped at
                // 100.
                int currentTaskIndex = Integer.parseInt(taskId.split("_")[1]);
                int realProgress = Math.min(100, (int)(currentTaskIndex * perTaskProgress + perTaskProgress * progress) + 1);
                // With the home dialog flag off, listeners get the current task's own percentage
                // instead of the batch figure.
                MediaImporter.this.notifyProgress(true, !RemoteFlags.isHomeDialogEnabled() ? (int)(progress * 100.0F) : realProgress, id, (String)null, (String)null, (String)null);
            }

            @Override
            public void onCompleted(String taskId, List<TrackInfo2> tracks) {
                LogDispatcher.debug(MediaImporter.TAG, "onCompleted:" + taskId);
                String key = HashUtils.hash(info.path);
                String outPath = StoragePaths.getTranscodeFilePath(key);
                File outFile = new File(outFilePath);
                File dstFile = new File(outPath);
                outFile.renameTo(dstFile);
                info.orgPath = info.path;
                info.path = outPath;

                try {
                    info.name = outPath.substring(outPath.lastIndexOf("/") + 1);
                } catch (IndexOutOfBoundsException e) {
                    info.name = System.currentTimeMillis() + "_transcode.mp4";
                }

                MediaImporter.this.finishTask(taskId);
                LiveEventBus.get("transcode_cancel", boolean.class).post(true);
            }

            @Override
            public void onError(String taskId, Throwable exception, List<TrackInfo2> tracks) {
                LogDispatcher.debug(MediaImporter.TAG, "onError:" + taskId + "path == " + info.path);
                LogDispatcher.error(MediaImporter.TAG, "onError: err == " + Log.getStackTraceString(exception));
                if (MediaImporter.this.failedList == null) {
                    MediaImporter.this.failedList = new ArrayList(10);
                }

                MediaImporter.this.failedList.add(info);
                MediaImporter.this.hasFailures = true;
                FileUtils.delete(new File(outFilePath));
                MediaImporter.this.finishTask(taskId);
                LiveEventBus.get("transcode_cancel", boolean.class).post(true);
                TrackEventUtils.trackEvent("Import_Data", "Import_Video_Transcode_Failure", DeviceInfo.getModel() + info.mimeType);
                if (!PipModeUtils.isPipImport(MediaImporter.this.importType)) {
                    if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
                        TrackEventUtils.trackEvent("import_fail_popup", "error", exception.getMessage());
                        TrackEventUtils.reportEvent("import_fail", "fail_reason", exception.getMessage());
                    } else {
                        TrackEventUtils.trackEvent("import_fail_popup", "error", "no err message");
                        TrackEventUtils.reportEvent("import_fail", "fail_reason", "no err message");
                    }
                }

            }

            @Override
            public void onStarted(String taskId) {
                LogDispatcher.debug(MediaImporter.TAG, "onStarted:" + taskId);
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = taskId;
                MediaImporter.this.handler.sendMessageDelayed(msg, 3000L);
            }

            @Override
            public void onCancelled(String taskId, List<TrackInfo2> tracks) {
                LiveEventBus.get("transcode_cancel", boolean.class).post(false);
                LogDispatcher.debug(MediaImporter.TAG, "onCancelled:" + taskId);
                FileUtils.delete(new File(outFilePath));
                MediaImporter.this.pendingIds.remove(taskId);
                if (!MediaImporter.this.cancelled) {
                    MediaImporter.this.finishTask(taskId);
                }

            }
        }, 100, null);
    }

    /**
     * Returns null for any source audio whose mime is not audio/raw. Raw audio becomes a copy
     * relabelled as AAC, with 192000 bit/s when no bitrate is set. With no audio track at all, a
     * stereo 44100 Hz AAC-LC format at 192000 bit/s is built.
     */
    private MediaFormat buildAudioFormat(MediaFormat audioFormat) {
        MediaFormat format;
        if (audioFormat != null) {
            if (!"audio/raw".equalsIgnoreCase(audioFormat.getString("mime"))) {
                return null;
            }

            format = new MediaFormat(audioFormat);
            format.setString("mime", "audio/mp4a-latm");
            if (!format.containsKey("bitrate")) {
                format.setInteger("bitrate", 192000);
            }
        } else {
            format = new MediaFormat();
            format.setString("mime", "audio/mp4a-latm");
            format.setInteger("sample-rate", 44100);
            format.setInteger("channel-count", 2);
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger("channel-mask", AudioFormat.CHANNEL_OUT_STEREO);
            format.setInteger("bitrate", 192000);
        }

        return format;
    }

    /**
     * Scales the shorter side to maxSide and the other by integer division, rounds both down to
     * even, and requests H.264 at 5120000 bit/s with one key frame per second. With maxSide 1088,
     * 3840x2160 gives height 1088 and width 3840*1088/2160 = 1934. Equal sides take the else
     * branch and give 1088x1088.
     */
    public MediaFormat buildVideoFormat(int width, int height, int rotation) {
        int targetWidth;
        int targetHeight;
        int side = maxSide;
        // The shorter side is scaled to maxSide, the other keeps the aspect ratio
        if (width > height) {
            targetHeight = side;
            targetWidth = width * side / height;
        } else {
            targetWidth = side;
            targetHeight = height * side / width;
        }

        // Odd sizes lose one pixel: 1935 would become 1934.
        if ((targetWidth & 1) == 1) {
            --targetWidth;
        }

        if ((targetHeight & 1) == 1) {
            --targetHeight;
        }

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", targetWidth, targetHeight);
        format.setInteger("bitrate", 5120000);
        format.setInteger("i-frame-interval", 1);
        format.setInteger("rotation-degrees", rotation);
        return format;
    }

    /**
     * Ends one task. Nothing else happens until pendingIds is empty. Then, if images are still
     * converting, only a progress update is sent. Otherwise the import is over: temp files are
     * deleted, listeners hear onImportFinished after a failure or onImportComplete with saveRecent
     * true, and counters, transcoder, converter and queue are reset. An empty or unknown id
     * removes nothing but still runs this check.
     */
    private void finishTask(String id) {
        this.pendingIds.remove(id);
        if (this.pendingIds.size() == 0) {
            if (this.pendingByPath != null && !this.pendingByPath.isEmpty()) {
                // Shows done out of totalCount, for example 2 of 5 when 3 images remain.
                this.notifyProgress(false, this.pendingByPath.size(), "", ResourceUtils.getString(R.string.on_transcoding_tip, this.totalCount - this.pendingByPath.size(), this.totalCount), (String)null, (String)null);
            } else {
                this.deleteTempCache();
                // A failed transcode (hasFailures) leaves its media out of the import.
                if (this.hasFailures) {
                    if (this.failedList != null) {
                        this.resources.removeAll(this.failedList);
                    }

                    // saveRecent is true only if something is left after the failed resources are
                    // removed.
                    this.notifyImportFinished(!CollectionUtils.isEmpty(this.resources), this.importType);
                } else {
                    if (!PipModeUtils.isPipImport(this.importType)) {
                        TrackEventUtils.trackEvent("Import_Data", "import_suc_transform", "transform_code");
                    }

                    this.notifyImportComplete(true, this.importType);
                }

                this.hasFailures = false;
                this.idCounter.set(0);
                this.pendingCount = 0;
                if (this.transcoder != null) {
                    this.transcoder.release();
                    this.transcoder = null;
                }

                if (this.converter != null) {
                    this.converter.release();
                    this.converter = null;
                }

                if (this.pendingByPath != null) {
                    this.pendingByPath.clear();
                }
            }

        }
    }

    private void notifyStart() {
        for (MediaImporter.MediaImportListener listener : this.listeners) {
            listener.onStart();
        }

    }

    private void notifyImportComplete(boolean saveRecent, int importType) {
        for (MediaImporter.MediaImportListener listener : this.listeners) {
            listener.onImportComplete(saveRecent, importType);
        }

    }

    private void notifyImportFinished(boolean saveRecent, int importType) {
        for (MediaImporter.MediaImportListener listener : this.listeners) {
            listener.onImportFinished(saveRecent, importType);
        }

    }

    /**
     * transcoding is true for video transcode progress, given as a percentage, and false for image
     * conversion, where progress is the count still waiting and message carries the text.
     */
    private void notifyProgress(boolean transcoding, int progress, String taskId, String message, String orgPath, String outPath) {
        for (MediaImporter.MediaImportListener listener : this.listeners) {
            listener.onProgress(transcoding, progress, taskId, message, orgPath, outPath);
        }

    }

    /**
     * Sent only from cancelImport, and only when a transcoder or converter existed.
     */
    private void notifyCancelled() {
        for (MediaImporter.MediaImportListener listener : this.listeners) {
            listener.onCancelled();
        }

    }

    /**
     * Adds one resource as a non-PiP clip fitted into the project, tagged with the track id and
     * material details; audioType 1 gets the name local. A null clip returns false early and
     * leaves resources untouched. Otherwise the selection, seek and guide events are posted and
     * resources is cleared even when adding fails.
     */
    public boolean addMusicResource(MediaResourceInfo resourceInfo, boolean isPro, String trackId) {
        this.cancelled = false;
        Clip musicClip = this.buildClip(resourceInfo, false);
        if (musicClip == null) {
            LogDispatcher.error("1718test", "addMusicResourceToProject: clip == null");
            return false;
        } else {
            musicClip.setBuryPoint(trackId);
            musicClip.setMaterialId(resourceInfo.id);
            musicClip.setMaterialGroupId(resourceInfo.id);
            musicClip.setMaterialName(resourceInfo.audioType == 1 ? "local" : resourceInfo.name);
            musicClip.setName(musicClip.getMaterialName());
            musicClip.setMaterialPro(isPro);
            musicClip.setMaterialType(resourceInfo.audioType);
            boolean success = EditorManager.getEditManager().addClipAndFit(musicClip);
            LogDispatcher.warn("1718test", "addMusicResourceToProject: success == " + success);
            if (success) {
                EditorManager.getEditManager().syncAndRefresh();
                this.recordProTrail(musicClip, resourceInfo, 32);
            }

            LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(musicClip, false));
            LiveEventBus.get(SeekToNewPositionEvent.class).post(new SeekToNewPositionEvent(musicClip.getPosition()));
            LiveEventBus.get("event_user_guide_trim_move").post(true);
            this.resources.clear();
            return success;
        }
    }

    /**
     * Only for pro resources: stores a JSON description on the clip and registers a pro feature
     * record under the clip's id; any exception is caught and printed.
     */
    private void recordProTrail(Clip clip, MediaResourceInfo resourceInfo, int featureType) {
        if (resourceInfo.isPro) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("groupId", resourceInfo.id);
                jsonObject.put("groupOnlyKey", resourceInfo.onlyKey);
                jsonObject.put("groupName", resourceInfo.name);
                jsonObject.put("resourceId", resourceInfo.id);
                jsonObject.put("resourceName", resourceInfo.name);
                jsonObject.put("iconPath", resourceInfo.coverPath);
                jsonObject.put("featureType", featureType);
                clip.setProTrailData(jsonObject.toString());
                ProFeatureRecord proFeatureRecord = new ProFeatureRecord();
                proFeatureRecord.setGroupId(resourceInfo.id);
                proFeatureRecord.setGroupOnlyKey(resourceInfo.onlyKey);
                proFeatureRecord.setGroupName(resourceInfo.name);
                proFeatureRecord.setResourceId(resourceInfo.id);
                proFeatureRecord.setResourceName(resourceInfo.name);
                proFeatureRecord.setClipId(clip.getMid());
                proFeatureRecord.setFeatureType(32);
                proFeatureRecord.setIconPath(resourceInfo.coverPath);
                ProFeatureManager.getInstance().addProFeature(proFeatureRecord, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public boolean addToProject(boolean changeSelectClip, boolean setClipDuration, List<Clip> outClips) {
        return this.addToProjectWithOptions(changeSelectClip, setClipDuration, false, outClips);
    }

    /**
     * Turns every stored resource into a clip. Type 8 entries are added at once with
     * addClipWithoutFit, and if there are several, only the last is kept for trimming. Other
     * entries go through buildClip with the PiP flag, skipping nulls and summing durations.
     * Resources are cleared before adding, and false is returned when no non-audio clip was built,
     * even if audio was added.
     */
    public boolean addToProjectWithOptions(boolean changeSelectClip, boolean setClipDuration, boolean forcePipMode, List<Clip> outClips) {
        this.cancelled = false;
        // PiP when the import type was PiP or the caller forces it.
        boolean isPip = this.importType == PipModeUtils.MODE_PIP || forcePipMode;
        List<Clip> subClips = new ArrayList();
        int videoCount = 0;
        int imageCount = 0;
        long totalDuration = 0L;
        Clip audioClip = null;

        for (MediaResourceInfo resourceInfo : this.resources) {
            if (resourceInfo.type == 8) {
                audioClip = this.buildClip(resourceInfo, false);
                audioClip.setMaterialId("");
                audioClip.setMaterialGroupId("");
                audioClip.setMaterialName(resourceInfo.audioType == 1 ? "local" : resourceInfo.name);
                audioClip.setName(audioClip.getMaterialName());
                audioClip.setMaterialPro(resourceInfo.isPro);
                audioClip.setMaterialType(resourceInfo.audioType);
                this.recordProTrail(audioClip, resourceInfo, 32);
                EditorManager.getEditManager().addClipWithoutFit(audioClip);
            } else {
                Clip clip = this.buildClip(resourceInfo, isPip);
                if (clip != null) {
                    subClips.add(clip);
                    if (resourceInfo.type == 2) {
                        ++videoCount;
                        TrackEventUtils.trackEvent("Import_Data", "Import_Video_Type_Success", resourceInfo.mimeType);
                        TrackEventUtils.trackEvent("Import_Data", "Import_Video_Time", (this.importType == 10 ? "yes" : "") + TimeFormat.getDetailedDurationBucket(resourceInfo.duration));
                    }

                    if (resourceInfo.type == 1) {
                        ++imageCount;

                        try {
                            // EXIF size is read only for tracking; an unreadable file just prints
                            // its stack trace.
                            ExifInterface exifInterface = new ExifInterface(resourceInfo.path);
                            String width = exifInterface.getAttribute("ImageWidth");
                            String height = exifInterface.getAttribute("ImageLength");
                            TrackEventUtils.trackEvent("Import_Data", "Import-Pic-Ratio", width + "x" + height);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Still images add their stored resource duration to the sum as well.
                    totalDuration += resourceInfo.duration;
                }
            }
        }

        this.resources.clear();
        if (subClips.size() <= 0) {
            return false;
        } else {
            boolean success = false;
            // changeSelectClip uses addClips and seeks to the first new clip; otherwise
            // addClipsWithCheck adds them without seeking.
            if (changeSelectClip) {
                success = EditorManager.getEditManager().addClips(subClips);
                LiveEventBus.get(SeekToNewPositionEvent.class).post(new SeekToNewPositionEvent(subClips.get(0).getPosition()));
            } else {
                success = EditorManager.getEditManager().addClipsWithCheck(subClips);
            }

            if (outClips != null) {
                outClips.addAll(subClips);
            }

            long count;
            if (setClipDuration && audioClip != null) {
                // The audio clip is cut so it ends no later than the imported clips
                count = (long)(AppContext.getInstance().getFrameRate() * totalDuration / 1000.0F - 1.0F);
                audioClip.getTrimRange().setEnd(Math.min(audioClip.getTrimRange().getEnd(), count));
            }

            this.trackImportSuccess();
            String yes = this.importType == 10 ? "yes" : "";
            TrackEventUtils.trackEvent("Import_Data", "Import_Clips_Num", String.valueOf(subClips.size()));
            TrackEventUtils.trackEvent("Import_Data", "Import_Clips_Time", yes + TimeFormat.getDetailedDurationBucket(totalDuration));
            TrackEventUtils.trackEvent("Import_Data", "Import_Video_Num", String.valueOf(videoCount));
            TrackEventUtils.trackEvent("Import_Data", "Import_Pic_Num", String.valueOf(imageCount));

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("import_clips_num", String.valueOf(subClips.size()));
                jsonObject.put("import_clips_time", yes + TimeFormat.getDetailedDurationBucket(totalDuration));
                jsonObject.put("import_video_num", String.valueOf(videoCount));
                jsonObject.put("import_pic_num", String.valueOf(imageCount));
                TrackEventUtils.reportJsonEvent("import_data", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (videoCount > 0 && imageCount <= 0) {
                TrackEventUtils.trackEvent("Import_Data", "Import_Clips_Only", "only_video");
            }

            if (imageCount > 0 && videoCount <= 0) {
                TrackEventUtils.trackEvent("Import_Data", "Import_Clips_Only", "only_picture");
            }

            if (imageCount > 0 && videoCount > 0) {
                TrackEventUtils.trackEvent("Import_Data", "Import_Clips_Only", "both");
            }

            // count is reused for the elapsed time since importStartTime.
            count = System.currentTimeMillis() - this.importStartTime;
            TrackEventUtils.trackEvent("Import_Data", "Import_Need_Time", TimeFormat.getDetailedDurationBucket(count));
            this.clearResources();
            // After a successful PiP add, the first new clip is selected and tracked as a photo or
            // a video.
            if (success && isPip) {
                Clip clip = subClips.get(0);
                LiveEventBus.get(ToSelectNewClipEvent.class).post(new ToSelectNewClipEvent(clip, true));
                if (clip instanceof MediaClip && ((MediaClip)clip).getIsImage()) {
                    TrackEventUtils.trackEvent("PIP_Data", "PIP_Type", "photo");
                } else {
                    TrackEventUtils.trackEvent("PIP_Data", "PIP_Type", "video");
                }
            }

            return success;
        }
    }

    /**
     * Sets cancelled so late onCancelled callbacks skip finishTask, and deletes temp outputs. With
     * a transcoder alive it tracks the picture and video counts, cancels every pending task,
     * releases the transcoder, resets ids, the failure flag and converter state, then notifies
     * listeners. With only a converter it resets converter state and notifies. With neither,
     * listeners hear nothing.
     */
    public void cancelImport() {
        this.cancelled = true;
        this.deleteTempCache();
        if (this.transcoder != null) {
            if (!CollectionUtils.isEmpty(this.resources)) {
                int videoCount = 0;
                int pictureCount = 0;

                for (MediaResourceInfo info : this.resources) {
                    if (info != null) {
                        switch(info.type) {
                            // Types 1 and 4 count as pictures, 2 and 16 as videos; other types are
                            // not counted.
                            case 1:
                            case 4:
                                ++pictureCount;
                                break;
                            case 2:
                            case 16:
                                ++videoCount;
                        }
                    }
                }

                TrackEventUtils.trackEvent("Import_Data", "import_cancel", "video-" + videoCount + ",picture-" + pictureCount);
            }

            for (String taskId : this.pendingIds) {
                this.transcoder.cancelTask(taskId);
            }

            this.transcoder.release();
            this.transcoder = null;
            this.pendingIds.clear();
            this.idCounter.set(0);
            this.hasFailures = false;
            this.resetTranscodeState();
            this.notifyCancelled();
        } else if (this.converter != null) {
            this.resetTranscodeState();
            this.notifyCancelled();
        }

    }

    // Reuses an already converted image file when one exists for this resource
    private boolean useCachedFile(MediaResourceInfo info) {
        // The converted file is named by the source path's hash and the file name, as Converter
        // writes it, so two sources with the same name in different folders have their own copy.
        File file = new File(StoragePaths.getConvertedFilePath(HashUtils.hash(info.path) + "_" + info.name));
        // On a hit the resource keeps its source as orgPath and points at the converted file.
        if (file.exists()) {
            info.orgPath = info.path;
            info.path = file.getAbsolutePath();
            return true;
        }
        return false;
    }

    /**
     * Resets image conversion state only; the transcode fields are handled by the callers.
     */
    private void resetTranscodeState() {
        if (this.converter != null) {
            this.converter.release();
            this.converter = null;
        }

        if (this.pendingByPath != null) {
            this.pendingByPath.clear();
        }

        this.totalCount = 0;
    }

    /**
     * Runs on an RxJava io thread. In each subfolder of the old .Project directory it takes the
     * first file named Project.mp4, copies it into a recovery folder under the app's DCIM
     * directory with a time-based name, asks the media scanner to index the copy, deletes the
     * source and sets hasProject. It then emits one value: whether anything was recovered.
     */
    private static void recoverProjectFiles(AtomicBoolean hasProject, ObservableEmitter emitter) throws Exception {
        Context context = ContextHolder.getContext();
        String oldDir = StoragePaths.ROOT_DIR + File.separator + ".Project";
        String newDir = StoragePaths.getDcimAppDir() + File.separator + "Clipforge Recover";
        File dstDirs = new File(newDir);
        if (!dstDirs.exists()) {
            // mkdir creates only the last folder level, so the DCIM app directory must already
            // exist.
            dstDirs.mkdir();
        }

        File file = new File(oldDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File mChild : files) {
                    if (mChild.isDirectory()) {
                        File[] projectFiles = mChild.listFiles((selectFile) -> {
                            return isProjectFile(selectFile);
                        });
                        if (projectFiles != null && projectFiles.length > 0) {
                            File projectFile = projectFiles[0];
                            if (projectFile != null) {
                                String srcPath = projectFile.getPath();
                                String dPath = newDir + File.separator + "recover_" + System.currentTimeMillis() + ".mp4";
                                FileCopier.copyFile(srcPath, dPath);
                                LogDispatcher.debug(TAG, dPath);
                                // Media scanner broadcast, so the gallery indexes the copied file.
                                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent.setData(Uri.fromFile(new File(dPath)));
                                context.sendBroadcast(intent);
                                projectFile.delete();
                                hasProject.set(true);
                            }
                        }
                    }
                }
            }
        }

        emitter.onNext(hasProject.get());
    }

    private static boolean isProjectFile(File file) {
        return file.isFile() && file.getName().equals("Project.mp4");
    }

    /**
     * Runs recoverProjectFiles on the io scheduler and handles its result on the main thread; when
     * a file was recovered it posts recover_old_video_has_tip and stores the same flag in
     * preferences.
     */
    public void recoverOldVideos() {
        final AtomicBoolean hasProject = new AtomicBoolean(false);
        Observable.<Boolean>create((observableEmitter) -> {
            recoverProjectFiles(hasProject, observableEmitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    LiveEventBus.get("recover_old_video_has_tip").post(true);
                    PreferenceUtils.putBoolean("recover_old_video_has_tip", true);
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Deletes files in the transcode folder whose names start with temp_cache, the prefix of
     * in-progress outputs; finished files, renamed to the plain hash, stay as a cache.
     */
    private void deleteTempCache() {
        File dir = StoragePaths.getTranscodeDir();
        if (dir != null && dir.isDirectory()) {
            File[] tempFiles = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith("temp_" + "cache");
                }
            });
            if (tempFiles != null && tempFiles.length != 0) {
                for (File tempFile : tempFiles) {
                    FileUtils.delete(tempFile);
                }

            }
        }
    }

    static {
        // 720 on 32-bit devices, 1088 otherwise.
        maxSide = DeviceInfo.is32Bit() ? 720 : 1088;
    }

    /**
     * Callbacks run in registration order, on the thread that triggers each notify method.
     */
    public interface MediaImportListener {
        /**
         * All work succeeded, or none was needed.
         */
        void onImportComplete(boolean saveRecent, int importType);

        /**
         * At least one item failed and was removed from resources; saveRecent tells whether
         * anything is left.
         */
        void onImportFinished(boolean saveRecent, int importType);

        void onCancelled();

        void onStart();

        void onProgress(boolean transcoding, int progress, String taskId, String message, String orgPath, String outPath);
    }

    /**
     * Scales a clip so its media fills the canvas box that its video size would fill. The clip's
     * video size and the raw media size are each fitted inside the canvas, and the larger of the
     * width and height ratios between the two boxes becomes the scale. That scale multiplies the x
     * transform scale onto both axes, or, when keyframes exist, each keyframe's scales instead.
     * Returns unchanged if the project, clip, video size, data source or canvas is missing.
     */
    private void scaleClipToCanvas(Project project, MediaClip clip, MediaResourceInfo resourceInfo) {
        if (project != null && clip != null && clip.getVideoSize() != null) {
            NonLinearEditingDataSource dataSource = project.getDataSource();
            if (dataSource == null) {
                return;
            }

            EditorCanvas canvas = dataSource.getCanvas();
            if (canvas == null || canvas.getSize() == null) {
                return;
            }

            int canvasWidth = canvas.getSize().mWidth;
            int canvasHeight = canvas.getSize().mHeight;
            double canvasRatio = (double)canvasWidth * 1.0 / (double)canvasHeight;
            Size videoSize = clip.getVideoSize();
            double clipRatio = (double)videoSize.mWidth * 1.0 / (double)videoSize.mHeight;
            // 需先裁切的宽高
            int needCropWidth = canvasWidth;
            int needCropHeight = canvasHeight;
            // Fit inside the canvas: when the canvas is wider than the clip the height is kept,
            // otherwise the width.
            if (canvasRatio > clipRatio) {
                needCropWidth = (int)Math.round((double)canvasHeight * clipRatio);
            } else {
                needCropHeight = (int)Math.round((double)canvasWidth / clipRatio);
            }

            int rawWidth;
            int rawHeight;
            // Raw size comes from video metadata for non-image types, or from bitmap bounds read
            // without decoding pixels for types 1 and 4.
            if (resourceInfo.type != 1 && resourceInfo.type != 4) {
                Point videoPointSize = VideoMetadataUtil.getVideoSize(AppContext.getInstance().getContext(), resourceInfo.path);
                rawWidth = videoPointSize.x;
                rawHeight = videoPointSize.y;
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(resourceInfo.path, options);
                rawWidth = options.outWidth;
                rawHeight = options.outHeight;
            }

            double rawClipRatio = (double)rawWidth * 1.0 / (double)rawHeight;
            int originWidth = canvasWidth;
            int originHeight = canvasHeight;
            if (canvasRatio > rawClipRatio) {
                originWidth = (int)Math.round((double)canvasHeight * rawClipRatio);
            } else {
                originHeight = (int)Math.round((double)canvasWidth / rawClipRatio);
            }

            // Canvas 1080x1920 with a square video size of 1080x1080 and raw 1920x1080 gives boxes
            // of 1080x1080 and 1080x608, so the scale is max(1, 1080/608), about 1.78.
            double widthScale = (double)needCropWidth * 1.0 / (double)originWidth;
            double heightScale = (double)needCropHeight * 1.0 / (double)originHeight;
            double scale = Math.max(widthScale, heightScale);
            // The x scale is used for both axes, so an earlier non-uniform transform scale becomes
            // uniform.
            if (CollectionUtils.isEmpty(clip.getKeyFrameInfoList())) {
                scale *= clip.getTransformScale().mWidth;
                clip.setTransformScale(new SizeF(scale, scale));
            } else {
                for (KeyFrameInfo keyFrameInfo : clip.getKeyFrameInfoList()) {
                    keyFrameInfo.setScaleX(keyFrameInfo.getScaleX() * scale);
                    keyFrameInfo.setScaleY(keyFrameInfo.getScaleY() * scale);
                }
            }

        }
    }
}
