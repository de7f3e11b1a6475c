/*
 * Connects a PlayFragment to the views in its inflated layout. The constructor looks up each view
 * by id, stores it in a field of the fragment, and gives eight of them debounced click listeners
 * that all call the fragment's onClickEvent. unbind then reverses this by clearing the fragment's
 * fields and removing those listeners. Each instance binds once in its constructor and may be
 * unbound only once.
 */
package com.soldaza.phone.ui.edit.fragment;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.clip.speed.CurveSpeedDurationView;
import com.soldaza.phone.ui.edit.cutout.CutoutView;
import com.soldaza.phone.ui.view.MaskView;
import com.soldaza.phone.ui.view.PlayerEditBoxView;

public class PlayFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and that null is how a second unbind is detected.
   */
  public PlayFragment target;

  /**
   * This field and the seven like it keep the clickable views so unbind can detach their listeners
   * after the fragment's fields have been cleared.
   */
  public View videoPlayView;

  public View undoView;

  public View redoView;

  public View screenChangeView;

  public View playFullscreenView;

  public View exitFullscreenView;

  public View watermarkView;

  public View playerBackView;

  @UiThread
  public PlayFragment_ViewBinding(final PlayFragment target, View source) {
    this.target = target;

    View view;
    target.clPlayerContainer = Utils.findRequiredViewAsType(source, R.id.cl_player_container, "field 'clPlayerContainer'", ConstraintLayout.class);
    target.playerView = Utils.findRequiredViewAsType(source, R.id.texturePlayer, "field 'playerView'", TextureView.class);
    // Views that need both a field and a listener are found once as plain Views, cast for the
    // field, and then kept in a binding field.
    view = Utils.findRequiredView(source, R.id.btn_video_play, "field 'ivPlay' and method 'onClickEvent'");
    target.ivPlay = Utils.castView(view, R.id.btn_video_play, "field 'ivPlay'", ImageView.class);
    videoPlayView = view;
    // The debouncing listener ignores clicks until the re-enable it posts to the main thread has
    // run, so a quick double tap calls onClickEvent only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Each button sends its click to this same method and passes the clicked view as the
        // argument.
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_undo, "field 'ivUndo' and method 'onClickEvent'");
    target.ivUndo = Utils.castView(view, R.id.btn_undo, "field 'ivUndo'", ImageView.class);
    undoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_redo, "field 'ivRedo' and method 'onClickEvent'");
    target.ivRedo = Utils.castView(view, R.id.btn_redo, "field 'ivRedo'", ImageView.class);
    redoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_video_screen, "field 'mScreenChangeImageView' and method 'onClickEvent'");
    target.mScreenChangeImageView = Utils.castView(view, R.id.btn_video_screen, "field 'mScreenChangeImageView'", ImageView.class);
    screenChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPlayFullscreen, "field 'ivPlayFullscreen' and method 'onClickEvent'");
    target.ivPlayFullscreen = Utils.castView(view, R.id.ivPlayFullscreen, "field 'ivPlayFullscreen'", ImageView.class);
    playFullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    target.clCenterNavigation = Utils.findRequiredViewAsType(source, R.id.cl_center_navigation, "field 'clCenterNavigation'", ConstraintLayout.class);
    target.groupFullscreen = Utils.findRequiredViewAsType(source, R.id.groupFullscreen, "field 'groupFullscreen'", Group.class);
    target.seekBarFullscreen = Utils.findRequiredViewAsType(source, R.id.seekBarFullscreen, "field 'seekBarFullscreen'", SeekBar.class);
    target.tvTimeFullscreen = Utils.findRequiredViewAsType(source, R.id.tvTimeFullscreen, "field 'tvTimeFullscreen'", TextView.class);
    target.mBraviNixBox = Utils.findRequiredViewAsType(source, R.id.pebv_player_edit_box, "field 'mBraviNixBox'", PlayerEditBoxView.class);
    // This is an optional lookup, so maskView is null when the layout has no maskView id, and
    // fragment code must allow for that.
    target.maskView = Utils.findOptionalViewAsType(source, R.id.maskView, "field 'maskView'", MaskView.class);
    target.mBackgroundView = Utils.findRequiredViewAsType(source, R.id.fl_player_background, "field 'mBackgroundView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_remove_watermark, "field 'ivWatermark' and method 'onClickEvent'");
    target.ivWatermark = Utils.castView(view, R.id.iv_remove_watermark, "field 'ivWatermark'", ImageView.class);
    watermarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivExitFullscreen, "field 'mExitFullScreenImageView' and method 'onClickEvent'");
    target.mExitFullScreenImageView = Utils.castView(view, R.id.ivExitFullscreen, "field 'mExitFullScreenImageView'", ImageView.class);
    exitFullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    target.mTvFps = Utils.findRequiredViewAsType(source, R.id.tv_player_fps_test, "field 'mTvFps'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPlayerBack, "field 'ivPlayerBack' and method 'onClickEvent'");
    // This is assigned without a cast, so ivPlayerBack keeps the plain View type from the lookup.
    target.ivPlayerBack = view;
    playerBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickEvent(v);
      }
    });
    target.cutoutView = Utils.findRequiredViewAsType(source, R.id.cutout_view, "field 'cutoutView'", CutoutView.class);
    // curveSpeedDurationView is optional like maskView and may stay null.
    target.curveSpeedDurationView = Utils.findOptionalViewAsType(source, R.id.curve_speed_duration_view, "field 'curveSpeedDurationView'", CurveSpeedDurationView.class);
    target.tvSkyReplaceProgress = Utils.findRequiredViewAsType(source, R.id.tv_sky_replace_progress, "field 'tvSkyReplaceProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    PlayFragment target = this.target;
    // A second unbind fails here instead of failing later on null listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the views be collected while the fragment instance is
    // still alive.
    target.clPlayerContainer = null;
    target.playerView = null;
    target.ivPlay = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.mScreenChangeImageView = null;
    target.ivPlayFullscreen = null;
    target.clCenterNavigation = null;
    target.groupFullscreen = null;
    target.seekBarFullscreen = null;
    target.tvTimeFullscreen = null;
    target.mBraviNixBox = null;
    target.maskView = null;
    target.mBackgroundView = null;
    target.ivWatermark = null;
    target.mExitFullScreenImageView = null;
    target.mTvFps = null;
    target.ivPlayerBack = null;
    target.cutoutView = null;
    target.curveSpeedDurationView = null;
    target.tvSkyReplaceProgress = null;

    // The anonymous listeners capture the fragment, so removing them breaks the path from these
    // views back to it. Each click view was found as a required view, so none of these fields is
    // null here on the first unbind.
    videoPlayView.setOnClickListener(null);
    videoPlayView = null;
    undoView.setOnClickListener(null);
    undoView = null;
    redoView.setOnClickListener(null);
    redoView = null;
    screenChangeView.setOnClickListener(null);
    screenChangeView = null;
    playFullscreenView.setOnClickListener(null);
    playFullscreenView = null;
    watermarkView.setOnClickListener(null);
    watermarkView = null;
    exitFullscreenView.setOnClickListener(null);
    exitFullscreenView = null;
    // This is the last listener detached; the binding then holds no views or fragment.
    playerBackView.setOnClickListener(null);
    playerBackView = null;
  }
}
