/*
 * Lets the user crop, and for video also trim, one image or video in a full-screen bottom dialog,
 * then hands back a new file path to a CropConfirmListener. For an image, a downsampled bitmap is
 * shown under MediaCropView and the chosen region is cut out and saved as a PNG on a background
 * thread. For a video, a VideoPlayer previews the source while a TrimTimelineBar picks the range.
 * Confirming then builds a one-clip editing project, waits for its render surface and playback to
 * open, and only after the playback status callback reports 100 starts an export with fixed encode
 * settings. The crop rectangle is held in normalized centre form throughout and converted to
 * top-left form only when it is handed out.
 */
package com.soldaza.phone.ui.edit.template.lanrovo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.resource.view.TrimTimelineBar;
import com.soldaza.phone.ui.view.MediaCropView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;

import app.util2.DeviceInfo;
import app.util2.LocalProjectManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseBottomDialog;
import app.dialog.LoadingDialog;

import app.config.StoragePaths;

import app.media3.EditorManager;

import app.resource.adapter.PreviewFrameAdapter;

import app.export2.ExportManager;

import app.playback.PlaybackController;

import render2.RenderManager;

import app.surface.SurfaceListener;

import player.MediaPlayerWrapper;
import player.PlayerFactory;
import player.TextureViewHelper;
import player.VideoPlayer;

import app.util3.HashUtils;
import app.core.MediaFileChecker;
import util.ScreenUtils;

import app.ui.base2.AppContext;

import app.util6.ToastUtils;

import video.util.VideoMetadataUtil;

/**
 * Acts as the view click handler, the playback listener and the export callback, so the export
 * result and playback status arrive on this same object.
 */
public class ClipCropDialog extends BaseBottomDialog implements View.OnClickListener, MediaPlayerWrapper.ProgressListener, ExportCallBack {
    public ImageView cancelView;
    public MediaCropView cropView;
    public ImageView previewImage;
    public TextureView textureView;
    public TrimTimelineBar trimBar;
    public RecyclerView frameRecycler;

    public PreviewFrameAdapter frameAdapter;

    /**
     * Source file and trim window, all in milliseconds; sourceDuration of 0 selects image mode
     * everywhere below.
     */
    public String sourcePath;
    public long startMs;
    public long clipDuration;
    public long sourceDuration;

    public Bitmap sourceBitmap;

    public float viewWidth;
    public float viewHeight;
    public float displayWidth;
    public float displayHeight;
    /**
     * Extra ImageView scale that shrinks the bitmap from its full-view fit to the inset area left
     * for the crop frame; onCropMoving restores it while maxZoom is at most 1.
     */
    public float scale;

    /**
     * Normalized 0..1 crop with x and y as the centre, not the top-left corner; MediaCropView
     * callbacks write into it directly.
     */
    public RectF cropRect;
    public BraviNixFormat format = BraviNixFormat.FORMAT_RESET;

    public boolean playing;

    // 主线程
    public Handler mainHandler;
    /**
     * Preview player used only in video mode; the export path drives a separate PlaybackController
     * and ExportManager.
     */
    public VideoPlayer player;

    private static final int FRAME_COUNT = 5;

    public VideoEncodePreference videoPreference;
    public AudioEncodePreference audioPreference;

    public SurfaceListener surfaceListener;
    /**
     * Set once the export engine has been torn down, so releasePlayer does that teardown at most
     * once.
     */
    public boolean released;

    public LoadingDialog loadingDialog;
    /**
     * Target of the video export, read back in onExportSuccess to report the result.
     */
    public String outputPath;

    public interface CropConfirmListener {
        /**
         * Receives the unchanged source path, the new file path, the crop in top-left form, and
         * the start and length the new file should use.
         */
        void onEditConfirmed(String originPath, String newPath, RectF cropRect, long startMs, long duration);
    }

    public CropConfirmListener cropListener;

    /**
     * Packs every argument into the fragment Bundle under the keys initData reads back, so the
     * values survive the fragment being recreated.
     */
    public static ClipCropDialog newInstance(String path, BraviNixFormat format, long startMs, long clipDuration, long sourceDuration, RectF cropRect) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putSerializable("format", format);
        bundle.putLong("start_ms", startMs);
        bundle.putLong("clip_duration", clipDuration);
        bundle.putLong("source_duration", sourceDuration);
        bundle.putParcelable("crop", cropRect);
        ClipCropDialog dialog = new ClipCropDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onFpsChanged(int state) {

    }

    @Override
    public boolean usesBottomAnimation() {
        return false;
    }

    @Override
    public boolean shouldClearDimBehind() {
        return false;
    }

    /**
     * Leaves 40 dp of the screen height uncovered.
     */
    @Override
    public int getContentHeight() {
        Context context = requireContext();
        return ScreenUtils.getScreenHeight(context) - ScreenUtils.dpToPx(context, 40);
    }

    @Override
    public int getBottomOffset() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_crop_lanrovo;
    }

    @Override
    public void initContentView(View view) {
        if (getDialog() != null) {
            ScreenUtils.setFullScreen(getDialog().getWindow());
        }
        bindViews(view);
    }
    /**
     * Confirm, cancel and the select button all route to onClick on this dialog.
     */
    public final void bindViews(View view) {
        cancelView = view.findViewById(R.id.iv_preview_cancel);
        cropView = view.findViewById(R.id.mcv_clip_edit_crop);
        previewImage = view.findViewById(R.id.iv_clip_edit_image);
        textureView = view.findViewById(R.id.texture_view);
        trimBar = view.findViewById(R.id.trim_time_line_bar);
        frameRecycler = view.findViewById(R.id.cut_frame_recycle);
        ImageView confirmView = view.findViewById(R.id.iv_preview_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        view.findViewById(R.id.btn_select).setOnClickListener(this);
    }

    /**
     * Without arguments there is nothing to edit, so the dialog closes at once.
     */
    @Override
    public void initData() {
        if (getArguments() == null) {
            dismiss();
            return;
        }
        Bundle bundle = getArguments();
        sourcePath = bundle.getString("path");
        startMs = bundle.getLong("start_ms");
        clipDuration = bundle.getLong("clip_duration");
        sourceDuration = bundle.getLong("source_duration");

        RectF rect = bundle.getParcelable("crop");
        if (rect == null) {
            rect = new RectF(0, 0, 1, 1);
        }

        // The incoming rect is top-left based, or the full frame (0, 0, 1, 1) when absent; it is
        // turned into centre form before any layout reads it.
        cropRect = centerCropRect(rect);

        updateMode();

        // Format is assigned after updateMode, which is still fine: the image layout listener and
        // the video size callback both read format later, after layout. FORMAT_FREE is replaced by
        // FORMAT_RESET, and in image mode the format is applied once cropView has laid out.
        if (bundle.containsKey("format")) {
            format = (BraviNixFormat) bundle.getSerializable("format");
            if (format == BraviNixFormat.FORMAT_FREE) {
                format = BraviNixFormat.FORMAT_RESET;
            }
            // Video mode needs no post here, because onVideoSizeChanged applies the format itself.
            if (sourceDuration == 0) {
                cropView.post(this::applyCropFormat);
            }
        } else {
            // Reached only when the Bundle has no "format" key at all, which newInstance never
            // produces, since it always puts that key.
            format = BraviNixFormat.getFormat(rect.formatX, rect.formatY);
        }

        setupCropListener();
    }

    /**
     * Switches the visible widgets between video and image mode from sourceDuration.
     * onActivityResult calls it again after a new pick.
     */
    public final void updateMode() {
        if (sourceDuration > 0) {
            frameRecycler.setVisibility(View.VISIBLE);
            trimBar.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);

            // A fresh list and adapter on each call, so frames from an earlier video are not mixed
            // in.
            frameBitmaps = new ArrayList<>();
            frameAdapter = new PreviewFrameAdapter(getContext(), frameBitmaps);
            frameRecycler.setAdapter(frameAdapter);

            loadFramesAsync(sourcePath);

            // Shows the selection from startMs to startMs + clipDuration inside the whole source
            // length.
            trimBar.setTimeRange(sourceDuration, startMs, startMs + clipDuration, 0, 2, false);
            trimBar.setOnTimeLineChangeListener(ClipCropDialog.this::onTimeLineChanged);
            initPlayer(sourcePath);
        } else {
            frameRecycler.setVisibility(View.INVISIBLE);
            trimBar.setVisibility(View.INVISIBLE);
            textureView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);

            setupPreviewLayout();
        }
    }

    /**
     * Turns top-left form into centre form; for example x 0.1, y 0.2, w 0.5, h 0.4 becomes x 0.35,
     * y 0.4 with the same size. A null rect yields the full frame centred at 0.5, 0.5.
     */
    public final RectF centerCropRect(RectF rect) {
        RectF viewRect = new RectF(0.5f, 0.5f, 1f, 1f);
        if (rect != null) {
            viewRect.x = rect.x + rect.width / 2;
            viewRect.y = rect.y + rect.height / 2;
            viewRect.width = rect.width;
            viewRect.height = rect.height;
        }
        return viewRect;
    }

    /**
     * Inverse of centerCropRect, with each field clamped to 0..1; centre x 0.1 with width 0.5
     * gives -0.15, which is clamped to 0.
     */
    public final RectF toTopLeftRect(RectF rect) {
        RectF viewRect = new RectF();
        viewRect.x = Math.min(1, Math.max(0, rect.x - rect.width / 2));
        viewRect.y = Math.min(1, Math.max(0, rect.y - rect.height / 2));
        viewRect.width = Math.min(1, Math.max(0, rect.width));
        viewRect.height = Math.min(1, Math.max(0, rect.height));
        return viewRect;
    }

    /**
     * Both move callbacks cap width and height at 1 so the stored rect never exceeds the frame.
     * The zoom callbacks scale only the image preview.
     */
    public final void setupCropListener() {
        cropView.setListener(new MediaCropView.CropListener() {
            @Override
            public void onCropMoving(float maxZoom, float radian, float x, float y, float width, float height) {
                cropRect.x = x;
                cropRect.y = y;
                cropRect.width = Math.min(1f, width);
                cropRect.height = Math.min(1f, height);

                if (maxZoom <= 1) {
                    previewImage.setScaleX(scale);
                    previewImage.setScaleY(scale);
                }
            }

            @Override
            public void onCropFinished(float maxZoom, float radian, float x, float y, float width, float height) {
                cropRect.x = x;
                cropRect.y = y;
                cropRect.width = Math.min(1f, width);
                cropRect.height = Math.min(1f, height);
            }

            @Override
            public void onZoom(float diffX, float diffY) {
                previewImage.setScaleX(previewImage.getScaleX() * diffX);
                previewImage.setScaleY(previewImage.getScaleY() * diffX);
            }

            @Override
            public void onZoomFinished(float diffX, float diffY) {
                // A factor of exactly 1 would not change the scale, so it is skipped.
                if (diffX == 1) {
                    return;
                }
                previewImage.setScaleX(previewImage.getScaleX() * diffX);
                previewImage.setScaleY(previewImage.getScaleY() * diffX);
            }
        });
    }

    /**
     * Thumbnail bitmaps for frameRecycler, filled one by one on the main thread by addFrame.
     */
    public List<Bitmap> frameBitmaps;

    // 异步抽帧
    public final void loadFramesAsync(String path) {
        // Frame extraction runs on the shared executor so the main thread does not block on
        // MediaMetadataRetriever.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AppContext.getInstance().getExecutor().execute(() -> extractFrames(path));
    }

    /**
     * Spreads FRAME_COUNT sync frames evenly over the file. Any failure, including an unparsable
     * duration, ends the loop quietly, and the retriever is always released.
     */
    private void extractFrames(String path) {
        MediaMetadataRetriever retriever = null;
        try {
            if (textureView == null) {
                return;
            }
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(durationStr)) {
                return;
            }

            // One millisecond is taken off so the last sample stays inside the file; 10000 ms
            // gives 9999 and a step of 1999, so samples fall at 0, 1999, 3998, 5997 and 7996 ms.
            long duration = Integer.parseInt(durationStr) - 1;

            long step = duration / FRAME_COUNT;

            for (int i = 0; i < FRAME_COUNT; i++) {
                // getFrameAtTime takes microseconds, hence the factor of 1000.
                long timeUs = i * step * 1000L;

                Bitmap bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                // Each bitmap is posted to the main thread because the list and adapter are
                // changed only there.
                textureView.post(() -> addFrame(bitmap));
            }
        } catch (Exception e) {
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (Exception ignored) { }
            }
        }
    }

    // 主线程添加
    private void addFrame(Bitmap bitmap) {
        if (textureView == null) {
            return;
        }
        // Appending and notifying a single insert keeps the thumbnails in sample order, since
        // posts from one thread run in order.
        frameBitmaps.add(bitmap);
        int position = frameBitmaps.size() - 1;
        frameAdapter.notifyItemInserted(position);
    }

    // 预览裁切布局初始化
    public final void setupPreviewLayout() {
        // The bitmap is decoded first so the layout listener below can size against it.
        loadPreviewBitmap();

        previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Context context = AppContext.getInstance().getContext();
                // Leaves 40 dp horizontally, and vertically the cancel button's height plus 60 dp,
                // as the area the crop frame may use.
                viewWidth = previewImage.getWidth() - ScreenUtils.dpToPx(context, 40);
                viewHeight = previewImage.getHeight() - cancelView.getHeight() - ScreenUtils.dpToPx(context, 60);

                // Before the first real layout the sizes are not positive, so the listener stays
                // registered and tries again on the next pass.
                if (viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }
                previewImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (sourceBitmap == null) {
                    return;
                }

                // totalScale is the smaller of the two full-view to bitmap ratios, and the branch
                // below fits the bitmap to the inset area on its tighter axis. With a 1000x1400
                // view, a 500x500 bitmap and a 900x1200 inset, totalScale is 2, 1.8 < 2.4 picks
                // width, the display size is 900x900, and scale = 900 / 1000 = 0.9.
                float totalScale = Math.min(previewImage.getWidth() * 1.0f / sourceBitmap.getWidth(),
                        previewImage.getHeight() * 1.0f / sourceBitmap.getHeight());
                float realWidth;
                float realHeight;
                if (viewWidth / sourceBitmap.getWidth() < viewHeight / sourceBitmap.getHeight()) {
                    realWidth = viewWidth;
                    realHeight = viewWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth();
                    scale = realWidth / (sourceBitmap.getWidth() * totalScale);
                } else {
                    realWidth = viewHeight * sourceBitmap.getWidth() / sourceBitmap.getHeight();
                    realHeight = viewHeight;
                    scale = realHeight / (sourceBitmap.getHeight() * totalScale);
                }
                previewImage.setScaleX(scale);
                previewImage.setScaleY(scale);

                displayWidth = realWidth;
                displayHeight = realHeight;

                // Hands MediaCropView the fitted image size, the area it may use, the stored
                // centre-form crop and the format; the two constants are passed as 1 and 0.
                cropView.updateLayout(displayWidth, displayHeight,
                        viewWidth, viewHeight,
                        (float) cropRect.x, (float) cropRect.y, (float) cropRect.width, (float) cropRect.height,
                        1, 0, format);
            }
        });
    }

    public final void loadPreviewBitmap() {
        previewImage.setVisibility(View.VISIBLE);
        // Decodes at most half the screen width on each side, so crop pixels are taken from this
        // sampled bitmap, not the full-size file.
        int maxSize = ScreenUtils.getScreenWidth(getContext()) / 2;
        sourceBitmap = MediaFileChecker.decodeSampled(sourcePath, maxSize, maxSize);
        previewImage.setImageBitmap(sourceBitmap);
    }

    // 播放器初始化
    public final void initPlayer(String path) {
        // The player is reused across source changes and only reset, so the listener registered
        // here stays in place.
        if (player == null) {
            player = new VideoPlayer();
            player.setTextureView(textureView);
            player.setPlayerListener(new VideoPlayer.PlayerListener() {
                @Override
                public void onVideoSizeChanged(int vw, int vh) {
                    // Posted so the TextureView's size is read after layout. The same inset and
                    // tighter-axis fit as the image path are used, with no extra scale, because
                    // TextureViewHelper sizes the video itself.
                    textureView.post(() -> {
                        Context context = AppContext.getInstance().getContext();
                        viewWidth = textureView.getWidth() - ScreenUtils.dpToPx(context, 40);
                        viewHeight = textureView.getHeight() - cancelView.getHeight() - ScreenUtils.dpToPx(context, 60);

                        if (viewWidth <= 0 || viewHeight <= 0) {
                            return;
                        }
                        TextureViewHelper.setup(textureView, vw, vh, viewWidth, viewHeight);
                        float realWidth;
                        float realHeight;
                        if (viewWidth / vw < viewHeight / vh) {
                            realWidth = viewWidth;
                            realHeight = viewWidth * vh / vw;
                        } else {
                            realWidth = viewHeight * vw / vh;
                            realHeight = viewHeight;
                        }

                        displayWidth = realWidth;
                        displayHeight = realHeight;

                        cropView.updateLayout(displayWidth, displayHeight,
                                viewWidth, viewHeight,
                                (float) cropRect.x, (float) cropRect.y, (float) cropRect.width, (float) cropRect.height,
                                1, 0, format);

                        // The format is applied after updateLayout, so MediaCropView reshapes the
                        // frame from the layout it has just received.
                        cropView.applyFormat(true, format);
                    });
                }

                @Override
                public void onPlayComplete() {

                }
            });
        } else {
            player.reset();
        }
        player.setDataSource(path);
    }

    /**
     * Dragging the timeline stops preview playback first, then seeks the player. The chosen start
     * is kept in startMs, and startTranscode reads it as the trim start.
     */
    private void onTimeLineChanged(long startMs, long endMs, int seekType, boolean seekEnd) {
        if (playing) {
            trimBar.setIndicatorView(false);
            pausePreview();
        }
        if (!seekEnd) {
            player.seekTo((int) endMs);
        } else {
            player.seekTo((int) startMs);
        }
        this.startMs = startMs;
    }

    public final void pausePreview() {
        playing = false;
        if (player != null) {
            player.pause();
        }
    }

    private void applyCropFormat() {
        cropView.applyFormat(true, format);
    }

    /**
     * In image mode, with no listener the dialog just closes. Otherwise a blocking loading dialog
     * stays up until the PNG is written or the export succeeds.
     */
    public final void confirmCrop() {
        RectF rect = toTopLeftRect(cropRect);
        if (cropListener == null) {
            dismiss();
            return;
        }
        showLoadingView(true);
        if (sourceDuration > 0) {
            startTranscode();
        } else {
            // The crop runs on the io scheduler and results come back on the main thread;
            // bindToLifecycle ties the stream to this dialog's lifecycle.
            io.reactivex.Observable.<String>create(emitter -> {
                // Normalized values map to pixels of the sampled bitmap and are clamped so
                // createBitmap stays in bounds; for a 400x300 bitmap and x 0.25, y 0.1, w 0.5, h
                // 0.5 this gives x 100, y 30, width 200 (200.5 truncated) and height 150, each
                // side at least 1.
                int cropX = Math.min(sourceBitmap.getWidth() - 1, Math.max(0, (int) (rect.x * sourceBitmap.getWidth())));
                int cropY = Math.min(sourceBitmap.getHeight() - 1, Math.max(0, (int) (rect.y * sourceBitmap.getHeight())));
                int cropWidth = Math.max(1, Math.min(sourceBitmap.getWidth() - cropX, (int) (rect.width * sourceBitmap.getWidth() + 0.5)));
                int cropHeight = Math.max(1, Math.min(sourceBitmap.getHeight() - cropY, (int) (rect.height * sourceBitmap.getHeight() + 0.5)));

                // The current time in milliseconds names the output file.
                String path = StoragePaths.getCompressFilePath(String.valueOf(System.currentTimeMillis()));
                Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, cropX, cropY, cropWidth, cropHeight);
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                emitter.onNext(path);
            }).compose(bindToLifecycle())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext(path -> {
                        showLoadingView(false);
                        if (cropListener != null) {
                            // Image results report start 0 and sourceDuration, which is 0 in this
                            // branch.
                            cropListener.onEditConfirmed(sourcePath, path, rect, 0, sourceDuration);
                        }
                        dismiss();
                    })
                    .doOnError(throwable -> {
                        // A detached dialog has no context for the toast, so the error is dropped.
                        if (getContext() == null) {
                            return;
                        }
                        throwable.printStackTrace();
                        showLoadingView(false);
                        ToastUtils.showToast(getContext(), throwable.getMessage());
                        dismiss();
                    })
                    .subscribe(path -> { }, throwable -> { });
        }
    }

    /**
     * Builds a project whose single clip covers the whole source and is trimmed to the selected
     * window, then creates a render surface. Export continues through the surface listener and the
     * playback callbacks.
     */
    public final void startTranscode() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        Project project = new Project();
        NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
        MediaClip mediaClip = new MediaClip(1, sourcePath);

        // Engine ranges are in frames, so every millisecond value goes through msToFrames.
        mediaClip.setContentRange(new TimeRange(0, msToFrames(sourceDuration)));
        mediaClip.setTrimRange(new TimeRange(msToFrames(startMs), msToFrames(startMs + clipDuration)));
        mediaClip.setWriteback(true);
        // The engine gets the crop in top-left form, like the listener.
        mediaClip.setCropRect(toTopLeftRect(cropRect));
        dataSource.addClip(mediaClip, new ClipLayoutParam(50, 0, 0));
        // The project is sized to the video as it displays after rotation, so portrait clips are
        // not laid out sideways.
        Point rotatedSize = VideoMetadataUtil.getRotatedSize(VideoMetadataUtil.readVideoInfo(getContext(), sourcePath));

        EditorManager.getEditManager().initProject(dataSource, rotatedSize.x, rotatedSize.y, 1);
        LocalProjectManager.getInstance().setCurrentProject(project);

        if (getView() == null) {
            return;
        }
        // The surface and its listener are set up only once, so a second confirm does not register
        // another listener.
        if (transcodeView == null) {
            transcodeView = getView().findViewById(R.id.texture_view_for_transcode);
            initPreview(transcodeView);
        }
    }

    // 毫秒转换为帧数
    public final int msToFrames(long ms) {
        // At 30 fps, 2500 ms gives 2.5 * 30 = 75 frames; the fraction is dropped by the int cast.
        return (int) (ms / 1000.0F * AppContext.getInstance().getFrameRate());
    }

    /**
     * Reports whether ExportManager is ready. startExport uses it to avoid starting twice, and
     * releasePlayer only tears down a ready engine.
     */
    public final boolean isPlayerActive() {
        return ExportManager.getInstance().isReady();
    }

    /**
     * The engine teardown runs once, guarded by released, and only while the export engine is
     * ready. The surface listener, playback callback and pending handler posts are always
     * removed, so the delayed export cannot start after destroy.
     */
    public final void releasePlayer() {
        if (!released && isPlayerActive()) {
            ExportManager.getInstance().cancelExport();
            ExportManager.getInstance().release();
            ExportManager.getInstance().setLogoDisabled(false);
            PlaybackController.getInstance().release();
            released = true;
        }
        if (surfaceListener != null) {
            RenderManager.getInstance().removeListener(surfaceListener);
            PlaybackController.getInstance().setCallback(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both the export engine and the preview player are released, so neither keeps running after
     * the dialog is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (player != null) {
            player.release();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.iv_preview_confirm) {
            confirmCrop();
        } else if (v.getId() == R.id.iv_preview_cancel) {
            dismiss();
        } else if (v.getId() == R.id.btn_select) {
            // A video is picked again when the dialog was opened with a clip length, otherwise an
            // image.
            if (clipDuration > 0) {
                AddResourceActivity.startForVideo(this);
            } else {
                AddResourceActivity.startForImage(this);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker closes the dialog only when it has no image bitmap.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (sourceBitmap == null) {
                dismiss();
            }
        } else {
            if (data == null) {
                return;
            }
            MediaResourceInfo resourceInfo = (MediaResourceInfo) data.getSerializableExtra("select_resource_info");
            // Resource types 2 and 16 take the video branch with the picked duration; anything
            // else is read as an image path with duration 0.
            boolean isVideo = resourceInfo != null && (resourceInfo.type == 2 || resourceInfo.type == 16);
            if (isVideo) {
                sourceDuration = resourceInfo.duration;
                sourcePath = resourceInfo.path;
            } else {
                sourceDuration = 0;
                sourcePath = data.getStringExtra("select_resource_path");
            }
            // Rebuilds the widgets for the new source and reapplies the format once cropView has
            // laid out.
            updateMode();
            cropView.post(this::applyCropFormat);
        }
    }

    // 导出
    public final void prepareExport(VideoEncodePreference vp, AudioEncodePreference ap) {
        // The export project is set from the edit root only if the engine is not ready yet; the
        // preferences are always replaced.
        if (!ExportManager.getInstance().isReady()) {
            ExportManager.getInstance().setExportProject(EditorManager.getEditManager().getRootId());
        }
        ExportManager.getInstance().setExportPreference(vp, ap);
    }

    public TextureView transcodeView;

    /**
     * Called once playback has opened. It returns early if the engine is already ready, otherwise
     * configures encoding, writes to a file named by an MD5 of the path and the current time,
     * turns the logo off, and schedules the start.
     */
    public final void startExport() {
        if (isPlayerActive()) {
            return;
        }
        buildEncodePreferences();
        prepareExport(videoPreference, audioPreference);
        ExportManager.getInstance().setExportProject(getSavedPosition());
        outputPath = StoragePaths.getTranscodeFilePath(HashUtils.md5(sourcePath + System.currentTimeMillis()));
        ExportManager.getInstance().setExportPath(outputPath);
        ExportManager.getInstance().setLogoDisabled(true);
        startPlaybackDelayed();
    }

    @Override
    public void onSuccess(long p1) {
        // Export callbacks may arrive off the main thread, so the UI work is posted to
        // mainHandler, which startTranscode created.
        mainHandler.post(this::onExportSuccess);
    }

    private void onExportSuccess() {
        showLoadingView(false);
        if (cropListener != null) {
            // Reports start 0 and the trimmed range's length, which is all the transcoded file
            // holds.
            cropListener.onEditConfirmed(sourcePath, outputPath, toTopLeftRect(cropRect), 0, clipDuration);
        }
        dismiss();
    }

    @Override
    public void onStatusChange(int p1) {
    }

    @Override
    public void onFail() {
    }

    private void startExportIfAttached() {
        if (getContext() == null) {
            return;
        }
        startExport();
    }

    @Override
    public void onPlayStatusChanged2(long p1) {
        // Only status 100 starts the export; other values are ignored.
        if (p1 == 100) {
            mainHandler.post(this::startExportIfAttached);
        }
    }

    @Override
    public void onProgress(long p1) {

    }

    @Override
    public void onProgress(long p1, long p2) {

    }

    @Override
    public void onMotionStatusChanged(int p1, double p2, double p3, double p4, double p5, double p6) {

    }

    // 设置导出回调，停止播放后延时开始导出
    public final void startPlaybackDelayed() {
        // The callback is set and playback stopped before the delayed start, so the export runs
        // after the player has stopped.
        ExportManager.getInstance().setExportCallback(this);
        PlaybackController.getInstance().stop();
        // Waits 4000 ms on 32-bit devices and 2000 ms otherwise.
        mainHandler.postDelayed(this::stopPlayer, DeviceInfo.is32Bit() ? 4000 : 2000);
    }

    private void stopPlayer() {
        // The handler post can outlive the dialog, so a detached fragment does not start the
        // export.
        if (isDetached()) {
            return;
        }
        ExportManager.getInstance().startExport2();
    }

    public final long getSavedPosition() {
        return EditorManager.getEditManager().getRootId();
    }

    // 导出的编码选项
    public final void buildEncodePreferences() {
        // Fixed encode settings: H264 video at 30 fps, and two-channel AAC audio at 44100 Hz.
        videoPreference = new VideoEncodePreference();
        audioPreference = new AudioEncodePreference();

        videoPreference.setDecoderFourcc("H264");
        videoPreference.setmEnabled(true);

        audioPreference.setmChannels(2);
        audioPreference.setmSampleRete(44100);
        audioPreference.setDecoderFourcc("AAC ");
        audioPreference.setmEnabled(true);

        videoPreference.setmFrameRate(30f);
        // The interval passed is 5 * 2 * 512 * 1000 = 5120000.
        videoPreference.setmKeyFrameInteval(5 * 2 * 512 * 1000);
        // Three formats get fixed output sizes of 480x480, 480x854 and 854x480; any other format
        // leaves width and height unset.
        if (format == BraviNixFormat.FORMAT_11) {
            videoPreference.setmWidth(480);
            videoPreference.setmHeight(480);
        } else if (format == BraviNixFormat.FORMAT_916) {
            videoPreference.setmWidth(480);
            videoPreference.setmHeight(854);
        } else if (format == BraviNixFormat.FORMAT_169) {
            videoPreference.setmWidth(854);
            videoPreference.setmHeight(480);
        }
    }

    /**
     * Registers a render listener whose surface creation starts loading the project on the
     * executor, and binds the transcode TextureView as the playback output.
     */
    public final void initPreview(TextureView texture) {
        surfaceListener = new SurfaceListener() {
            @Override
            public void onSurfaceCreated(int width, int height) {
                AppContext.getInstance().getExecutor().execute(this::notifyReady);
            }

            private void notifyReady() {
                startPlayer();
            }

            @Override
            public void onSurfaceUpdate() {

            }

            @Override
            public void onSurfaceDestroy() {
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
            }
        };
        RenderManager.getInstance().addListener(surfaceListener);
        PlaybackController.getInstance().setVideoView(texture);
    }

    public final void startPlayer() {
        // Loads and opens the project only when playback has no clip yet, so repeated surface
        // creation does not reload it.
        if (!PlaybackController.getInstance().hasClip()) {
            EditorManager.getEditManager().loadProjectSync();
            EditorManager.getEditManager().runAsync(null, this::onPlayerReady);
        }
    }

    private void onPlayerReady() {
        seekToCurrentPosition();
    }

    // 数据源有片段时打开播放
    public final void seekToCurrentPosition() {
        long savedPosition = EditorManager.getEditManager().getRootId();

        // update playback
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        // Playback opens only when the data source holds clips and the root id is not negative;
        // this dialog becomes the playback callback, which later starts the export.
        if (dataSource != null && !CollectionUtils.isEmpty(dataSource.getClips()) && savedPosition >= 0) {
            PlaybackController.getInstance().setCallback(this);

            PlaybackController.getInstance().open(savedPosition, 0);
        }
    }

    /**
     * Does nothing once the dialog has no context. The loading dialog is created lazily, cannot be
     * cancelled by the user, is shown at most once at a time, and is hidden with cancel.
     */
    public void showLoadingView(boolean show) {
        if (getContext() == null) {
            return;
        }
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext(), true);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a no-title full-screen style, which pairs with setFullScreen in initContentView.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    public void setCallback(CropConfirmListener cropListener) {
        this.cropListener = cropListener;
    }
}
