/*
 * Inflates the grid layout straight into a caller-supplied parent and binds its
 * SmartGridRecyclerView, using the parent itself as the binding root.
 */
package ui.giphy.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.soldaza.R;
import com.giphy.sdk.ui.universallist.SmartGridRecyclerView;

import java.util.Objects;

public final class GridViewBinding implements ViewBinding {
  @NonNull
  public final View root;

  @NonNull
  public final SmartGridRecyclerView gifsRecycler;

  public GridViewBinding(@NonNull View root, @NonNull SmartGridRecyclerView gifsRecycler) {
    this.root = root;
    this.gifsRecycler = gifsRecycler;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static GridViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with a NullPointerException whose message is "parent", before any
    // inflation.
    Objects.requireNonNull(parent, "parent");
    // The inflated content is attached to parent and the return value is ignored. bind then
    // searches the whole parent, so the binding root is the parent, and another gifsRecycler
    // already under it could be found instead.
    inflater.inflate(R.layout.gph_grid_view, parent);
    return bind(parent);
  }

  @NonNull
  public static GridViewBinding bind(@NonNull View rootView) {
    // Looks up the required child; if it is missing, it is reported by its resource name.
    int id;
    missingId: {
      id = R.id.gifsRecycler;
      SmartGridRecyclerView gifsRecycler = rootView.findViewById(id);
      if (gifsRecycler == null) {
        break missingId;
      }

      return new GridViewBinding(rootView, gifsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
