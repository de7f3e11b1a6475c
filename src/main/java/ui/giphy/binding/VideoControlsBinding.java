/*
 * Binds video playback controls from an existing view: a controls container, forward and rewind
 * Lottie icons, a DefaultTimeBar progress bar, a seek overlay and a sound button. bind looks up
 * all six children and keeps each one as a field. There is no inflate method, so the caller must
 * inflate the layout first.
 */
package ui.giphy.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.soldaza.R;
import com.google.android.exoplayer2.ui.DefaultTimeBar;

public final class VideoControlsBinding implements ViewBinding {
  /**
   * root is a plain View, so unlike most of the other bindings no cast is made and any root type
   * is accepted.
   */
  @NonNull
  public final View root;

  @NonNull
  public final ConstraintLayout controls;

  @NonNull
  public final LottieAnimationView forwardIcon;

  @NonNull
  public final DefaultTimeBar progressBar;

  @NonNull
  public final LottieAnimationView rewindIcon;

  @NonNull
  public final View seekOverlay;

  @NonNull
  public final ImageButton soundButton;

  public VideoControlsBinding(@NonNull View root, @NonNull ConstraintLayout controls,
      @NonNull LottieAnimationView forwardIcon, @NonNull DefaultTimeBar progressBar,
      @NonNull LottieAnimationView rewindIcon, @NonNull View seekOverlay,
      @NonNull ImageButton soundButton) {
    this.root = root;
    this.controls = controls;
    this.forwardIcon = forwardIcon;
    this.progressBar = progressBar;
    this.rewindIcon = rewindIcon;
    this.seekOverlay = seekOverlay;
    this.soundButton = soundButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static VideoControlsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The six lookups run in declaration order, so with several children absent the exception
    // names the earliest one; for example, a missing progressBar is reported even if soundButton
    // is also gone.
    missingId: {
      id = R.id.controls;
      ConstraintLayout controls = rootView.findViewById(id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.forwardIcon;
      LottieAnimationView forwardIcon = rootView.findViewById(id);
      if (forwardIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      DefaultTimeBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rewindIcon;
      LottieAnimationView rewindIcon = rootView.findViewById(id);
      if (rewindIcon == null) {
        break missingId;
      }

      id = R.id.seekOverlay;
      View seekOverlay = rootView.findViewById(id);
      if (seekOverlay == null) {
        break missingId;
      }

      id = R.id.soundButton;
      ImageButton soundButton = rootView.findViewById(id);
      if (soundButton == null) {
        break missingId;
      }

      // rootView is passed through without a cast, so this bind can fail only on a missing child.
      return new VideoControlsBinding(rootView, controls, forwardIcon, progressBar, rewindIcon,
          seekOverlay, soundButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
