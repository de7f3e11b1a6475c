/*
 * Shows an image at a reduced preview resolution under a movable crop frame, then reports the
 * chosen region and can save it as a PNG. The argument bundle carries "path", a corner-based
 * normalized "crop", an optional "format" and "crop_type"; onCreateView reads the path and, when
 * it is empty, hides the view and opens the resource picker, whose result in onActivityResult
 * supplies the path instead. initData works on the views bound by bindViews, turns the crop into
 * centre form in cropRect, and registers the MediaCropView listener that keeps cropRect current.
 * layoutCropView sizes the preview and crop frame once layout gives real sizes. cropAndReturn
 * turns cropRect back into corner form, informs CropListener and, if a CropResultCallback is set,
 * cuts the region from the preview bitmap on an io thread before dismissing.
 */
package com.soldaza.phone.ui.edit.theme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.view.MediaCropView;
import com.cydalin.mid.base.RectF;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

import app.ui.base2.AppContext;
import app.dialog.BaseBottomDialog;
import app.dialog.LoadingDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import app.config.StoragePaths;
import app.util6.ToastUtils;
import app.core.MediaFileChecker;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

public class ClipCropDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * Room for the crop frame, set by layoutCropView: the image view's width minus 40 dp, and its
     * height minus the cancel view's height and 60 dp.
     */
    public float viewWidth;
    public float viewHeight;
    public String imagePath;
    public MediaCropView cropView;
    /**
     * Decoded within bounds of half the screen width; it is both what is shown and the source the
     * saved crop is cut from.
     */
    public Bitmap previewBitmap;
    public TextView format11Label;
    public TextView format45Label;
    public TextView format169Label;
    public TextView format916Label;
    public TextView format54Label;
    /**
     * Current crop format. A FORMAT_FREE from the arguments is replaced by FORMAT_RESET in
     * initData.
     */
    public BraviNixFormat clipFormat = BraviNixFormat.FORMAT_RESET;
    public TextView formatNoneLabel;
    /**
     * Base view scale from layoutCropView; onCropRectChanging restores it whenever the crop view
     * reports a scale of 1 or less.
     */
    public float scale;
    public ImageView cancelView;
    public ImageView imageView;
    public Button cropButton;
    public Button selectButton;
    public float displayWidth;
    public float displayHeight;
    /**
     * Normalized crop in centre form: x and y are the frame's centre, width and height its size,
     * all relative to the image.
     */
    public RectF cropRect;
    /**
     * Normalized crop in corner form as passed in, or the whole image (0, 0, 1, 1) when the
     * arguments have none.
     */
    public RectF originalCrop;
    public AppCompatImageView playBackView;
    public AppCompatButton okButton;
    public Group playModeGroup;
    public Group albumModeGroup;
    public LoadingDialog loadingDialog;
    /**
     * True when the dialog was created with a fixed format; updateCropButtonState then hides the
     * crop toggle and all format labels.
     */
    public boolean hasFormatArgument = false;
    public CropListener cropListener;
    public CropResultCallback resultCallback;
    /**
     * 1 shows the play-mode group and moves the image below btn_ok; 2 makes btn_select start the
     * picker through the host activity.
     */
    public int cropType = 0;

    /**
     * No "format" key is stored, so initData derives the format from the crop's formatX and
     * formatY and keeps the format labels visible.
     */
    public static ClipCropDialog newInstanceWithCrop(String path, RectF crop, int cropType) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putParcelable("crop", crop);
        args.putInt("crop_type", cropType);
        ClipCropDialog dialog = new ClipCropDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Format mode. The ratio is fixed by braviNixFormat and the ratio controls are hidden.
     */
    public static ClipCropDialog newInstanceWithFormat(String path, BraviNixFormat braviNixFormat, int cropType) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putSerializable("format", braviNixFormat);
        args.putInt("crop_type", cropType);
        ClipCropDialog dialog = new ClipCropDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean usesBottomAnimation() {
        return false;
    }

    @Override
    public int getContentHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getBottomOffset() {
        return 0;
    }

    @Override
    public boolean shouldClearDimBehind() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_crop_image;
    }

    @Override
    public void initContentView(View view) {
        ScreenUtils.setStatusBarTransparent(getDialog().getWindow());
        bindViews(view);
    }

    @Override
    public void initData() {
        // Without arguments there is no path or crop to show, so the dialog closes at once.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        Bundle arguments = getArguments();
        // An empty path means the picker was opened from onCreateView; the layout then happens in
        // onActivityResult. The layout listener registered here reads cropRect only on a later
        // layout pass, by which time cropRect is assigned below.
        if (!TextUtils.isEmpty(imagePath)) {
            layoutCropView();
        }
        originalCrop = getArguments().getParcelable("crop");
        if (originalCrop == null) {
            originalCrop = new RectF(0, 0, 1, 1);
        }
        // For example a corner crop (0.1, 0.2, 0.5, 0.4) becomes centre (0.35, 0.4) with the same
        // 0.5 by 0.4 size.
        cropRect = toCenterRect(originalCrop);
        setupCropListener();
        if (arguments.containsKey("format")) {
            hasFormatArgument = true;
            clipFormat = (BraviNixFormat) arguments.getSerializable("format");
            if (clipFormat == BraviNixFormat.FORMAT_FREE) {
                clipFormat = BraviNixFormat.FORMAT_RESET;
            }
            // Posted to the crop view's queue so the format is applied after initData returns
            // rather than while the views are still being set up.
            cropView.post(() -> applyFormatToCropView());
        } else {
            // Without a fixed format the labels show whichever format matches the crop's stored
            // formatX and formatY.
            clipFormat = BraviNixFormat.getFormat(originalCrop.formatX, originalCrop.formatY);
            updateFormatSelection(clipFormat);
        }
        updateCropButtonState();
        if (arguments.containsKey("crop_type")) {
            cropType = arguments.getInt("crop_type", 0);
            if (cropType == 1) {
                playModeGroup.setVisibility(View.VISIBLE);
                albumModeGroup.setVisibility(View.GONE);
                // The image is constrained below btn_ok with a 95 dp top margin, placing it under
                // the play-mode controls.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.imageView.getLayoutParams();
                layoutParams.topToBottom = R.id.btn_ok;
                layoutParams.topMargin = ScreenUtils.dp2px(getContext().getApplicationContext(), 95);
            }
        }
    }

    private void applyFormatToCropView() {
        cropView.applyFormat(true, clipFormat);
    }

    private void applyFormatAfterPick() {
        cropView.applyFormat(true, clipFormat);
    }

    public final void updateCropButtonState() {
        // Format mode keeps the ratio given by the caller, so neither the toggle nor the labels
        // are offered.
        if (hasFormatArgument) {
            cropButton.setVisibility(View.GONE);
            setFormatLabelsVisibility(View.GONE);
        } else {
            cropButton.setVisibility(View.VISIBLE);
            setFormatLabelsVisibility(View.VISIBLE);
        }
    }

    public final void loadPreviewBitmap() {
        imageView.setVisibility(View.VISIBLE);
        // On a screen 1080 px wide the decode is asked for 540 by 540 bounds.
        int width = ScreenUtils.getScreenWidth(getContext()) / 2;
        int height = width;
        previewBitmap = MediaFileChecker.decodeSampled(imagePath, width, height);
        imageView.setImageBitmap(previewBitmap);
    }

    public final void updateFormatSelection(BraviNixFormat braviNixFormat) {
        // The "none" label stands for both FORMAT_FREE and FORMAT_RESET; every other label is
        // selected only for its own format.
        formatNoneLabel.setSelected(braviNixFormat.equalsFormat(BraviNixFormat.FORMAT_FREE) || braviNixFormat.equalsFormat(BraviNixFormat.FORMAT_RESET));
        format11Label.setSelected(braviNixFormat.equalsFormat(BraviNixFormat.FORMAT_11));
        format45Label.setSelected(braviNixFormat.equalsFormat(BraviNixFormat.FORMAT_45));
        format169Label.setSelected(braviNixFormat.equalsFormat(BraviNixFormat.FORMAT_169));
        format916Label.setSelected(braviNixFormat.equalsFormat(BraviNixFormat.FORMAT_916));
        format54Label.setSelected(braviNixFormat.equalsFormat(BraviNixFormat.FORMAT_54));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling with no preview means the dialog was opened without an image and has nothing
        // to show, so it closes; if a preview already exists the old image stays.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (previewBitmap == null) {
                dismiss();
            }
        } else if (requestCode == AddResourceActivity.REQUEST_PICK
                && resultCode == AddResourceActivity.RESULT_PICKED) {
            // A resource was picked. The view hidden in onCreateView is shown and the new image
            // is laid out. Without data the dialog stays as it was.
            if (data == null) {
                return;
            }
            getView().setVisibility(View.VISIBLE);
            imagePath = data.getStringExtra("select_resource_path");
            // Decodes the new preview and registers a fresh layout listener, which sizes the frame
            // from the current cropRect.
            layoutCropView();
            cropView.post(() -> applyFormatAfterPick());
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel and confirm return straight away, skipping the label refresh at the end; every
        // other case falls through to it.
        switch (v.getId()) {
            case R.id.iv_preview_cancel:
                dismiss();
                return;
            case R.id.iv_preview_confirm:
                cropAndReturn();
                return;
            case R.id.tv_clip_edit_format_none:
                clipFormat = BraviNixFormat.FORMAT_RESET;
                cropView.applyFormat(true, clipFormat);
                // Only the reset label logs a tracking event.
                TrackEventUtils.logEvent("main_trim", "cut_size_redo", "1");
                break;
            case R.id.tv_clip_edit_format_11:
                clipFormat = BraviNixFormat.FORMAT_11;
                cropView.applyFormat(true, clipFormat);
                break;
            case R.id.tv_clip_edit_format_45:
                clipFormat = BraviNixFormat.FORMAT_45;
                cropView.applyFormat(true, clipFormat);
                break;
            case R.id.tv_clip_edit_format_54:
                clipFormat = BraviNixFormat.FORMAT_54;
                cropView.applyFormat(true, clipFormat);
                break;
            case R.id.tv_clip_edit_format_916:
                clipFormat = BraviNixFormat.FORMAT_916;
                cropView.applyFormat(true, clipFormat);
                break;
            case R.id.tv_clip_edit_format_169:
                clipFormat = BraviNixFormat.FORMAT_169;
                cropView.applyFormat(true, clipFormat);
                break;
            case R.id.iv_picture_play_back:
                dismiss();
                break;
            case R.id.btn_ok:
                cropAndReturn();
                break;
            case R.id.btn_crop:
                // The selected state before the toggle decides: selected hides the labels and dims
                // the text, unselected shows them in the brand colour. bindViews starts it
                // selected, matching labels that start visible.
                if (cropButton.isSelected()) {
                    cropButton.setTextColor(ResourceUtils.getColor(R.color.public_color_white_alpha_72));
                    setFormatLabelsVisibility(View.GONE);
                } else {
                    cropButton.setTextColor(ResourceUtils.getColor(R.color.public_color_brand));
                    setFormatLabelsVisibility(View.VISIBLE);
                }
                cropButton.setSelected(!cropButton.isSelected());
                break;
            case R.id.btn_select:
                // cropType 2 launches the picker through the host activity; other types launch it
                // through this fragment, whose onActivityResult handles the pick.
                if (cropType == 2) {
                    AddResourceActivity.startFromActivity(getActivity());
                } else {
                    AddResourceActivity.startFromFragment(this);
                }
                TrackEventUtils.logEvent("theme_data", "button", "pic_change");
                TrackEventUtils.reportEvent("theme_data",


                        "button", "pic_change");
                break;
            default:
                break;
        }
        // Keeps the highlighted label in step with clipFormat after any format change.
        updateFormatSelection(clipFormat);

    }

    public final void cropAndReturn() {
        // Corner form again: centre (0.35, 0.4) with size 0.5 by 0.4 gives x 0.1, y 0.2.
        RectF result = toCornerRect(cropRect);
        if (cropListener != null) {
            // The listener gets the original path, the normalized corner rect and the format's
            // width and height, and is called before any saving starts.
            cropListener.onCropConfirmed(imagePath, result, clipFormat.getWidth(), clipFormat.getHeight());
        }
        // A loading dialog covers the cut and write; the result arrives asynchronously and the
        // dialog dismisses itself afterwards.
        if (resultCallback != null) {
            showLoadingView(true);
            Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {
                            // Maps the normalized rect to preview pixels, rounded to nearest. For
                            // example, x 0.3 on a 545 px wide preview is 163.5, plus 0.5 gives
                            // 164. The crop is cut from previewBitmap, not from the file at
                            // imagePath, so the PNG has the preview's resolution.
                            // Width and height are cut to the pixels left after x and y, since
                            // Bitmap.createBitmap throws if x + width or y + height exceeds the bitmap.
                            int x = (int) (result.x * previewBitmap.getWidth() + 0.5);
                            int y = (int) (result.y * previewBitmap.getHeight() + 0.5);
                            int width = (int) (result.width * previewBitmap.getWidth() + 0.5);
                            int height = (int) (result.height * previewBitmap.getHeight() + 0.5);
                            width = Math.min(width, previewBitmap.getWidth() - x);
                            height = Math.min(height, previewBitmap.getHeight() - y);
                            // The file name comes from the current time in milliseconds.
                            String coverPath = StoragePaths.getCropImagePath(String.valueOf(System.currentTimeMillis()));
                            Bitmap bitmap = Bitmap.createBitmap(previewBitmap, x, y, width, height);
                            // The stream is closed by try-with-resources; a write failure is
                            // rethrown so it reaches the error handler below.
                            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(coverPath))) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            observableEmitter.onNext(coverPath);
                        }
                    })
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Success hides the loading dialog, hands the PNG path to the callback
                            // if it is still set, then closes the crop dialog.
                            showLoadingView(false);
                            if (resultCallback != null) {
                                resultCallback.onResultPicked(s);
                            }
                            dismiss();
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // On failure the loading dialog is hidden, the exception message is
                            // shown as a toast and the dialog closes without a result.
                            e.printStackTrace();
                            showLoadingView(false);
                            ToastUtils.showToast(getContext(), e.getMessage());
                            dismiss();
                        }
                    })
                    .subscribe(s -> { }, e -> { });
        } else {
            // Without a result callback the listener call above is the only output, so the dialog
            // closes at once.
            dismiss();
        }
    }

    /**
     * Shows or hides all six format labels together.
     */
    public final void setFormatLabelsVisibility(int visibility) {
        formatNoneLabel.setVisibility(visibility);
        format11Label.setVisibility(visibility);
        format45Label.setVisibility(visibility);
        format54Label.setVisibility(visibility);
        format916Label.setVisibility(visibility);
        format169Label.setVisibility(visibility);
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    public void setResultCallback(CropResultCallback callback) {
        this.resultCallback = callback;
    }

    public final RectF toCenterRect(RectF crop) {
        // A null crop gives a full-size frame centred on the image.
        RectF result = new RectF(0.5, 0.5, 1, 1);
        if (crop != null) {
            result.x = crop.x + crop.width / 2.0;
            result.y = crop.y + crop.height / 2.0;
            result.width = crop.width;
            result.height = crop.height;
        }
        return result;
    }

    /**
     * Inverse of toCenterRect: shifts the centre back by half the size. crop must not be null.
     */
    public final RectF toCornerRect(RectF crop) {
        RectF result = new RectF();
        result.x = crop.x - crop.width / 2.0;
        result.y = crop.y - crop.height / 2.0;
        result.width = crop.width;
        result.height = crop.height;
        return result;
    }

    /**
     * The loading dialog is created on first use and shown only if not already showing; hiding
     * cancels it and does nothing if it was never created.
     */
    public void showLoadingView(boolean showing) {
        if (showing) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getContext(), true);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            Dialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    public final void layoutCropView() {

        // The bitmap is decoded now so its size is known when the layout listener fires.
        loadPreviewBitmap();

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sizes are read on global layout because before measuring the image view reports
                // zero width and height.
                viewWidth = imageView.getWidth() - ScreenUtils.dp2pxInt(AppContext.getInstance().getContext(), 40);
                viewHeight = imageView.getHeight() - cancelView.getHeight() - ScreenUtils.dp2pxInt(AppContext.getInstance().getContext(), 60);
                // While there is no positive room the listener stays registered and tries again on
                // the next layout pass.
                if (viewWidth <= 0 || viewHeight <= 0) {
                    return;
                }
                // Removed once the sizes are usable, so each registration lays out the frame only
                // once.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A failed decode leaves the frame unlaid.
                if (previewBitmap == null) {
                    return;
                }
                // The smaller of the two view-to-bitmap ratios is the factor the bitmap needs to
                // fit inside the image view.
                float scaleX = 1f * imageView.getWidth() / previewBitmap.getWidth();
                float scaleY = 1f * imageView.getHeight() / previewBitmap.getHeight();
                float scaleX1 = scaleX < scaleY ? scaleX : scaleY;
                float scaleMaxWidth = viewWidth / previewBitmap.getWidth();
                float scaleMaxHeight = viewHeight / previewBitmap.getHeight();
                // The frame is fitted on the tighter side. Example: view 1080 by 1920, bitmap 540
                // by 960, room 960 by 1590. Then scaleX1 is 2, width allows 1.78 and height 1.66,
                // so height wins: display 894.4 by 1590, and scale is 1590 / (960 × 2) = 0.83.
                if (scaleMaxWidth < scaleMaxHeight) {
                    displayWidth = viewWidth;
                    displayHeight = viewWidth * previewBitmap.getHeight() / previewBitmap.getWidth();
                    scale = displayWidth / (previewBitmap.getWidth() * scaleX1);
                } else {
                    displayWidth = viewHeight * previewBitmap.getWidth() / previewBitmap.getHeight();
                    displayHeight = viewHeight;
                    scale = displayHeight / (previewBitmap.getHeight() * scaleX1);
                }
                // Scaling the image view makes the fitted bitmap appear at the display size
                // computed above.
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                // The frame gets the display size, the available room, the centre-form cropRect,
                // the constants 1 and 0, and the current format.
                cropView.layoutCrop(
                        displayWidth,
                        displayHeight,
                        viewWidth,
                        viewHeight,
                        (float) cropRect.x,
                        (float) cropRect.y,
                        (float) cropRect.width,
                        (float) cropRect.height,
                        1,
                        0,
                        clipFormat);
            }
        });

    }

    public final void setupCropListener() {

        // The crop view reports frame changes and zoom steps; the first two callbacks keep
        // cropRect in step and the last two scale the image view to follow.
        cropView.setListener(new MediaCropView.CropListener() {
            @Override
            public void onCropRectChanging(float scale, float rotation, float x, float y, float width, float height) {
                cropRect.x = x;
                cropRect.y = y;
                // Width and height are capped at 1, so the frame is never recorded as larger than
                // the whole image.
                cropRect.width = Math.min(1, width);
                cropRect.height = Math.min(1, height);
                // At a scale of 1 or less the image view returns to the base scale from
                // layoutCropView, undoing earlier zoom steps.
                if (scale <= 1) {
                    imageView.setScaleX(ClipCropDialog.this.scale);
                    imageView.setScaleY(ClipCropDialog.this.scale);
                }
            }

            @Override
            public void onCropRectUpdated(float scale, float rotation, float x, float y, float width, float height) {
                cropRect.x = x;
                cropRect.y = y;
                cropRect.width = Math.min(1, width);
                cropRect.height = Math.min(1, height);
            }

            @Override
            public void onZoomChanging(float scale, float zoomPointY) {
                // Each step multiplies the current view scale; a base of 0.83 with a step of 1.2
                // gives about 1.0.
                imageView.setScaleX(imageView.getScaleX() * scale);
                imageView.setScaleY(imageView.getScaleY() * scale);
            }

            @Override
            public void onZoomFinished(float scale, float zoomPointY) {
                // A finished zoom of exactly 1 would not change the view, so it is skipped.
                if (scale == 1) {
                    return;
                }
                imageView.setScaleX(imageView.getScaleX() * scale);
                imageView.setScaleY(imageView.getScaleY() * scale);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen dialog style before the view is created.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The path is read before the view exists so an empty one can trigger the picker here;
        // initData and onActivityResult both depend on this field.
        imagePath = getArguments().getString("path");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (TextUtils.isEmpty(imagePath)) {
            // The view stays hidden until a pick arrives; onActivityResult makes it visible again.
            view.setVisibility(View.INVISIBLE);
            AddResourceActivity.startFromFragment(this);
        }
        return view;
    }

    public final void bindViews(View view) {
        cancelView = view.findViewById(R.id.iv_preview_cancel);
        cropView = view.findViewById(R.id.mcv_clip_edit_crop);
        imageView = view.findViewById(R.id.iv_clip_edit_image);
        ImageView confirmView = view.findViewById(R.id.iv_preview_confirm);
        formatNoneLabel = view.findViewById(R.id.tv_clip_edit_format_none);
        format11Label = view.findViewById(R.id.tv_clip_edit_format_11);
        format45Label = view.findViewById(R.id.tv_clip_edit_format_45);
        format54Label = view.findViewById(R.id.tv_clip_edit_format_54);
        format916Label = view.findViewById(R.id.tv_clip_edit_format_916);
        format169Label = view.findViewById(R.id.tv_clip_edit_format_169);
        cropButton = view.findViewById(R.id.btn_crop);
        // Starts selected to match the format labels, which start visible; the btn_crop case flips
        // both together.
        cropButton.setSelected(true);
        selectButton = view.findViewById(R.id.btn_select);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        formatNoneLabel.setOnClickListener(this);
        format11Label.setOnClickListener(this);
        format45Label.setOnClickListener(this);
        format54Label.setOnClickListener(this);
        format916Label.setOnClickListener(this);
        format169Label.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        playBackView = view.findViewById(R.id.iv_picture_play_back);
        playBackView.setOnClickListener(this);
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        playModeGroup = view.findViewById(R.id.group_picture_play_mode);
        albumModeGroup = view.findViewById(R.id.group_album_mode);
    }

    /**
     * Receives the source path, the normalized corner-form crop and the chosen format's width and
     * height when the crop is confirmed.
     */
    public interface CropListener {
        void onCropConfirmed(String imagePath, RectF crop, int width, int height);
    }

    /**
     * Receives the path of the PNG cut from the preview bitmap.
     */
    public interface CropResultCallback {
        void onResultPicked(String imagePath);
    }
}
