/*
 * Hosts the editor preview: a TextureView driven by the PlaybackController singleton, a transform
 * box (mBraviNixBox) over the clip under the playhead, a mask overlay, the watermark badge, and
 * the undo, redo, play and fullscreen controls. Data comes in three ways. Playback progress and
 * status callbacks are re-posted to the UI thread with runOnUiThread. Clip data source callbacks
 * recompute the timeline length and schedule an edit-box refresh. LiveEventBus events toggle the
 * watermark, sky-replace label and undo buttons. Touches flow the other way: box drags reach
 * applyTransform, which writes the clip transform or a key frame and syncs through the
 * EditorManager singleton, while taps on the background are hit-tested against clips in
 * track-level order. Box refreshes go through messageHandler as one coalesced message, and the
 * camera, template and theme flags must be set before the view is created because getLayoutId and
 * initContentView read them there.
 */
package com.soldaza.phone.ui.edit.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import app.billing4.PayViewModel;
import app.billing4.VipManager;

import butterknife.BindView;
import butterknife.OnClick;

import callback.PlaybackCallback;

import canvas.style.CanvasHelper;

import app.media3.EditorManager;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.clip.speed.CurveSpeedDurationView;
import com.soldaza.phone.ui.edit.cutout.CutoutView;
import com.soldaza.phone.ui.edit.cutout.SkyReplaceDispatcher;
import com.soldaza.phone.ui.edit.template.TemplateEditActivity;
import com.soldaza.phone.ui.edit.theme.ThemeActivity;
import com.soldaza.phone.ui.guide.GuideManager;
import com.soldaza.phone.ui.subscribe.bean.SubJumpBean;
import com.soldaza.phone.ui.view.MaskView;
import com.soldaza.phone.ui.view.PlayerEditBoxView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.SkyReplaceInfo;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.undo.ModifiedClipRecord;
import com.cydalin.mid.utils.CollectionUtils;

import config.DebugConfig;
import app.sticker3.ResourceUtils;

import playback2.PlayerControl;

import app.ui.base2.AppContext;

import app.check.EditionChecker;
import app.check.KeyFrameUtils;

import app.export2.ExportManager;

import app.text.font.TextFontHelper;

import app.util2.TimeFormat;

import geometry.AngleUtils;

import highlight.HighlightBuilder;

import app.chromakey.BottomCutoutFragment;
import humanseg.HumanSegManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.log.LogDispatcher;

import app.mask.ClipMaskHelper;

import app.playback.PlaybackController;

import player.MediaPlayerWrapper;

import app.edit.presenter.DenoisePresenter;

import app.profeature.ProFeatureManager;
import app.profeature.RemoteFlags;

import app.progress.ProgressBarUtils;

import io.reactivex.Observable;

import render2.RenderManager;

import app.sticker4.StickerClipController;

import app.subscribe.SubscribeDialog;

import app.surface.SurfaceListener;

import app.listener.StateListener;

import app.util6.ToastUtils;

import app.user.ResourceStateManager2;

/**
 * The fragment implements the player progress, clip data source, edit-box and playback callbacks
 * itself, so this one instance receives all of them once it is registered with PlaybackController,
 * the data source and mBraviNixBox. The HandlerLeak lint is suppressed for the anonymous
 * messageHandler, which onDestroyView empties and drops.
 */
@SuppressLint("HandlerLeak")
public class PlayFragment extends BaseFragment<DenoisePresenter> implements MediaPlayerWrapper.ProgressListener, OnClipDataSourceListener, PlayerEditBoxView.OnMovingListener, PlayerEditBoxView.OnDeleteOrCopyListener, PlayerEditBoxView.OnValueChangeListener, PlaybackCallback {
    public static final String TAG = PlayFragment.class.getSimpleName();

    /**
     * Set through setTimelineView. The undo, redo and fullscreen paths call it directly, so it
     * must be set before those controls can be pressed.
     */
    public StateListener timelineView;
    /**
     * Injected through setPlayer. It supplies the current clip index and playback position for
     * most box and touch logic, so it has to be set before playback progress or touches arrive.
     */
    public PlayerControl player;
    /**
     * The clip the edit box was last laid out for. applyTransform ignores drags whose current clip
     * has a different mid, and onDelete deletes the clip with this mid.
     */
    public Clip editingClip;
    public SurfaceListener surfaceListener;

    /**
     * Starts at -1, so the first non-negative progress time differs from it and reaches
     * onPlayProgress2. The fullscreen seek bar also writes it, and onDataSourceChanged clamps it
     * below timelineLength.
     */
    public long currentTime = -1L;

    @BindView(R.id.fl_player_background)
    public FrameLayout mBackgroundView;

    /**
     * The transform box drawn over the selected clip. Its moving, delete/copy and value listeners
     * are this fragment, so drags arrive in onMoveStart and onMoveEnd and the delete handle
     * arrives in onDelete.
     */
    @BindView(R.id.pebv_player_edit_box)
    public PlayerEditBoxView mBraviNixBox;

    @BindView(R.id.tv_player_fps_test)
    public TextView mTvFps;
    @BindView(R.id.maskView)
    public MaskView maskView;

    @BindView(R.id.cl_center_navigation)
    public ConstraintLayout clCenterNavigation;

    @BindView(R.id.cl_player_container)
    public ConstraintLayout clPlayerContainer;

    @BindView(R.id.groupFullscreen)
    public Group groupFullscreen;

    @BindView(R.id.ivExitFullscreen)
    public ImageView mExitFullScreenImageView;

    @BindView(R.id.btn_video_screen)
    public ImageView mScreenChangeImageView;

    /**
     * Looked up with findViewById in initContentView instead of bound, and null-checked in most
     * uses. It shows whenever the playhead is inside a clip that accepts key frames.
     */
    public ImageButton keyFrameButton;

    @BindView(R.id.texturePlayer)
    public TextureView playerView;

    @BindView(R.id.ivPlayerBack)
    public View ivPlayerBack;

    @BindView(R.id.btn_undo)
    public ImageView ivUndo;

    @BindView(R.id.btn_redo)
    public ImageView ivRedo;

    @BindView(R.id.btn_video_play)
    public ImageView ivPlay;

    @BindView(R.id.ivPlayFullscreen)
    public ImageView ivPlayFullscreen;

    @BindView(R.id.tvTimeFullscreen)
    public TextView tvTimeFullscreen;

    @BindView(R.id.seekBarFullscreen)
    public SeekBar seekBarFullscreen;

    @BindView(R.id.iv_remove_watermark)
    public ImageView ivWatermark;

    @BindView(R.id.tv_sky_replace_progress)
    public TextView tvSkyReplaceProgress;

    @BindView(R.id.cutout_view)
    public CutoutView cutoutView;
    @BindView(R.id.curve_speed_duration_view)
    public CurveSpeedDurationView curveSpeedDurationView;

    public GestureDetector gestureDetector;

    /**
     * Obtained from the activity's ViewModelProvider, so it is the PayViewModel instance the
     * activity and its other fragments share. Its pro LiveData re-evaluates the watermark badge.
     */
    public PayViewModel viewModel;

    /**
     * Starts at 3, the value updateWatermarkMode picks when no overlay clip exists and the badge
     * is visible; 1 and 0 are its other results.
     */
    public int watermarkMode = 3;

    public ProgressListener progressListener;

    /**
     * Recomputed from the tracks in onDataSourceChanged. Time and progress conversions divide by
     * it, and seek targets are clamped to timelineLength - 1 so the playhead never lands on the
     * end itself.
     */
    public long timelineLength;

    /**
     * Mirrors the play/stop icon: setStopIcon sets it and setPlayIcon clears it. The play button
     * uses it to choose between resuming and pausing.
     */
    public boolean playing;
    /**
     * Becomes true when the fullscreen seek bar reaches its maximum or the player reports event
     * 107, and false on event 104. When it is true, resumePlayback rewinds to 0 before restarting.
     */
    public boolean paused;

    /**
     * The mid of the clip added by selectClip or setBackgroundImage. onClipsRemoved compares a
     * single removal against it to decide whether the watermark badge returns.
     */
    public int currentClipId;

    public int canvasWidth;
    public int canvasHeight;

    /**
     * A snapshot of alphaClip's alpha taken by setAlphaClip. getAlphaClip writes it back onto the
     * clip, so later alpha changes on that clip are undone when the clip is fetched.
     */
    public int alpha = 255;
    public boolean fullscreen;
    /**
     * True from onMoveStart until 100 ms after onMoveEnd. While it is set, applyMotionStatus still
     * updates the model but does not re-lay the box under the live drag.
     */
    public boolean gestureActive;
    /**
     * Tracks onResume and onPause. Player event 100 only auto-starts playback while it is true.
     */
    public boolean resumed;
    public Clip alphaClip;
    /**
     * A value of -1 means no pinch is in progress. The first non-final drag records its scale
     * here, and the final drag compares against it to log a pinch-in or pinch-out.
     */
    public double lastPinchScale = -1.0;
    /**
     * Set by pauseEditing and cleared by resumeEditing. While set, setEditBoxVisible keeps the box
     * invisible and updateKeyFrameButton returns without touching the button.
     */
    public boolean editBoxHidden;
    /**
     * In mask mode the box is kept hidden, and updateEditBox redraws the mask view instead of
     * showing the box for media-like clip types.
     */
    public boolean maskMode;
    /**
     * True while the mask is being dragged or blurred, and cleared at mask touch end. It keeps
     * onDataSourceChanged and applyMotionStatus from resetting the mask view under the finger.
     */
    public boolean maskEditing;
    /**
     * Set while a box drag or single tap is in progress. While it is set, onDataSourceChanged
     * skips its box refresh and key frame button update so the box is not rebuilt mid-drag.
     */
    public boolean dragging;
    /**
     * True while a touch that started inside the first type-18 clip drags that clip vertically in
     * handleBackgroundTouch.
     */
    public boolean transformDragging;
    /**
     * The last y used for the type-18 drag. It is only advanced by moves larger than the touch
     * slop, so small moves add up until one crosses the slop.
     */
    public float lastTouchY;
    /**
     * Holds a bitmap of the last frame while fullscreen relayout runs with playback stopped.
     * hidePlayerCover removes it on the next player event or touch.
     */
    public ImageView playerCover;
    /**
     * Faded in through HighlightBuilder during undo and redo, and faded out again by
     * showContentCover(false). Its alpha of 0 marks it as hidden.
     */
    public ImageView contentCover;

    /**
     * Carries the coalesced box-refresh message and short posted tasks. onDestroyView sets it to
     * null, which turns sendRefreshDelayed and the undo/redo callbacks into no-ops.
     */
    public Handler messageHandler;

    public boolean cameraMode = false;
    public boolean templateMode = false;
    public boolean themeMode = false;
    public boolean hideLeftTopDot = false;
    /**
     * Asks event 100 to start playback once the renderer is ready. The flag is cleared after it
     * has been used.
     */
    public boolean pendingPlayRefresh = false;
    /**
     * Set when the canvas size is applied and cleared when the content cover starts fading.
     * showContentCover(false) only fades while it is set.
     */
    public boolean coverShown = false;
    public boolean playerCoverVisible = false;

    /**
     * Receives the new time when the user drags the fullscreen seek bar.
     */
    public interface ProgressListener {
        void onProgressChanged2(long time);
    }

    /**
     * Orders tracks by effective level, highest first. Type-2 tracks get 5000 added. Example: a
     * type-2 track at level 3 scores 5003 against a level-10 track of another type, so the result
     * is 10 - 5003, which is negative, and the type-2 track sorts first. A null track compares as
     * equal to anything.
     */
    public static int compareTrackLevel(Track track1, Track track2) {
        if (track1 == null || track2 == null) {
            return 0;
        }
        // tracks of type 2 are ranked above all other levels
        int level1 = track1.getLevel();
        if (track1.getTrackType() == 2) {
            level1 += 5000;
        }
        int level2 = track2.getLevel();
        if (track2.getTrackType() == 2) {
            level2 += 5000;
        }
        return level2 - level1;
    }

    /**
     * Opens the sequence first if the controller has no clip. After the end was reached (paused),
     * it rewinds the controller, seek bar and player to 0 so restart plays from the start instead
     * of from the last frame.
     */
    public void resumePlayback() {
        if (!PlaybackController.getInstance().hasClip()) {
            attachDataSource();
        }
        if (paused) {
            seekTo(0);
            updateSeekBar(0L);
            seekPlayer(0L);
        }
        PlaybackController.getInstance().restart();
    }

    /**
     * Returns at once for the clip that is already current, so reselecting does not flicker the
     * box. Otherwise it hides the box, updates the key frame button and schedules a refresh for
     * the new clip.
     */
    public void setCurrentClip(Clip clip) {
        if (currentClip == clip) return;
        currentClip = clip;
        setEditBoxVisible(false);
        updateKeyFrameButton();
        updateEditBoxVisibility();

        if (null != tvSkyReplaceProgress) {
            // The sky-replace label is shown for a MediaClip with a non-empty temporary sky path,
            // and hidden for a null clip or a MediaClip without one. Other clip types leave the
            // label as it was.
            if (null == clip) {
                tvSkyReplaceProgress.setVisibility(View.GONE);
            } else {
                if (clip instanceof MediaClip) {
                    MediaClip mediaClip = (MediaClip) clip;
                    SkyReplaceInfo skyReplaceInfo = mediaClip.getSkyReplaceInfo();
                    if (null != skyReplaceInfo && !TextUtils.isEmpty(skyReplaceInfo.getSkyReplacePathTemp())) {
                        tvSkyReplaceProgress.setVisibility(View.VISIBLE);
                    } else {
                        tvSkyReplaceProgress.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The clip selected in the editor; the box, mask view, key frame and sky-replace logic read
     * it. selectClip and setBackgroundImage assign it directly and skip setCurrentClip's UI
     * refresh.
     */
    public Clip currentClip;

    /**
     * Schedules the box refresh suited to the current clip's type. The listed media-like types
     * refresh at once. Text and template types first run a size query through runDelayed, and the
     * refresh is sent 100 ms after that query returns. Other types do nothing.
     */
    public final void updateEditBoxVisibility() {
        if (mBraviNixBox == null || currentClip == null) {
            return;
        }
        final int clipType = currentClip.getType();
        switch (clipType) {
            case 1:
            case 2:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 16:
            case 18:
                sendRefreshDelayed(0L, true);
                return;

            case 5:
            case 14: {
                final String text = ((TextClip) currentClip).getText();
                // A text clip whose text is a single space gets no box.
                if (text != null && text.equals(" ")) return;
                // The first time a text clip is handled, the refresh waits for its size query and
                // the clip is marked checked. On later calls the code falls through to the
                // template path below.
                if (!((TextClip) currentClip).getIsCheckTextSize()) {
                    runDelayed(currentClip, new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                sendRefreshDelayed(100L, true);
                            }
                        }
                    }, 100L);
                    ((TextClip) currentClip).setIsCheckTextSize(true);
                    return;
                }
            }
            // text clips whose size was already checked continue like text templates
            case 12:
                runDelayed(currentClip, new Runnable() {
                    @Override
                    public void run() {
                        if (player != null) {
                            sendRefreshDelayed(100L, true);
                        }
                    }
                }, 100L);
                return;

            default:
                return;
        }
    }

    public void setCurrentTime(long time) {
        currentTime = time;
    }

    public void setHideLeftTopDot(boolean hideLeftTopDot) {
        this.hideLeftTopDot = hideLeftTopDot;
    }

    public void setPlayer(PlayerControl player) {
        this.player = player;
    }

    public void enableCameraMode() {
        cameraMode = true;
    }

    public void setPendingPlayRefresh(boolean pendingPlayRefresh) {
        this.pendingPlayRefresh = pendingPlayRefresh;
    }

    public void enableTemplateMode() {
        templateMode = true;
    }

    public void enableThemeMode() {
        themeMode = true;
    }

    @Override
    public int getLayoutId() {
        if (cameraMode) {
            return R.layout.fragment_play_camera;
        } else {
            if (templateMode) {
                return R.layout.fragment_play_template;
            } else {
                return R.layout.fragment_play_base;
            }
        }
    }

    @Override
    public DenoisePresenter initPresenter() {
        return new DenoisePresenter();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initContentView(View view) {
        // Created first because later steps in this method, and callbacks registered here, can
        // schedule refresh messages. The clip is looked up by id again when the message runs, so a
        // clip removed during the delay gives null and updateEditBoxForClip returns.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 12321: refresh the edit box of the given clip
                if (msg.what == 12321) {
                    updateEditBoxForClip(EditorManager.getEditManager().getClipById(msg.arg1), (Boolean) msg.obj);
                }
            }
        };

        // Scoped to the activity, so this is the same PayViewModel the activity and its other
        // fragments use.
        viewModel = new ViewModelProvider(requireActivity()).get(PayViewModel.class);
        // Non-opaque, so transparent pixels in the rendered frame let mBackgroundView show
        // through. initSurface then registers the surface listener and hands the view to
        // PlaybackController.
        playerView.setOpaque(false);
        initSurface(playerView);

        // Both buttons stay disabled until a data source change or an undo_redo_state event
        // reports what can be undone.
        ivRedo.setEnabled(false);
        ivUndo.setEnabled(false);

        // Template mode hides the edit controls and shows the fullscreen transport (seek bar, time
        // and back button) inline. The box is put into template behaviour.
        if (templateMode) {
            ivRedo.setVisibility(View.GONE);
            ivUndo.setVisibility(View.GONE);
            mScreenChangeImageView.setVisibility(View.GONE);
            clCenterNavigation.setVisibility(View.GONE);
            groupFullscreen.setVisibility(View.VISIBLE);
            ivPlayerBack.setVisibility(View.VISIBLE);
            mBraviNixBox.setTemplateMode(true);
        }

        if (cameraMode) {
            ivPlayerBack.setVisibility(View.GONE);
        }

        // Registering here means clip changes made before prepareDataSource or loadProject already
        // reach onClipDataSourceChanged.
        if (EditorManager.getEditManager().getDataSource() != null) EditorManager.getEditManager().getDataSource().addClipDataSourceListener(this);

        seekBarFullscreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBarFullscreen == null) {
                    return;
                }
                if (fromUser) {
                    long time;
                    // Maps the bar to time with rounding. Example: progress 500 of max 1000 on a
                    // 10000 timeline gives 500 * 10000 / 1000 + 0.5, which is 5000. At progress
                    // 1000 the result is 10000, which is clamped to 9999 so the seek stays inside
                    // the timeline.
                    time = (long) ((progress * timelineLength * 1.0F / seekBarFullscreen.getMax()) + 0.5F);
                    if (time >= timelineLength) {
                        time = timelineLength - 1L;
                    }
                    currentTime = time;
                    seekTo((int) time);
                    seekPlayer(time);
                    updateTimeDisplay(time);
                    if (progressListener != null) {
                        progressListener.onProgressChanged2(time);
                    }
                }
                // Reaching the bar's end marks playback as paused, so the next play rewinds to 0.
                // This runs for both user and programmatic progress.
                paused = progress == seekBarFullscreen.getMax();

                // After any progress change, a text clip under the playhead whose text is a single
                // space gets its box hidden, as in updateEditBoxVisibility.
                if (player == null) return;
                int currentId = player.getCurrentIndex();
                NonLinearEditingDataSource source = EditorManager.getEditManager().getDataSource();
                if (source == null) return;
                Clip clip = source.getClipBy(currentId);
                if (clip instanceof TextClip) {
                    String text = ((TextClip) clip).getText();
                    if (text != null && text.equals(" ")) {
                        setEditBoxVisible(false);
                    }
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        if (maskView != null) {
            maskView.setOnMovingListener(new MaskView.OnMaskChangeListener() {
                @Override
                public void onMaskTouchEnd(boolean playback, float positionX, float positionY, float scaleX, float scaleY, float rotation) {
                    maskEditing = false;
                    if (!playback && currentClip instanceof MediaClip && KeyFrameUtils.hasKeyFrames(currentClip)) {
                        double[] scale = ClipMaskHelper.INSTANCE.computeMaskSize((MediaClip) currentClip, scaleX, scaleY);
                        KeyFrameUtils.addTransformKeyFrameAtPlayhead((MediaClip) currentClip, scale[0], scale[1], rotation, positionX, 1.0F - positionY, false);
                    }
                    EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.bottom_text_mask));
                    EditorManager.getEditManager().syncNle(false);
                }

                @Override
                public void onMaskBlurChanged(float blur) {
                    if (!(currentClip instanceof MediaClip)) return;
                    maskEditing = true;
                    ((MediaClip) currentClip).setMaskBlurStrength(blur);
                    EditorManager.getEditManager().syncTimeline(false);
                }

                @Override
                public void onMaskMoving(float positionX, float positionY, float scaleX, float scaleY, float rotation) {
                    if (!(currentClip instanceof MediaClip)) return;
                    maskEditing = true;

                    if (!KeyFrameUtils.hasKeyFrames(currentClip)) {
                        ((MediaClip) currentClip).setMaskAngle(rotation);
                        ((MediaClip) currentClip).setMaskCenterX(positionX);
                        ((MediaClip) currentClip).setMaskCenterY(positionY);
                        double[] scale = ClipMaskHelper.INSTANCE.computeMaskSize((MediaClip) currentClip, scaleX, scaleY);
                        ((MediaClip) currentClip).setMaskScaleX(scale[0]);
                        ((MediaClip) currentClip).setMaskScaleY(scale[1]);
                    } else {
                        double[] scale = ClipMaskHelper.INSTANCE.computeMaskSize((MediaClip) currentClip, scaleX, scaleY);
                        KeyFrameUtils.addTransformKeyFrameAtPlayhead((MediaClip) currentClip, scale[0], scale[1], rotation, positionX, 1.0F - positionY, false);
                    }
                    EditorManager.getEditManager().syncTimeline(false);
                }
            });
        }
        mBraviNixBox.setOnMovingListener(this);
        mBraviNixBox.setOnDeleteOrCopyListener(this);
        mBraviNixBox.setValueChangeListener(this);

        // Theme mode shows the box with its text input and turns off template behaviour. It also
        // keeps the box's own touch handling, because the gesture detector below is not attached
        // in that mode.
        if (themeMode){
            mBraviNixBox.setVisibility(View.VISIBLE);
            mBraviNixBox.setNeedShowEditInput(true);
            mBraviNixBox.setThemeMode(true);
            mBraviNixBox.setTemplateMode(false);
        }

        mBackgroundView.setOnTouchListener((v, event) -> handleBackgroundTouch(v, event));

        // Handles single taps on the box. The event's raw screen point is moved into
        // mBackgroundView's coordinates before handleTouch hit-tests it. Example: raw (300, 500)
        // with the background at screen (0, 200) becomes (300, 300). The original location is
        // restored afterwards. Taps outside the background are ignored.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    dragging = false;
                }
                int[] location = new int[2];
                mBackgroundView.getLocationOnScreen(location);
                Rect rect = new Rect(location[0], location[1], location[0] + mBackgroundView.getWidth(), location[1] + mBackgroundView.getHeight());
                if (!rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                    return false;
                }
                float x = e.getX();
                float y = e.getY();
                e.setLocation(e.getRawX() - rect.left, e.getRawY() - rect.top);
                handleTouch(e);
                e.setLocation(x, y);
                return false;
            }
        });

        if (!themeMode) mBraviNixBox.setOnTouchListener((v, event) -> handleEditBoxTouch(v, event));

        // Style 1 and style 2 pick their own badge artwork; any other value uses the default one.
        int watermarkStyle = ExportManager.getWatermarkStyle();
        if (watermarkStyle == 1) {
            ivWatermark.setImageResource(R.drawable.ic_watermark_edit_old);
        } else if (watermarkStyle == 2) {
            ivWatermark.setImageResource(R.drawable.ic_watermark_edit_no_create);
        } else {
            ivWatermark.setImageResource(R.drawable.ic_watermark_edit_new);
        }
        keyFrameButton = (ImageButton) view.findViewById(R.id.ib_key_frame);
        if (keyFrameButton != null) {
            keyFrameButton.setOnClickListener(v -> onKeyFrameClick(v));
        }
        updateWatermarkVisibility();

        // Re-evaluates the badge whenever the shared pro state changes; the emitted value itself
        // is not used.
        viewModel.getProLiveData().observe(getViewLifecycleOwner(), isPro -> onWatermarkSettingChanged(isPro));

        // The fps label only stays visible in debug mode; onFpsChanged likewise returns early
        // outside debug.
        if (!DebugConfig.isDebugMode()) view.findViewById(R.id.tv_player_fps_test).setVisibility(View.GONE);
        playerCover = (ImageView) view.findViewById(R.id.iv_player_cover);
        contentCover = (ImageView) view.findViewById(R.id.iv_content_cover);
        // Starts at alpha 0, the state showContentCover(true) needs before it highlights the
        // cover.
        if (contentCover != null) contentCover.setAlpha(0.0F);

        bindSkyReplaceClick();
    }

    @SensorsDataInstrumented
    private void onKeyFrameClick(View v) {
        onKeyFrameAction();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The isPro value is ignored; visibility is recomputed from ResourceStateManager2 and the
     * editor.
     */
    private void onWatermarkSettingChanged(Boolean isPro) {
        updateWatermarkVisibility();
    }

    /**
     * In template mode the badge hides for VIP or limited-free users. In the lite edition it also
     * hides when the feature flag is on. Otherwise it hides when pro and feature flag are both on,
     * when an overlay clip exists, or when the watermark trail feature was granted. Camera mode
     * hides it in every case.
     */
    public final void updateWatermarkVisibility() {
        boolean isWatermarkHidden;
        if (templateMode) {
            isWatermarkHidden = ResourceStateManager2.getInstance().isVip() || ResourceStateManager2.getInstance().isLimitedFreeState();
        } else {
            boolean hasPro = ResourceStateManager2.getInstance().isVip() || ResourceStateManager2.getInstance().isLimitedFreeState();
            if (EditionChecker.isLiteEdition()) {
                isWatermarkHidden = hasPro || ResourceStateManager2.getInstance().isFeatureEnabled();
            } else {
                isWatermarkHidden = (hasPro && ResourceStateManager2.getInstance().isFeatureEnabled()) || EditorManager.getEditManager().getOverlayClip() != null || ProFeatureManager.getInstance().hasWatermarkTrailFeature();
            }
        }

        isWatermarkHidden = cameraMode || isWatermarkHidden;
        ivWatermark.setVisibility(isWatermarkHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Chooses mode 1 when an overlay clip exists, 3 when the badge is visible, and 0 otherwise.
     * onWatermarkClicked calls it before the watermark controls are hidden, so it reads the badge
     * as it was.
     */
    public void updateWatermarkMode() {
        if (EditorManager.getEditManager().getOverlayClip() != null) {
            setWatermarkMode(1);
        } else if (ivWatermark.getVisibility() == View.VISIBLE) {
            setWatermarkMode(3);
        } else {
            setWatermarkMode(0);
        }
    }

    public void setWatermarkMode(int watermarkMode) {
        this.watermarkMode = watermarkMode;
    }

    public int getWatermarkMode() {
        return watermarkMode;
    }

    public int getWatermarkVisibility() {
        return ivWatermark.getVisibility();
    }


    @Override
    public void initData() {
        observeLiveEvents();
    }

    public void clearState() {
    }

    @Override
    public void onCopy() {
    }

    /**
     * The canvas resize runs on the calling thread. The player reset and project load run on the
     * shared executor, so loadProject must not touch views directly except through posted calls.
     */
    public void prepareDataSource() {
        if (EditorManager.getEditManager().getDataSource() != null)
            EditorManager.getEditManager().getDataSource().addClipDataSourceListener(this);
        updatePlayerCanvas();

        AppContext.getInstance().getExecutor().execute(() -> loadProjectAsync());
    }

    /**
     * resetPlayer runs before loadProject, so the load starts from a reset player.
     */
    private void loadProjectAsync() {
        mPresenter.resetPlayer();
        loadProject();
    }

    /**
     * Restarts playback when returning to the screen, but only if a sequence is already open.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (PlaybackController.getInstance().hasClip()) {
            PlaybackController.getInstance().restart();
        }
    }

    /**
     * The key frame button is refreshed on every tick. Seek bar and box updates are skipped when
     * the time repeats the last one reported.
     */
    @Override
    public void onProgress(long time, long duration) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> updateKeyFrameButton());
        if (currentTime == time) return;
        currentTime = time;
        getActivity().runOnUiThread(() -> onPlayProgress2(time));
    }

    /**
     * The event code is handed to onPlayerEvent on the UI thread; nothing is posted once the
     * fragment is detached.
     */
    @Override
    public void onPlayStatusChanged2(long event) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> onPlayerEvent(event));
    }

    /**
     * Delegates to PlaybackController.refresh, the same call onPause and onDestroyView make.
     */
    public void pausePlayback() {
        PlaybackController.getInstance().refresh();
    }

    /**
     * Restarts the controller at the given time. Callers clamp to timelineLength - 1 before
     * calling.
     */
    public void seekTo(int time) {
        PlaybackController.getInstance().restartAt(time);
    }

    /**
     * Rounds to the nearest unit (1234.6 becomes 1235), clamps below timelineLength, then
     * refreshes the seek bar, box and key frame button for the new position.
     */
    public void seekToPosition(float position) {
        long time = (long) (position + 0.5F);
        if (time >= timelineLength) {
            time = timelineLength - 1L;
        }
        seekTo((int) time);
        updateSeekBar(time);
        updateEditBox();
        updateKeyFrameButton();
    }

    /**
     * Opens the root sequence at 0 only when the data source has clips and a root id of 0 or more.
     * The callback is set before open so the first status events reach this fragment. Returns
     * whether it opened.
     */
    public final boolean attachDataSource() {
        final long sequenceId = EditorManager.getEditManager().getRootId();
        final NonLinearEditingDataSource source = EditorManager.getEditManager().getDataSource();
        if (source != null && !CollectionUtils.isEmpty(source.getClips()) && sequenceId >= 0L) {
            PlaybackController.getInstance().setCallback(this);
            PlaybackController.getInstance().open(sequenceId, 0);
        } else {
            return false;
        }
        return true;
    }


    /**
     * Takes the texture view out of the preview and hides the badge with it. attachPlayerView puts
     * it back at child index 0 so the box and other overlays stay drawn above it.
     */
    public TextureView detachPlayerView() {
        mBackgroundView.removeView(playerView);
        ivWatermark.setVisibility(View.GONE);
        return playerView;
    }

    public void attachPlayerView() {
        mBackgroundView.addView(playerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivWatermark.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the executor thread from prepareDataSource and onSurfaceCreated. If a sequence is
     * already open it only schedules the watermark resize; otherwise it corrects denoise, loads
     * the project synchronously and opens playback.
     */
    public final void loadProject() {
        if (getActivity() == null) return;

        refreshCanvasDelayed();

        LogDispatcher.d("1718test", "initLoadProject: initLoadProject");
        if (PlaybackController.getInstance().hasClip()) {
            return;
        }
        LogDispatcher.d("1718test", "initLoadProject: notSet == ");
        mPresenter.correctDenoise2();
        EditorManager.getEditManager().loadProjectSync();

        // Binds HumanSegManager to the progress label after the editor's async queue reaches this
        // task.
        EditorManager.getEditManager().runAsync(null, new Runnable() {
            @Override
            public void run() {
                hideHumanSegProgress();
            }
        });

        if (attachDataSource()) {
            EditorManager.getEditManager().getDataSource().addClipDataSourceListener(this);
        }
    }

    private void hideHumanSegProgress() {
        if (clPlayerContainer != null) {
            TextView tvHumanSegProgress = (TextView) clPlayerContainer.findViewById(R.id.tv_human_seg_progress);
            HumanSegManager.INSTANCE.init(tvHumanSegProgress);
        }
    }

    /**
     * The lifecycle's first event is read with blockingFirst. Once it is DESTROY_VIEW or later the
     * views are gone, so the method logs and returns.
     */
    public void refreshControls() {
        Observable lifecycle = lifecycle();
        int fragmentEventLifeCycle = ((FragmentEvent) lifecycle.blockingFirst()).ordinal();
        if (fragmentEventLifeCycle >= FragmentEvent.DESTROY_VIEW.ordinal()) {
            LogDispatcher.e(TAG, "whenDismissBottomDialog(), fragment status is: " + ((FragmentEvent) lifecycle.blockingFirst()).ordinal());
            return;
        }
        ivUndo.setVisibility(View.VISIBLE);
        ivRedo.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.VISIBLE);
        mScreenChangeImageView.setVisibility(View.VISIBLE);
        boolean show = false;
        // The key frame button shows only when the current clip accepts key frames, the player's
        // total count is below 1, and the playhead is in [position, position + trimLength).
        if (currentClip != null && currentClip.isKeyFrameAddable()) {
            long time = PlaybackController.getInstance().getCurrentPosition();
            if (player != null && player.getTotalCount() < 1 && currentClip.getPosition() <= time && currentClip.getPosition() + currentClip.getTrimLength() > time) {
                show = true;
            }
        }
        keyFrameButton.setVisibility(show ? View.VISIBLE : View.GONE);
        resumeEditing();
    }

    public void pauseIfPlayingRefresh() {
        if (playing) {
            pausePlayback();
        }
    }

    /**
     * A new surface stores its size and reloads the project on the executor. The listener is
     * removed from RenderManager in onDestroyView. The data source and its canvas must already
     * exist here, because their size is read without a check.
     */
    public final void initSurface(TextureView playerView) {
        surfaceListener = new SurfaceListener() {
            @Override
            public void onSurfaceCreated(int width, int height) {
                canvasWidth = width;
                canvasHeight = height;
                AppContext.getInstance().getExecutor().execute(() -> {
                    mPresenter.resetPlayer();
                    loadProject();
                });
            }

            @Override
            public void onSurfaceChanged(int widthMeasureSpec, int heightMeasureSpec) {
            }

            @Override
            public void onSurfaceDestroy() {
            }

            @Override
            public void onSurfaceUpdate() {
            }
        };
        RenderManager.getInstance().addListener(surfaceListener);

        Size canvasSize = EditorManager.getEditManager().getDataSource().getCanvas().getSize();
        initCanvasSize(canvasSize);

        PlaybackController.getInstance().setVideoView(playerView);
    }

    /**
     * The watermark resize is skipped for watermark style 1. Otherwise it waits 30 ms so the new
     * constraint layout has been measured before widths are read.
     */
    public final void refreshCanvasDelayed() {
        if (ExportManager.getWatermarkStyle() != 1) {
            if (mBackgroundView != null) {
                mBackgroundView.postDelayed(() -> animateWatermarkSize(), 30L);
            }
        }
    }

    /**
     * Reapplies the mask view if it is shown. It then resets ProgressBarUtils to scale 1 and
     * applies the old-to-new width ratio. Example: 1080 before and 540 after gives 2.0.
     */
    private void updateSurfaceScale(int oldWidth) {
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            updateMaskView();
        }
        double videoScale = oldWidth * 1.0 / getPlayerWidth();
        ProgressBarUtils.applyScale(1.0, true);
        ProgressBarUtils.applyScale(videoScale, false);
    }

    /**
     * Animates the badge width over 100 ms from its current width to a third of the preview width
     * in landscape or half of it otherwise. Example: a 900-wide portrait preview targets 450, and
     * at fraction 0.5 from 300 the width is 375.
     */
    private void animateWatermarkSize() {
        if (mBackgroundView == null) return;
        ivWatermark.animate().cancel();
        final int layoutWidth = ivWatermark.getWidth();
        final int transformLayoutWidth = mBackgroundView.getWidth() > mBackgroundView.getHeight() ? mBackgroundView.getWidth() / 3 : mBackgroundView.getWidth() / 2;
        ivWatermark.animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (ivWatermark == null) {
                    return;
                }
                ViewGroup.LayoutParams layoutParams = ivWatermark.getLayoutParams();
                layoutParams.width = (int) (layoutWidth + (transformLayoutWidth - layoutWidth) * animation.getAnimatedFraction());
                ivWatermark.requestLayout();
            }
        }).setDuration(100L).start();
    }

    /**
     * Skips the relayout when the constraint ratio already equals "width:height" of the new
     * canvas, only resetting progress-bar scaling to 1. Otherwise it applies the new ratio and,
     * after layout, rescales from the old player size.
     */
    public final void updateCanvasSize(Size canvasSize) {
        int originalWidth = getPlayerWidth();
        int originalHeight = getPlayerHeight();

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(clPlayerContainer);

        String backgroundRatio = constraintSet.getConstraint(R.id.fl_player_background).layout.dimensionRatio;
        if (backgroundRatio != null && backgroundRatio.equals(canvasSize.mWidth + ":" + canvasSize.mHeight)) {
            ProgressBarUtils.updateProgressClip(1.0, 1.0, 1.0, getPlayerWidth(), getPlayerHeight());
            return;
        }

        this.canvasHeight = canvasSize.mHeight;
        this.canvasWidth = canvasSize.mWidth;

        if (contentCover != null) contentCover.clearAnimation();
        coverShown = true;
        constraintSet.setVerticalBias(R.id.iv_content_cover, 1.0F);
        constraintSet.setDimensionRatio(R.id.fl_player_background, canvasSize.mWidth + ":" + canvasSize.mHeight);
        constraintSet.applyTo(clPlayerContainer);

        refreshCanvasDelayed();
        clPlayerContainer.post(() -> updateCanvasLayout(originalWidth, originalHeight));
    }

    /**
     * Unlike updateCanvasSize it applies the ratio without comparing it first. The scale
     * correction after layout uses updateSurfaceScale.
     */
    public final void initCanvasSize(Size canvasSize) {
        int originalWidth = getPlayerWidth();

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(clPlayerContainer);

        this.canvasHeight = canvasSize.mHeight;
        this.canvasWidth = canvasSize.mWidth;

        if (contentCover != null) contentCover.clearAnimation();
        coverShown = true;
        constraintSet.setVerticalBias(R.id.iv_content_cover, 1.0F);
        constraintSet.setDimensionRatio(R.id.fl_player_background, canvasSize.mWidth + ":" + canvasSize.mHeight);
        constraintSet.applyTo(clPlayerContainer);

        refreshCanvasDelayed();

        clPlayerContainer.post(() -> updateSurfaceScale(originalWidth));
    }

    /**
     * Runs after the new layout and only while ProgressBarUtils reports an update pending, which
     * it clears. Example: 1000x500 resized to 500x500 gives width ratio 2, height ratio 1 and
     * combined ratio 2. The flag passed to applyScale is true when the player now matches
     * CanvasHelper's canvas size.
     */
    private void updateCanvasLayout(int originalWidth, int originalHeight) {
        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
            updateMaskView();
        }
        if (ProgressBarUtils.getUpdating()) {
            ProgressBarUtils.setUpdating(false);
            double oldAspect;
            double scale;
            double ratio;
            oldAspect = originalWidth * 1.0 / getPlayerWidth();
            scale = 1.0 * originalHeight / getPlayerHeight();
            ratio = originalWidth * 1.0 / getPlayerWidth()
                    * originalHeight / getPlayerHeight();

            ProgressBarUtils.applyScale(oldAspect,
                    getPlayerWidth() == CanvasHelper.INSTANCE.getCanvasWidth() && getPlayerHeight() == CanvasHelper.INSTANCE.getCanvasHeight());
            ProgressBarUtils.updateProgressClip(oldAspect, scale, ratio, getPlayerWidth(), getPlayerHeight());
        }
    }

    /**
     * True only inside MainActivity while it reports watermark edit mode.
     */
    public final boolean isMainVisible() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).isWatermarkEditMode();
        }
        return false;
    }

    /**
     * True only inside MainActivity while it reports effect edit mode.
     */
    public final boolean isMainEditMode() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).isEffectEditMode();
        }
        return false;
    }

    /**
     * True only inside MainActivity while it reports text edit mode.
     */
    public final boolean isMainTrackActive() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).isTextEditMode();
        }
        return false;
    }

    /**
     * Fullscreen shows the fullscreen transport and back button in place of the center navigation.
     * Leaving it makes them INVISIBLE rather than GONE, so the layout keeps their space.
     */
    public final void updateFullscreenLayout() {
        if (fullscreen) {
            clCenterNavigation.setVisibility(View.GONE);
            groupFullscreen.setVisibility(View.VISIBLE);
            ivPlayerBack.setVisibility(View.VISIBLE);
        } else {
            clCenterNavigation.setVisibility(View.VISIBLE);
            groupFullscreen.setVisibility(View.INVISIBLE);
            ivPlayerBack.setVisibility(View.INVISIBLE);
        }
        updateEditBox();
    }

    /**
     * The hidden flag outlives later updateEditBox calls until resumeEditing clears it.
     */
    public void pauseEditing() {
        editBoxHidden = true;
        setEditBoxVisible(false);
    }

    public void resumeEditing() {
        editBoxHidden = false;
        updateEditBox();
        hideCurveSpeed();
    }

    public void hideCurveSpeed() {
        if (null != curveSpeedDurationView) {
            curveSpeedDurationView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the clip at the player's current index and shows the box only while the playhead is in
     * [position, position + trimLength). Template mode allows type 5 only. Mask mode redraws the
     * mask for the listed media types. Outside the clip's range, or with no clip, both box and
     * mask are hidden. player must be set before this runs.
     */
    public void updateEditBox() {
        if (themeMode) return;
        NonLinearEditingDataSource source = EditorManager.getEditManager().getDataSource();
        if (source == null) return;
        Clip clip = source.getClipBy(player.getCurrentIndex());
        if (clip != null) {
            long time = PlaybackController.getInstance().getCurrentPosition();
            if (clip.getPosition() <= time && clip.getPosition() + clip.getTrimLength() > time) {
                if (templateMode) {
                    setEditBoxVisible(clip.getType() == 5);
                } else if (maskMode) {
                    final int clipType = clip.getType();
                    switch (clipType) {
                        case 1:
                        case 7:
                        case 9:
                        case 16:
                            updateMaskView();
                    }
                } else {
                    final int clipType = clip.getType();
                    switch (clipType) {
                        case 1:
                        case 2:
                        case 5:
                        case 7:
                        case 9:
                        case 18:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            setEditBoxVisible(true);
                            break;

                        default:
                            break;
                    }
                }
            } else {
                hideMaskView();
                setEditBoxVisible(false);
            }
        } else {
            hideMaskView();
            setEditBoxVisible(false);
        }
    }

    /**
     * fullscreen, maskMode and editBoxHidden each override the request. INVISIBLE keeps the box
     * measured, so its getWidth and getHeight stay usable in the setBoxLayout calls.
     */
    public void setEditBoxVisible(boolean visible) {
        if (mBraviNixBox == null) return;
        if (fullscreen || maskMode || editBoxHidden) {
            mBraviNixBox.setVisibility(View.INVISIBLE);
        } else {
            mBraviNixBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The clip returned by addToTopTrack becomes current. setTrackMuted(mid, false) is then sent
     * to the player for it.
     */
    public void selectClip(Clip clip) {
        currentClip = EditorManager.getEditManager().addToTopTrack(clip);
        if (currentClip != null) {
            currentClipId = currentClip.getMid();
            player.setTrackMuted(currentClip.getMid(), false);
        }
    }

    /**
     * Sizes the box as the cropped video fitted into the background, times the clip scale.
     * Example: 1000x500 video in a 500x500 background gives ratios 0.5 and 1, so the fit is 0.5;
     * at scale 2 the box is 1000x500. Without animation it reuses the box's live pose when one
     * exists; otherwise it reads the key frame at the playhead, and then the clip transform.
     */
    public void showMediaBox(MediaClip clip, boolean animate) {
        double width = clip.getVideoSize().mWidth * (clip.getCropRect() == null ? 1.0 : clip.getCropRect().width);
        double height = clip.getVideoSize().mHeight * (clip.getCropRect() != null ? clip.getCropRect().height : 1.0);
        double widthRatio = mBackgroundView.getWidth() / width;
        double heightRatio = mBackgroundView.getHeight() / height;

        double mScale;
        float scale;
        float rotate;
        float x;
        float y;

        mBraviNixBox.setScaleRange(0.1F, 10.0F);
        if (!animate && mBraviNixBox.getRealScale() > 0.0F) {
            scale = mBraviNixBox.getRealScale();
            rotate = mBraviNixBox.getAngle();
            x = mBraviNixBox.getCenterX();
            y = mBraviNixBox.getCenterY();
        } else {
            KeyFrameInfo keyFrameInfo = EditorManager.getEditManager().getKeyFrameInfo(clip, false);
            if (keyFrameInfo != null) {
                scale = (float) keyFrameInfo.getScaleX();
                rotate = (float) keyFrameInfo.getRotate();
                x = (float) keyFrameInfo.getX();
                y = (float) keyFrameInfo.getY();
            } else {
                scale = clip.getTransformScale().mWidth;
                rotate = (float) clip.getTransformAngle();
                x = (float) clip.getTransformCenter().x;
                y = (float) clip.getTransformCenter().y;
            }
        }
        this.editingClip = clip;
        mScale = scale;
        int boxWidth = (int) (width * mScale * Math.min(widthRatio, heightRatio));
        int boxHeight = (int) (mScale * height * Math.min(widthRatio, heightRatio));

        mBraviNixBox.setBoxLayout(mBraviNixBox.getWidth(), mBraviNixBox.getHeight(), boxWidth, boxHeight, playerView.getWidth(), playerView.getHeight(), scale, rotate, x, y, null);
        syncEditBox(clip);
        mBraviNixBox.setNeedShowEditInput(false);
        mBraviNixBox.setNeedShowChild(false);
        mBraviNixBox.setLeftTopDot(true);
        mBraviNixBox.setRightBottomDot(true);
        mBraviNixBox.setBorderAdsorption(false);
        // Types 1 and 7 drop both corner handles and snap to borders; types 9 and 16 keep the
        // handles but also snap.
        if (clip.getType() == 1 || clip.getType() == 7) {
            mBraviNixBox.setLeftTopDot(false);
            mBraviNixBox.setRightBottomDot(false);
            mBraviNixBox.setBorderAdsorption(true);
        } else if (clip.getType() == 9 || clip.getType() == 16) {
            mBraviNixBox.setBorderAdsorption(true);
        }

        if (hideLeftTopDot) {
            mBraviNixBox.setLeftTopDot(false);
        }

        mBraviNixBox.invalidate();
    }

    /**
     * Uses the pose supplied by the motion callback. The layout itself is deferred through
     * runIfCurrent until the text size query has run, and it uses the clip's reported pixel size.
     */
    public void showTextBox(final TextClip clip, double posX, double posY, double scale, double rotate) {
        mBraviNixBox.setInput(clip.getText());
        mBraviNixBox.setScaleRange(0.1F, 10.0F);
        runIfCurrent(clip, new Runnable() {
            @Override
            public void run() {
                if (mBraviNixBox == null || playerView == null) return;
                int width = (int) clip.getSize().mWidth;
                int height = (int) clip.getSize().mHeight;

                editingClip = clip;
                mBraviNixBox.setBoxLayout(mBraviNixBox.getWidth(), mBraviNixBox.getHeight(), width, height, playerView.getWidth(), playerView.getHeight(), (float) scale, (float) rotate, (float) posX, (float) posY, null);
                syncEditBox(clip);
                mBraviNixBox.setNeedShowEditInput(true);
                mBraviNixBox.setNeedShowChild(false);
                mBraviNixBox.setLeftTopDot(true);
                mBraviNixBox.setRightBottomDot(true);
                mBraviNixBox.setBorderAdsorption(false);
                mBraviNixBox.invalidate();
            }
        });
    }

    /**
     * The box is sized from the player view times the clip scale rather than from any media size.
     * Clips without a transform are skipped.
     */
    public void showEffectEditBox(final EffectClip clip) {
        if (clip.getTransformScale() == null || clip.getTransformCenter() == null) return;

        float scale = clip.getTransformScale().mWidth;

        mBraviNixBox.setScaleRange(0.1F, 10.0F);

        editingClip = clip;

        int boxWidth = (int) (playerView.getWidth() * scale);
        int boxHeight = (int) (playerView.getHeight() * scale);
        mBraviNixBox.setBoxLayout(
                mBraviNixBox.getWidth(), mBraviNixBox.getHeight(),
                boxWidth, boxHeight,
                playerView.getWidth(), playerView.getHeight(),
                scale, (float) clip.getTransformAngle(),
                (float) clip.getTransformCenter().x, (float) clip.getTransformCenter().y,
                null
        );
        syncEditBox(clip);
        mBraviNixBox.setNeedShowChild(false);
        mBraviNixBox.setNeedShowEditInput(false);
        mBraviNixBox.setLeftTopDot(true);
        mBraviNixBox.setRightBottomDot(true);
        mBraviNixBox.setBorderAdsorption(false);

        mBraviNixBox.invalidate();
    }

    /**
     * Removes any pending refresh first, so bursts of changes collapse into one refresh after the
     * last delay. arg1 captures the player's current clip index at send time, and the boolean
     * parameter travels in obj as the animate flag of updateEditBoxForClip.
     */
    public void sendRefreshDelayed(long time, boolean maskMode) {
        if (messageHandler == null) {
            return;
        }
        if (messageHandler.hasMessages(12321)) {
            messageHandler.removeMessages(12321);
        }
        Message msg = Message.obtain(messageHandler, 12321);
        msg.obj = maskMode;
        msg.arg1 = player.getCurrentIndex();
        messageHandler.sendMessageDelayed(msg, time);
    }

    /**
     * Returns for a missing or zero-sized template video. The pose comes from the key frame at the
     * playhead when there is one, else from the clip transform. The clip's video-transform scale
     * multiplies the box size.
     */
    public void showTemplateEditBox(final TextTemplateClip clip, boolean animate) {
        if (mBackgroundView == null) return;

        if (clip.getVideoSize() == null) {
            return;
        }

        if (clip.getVideoSize().mWidth == 0 || clip.getVideoSize().mHeight == 0) {
            return;
        }

        // Disables text sizing until the template's size support is known; it is re-enabled below
        // when isSupportSize is true.
        LiveEventBus.get("event_enable_text_size").post(Boolean.FALSE);

        float scale;
        float rotate;
        float x;
        float y;
        KeyFrameInfo keyFrameInfo = EditorManager.getEditManager().getKeyFrameInfo(clip, false);
        if (keyFrameInfo != null) {
            scale = (float) keyFrameInfo.getScaleX();
            rotate = (float) keyFrameInfo.getRotate();
            x = (float) keyFrameInfo.getX();
            y = (float) keyFrameInfo.getY();
        } else {
            scale = clip.getTransformScale().mWidth;
            rotate = (float) clip.getTransformAngle();
            x = (float) clip.getTransformCenter().x;
            y = (float) clip.getTransformCenter().y;
        }

        double videoWidth = clip.getVideoSize().mWidth;
        double videoHeight = clip.getVideoSize().mHeight;
        double widthRatio = mBackgroundView.getWidth() / videoWidth;
        double heightRatio = mBackgroundView.getHeight() / videoHeight;

        double mScale;
        mScale = scale * clip.getVideoTransformScale().mWidth;
        mBraviNixBox.setScaleRange(0.1F, 10.0F);
        float scale2 = clip.getTextTemplateBgScale();

        // The template background scale is compared with the preview's width/height. Example: a
        // 1000x500 preview (2.0) with scale2 4 limits height to 1000 / 4 / videoHeight; with
        // scale2 1 it limits width to 500 * 1 / videoWidth instead.
        if (scale2 > mBackgroundView.getWidth() * 1.0F / mBackgroundView.getHeight()) {
            heightRatio = mBackgroundView.getWidth() * 1.0F / scale2 / videoHeight;
        } else {
            widthRatio = mBackgroundView.getHeight() * 1.0F * scale2 / videoWidth;
        }

        int boxWidth = (int) (videoWidth * mScale * Math.min(widthRatio, heightRatio));
        int boxHeight = (int) (videoHeight * mScale * Math.min(widthRatio, heightRatio));

        editingClip = clip;
        mBraviNixBox.setBoxLayout(mBraviNixBox.getWidth(), mBraviNixBox.getHeight(), boxWidth, boxHeight, playerView.getWidth(), playerView.getHeight(), scale, rotate, x, y, clip.getShowCenterOffset());
        syncEditBox(clip);
        // Templates without size support get one child box per text from the clip's rects,
        // centers, scales and angles.
        if (!clip.isSupportSize()) {
            int textCount = clip.getTextCount();
            ArrayList<android.graphics.PointF> rectList = clip.getTextRectList();
            mBraviNixBox.setNeedShowChild(true);
            mBraviNixBox.setChildBoxes(textCount, rectList, clip.getTextCenterList(), clip.getTextScaleList(), clip.getTextAngleList(), scale2);
        } else {
            mBraviNixBox.setNeedShowChild(false);
            LiveEventBus.get("event_enable_text_size").post(Boolean.TRUE);
        }
        mBraviNixBox.setNeedShowEditInput(true);
        mBraviNixBox.setLeftTopDot(true);
        mBraviNixBox.setRightBottomDot(true);
        mBraviNixBox.setBorderAdsorption(false);

        mBraviNixBox.invalidate();

        // An animated show lays the box out now and once more 200 ms later without animation, if
        // that clip is still current then.
        if (animate) {
            runDelayed(clip, new Runnable() {
                @Override
                public void run() {
                    if (player != null && clip.getMid() == player.getCurrentIndex()) {
                        showTemplateEditBox(clip, false);
                    }
                }
            }, 200L);
        }
    }

    /**
     * Maps time to bar progress using time + 1, except at time 0 in camera mode. Example: time
     * 4999, max 1000, timeline 10000 gives 1000 * 5000 / 10000, which is 500.
     */
    public final void updateSeekBar(long time) {
        if (seekBarFullscreen == null) {
            return;
        }
        float progress;
        if (cameraMode && time == 0L) {
            progress = (seekBarFullscreen.getMax() * time * 1.0F) / timelineLength;
        } else {
            progress = (seekBarFullscreen.getMax() * (1L + time) * 1.0F) / timelineLength;
        }

        seekBarFullscreen.setProgress((int) (progress + 0.5));
        updateTimeDisplay(time);
    }

    /**
     * Posted, so the text changes after any layout already queued on the label.
     */
    public final void updateTimeDisplay(long time) {
        if (tvTimeFullscreen == null) {
            return;
        }
        tvTimeFullscreen.post(() -> showTimeText(time));
    }

    private void showTimeText(long time) {
        if (tvTimeFullscreen != null) {
            tvTimeFullscreen.setText(TimeFormat.formatDurationRange(time, timelineLength));
        }
    }

    /**
     * Only MainActivity and TemplateEditActivity carry removeWatermark; other hosts do nothing.
     */
    public final void removeWatermark() {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).removeWatermark();
            } else if (getActivity() instanceof TemplateEditActivity) {
                ((TemplateEditActivity) getActivity()).removeWatermark();
            }
        }
    }

    /**
     * Single handler for the preview buttons, dispatched on view id. Undo and redo hide the box,
     * show the content cover, stop and restart the controller, and hide the cover again from the
     * async completion.
     */
    @OnClick({
            R.id.btn_undo,
            R.id.btn_redo,
            R.id.btn_video_play,
            R.id.btn_video_screen,
            R.id.ivPlayFullscreen,
            R.id.ivExitFullscreen,
            R.id.ivPlayerBack,
            R.id.iv_remove_watermark
    })
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_remove_watermark:
                // In MainActivity, VIP or limited-free users have the watermark removed and its
                // settings opened. Others either get the trail feature, when the guide flag is on,
                // or the watermark setting screen. In other hosts VIP users only hide the badge,
                // and others see the pro dialog with playback paused.
                boolean isVipUser = ResourceStateManager2.getInstance().isVip() || ResourceStateManager2.getInstance().isLimitedFreeState();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    TrackEventUtils.trackEvent("page_flow", "MainEdit_UI", "main_remove_logo");
                    TrackEventUtils.trackPageEvent("page_flow", "mainedit_ui", "main_remove_logo");
                    if (templateMode){
                        TrackEventUtils.trackEvent("Store_Data", "template_logo_rm_watermark", "1");
                    }else {
                        TrackEventUtils.trackEvent("Store_Data", "project_logo_rm_watermark", "1");
                    }
                    LiteTrackManager.getInstance().trackAction("watermark", 0, "videoplay", "overall", true);

                    if (isVipUser) {
                        pausePlayback();
                        removeWatermark();
                        onWatermarkClicked();
                    } else {
                        if (RemoteFlags.isGuideEnabled()) {
                            ivWatermark.setVisibility(View.GONE);
                            removeWatermark();
                            ProFeatureManager.getInstance().addWatermarkTrailFeature();
                        } else {
                            ((MainActivity) getActivity()).openWatermarkSetting("manual_watermark");
                        }
                    }
                } else {
                    if (isVipUser) {
                        ivWatermark.setVisibility(View.GONE);
                    } else {
                        TrackEventUtils.trackEvent("page_flow", "MainEdit_UI", "main_remove_logo");
                        TrackEventUtils.trackPageEvent("page_flow", "mainedit_ui", "main_remove_logo");
                        if (templateMode){
                            TrackEventUtils.trackEvent("Store_Data", "template_logo_rm_watermark", "1");
                        }else {
                            TrackEventUtils.trackEvent("Store_Data", "project_logo_rm_watermark", "1");
                        }

                        showProDialog();
                        pausePlayback();
                    }
                }
                break;

            case R.id.btn_undo:
                // A visible box is hidden and rebuilt 50 ms later, after the undone state has been
                // applied.
                if (mBraviNixBox.getVisibility() == View.VISIBLE) {
                    setEditBoxVisible(false);
                    sendRefreshDelayed(50L, true);
                }
                showContentCover(true);
                PlaybackController.getInstance().refresh();
                PlaybackController.getInstance().restart();
                EditorManager.getEditManager().undoAsync(() -> {
                    onUndoRefresh();
                });
                timelineView.onStart();
                TrackEventUtils.trackEvent("page_flow", "MainEdit_UI", "main_undo");
                TrackEventUtils.trackPageEvent("page_flow", "mainedit_ui", "main_undo");
                LiteTrackManager.getInstance().trackAction("undo", 0, "middle", "overall", false);
                break;

            case R.id.btn_redo:
                if (mBraviNixBox.getVisibility() == View.VISIBLE) {
                    setEditBoxVisible(false);
                    sendRefreshDelayed(50L, true);
                }
                showContentCover(true);
                PlaybackController.getInstance().refresh();
                PlaybackController.getInstance().restart();
                EditorManager.getEditManager().redo(() -> {
                    onRedoRefresh();
                });
                timelineView.onStop();
                TrackEventUtils.trackEvent("page_flow", "MainEdit_UI", "main_redo");
                TrackEventUtils.trackPageEvent("page_flow", "mainedit_ui", "main_redo");
                LiteTrackManager.getInstance().trackAction("redo", 0, "middle", "overall", false);
                break;

            case R.id.btn_video_screen:
            case R.id.ivExitFullscreen:
            case R.id.ivPlayerBack:
                toggleFullscreen();
                break;

            // Returns while the player itself reports playing. Otherwise the playing flag decides
            // between resumePlayback and pausePlayback.
            case R.id.btn_video_play:
            case R.id.ivPlayFullscreen:
                if (player != null && player.isPlaying()) {
                    break;
                }
                if (!playing) {
                    resumePlayback();
                } else {
                    pausePlayback();
                }
                if (v.getId() == R.id.btn_video_play)
                    LiteTrackManager.getInstance().trackAction("play", 0, "middle", "overall", false);
                else
                    LiteTrackManager.getInstance().trackAction("full_screen", 0, "middle", "overall", false);
                break;

            default:
                break;
        }
    }

    /**
     * Only TemplateEditActivity and ThemeActivity get a subscribe dialog, each tagged with its own
     * track event type; other hosts see nothing.
     */
    public final void showProDialog(){
        if (getActivity() instanceof TemplateEditActivity){
            SubJumpBean subJumpBean = new SubJumpBean();
            subJumpBean.setTrackEventType("template_logo_pro");
            SubscribeDialog vipDialog = SubscribeDialog.newInstance(subJumpBean);
            vipDialog.show(getChildFragmentManager(), null);
            return;
        }
        if (getActivity() instanceof ThemeActivity){
            SubJumpBean subJumpBean = new SubJumpBean();
            subJumpBean.setTrackEventType("theme_logo_pro");
            SubscribeDialog vipDialog = SubscribeDialog.newInstance(subJumpBean);
            vipDialog.show(getChildFragmentManager(), null);
        }
    }

    /**
     * While stopped, the current frame is copied into playerCover so the picture stays visible
     * while the player resizes. The player's bottom constraint switches between the fullscreen
     * spacer and the normal assist space. The timeline is told both fullscreen and whether the
     * canvas is landscape.
     */
    public final void toggleFullscreen() {
        fullscreen = !fullscreen;
        if (fullscreen) {
            TrackEventUtils.trackEvent("page_flow", "MainEdit_UI", "main_full");
            TrackEventUtils.trackPageEvent("page_flow", "mainedit_ui", "main_full");
            ToastUtils.showToast(getActivity(), R.string.play_full_toast);
        }
        Size size = EditorManager.getEditManager().getDataSource().getCanvas().getSize();
        boolean isLandscape = size.mWidth > size.mHeight;
        if (!playing) {
            if (playerCover != null) {
                playerCover.setVisibility(View.VISIBLE);
                playerCover.setImageBitmap(playerView.getBitmap());
                playerCoverVisible = true;
            }
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(clPlayerContainer);
        if (fullscreen) {
            clPlayerContainer.setBackgroundColor(ResourceUtils.getColor(R.color.player_bg_color));
            constraintSet.connect(R.id.fl_player_background, ConstraintSet.BOTTOM, R.id.viewBgFullScreenBottom, ConstraintSet.TOP);
        } else {
            clPlayerContainer.setBackgroundColor(ResourceUtils.getColor(R.color.background));
            constraintSet.connect(R.id.fl_player_background, ConstraintSet.BOTTOM, R.id.space_player_assist, ConstraintSet.TOP);
        }
        constraintSet.applyTo(clPlayerContainer);
        updateFullscreenLayout();
        timelineView.setFlags(fullscreen, fullscreen && isLandscape);
        refreshCanvasDelayed();
    }

    /**
     * Every status event first calls player.seekTo with the event code and clears both covers.
     * Event 100 finishes renderer setup and may auto-play. Event 104 marks playing. Event 107
     * marks paused and parks the controller at timelineLength - 1. Events 103 and 106 only reset
     * the icon.
     */
    private void onPlayerEvent(long event) {
        if (player != null) {
            player.seekTo((int) event);
        }
        hidePlayerCover();
        showContentCover(false);
        switch ((int) event) {
            case 100:
                player.onRendererInited();
                if (themeMode){
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ThemeActivity){
                        ((ThemeActivity) activity).onPlayerReady();
                    }
                }
                // Auto-play needs the screen to be resumed, so a ready event in the background
                // does not start playback.
                if ((themeMode || templateMode || pendingPlayRefresh) && resumed) {
                    resumePlayback();
                    pendingPlayRefresh = false;
                }
                break;
            case 104:
                paused = false;
                setStopIcon();
                HumanSegManager.INSTANCE.showLagTip();
                break;
            case 107:
                paused = true;
                PlaybackController.getInstance().restartAt((int) (timelineLength - 1L));
                setPlayIcon();
                break;
            case 103:
            case 106:
                setPlayIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the UI thread for each new progress time; updateEditBox then shows or hides the box
     * for the clip under the new time.
     */
    private void onPlayProgress2(long time) {
        seekPlayer(time);
        updateSeekBar(time);
        updateEditBox();
    }

    public final void seekPlayer(long time) {
        player.setVolume(time);
    }

    /**
     * The icons and the playing flag change together, so the play button's toggle logic follows
     * what is displayed.
     */
    public final void setPlayIcon() {
        playing = false;
        if (ivPlay != null) {
            ivPlay.setImageResource(R.drawable.icon20_video_play2);
        }
        if (ivPlayFullscreen != null) {
            ivPlayFullscreen.setImageResource(R.drawable.icon20_video_play2);
        }
    }

    public final void setStopIcon() {
        playing = true;
        if (ivPlay != null) {
            ivPlay.setImageResource(R.drawable.icon20_video_stop2);
        }
        if (ivPlayFullscreen != null) {
            ivPlayFullscreen.setImageResource(R.drawable.icon20_video_stop2);
        }
    }

    /**
     * The cover is faded from the handler's thread; once onDestroyView has nulled the handler,
     * nothing is posted.
     */
    private void onRedoRefresh() {
        Handler handler = messageHandler;
        if (handler != null) {
            handler.post(() -> showContentCover(false));
        }
    }

    private void onUndoRefresh() {
        Handler handler = messageHandler;
        if (handler != null) {
            handler.post(() -> showContentCover(false));
        }
    }

    public final void updatePlayerCanvas() {
        if (EditorManager.getEditManager().getDataSource() != null && EditorManager.getEditManager().getDataSource().getCanvas() != null) {
            updateCanvasSize(EditorManager.getEditManager().getDataSource().getCanvas().getSize());
        }
    }

    /**
     * Turning mask mode on draws the mask from the current clip. Turning it off hides the mask and
     * schedules the box back for the current clip.
     */
    public void setMaskMode(boolean mode) {
        maskMode = mode;
        if (mode) {
            updateMaskView();
        } else {
            hideMaskView();
            updateEditBoxVisibility();
        }
    }

    public void setAlphaClip(Clip alphaClip) {
        this.alphaClip = alphaClip;
        if (alphaClip != null) {
            alpha = alphaClip.getAlpha();
        }
    }

    /**
     * Restores the alpha saved by setAlphaClip before returning the clip.
     */
    public Clip getAlphaClip() {
        if (alphaClip != null) {
            alphaClip.setAlpha(alpha);
        }
        return alphaClip;
    }

    /**
     * Lays the mask view over the current media clip. Its transform comes from the clip's key
     * frame at the playhead, or from the static transform. Its size comes from the cropped video
     * fitted into the player, and its own shape comes from mask key frames or the stored mask
     * values.
     */
    public final void updateMaskView() {
        if (!(currentClip instanceof MediaClip)) {
            return;
        }
        if (currentClip.getTransformScale() == null
                || currentClip.getTransformCenter() == null)
            return;

        if (maskView == null) return;

        setEditBoxVisible(false);
        final int maskType = ClipMaskHelper.getMaskTypeOfClip(currentClip.getMid());
        maskView.setVisibility(View.VISIBLE);

        // With key frames, a missing scale defaults to 1x1 and a missing center to a default
        // PointF. Translation is the center offset from 0.5 times the player size; for example
        // center x 0.75 on a 1000-wide player moves the view right by 250.
        if (!CollectionUtils.isEmpty(currentClip.getKeyFrameInfoList())) {
            SizeF scale = currentClip.getCurrentKeyFrameScale();
            if (scale == null) {
                scale = new SizeF(1.0, 1.0);
            }
            PointF point = currentClip.getCurrentKeyFrameCenter();
            if (point == null) {
                point = new PointF();
            }
            double rotate = currentClip.getCurrentKeyFrameRotate();
            maskView.setRotation((float) rotate);
            maskView.setTranslationX((float) ((point.x - 0.5) * playerView.getWidth()));
            maskView.setTranslationY((float) ((point.y - 0.5) * playerView.getHeight()));
            maskView.setScaleX(scale.mWidth);
            maskView.setScaleY(scale.mHeight);
        } else {
            maskView.setRotation((float) currentClip.getTransformAngle());
            if (currentClip.getTransformCenter() != null) {
                maskView.setTranslationX((float) ((currentClip.getTransformCenter().x - 0.5) * playerView.getWidth()));
                maskView.setTranslationY((float) ((currentClip.getTransformCenter().y - 0.5) * playerView.getHeight()));
            }
            if (currentClip.getTransformScale() != null) {
                maskView.setScaleX(currentClip.getTransformScale().mWidth);
                maskView.setScaleY(currentClip.getTransformScale().mHeight);
            }
        }

        // A missing video size counts as 1x1; a crop rect scales both sides by its fractions.
        Size videoSize = ((MediaClip) currentClip).getVideoSize();
        int videoWidth = videoSize == null ? 1 : videoSize.mWidth;
        int videoHeight = videoSize == null ? 1 : videoSize.mHeight;
        if (((MediaClip) currentClip).getCropRect() != null) {
            videoWidth = (int) (videoWidth * ((MediaClip) currentClip).getCropRect().width);
            videoHeight = (int) (videoHeight * ((MediaClip) currentClip).getCropRect().height);
        }
        maskView.setMaskMenuType(maskType);
        int projectWidth = playerView.getWidth();
        int projectHeight = playerView.getHeight();
        // Fits the video into the player. Example: a 1000x1000 player and 1920x1080 video give 1.0
        // < 1.78, so projectHeight becomes round(1080 * 1000 / 1920), which is 563, and
        // projectWidth stays 1000.
        if (projectWidth * 1.0F / projectHeight < videoWidth * 1.0F / videoHeight) {
            projectHeight = Math.round(videoHeight * projectWidth * 1.0F / videoWidth);
        } else {
            projectWidth = Math.round(videoWidth * projectHeight * 1.0F / videoHeight);
        }

        // The mask's base size is the fitted short side, 563 in the example above, for landscape
        // video and the fitted width otherwise.
        int minSize = videoWidth > videoHeight ? projectHeight : projectWidth;
        double[] resultScale = ClipMaskHelper.INSTANCE.computeMaskScale((MediaClip) currentClip, ((MediaClip) currentClip).getMaskScaleX(), ((MediaClip) currentClip).getMaskScaleY());
        double scaleX = resultScale[0];
        double scaleY = resultScale[1];
        double centerX = ((MediaClip) currentClip).getMaskCenterX();
        double centerY = ((MediaClip) currentClip).getMaskCenterY();
        double rotate = ((MediaClip) currentClip).getMaskAngle();

        // Mask key frames override the stored mask scale, center and angle with the values at the
        // playhead.
        if (!CollectionUtils.isEmpty(((MediaClip) currentClip).getMaskKeyFrameInfoList())) {
            SizeF scale = ((MediaClip) currentClip).getCurrentMaskKeyFrameScale();
            PointF point = ((MediaClip) currentClip).getCurrentMaskKeyFrameCenter();

            rotate = ((MediaClip) currentClip).getCurrentMaskKeyFrameRotate();
            resultScale = ClipMaskHelper.INSTANCE.computeMaskScale((MediaClip) currentClip, scale.mWidth, scale.mHeight);

            scaleX = resultScale[0];
            scaleY = resultScale[1];
            centerX = point.x;
            // key frame centers use the opposite vertical direction
            centerY = 1.0 - point.y;
        }

        // Example: a base of 563 with mask scale 0.5 by 1.0 gives a 281 by 563 mask.
        double size = minSize;
        maskView.setMaskParams((int) (size * scaleX), (int) (size * scaleY),
                minSize, minSize, (float) scaleX, (float) scaleY, (float) rotate, (float) centerX, (float) centerY,
                projectWidth, projectHeight, (float) ((MediaClip) currentClip).getMaskBlurStrength());
    }

    public final void hideMaskView() {
        if (maskView == null) return;
        maskView.setVisibility(View.GONE);
    }

    private void showFps(int fps) {
        if (mTvFps != null) {
            mTvFps.setText("fps = " + fps);
        }
    }

    /**
     * Observers are bound to this fragment's lifecycle, so they stop with it. undo_redo_state
     * reads canUndo and canRedo again at the moment the event arrives.
     */
    public final void observeLiveEvents() {
        LiveEventBus.get("remove_watermark_trail").observe(this, o -> showWatermark(o));

        LiveEventBus.get("pro_remove_watermark_purchased").observe(this, o -> hideWatermark(o));

        LiveEventBus.get("event_sky_replace_progress", Boolean.class).observe(this, isReplacing -> showSkyReplaceProgress(isReplacing));

        LiveEventBus.get("init_timeline", Boolean.class).observe(this, isInit -> onTimelineInit(isInit));

        LiveEventBus.get("pro_feature_add", Boolean.class).observe(this, isPro -> onProFeatureChanged(isPro));

        LiveEventBus.get("undo_redo_state").observe(this, o -> {
            ivUndo.setEnabled(EditorManager.getEditManager().canUndo());
            ivRedo.setEnabled(EditorManager.getEditManager().canRedo());
        });
    }

    private void showWatermark(Object o) {
        ivWatermark.setVisibility(View.VISIBLE);
    }

    private void hideWatermark(Object o) {
        ivWatermark.setVisibility(View.GONE);
    }

    private void showSkyReplaceProgress(Boolean isReplacing) {
        tvSkyReplaceProgress.setVisibility(isReplacing ? View.VISIBLE : View.GONE);
    }

    private void onTimelineInit(Boolean isInit) {
        attachDataSource();
    }

    private void onProFeatureChanged(Boolean isPro) {
        if (ProFeatureManager.getInstance().hasWatermarkTrailFeature()) {
            ivWatermark.setVisibility(View.GONE);
        }
    }

    /**
     * Theme mode, a missing button or hidden editing leave the button untouched. A MainActivity
     * that hides key frames forces it gone. Otherwise it uses the same clip and playhead test as
     * refreshControls.
     */
    public final void updateKeyFrameButton() {
        if (themeMode) return;
        if (keyFrameButton == null || editBoxHidden) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity && ((MainActivity) activity).isKeyFrameButtonHidden()) {
            keyFrameButton.setVisibility(View.GONE);
            return;
        }

        boolean showKeyFrame = false;
        if (currentClip != null && currentClip.isKeyFrameAddable()) {
            long time = PlaybackController.getInstance().getCurrentPosition();
            if (player != null && player.getTotalCount() < 1 && currentClip.getPosition() <= time && currentClip.getPosition() + currentClip.getTrimLength() > time) {
                showKeyFrame = true;
            }
        }
        keyFrameButton.setVisibility(showKeyFrame ? View.VISIBLE : View.GONE);
    }

    /**
     * An index of 0 or more means the playhead sits on a key frame, so the button offers removal;
     * -1 offers adding. The index is also stored in the editor for onKeyFrameAction.
     */
    @Override
    public void onKeyFrameIndexChanged(int index) {
        if (keyFrameButton != null) {
            keyFrameButton.setImageResource(index >= 0 ? R.drawable.ic_frame_cut_normal : R.drawable.ic_frame_add_normal);
        }
        EditorManager.getEditManager().setKeyFrameIndex(index);
    }

    /**
     * Removes the selected key frame when one is selected. Otherwise it adds one at the
     * presenter's play position, showing the key frame guide in MainActivity before the clip's
     * first one. Either way one undo step is pushed and the timeline is synced.
     */
    public final void onKeyFrameAction() {
        if (EditorManager.getEditManager().getSelectedKeyFrameIndex() >= 0) {
            KeyFrameUtils.removeKeyFrame(currentClip, EditorManager.getEditManager().getSelectedKeyFrameIndex());
            KeyFrameUtils.updateKeyFrameState(currentClip, false);
        } else {
            if (!KeyFrameUtils.hasKeyFrames(currentClip)) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    GuideManager.getInstance().showKeyframeGuide((MainActivity) activity);
                }
            }
            KeyFrameUtils.addKeyFrame(currentClip, mPresenter.getPlayPosition());
        }
        EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.key_frame));
        EditorManager.getEditManager().syncNle(false);
        LiteTrackManager.getInstance().trackAction("keyframe", 0, "middle", "overall", false);
    }

    /**
     * Pauses playback so the drag edits a still frame, then applies a non-final transform.
     */
    @Override
    public void onMoveStart(float x_, float y_, float width, float height, float sx, float sy, float degree, float padding) {
        dragging = true;
        gestureActive = true;
        if (playing) {
            pausePlayback();
        }
        applyTransform(x_, y_, width, height, sx, sy, degree, padding, false);
    }

    /**
     * Applies the final transform, which pushes the undo step. gestureActive is released 100 ms
     * later so motion callbacks produced by the final sync do not re-lay the box.
     */
    @Override
    public void onMoveEnd(float x_, float y_, float width, float height, float sx, float sy, float degree, float padding) {
        if (playing) {
            pausePlayback();
        }
        applyTransform(x_, y_, width, height, sx, sy, degree, padding, true);
        dragging = false;
        if (messageHandler != null) {
            messageHandler.postDelayed(() -> resetGestureActive(), 100L);
        }
    }

    /**
     * Ignores non-positive scales, drags when no clip is current, and drags for a clip other than
     * editingClip. Example of pinch logging on a main-track clip: the first move records 1.0, and
     * a final scale of 1.5 logs pinch-out.
     */
    public final void applyTransform(float x_, float y_, float width, float height, float sx, float sy, float degree, float padding, boolean isFinal) {
        if (sx <= 0.0F) return;
        Clip clip = EditorManager.getEditManager().getDataSource().getClipBy(player.getCurrentIndex());
        if (clip == null) return;
        if (this.editingClip != null && this.editingClip.getMid() != clip.getMid()) {
            return;
        }
        if (isFinal) {
            if (clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                double scale = sx;
                if (scale > lastPinchScale) {
                    TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_pinch_out");
                } else if (scale < lastPinchScale) {
                    TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_pinch_in");
                }
            }
            lastPinchScale = -1.0;
        } else {
            if (lastPinchScale == -1.0) {
                lastPinchScale = sx;
            }
        }
        // Without key frames, type 18 clips only move vertically with x pinned to 0.5, while other
        // clips take center, uniform scale sx and angle. With key frames a clip key frame is
        // written at the playhead with sy for both scales.
        if (!KeyFrameUtils.hasKeyFrames(currentClip)) {
            if (currentClip.getType() == 18) {
                clip.setTransformCenter(new PointF(0.5, y_));
            } else {
                clip.setTransformCenter(new PointF(x_, y_));
                clip.setTransformScale(new SizeF(sx, sx));
                clip.setTransformAngle(degree);
            }
            // A level-9999 clip dragged in watermark edit mode is previewed with syncTimeline
            // only, even on the final move, so no undo step is pushed.
            if (clip.getLevel() == 9999 && getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isWatermarkEditMode()) {
                EditorManager.getEditManager().syncTimeline(false);
                return;
            }
        } else {
            KeyFrameUtils.addClipKeyFrameAtPlayhead(currentClip, sy, sy, degree, x_, y_);
        }
        // Intermediate moves preview with syncTimeline. The final move pushes the move undo step
        // and syncs the whole NLE, then may refresh a template box.
        if (isFinal) {
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_move));
            EditorManager.getEditManager().syncNleWithCallback(false, () -> applyKeyFrameAfterMove(clip));
        } else {
            EditorManager.getEditManager().syncTimeline(false);
        }
    }

    /**
     * Only type-12 clips get a follow-up. After the template size query, a TextTemplateClip that
     * has key frames and is still current gets its box rebuilt with animation.
     */
    private void applyKeyFrameAfterMove(Clip clip) {
        if (clip.getType() == 12) {
            EditorManager.getEditManager().queryTextTemplateSize(clip, new Runnable() {
                @Override
                public void run() {
                    if (!(clip instanceof TextTemplateClip) || CollectionUtils.isEmpty(clip.getKeyFrameInfoList())) return;
                    runIfCurrent(clip, new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                updateEditBoxForClip(EditorManager.getEditManager().getClipById(player.getCurrentIndex()), true);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Touches that start inside the first type-18 clip drag it vertically and are consumed. Other
     * touches go to handleTouch, whose hit result decides whether the event is consumed.
     */
    private boolean handleBackgroundTouch(View v, MotionEvent e) {
        hidePlayerCover();

        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            e.getY();
        }

        List<Clip> clips = EditorManager.getEditManager().getClipsByType(18);
        Clip clip = null;
        if (!CollectionUtils.isEmpty(clips)) {
            clip = (ProgressClip) clips.get(0);

            if (clip != null && action == MotionEvent.ACTION_DOWN) {
                transformDragging = isTouchInsideClip(clip, e);
            }
        }
        if (transformDragging) {
            // Example: center y 0.5, a 100-pixel drag on a 1000-pixel player gives 0.6. Results
            // are clamped to [0.05, 0.95] so the clip stays on screen.
            boolean moved = action == MotionEvent.ACTION_MOVE && Math.abs(e.getY() - lastTouchY) > ViewConfiguration.getTouchSlop();
            if (moved) {
                float deltaY = (e.getY() - lastTouchY) / playerView.getHeight();
                double newY = Math.min(0.95, Math.max(0.05, clip.getTransformCenter().y + deltaY));
                clip.setTransformCenter(new PointF(clip.getTransformCenter().x, newY));
                EditorManager.getEditManager().syncTimeline(false);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Releasing or cancelling the drag commits it with syncAndRefresh instead of the
                // live syncTimeline.
                EditorManager.getEditManager().syncAndRefresh();
            }
            if (action != MotionEvent.ACTION_MOVE || moved) {
                lastTouchY = e.getY();
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                transformDragging = false;
            }
            return true;
        }
        lastTouchY = e.getY();
        return handleTouch(e);
    }

    /**
     * Tries tracks from highest effective level down and stops at the first track that reports a
     * hit. The MainActivity filters apply only when both the track-type and clip-type lists are
     * non-empty; otherwise the unfiltered rules in handleTrackTouch are used.
     */
    public final boolean handleTouch(MotionEvent e) {
        if (player == null) return false;
        NonLinearEditingDataSource source = EditorManager.getEditManager().getDataSource();
        if (source == null) {
            return false;
        }

        List<Track> tracks = source.getTracks();
        if (CollectionUtils.isEmpty(tracks)) {
            return false;
        }
        FragmentActivity activity = getActivity();
        List<Integer> trackTypeFilter = null;
        List<Integer> clipTypeFilter = null;

        if (activity != null && getActivity() instanceof MainActivity) {
            trackTypeFilter = ((MainActivity) getActivity()).getTrackTypeFilter();
            clipTypeFilter = ((MainActivity) getActivity()).getClipTypeFilter();
        }

        List<Track> sortedTracks = new ArrayList<>(tracks);
        Collections.sort(sortedTracks, (o1, o2) -> compareTrackLevel(o1, o2));
        for (Track track : sortedTracks) {
            if (track == null || track.getClipCount() <= 0) continue;
            track.getTrackType();
            if (CollectionUtils.isEmpty(trackTypeFilter) || CollectionUtils.isEmpty(clipTypeFilter)) {
                if (handleTrackTouch(e, track)) {
                    return true;
                }
            } else if (handleFilteredTrackTouch(e, track, trackTypeFilter, clipTypeFilter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as handleTrackTouch, but only tracks and clips whose types appear in the filters are
     * hit-tested.
     */
    public final boolean handleFilteredTrackTouch(MotionEvent e, Track track, List<Integer> trackTypeFilter, List<Integer> clipTypeFilter) {
        if (!trackTypeFilter.contains(track.getTrackType())) return false;
        float time = player.getCurrentPosition();
        for (Clip clip : track.getClip()) {
            if (clip == null) continue;
            if (!clipTypeFilter.contains(clip.getType())) continue;
            // A clip counts if the playhead lies in [position, position + trimLength], with the
            // end included here.
            if (clip.getPosition() > time || clip.getPosition() + clip.getTrimLength() < time) continue;
            if (!isTouchInsideClip(clip, e)) continue;
            // Releasing on a level-9999 clip opens the watermark settings. Releasing on a clip
            // other than the current index sends setTrackMuted(mid, true) to the player. Any hit
            // consumes the touch.
            if (e.getAction() == MotionEvent.ACTION_UP && clip.getLevel() == 9999) {
                onWatermarkClicked();
            }
            if (e.getAction() == MotionEvent.ACTION_UP && clip.getMid() != player.getCurrentIndex()) {
                player.setTrackMuted(clip.getMid(), true);
            }
            return true;
        }
        return false;
    }

    /**
     * Only the listed track types take part. The first clip under both playhead and finger wins,
     * with the same release handling as the filtered variant.
     */
    public final boolean handleTrackTouch(MotionEvent e, Track track) {
        int trackType = track.getTrackType();
        boolean supported = trackType == 0
                || trackType == -1
                || trackType == 2
                || trackType == 3
                || trackType == 5
                || trackType == 4
                || trackType == 6
                || trackType == 8;
        if (!supported) {
            return false;
        }
        float time = player.getCurrentPosition();
        for (Clip clip : track.getClip()) {
            if (clip == null) continue;
            if (clip.getPosition() > time || clip.getPosition() + clip.getTrimLength() < time) continue;
            if (!isTouchInsideClip(clip, e)) continue;
            if (e.getAction() == MotionEvent.ACTION_UP && clip.getLevel() == 9999) {
                onWatermarkClicked();
            }
            if (e.getAction() == MotionEvent.ACTION_UP && clip.getMid() != player.getCurrentIndex()) {
                player.setTrackMuted(clip.getMid(), true);
            }
            return true;
        }
        return false;
    }

    /**
     * Box touches are fed to the single-tap detector. Because it returns false for taps, the box
     * still gets its own drag handling.
     */
    private boolean handleEditBoxTouch(View v, MotionEvent e) {
        hidePlayerCover();
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Builds the clip's on-screen rectangle centered in the player, rotates it about the player
     * center and moves it by the clip center's offset from 0.5, then tests the touch point. Text
     * uses its pixel size unscaled. Media and templates fit their video into the player and then
     * apply the clip scale. Type 15 effect clips and progress clips scale the player size.
     */
    public final boolean isTouchInsideClip(Clip clip, MotionEvent e) {
        if (playerView == null) {
            return false;
        }
        if (clip instanceof TextClip) {
            SizeF clipSize = ((TextClip) clip).getSize();
            if (clipSize == null) {
                return false;
            }
            double width = clipSize.mWidth;
            double height = clipSize.mHeight;

            float centerX = (float) clip.getTransformCenter().x;
            float centerY = (float) clip.getTransformCenter().y;
            float rotate = (float) ((TextClip) clip).getTransformAngle();
            if (width == 0.0 || height == 0.0) {
                return false;
            }

            int playerWidth = playerView.getWidth();
            int playerHeight = playerView.getHeight();
            RectF rect = new RectF((float) (playerWidth - width) * 1.0F / 2.0F,
                    (float) (playerHeight - height) * 1.0F / 2.0F,
                    (float) (playerWidth + width) * 1.0F / 2.0F,
                    (float) (playerHeight + height) * 1.0F / 2.0F);

            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, playerWidth >> 1, playerHeight >> 1);
            matrix.postTranslate(playerWidth * (centerX - 0.5F), playerHeight * (centerY - 0.5F));
            matrix.mapRect(rect);
            return rect.contains(e.getX(), e.getY());
        } else if (clip instanceof MediaClip || clip instanceof TextTemplateClip) {
            if (clip.getTransformScale() == null) {
                return false;
            }
            int clipWidth;
            int clipHeight;
            if (clip instanceof MediaClip) {
                if (((MediaClip) clip).getVideoSize() == null) return false;
                clipWidth = ((MediaClip) clip).getVideoSize().mWidth;
                clipHeight = ((MediaClip) clip).getVideoSize().mHeight;
            } else {
                if (((TextTemplateClip) clip).getVideoSize() == null) return false;
                clipWidth = ((TextTemplateClip) clip).getVideoSize().mWidth;
                clipHeight = ((TextTemplateClip) clip).getVideoSize().mHeight;
            }

            if (clipWidth == 0 || clipHeight == 0) {
                return false;
            }

            int playerWidth = playerView.getWidth();
            int playerHeight = playerView.getHeight();

            double scaleX = clip.getTransformScale().mWidth;
            // Example: a 1920x1080 clip in a 1080x608 player gives min(0.5625, 0.563), which is
            // 0.5625, so at scale 1 the rect is 1080x607 before rotation.
            double projectRatio = Math.min(playerWidth * 1.0F / clipWidth, playerHeight * 1.0F / clipHeight);

            int fitWidth = (int) (clipWidth * scaleX * projectRatio);
            int fitHeight = (int) (clipHeight * scaleX * projectRatio);
            RectF rect = new RectF((playerWidth - fitWidth) * 1.0F / 2.0F,
                    (playerHeight - fitHeight) * 1.0F / 2.0F,
                    (fitWidth + playerWidth) * 1.0F / 2.0F,
                    (fitHeight + playerHeight) * 1.0F / 2.0F);

            Matrix matrix = new Matrix();
            matrix.setRotate((float) clip.getTransformAngle(), playerWidth >> 1, playerHeight >> 1);
            if (clip.getTransformCenter() != null) {
                matrix.postTranslate(playerWidth * ((float) clip.getTransformCenter().x - 0.5F), playerHeight * ((float) clip.getTransformCenter().y - 0.5F));
            }
            matrix.mapRect(rect);
            return rect.contains(e.getX(), e.getY());
        } else if (clip instanceof EffectClip && clip.getType() == 15
                || clip instanceof ProgressClip) {

            if (clip.getTransformScale() == null || clip.getTransformCenter() == null) {
                return false;
            }

            float centerX = (float) clip.getTransformCenter().x;
            float centerY = (float) clip.getTransformCenter().y;
            float rotate = (float) clip.getTransformAngle();
            float scaleX = clip.getTransformScale().mWidth;

            int playerWidth = playerView.getWidth();
            int playerHeight = playerView.getHeight();

            double fitWidth = playerWidth * scaleX;
            // Progress clips use four times their height scale, so the touch target is taller than
            // scaleY alone would give.
            double fitHeight = clip instanceof ProgressClip
                    ? (float) playerHeight * clip.getTransformScale().mHeight * 4.0F
                    : playerHeight * scaleX;
            RectF rect = new RectF((float) (playerWidth - fitWidth) * 1.0F / 2.0F,
                    (float) (playerHeight - fitHeight) * 1.0F / 2.0F,
                    (float) (playerWidth + fitWidth) * 1.0F / 2.0F,
                    (float) (playerHeight + fitHeight) * 1.0F / 2.0F);

            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, playerWidth >> 1, playerHeight >> 1);
            matrix.postTranslate(playerWidth * (centerX - 0.5F), playerHeight * (centerY - 0.5F));
            matrix.mapRect(rect);

            return rect.contains(e.getX(), e.getY());
        }
        return false;
    }

    public void setTimelineView(StateListener timelineView) {
        this.timelineView = timelineView;
    }

    /**
     * Returns true when it left fullscreen and false when the preview was not fullscreen.
     */
    public boolean exitFullscreenIfNeeded() {
        if (fullscreen) {
            toggleFullscreen();
            return true;
        }
        return false;
    }

    /**
     * The badge itself is only hidden here when the remote guide flag is on.
     */
    public void hideControlsForWatermark() {
        ivUndo.setVisibility(View.INVISIBLE);
        ivRedo.setVisibility(View.INVISIBLE);
        mScreenChangeImageView.setVisibility(View.INVISIBLE);
        if (RemoteFlags.isGuideEnabled()) {
            ivWatermark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Records the watermark mode before the controls are hidden. In MainActivity it then opens the
     * settings and saves the overlay clip with its alpha for later restore.
     */
    public final void onWatermarkClicked() {
        updateWatermarkMode();
        hideControlsForWatermark();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openWatermarkSetting("manual_watermark");
            setAlphaClip(EditorManager.getEditManager().getOverlayClip());
        }
    }

    public void attachCutoutView(BottomCutoutFragment fragment) {
        if (cutoutView != null) {
            // The cutout fragment receives the view and, when the box exists, the box's current
            // points.
            fragment.bindCutoutView(cutoutView, mBraviNixBox != null ? mBraviNixBox.getPoints() : null);
        }
    }

    public void hideControls(boolean showPlay) {
        ivUndo.setVisibility(View.INVISIBLE);
        ivRedo.setVisibility(View.INVISIBLE);
        ivPlay.setVisibility(showPlay ? View.VISIBLE : View.INVISIBLE);
        mScreenChangeImageView.setVisibility(View.INVISIBLE);
        if (keyFrameButton != null) {
            keyFrameButton.setVisibility(View.GONE);
        }
    }

    /**
     * Places an image as a material clip in the preview's right part. Only the image bounds are
     * decoded. Example: a 200x100 image in a 1000x500 preview takes the second branch: ratio 1000,
     * percent 333.3 / 1000, which is 0.333, offset 0.833 and x 0.833. When the scaled image would
     * reach half the preview height, scale and margins are halved.
     */
    public void setBackgroundImage(String imagePath) {
        if (mBackgroundView == null) return;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        double percent;
        double offset;
        double bitmapWidth = options.outWidth;
        double bitmapHeight = options.outHeight;
        if (bitmapWidth / bitmapHeight > mBackgroundView.getWidth() * 1.0 / mBackgroundView.getHeight()) {
            percent = mBackgroundView.getWidth() > mBackgroundView.getHeight() ? 0.333 : 0.5;
            offset = 1.0 - mBackgroundView.getWidth() * percent * (bitmapHeight / bitmapWidth) / 2.0 / mBackgroundView.getHeight();
        } else {
            double ratio = mBackgroundView.getHeight() * bitmapWidth / bitmapHeight;
            percent = mBackgroundView.getWidth() > mBackgroundView.getHeight() ? mBackgroundView.getWidth() / 3.0 : mBackgroundView.getWidth() / 2.0;
            percent = percent / ratio;
            offset = 1.0 - percent / 2.0;
        }

        double xPos = mBackgroundView.getWidth() > mBackgroundView.getHeight() ? 0.833 : 0.75;
        if (bitmapHeight * percent >= mBackgroundView.getHeight() / 2.0F) {
            percent = percent / 2.0;
            xPos = 1.0 - (1.0 - xPos) / 2.0;
            offset = 1.0 - (1.0 - offset) / 2.0;
        }

        SizeF scale = new SizeF(percent, percent);
        PointF translation = new PointF(xPos, offset);

        currentClip = EditorManager.getEditManager().addMaterialClip(imagePath, scale, translation);
        currentClipId = currentClip.getMid();
        player.setTrackMuted(currentClip.getMid(), false);
    }

    /**
     * Posted, so the badge visibility changes after pending layout work on it.
     */
    public void setBackgroundImage2(int visibility) {
        ivWatermark.post(new Runnable() {
            @Override
            public void run() {
                ivWatermark.setVisibility(visibility);
            }
        });
    }

    public void showCurveSpeed(double minValue, double maxValue) {
        if (null != curveSpeedDurationView) {
            curveSpeedDurationView.setVisibility(View.VISIBLE);
            curveSpeedDurationView.setDurations(minValue, maxValue);
        }
    }

    /**
     * Same sizing as showMediaBox, but uses the pose passed in from a motion callback instead of
     * reading key frames.
     */
    public void showMediaEditBox(MediaClip clip, double posX, double posY, double scale, double rotate) {
        double width = clip.getVideoSize().mWidth * (clip.getCropRect() == null ? 1.0 : clip.getCropRect().width);
        double height = clip.getVideoSize().mHeight * (clip.getCropRect() != null ? clip.getCropRect().height : 1.0);

        double widthRatio = mBackgroundView.getWidth() / width;
        double heightRatio = mBackgroundView.getHeight() / height;
        mBraviNixBox.setScaleRange(0.1F, 10.0F);

        int boxWidth = (int) (width * scale * Math.min(widthRatio, heightRatio));
        int boxHeight = (int) (height * scale * Math.min(widthRatio, heightRatio));
        editingClip = clip;
        mBraviNixBox.setBoxLayout(mBraviNixBox.getWidth(), mBraviNixBox.getHeight(), boxWidth, boxHeight, playerView.getWidth(), playerView.getHeight(), (float) scale, (float) rotate, (float) posX, (float) posY, null);
        syncEditBox(clip);
        mBraviNixBox.setLeftTopDot(true);
        mBraviNixBox.setRightBottomDot(true);
        mBraviNixBox.setBorderAdsorption(false);
        if (clip.getType() == 1 || clip.getType() == 7) {
            mBraviNixBox.setLeftTopDot(false);
            mBraviNixBox.setRightBottomDot(false);
            mBraviNixBox.setBorderAdsorption(true);
        } else if (clip.getType() == 9 || clip.getType() == 16) {
            mBraviNixBox.setBorderAdsorption(true);
        }
        mBraviNixBox.setNeedShowEditInput(false);
        mBraviNixBox.setNeedShowChild(false);
        if (hideLeftTopDot) {
            mBraviNixBox.setLeftTopDot(false);
        }
        mBraviNixBox.invalidate();
    }

    /**
     * Pushes the clip's static transform into the box, with -1 marking missing key frame values.
     * When currentClip has key frames, the playhead key frame's center, scale and rotation are
     * passed as well. The key frame test reads currentClip, while the values come from clip.
     */
    public void syncEditBox(Clip clip) {
        if (clip == null) return;
        if (!KeyFrameUtils.hasKeyFrames(currentClip)) {
            mBraviNixBox.setRealParameter(clip.getTransformCenter().x, clip.getTransformCenter().y, clip.getTransformScale().mWidth, (float) clip.getTransformAngle(), -1.0, -1.0, -1.0, -1.0, false);
        } else {
            PointF center = clip.getCurrentKeyFrameCenter();
            SizeF scale = clip.getCurrentKeyFrameScale();
            mBraviNixBox.setRealParameter(clip.getTransformCenter().x, clip.getTransformCenter().y, clip.getTransformScale().mWidth, (float) clip.getTransformAngle(), center.x, center.y, scale.mWidth, clip.getCurrentKeyFrameRotate(), true);
        }
    }

    /**
     * Template mode only handles type 5 and level-9999 clips, and fullscreen just hides the box.
     * Visibility uses the playhead in [position, position + trimLength). Media clips of type 4 and
     * effects other than type 15 get no box. A template box is only shown, never hidden, here.
     */
    public void updateEditBoxForClip(Clip clip, boolean animate) {
        if (clip == null || player == null || mBraviNixBox == null || playerView == null) return;
        if (templateMode && clip.getType() != 5 && clip.getLevel() != 9999) return;
        if (fullscreen) {
            setEditBoxVisible(false);
            return;
        }
        long time = PlaybackController.getInstance().getCurrentPosition();
        boolean visible = time >= clip.getPosition() && time < clip.getPosition() + clip.getTrimLength();
        if (clip instanceof TextClip) {
            setEditBoxVisible(visible);
            LiveEventBus.get("event_enable_text_size").post(Boolean.TRUE);
            if (visible) {
                showTextEditBox((TextClip) clip, animate);
            }
        } else if (clip instanceof MediaClip) {
            visible = visible && clip.getType() != 4;
            setEditBoxVisible(visible);
            if (visible) {
                if (mBackgroundView == null) return;
                if (((MediaClip) clip).getVideoSize() == null) {
                    return;
                }
                if (((MediaClip) clip).getVideoSize().mWidth == 0 || ((MediaClip) clip).getVideoSize().mHeight == 0) {
                    return;
                }
                showMediaBox((MediaClip) clip, animate);
            }
        } else if (clip instanceof TextTemplateClip) {
            if (visible) {
                setEditBoxVisible(true);
                showTemplateEditBox((TextTemplateClip) clip, animate);
            }
        } else if (clip instanceof EffectClip) {
            visible = visible && clip.getType() == 15;
            setEditBoxVisible(visible);
            if (visible) {
                showEffectEditBox((EffectClip) clip);
            }
        }
    }

    /**
     * Without animation it re-lays the box from its live pose when one exists. With animation the
     * pose comes from the key frame at the playhead or the clip transform, once the text size
     * query has run for the still-current clip.
     */
    public void showTextEditBox(final TextClip clip, boolean animate) {
        mBraviNixBox.setInput(clip.getText());
        mBraviNixBox.setScaleRange(0.1F, 10.0F);

        if (!animate && mBraviNixBox.getRealScale() > 0.0F) {
            float scale = mBraviNixBox.getRealScale();
            float rotate = mBraviNixBox.getAngle();
            float x = mBraviNixBox.getCenterX();
            float y = mBraviNixBox.getCenterY();
            int width = (int) clip.getSize().mWidth;
            int height = (int) clip.getSize().mHeight;
            editingClip = clip;
            mBraviNixBox.setBoxLayout(mBraviNixBox.getWidth(),
                    mBraviNixBox.getHeight(),
                    width,
                    height,
                    playerView.getWidth(),
                    playerView.getHeight(),
                    scale, rotate, x, y, null);
            syncEditBox(clip);
            mBraviNixBox.setNeedShowEditInput(true);
            mBraviNixBox.setNeedShowChild(false);
            mBraviNixBox.setLeftTopDot(true);
            mBraviNixBox.setRightBottomDot(true);
            mBraviNixBox.setBorderAdsorption(false);
            mBraviNixBox.invalidate();
        }

        if (animate) {
            runIfCurrent(clip, new Runnable() {
                @Override
                public void run() {
                    if (player == null || mBraviNixBox == null) return;
                    float rotate;
                    float x;
                    float y;
                    float scale;
                    KeyFrameInfo keyFrameInfo = EditorManager.getEditManager().getKeyFrameInfo(clip, false);
                    if (keyFrameInfo != null) {
                        scale = (float) keyFrameInfo.getScaleX();
                        rotate = (float) keyFrameInfo.getRotate();
                        x = (float) keyFrameInfo.getX();
                        y = (float) keyFrameInfo.getY();
                    } else {
                        scale = clip.getTransformScale().mWidth;
                        rotate = (float) clip.getTransformAngle();
                        x = (float) clip.getTransformCenter().x;
                        y = (float) clip.getTransformCenter().y;
                    }
                    int width = (int) clip.getSize().mWidth;
                    int height = (int) clip.getSize().mHeight;
                    editingClip = clip;

                    mBraviNixBox.setBoxLayout(mBraviNixBox.getWidth(),
                            mBraviNixBox.getHeight(),
                            width,
                            height,
                            playerView.getWidth(),
                            playerView.getHeight(),
                            scale, rotate, x, y, null);
                    syncEditBox(clip);
                    mBraviNixBox.setNeedShowEditInput(true);
                    mBraviNixBox.setNeedShowChild(false);
                    mBraviNixBox.setLeftTopDot(true);
                    mBraviNixBox.setRightBottomDot(true);
                    mBraviNixBox.setBorderAdsorption(false);
                    mBraviNixBox.invalidate();
                }
            });
        }
    }

    /**
     * Runs nothing unless the clip is the player's current index. Text clips pass the runnable as
     * the callback of a text size query; any other clip goes through the template size query.
     */
    public final void runIfCurrent(Clip clip, Runnable runnable) {
        if (player != null && clip != null && clip.getMid() == player.getCurrentIndex()) {
            if (clip instanceof TextClip) {
                EditorManager.getEditManager().queryTextSize(clip, runnable);
            } else {
                EditorManager.getEditManager().queryTextTemplateSize(clip, runnable);
            }
        }
    }

    /**
     * With a positive delay the task is posted on the fragment view and dropped when there is no
     * view. The current-clip check happens when the post fires, not when it is scheduled.
     */
    public void runDelayed(Clip clip, Runnable runnable, long delay) {
        if (delay > 0L) {
            View view = getView();
            if (view == null) {
                return;
            }
            view.postDelayed(() -> runIfCurrentPosted(clip, runnable), delay);
        } else {
            runIfCurrent(clip, runnable);
        }
    }

    private void runIfCurrentPosted(Clip clip, Runnable runnable) {
        runIfCurrent(clip, runnable);
    }

    /**
     * Falls back to CanvasHelper's canvas height before the view has been laid out and still
     * reports 0.
     */
    public int getPlayerHeight() {
        int playerHeight = playerView.getHeight();
        return playerHeight == 0 ? CanvasHelper.INSTANCE.getCanvasHeight() : playerHeight;
    }

    /**
     * Falls back to CanvasHelper's canvas width before the view has been laid out and still
     * reports 0.
     */
    public int getPlayerWidth() {
        int playerWidth = playerView.getWidth();
        return playerWidth == 0 ? CanvasHelper.INSTANCE.getCanvasWidth() : playerWidth;
    }

    private void resetGestureActive() {
        gestureActive = false;
    }

    private void resetCoverAlpha() {
        contentCover.setAlpha(0.0F);
    }

    /**
     * Clearing resumed blocks auto-play on event 100 while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        PlaybackController.getInstance().refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The VIP or trial state may have changed while the screen was away, so the badge is
        // recomputed on return.
        updateWatermarkVisibility();
    }

    /**
     * Unregisters from the controller, renderer and data source, stops playback, and releases
     * HumanSegManager. Pending refresh messages are cancelled and the handler is nulled, so late
     * callbacks that check it do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlaybackController.getInstance().removeCallbackAsync(this);
        RenderManager.getInstance().removeListener(surfaceListener);
        NonLinearEditingDataSource source = EditorManager.getEditManager().getDataSource();
        if (source != null) {
            source.removeClipDataSourceListener(this);
        }
        PlaybackController.getInstance().refresh();
        HumanSegManager.INSTANCE.release();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        gestureDetector = null;
        surfaceListener = null;
    }

    /**
     * Showing only starts while the cover is fully transparent, by highlighting it over the
     * preview. Hiding only runs while coverShown is set and the cover is visible: it fades out
     * after 200 ms over 100 ms, then alpha is forced back to 0.
     */
    public void showContentCover(boolean show) {
        if (contentCover == null) return;
        if (show && contentCover.getAlpha() == 0.0F) {
            HighlightBuilder.with(getActivity())
                    .setCornerRadius(4)
                    .setPadding(20)
                    .setColor(getResources().getColor(R.color.background, null))
                    .build()
                    .attachTo(mBackgroundView)
                    .highlight(contentCover);
            return;
        }
        if (!show && coverShown && contentCover.getAlpha() > 0.0F) {
            contentCover.clearAnimation();
            contentCover.animate().alpha(0.0F).setStartDelay(200L).setDuration(100L).withEndAction(() -> resetCoverAlpha()).start();
            coverShown = false;
        }
    }

    public final void bindSkyReplaceClick() {
        tvSkyReplaceProgress.setOnClickListener(v -> onSkyReplaceClick(v));
    }

    /**
     * Cancelling clears the temporary path, so setCurrentClip keeps the label hidden when this
     * clip is selected again. The id of -1 and the dispatcher cancel stop the running job for the
     * clip.
     */
    @SensorsDataInstrumented
    private void onSkyReplaceClick(View v) {
        if (currentClip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) currentClip;
            SkyReplaceInfo skyReplaceInfo = mediaClip.getSkyReplaceInfo();
            if (null != skyReplaceInfo) {
                skyReplaceInfo.setSkyReplaceId(-1);
                skyReplaceInfo.setSkyReplacePathTemp("");
            }
            SkyReplaceDispatcher.INSTANCE.getInstance().cancelSkyReplace(currentClip.getMid(), currentClip.getMid());
            tvSkyReplaceProgress.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * State 0 shows the percentage; any other state hides the label.
     */
    public void updateSkyReplaceProgress(int state, int percent) {
        if (null != tvSkyReplaceProgress) {
            if (state == 0) {
                tvSkyReplaceProgress.setVisibility(View.VISIBLE);
                tvSkyReplaceProgress.setText(ResourceUtils.getFormattedString(R.string.human_seg_progress, Integer.valueOf(percent)));
            } else {
                tvSkyReplaceProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource source, ModifiedClipRecord record) {
        // Returns until the player view exists, since the UI work below is posted on it.
        if (playerView == null) return;
        // Undo and redo state is read on the calling thread before the post; the step that the
        // sync after this change records is read again on "undo_redo_state".
        boolean canUndo = EditorManager.getEditManager().canUndo();
        boolean canRedo = EditorManager.getEditManager().canRedo();
        playerView.post(() -> onDataSourceChanged(source, canUndo, canRedo, record));
    }

    /**
     * Opens playback if needed, applies the canvas size, recomputes the timeline length and
     * refreshes the seek bar, time text, undo buttons, box and key frame button. The mask is
     * redrawn only when the change did not touch the canvas.
     */
    private void onDataSourceChanged(NonLinearEditingDataSource source, boolean canUndo, boolean canRedo, ModifiedClipRecord record) {
        if (!PlaybackController.getInstance().hasClip()) {
            attachDataSource();
        }
        if (ivUndo == null) {
            return;
        }
        if (source.getCanvas() != null) {
            updateCanvasSize(source.getCanvas().getSize());
        }
        // Main tracks add up their trim lengths; other tracks end at their last clip's position
        // plus its trim length, or just its position when it has no trim range. Tracks at level
        // -9998 are skipped. Example: main clips of 3000 and 4000 give 7000, and an overlay ending
        // at 6000 + 2000 raises the length to 8000.
        timelineLength = 0L;
        for (int i = 0; i < source.getTrackCount(); i++) {
            Track track = source.getTrackByIndex(i);
            synchronized (track.getClip()) {
                if (CollectionUtils.isEmpty(track.getClip()) || track.getLevel() == -9998) continue;
                if (track.getMainTrack()) {
                    long len = 0L;
                    for (Clip clip : track.getClip()) {
                        if (clip == null) continue;
                        len += clip.getTrimLength();
                    }
                    timelineLength = (int) Math.max(len, timelineLength);
                } else {
                    Clip lastClip = track.get(track.getClipCount() - 1);
                    if (lastClip != null) {
                        timelineLength = (int) Math.max(timelineLength, lastClip.getPosition() + (lastClip.getTrimRange() == null ? 0L : lastClip.getTrimLength()));
                    }
                }
            }
        }
        if (tvTimeFullscreen != null) {
            // Keeps the displayed time strictly inside a timeline that may have shrunk.
            if (currentTime >= timelineLength) currentTime = timelineLength - 1L;
            tvTimeFullscreen.setText(TimeFormat.formatDurationRange(currentTime, timelineLength));
        }
        if (player != null) {
            updateSeekBar((int) player.getCurrentPosition());
        }

        ivUndo.setEnabled(canUndo);
        ivRedo.setEnabled(canRedo);
        // Template clips are excluded from this refresh; during a drag the box is left alone so it
        // follows the finger.
        if (!dragging && !themeMode) {
            if (!(currentClip instanceof TextTemplateClip)) {
                sendRefreshDelayed(50L, true);
            }
            updateKeyFrameButton();
        }
        if (!maskEditing && maskMode && record.mEditorCanvas == null) {
            updateMaskView();
        }
    }

    /**
     * Clears the cover shown by toggleFullscreen, once.
     */
    public final void hidePlayerCover() {
        if (playerCoverVisible && playerCover.getVisibility() == View.VISIBLE) {
            if (playerCover != null) {
                playerCover.setVisibility(View.GONE);
                playerCoverVisible = false;
            }
        }
    }

    /**
     * Reads the watermark edit mode before posting, so the state checked is the one at the moment
     * the clip was added.
     */
    @Override
    public void onClipAdded(NonLinearEditingDataSource source, List<Clip> clips) {
        if (getActivity() == null) return;
        boolean isMain = false;
        if (getActivity() instanceof MainActivity) {
            isMain = ((MainActivity) getActivity()).isWatermarkEditMode();
        }
        boolean finalIsMain = isMain;
        getActivity().runOnUiThread(() -> handleClipsAdded(finalIsMain, clips));
    }

    /**
     * A single level-9999 clip added outside watermark edit mode hides the badge, and non-VIP,
     * non-trial users get the trail feature. Playback is opened if no sequence is open yet.
     */
    private void handleClipsAdded(boolean isMain, List<Clip> clips) {
        if (!isMain && clips != null && clips.size() == 1 && clips.get(0).getLevel() == 9999) {
            ivWatermark.setVisibility(View.GONE);

            if (!VipManager.getInstance().isVip() && !ResourceStateManager2.getInstance().isLimitedFreeState()) {
                ProFeatureManager.getInstance().addWatermarkTrailFeature();
            }
        }
        if (!PlaybackController.getInstance().hasClip()) {
            attachDataSource();
        }
    }

    @Override
    public void onClipUpdated(NonLinearEditingDataSource source, List<Clip> clips) {
    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource source, List<Integer> clips) {
        if (getActivity() != null) {
            if (ivWatermark != null) {
                ivWatermark.post(() -> onClipsRemoved(clips));
            }
        }
    }

    /**
     * When the single removed clip is the one recorded in currentClipId outside watermark edit
     * mode, the badge returns unless the trail feature is held.
     */
    private void onClipsRemoved(List<Integer> clips) {
        if (getActivity() == null || ivWatermark == null) return;
        boolean isMain = false;
        if (getActivity() instanceof MainActivity) {
            isMain = ((MainActivity) getActivity()).isWatermarkEditMode();
        } else if (getActivity() instanceof TemplateEditActivity) {
        }
        if (!isMain && clips != null && clips.size() == 1 && currentClipId == clips.get(0)) {
            if (ProFeatureManager.getInstance().hasWatermarkTrailFeature()) {
                ivWatermark.setVisibility(View.GONE);
            } else {
                ivWatermark.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isPlayerReady() {
        return PlaybackController.getInstance().isPrepared();
    }

    public void hideChildBorder() {
        if (mBraviNixBox != null) {
            mBraviNixBox.setNeedShowChild(false);
        }
    }

    @Override
    public void onFpsChanged(int fps) {
        if (!DebugConfig.isDebugMode()) {
            return;
        }
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> showFps(fps));
    }

    /**
     * Passed to the UI thread with the clip's native reference and its new pose.
     */
    @Override
    public void onMotionStatusChanged(int clipRef, double centerX, double centerY, double scaleX, double scaleY, double angle) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> applyMotionStatus(clipRef, centerX, centerY, scaleX, scaleY, angle));
        }
    }

    /**
     * Writes the pose, with the angle converted by AngleUtils, into the model. Then, for the
     * current clip and no active drag, it re-lays a visible box by clip kind or refreshes a
     * visible mask that is not being edited.
     */
    private void applyMotionStatus(int clipRef, double centerX, double centerY, double scaleX, double scaleY, double angle) {
        if (mBraviNixBox == null) {
            return;
        }
        EditorManager.getEditManager().updateClipMotion(clipRef, centerX, centerY, scaleX, scaleY, AngleUtils.convertAngle(angle));
        if (currentClip != null && currentClip.getNativeRef() == clipRef) {
            if (gestureActive) {
                return;
            }
            if (mBraviNixBox.getVisibility() == View.VISIBLE) {
                Clip clip = currentClip;
                if (clip instanceof MediaClip) {
                    showMediaEditBox((MediaClip) clip, centerX, centerY, scaleX, AngleUtils.convertAngle(angle));
                } else if (clip instanceof TextClip) {
                    showTextBox((TextClip) clip, centerX, centerY, scaleX, AngleUtils.convertAngle(angle));
                } else if (clip instanceof TextTemplateClip) {
                    updateEditBoxForClip(clip, false);
                }
            } else if (maskView != null && maskView.getVisibility() == View.VISIBLE && !maskEditing) {
                updateMaskView();
            }
        }
    }

    /**
     * Looks the editing clip up again in the data source and logs by kind. A refused delete shows
     * the at-least-one toast. Level-9999 clips push a remove-watermark undo step, or in watermark
     * edit mode call removeWatermark without one. Type 15 in effect edit mode only previews;
     * everything else pushes a remove-clip undo step.
     */
    @Override
    public void onDelete() {
        if (editingClip == null) return;

        Clip originalClip = EditorManager.getEditManager().getDataSource().getClipBy(editingClip.getMid());
        if (originalClip == null) return;
        if (originalClip instanceof TextClip) {
            TrackEventUtils.trackEvent("Text_Data", "Text_Feature", "text_delete_preview");
            LiteTrackManager.getInstance().trackAction("text_delete", 0, "videoplay", "overall", false);
        } else if (originalClip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
            TrackEventUtils.trackEvent("Clips_Data", "Clips_Feature", "clip_delete_preview");
        } else if (originalClip.getType() == 9 || originalClip.getType() == 16) {
            TrackEventUtils.trackEvent("PIP_Data", "PIP_Feature", "pip_delete_preview");
        }
        if (EditorManager.getEditManager().deleteClip(originalClip)) {
            if ((originalClip.getType() == 2 || originalClip.getType() == 14) && StickerClipController.getInstance().hasClip()) {
                StickerClipController.getInstance().clear();
                LiteTrackManager.getInstance().trackAction("sticker_delete", 0, "videoplay", "sticker", false);
            }
            if ((originalClip.getType() == 12 || originalClip.getType() == 5) && isMainTrackActive()) {
                EditorManager.getEditManager().syncTimeline(false);
            }
            if (originalClip.getLevel() == 9999) {
                if (!isMainVisible()) {
                    EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_remove_watermark));
                    EditorManager.getEditManager().syncNle(false);
                } else {
                    removeWatermark();
                    EditorManager.getEditManager().syncTimeline(false);
                }
                return;
            }
            ProFeatureManager.getInstance().removeFeatureByClip(originalClip.getMid(), true);
            if (originalClip.getType() == 15 && isMainEditMode()) {
                EditorManager.getEditManager().syncTimeline(false);
            } else {
                EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_remove_clip));
                EditorManager.getEditManager().syncAndRefresh();
            }
        } else if (getContext() != null) {
            ToastUtils.showLongToast(getContext(), R.string.delete_clip_failed_cause_at_least_one);
        }
    }

    /**
     * In ThemeActivity a selected index goes to the activity. Otherwise type 12 clips switch their
     * active text and type 5 clips send their text to the editor field; this path needs a
     * MainActivity host.
     */
    @Override
    public void onTextIndexChanged(int index) {
        if (player == null) return;
        if (index >= 0 && getActivity() instanceof ThemeActivity) {
            ((ThemeActivity) getActivity()).selectTextIndex(index);
            return;
        }
        int currentIndex = player.getCurrentIndex();
        Clip clip = EditorManager.getEditManager().getDataSource().getClipBy(currentIndex);
        if (clip == null) return;
        if (clip.getType() == 12) {
            TextTemplateClip templateClip = (TextTemplateClip) clip;
            templateClip.setTextIndex(index);
            ((MainActivity) getActivity()).updateEditText(templateClip.getText(index));
        } else if (clip.getType() == 5) {
            ((MainActivity) getActivity()).updateEditText(((TextClip) clip).getText());
        }
    }

    /**
     * Pauses, then shows the template box with child boxes for every text and only the child
     * borders drawn, using the same sizing as showTemplateEditBox.
     */
    public void showTemplateEdit(final Clip clip) {
        pausePlayback();
        if (mBackgroundView == null) return;
        TextTemplateClip pipClip = (TextTemplateClip) clip;
        if (pipClip.getVideoSize() == null) {
            return;
        }

        if (pipClip.getVideoSize().mWidth == 0 || pipClip.getVideoSize().mHeight == 0) {
            return;
        }

        float scale;
        float rotate;
        float x;
        float y;
        KeyFrameInfo keyFrameInfo = EditorManager.getEditManager().getKeyFrameInfo(clip, false);
        if (keyFrameInfo != null) {
            scale = (float) keyFrameInfo.getScaleX();
            rotate = (float) keyFrameInfo.getRotate();
            x = (float) keyFrameInfo.getX();
            y = (float) keyFrameInfo.getY();
        } else {
            scale = clip.getTransformScale().mWidth;
            rotate = (float) clip.getTransformAngle();
            x = (float) clip.getTransformCenter().x;
            y = (float) clip.getTransformCenter().y;
        }

        double videoWidth = pipClip.getVideoSize().mWidth;
        double videoHeight = pipClip.getVideoSize().mHeight;
        double widthRatio = mBackgroundView.getWidth() / videoWidth;
        double heightRatio = mBackgroundView.getHeight() / videoHeight;

        double mScale;
        mScale = scale * pipClip.getVideoTransformScale().mWidth;
        mBraviNixBox.setScaleRange(0.1F, 10.0F);
        float scale2 = pipClip.getTextTemplateBgScale();

        if (scale2 > mBackgroundView.getWidth() * 1.0F / mBackgroundView.getHeight()) {
            heightRatio = mBackgroundView.getWidth() * 1.0F / scale2 / videoHeight;
        } else {
            widthRatio = mBackgroundView.getHeight() * 1.0F * scale2 / videoWidth;
        }

        int boxWidth = (int) (videoWidth * mScale * Math.min(widthRatio, heightRatio));
        int boxHeight = (int) (videoHeight * mScale * Math.min(widthRatio, heightRatio));

        editingClip = clip;
        mBraviNixBox.setBoxLayout(mBraviNixBox.getWidth(), mBraviNixBox.getHeight(), boxWidth, boxHeight, playerView.getWidth(), playerView.getHeight(), scale, rotate, x, y, pipClip.getShowCenterOffset());
        syncEditBox(clip);
        int textCount = pipClip.getTextCount();
        ArrayList<android.graphics.PointF> rectList = pipClip.getTextRectList();
        mBraviNixBox.setNeedShowChild(true);
        mBraviNixBox.setChildBoxes(textCount, rectList, pipClip.getTextCenterList(), pipClip.getTextScaleList(), pipClip.getTextAngleList(), scale2);
        mBraviNixBox.setOnlyShowChildBorder();
        mBraviNixBox.setLeftTopDot(true);
        mBraviNixBox.setRightBottomDot(true);
        mBraviNixBox.setBorderAdsorption(false);
        mBraviNixBox.invalidate();
        setEditBoxVisible(true);
    }

    /**
     * In ThemeActivity the text clip at currentTime opens the theme text editor instead. Otherwise
     * only type 5 and 12 clips are edited, after MainActivity opens its text menu.
     */
    public void applyTextEdit(String text, int textIndex, boolean isFromSubtitleEdit) {
        if (player == null) return;
        if (getActivity() instanceof ThemeActivity) {
            final Clip clip = EditorManager.getEditManager().getTextClipAt(currentTime);
            ((ThemeActivity) getActivity()).showTextEdit(clip, true);
            return;
        }
        final int currentIndex = player.getCurrentIndex();
        Clip clip = EditorManager.getEditManager().getDataSource().getClipBy(currentIndex);
        if (clip == null) return;
        if (clip.getType() != 5 && clip.getType() != 12) return;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openBottomMenu(2200, 22012, isFromSubtitleEdit);
        }
        if (clip.getType() == 5) {
            applyTextClipText((TextClip) clip, text);
        } else if (clip.getType() == 12) {
            applyTemplateText((TextTemplateClip) clip, text, textIndex);
        }
    }

    /**
     * Skips null or unchanged text, so no empty undo step is pushed. It pauses, sets the text and
     * a font that fits it, records an undo entry named for template text, and syncs.
     */
    public final void applyTemplateText(TextTemplateClip clip, String text, int textIndex) {
        if (text != null && !text.equals(clip.getText(textIndex))) {
            PlaybackController.getInstance().refresh();
            clip.setText(text, textIndex);
            clip.setFontName(TextFontHelper.getInstance().resolveFontForText(text, clip.getFontName(textIndex)), textIndex);
            String info = ResourceUtils.getString(R.string.clip_text_text) + "(" + ResourceUtils.getString(R.string.temp_detail_title) + ")";
            EditorManager.getEditManager().pushUndoName(info);
            EditorManager.getEditManager().syncAndRefresh();
        }
    }

    /**
     * Same as applyTemplateText for a plain text clip, using the clip's single text and font.
     */
    public final void applyTextClipText(TextClip clip, String text) {
        if (text != null && !text.equals(clip.getText())) {
            PlaybackController.getInstance().refresh();
            clip.setText(text);
            clip.setFontName(TextFontHelper.getInstance().resolveFontForText(text, clip.getFontName()));
            EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_add_edit));
            EditorManager.getEditManager().syncAndRefresh();
        }
    }

}
