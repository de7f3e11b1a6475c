/*
 * Binds an error view in a ConstraintLayout that holds a message, a Lottie loading animation and a
 * retry button, all looked up from an existing view by bind. No inflate method is offered, so the
 * caller must inflate the layout first.
 */
package ui.giphy.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.soldaza.R;

public final class ErrorViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LottieAnimationView loadingAnimation;

  @NonNull
  public final Button retryButton;

  public ErrorViewBinding(@NonNull ConstraintLayout root, @NonNull TextView errorMessage,
      @NonNull LottieAnimationView loadingAnimation, @NonNull Button retryButton) {
    this.root = root;
    this.errorMessage = errorMessage;
    this.loadingAnimation = loadingAnimation;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ErrorViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.errorMessage;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.loadingAnimation;
      LottieAnimationView loadingAnimation = rootView.findViewById(id);
      if (loadingAnimation == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = rootView.findViewById(id);
      if (retryButton == null) {
        break missingId;
      }

      // The root cast happens only after all three lookups succeed; a root of another type throws
      // ClassCastException here.
      return new ErrorViewBinding((ConstraintLayout) rootView, errorMessage, loadingAnimation,
          retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
