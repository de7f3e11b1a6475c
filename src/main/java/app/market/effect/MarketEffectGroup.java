/*
 * Holds one market effect group: its market bean, the local resource found for that bean, and the
 * per-item download tasks. Setting a bean through the constructor or updateBean immediately looks
 * up the resource by the bean's only key in the filter module. Like EffectDownloadTask, the group
 * observes a task state, but here a successful state replaces the stored resource. Two groups are
 * equal exactly when their beans are equal.
 */
package app.market.effect;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

import app.effect.EffectCatalog;

import app.resource4.ResourceBase;

import app.resource3.ResourceManager;

import app.task2.TaskState;

import java.util.List;
import java.util.Objects;

public final class MarketEffectGroup implements Observer<TaskState> {
    public ResourceBase result;
    public MarketCommonBean bean;
    public List<EffectDownloadTask> items;
    /**
     * Never assigned in this class, so outside code must set it before states arrive. onChanged
     * reads it without a null check.
     */
    public LiveData<? extends TaskState> liveData;
    /**
     * Uses the same convention as the item task: -1 when stopped, the state's value while running,
     * 1 on success.
     */
    public final MutableLiveData<Float> progress = new MutableLiveData<>();

    public MarketEffectGroup(MarketCommonBean bean) {
        ResourceManager.getInstance().getDownloadModule();
        // A null bean leaves both bean and result null, because updateBean ignores null.
        this.updateBean(bean);
    }

    public MarketCommonBean getBean() {
        return bean;
    }

    public List<EffectDownloadTask> getItems() {
        return items;
    }

    public final void loadEffectRes() {
        if (bean == null) {
            return;
        }
        EffectCatalog module = ResourceManager.getInstance().getFilterModule();
        // Whatever the catalog returns for the key replaces the previous result on every reload.
        this.result = module.findResourceById(bean.getOnlyKey());
    }

    @Override
    public void onChanged(TaskState value) {
        if (value == null || value.isPaused() || value.isCanceled()) {
            liveData.removeObserver(this);
            liveData = null;
            progress.setValue(-1f);
            return;
        }
        if (value.isSuccess()) {
            // The successful state's resource replaces the one found by loadEffectRes.
            result = value.getError();
            liveData.removeObserver(this);
            liveData = null;
            progress.setValue(1f);
        } else {
            progress.setValue(value.getProgress());
        }
    }

    public void updateBean(MarketCommonBean data) {
        // Null is ignored, so the previous bean and result stay in place.
        if (data == null) {
            return;
        }
        this.bean = data;
        bean.getOnlyKey();
        loadEffectRes();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MarketEffectGroup.class != o.getClass()) return false;
        MarketEffectGroup that = (MarketEffectGroup) o;
        // Items, result and progress play no part here, matching hashCode below.
        return Objects.equals(bean, that.bean);
    }

    public void setItems(List<EffectDownloadTask> items) {
        this.items = items;
    }

    public void setResult(ResourceBase result) {
        this.result = result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(bean);
    }
}
