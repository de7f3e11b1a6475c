/*
 * Runs the camera screen: onCreate builds the views, the effect renderer, the face tracker, the
 * recorder and the camera controller, and registers itself for their callbacks. Each preview frame
 * goes to the tracker and then to the recorder along with the renderer's status. A picture arrives
 * in onPictureReady as NV21 bytes, is saved as a JPEG, turned by its rotation and opened in the
 * preview screen. Video is recorded in segments that gather in clips until Next or the recorder's
 * time limit sends them all to the preview. The camera opens in onResume and closes in onPause,
 * and the beauty, filter and sticker panels all work on the same renderer and render area.
 */
package com.soldaza.phone.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ProgressCallback;
import app.camera.CameraRatioPopWindow;
import app.camera.sticker.CameraStickerDialog;
import app.camera3.CameraClipAdapter;
import app.camera3.CapturedMediaInfo;
import app.config.StoragePaths;
import app.data.observable.TrackedLiveData;
import app.download.item.SelectParams;
import app.effect2.EffectRenderer;
import app.effect2.RenderEngineImpl;
import app.log.LogDispatcher;
import app.makeup.CameraBeautyDialog;
import app.ui.base.CameraBaseDialogFragment;

import beltevio.tracking.BelteVioTracker;
import beltevio.tracking.FrameInput;

import camera.factory.CameraControllerFactory;
import camera.filter.ui.CameraFilterDialog;

import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.base.CamParam;
import com.lanrovo.camerabase.camera1.Camera1Controller;
import com.lanrovo.camerabase.options.SessionType;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import video.recorder.MpegRecorder;
import video.recorder.RecordListener;
import video.recorder.RecorderController;

/**
 * The camera: a preview of the opened camera with the beauty, filter and sticker effects on it;
 * it takes pictures and records videos and hands each result to the preview screen.
 */
public class CameraActivity extends AppCompatActivity implements AbsCameraController.CameraCallback,
        AbsCameraController.FrameCallback, ProgressCallback, RecordListener {
    private static final String TAG = "CameraActivity";
    public static final String EXTRA_SOURCE = "source";
    public static final String PREVIEW_ACTIVITY = "com.soldaza.phone.ui.camera.preview.CameraPreviewActivity";
    public static final String EXTRA_MEDIA_PATH = "media_path";
    public static final String EXTRA_MEDIA_PATHS = "media_paths";

    /** Effect types, as ParamFactory knows them. */
    public static final int EFFECT_BEAUTY = 8208;
    public static final int EFFECT_FACIAL_SHAPE = 8241;
    public static final int EFFECT_MAKEUP = 8224;
    public static final int EFFECT_FILTER = 5120;
    public static final int EFFECT_STICKER = 8256;

    /**
     * The source extra passed to start, 0 when the Intent has none.
     */
    public int source;
    public AbsCameraController cameraController;
    public EffectRenderer effectRenderer;
    public BelteVioTracker tracker;
    public RecorderController recorderController;
    /**
     * The recorder engine, kept outside the controller so deleteClip can reach its
     * segmentDurations and pausedDuration.
     */
    public MpegRecorder mpegRecorder;
    /** The video segments recorded since the user last went on (Next), listed at the top. */
    public final ArrayList<CapturedMediaInfo> clips = new ArrayList<>();
    public CameraClipAdapter clipAdapter;
    public RecyclerView clipList;
    /**
     * Panel indices the renderer maps from each effect type, set in onCreate and handed to the
     * panels.
     */
    public int beautyId;
    public int facialShapeId;
    public int makeupId;
    public int filterId;
    public int stickerId;
    /**
     * The preview's size on screen, filled in onPreviewAvailable and given to every panel in
     * prepare; it stays empty until the preview is ready.
     */
    public final RectF renderArea = new RectF();
    public FrameLayout previewLayout;
    public Button recordButton;
    public CameraRatioPopWindow ratioWindow;
    public CameraBeautyDialog beautyDialog;
    /**
     * The first path of the latest result sent to the preview.
     */
    public String lastCapturedPath;
    /** The sticker chosen (its scene and item; no item once cleared), kept for every sticker panel opened. */
    public final TrackedLiveData<SelectParams<String>> stickerSelection = new TrackedLiveData<>();
    /** The filter chosen, kept for every filter panel opened. */
    public final TrackedLiveData<SelectParams<String>> filterSelection = new TrackedLiveData<>();
    /**
     * Counts every preview frame delivered since the activity was created.
     */
    public int frameCount;

    /**
     * A null activity is ignored; source travels as an int extra.
     */
    public static void start(Activity activity, int source) {
        if (activity == null) return;
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getIntExtra(EXTRA_SOURCE, 0);
        // The views come first; their click handlers reach effectRenderer, recorderController and
        // cameraController only when tapped, after onCreate has set them.
        buildViews();

        effectRenderer = new RenderEngineImpl(this);
        beautyId = effectRenderer.getMappedIndex(EFFECT_BEAUTY, 1);
        facialShapeId = effectRenderer.getMappedIndex(EFFECT_FACIAL_SHAPE, 2);
        makeupId = effectRenderer.getMappedIndex(EFFECT_MAKEUP, 3);
        filterId = effectRenderer.getMappedIndex(EFFECT_FILTER, 4);
        stickerId = effectRenderer.getMappedIndex(EFFECT_STICKER, 5);

        tracker = new BelteVioTracker(this);
        // The engine is set on the controller and kept in mpegRecorder in one step; the listener
        // on its proxy routes recording callbacks back to this activity.
        recorderController = new RecorderController(this).setEngine(mpegRecorder = new MpegRecorder(this));
        recorderController.getEngineProxy().setListener(this);

        cameraController = CameraControllerFactory.create(this);
        if (cameraController instanceof Camera1Controller) {
            // The camera first opened (the front one where there are two) is looked up for its id and sensor rotation.
            ((Camera1Controller) cameraController).selectCamera(cameraController.getCamParam().getFacing());
        }
        cameraController.setCameraCallback(this);
        cameraController.setFrameCallback(this);
    }

    public final void buildViews() {
        setContentView(R.layout.activity_camera);
        previewLayout = findViewById(R.id.fl_camera_preview);
        clipList = findViewById(R.id.rv_camera_clips);
        clipList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        clipAdapter = new CameraClipAdapter(this, clips);
        clipAdapter.setActionListener(new CameraClipAdapter.ClipActionListener() {
            @Override
            public void onClipSelected(int selectedPosition) {
            }

            @Override
            public void onClipDeleteRequested(int removedPosition, int currentSelection, CapturedMediaInfo capturedMediaInfo) {
                deleteClip(removedPosition);
            }
        });
        clipList.setAdapter(clipAdapter);
        findViewById(R.id.btn_camera_beauty).setOnClickListener(v -> showBeautyDialog());
        findViewById(R.id.btn_camera_filter).setOnClickListener(v -> showFilterDialog());
        findViewById(R.id.btn_camera_sticker).setOnClickListener(v -> showStickerDialog());
        Button ratioButton = findViewById(R.id.btn_camera_ratio);
        // The lambda reads ratioWindow when tapped, so creating the window on the next line is in
        // time.
        ratioButton.setOnClickListener(v -> ratioWindow.toggle());
        ratioWindow = new CameraRatioPopWindow(this, ratioButton);
        ratioWindow.setListener(this::onRatioChanged);
        findViewById(R.id.btn_camera_photo).setOnClickListener(v -> capturePhoto());
        recordButton = findViewById(R.id.btn_camera_video);
        recordButton.setOnClickListener(v -> toggleRecording());
        findViewById(R.id.btn_camera_switch).setOnClickListener(v -> cameraController.switchCamera());
        findViewById(R.id.btn_camera_next).setOnClickListener(v -> goOn());
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraController.onResume();
        // The camera opens on every resume with the session type kept in its parameters, since
        // onPause closes it.
        cameraController.openCamera(cameraController.getCamParam().getSessionType());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the current segment the same way the Stop button does, before
        // the camera closes.
        if (recorderController.isRecording()) recorderController.stopRecord();
        cameraController.onPause();
        cameraController.closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recorderController.release();
        cameraController.onDestroy();
        tracker.release();
        // The renderer is destroyed last, after the recorder and camera whose frame path reads its
        // status.
        effectRenderer.destroy();
    }

    // ---- effect panels

    private void prepare(CameraBaseDialogFragment dialog, int dialogType) {
        // Every panel gets the same renderer, this activity as its effect handler and the shared
        // renderArea.
        dialog.setDialogType(dialogType);
        dialog.setEffectManager(effectRenderer);
        dialog.setEffectHandler(this);
        dialog.setArea(renderArea);
    }

    public final CameraBeautyDialog showBeautyDialog() {
        // One beauty panel for the camera: it puts its defaults on once, and opened again shows the beauty set since.
        if (beautyDialog == null) {
            beautyDialog = CameraBeautyDialog.Companion.newInstance();
            // The beauty panel's own type is beautyId, while the facial shape and makeup indices
            // reach it through their own setters.
            prepare(beautyDialog, beautyId);
            beautyDialog.setBeautyIndex(facialShapeId);
            beautyDialog.setMakeupIndex(makeupId);
        }
        // Showing a fragment that is still added would add it twice, so a second tap while the
        // panel is open does nothing.
        if (!beautyDialog.isAdded()) {
            beautyDialog.show(getSupportFragmentManager(), "camera_beauty");
        }
        return beautyDialog;
    }

    public final CameraFilterDialog showFilterDialog() {
        // A fresh panel opens on each tap; what it shows as chosen comes from filterSelection,
        // passed as both of its live data arguments.
        CameraFilterDialog dialog = CameraFilterDialog.FACTORY.getNewInstance(filterId);
        prepare(dialog, filterId);
        dialog.setSelectLiveData(filterSelection, filterSelection);
        dialog.show(getSupportFragmentManager(), "camera_filter");
        return dialog;
    }

    public final CameraStickerDialog showStickerDialog() {
        CameraStickerDialog dialog = new CameraStickerDialog();
        prepare(dialog, stickerId);
        // As with filters, a fresh panel each time, bound to stickerSelection for both arguments.
        dialog.setDataSources(stickerSelection, stickerSelection);
        dialog.show(getSupportFragmentManager(), "camera_sticker");
        return dialog;
    }

    /** Redraws the preview after an effect changed. */
    @Override
    public void refresh() {
        effectRenderer.clearCache();
    }

    /** The ratio chosen in the ratio window (width/height, e.g. 9:16, 1:1, 4:3) is the clip ratio pictures are cropped to. */
    public final void onRatioChanged(float ratio) {
        // Finds the smallest height y from 1 to 16 whose product with ratio is a whole number
        // within 0.001, which gives width:height in lowest terms. For 0.5625 the first whole
        // product is 9.0 at y = 16, so the clip is 9:16; 4/3 reaches 4.0 at y = 3; 1 gives 1:1 at
        // y = 1. A ratio with no such y up to 16 leaves the clip ratio unchanged.
        for (int y = 1; y <= 16; y++) {
            float x = ratio * y;
            if (Math.abs(x - Math.round(x)) < 1e-3f) {
                cameraController.getCamParam().setRatioClip(Math.round(x), y);
                return;
            }
        }
    }

    // ---- capture

    public final void capturePhoto() {
        // The picture comes back through onPictureReady.
        cameraController.capturePicture();
    }

    public final void toggleRecording() {
        if (recorderController.isRecording()) {
            recorderController.stopRecord();
            // The label is also reset in onVideoStop, which covers a stop at the time limit.
            recordButton.setText(R.string.camera_video);
        } else {
            // The rotation is set before startRecord, so the new segment is written with the
            // current picture rotation.
            recorderController.setVideoRotation(cameraController.getCamParam().getRotPicture());
            recorderController.startRecord(newMediaPath(".mp4"));
            recordButton.setText(R.string.camera_stop);
        }
    }

    /** A capture is kept out of the album: only the preview's Save copies it there. */
    public static String newMediaPath(String suffix) {
        File dir = new File(StoragePaths.getCacheDirectory(), "camera");
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device locale, and the milliseconds part
        // keeps quick successive captures apart.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(System.currentTimeMillis());
        return new File(dir, "Camera_" + time + suffix).getAbsolutePath();
    }

    /** Opens the preview screen (com.soldaza.phone.ui.camera.preview.CameraPreviewActivity) on the result (a picture, or the video's segments). */
    public final void openPreview(String... paths) {
        // paths[0] must exist; every caller in this class passes at least one path. Both the first
        // path and the whole array travel, so the receiver can read either.
        lastCapturedPath = paths[0];
        Intent intent = new Intent();
        intent.setClassName(this, PREVIEW_ACTIVITY);
        intent.putExtra(EXTRA_MEDIA_PATH, paths[0]);
        intent.putExtra(EXTRA_MEDIA_PATHS, paths);
        startActivity(intent);
    }

    /** Next: the kept segments go to the preview; the next recording is a new video with the whole limit. */
    public final void goOn() {
        // Nothing happens with no segments or during a recording, since the segment being recorded
        // isn't in clips yet.
        if (clips.isEmpty() || recorderController.isRecording()) return;
        String[] paths = new String[clips.size()];
        // The paths are copied out before clips is cleared below.
        for (int i = 0; i < paths.length; i++) paths[i] = clips.get(i).getMediaResourceInfo().path;
        recorderController.getEngineProxy().finish();
        // Clearing the list empties the clip strip; the files themselves stay for the preview.
        clips.clear();
        clipAdapter.notifyDataSetChanged();
        openPreview(paths);
    }

    /** A segment deleted in the clip list: its file goes, and the recorded time no longer counts it. */
    public final void deleteClip(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= clips.size()) return;
        new File(clips.remove(position).getMediaResourceInfo().path).delete();
        // segmentDurations is indexed like clips, so the same position removes the matching
        // duration, and taking it off pausedDuration gives that time back. With segments of 3 and
        // 2 and pausedDuration 5, deleting position 0 leaves 2.
        mpegRecorder.pausedDuration -= mpegRecorder.segmentDurations.remove(position);
        clipAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onPictureReady(byte[] nv21, int width, int height, int rotation) {
        // A missing or empty frame is logged and dropped without opening the preview.
        if (nv21 == null || width <= 0 || height <= 0) {
            LogDispatcher.error(TAG, "onPictureReady(), no picture");
            return;
        }
        String path = newMediaPath(".jpg");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The whole NV21 frame is compressed at quality 95 into the new file; a write error
            // logs and skips the preview.
            new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, out);
        } catch (IOException e) {
            LogDispatcher.error(TAG, "onPictureReady(), save failed: " + e.getMessage());
            return;
        }
        // Rotations that are a multiple of 360 need no turn: 0 and 360 skip it, while 90 or 270
        // rewrite the file. If turning fails, the preview is not opened.
        if (rotation % 360 != 0 && !rotate(path, rotation)) {
            return;
        }
        openPreview(path);
    }

    /** Turns the saved picture clockwise by the capture's rotation, so it is upright. */
    private static boolean rotate(String path, int rotation) {
        Bitmap shot = BitmapFactory.decodeFile(path);
        // A file that cannot be decoded counts as a failure.
        if (shot == null) return false;
        Matrix matrix = new Matrix();
        // postRotate with a positive angle turns clockwise in screen coordinates; createBitmap
        // sizes the result to the turned bounds, so width and height swap for 90 and 270.
        matrix.postRotate(rotation);
        Bitmap upright = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), matrix, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The upright bitmap overwrites the same path, and compress returning false counts as
            // a failure.
            return upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            LogDispatcher.error(TAG, "rotate(), save failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void onFrameAvailable(byte[] nv21, int width, int height) {
        FrameInput frame = new FrameInput();
        frame.data = nv21;
        frame.width = width;
        frame.height = height;
        // The tracker gets both the camera's rotation, for detection, and the picture's rotation,
        // for the image.
        frame.detectRotate = cameraController.getCamParam().getRotCamera();
        frame.imageRotate = cameraController.getCamParam().getRotPicture();
        tracker.track(frame);
        // The timestamp is set after tracking and before the recorder reads the renderer's status
        // for this frame.
        effectRenderer.setTimestamp(System.currentTimeMillis());
        frameCount++;
        recorderController.processFrame(effectRenderer.getStatus(), width, height);
    }

    @Override
    public void onProcess(long duration) {
    }

    @Override
    public void onVideoStop(String fileName) {
        // The segment ended (by Stop or at the recorder's time limit): it is kept in the clip list until the user goes on;
        // at the limit nothing more can be recorded, so the video goes on to the preview.
        recordButton.setText(R.string.camera_video);
        // A null fileName adds no clip, but the time limit is still checked below.
        if (fileName != null) {
            MediaResourceInfo info = new MediaResourceInfo();
            info.path = fileName;
            clips.add(new CapturedMediaInfo(info, null, null, null));
            clipAdapter.notifyItemInserted(clips.size() - 1);
        }
        if (recorderController.getEngineProxy().isEdgeTime()) goOn();
    }

    // ---- camera state

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onCameraOpened() {
        LogDispatcher.debug(TAG, "onCameraOpened()");
    }

    @Override
    public void onCameraOpenFailed() {
        LogDispatcher.error(TAG, "onCameraOpenFailed()");
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onCameraSwitched(int cameraId) {
        // Mirroring is on only for camera id 1 and off for any other id.
        effectRenderer.setMirror(cameraId == 1);
    }

    @Override
    public void onPreviewStart() {
    }

    @Override
    public void onPreviewAvailable() {
        // The render area takes the preview layout's size on screen, while the renderer is sized
        // to the camera's preview resolution; the two can differ.
        renderArea.set(0, 0, previewLayout.getWidth(), previewLayout.getHeight());
        effectRenderer.setSize(cameraController.getCamParam().getSizePreview().mWidth,
                cameraController.getCamParam().getSizePreview().mHeight);
    }

    @Override
    public void onPreviewStopped() {
    }

    @Override
    public void onManualFocus(PointF point) {
    }

    @Override
    public void onFocusedForCapture() {
        // When focus for a capture is done, the picture is taken, and it arrives in
        // onPictureReady.
        cameraController.capturePicture();
    }

    @Override
    public void onRotationChanged(CamParam camParam) {
    }
}
