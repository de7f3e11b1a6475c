/*
 * Backs one sound-effect list page: holds the loaded items, answers the row adapter's per-item
 * questions through AudioEffectSource, and drives loading, preview, download and insertion into
 * the editor. Every request goes through ResourceLoadJob with the shared loadListener, whose
 * callbacks refill items via updateItems or start a fetched download via applyDownloadResult, then
 * notify the view. The loading flag guards loadMarket, and the downloading flag marks a pending
 * download-info request, during which every item reports itself as downloading. applyEffect
 * inserts an audio clip, tags it with material and pro data, and posts the bus event that closes
 * the dialog.
 */
package app.audio.effect;

import android.media.MediaPlayer;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.audio2.AudioPlayerManager;

import com.soldaza.R;
import com.soldaza.phone.business.abtest.ProFeatureRecord;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import app.audio.MusicClipHelper;
import app.ui.base2.BasePresenterHolder;
import app.media3.EditorManager;
import app.profeature.ProFeatureManager;
import app.user.ResourceStateManager2;
import app.sticker3.ResourceUtils;

public final class AudioEffectMusicPresenter extends BasePresenterHolder<AudioEffectListView> implements AudioEffectSource, MediaPlayer.OnCompletionListener {
    /**
     * Replaced wholesale by updateItems; positions passed to getItem and applyDownloadResult index
     * into it.
     */
    public final ArrayList<ResourceItemViewModel> items = new ArrayList<>();
    /**
     * The last load call sets marketBean, onlyKey or requirePro, and applyEffect reads them in
     * that order of precedence; loadByOnlyKey and searchFor do not clear a bean set earlier.
     */
    public MarketCommonBean marketBean;
    public String onlyKey;
    /**
     * Set by loadMarket and cleared only by a non-cached items callback, so a cached delivery
     * still leaves the network load pending.
     */
    public boolean loading = false;
    public boolean requirePro;
    public boolean downloading = false;
    /**
     * One listener instance serves every request this presenter makes.
     */
    public ResourceLoadJob.ResourceLoadCallback loadListener = new ResourceLoadJob.ResourceLoadCallbackAdapter() {
        @Override
        public void onItemsLoaded(ArrayList<ResourceItemViewModel> items, boolean fromCache) {
            if (!fromCache) {
                loading = false;
            }
            updateItems(items, fromCache);
        }

        @Override
        public void onItemDownloaded(String suiteId, int position, MarkCloudDownListBean bean) {
            // stopDownload clears the flag, so an info result arriving after a cancel is ignored.
            if (downloading) {
                downloading = false;
                applyDownloadResult(suiteId, position, bean);
            }
        }
    };

    @Override
    public String getItemThumbnail(Object item) {
        if (item instanceof ResourceItemViewModel) {
            return ((ResourceItemViewModel) item).getThumbnail();
        } else {
            return null;
        }
    }

    @Override
    public String getItemTitle(Object item) {
        if (item instanceof ResourceItemViewModel) {
            return ((ResourceItemViewModel) item).getItemName();
        } else {
            return null;
        }
    }

    @Override
    public String getItemDescription(Object item) {
        if (item instanceof ResourceItemViewModel) {
            return ((ResourceItemViewModel) item).getDurationText();
        } else {
            return null;
        }
    }

    @Override
    public boolean isDownloaded(Object item) {
        return item instanceof ResourceItemViewModel && ((ResourceItemViewModel) item).isDownloaded();
    }

    // While a download-info request is pending, every item counts as downloading
    @Override
    public boolean isDownloading(Object item) {
        // && binds tighter than ||, so while downloading is true this returns true for any object,
        // even a non-item.
        return item instanceof ResourceItemViewModel && ((ResourceItemViewModel) item).isDownloading() || downloading;
    }

    /** The item being previewed: the one whose file the audio player holds. */
    @Override
    public boolean isSelected(Object item) {
        // An item with a null path is never selected.
        return item instanceof ResourceItemViewModel && ((ResourceItemViewModel) item).getPath() != null
                && ((ResourceItemViewModel) item).getPath().equals(AudioPlayerManager.getInstance().getDataSource());
    }

    @Override
    public boolean isPlaying(Object item) {
        return isSelected(item) && AudioPlayerManager.getInstance().isPlaying();
    }

    @Override
    public String getItemName(Object item) {
        return item instanceof ResourceItemViewModel ? ((ResourceItemViewModel) item).getItemName() : null;
    }

    /** The sound group the item belongs to. */
    @Override
    public String getItemScene(Object item) {
        return item instanceof ResourceItemViewModel ? ((ResourceItemViewModel) item).getGroupOnlyKey() : null;
    }

    @Override
    public String getItemId(Object item) {
        return item instanceof ResourceItemViewModel ? ((ResourceItemViewModel) item).getItemId() : null;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check: position must lie in 0 to getCount() - 1.
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public LiveData<Float> getProgress(Object item) {
        if (item instanceof ResourceItemViewModel) {
            return ((ResourceItemViewModel) item).getProgress();
        } else {
            return null;
        }
    }

    public void preview(Object item) {
        if (item instanceof ResourceItemViewModel) {
            // The presenter is passed as the completion listener, so onCompletion tells the view
            // when the preview ends.
            MusicClipHelper.playAudio(((ResourceItemViewModel) item).getPath(), this);
        }
    }

    public boolean applyEffect(Object item) {
        if (!(item instanceof ResourceItemViewModel)) {
            return false;
        } else {
            ResourceItemViewModel res = (ResourceItemViewModel) item;
            String path = res.getPath();
            long duration = res.getDuration();
            // A missing path or a duration of 0 or less rejects the item, and no close event is
            // posted.
            if (TextUtils.isEmpty(path) || duration <= 0) {
                return false;
            }
            Clip clip = MusicClipHelper.insertAudioClip(path, res.getItemName(), duration);
            boolean isPro;
            // Pro status: a market bean is pro unless free or limited-free; else an onlyKey is pro
            // when ResourceStateManager2 reports it not accessible; else requirePro from searchFor
            // decides. Example: isFree false and isLimitedFree true gives isPro false.
            MarketCommonBean commonBean = marketBean;
            if (commonBean != null) {
                isPro = !commonBean.isFree() && !commonBean.isLimitedFree();
            } else if (!TextUtils.isEmpty(onlyKey)) {
                isPro = !ResourceStateManager2.getInstance().isAccessible(null, onlyKey, 17);
            } else {
                isPro = requirePro;
            }
            // If insertion returns null, no tagging or undo name is recorded, but the close event
            // is still posted and true returned.
            if (clip != null) {
                clip.setBuryPoint("effect");
                EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_add_Acoustics));
                MusicClipHelper.saveRecentMusic(MusicClipHelper.toMediaResourceInfo(res));
                // Non-VIP users get the pro material recorded on the clip
                if (!ResourceStateManager2.getInstance().isVip() && isPro) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("groupOnlyKey", res.getGroupOnlyKey());
                        jsonObject.put("groupId", res.getGroupId());
                        jsonObject.put("groupName", res.getItemName());
                        jsonObject.put("resourceId", res.getPath());
                        jsonObject.put("resourceName", res.getItemName());
                        jsonObject.put("iconPath", res.getThumbnail());
                        jsonObject.put("featureType", 32);
                        clip.setProTrailData(jsonObject.toString());
                        ProFeatureRecord feature = new ProFeatureRecord(res, clip.getMid());
                        ProFeatureManager.getInstance().addProFeature(feature, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                clip.setMaterialId(res.getItemSlug());
                clip.setMaterialGroupId(res.getGroupOnlyKey());
                clip.setMaterialName(res.getItemName());
                clip.setName(res.getItemName());
                clip.setMaterialPro(isPro);
                clip.setMaterialType(2);
            }

            // AudioEffectDialog observes this key and completes.
            LiveEventBus.get("hide_audio_music_dialog").post(null);
            return true;
        }
    }

    public void download(Object item, int position) {
        if (!(item instanceof ResourceItemViewModel)) {
            return;
        }
        ResourceItemViewModel resourceItem = (ResourceItemViewModel) item;
        // Taps on a downloading item cancel it, so the download button toggles.
        if (resourceItem.isDownloaded()) {
            return;
        }
        if (resourceItem.isDownloading()) {
            resourceItem.cancelDownload();
            return;
        }
        // The first tap on an item with no URL fetches download info, and the item starts
        // downloading in applyDownloadResult. While that request is pending, taps on other
        // URL-less items are ignored.
        if (!resourceItem.hasDownloadUrl() && this.downloading) {
            return;
        }
        // The flag makes isDownloading true for every item, so redrawing the tapped row shows it
        // busy until applyDownloadResult or stopDownload.
        if (!resourceItem.hasDownloadUrl() && !this.downloading) {
            this.downloading = true;
            ResourceLoadJob.requestItemDownload(resourceItem.getGroupId(), resourceItem.getItemId(), position, this.loadListener);
            AudioEffectListView view = getView();
            if (view == null) {
                return;
            }
            view.notifyItemChanged(position);
            return;
        }
        // An item that already has a URL downloads directly and leaves the downloading flag
        // untouched.
        resourceItem.startDownload();
    }

    public void stopDownload(Object item) {
        if (!(item instanceof ResourceItemViewModel)) {
            return;
        }
        ResourceItemViewModel resourceItem = (ResourceItemViewModel) item;
        if (resourceItem.isDownloaded()) {
            return;
        }
        if (resourceItem.isDownloading()) {
            resourceItem.cancelDownload();
        }

        // Cleared even if no info request is pending, so a later onItemDownloaded result is
        // dropped.
        downloading = false;
    }

    public void loadMarket(MarketCommonBean bean) {
        // Further market loads are ignored until a non-cached result arrives.
        if (this.loading) {
            return;
        }
        this.loading = true;
        this.marketBean = bean;
        this.onlyKey = bean.getOnlyKey();
        ResourceLoadJob.requestPackageDetail(bean, this.loadListener);
    }

    public void loadByOnlyKey(String key) {
        this.onlyKey = key;
        // Not guarded by loading, so repeated calls each issue a request.
        ResourceLoadJob.requestGroupItems(key, this.loadListener);
    }

    public void searchFor(String keyword, boolean isPro) {
        // Only read by applyEffect when neither a market bean nor an onlyKey is set.
        this.requirePro = isPro;
        ResourceLoadJob.requestLocalTemplateSounds(keyword, this.loadListener);
    }

    public final void applyDownloadResult(String suiteId, int position, MarkCloudDownListBean bean) {
        AudioEffectListView view = getView();
        if (view == null) {
            return;
        }
        // The position was captured when the request was made; one outside the current list is
        // dropped.
        if (position < 0 || position >= this.items.size()) {
            return;
        }
        ResourceItemViewModel item = this.items.get(position);
        // The fetched info is bound to the item before startDownload runs, then the row is
        // redrawn.
        item.bindDownloadBean(bean);
        item.startDownload();
        view.notifyItemChanged(position);
    }

    public final void updateItems(ArrayList<ResourceItemViewModel> items, boolean fromCache) {
        AudioEffectListView view = getView();
        if (view == null) {
            return;
        }
        // A null or empty result keeps the old items and reports failure to the view.
        if (CollectionUtils.isEmpty(items)) {
            view.onDataLoaded(false);
        } else {
            this.items.clear();
            this.items.addAll(items);
            view.onDataLoaded(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioEffectListView view = getView();
        if (view != null) {
            view.onPlaybackComplete();
        }
    }
}
