/*
 * Holds typed references to the four text actions of a LinearLayout menu and builds them from an
 * existing view through bind, which stops at the first missing child.
 */
package ui.giphy.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.soldaza.R;

public final class ActionMenuBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView actionMore;

  @NonNull
  public final TextView actionRemove;

  @NonNull
  public final TextView actionViewGiphy;

  @NonNull
  public final TextView copyLink;

  /**
   * The root arrives twice, as root and rootView, but only the first is stored; bind passes the
   * same object for both.
   */
  public ActionMenuBinding(@NonNull LinearLayout root, @NonNull LinearLayout rootView,
      @NonNull TextView actionMore, @NonNull TextView actionRemove,
      @NonNull TextView actionViewGiphy, @NonNull TextView copyLink) {
    this.root = root;
    this.actionMore = actionMore;
    this.actionRemove = actionRemove;
    this.actionViewGiphy = actionViewGiphy;
    this.copyLink = copyLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActionMenuBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when every child exists.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.gphActionMore;
      TextView actionMore = rootView.findViewById(id);
      if (actionMore == null) {
        break missingId;
      }

      id = R.id.gphActionRemove;
      TextView actionRemove = rootView.findViewById(id);
      if (actionRemove == null) {
        break missingId;
      }

      id = R.id.gphActionViewGiphy;
      TextView actionViewGiphy = rootView.findViewById(id);
      if (actionViewGiphy == null) {
        break missingId;
      }

      id = R.id.gphCopyLink;
      TextView copyLink = rootView.findViewById(id);
      if (copyLink == null) {
        break missingId;
      }

      return new ActionMenuBinding((LinearLayout) rootView, rootView_, actionMore, actionRemove,
          actionViewGiphy, copyLink);
    }
    // Here id holds the id whose lookup returned null, because each step assigns id just before
    // searching and the block is left at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
