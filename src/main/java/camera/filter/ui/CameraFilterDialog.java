/*
 * Hosts a FilterFunctionView inside the dialog and gives it the selection LiveData, the listener
 * and the render objects from the base dialog. It then loads filter categories and flattens them
 * into the view's list. Callers create it through FACTORY so that the effect id travels in the
 * arguments. They must set the LiveData and the listener before initViews runs, because initViews
 * reads them only once. initViews assigns the loading and error views before calling requestData,
 * which switches them around the asynchronous category callback. Tapping the error view calls
 * requestData again.
 */
package camera.filter.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;

import app.data.observable.TrackedLiveData;
import app.download.item.ResourceItemData;
import app.download.item.SelectParams;
import app.log.LogDispatcher;
import app.market.callback.CameraCloudJob;
import app.market.callback.MarketCallbackHolder;
import app.ui.base.CameraBaseDialogFragment;

import com.soldaza.R;
import com.soldaza.phone.ui.camera.function.bean.GxCameraFilterCategoryBean;
import com.soldaza.phone.ui.camera.function.filter.FilterFunctionView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public final class CameraFilterDialog extends CameraBaseDialogFragment {
    /**
     * Starts at -1, and initViews overwrites it from the arguments; a value of -1 there means no
     * effect was given, and setup stops.
     */
    public Integer effectId = -1;

    public FilterFunctionView filterView;

    public View loadingView;

    public View errorView;

    public TrackedLiveData<SelectParams<String>> selectLiveData;

    public TrackedLiveData<SelectParams<String>> secondarySelectLiveData;

    public FilterListener filterListener;

    /**
     * Source of the filter categories; requestData attaches a new callback to it on each call.
     */
    public MarketCallbackHolder filterRepository = new MarketCallbackHolder();

    public static final Factory FACTORY = new Factory();

    @Override
    public void initViews() {
        FrameLayout flFilterFunction = (FrameLayout) this.getRootView().findViewById(R.id.camera_function_layout);
        Bundle arguments = this.getArguments();
        // With no argument bundle, effectId becomes null, which fails the -1 test below, so setup
        // still runs.
        this.effectId = arguments == null ? null : Integer.valueOf(arguments.getInt("effect_id", -1));
        if (this.effectId != null && this.effectId.intValue() == -1) {
            LogDispatcher.error("CameraFilterDialog", "initView(), effect id == -1");
        } else {
            String groupKey = null;
            // The selected group key is read here only for the log line.
            LiveData data = this.selectLiveData;
            if (data != null) {
                SelectParams<String> value = (SelectParams<String>) data.getValue();
                if (value != null) {
                    groupKey = value.getGroupOnlyKey();
                }
            }

            LogDispatcher.debug("CameraFilterDialog", "initView(), select group value: " + groupKey);
            Context context = this.getContext();
            // Without a context no new view is built, and filterView keeps its previous value.
            if (context != null) {
                FilterFunctionView newView = new FilterFunctionView(context);
                // Uses whatever setSelectLiveData stored earlier; LiveData set after this point
                // never reaches this view.
                newView.bindLiveData(this.selectLiveData, this.secondarySelectLiveData, this.getViewLifecycleOwner());
                // The listener is attached only if setFilterListener ran before initViews.
                FilterListener listener = this.filterListener;
                if (listener != null) {
                    newView.setFilterListener(listener);
                }

                this.filterView = newView;
            }

            FilterFunctionView functionView = this.filterView;
            if (functionView != null) {
                // Render handler, engine, area and dialog type come from the base dialog and are
                // passed on to the view.
                functionView.setRenderProxy(this.getEffectHandler());
                functionView.setRenderEngine(this.getEffectManager());
                functionView.setRenderArea(this.getArea());
                functionView.setNativeId(this.getDialogType());
            }

            flFilterFunction.addView(this.filterView);
            // loadingView and errorView must be assigned before requestData, which sets their
            // visibility at once.
            this.loadingView = this.getRootView().findViewById(R.id.common_loading);
            this.errorView = this.getRootView().findViewById(R.id.common_error);
            this.errorView.setOnClickListener(v -> onRetryClick(this, v));
            this.requestData();
        }

    }

    public final void requestData() {
        LogDispatcher.debug("CameraFilterDialog", "requestData()");
        // Shows the loading view and hides the error view at the start of every request, retries
        // included.
        this.loadingView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        MarketCallbackHolder holder = this.filterRepository;
        if (holder != null) {
            holder.attach(new CameraCloudJob.EmptyCallback() {
                @Override
                public void onFilterCategories(boolean isSuccess, ArrayList<GxCameraFilterCategoryBean> categoryList) {
                    StringBuilder builder = new StringBuilder().append("reqCameraFilterResource(), success: ").append(isSuccess).append(", category list size: ");
                    LogDispatcher.debug("CameraFilterDialog", builder.append(categoryList == null ? null : Integer.valueOf(categoryList.size())).toString());
                    // Only a failed request reveals the error view; a successful one with a list
                    // hides both views.
                    if (isSuccess) {
                        if (categoryList != null) {
                            CameraFilterDialog.this.errorView.setVisibility(View.GONE);
                            CameraFilterDialog.this.loadingView.setVisibility(View.GONE);
                            ArrayList<ResourceItemData> list = new ArrayList<>();
                            // Categories are merged in order into one flat list; the filter view's
                            // tab adapter builds its tabs from runs of equal names.
                            for (GxCameraFilterCategoryBean element : categoryList) {
                                // Example: categories with 2 and 3 items give one list of 5, with
                                // the first category's items first.
                                list.addAll(element.getMItemList());
                            }

                            FilterFunctionView functionView = CameraFilterDialog.this.filterView;
                            if (functionView != null) {
                                // setFilters is skipped when no view was built.
                                functionView.setFilters(list);
                            }
                        }
                    } else {
                        CameraFilterDialog.this.errorView.setVisibility(View.VISIBLE);
                        CameraFilterDialog.this.loadingView.setVisibility(View.GONE);
                    }

                }
            });
        }

    }

    public final void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * The logged group key belongs to the previous LiveData, because it is read before the fields
     * are replaced.
     */
    public final void setSelectLiveData(TrackedLiveData<SelectParams<String>> selectLiveData, TrackedLiveData<SelectParams<String>> secondarySelectLiveData) {
        LiveData data = this.selectLiveData;
        String groupKey = null;
        if (data != null) {
            SelectParams<String> value = (SelectParams<String>) data.getValue();
            if (value != null) {
                groupKey = value.getGroupOnlyKey();
            }
        }

        LogDispatcher.debug("CameraFilterDialog", "setSelectLiveData(), group value: " + groupKey);
        this.selectLiveData = selectLiveData;
        this.secondarySelectLiveData = secondarySelectLiveData;
    }

    @SensorsDataInstrumented
    public static final void onRetryClick(CameraFilterDialog dialog, View view) {
        dialog.requestData();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogDispatcher.debug("CameraFilterDialog", "onDestroy()");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogDispatcher.debug("CameraFilterDialog", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogDispatcher.debug("CameraFilterDialog", "onResume()");
    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * Stores effectId under effect_id, the key that initViews reads back with -1 as its
         * default.
         */
        public final CameraFilterDialog getNewInstance(int effectId) {
            CameraFilterDialog dialog = new CameraFilterDialog();
            Bundle args = new Bundle();
            args.putInt("effect_id", effectId);
            dialog.setArguments(args);
            return dialog;
        }
    }

    /**
     * Handed unchanged to FilterFunctionView in initViews.
     */
    public interface FilterListener {
        void onLoadingStateChanged(boolean isVisible);
    }
}
