/*
 * Binds a preview item whose ConstraintLayout root holds a GifView and a sound icon. inflate
 * delegates to bind, which requires both children but keeps only the GifView.
 */
package ui.giphy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.soldaza.R;
import com.giphy.sdk.ui.views.GifView;

public final class SmartVideoPreviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final GifView gifView;

  /**
   * rootView and soundIcon are accepted but not stored, so the binding exposes only root and
   * gifView.
   */
  public SmartVideoPreviewBinding(@NonNull ConstraintLayout root, @NonNull GifView gifView,
      @NonNull ConstraintLayout rootView, @NonNull ImageView soundIcon) {
    this.root = root;
    this.gifView = gifView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SmartVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached so the parent's layout params apply, and it is attached by
    // hand only when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.gph_smart_video_preview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmartVideoPreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.gifView;
      GifView gifView = rootView.findViewById(id);
      if (gifView == null) {
        break missingId;
      }

      // The cast sits between the two lookups: a missing gifView is reported first, but a root
      // that is not a ConstraintLayout throws ClassCastException before soundIcon is checked.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.soundIcon;
      ImageView soundIcon = rootView.findViewById(id);
      if (soundIcon == null) {
        break missingId;
      }

      return new SmartVideoPreviewBinding((ConstraintLayout) rootView, gifView, rootView_,
          soundIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
