/*
 * Sits between the fragment and an AudioEffectMusicPresenter model. Almost every call is passed
 * straight to the model. The view callbacks onDataLoaded, onPlaybackComplete and notifyItemChanged
 * go the other way, to whichever view is attached. When no view is attached, these callbacks are
 * dropped. It also implements AudioEffectSource, so the adapter reads rows through it.
 */
package app.audio.effect;

import androidx.lifecycle.LiveData;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

import app.ui.base2.BasePresenter;

public final class AudioEffectViewModel extends AudioEffectListView implements AudioEffectView, AudioEffectSource {
    @Override
    public boolean isSelected(final Object data) {
        return this.getModel().isSelected(data);
    }

    @Override
    public boolean isPlaying(final Object data) {
        return this.getModel().isPlaying(data);
    }

    @Override
    public LiveData<Float> getProgress(final Object data) {
        return this.getModel().getProgress(data);
    }

    public boolean addMusic(final Object data) {
        // Returns the model's applyEffect result; the fragment uses it to decide whether to log an
        // add event.
        return this.getModel().applyEffect(data);
    }

    public void removeMusic(final Object data) {
        // Despite the name, this only stops the item's download in the model.
        this.getModel().stopDownload(data);
    }

    public void loadMarketBean(final MarketCommonBean bean) {
        this.getModel().loadMarket(bean);
    }

    @Override
    public int getCount() {
        return this.getModel().getCount();
    }

    @Override
    public void onDataLoaded(final boolean isSearch) {
        // A load that finishes after the view is gone is dropped rather than delivered.
        final AudioEffectView ui = this.getView();
        if (ui != null) {
            ui.onDataLoaded(isSearch);
        }
    }

    public void loadOnlyKey(final String bundleOnlyKey) {
        this.getModel().loadByOnlyKey(bundleOnlyKey);
    }

    public void loadTemplate(final String resourceKey, final boolean isProResource) {
        // Template loads go through the model's search with the resource key and pro flag.
        this.getModel().searchFor(resourceKey, isProResource);
    }

    @Override
    public void onPlaybackComplete() {
        final AudioEffectView ui = this.getView();
        if (ui != null) {
            ui.onPlaybackComplete();
        }
    }

    public void playItem(final Object data) {
        this.getModel().preview(data);
    }

    @Override
    public void notifyItemChanged(final int position) {
        final AudioEffectView ui = this.getView();
        if (ui != null) {
            ui.notifyItemChanged(position);
        }
    }

    public void prepareItem(final Object data, final int position) {
        // The position goes with the item so the model can report changes for that row back
        // through notifyItemChanged.
        this.getModel().download(data, position);
    }

    @Override
    public String getItemName(final Object o) {
        return this.getModel().getItemName(o);
    }

    @Override
    public String getItemScene(final Object o) {
        return this.getModel().getItemScene(o);
    }

    @Override
    public String getItemId(final Object o) {
        return this.getModel().getItemId(o);
    }

    public AudioEffectViewModel() {
        // The model is set here once, and every other method reads it through getModel.
        this.setModel(new AudioEffectMusicPresenter());
    }

    @Override
    public Object getItem(int position) {
        return this.getModel().getItem(position);
    }

    @Override
    public String getItemThumbnail(final Object data) {
        return this.getModel().getItemThumbnail(data);
    }

    @Override
    public String getItemTitle(final Object data) {
        return this.getModel().getItemTitle(data);
    }

    @Override
    public String getItemDescription(final Object data) {
        return this.getModel().getItemDescription(data);
    }

    @Override
    public boolean isDownloaded(final Object data) {
        return this.getModel().isDownloaded(data);
    }

    @Override
    public boolean isDownloading(final Object data) {
        return this.getModel().isDownloading(data);
    }
}
