/*
 * Shows a list of audio effects and connects row events to the view model, the download dialog and
 * event tracking. The content comes either from the fragment arguments in onViewCreated or from an
 * AudioEffectArgs passed to updateData. Either way the fragment picks one of three loads: market
 * bean, plain key or template key. Holder callbacks start preview, add, or download the item.
 * During a download, currentHolder and currentItem are remembered so the dialog's retry and cancel
 * can act on them later. Playback state lives in the adapter, and onPause clears it.
 */
package app.audio.effect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio2.AudioPlayerManager;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.track.RecyclerExposeTracker;
import com.soldaza.phone.business.track.TrackEventUtils;

import app.ad.dialog.DownloadAdDialog;

import app.check.EditionChecker;

import app.ui.base2.FragmentHolder;

import org.json.JSONObject;

public class AudioEffectFragment extends FragmentHolder implements AudioEffectView, AudioEffectViewHolder.AudioItemListener {
    /**
     * Last holder whose download was started; the dialog's retry path reuses it.
     */
    private AudioEffectViewHolder currentHolder;
    private Object currentItem;
    /**
     * Created lazily, and only when onDownloadClicked runs in the lite edition; the progress
     * callbacks skip it while it is null.
     */
    private DownloadAdDialog downloader;
    private final AudioEffectViewModel viewModel;
    private final AudioEffectAdapter adapter;

    public AudioEffectFragment() {
        super(R.layout.fragmet_audio_effects);
        // The same view model also serves as the adapter's AudioEffectSource, so the list reads
        // rows straight from the loaded model.
        this.viewModel = (AudioEffectViewModel) new AudioEffectViewModel().bindLiveData(this.getLiveData());
        this.adapter = new AudioEffectAdapter(this, this.viewModel);
    }

    /**
     * Each factory stores a different argument key. onViewCreated checks them in a fixed order:
     * bean, then plain key, then template key.
     */
    public static AudioEffectFragment newInstance(final MarketCommonBean bean) {
        final AudioEffectFragment fragment = new AudioEffectFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_group_bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AudioEffectFragment newInstanceByKey(final String key) {
        final AudioEffectFragment fragment = new AudioEffectFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("key_group_only_key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The pro flag is read back only when the template key is non-empty.
     */
    public static AudioEffectFragment newInstanceInTemplate(final String key, final boolean isProResource) {
        final AudioEffectFragment fragment = new AudioEffectFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("key_group_only_key_in_template", key);
        bundle.putBoolean("key_group_is_pro_resource_in_template", isProResource);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Priority is bean, then non-empty resource key, then the plain key. The plain key is passed
     * on even when it is empty or null.
     */
    @Override
    public void updateData(final Object data) {
        if (!(data instanceof AudioEffectArgs)) {
            return;
        }
        if (AudioEffectArgs.getBean((AudioEffectArgs)data) != null) {
            this.viewModel.loadMarketBean(AudioEffectArgs.getBean((AudioEffectArgs)data));
        }
        else if (!TextUtils.isEmpty(AudioEffectArgs.getResourceKey((AudioEffectArgs)data))) {
            this.viewModel.loadTemplate(AudioEffectArgs.getResourceKey((AudioEffectArgs)data), AudioEffectArgs.isProResource((AudioEffectArgs)data));
        }
        else {
            this.viewModel.loadOnlyKey(AudioEffectArgs.getOnlyKey((AudioEffectArgs)data));
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData(this);
        // The layout root must itself be a RecyclerView, or this cast throws.
        final RecyclerView recyclerView = (RecyclerView)view;
        // Posted so that the parent has been laid out and reports a real height when it is copied.
        recyclerView.post(() -> syncRecyclerHeight(view, recyclerView));
        final Context context = this.requireContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(this.adapter);
        // Reports rows that become visible; for each position the callback builds that row's
        // payload.
        new RecyclerExposeTracker().startTracking(recyclerView, "Audio_Data", "musics_expose", "musics_expose", -1, this, new RecyclerExposeTracker.ExposeCallback() {
            @Override
            public JSONObject getExposeData(final int position) {
                // Positions past the current item count give no payload.
                if (position >= AudioEffectFragment.this.adapter.getItemCount()) {
                    return null;
                }
                // A row that is off screen has no holder, and a bound item may not be a
                // ResourceItemViewModel. The resulting exception is caught and turned into a null
                // payload.
                try {
                    final AudioEffectViewHolder holder = (AudioEffectViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
                    final ResourceItemViewModel viewModel = (ResourceItemViewModel)holder.getBoundItem();
                    final JSONObject object = new JSONObject();
                    object.put("music_id", viewModel.getItemId());
                    object.put("music_name", viewModel.getItemName());
                    object.put("music_scene", "effect");
                    // A free item is reported as "0" and any other item as "1".
                    object.put("is_pro_music", viewModel.isFree() ? "0" : "1");
                    return object;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getExposeTag(final int position) {
                return null;
            }
        });
        // Without arguments nothing loads here, and content then depends on updateData.
        if (this.getArguments() != null) {
            final MarketCommonBean bean = (MarketCommonBean)this.getArguments().getParcelable("key_group_bean");
            if (bean != null) {
                this.viewModel.loadMarketBean(bean);
                return;
            }
            final String onlyKey = this.getArguments().getString("key_group_only_key");
            if (!TextUtils.isEmpty(onlyKey)) {
                this.viewModel.loadOnlyKey(onlyKey);
                return;
            }
            // This branch is reached only when both the bean and the plain key are absent or
            // empty.
            final String onlyKeyInTemplate = this.getArguments().getString("key_group_only_key_in_template");
            if (!TextUtils.isEmpty(onlyKeyInTemplate)) {
                final boolean isProResource = this.getArguments().getBoolean("key_group_is_pro_resource_in_template");
                this.viewModel.loadTemplate(onlyKeyInTemplate, isProResource);
            }
        }
    }

    /**
     * Sizes the list to exactly the parent's current height; does nothing when the view is
     * detached.
     */
    public static void syncRecyclerHeight(final View view, final RecyclerView recyclerView) {
        if (view.getParent() != null) {
            final int parentHeight = ((View)view.getParent()).getHeight();
            final ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            lp.height = parentHeight;
            recyclerView.requestLayout();
        }
    }

    @Override
    public void onDataLoaded(final boolean isSearch) {
        // Redraws every row, since a load can replace the whole list.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemReleased(AudioEffectViewHolder holder) {
        viewModel.addMusic(holder.getBoundItem());
    }

    @Override
    public void onItemLongPressed(AudioEffectViewHolder holder) {
        // The toggle runs first so the row look updates at once. The play event is logged only
        // when the player is not already playing.
        adapter.togglePlaying(holder.getAdapterPosition());
        if (!AudioPlayerManager.getInstance().isPlaying()){
            trackMusicEvent(holder.getBoundItem(), "audio_music_play");
        }
        viewModel.playItem(holder.getBoundItem());
    }

    @Override
    public void onPlaybackComplete() {
        // Clears only the playing flag, so the finished row keeps its position.
        this.adapter.stopPlaying();
    }

    @Override
    public void onDownloadClicked(AudioEffectViewHolder effectAudioViewHolder, int position) {
        // Only the lite edition shows the download dialog; the other editions go straight to the
        // shared steps below.
        if (EditionChecker.isLiteEdition()) {
            if (this.downloader == null) {
                this.downloader = DownloadAdDialog.newInstance();
                this.downloader.setListener(new DownloadAdDialog.DownloadListenerAdapter() {
                    @Override
                    public void onRetry() {
                        // Retry calls this method again with the remembered holder and its current
                        // adapter position, which starts the download over.
                        if (AudioEffectFragment.this.currentHolder != null) {
                            AudioEffectFragment.this.onDownloadClicked(AudioEffectFragment.this.currentHolder, AudioEffectFragment.this.currentHolder.getBindingAdapterPosition());
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel stops the download of the remembered item through removeMusic.
                        if (AudioEffectFragment.this.currentItem != null) {
                            AudioEffectFragment.this.viewModel.removeMusic(AudioEffectFragment.this.currentItem);
                        }
                    }
                });
            }

            ResourceItemViewModel viewItemModel = null;
            if (effectAudioViewHolder.getBoundItem() instanceof ResourceItemViewModel) {
                viewItemModel = (ResourceItemViewModel) effectAudioViewHolder.getBoundItem();
            }
            if (viewItemModel != null) {
                // Items with no thumbnail fall back to a bundled icon in the dialog.
                if (TextUtils.isEmpty(viewItemModel.getThumbnail())) {
                    this.downloader.showWithIconRes(this.getChildFragmentManager(), R.drawable.ic_audio_common_thumbnail);
                } else {
                    this.downloader.showWithIconUrl(this.getChildFragmentManager(), viewItemModel.getThumbnail());
                }
            }
        }

        // In every edition the holder and item are remembered, the download is started, the holder
        // watches its progress and the download event is logged.
        this.currentHolder = effectAudioViewHolder;
        this.currentItem = effectAudioViewHolder.getBoundItem();
        this.viewModel.prepareItem(effectAudioViewHolder.getBoundItem(), position);
        effectAudioViewHolder.observeProgress(this.viewModel);
        trackMusicEvent(effectAudioViewHolder.getBoundItem(), "audio_music_download");
    }

    @Override
    public void onDownloadProgress(final Float progress) {
        if (this.downloader != null) {
            this.downloader.setProgress2(progress);
        }
    }

    @Override
    public void onDownloadComplete(final AudioEffectViewHolder holder) {
        if (this.downloader != null) {
            // With a dialog, the bar is filled to 1.0 first. Resetting the row and logging success
            // wait until the dialog is dismissed.
            this.downloader.setProgressInternal(1.0f, new DownloadAdDialog.DownloadListenerAdapter() {
                @Override
                public void onDismissed() {
                    holder.resetDownloadState(AudioEffectFragment.this.viewModel);
                    trackMusicEvent(holder.getBoundItem(), "audio_music_download_suc");
                }
            });
            return;
        }
        // Without a dialog, the row is reset and success is logged at once.
        holder.resetDownloadState(this.viewModel);
        trackMusicEvent(holder.getBoundItem(), "audio_music_download_suc");
    }

    @Override
    public void notifyItemChanged(final int position) {
        this.adapter.notifyItemChanged(position);
    }

    /**
     * Sends the same event twice, once as a hand-built JSON string to logEvent and once as a
     * JSONObject to logJsonEvent. Items that are not ResourceItemViewModel are ignored.
     */
    private void trackMusicEvent(final Object o, final String eventName) {
        if (!(o instanceof ResourceItemViewModel)) {
            return;
        }
        final ResourceItemViewModel viewModel = (ResourceItemViewModel)o;
        try {
            final String isProMusic;
            // Lock mode 1 is reported as not pro ("0"); every other mode as "1". A null market
            // bean throws here and is caught below.
            if (viewModel.getMarketBean().getLockMode() == 1) {
                isProMusic = "0";
            } else {
                isProMusic = "1";
            }
            final String data = "{\"music_id\":\"" + viewModel.getItemId() + "\",\"music_name\":\"" + viewModel.getItemName()
                    + "\",\"music_scene\":\"effect\"" + ",\"is_pro_music\":" + isProMusic
                    + "}";
            TrackEventUtils.logEvent("Audio_Data", eventName, data);
            final JSONObject object = new JSONObject();
            object.put("music_id", viewModel.getItemId());
            object.put("music_name", viewModel.getItemName());
            object.put("music_scene", "effect");
            object.put("is_pro_music", isProMusic);
            TrackEventUtils.logJsonEvent(eventName, object);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddClicked(AudioEffectViewHolder holder) {
        // The add event is logged only when addMusic reports success.
        final boolean added = this.viewModel.addMusic(holder.getBoundItem());
        if (!added) {
            return;
        }
        trackMusicEvent(holder.getBoundItem(), "audio_music_add");
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackEventUtils.logEvent("Audio_Data", "Audio_Type", "audio_effect");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the playing row so it shows as stopped on return.
        this.adapter.clearPlayingState();
    }

    /**
     * Carries the load choice for updateData. Its getters are private static, so only the
     * enclosing fragment reads them.
     */
    public static class AudioEffectArgs {
        private MarketCommonBean bean;
        private String onlyKey;
        private String resourceKey;
        private boolean proResource;

        public AudioEffectArgs(final MarketCommonBean bean, final String onlyKey , final String resourceKey, final boolean proResource) {
            this.bean = bean;
            this.onlyKey = onlyKey;
            this.resourceKey = resourceKey;
            this.proResource = proResource;
        }

        private static MarketCommonBean getBean(final AudioEffectArgs args) {
            return args.bean;
        }

        private static String getOnlyKey(final AudioEffectArgs args) {
            return args.onlyKey;
        }

        private static String getResourceKey(final AudioEffectArgs args) {
            return args.resourceKey;
        }

        private static boolean isProResource(final AudioEffectArgs args) {
            return args.proResource;
        }
    }
}
