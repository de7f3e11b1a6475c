/*
 * Shows the items of a PackageItemSource as a RecyclerView list, with one inflated row per item
 * holding a cover image loaded through Glide and a language name. The count and each item are read
 * from the source at bind time rather than copied, so the owner must call notifyDataSetChanged
 * after the source changes.
 */
package ui.market.transition;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;

import app.market3.PackageItemSource;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionHolder> {

  /**
   * Read on every count and bind; may be null, in which case the list is empty.
   */
  public final PackageItemSource dataSource;

  public TransitionAdapter(PackageItemSource dataSource) {
    this.dataSource = dataSource;
  }

  @NonNull
  @Override
  public TransitionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new TransitionHolder(parent);
  }

  @Override
  public void onBindViewHolder(@NonNull TransitionHolder holder, int position) {
    holder.bindItem(dataSource, position);
  }

  @Override
  public int getItemCount() {
    return dataSource == null ? 0 : dataSource.getItemCount();
  }

  public class TransitionHolder extends RecyclerView.ViewHolder {

    public final ImageView coverView;
    public final TextView nameView;

    public TransitionHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_market_detail_transition, parent, false));
      coverView = itemView.findViewById(R.id.iv_market_detail_transition_cover);
      nameView = itemView.findViewById(R.id.tv_market_detail_transition_name);
    }

    /**
     * Every call sets the selection state, so a recycled row that showed position 0 loses its
     * selected look when it is rebound to another position.
     */
    public final void bindItem(@NonNull PackageItemSource dataSource, int position) {
      MarkCloudPackageBean.MarkCloudPackageItemBean item = dataSource.getItem(position);
      // A null item clears the holder's previous cover and name, since recycled views would
      // otherwise keep them.
      if (item != null) {
        // Glide ties the request to coverView, so rebinding the holder replaces any earlier load
        // for the same view.
        Glide.with(coverView.getContext())
            .load(item.getImageUrl())
            .centerCrop()
            .into(coverView);
        nameView.setText(item.getLanguageName());
      } else {
        // Clearing cancels a pending load that could otherwise finish later and put an old cover
        // back into the emptied row.
        Glide.with(coverView.getContext()).clear(coverView);
        coverView.setImageDrawable(null);
        nameView.setText(null);
      }
      // Only the first item is shown as selected
      itemView.setSelected(position == 0);
    }
  }
}
