/*
 * Base RecyclerView holder for one downloadable resource item. bind() stores the item, its
 * position, the shared selection LiveData and a listener, then refreshState() sets the visible
 * download state and selection from them; recycle() undoes those registrations. Progress arrives
 * through the item's own progress LiveData, observed with the owner held in lifecycleRef, and
 * onChanged turns each value into a progress redraw or a status refresh. Clicks go to handleClick,
 * which ignores the already-selected item, starts progress observation for states 0, 3 and 4, and
 * then notifies the listener. Subclasses draw the states through the three abstract show methods
 * and the DownloadStateListener callbacks.
 */
package app.download.item;

import app.data.observable.TrackedLiveData;
import app.log.LogDispatcher;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resourcedata.ResourceGroupDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public abstract class CommonResourceItemHolder extends RecyclerView.ViewHolder implements Observer<Float>, DownloadStateListener {
    /**
     * Progress source this holder currently observes; it is kept so the same instance can be
     * unregistered before switching to another item or on recycle.
     */
    public MutableLiveData<Float> downloadProgress;
    public ResourceItemData itemData;
    public int position;
    /**
     * Shared selection state; this holder counts as selected only when both the item key and the
     * group id match the value held here.
     */
    public TrackedLiveData<SelectParams<String>> selectedLiveData;
    public ResourceGroupDispatcher.ItemListener dispatchListener;

    /**
     * Held weakly so the holder does not keep its lifecycle owner alive; progress is observed only
     * while get() returns a non-null owner.
     */
    public WeakReference<LifecycleOwner> lifecycleRef;
    // the same instance is registered in bind() and removed in recycle()
    private final Observer<SelectParams<String>> selectObserver = params -> onSelectParamsChanged(this, params);
    private static final CommonResourceItemHolder.Companion Companion = new CommonResourceItemHolder.Companion((DefaultConstructorMarker)null);

    /**
     * Routes a selection change to the overridable onItemSelectChanged.
     */
    public static final void onSelectParamsChanged(final CommonResourceItemHolder holder, final SelectParams<String> params) {
        holder.onItemSelectChanged(params);
    }
    public CommonResourceItemHolder(View itemView, LifecycleOwner lifecycle) {
        super(itemView);

        lifecycleRef = new WeakReference(lifecycle);
    }

    /**
     * Runs the holder's click handling first, then reports the same view to the click-tracking
     * helper.
     */
    @SensorsDataInstrumented
    public static final void onItemViewClicked(final CommonResourceItemHolder holder, final View view) {
        holder.handleClick(view);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    /**
     * Maps the item's download state to a view: 1 shows downloaded, 2 redraws progress from the
     * current progress value (0 if there is none), 3 shows paused, 4 shows not-downloaded when
     * repair is true and paused otherwise, and null or any other value shows not-downloaded.
     * refreshState passes true and onChanged passes false, so state 4 is drawn as not-downloaded
     * on bind but as paused after a progress event.
     */
    public void updateDownloadStatus2(boolean repair) {
        LogDispatcher.debug("CommonResourceItemHolder", "updateDownloadStatus(), downloadStatus: " + (itemData == null ? null : itemData.getDownloadState()));
        final Integer status = itemData == null ? null : itemData.getDownloadState();
        if (status != null && status.intValue() == 1) {
            this.showDownloaded();
        } else if(status != null && status.intValue() == 2){
            float progress = 0.0F;
            if(downloadProgress != null && downloadProgress.getValue() != null){
                progress = downloadProgress.getValue().floatValue();
            }
            this.onDownloadProgress(progress);
        } else if(status != null && status.intValue() == 3){
            this.showDownloadPaused();
        } else if(status != null && status.intValue() == 4){
            if (repair) {
                showNotDownloaded();
            } else {
                showDownloadPaused();
            }
        } else {
            this.showNotDownloaded();
        }
    }

    /**
     * With repair false, stops observing and drops the progress source. With repair true, switches
     * to the item's progress LiveData only if it differs from the current one, detaching the old
     * source first so the holder never listens to two items. Observing needs a live owner; without
     * one an error is logged and the new source stays set but unobserved.
     */
    public void updateDownloadingProgress2(boolean repair) {
        if (!repair) {
            LiveData<Float> progress;
            if ((progress = this.downloadProgress) != null) {
                progress.removeObserver(this);
            }
            this.downloadProgress = null;
        } else {
            MutableLiveData<Float> data = itemData == null ? null :itemData.getProgress();
            if (this.downloadProgress != data) {
                LiveData<Float> oldProgress;
                if ((oldProgress = this.downloadProgress) != null) {
                    oldProgress.removeObserver(this);
                }
                this.downloadProgress = data;
                LogDispatcher.debug("CommonResourceItemHolder", "updateDownloadingProgress(), mDownloadingProgress: " + downloadProgress + ", mLifecycle: " + lifecycleRef);
                if (this.downloadProgress != null && this.lifecycleRef != null) {
                    LogDispatcher.debug("CommonResourceItemHolder", "updateDownloadingProgress(), observe");
                    WeakReference<LifecycleOwner> ref = this.lifecycleRef;
                    if ((ref == null ? null : ref.get()) != null) {
                        LiveData<Float> progress;
                        if ((progress = this.downloadProgress) != null) {
                            WeakReference<LifecycleOwner> ownerRef = this.lifecycleRef;
                            LifecycleOwner owner = ownerRef == null ? null : ownerRef.get();
                            progress.observe(owner, this);
                        }
                    } else {
                        LogDispatcher.error("CommonResourceItemHolder", "updateDownloadingProgress(), mLifecycle.get() is null");
                    }
                }
            }
        }

    }
    /**
     * The fields are assigned before refreshState so that it reads the new item. The select
     * observer is added with observeForever, so it keeps receiving values regardless of lifecycle
     * until recycle() removes it.
     */
    public final void bind(ResourceItemData resourceItemData, int pos, TrackedLiveData<SelectParams<String>> selectParamsTrackedLiveData, ResourceGroupDispatcher.ItemListener listener, TrackedLiveData<SelectParams<String>> changeSelectParams) {
        itemData = resourceItemData;
        position = pos;
        selectedLiveData = selectParamsTrackedLiveData;
        if(selectedLiveData != null){
            selectedLiveData.observeForever(selectObserver);
        }

        dispatchListener = listener;
        // The click listener is replaced on every bind, so a reused view reports clicks for the
        // most recently bound item only.
        itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                app.download.item.CommonResourceItemHolder.onItemViewClicked(app.download.item.CommonResourceItemHolder.this, it);
            }
        });
        this.refreshState();
    }

    public final ResourceGroupDispatcher.ItemListener getListener() {
        return dispatchListener;
    }
    public final ResourceItemData getItemData(){
        return itemData;
    }

    public final int getBoundPosition(){
        return position;
    }

    /**
     * Null or negative values re-run the status mapping. A value of 1 or more re-runs it and then
     * reports the item through onItemSelected. Values in between redraw progress only while the
     * state is 2. Example: 0.4 with state 2 calls onDownloadProgress(0.4); 1.0 calls
     * updateDownloadStatus2(false) and then onItemSelected.
     */
    @Override
    public void onChanged(Float value) {
        // Progress events that arrive after recycle() has cleared the item are ignored.
        if (itemData == null) return;

        LogDispatcher.debug("CommonResourceItemHolder", "onChanged(), progress: " + value);
        if (value != null && !(value < 0.0F)) {
            if (value >= 1.0F) {
                this.updateDownloadStatus2(false);
                this.onItemSelected(itemView);
            } else {
                if(itemData != null && itemData.getDownloadState() == 2){
                    this.onDownloadProgress(value);
                }
            }
        } else {
            this.updateDownloadStatus2(false);
        }
    }
    /**
     * Passes the item, the bound position and the resource file path to the listener; does nothing
     * when no listener is bound.
     */
    public void onItemSelected(View view) {
        ResourceGroupDispatcher.ItemListener listener = this.dispatchListener;
        if (listener != null) {
            LogDispatcher.debug("CommonResourceItemHolder", "onDownloadItemSelected()");

            ResourceItemData data = this.getItemData();
            int pos = this.getBoundPosition();
            ResourceItemData current = this.getItemData();
            String path = current == null ? null : current.getResFilePath();
            listener.onDownloadItemSelected(data, pos, path);
        }

    }

    /**
     * Does nothing when the item is already the selected one; for states 4, 3 and 0 it starts
     * observing progress and shows zero; then it notifies the listener.
     */
    public void handleClick(final View view) {
        SelectParams<String> paramsValue;
        if ((paramsValue = this.selectedLiveData == null ? null : this.selectedLiveData.getValue()) != null && this.itemData != null) {
            String itemOnlyKey = this.itemData.getItemOnlyKey();
            MarketCommonBean bean = this.itemData.getMarketCommonBean();
            paramsValue = this.selectedLiveData == null ? null : this.selectedLiveData.getValue();
            // a click on the item that is already selected does nothing
            if (TextUtils.equals(itemOnlyKey, paramsValue == null ? null : paramsValue.getItemOnlyKey()) && TextUtils.equals(bean == null ? null : bean.getId(), paramsValue == null ? null : paramsValue.getGroupOnlyKey())) return;
        }

        Integer status = this.itemData == null ? null : this.itemData.getDownloadState();
        // updateDownloadingProgress2(true) attaches to the item's progress LiveData before 0 is
        // drawn, so that later values reach onChanged.
        if (status != null && status.intValue() == 4 || status != null && status.intValue() == 3 || status != null && status.intValue() == 0) {
            this.updateDownloadingProgress2(true);
            this.onDownloadProgress(0.0F);
        }
        ResourceGroupDispatcher.ItemListener listener = dispatchListener;
        if(listener != null){
            ResourceItemData data = this.getItemData();
            int pos = this.getBoundPosition();
            ResourceItemData current = this.getItemData();
            String path = current != null ? current.getResFilePath() : null;
            listener.onItemClicked(data, pos, path);
        }
    }

    /**
     * The item is selected only when both the item key and the group id match params; null params
     * clear the selection and pass no params on.
     */
    public void onItemSelectChanged(SelectParams<String> params) {
        StringBuilder builder = (new StringBuilder()).append("onItemSelectChangeListener(), params: ").append(params).append(", itemOnlyKey: ");
        ResourceItemData itemData = this.itemData;
        MarketCommonBean groupBean = itemData == null ? null : itemData.getMarketCommonBean();
        LogDispatcher.debug("CommonResourceItemHolder", builder.append((Object)(itemData == null ? null : itemData.getItemOnlyKey())).append(", itemGroupKey: ").append((Object)(groupBean == null ? null : groupBean.getId())).toString());
        if (params == null) {
            this.onSelectionChanged(false, null);
        } else {
            ResourceItemData current = this.itemData;
            boolean selected = false;
            if (Intrinsics.areEqual(current == null ? null : current.getItemOnlyKey(), params.getItemOnlyKey())) {
                ResourceItemData data = this.itemData;
                MarketCommonBean bean = data == null ? null : data.getMarketCommonBean();
                if (Intrinsics.areEqual(bean == null ? null : bean.getId(), params.getGroupOnlyKey())) {
                    selected = true;
                }
            }
            this.onSelectionChanged(selected, params);
        }

    }

    /**
     * Undoes bind(): removes the forever-observer and the progress observer, tells the item to
     * stop observing, and clears the item and listener references, so a recycled holder cannot act
     * on its old item.
     */
    public void recycle() {
        LogDispatcher.debug("CommonResourceItemHolder", "onViewRecycled(), pos: " + position);
        TrackedLiveData<SelectParams<String>> selected;
        if ((selected = this.selectedLiveData) != null) {
            selected.removeObserver(selectObserver);
        }

        this.selectedLiveData = null;
        LiveData<Float> progress;
        if ((progress = this.downloadProgress) != null) {
            progress.removeObserver(this);
        }

        this.downloadProgress = null;
        if(itemData != null){
            itemData.stopObserving();
        }
        itemData = null;
        dispatchListener = null;
    }

    /**
     * Observes progress only while the state is 2, applies the current selection only when one
     * exists, and finally maps the status with repair true.
     */
    public void refreshState(){
        boolean downloading = itemData != null && itemData.getDownloadState() == 2;
        this.updateDownloadingProgress2(downloading);
        SelectParams<String> params = this.selectedLiveData == null ? null : this.selectedLiveData.getValue();
        if (params != null) {
            ResourceItemData data = this.getItemData();
            boolean selected = false;
            if (Intrinsics.areEqual(data == null ? null : data.getItemOnlyKey(), params.getItemOnlyKey())) {
                data = this.getItemData();
                MarketCommonBean bean = data == null ? null : data.getMarketCommonBean();
                if (Intrinsics.areEqual(bean == null ? null : bean.getId(), params.getGroupOnlyKey())) {
                    selected = true;
                }
            }
            this.onSelectionChanged(selected, params);
        }
        this.updateDownloadStatus2(true);
    }

    /**
     * Subclass hooks that draw the three states picked by updateDownloadStatus2 when no progress
     * bar is shown.
     */
    public abstract void showDownloaded();

    public abstract void showDownloadPaused();

    public abstract void showNotDownloaded();

    /**
     * Empty nested type held as a private static instance; it has no members of its own.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(final DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /** The bound position (the panels' holders read it as pos). */
    public final int getPos() {
        return position;
    }

    /** The listener of the bound item (the canvas style holder's name for it). */
    public final ResourceGroupDispatcher.ItemListener getEditor() {
        return dispatchListener;
    }
    }
