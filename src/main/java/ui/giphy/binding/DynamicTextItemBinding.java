/*
 * Binds the views of a dynamic-text item rooted in a ConstraintLayout, either by inflating its
 * layout or from an existing view. inflate always ends in bind, so both paths check the same five
 * required children.
 */
package ui.giphy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.soldaza.R;
import com.giphy.sdk.ui.views.GifView;

public final class DynamicTextItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final View dynamicTextView;

  @NonNull
  public final GifView gifView;

  @NonNull
  public final ImageView loader;

  @NonNull
  public final LinearLayout moreByYouBack;

  /**
   * moreByYouText and rootView are accepted but not kept, so the binding has no field for the text
   * view.
   */
  public DynamicTextItemBinding(@NonNull ConstraintLayout root, @NonNull View dynamicTextView,
      @NonNull GifView gifView, @NonNull ImageView loader, @NonNull LinearLayout moreByYouBack,
      @NonNull TextView moreByYouText, @NonNull ConstraintLayout rootView) {
    this.root = root;
    this.dynamicTextView = dynamicTextView;
    this.gifView = gifView;
    this.loader = loader;
    this.moreByYouBack = moreByYouBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DynamicTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params without adding the
    // view. The view is added by hand below only when attachToParent is true, and a null parent
    // with true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.gph_dynamic_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicTextItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.dynamicTextView;
      View dynamicTextView = rootView.findViewById(id);
      if (dynamicTextView == null) {
        break missingId;
      }

      id = R.id.gifView;
      GifView gifView = rootView.findViewById(id);
      if (gifView == null) {
        break missingId;
      }

      id = R.id.loader;
      ImageView loader = rootView.findViewById(id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.moreByYouBack;
      LinearLayout moreByYouBack = rootView.findViewById(id);
      if (moreByYouBack == null) {
        break missingId;
      }

      id = R.id.moreByYouText;
      // moreByYouText must exist for bind to succeed, even though the binding does not store it.
      TextView moreByYouText = rootView.findViewById(id);
      if (moreByYouText == null) {
        break missingId;
      }

      // The root is cast only after all five children are found, so a wrong root type shows up as
      // ClassCastException rather than as a missing-view error.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      return new DynamicTextItemBinding((ConstraintLayout) rootView, dynamicTextView, gifView,
          loader, moreByYouBack, moreByYouText, rootView_);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
