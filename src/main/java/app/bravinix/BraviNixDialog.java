/*
 * Shows a full-screen dialog where the user picks a crop region and aspect ratio for either a
 * still image or a video clip, then reports the result. newInstance packs the path, times, current
 * position and initial crop into the arguments. onCreateView reads them back, converts the
 * corner-based crop to a center-based cropRect, and builds either a scaled bitmap preview or a
 * video player with a seek bar. MediaCropView's listener writes user edits into cropRect and
 * rescales the preview. OK converts cropRect back to corner form for CropCallback, and any
 * dismissal releases the player.
 */
package app.bravinix;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;
import com.soldaza.phone.ui.view.MediaCropView;
import com.cydalin.mid.base.RectF;

import util.ScreenUtils;

import app.ui.base2.AppContext;

import app.ui.base2.BaseDialogFragment;

import player.PlayerFactory;
import player.TextureViewHelper;
import player.VideoPlayer;

import java.io.IOException;

/**
 * Clip 编辑弹窗 - 裁剪
 */
public class BraviNixDialog extends BaseDialogFragment implements View.OnClickListener {

    // ========== 裁剪相关 ==========
    private ImageView backButton;
    private MediaCropView cropView;
    private TextureView playerView;
    private ImageView previewImage;  // 图片预览
    private SeekBar seekBar;
    /**
     * Set in initData before onCreateView branches on it; picks the image preview path or the
     * video player and seek bar path.
     */
    private boolean isBitmap;
    /**
     * Stays null in image mode, which is why every listener checks it before touching playback.
     */
    private VideoPlayer player;
    private String path;
    /**
     * Millisecond positions; the seek bar maps progress values on a 0 to 10000 scale linearly onto
     * the range startMs to endMs.
     */
    private float curMs, startMs, endMs;

    private RectF cropRect;  // 当前裁剪区域（中心坐标系，Rect.width=0.5 表示裁剪区域宽度为视频宽度的50%）
    private RectF cropArea;  // 初始裁剪区域（角落坐标系）
    private TextView formatResetView; // 裁剪⽐例：无
    private TextView format11View; // 裁剪比例：11
    private TextView format45View; // 裁剪比例：45
    private TextView format54View; // 裁剪比例：54
    private TextView format916View; // 裁剪比例：916
    private TextView format169View; // 裁剪比例：169
    private TextView startTimeView, endTimeView; // 时间显示
    /**
     * Overwritten in initFormat from the formatX and formatY carried by the incoming crop area; it
     * is also the format passed to setCropState and reported by applyCrop.
     */
    private BraviNixFormat format = BraviNixFormat.FORMAT_RESET;

    // 预览视图的可用宽高
    private float viewWidth, viewHeight;
    // 图片预览的缩放比例
    private float scale;
    // 视频预览 MediaCropView 的内容（视频或图片）的尺寸
    private float scaledWidth, scaledHeight;

    // seek防抖
    private long lastSeekTime = 0;
    /**
     * May stay null, in which case OK only dismisses the dialog.
     */
    private CropCallback callback;

    /**
     * 创建裁剪弹窗实例
     * 
     * @param path       文件路径
     * @param startMs    开始时间
     * @param endMs      结束时间
     * @param curMs      当前播放位置
     * @param inputArea  输入裁剪区域
     * @return BraviNixDialog 实例
     */
    public static BraviNixDialog newInstance(String path, float startMs, float endMs, float curMs,
                                             RectF inputArea, boolean isBitmap) {
        // These keys must match the ones initData reads back.
        Bundle args = new Bundle();
        args.putBoolean("is_bitmap", isBitmap);
        args.putString("path", path);
        args.putFloat("start_ms", startMs);
        args.putFloat("end_ms", endMs);
        args.putFloat("cur_ms", curMs);
        args.putParcelable("crop", inputArea);
        BraviNixDialog dialog = new BraviNixDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 裁剪完成回调，回调Rect为逻辑坐标，角落坐标系下的，左上角为零点坐标，向下与向右为移动。
     */
    public interface CropCallback {
        /**
         * @param rect 角点坐标系的rect
         */
        void onCrop(RectF rect, int formatX, int formatY);
    }

    /**
     * The callback lives only in this field, not in the arguments, so a fragment re-created by the
     * system starts without one.
     */
    public void setCropCallback(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on attach so the window is adjusted before any view is created.
        if (ScreenUtils.needsWindowAdjust(context)) {
            ScreenUtils.adjustWindow(requireActivity(), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_dialog);
        View view = inflater.inflate(R.layout.fragment_clip_edit, container, false);
        // Order matters: bindViews must run first because initData writes to the time TextViews,
        // and initData must run before the preview setup because it loads isBitmap, path and
        // cropRect.
        bindViews(view);
        initData();
        if (isBitmap) {
            initBitmapPreview();
        } else {
            initVideoPlayer();
            initSeekBar();
        }
        // Runs after the preview setup, but the layout and video-size callbacks that read format
        // fire later, so they see the format chosen here.
        initFormat();
        setupCropListener();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getDialog()) {
            ScreenUtils.setStatusBarTransparent(getDialog().getWindow());
        }
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.iv_clip_edit_back);
        cropView = view.findViewById(R.id.mcv_clip_edit_crop);
        playerView = view.findViewById(R.id.tv_clip_edit_player);
        previewImage = view.findViewById(R.id.iv_clip_edit_image);
        seekBar = view.findViewById(R.id.sb_clip_edit_seekbar);
        // Kept local because it is only needed to attach the click listener.
        ImageView okButton = view.findViewById(R.id.iv_clip_edit_ok);  // 确定按钮
        formatResetView = view.findViewById(R.id.tv_clip_edit_format_none);
        format11View = view.findViewById(R.id.tv_clip_edit_format_11);
        format45View = view.findViewById(R.id.tv_clip_edit_format_45);
        format54View = view.findViewById(R.id.tv_clip_edit_format_54);
        format916View = view.findViewById(R.id.tv_clip_edit_format_916);
        format169View = view.findViewById(R.id.tv_clip_edit_format_169);
        startTimeView = view.findViewById(R.id.tv_start_time);
        endTimeView = view.findViewById(R.id.tv_end_time);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        formatResetView.setOnClickListener(this);
        format11View.setOnClickListener(this);
        format45View.setOnClickListener(this);
        format54View.setOnClickListener(this);
        format916View.setOnClickListener(this);
        format169View.setOnClickListener(this);
    }

    private void initData() {
        if (getArguments() == null) {
            dismiss();
            return;
        }

        isBitmap = getArguments().getBoolean("is_bitmap");
        path = getArguments().getString("path");
        curMs = getArguments().getFloat("cur_ms");
        startMs = getArguments().getFloat("start_ms");
        endMs = getArguments().getFloat("end_ms");

        // cropArea 是角落坐标系（左上角原点）
        cropArea = getArguments().getParcelable("crop");
        if (cropArea == null) {
            cropArea = new RectF(0, 0, 1, 1);
        }
        // cropRect 是中心坐标系（以裁剪中心点表示）,用于更新画面
        cropRect = toCenterRect(cropArea);
        // 更新开始与结束时间 TEXT
        startTimeView.setText(formatTime(curMs - startMs));
        endTimeView.setText(formatTime(endMs - startMs));
    }


    /**
     * 逻辑坐标系  转为 中心坐标系
     *
     * RectF 表示裁剪区域相对于素材/画布的大小。
     * 裁剪区域 x, y 表示裁剪中心点的坐标（归一化）。
     */
    private RectF toCenterRect(RectF rect) {
        // This default, a centered full-size rect, is returned only when rect is null.
        RectF center = new RectF(0.5f, 0.5f, 1.0f, 1.0f);
        if (rect != null) {
            // rect.x/y 是角落坐标系的左上角，需要转换为中心坐标系的中心点
            center.x = rect.x + rect.width / 2;
            center.y = rect.y + rect.height / 2;
            center.width = rect.width;
            center.height = rect.height;
        }
        return center;
    }

    /**
     * 中心坐标系  转为 原点坐标系
     */
    private RectF toCornerRect(RectF rect) {
        RectF corner = new RectF();
        // The inverse of toCenterRect. It builds a new RectF, so cropRect itself is left unchanged
        // when applyCrop calls it.
        corner.x = rect.x - rect.width / 2;
        corner.y = rect.y - rect.height / 2;
        corner.width = rect.width;
        corner.height = rect.height;
        return corner;
    }

    private void initFormat() {
        // Maps the stored ratio pair to a BraviNixFormat and highlights the matching button.
        this.format = BraviNixFormat.getFormat(cropArea.formatX, cropArea.formatY);
        updateFormatSelection(this.format);
    }

    private String formatTime(float timeMs) {
        // 转换为秒（Float类型）
        float totalSeconds = timeMs / 1000f;

        // 计算分钟和秒数
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds % 60);

        // 补零逻辑
        String secondsStr = String.valueOf(seconds);
        String minutesStr = String.valueOf(minutes);

        if (minutes < 10) {
            minutesStr = "0" + minutesStr;
        }
        if (seconds < 10) {
            secondsStr = "0" + secondsStr;
        }

        return minutesStr + ":" + secondsStr;
    }

    private void initBitmapPreview() {
        previewImage.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
        startTimeView.setVisibility(View.GONE);
        endTimeView.setVisibility(View.GONE);
        playerView.setVisibility(View.INVISIBLE);
        // decodeFile can return null, for example when the file cannot be decoded; the layout
        // listener checks for that only after unregistering itself.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        previewImage.setImageBitmap(bitmap);
        previewImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The usable crop area is the view minus 40dp of width and minus the back button
                // height plus 60dp of height; the video path uses the same margins so both modes
                // size the crop box alike.
                viewWidth = previewImage.getWidth() - ScreenUtils.dp2px(AppContext.getInstance().getAppContext(), 40);
                viewHeight = previewImage.getHeight() - backButton.getHeight() - ScreenUtils.dp2px(AppContext.getInstance().getAppContext(), 60);
                // 布局尚未完成时等待下一次回调
                if (viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }
                // Removed only once a positive size is seen, so the scaling below runs exactly
                // once.
                previewImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (bitmap == null) {
                    return;
                }
                // minScale is the smaller of the view-to-bitmap ratios for width and height, the
                // factor that fits the bitmap inside the whole ImageView. The scale below shrinks
                // that fitted size to scaledWidth or scaledHeight. For example, take a 1080x1920
                // view, a 2000x1000 bitmap and a usable area of 960x1590: minScale is 0.54, width
                // is the limiting side (0.48 < 1.59), so scaledWidth is 960, scaledHeight is 480
                // and scale is 960 / 1080, about 0.889.
                float minScale = 1F * previewImage.getWidth() / bitmap.getWidth() < 1F * previewImage.getHeight() / bitmap.getHeight() ? 1F * previewImage.getWidth() / bitmap.getWidth() : 1F * previewImage.getHeight() / bitmap.getHeight();
                if (viewWidth / bitmap.getWidth() < viewHeight / bitmap.getHeight()) {
                    scaledWidth = viewWidth;
                    scaledHeight = viewWidth * bitmap.getHeight() / bitmap.getWidth();
                    scale = scaledWidth / (bitmap.getWidth() * minScale);
                } else {
                    scaledHeight = viewHeight;
                    scaledWidth = viewHeight * bitmap.getWidth() / bitmap.getHeight();
                    scale = scaledHeight / (bitmap.getHeight() * minScale);
                }
                // This base scale is what onCropEnd restores when zoom drops to 1 or below.
                previewImage.setScaleX(scale);
                previewImage.setScaleY(scale);
                // Hands the crop view the content size, the available area, the center-based crop
                // and the current format.
                cropView.setCropState(scaledWidth, scaledHeight, viewWidth, viewHeight, (float) cropRect.x, (
                        float) cropRect.y, (float) cropRect.width, (float) cropRect.height, 1, 0, format);
            }
        });
    }

    private void setupCropListener() {
        cropView.setListener(new MediaCropView.CropListener() {
            @Override
            public void onCropEnd(float zoom, float worldRatio, float x, float y, float width, float height) {
                // The reported values replace cropRect's fields directly; applyCrop later passes
                // cropRect through toCornerRect before handing it out.
                cropRect.x = x;
                cropRect.y = y;
                cropRect.width = width;
                cropRect.height = height;
                // When the final zoom is at or below 1, the preview drops back to its unzoomed
                // state: the video texture transform is reset and the image returns to its base
                // scale.
                if (zoom <= 1 && !isBitmap && player != null) {
                    TextureViewHelper.resetTransform(playerView);
                }
                if (isBitmap && zoom <= 1) {
                    previewImage.setScaleX(scale);
                    previewImage.setScaleY(scale);
                }
            }

            // 编辑中：更新边框
            @Override
            public void onCropRectChanging(float zoom, float worldRatio, float x, float y, float width, float height) {
                // Only the crop rect is tracked while dragging; the preview is rescaled in the
                // zoom callbacks instead.
                cropRect.x = x;
                cropRect.y = y;
                cropRect.width = width;
                cropRect.height = height;
            }

            // 编辑中：更新画面
            @Override
            public void onZoomChanging(float zoom, float worldRatio) {
                if (!isBitmap && player != null) {
                    TextureViewHelper.applyScale(playerView, zoom, worldRatio, true);
                }
                if (isBitmap) {
                    // The image scale is multiplied by each reported zoom, so zoom acts as a
                    // factor on the current scale; for example, 0.889 with zoom 1.1 becomes about
                    // 0.978.
                    previewImage.setScaleX(previewImage.getScaleX() * zoom);
                    previewImage.setScaleY(previewImage.getScaleY() * zoom);
                }
            }

            @Override
            public void onZoomFinished(float zoom, float worldRatio) {
                // A zoom of exactly 1 would leave the scale unchanged, so the callback returns
                // early.
                if (zoom == 1) {
                    return;
                }
                if (!isBitmap && player != null) {
                    TextureViewHelper.applyScale(playerView, zoom, worldRatio, true);
                }
                if (isBitmap) {
                    previewImage.setScaleX(previewImage.getScaleX() * zoom);
                    previewImage.setScaleY(previewImage.getScaleY() * zoom);
                }
            }
        });
    }

    private void initVideoPlayer() {
        seekBar.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        // The player is created here and freed in onDismiss.
        player = PlayerFactory.createProgressListener();
        player.setDisplay(playerView);
        // An empty path falls back to a bundled asset. If opening the asset throws, the error is
        // only printed and no source is set.
        if (TextUtils.isEmpty(path)) {
            if (getContext() != null) {
                try {
                    player.setDataSource(getContext().getAssets().openFd("edit_trim.mp4"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            player.setDataSource(path);
        }
        player.setPlayerListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onPrepared() {
                // Playback starts at the caller's current position rather than the clip start.
                player.seekTo((int) curMs);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                viewWidth = playerView.getWidth() - ScreenUtils.dp2px(AppContext.getInstance().getAppContext(), 40);
                viewHeight = playerView.getHeight() - backButton.getHeight() - ScreenUtils.dp2px(AppContext.getInstance().getAppContext(), 60);
                TextureViewHelper.fitVideo(playerView, width, height, viewWidth, viewHeight);
                // Fits the video inside the usable area while keeping its aspect ratio; for
                // example, 1920x1080 in 960x1590 is width-limited (0.5 < 1.47), giving 960x540.
                if (viewWidth / width < viewHeight / height) {
                    scaledWidth = viewWidth;
                    scaledHeight = viewWidth * height / width;
                } else {
                    scaledHeight = viewHeight;
                    scaledWidth = viewHeight * width / height;
                }
                // Runs on every size change, so the crop view is re-initialised with the latest
                // content size.
                cropView.setCropState(scaledWidth, scaledHeight, viewWidth, viewHeight, (float) cropRect.x, (
                        float) cropRect.y, (float) cropRect.width, (float) cropRect.height, 1, 0, format);
            }
        });
    }

    private void initSeekBar() {
        // For example, startMs 0, endMs 20000 and curMs 5000 give a progress of 2500.
        seekBar.setProgress((int) ((curMs - startMs) * 10000 / (endMs - startMs)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    long now = System.currentTimeMillis();
                    // User drags seek at most once per 200 ms; positions skipped by this throttle
                    // are covered by the final seek in onStopTrackingTouch.
                    if (now - lastSeekTime > 200) {
                        // Inverse of the mapping in initSeekBar: progress 2500 over a 20000 ms
                        // span gives 5000 ms after startMs.
                        player.seekTo((int) ((endMs - startMs) * progress / 10000 + startMs));
                        // 更新开始时间显示
                        startTimeView.setText(formatTime((endMs - startMs) * progress / 10000));
                        lastSeekTime = now;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar != null && player != null) {
                    // Seeks to the exact release position, even if the last drag event was
                    // throttled away.
                    player.seekTo((int) ((endMs - startMs) * seekBar.getProgress() / 10000 + startMs));
                    // 保持最终位置显示
                    startTimeView.setText(formatTime((endMs - startMs) * seekBar.getProgress() / 10000));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back and OK return early and skip the selection update. Each ratio button records the
        // new format, applies it to the crop view and then falls through to updateFormatSelection.
        int id = view.getId();
        if (id == R.id.iv_clip_edit_back) {
            // Back closes the dialog without invoking the callback, so the caller's crop is left
            // unchanged.
            dismiss();
            return;
        } else if (id == R.id.iv_clip_edit_ok) {
            applyCrop();
            TrackEventUtils.trackEvent("main_trim", "cut_size_apply", "1");
            return;
        } else if (id == R.id.tv_clip_edit_format_none) {
            format = BraviNixFormat.FORMAT_RESET;
            cropView.applyFormat(true, format);
            TrackEventUtils.trackEvent("main_trim", "cut_size_redo", "1");
        } else if (id == R.id.tv_clip_edit_format_11) {
            format = BraviNixFormat.FORMAT_11;
            cropView.applyFormat(true, format);
        } else if (id == R.id.tv_clip_edit_format_45) {
            format = BraviNixFormat.FORMAT_45;
            cropView.applyFormat(true, format);
        } else if (id == R.id.tv_clip_edit_format_54) {
            format = BraviNixFormat.FORMAT_54;
            cropView.applyFormat(true, format);
        } else if (id == R.id.tv_clip_edit_format_169) {
            format = BraviNixFormat.FORMAT_169;
            cropView.applyFormat(true, format);
        } else if (id == R.id.tv_clip_edit_format_916) {
            format = BraviNixFormat.FORMAT_916;
            cropView.applyFormat(true, format);
        }
        updateFormatSelection(format);

    }

    /**
     * The callback runs before dismiss, and dismissal then releases the player through onDismiss.
     */
    private void applyCrop() {
        if (callback != null) {
            callback.onCrop(toCornerRect(cropRect), format.getWidth(), format.getHeight());
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers every exit path, including back, OK and system dismissal, so the video player is
        // released whichever way the dialog closes.
        super.onDismiss(dialog);
        if (player != null) {
            player.release();
        }
    }

    /**
     * 更新裁剪比例的 TextView 选中状态
     */
    private void updateFormatSelection(BraviNixFormat format) {
        // The reset button also appears selected for FORMAT_FREE, so a crop that arrives with a
        // free format highlights "none".
        formatResetView.setSelected(format.equalsFormat(BraviNixFormat.FORMAT_FREE) || format.equalsFormat(BraviNixFormat.FORMAT_RESET));
        format11View.setSelected(format.equalsFormat(BraviNixFormat.FORMAT_11));
        format45View.setSelected(format.equalsFormat(BraviNixFormat.FORMAT_45));
        format169View.setSelected(format.equalsFormat(BraviNixFormat.FORMAT_169));
        format916View.setSelected(format.equalsFormat(BraviNixFormat.FORMAT_916));
        format54View.setSelected(format.equalsFormat(BraviNixFormat.FORMAT_54));
    }
}
