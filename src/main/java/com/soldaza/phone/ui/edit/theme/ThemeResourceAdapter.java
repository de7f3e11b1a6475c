/*
 * Shows a list of downloadable themes and manages selecting and downloading them. A tap on a row
 * that is already downloaded selects it, restyles it and tells the OnItemSelectListener. A tap on
 * any other row fetches the theme's download list on an IO thread. It then starts a download task
 * from the first URL and feeds progress, completion and failure back to the row on the main
 * scheduler. Each ItemViewHolder carries its own lifecycle subject, driven by the adapter's
 * create, attach and detach callbacks, so a pending request is tied to the holder it was started
 * from. The download button's "position:N" tag lets late callbacks check that a holder still shows
 * the same row before they touch it.
 */
package com.soldaza.phone.ui.edit.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDownDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.cydalin.mid.utils.CollectionUtils;

import app.filter.RoundedCornersTransformation;

import io.reactivex.subjects.PublishSubject;

import app.user.UserStateManager;

import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;
import app.resource4.ResourceNode;
import app.resource4.ResourceNodeFactory;
import app.widget.progress.CircleProgressDrawable;

import glide.GlideHelper;
import util.ScreenUtils;
import io.reactivex.schedulers.Schedulers;
import scheduler.MainScheduler;
import app.ui.base2.AppContext;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * The adapter's state is the item list, the selected index (-1 for none) and the listener, and
 * every bind reads all three. Changing selectedPosition or an item's flags alone redraws nothing
 * until a notify call rebinds the row.
 */
public class ThemeResourceAdapter extends RecyclerView.Adapter<ThemeResourceAdapter.ItemViewHolder> {

    /**
     * The shown code calls this from selectItem, from setSelectedPosition only when nothing was
     * selected before, and from a rebound row's onComplete when that row is the selected one.
     */
    public interface OnItemSelectListener {
        void onItemSelected(ThemeDownloadObserver item);
    }

    // context
    public final Context                         context;
    // data
    public LinkedList<ThemeDownloadObserver>     items;
    // state
    public int                                   selectedPosition = -1;
    // listener
    public OnItemSelectListener                  selectListener;

    /**
     * releaseDownloadTasks detaches every value in this map and then empties it.
     */
    public Map<Integer, ThemeDownloadObserver> downloadTasks = new HashMap<>();

    public ThemeResourceAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is created on first use, so an adapter that never got items reports a count of 0.
     * No notify call is made here, so the caller must refresh the view.
     */
    public void addItem(ThemeDownloadObserver item) {
        if (items == null) {
            items = new LinkedList<>();
        }
        items.add(item);
    }

    /**
     * Runs inside Observable.create, so it executes on whatever thread the subscription uses,
     * which is IO in downloadItem. The themeId is parsed as an int, so a non-numeric id throws
     * inside the try and reaches the emitter as an error. RxJava's create emitter disposes itself
     * after onError, so the later isDisposed checks stop a second error after the catch. A failed
     * response, a null body or null data all end in the same RuntimeException.
     */
    public static void fetchDownloadList(ThemeDownloadObserver item, ObservableEmitter<MarkCloudDownListBean> emitter) throws Exception {
        Response<MarkCloudBaseRes<MarkCloudDownListBean>> execute = null;
        try {
            execute = NewMarketCallFactory.getInstance().getResourceDownload(Integer.parseInt(item.themeId)).execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (!emitter.isDisposed()){
                emitter.onError(e);
            }
        }
        // Reached with execute still null after an exception, or with an unsuccessful or empty
        // response; both cases stop here without emitting data.
        if (execute == null || !execute.isSuccessful() || execute.body() == null) {
            if (!emitter.isDisposed()){
                emitter.onError(new RuntimeException("request url fail!"));
            }
            return;
        }
        MarkCloudBaseRes<MarkCloudDownListBean> body = execute.body();
        if (body.getData() != null && !emitter.isDisposed()){
            emitter.onNext(body.getData());
        } else if (!emitter.isDisposed()) {
            emitter.onError(new RuntimeException("request url fail!"));
        }
    }

    /**
     * Like addItem, this creates the list on first use and does not notify the adapter.
     */
    public void addItems(List<ThemeDownloadObserver> itemList) {
        if (items == null) {
            items = new LinkedList<>();
        }
        items.addAll(itemList);
    }

    /**
     * Builds the resource node that the download module stores with the task. The theme id is
     * passed both as the first and the last argument, and the user id comes from the current
     * UserStateManager state and is turned into a string.
     */
    public static ResourceNode buildDownloadRequest(ThemeDownloadObserver item, String finalUrl) {
        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        ResourceNodeFactory resourceNodeFactory = ResourceManager.getInstance().getThemeModule();
        return resourceNodeFactory.createNode(item.themeId,
                2,
                finalUrl,
                "",
                item.themeName,
                1,
                "",
                userId,
                "",
                "3",
                item.themeId);
    }

    /**
     * Returns the index of the first item whose themeId equals the argument, or -1 if none
     * matches. indexOf scans the list a second time. The list must already exist, because the loop
     * reads items without a null check.
     */
    public int findPositionById(String themeId) {
        for (ThemeDownloadObserver item : items) {
            if (item.themeId.equals(themeId)) {
                return items.indexOf(item);
            }
        }
        return -1;
    }

    /**
     * A tap on the row that is already selected does nothing, so the listener is not called twice
     * for the same row.
     */
    public final void selectItem(int position, ThemeDownloadObserver item, ItemViewHolder holder) {
        if (selectedPosition == position) {
            return;
        }
        int previousPosition = selectedPosition;
        selectedPosition = position;

        // Only the old row is rebound; the tapped row is restyled directly through its holder
        // below, with the same styling onBindViewHolder uses for the selected row.
        notifyItemChanged(previousPosition);

        holder.backgroundView.setBackgroundResource(R.drawable.shape_theme_media_resource);
        holder.nameText.setTextColor(context.getColor(R.color.public_color_brand));
        holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.nameText.setSelected(true);
        holder.nameText.setFocusable(true);

        JSONObject applyInfo = new JSONObject();
        try {
            applyInfo.put("is_pro_material", "0");
            // The reported location is 1-based, so a tap at position 0 sends "1".
            applyInfo.put("material_element_loc", String.valueOf(position + 1));
            applyInfo.put("element_unique_id", item.themeId);
            applyInfo.put("material_unique_id", item.themeId);
            applyInfo.put("material_name", item.themeName);
            applyInfo.put("material_type", "theme");
            TrackEventUtils.trackJsonObject("material_edit_click", applyInfo);
            TrackEventUtils.trackJsonText("material_edit_click", applyInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is told last, after the selection state and styling are already updated.
        if (selectListener != null) {
            selectListener.onItemSelected(item);
        }
    }

    /**
     * Ignored while this item is already loading, so repeated taps start only one request. The
     * flag is set before the request and cleared on failure, completion or an empty download list
     * or URL.
     */
    public final void downloadItem(int position, ThemeDownloadObserver item, ItemViewHolder holder) {
        if (item.downloading) {
            return;
        }
        JSONObject applyInfo = new JSONObject();
        try {
            applyInfo.put("is_pro_material", "0");
            applyInfo.put("material_element_loc", String.valueOf(position + 1));
            applyInfo.put("element_unique_id", item.themeId);
            applyInfo.put("material_unique_id", item.themeId);
            applyInfo.put("material_name", item.themeName);
            applyInfo.put("material_type", "theme");
            TrackEventUtils.trackJsonObject("material_edit_download", applyInfo);
            TrackEventUtils.trackJsonText("material_edit_download", applyInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is set only after tracking, and before the empty progress ring is shown. A
        // rebind during the request therefore draws the ring again instead of the plain icon.
        item.downloading = true;
        CircleProgressDrawable progressDrawable = new CircleProgressDrawable(
                ContextCompat.getColor(context, R.color.public_color_brand),
                ContextCompat.getColor(context, R.color.public_color_text_gray),
                context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                context.getResources().getDimension(R.dimen.audio_common_download_size)
        );
        holder.downloadButton.setImageDrawable(progressDrawable);
        // The network call runs on Schedulers.io while both callbacks run on the main scheduler,
        // so the holder views can be touched safely. compose binds the request to this holder's
        // lifecycleSubject, so later lifecycle events dispatched to the holder can end it before
        // the result arrives.
        Observable.<MarkCloudDownListBean>create(emitter -> fetchDownloadList(item, emitter))
                .compose(holder.lifecycleTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.getMainScheduler()).subscribe(downloadInfo -> handleDownloadList(item, position, holder, downloadInfo)
                        , throwable -> onDownloadError(item, holder, throwable));
    }

    /**
     * Uses only the first entry of the returned list. An empty list or an empty URL clears
     * item.downloading and redraws the row back to the plain download icon.
     */
    private void handleDownloadList(ThemeDownloadObserver item, int position, ItemViewHolder holder, MarkCloudDownListBean downloadInfo) throws Exception {
        if (downloadInfo == null || downloadInfo.items == null || downloadInfo.items.size() <= 0) {
            item.downloading = false;
            notifyItemChanged(position);
            return;
        }
        // Any entries after the first are ignored.
        MarkCloudDownDetailBean markCloudDownDetailBean = downloadInfo.items.get(0);
        if (TextUtils.isEmpty(markCloudDownDetailBean.download_url)) {
            item.downloading = false;
            notifyItemChanged(position);
            return;
        }
        String finalUrl = markCloudDownDetailBean.download_url;
        // The URL is stored on the item before the task starts, and the DownloadRequest below
        // reads it back from there.
        item.downloadUrl = finalUrl;
        ResourceNode node = buildDownloadRequest(item, finalUrl);
        // The task is keyed by themeId. The listener captures this position and holder, so if the
        // row was recycled, its callbacks check the button tag or fall back to notifyItemChanged.
        item.attach(ResourceManager.getInstance().getDownloadModule().startTask(item.themeId, new DownloadRequest(
                AppContext.getContext(),
                item.downloadUrl,
                "",
                item.themeName,
                1), node), new ThemeDownloadObserver.OnThemeDownloadListener() {
            @Override
            public void onComplete() {
                item.downloading = false;
                notifyItemChanged(position);
            }

            @Override
            public void onFailed() {
                // A failure shows the retry icon on the captured holder only while its tag still
                // matches; otherwise the row is refreshed.
                item.downloading = false;
                if (("position:" + position).equals(holder.downloadButton.getTag())) {
                    holder.downloadButton.setImageResource(R.drawable.icon_resource_download_retry);
                } else {
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onProgress(float progress) {
                // The tag check skips the update when the captured holder now shows another row.
                // The instanceof check skips it when the button shows a plain icon instead of a
                // progress ring.
                String tag = (String) holder.downloadButton.getTag();
                if (("position:" + position).equals(tag)) {
                    Drawable drawable = holder.downloadButton.getDrawable();
                    if (drawable != null && drawable instanceof CircleProgressDrawable) {
                        ((CircleProgressDrawable) drawable).setProgress(progress);
                    }
                }
            }
        });
    }

    /**
     * Called for any error from fetchDownloadList, such as a failed request or an unparsable id.
     * It clears the flag so the next tap can retry. The retry icon is set on the captured holder
     * without checking its tag.
     */
    public static void onDownloadError(ThemeDownloadObserver item, ItemViewHolder holder, Throwable throwable) throws Exception {
        item.downloading = false;
        holder.downloadButton.setImageResource(R.drawable.icon_resource_download_retry);
    }

    // Override methods
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // items is a LinkedList, so get walks the list to the index on every bind.
        ThemeDownloadObserver item = items.get(position);
        // progress callbacks check this tag so a recycled holder is not updated for another item
        holder.downloadButton.setTag("position:" + position);
        // set info
        holder.nameText.setText(item.themeName);
        // download state
        if (item.downloaded) {
            // A downloaded theme shows no button at all; a tap on it then selects it through
            // onItemClick.
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            if (item.downloading) {
                CircleProgressDrawable progressDrawable = new CircleProgressDrawable(
                        ContextCompat.getColor(context, R.color.public_color_brand),
                        ContextCompat.getColor(context, R.color.public_color_text_gray),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width),
                        context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height),
                        context.getResources().getDimension(R.dimen.audio_common_download_size)
                );
                holder.downloadButton.setImageDrawable(progressDrawable);
                // The ring starts from the item's last known progress instead of zero, so a row
                // scrolled back into view keeps showing where the download stands.
                progressDrawable.setProgress(item.progress);
                // Rebinding a row whose download is still running attaches a fresh listener to
                // item.liveData. This lets progress and completion reach the newly bound holder
                // rather than the one that started the download.
                item.attach(item.liveData, new ThemeDownloadObserver.OnThemeDownloadListener() {
                    @Override
                    public void onComplete() {
                        item.downloading = false;
                        notifyItemChanged(position);
                        // Completion on a row that is already selected also notifies the listener,
                        // so the selection takes effect once the files exist.
                        if (selectedPosition == position && selectListener != null) {
                            selectListener.onItemSelected(items.get(position));
                        }
                    }

                    @Override
                    public void onFailed() {
                        item.downloading = false;
                        if (("position:" + position).equals(holder.downloadButton.getTag())) {
                            holder.downloadButton.setImageResource(R.drawable.icon_resource_download_retry);
                        } else {
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        String tag = (String) holder.downloadButton.getTag();
                        if (("position:" + position).equals(tag)) {
                            Drawable drawable = holder.downloadButton.getDrawable();
                            if (drawable != null && drawable instanceof CircleProgressDrawable) {
                                ((CircleProgressDrawable) drawable).setProgress(progress);
                            }
                        }
                    }
                });
            } else {
                holder.downloadButton.setImageResource(R.drawable.ic_resource_download);
            }
        }
        // select state
        if (position == selectedPosition) {
            holder.backgroundView.setBackgroundResource(R.drawable.shape_theme_media_resource);
            holder.nameText.setTextColor(context.getColor(R.color.public_color_brand));
            holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.nameText.setSelected(true);
            holder.nameText.setFocusable(true);
        } else {
            holder.backgroundView.setBackground(null);
            holder.nameText.setTextColor(context.getColor(R.color.white));
            holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            holder.nameText.setSelected(false);
            holder.nameText.setFocusable(false);
        }
        // listener
        holder.itemView.setOnClickListener(v -> onItemClick(item, position, holder, v));
        // load image
        GlideHelper.withContext(context)
                .load(item.coverPath)
                .transform(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dpToPx(context, 11)))
                .placeholder(R.drawable.bg_theme_item_default)
                .skipMemoryCache(false)
                .into(holder.coverImage);

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // CREATE is dispatched at once, so the holder's lifecycle stream has started before any
        // request can bind to it.
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme_resource, null));
        holder.dispatchEvent(ActivityEvent.CREATE);
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(ItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // START is sent each time the holder's view is attached to the window.
        holder.dispatchEvent(ActivityEvent.START);
    }

    @Override
    public void onViewDetachedFromWindow(ItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.dispatchEvent(ActivityEvent.STOP);
        // DESTROY is dispatched only when no observer is registered on the adapter, which is the
        // case once the RecyclerView no longer uses it. Ordinary scrolling off screen only sends
        // STOP.
        if (!hasObservers()) {
            holder.dispatchEvent(ActivityEvent.DESTROY);
        }
    }

    // OnClick methods
    @SensorsDataInstrumented
    private void onItemClick(ThemeDownloadObserver item, int position, ItemViewHolder holder, View v) {
        // The downloaded flag alone decides between selecting and downloading, and downloadItem
        // ignores taps while a download is running.
        if (item.downloaded) {
            selectItem(position, item, holder);
        } else {
            downloadItem(position, item, holder);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Every observer is detached before the map is emptied.
     */
    public void releaseDownloadTasks() {
        if (downloadTasks.size() > 0) {
            for (ThemeDownloadObserver observer : downloadTasks.values()) {
                observer.detach();
            }
        }
        downloadTasks.clear();
    }

    public void setSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * If a row was already selected, only that row is refreshed and the listener is not called.
     * The listener runs only for a first selection, and only when the position is inside the list.
     * For example, with five items and nothing selected, passing 3 calls the listener with
     * items.get(3) and selects row 3. Passing 1 after that refreshes rows 3 and 1 without calling
     * the listener.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        } else if (selectListener != null && items != null && items.size() > position) {
            selectListener.onItemSelected(items.get(position));
        }
        notifyItemChanged(position);
        selectedPosition = position;
    }

    public void setSelectedById(String materialId) {
        // A null or empty id returns early and leaves the current selection unchanged.
        if (TextUtils.isEmpty(materialId)) {
            return;
        }
        if (!CollectionUtils.isEmpty(items)) {
            for (ThemeDownloadObserver item : items) {
                // Matching is on item.resourcePath, not themeId. A materialId that matches no path clears
                // the selection to -1.
                if (!TextUtils.isEmpty(item.resourcePath) && item.resourcePath.equals(materialId)) {
                    // The old row is refreshed before the index changes and the new row after, so
                    // both rebind with the right styling.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = items.indexOf(item);
                    notifyItemChanged(selectedPosition);
                    return;
                }
            }
        }

        // Also reached when items is null or empty, so an unknown id always ends with no row
        // selected.
        notifyItemChanged(selectedPosition);
        selectedPosition = -1;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the RecyclerView can query the adapter before any item is added.
        return items == null ? 0 : items.size();
    }

    /**
     * Each holder owns its own PublishSubject. Lifecycle events sent to one holder therefore only
     * reach requests composed with that holder's transformer.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final PublishSubject<ActivityEvent> lifecycleSubject = PublishSubject.create();
        public ImageView coverImage;
        public ImageView downloadButton;
        public TextView  nameText;
        public View      backgroundView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.image_cover);
            downloadButton = itemView.findViewById(R.id.btn_download);
            nameText = itemView.findViewById(R.id.text_name);
            backgroundView = itemView.findViewById(R.id.image_background);
        }

        /**
         * Uses RxLifecycleAndroid's activity binding over this holder's subject, so the
         * ActivityEvents that the adapter sends decide when a bound stream is cut off.
         */
        public final <T> ObservableTransformer<T, T> lifecycleTransformer() {
            return com.trello.rxlifecycle2.android.RxLifecycleAndroid.bindActivity(lifecycleSubject);
        }

        /**
         * The event is published before onDestroy runs, so bound streams see DESTROY first.
         */
        public void dispatchEvent(ActivityEvent event) {
            lifecycleSubject.onNext(event);
            if (ActivityEvent.DESTROY.equals(event)) {
                onDestroy();
            }
        }

        public void onDestroy() {
        }
    }

}
