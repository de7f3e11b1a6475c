/*
 * Shows a full-height bottom dialog where the user picks the project's cover, either as a frame
 * from the timeline or as an image from an album picker, and writes the choice into the current
 * data source with an undo entry. initData reads the saved cover path and opens album or frame
 * mode based on the file-name prefix. Frame mode loads the clips into the thumbnail strip once,
 * remembers the playhead and seeks playback as the user scrolls. A frame cover's file name encodes
 * the clip mid and an in-clip offset, which buildCoverPath writes and showFrameMode parses back to
 * restore the position. A texture view supplied through setCoverTextureView is borrowed into the
 * preview container, removed again on dismiss, and the saved playhead is restored there.
 */
package app.selectcover;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;
import com.soldaza.phone.ui.edit.cover.SelectCoverThumbnailView;
import com.soldaza.phone.ui.edit.theme.ThemePickerDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.ProjectUtil;

import app.ui.base2.AppContext;

import app.dialog.BaseBottomDialog;

import app.filter.RoundedCornersTransformation;

import kotlin.math.MathKt;

import app.media3.EditorManager;

import app.playback.PlaybackController;

import app.util2.LocalProjectManager;

import config.DebugConfig;
import app.core.FileUtils;
import util.ScreenUtils;

import app.videocache.CacheCallback;
import app.videocache.FrameCacheManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;


public final class SelectCoverDialog extends BaseBottomDialog implements CacheCallback, View.OnClickListener {
    static {
        new Companion();
    }

    public ConstraintLayout clSelectCover;
    public View viewTopBg;
    public FrameLayout flCoverPlayerContainer;
    public SelectCoverThumbnailView coverThumbnailView;
    public ImageButton ibClose;
    public ImageButton ibDone;
    public CheckedTextView tvFrame;
    public CheckedTextView tvAlbum;
    public TextView tvTips;
    public TextView tvEditCover;
    public ImageView ivEditCover;
    public Group groupAlbumMode;
    public Group groupFrameMode;
    public ImageView ivPreviewAlbumCover;
    /**
     * Cover path read from the data source in initData; its file-name prefix decides the starting
     * mode and, for frame covers, the restored position.
     */
    public String savedCoverPath;
    /**
     * Image chosen in the album picker during this session; it takes precedence over
     * savedCoverPath for the album preview and is the source copied by saveAlbumCover.
     */
    public String albumCoverPath;
    /**
     * Playhead captured the first time frame mode is shown, so onDismiss can put playback back
     * where it was.
     */
    public long savedPositionMs;
    /**
     * Decides which save path the done button takes; showAlbumMode and showFrameMode keep it in
     * step with the visible mode.
     */
    public boolean isAlbumMode;
    /**
     * Set once frame mode has loaded the clips, so later switches back to frame mode skip
     * reloading, and onDismiss knows the playhead was moved.
     */
    public boolean clipsLoaded;

    /**
     * Owned by the caller and only borrowed here. It must be set through setCoverTextureView
     * before initContentView runs, or no preview is attached and a frame cover is saved without
     * writing a bitmap.
     */
    public TextureView coverTextureView;
    /**
     * Set only when the album picker returns an image; without it saveAlbumCover keeps the
     * existing cover.
     */
    public boolean coverEdited;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_select_cover;
    }

    @Override
    public boolean shouldClearDimBehind() {
        return true;
    }

    /**
     * CacheCallback hook, called once this dialog is registered in showFrameMode; redraws the
     * thumbnail strip so it picks up changed cached frames.
     */
    @Override
    public void clearQueryCache() {
        coverThumbnailView.invalidate();
    }

    @Override
    public void removeKey(String key) {
    }

    /**
     * Also redraws the strip when the frame cache reports it is idle, so thumbnails decoded in the
     * background appear.
     */
    @Override
    public void onIdle() {
        coverThumbnailView.invalidate();
    }

    /**
     * Runs after layout (posted from initContentView) so both views report real sizes. The factor
     * is the smaller of the width and height fits, keeping the aspect ratio. For example, a
     * 540x960 container, a 1080 px screen and a 1200 px top background give min(2.0, 1.25) = 1.25.
     */
    public final void scalePreview() {
        int width = flCoverPlayerContainer.getWidth();
        int height = flCoverPlayerContainer.getHeight();
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        float factor = Math.min(screenWidth * 1.0f / width, viewTopBg.getHeight() * 1.0f / height);
        flCoverPlayerContainer.animate().scaleX(factor).scaleY(factor).setDuration(100).start();
        ivPreviewAlbumCover.animate().scaleX(factor).scaleY(factor).setDuration(100).start();
    }

    /**
     * Builds project path + "/frame_<mid>_<offset>.png" or "/album_<millis>.png". The frame form
     * is parsed back in showFrameMode, so the two must stay in step. If no clip covers the
     * position, the name is just "frame_.png", which that parser later ignores.
     */
    public final String buildCoverPath(boolean isFrame) {
        // file name: frame_<clip mid>_<position in clip> or album_<timestamp>
        StringBuilder stringBuilder = new StringBuilder(LocalProjectManager.getInstance().getCurrentProjectPath()).append(File.separator);
        stringBuilder.append(isFrame ? "frame" : "album").append("_");
        if (isFrame) {
            List<Clip> clipList = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
            float currentTime = coverThumbnailView.getCurrentPosition();
            Clip targetClip = null;
            for (Clip clip : clipList) {
                // Half-open range [position, position + trimLength), so at a boundary between two
                // clips the later clip wins.
                if (clip.getPosition() <= currentTime && clip.getPosition() + clip.getTrimLength() > currentTime) {
                    targetClip = clip;
                    break;
                }
            }
            if (targetClip != null) {
                stringBuilder.append(targetClip.getMid()).append("_");
                // Converts the timeline position into an offset within the clip's source: trim
                // start plus distance from the clip's timeline start. For example, start 200,
                // position 1000 and current 1300 give 500.
                float targetTimeMs = targetClip.getStart() + currentTime - targetClip.getPosition();
                // Assumes every main-track clip is a MediaClip; any other Clip subtype throws
                // ClassCastException here.
                MediaClip mediaClip = (MediaClip) targetClip;
                Map<?, ?> speedMap = mediaClip.getSpeedList();
                boolean hasSpeedCurve = speedMap != null && !speedMap.isEmpty();
                // With a speed curve the value is the mapped source time scaled by the frame rate.
                // With a constant speed other than 1 it is the offset multiplied by that speed, so
                // 500 at speed 2 gives 1000. Otherwise it is the rounded offset.
                stringBuilder.append(hasSpeedCurve
                        ? MathKt.roundToInt(mediaClip.renderTimeToSourceTime(targetTimeMs) * AppContext.getInstance().getFrameRate())
                        : (mediaClip.getSpeedFloat() != 1)
                        ? MathKt.roundToInt(targetTimeMs * mediaClip.getSpeedFloat())
                        : MathKt.roundToInt(targetTimeMs));
            }
        } else {
            stringBuilder.append(System.currentTimeMillis());
        }
        stringBuilder.append(".png");
        return stringBuilder.toString();
    }

    @Override
    public void initContentView(View rootView) {
        // add key listener
        if (getDialog() != null) {
            // Back on key-down dismisses without saving. Returning true consumes the event, and
            // key-up and other keys fall through.
            getDialog().setOnKeyListener((dialog, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }

                return false;
            });
        }
        // init views
        clSelectCover = rootView.findViewById(R.id.cl_select_cover);
        viewTopBg = rootView.findViewById(R.id.view_top_bg);
        flCoverPlayerContainer = rootView.findViewById(R.id.fl_cover_player_container);
        coverThumbnailView = rootView.findViewById(R.id.thumbnail_view);
        ibClose = rootView.findViewById(R.id.ib_close);
        ibDone = rootView.findViewById(R.id.ib_done);
        tvFrame = rootView.findViewById(R.id.tv_frame);
        tvAlbum = rootView.findViewById(R.id.tv_album);
        tvTips = rootView.findViewById(R.id.tv_tips);
        tvEditCover = rootView.findViewById(R.id.tv_edit_cover);
        ivEditCover = rootView.findViewById(R.id.iv_edit_cover);
        groupAlbumMode = rootView.findViewById(R.id.group_album_mode);
        groupFrameMode = rootView.findViewById(R.id.group_frame_mode);
        ivPreviewAlbumCover = rootView.findViewById(R.id.iv_preview_album_cover);
        // bind listener
        ibClose.setOnClickListener(this);
        ibDone.setOnClickListener(this);
        tvFrame.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvEditCover.setOnClickListener(this);
        ivEditCover.setOnClickListener(this);
        ivPreviewAlbumCover.setOnClickListener(this);

        if (coverTextureView != null) {
            // Attaches the caller's texture view at its current pixel size; onDismiss detaches it
            // again so the caller can reattach it elsewhere.
            flCoverPlayerContainer.addView(coverTextureView, coverTextureView.getWidth(), coverTextureView.getHeight());
        }

        clSelectCover.requestLayout();

        // Deferred with post so scalePreview measures the views after this layout pass.
        viewTopBg.post(this::scalePreview);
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
        return 1;
    }

    @Override
    public void initData() {
        // Captured once when the dialog opens; the saves change the data source but never update
        // this field.
        savedCoverPath = EditorManager.getEditManager().currentDataSource().getCoverPath();
        isAlbumMode = isAlbumCover();
        if (isAlbumMode) {
            showAlbumMode();
        } else {
            // Posted because frame mode works with the thumbnail view, so it waits until that view
            // has been handled by the current UI pass.
            coverThumbnailView.post(this::showFrameMode);
        }
    }

    public final boolean isAlbumCover() {
        if (savedCoverPath != null) {
            // Only the file name is checked, so a leading "album" in a directory name does not
            // count.
            return StringsKt.startsWith(FileUtils.getFileName(savedCoverPath), "album", false);
        }
        return false;
    }

    public final boolean isFrameCover() {
        if (savedCoverPath != null) {
            return StringsKt.startsWith(FileUtils.getFileName(savedCoverPath), "frame", false);
        }
        return false;
    }

    public final void saveAlbumCover() {
        // Re-pressing done in album mode without picking a new image leaves the data source
        // untouched, and no undo entry is pushed.
        if (!coverEdited) return;
        String coverPath = buildCoverPath(false);
        // Copies the picked image into the project folder under a fresh timestamped name, so a new
        // album cover never overwrites an earlier file.
        ProjectUtil.saveCoverFile(albumCoverPath, coverPath);
        EditorManager.getEditManager().currentDataSource().setCoverPath(coverPath);
        EditorManager.getEditManager().pushUndoName(getString(R.string.select_cover_title));
        EditorManager.getEditManager().syncAndRefresh();
    }

    public final void saveFrameCover() {
        float currentTime = coverThumbnailView.getCurrentPosition();
        // A position below 1, that is the very start of the timeline, is treated as choosing no
        // cover: the path is cleared instead of a frame being saved.
        if (currentTime < 1) {
            // remove cover
            EditorManager.getEditManager().currentDataSource().setCoverPath("");
            trackCoverType("0");
        } else {
            String coverPath = buildCoverPath(true);
            if (coverTextureView != null) {
                // Captures whatever frame the texture view is currently showing, which scrolling
                // the strip has seeked to through restartAt.
                ProjectUtil.saveCoverFile(coverTextureView.getBitmap(), coverPath);
            }
            EditorManager.getEditManager().currentDataSource().setCoverPath(coverPath);
            trackCoverType("1");
        }
        // Both branches record one undo step and then sync, so removing the cover is undoable like
        // setting one.
        EditorManager.getEditManager().pushUndoName(getString(R.string.select_cover_title));
        EditorManager.getEditManager().syncAndRefresh();
    }

    public final void openAlbumPicker() {
        if (LocalProjectManager.getInstance().getCurrentProject() == null) {
            // With no open project this throws only in debug builds; otherwise it silently returns
            // without opening the picker.
            DebugConfig.runDebugOnly(() -> {
                throw new RuntimeException("editingProject == null");
            });
            return;
        }
        Size size = EditorManager.getEditManager().currentDataSource().getCanvas().getSize();
        // The picker receives the format that matches the canvas aspect ratio, so picked images
        // fit the project's frame.
        ThemePickerDialog dialog = ThemePickerDialog.newInstance(null, BraviNixFormat.getFormatByRatio(size.mWidth, size.mHeight), 0);
        dialog.setOnCoverPickedListener(coverPath -> {
            // Stores the pick and marks the cover edited; nothing is written to the project until
            // done calls saveAlbumCover.
            albumCoverPath = coverPath;
            showAlbumMode();
            coverEdited = true;
        });
        dialog.show(getChildFragmentManager(), SelectCoverDialog.class.getSimpleName());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.ib_close) {
            dismiss();
        } else if (view.getId() == R.id.ib_done) {
            // Tracking codes used: "0" cover removed, "1" frame cover, "2" album cover. The album
            // code is sent even when saveAlbumCover returns early.
            if (isAlbumMode) {
                saveAlbumCover();
                trackCoverType("2");
            } else {
                saveFrameCover();
            }
            dismiss();
        } else if (view.getId() == R.id.tv_frame) {
            showFrameMode();
            TrackEventUtils.trackEvent("cover_data", "button", "video");
        } else if (view.getId() == R.id.tv_album) {
            TrackEventUtils.trackEvent("cover_data", "button", "album");
            // Switches straight to album mode when there is already an album image to show, either
            // the saved cover or a pick from this session; otherwise it opens the picker first.
            if (isAlbumCover() || !TextUtils.isEmpty(albumCoverPath)) {
                showAlbumMode();
            } else {
                openAlbumPicker();
            }
        } else if (view.getId() == R.id.tv_edit_cover || view.getId() == R.id.iv_edit_cover) {
            openAlbumPicker();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Detached before the base dismiss so the borrowed texture view leaves this dialog's
        // hierarchy first.
        if (coverTextureView != null) {
            flCoverPlayerContainer.removeView(coverTextureView);
        }

        super.onDismiss(dialogInterface);

        // Unregisters the cache callback added in showFrameMode, so the cache no longer
        // invalidates this dialog's views after it closes.
        FrameCacheManager.getInstance().removeCallback(this);

        // Restores the playhead captured on first entering frame mode. If frame mode was never
        // shown, playback was not moved and is left as is.
        if (clipsLoaded) {
            PlaybackController.getInstance().restartAt((int) savedPositionMs);
        }
    }

    public final void setCoverTextureView(TextureView textureView) {
        this.coverTextureView = textureView;
    }

    public final void showAlbumMode() {
        isAlbumMode = true;
        tvTips.setText(R.string.select_cover_album_tips);
        tvFrame.setSelected(false);
        tvAlbum.setSelected(true);
        // A pick from this session wins over the saved cover. If neither exists, Glide is given a
        // null path.
        String targetPath = !TextUtils.isEmpty(albumCoverPath) ? albumCoverPath : savedCoverPath;
        // The small edit thumbnail is center-cropped with 6 dp rounded corners, while the large
        // preview below loads the image untransformed.
        Glide
                .with(this)
                .load(targetPath)
                .transform(new CenterCrop(),
                        new RoundedCornersTransformation(ScreenUtils.dpToPx(requireActivity(), 6)))
                .into(ivEditCover);
        Glide
                .with(this)
                .load(targetPath)
                .into(ivPreviewAlbumCover);
        groupAlbumMode.setVisibility(View.VISIBLE);
        groupFrameMode.setVisibility(View.GONE);
    }

    public final void showFrameMode() {
        int restoreFrameIndex = 0;
        isAlbumMode = false;
        tvTips.setText(R.string.select_cover_frame_tips);
        tvFrame.setSelected(true);
        tvAlbum.setSelected(false);
        groupAlbumMode.setVisibility(View.GONE);
        groupFrameMode.setVisibility(View.VISIBLE);
        // The mode UI is switched above on every call, but clip loading, callback registration and
        // playhead capture happen only the first time.
        if (clipsLoaded) return;
        List<Clip> clips = EditorManager.getEditManager().getPreviewTrack().getClip();
        // Read before any seeking below, so it holds the playhead from before the dialog moved it.
        savedPositionMs = EditorManager.getEditManager().getPlayPositionMs();

        FrameCacheManager.getInstance().addCallback(this);
        coverThumbnailView.setClips(clips);
        // Each user scroll seeks playback, which refreshes the texture view that saveFrameCover
        // later captures.
        coverThumbnailView.setOnUserScrollTimeLineFrameChangeListener(positionMs -> {
            PlaybackController.getInstance().restartAt((int) positionMs);
        });
        clipsLoaded = true;

        // restore the position of a previously saved frame cover from its file name
        if (isFrameCover()) {
            // Expects exactly "frame", mid and offset; "frame_.png" splits into only two parts and
            // is skipped, leaving the position at 0.
            List<String> info = StringsKt.split(FileUtils.getFileNameWithoutSuffix(savedCoverPath), new String[]{"_"}, false, 0);
            if (info.size() == 3) {
                String clipMid = info.get(1);
                Integer frameIndex = StringsKt.toIntOrNull(info.get(2));
                if (frameIndex != null) {
                    List<Clip> clipList = EditorManager.getEditManager().currentDataSource().getMainTrack().getClip();
                    Clip targetClip = null;
                    for (Clip clip : clipList) {
                        // Matched by string form, because the mid comes back from the file name as
                        // text.
                        if (TextUtils.equals(String.valueOf(clip.getMid()), clipMid)) {
                            targetClip = clip;
                            break;
                        }
                    }

                    if (targetClip != null) {
                        MediaClip mediaClip = (MediaClip) targetClip;
                        Map<?, ?> speedMap = mediaClip.getSpeedList();
                        boolean hasSpeedCurve = speedMap != null && !speedMap.isEmpty();
                        // Inverts the encoding in buildCoverPath: the source offset is converted
                        // back to a timeline position by adding the clip's position, undoing
                        // the speed factor and taking off the trim start. For example, position
                        // 1000, trim start 0 at speed 2 with a stored value of 600 restores to
                        // 1000 + 600 / 2 = 1300.
                        restoreFrameIndex = hasSpeedCurve
                                ? MathKt.roundToInt(
                                mediaClip.getPosition() +
                                        mediaClip.sourceTimeToRenderTime(frameIndex * 1.0 / AppContext.getInstance().getFrameRate()) -
                                        mediaClip.getStart())
                                : (mediaClip.getSpeedFloat() == 1)
                                ? (int) (mediaClip.getPosition() + frameIndex - mediaClip.getStart())
                                : MathKt.roundToInt(mediaClip.getPosition() + frameIndex / mediaClip.getSpeedFloat() - mediaClip.getStart());
                    }
                }
            }
        }

        // Seeks to the restored position, or to 0 when there is no parsable frame cover. The strip
        // is moved to the same value so it matches the preview.
        PlaybackController.getInstance().restartAt(restoreFrameIndex);
        coverThumbnailView.setCurrentFrame(restoreFrameIndex * 1.0f);
    }

    public final void trackCoverType(String type) {
        TrackEventUtils.trackEvent("cover_data", "cover_type", type);
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
