/*
 * Binds one GIF row. If the GIF module has a stored file, the row shows it directly. Otherwise
 * Glide preloads the small preview into its disk cache and the row shows it with a download icon.
 * Clicking a stored GIF posts it as the selected item; clicking an unstored one whose preview is
 * shown starts the adapter's download task for that row. The holder observes the task's progress
 * forever and turns each float into icon state: retry for null or negative values, completion at 1
 * or more, and a circular progress drawable in between. On completion it copies the preview from
 * Glide's cache into the resource path. Every method reads the position and adapter set by bind.
 */
package app.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.Util;
import com.soldaza.R;
import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.common.json.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import app.sticker4.StickerClipController;

import app.ui.livedata.LiveDataViewHolder;

import app.widget.progress.CircleProgressDrawable;

import app.market7.MarketManager;

import glide.GlideHelper;

import app.core.FileUtils;

public class GifViewHolder extends LiveDataViewHolder implements Observer<Float> {

    private final GifImageView gifImage;
    private final ImageView downloadIcon;

    private GifListAdapter adapter;
    LiveData<Float> progressLiveData;
    /**
     * Set by bind; clicks, progress callbacks and Glide callbacks all read the row through it.
     */
    private int position;
    /**
     * The GIF id recorded when this holder subscribed to a task, so a late completion can be
     * matched to the row now shown.
     */
    private String gifId;
    private CircleProgressDrawable progressDrawable;
    /**
     * Glide's cache directory, recorded from the last preview load and used by copyCachedFile.
     */
    private String localDir;

    GifViewHolder(ViewGroup parent, LiveData<Object> liveData) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gif_detail, parent, false), liveData);
        gifImage = itemView.findViewById(R.id.iv_item_gif_detail_icon);
        downloadIcon = itemView.findViewById(R.id.iv_item_gif_detail_download);
        // The listener reads the adapter and position stored by bind, so it depends on bind having
        // run.
        itemView.setOnClickListener(v -> {
            if (isGifCached()) {
                postItem(adapter.getGif(position));
                LiveEventBus.get("event_listen_click", Integer.class).post(10);
            } else if (gifImage.getDrawable() instanceof GifDrawable) {
                playGifIfReady();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void playGifIfReady() {
        GifDownloadTask item = adapter.getDownloadTask(position);
        if (item == null) {
            return;
        }
        // The holder subscribes only when a task is running or was just started.
        if (item.startDownload()) {
            observeProgress();
        }
    }

    private void updateProgress(Float progress) {
        if (downloadIcon == null) {
            return;
        }
        // A null value also shows retry; that happens when the task's progress stream has no value
        // yet.
        if (progress == null || progress < 0) {
            showRetryIcon();
        } else if (progress >= 1) {
            onDownloadComplete();
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            // The drawable is built once per holder and reused for later rows and updates.
            if (progressDrawable == null) {
                Context context = downloadIcon.getContext();
                progressDrawable = new CircleProgressDrawable(
                        ContextCompat.getColor(context, R.color.public_color_brand),
                        ContextCompat.getColor(context, R.color.public_color_text_gray),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                        context.getResources().getDimension(R.dimen.audio_common_download_size));
            }
            downloadIcon.setImageDrawable(progressDrawable);
            progressDrawable.setProgress(progress);
        }
    }

    private void showRetryIcon() {
        downloadIcon.setImageResource(R.drawable.icon_resource_download_retry);
        downloadIcon.setVisibility(View.VISIBLE);
    }

    private void onDownloadComplete() {
        GifDetailBean gifDetailBean = adapter.getGif(position);
        // After a rebind to another GIF the ids differ, and the completion is ignored and the
        // subscription kept.
        if (gifDetailBean != null && gifDetailBean.getGifId().equals(gifId)) {
            hideDownloadIcon();
            // The copy runs before postItem so the posted GIF already has its file at the resource
            // path.
            copyCachedFile();
            postItem(adapter.getGif(position));
            if (progressLiveData != null) {
                progressLiveData.removeObserver(this);
                progressLiveData = null;
            }
        }
    }

    private void hideDownloadIcon() {
        downloadIcon.setVisibility(View.GONE);
    }

    @Override
    public void onItemChanged(Object selected) {
        super.onItemChanged(selected);
        GifDetailBean current = adapter.getGif(position);
        // The row is selected when its detail equals the shared selected item.
        itemView.setSelected(Objects.equals(current, selected));
        if (itemView.isSelected()) {
            // Only the selected row applies its GIF and sends the two tracking events.
            StickerClipController.getInstance().applyGif(false, current, position);
            TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
            trackMaterialBean.material_name = "giphy";
            trackMaterialBean.material_type = TrackMaterialBean.getTypeName(2);
            // Both events carry the row position as text.
            trackMaterialBean.material_element_loc = position + "";
            TrackEventUtils.trackEvent("material", "material_edit_click", JsonUtils.toJsonString(trackMaterialBean));
            JSONObject params = new JSONObject();
            try {
                params.put("is_pro_material", "0");
                params.put("material_element_loc", trackMaterialBean.material_element_loc);
                params.put("element_unique_id", trackMaterialBean.element_unique_id);
                params.put("material_unique_id", trackMaterialBean.material_unique_id);
                params.put("material_name", trackMaterialBean.material_name);
                params.put("material_type", trackMaterialBean.material_type);
                MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(2);
                // The channel comes from the market selection for type 2 and falls back to "1"
                // when that is missing or empty.
                if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
                    params.put("material_channel", marketSelectedBean.getChannle());
                } else {
                    params.put("material_channel", "1");
                }
                TrackEventUtils.trackSensorsEvent("material_edit_click", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("CheckResult")
    public void bind(int position, GifListAdapter adapter) {
        // These are stored first because every helper reads them.
        this.position = position;
        this.adapter = adapter;

        GifDetailBean current = adapter.getGif(position);
        itemView.setSelected(Objects.equals(current, getItem()));
        // Progress is reattached before drawing, so a rebound row shows the state of a download
        // that is already running.
        observeProgress();
        String folder;
        if (isGifCached()) {
            folder = GifManager.getInstance().getResourcePath(adapter.getGif(this.position));
            try {
                // A stored GIF is decoded from disk and Glide is skipped; if decoding fails, the
                // code falls through to the preview path.
                gifImage.setImageDrawable(new GifDrawable(new File(folder)));
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A placeholder shows until the preview file is ready.
        gifImage.setImageResource(R.drawable.shape_button_bg);
        // downloadOnly with the DATA strategy keeps the original bytes in Glide's disk cache,
        // which is where copyCachedFile later finds them.
        GlideHelper.withView(itemView)
                .downloadOnly()
                .load(current.getSmallUrl())
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .addListener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            String smallUrl = GifViewHolder.this.adapter.getGif(GifViewHolder.this.position).getSmallUrl();
                            // The holder may have been rebound before this callback, so the
                            // drawable is set only when the file name matches the hash of the
                            // current row's small URL.
                            if (resource.getName().equals(hashUrl(smallUrl))) {
                                gifImage.setImageDrawable(new GifDrawable(resource));
                                if (!isGifCached()) {
                                    downloadIcon.setVisibility(View.VISIBLE);
                                    downloadIcon.setImageResource(R.drawable.ic_gif_down);
                                } else {
                                    downloadIcon.setVisibility(View.GONE);
                                }
                            }
                            // The cache directory is recorded even when the names differ, since it
                            // is the same for every entry.
                            localDir = resource.getParent();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning false lets Glide finish the request as usual.
                        return false;
                    }
                }).preload();
    }

    private boolean isGifCached() {
        // The GIF counts as cached only when the module's file path exists and is a regular file.
        String folder = GifManager.getInstance().getResourceFolder(adapter.getGif(position));
        if (TextUtils.isEmpty(folder)) {
            return false;
        }
        File file = new File(folder);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        return true;
    }

    private void copyCachedFile() {
        GifDetailBean gif = adapter.getGif(position);
        if (gif == null) {
            return;
        }
        String gifFileName = hashUrl(gif.getSmallUrl());
        if (TextUtils.isEmpty(gifFileName)) {
            return;
        }
        // The file can only be found if a preview load has already set localDir; a missing file
        // means nothing is copied.
        File gifFile = new File(localDir, gifFileName);
        if (!gifFile.exists()) {
            return;
        }
        FileUtils.copyFile(gifFile, new File(GifManager.getInstance().getResourcePath(gif)));
    }

    /**
     * Builds the file name Glide's disk cache uses for the given URL.
     */
    private String hashUrl(String url) {
        try {
            // The cache key is the SHA-256 of the empty signature followed by the URL,
            // hex-encoded, with ".0" appended to match the cache's entry file name.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            final Key signature = EmptySignature.obtain();
            signature.updateDiskCacheKey(messageDigest);
            new GlideUrl(url).updateDiskCacheKey(messageDigest);
            String hashed = Util.sha256BytesToHex(messageDigest.digest()) + ".0";
            return hashed;
        } catch (Exception e) {

        }
        // Any failure yields null, which copyCachedFile rejects and which never equals a file name
        // in onResourceReady.
        return null;
    }

    @Override
    public void onChanged(Float aFloat) {
        updateProgress(aFloat);
    }

    private void observeProgress() {
        GifDownloadTask item = adapter.getDownloadTask(position);
        // No task, a stored GIF or no running task all unsubscribe, clear gifId and hide the icon.
        if (item == null || !item.attachCachedTask()) {
            gifId = null;
            if (progressLiveData != null) {
                progressLiveData.removeObserver(this);
                progressLiveData = null;
            }
            hideDownloadIcon();
        } else {
            LiveData<Float> progressLiveData = item.getProgressLiveData();
            // The subscription changes only when the task's stream differs from the current one,
            // which happens after a rebind to another row.
            if (this.progressLiveData != progressLiveData) {
                if (this.progressLiveData != null) {
                    this.progressLiveData.removeObserver(this);
                }
                gifId = adapter.getGif(position).getGifId();
                this.progressLiveData = progressLiveData;
                if (progressLiveData != null) {
                    progressLiveData.observeForever(this);
                }
            }
            // The current value is applied here because an unchanged subscription gets no new
            // dispatch from observeForever.
            updateProgress(progressLiveData == null ? null : progressLiveData.getValue());
        }
    }
}
