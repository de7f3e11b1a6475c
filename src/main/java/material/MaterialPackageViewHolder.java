/*
 * Shows a package cell's download state through the view's alpha. The cell is opaque when
 * downloaded and at DIMMED when paused or not downloaded, and its alpha rises with progress.
 * Selection maps onto the view's selected state.
 */
package material;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.download.item.CommonResourceItemHolder;
import app.download.item.SelectParams;

/**
 * One cell of the material package grid: dimmed until its package is downloaded, marked while it
 * is the selected one.
 */
public final class MaterialPackageViewHolder extends CommonResourceItemHolder {

    private static final float DIMMED = 0.5f;

    public MaterialPackageViewHolder(View itemView, LifecycleOwner lifecycleOwner) {
        super(itemView, lifecycleOwner);
    }

    public void onRecycled() {
        recycle();
    }

    @Override
    public void showDownloaded() {
        itemView.setAlpha(1f);
    }

    @Override
    public void showDownloadPaused() {
        itemView.setAlpha(DIMMED);
    }

    @Override
    public void showNotDownloaded() {
        itemView.setAlpha(DIMMED);
    }

    @Override
    public void onSelectionChanged(boolean selected, SelectParams<String> selectParams) {
        itemView.setSelected(selected);
    }

    @Override
    public void onDownloadProgress(float progress) {
        // Progress is clamped to 0..1 and mapped onto 0.5..1, e.g. 0.4 gives 0.5 + 0.5 × 0.4 =
        // 0.7, and anything above 1 gives 1.
        itemView.setAlpha(DIMMED + (1f - DIMMED) * Math.max(0f, Math.min(1f, progress)));
    }
}
