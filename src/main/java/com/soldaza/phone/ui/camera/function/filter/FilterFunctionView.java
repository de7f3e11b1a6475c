/*
 * Keeps a tab row and a filter list in step: a tab's position scrolls the list to the same
 * position, and a picked filter's file path goes into the render engine's parameter for nativeId,
 * is redrawn through applyEffect, and is then published as a SelectParams and highlighted.
 * bindLiveData builds the list adapter, so it must run before setFilters; until then only the tabs
 * get the items. renderEngine and nativeId from the base class are read at pick time, so they must
 * be set first or the pick changes no effect.
 */
package com.soldaza.phone.ui.camera.function.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.observable.TrackedLiveData;
import app.download.item.ResourceItemData;
import app.download.item.SelectParams;
import app.sticker.state.ParamBase;
import app.sticker.state.ParamFilter;
import app.sticker.state.ParamLookup;

import camera.filter.ui.CameraFilterDialog;
import camera.filter.ui.FilterListAdapter;
import camera.filter.ui.FilterTabAdapter;

import com.soldaza.R;
import com.soldaza.phone.business.resourcedata.ResourceDataAdapter;
import com.soldaza.phone.ui.camera.function.base.BaseFunctionView;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filter list under a row of its groups' tabs (a tab moves the list to its group):
 * choosing a (downloaded) filter sets it on the preview's filter effect at full strength and
 * records the choice in the selection live data.
 */
public class FilterFunctionView extends BaseFunctionView {
    public final RecyclerView recyclerView;
    public final RecyclerView tabView;
    public final FilterTabAdapter tabAdapter;
    public FilterListAdapter adapter;
    public TrackedLiveData<SelectParams<String>> selectLiveData;
    public CameraFilterDialog.FilterListener filterListener;

    public FilterFunctionView(Context context) {
        this(context, null);
    }

    public FilterFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view first is what lets the findViewById calls below find both
        // lists, so the final fields are set once here.
        LayoutInflater.from(context).inflate(R.layout.view_filter_function, this);
        tabView = findViewById(R.id.rv_filter_tab);
        recyclerView = findViewById(R.id.rv_filter_function);
        tabAdapter = new FilterTabAdapter(context);
        tabAdapter.setListener(new FilterTabAdapter.TabListener() {
            // The tab position is used as the list position, so both must come from the same list
            // (see setFilters); offset 0 puts that item at the top. The cast needs the list's
            // layout manager to be a LinearLayoutManager.
            @Override
            public void onCategorySelected(int position) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }

            // Tapping a tab that is already chosen does nothing here.
            @Override
            public void onCategoryTapped(int position) {
            }
        });
        tabView.setAdapter(tabAdapter);
    }

    /**
     * Each call builds a new adapter and replaces the old one; secondary goes only to the adapter
     * and is not kept here.
     */
    public void bindLiveData(TrackedLiveData<SelectParams<String>> select, TrackedLiveData<SelectParams<String>> secondary,
                             LifecycleOwner owner) {
        selectLiveData = select;
        adapter = new FilterListAdapter(select, secondary, owner);
        adapter.setOnItemActionListener(new ResourceDataAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(ResourceItemData item, int position, Object preSelectId) {
                selectFilter(item, position);
            }

            // Any download state other than 1 starts a download instead of selecting; a null item
            // reaches selectFilter, which ignores it.
            @Override
            public void onItemChildClick(ResourceItemData item, int position, Object preSelectId) {
                // A cloud item is downloaded first; its holder hands it to onItemClick once done.
                if (item != null && item.getDownloadState() != 1) item.startDownload();
                else selectFilter(item, position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setFilterListener(CameraFilterDialog.FilterListener listener) {
        filterListener = listener;
    }

    /**
     * A null list becomes an empty one, so both rows are cleared; the same items feed tabs and
     * list, which keeps their positions matching.
     */
    public void setFilters(List<ResourceItemData> filters) {
        if (adapter != null) adapter.updateItems(filters == null ? new ArrayList<>() : filters);
        tabAdapter.setItems(filters == null ? new ArrayList<>() : filters);
    }

    public void selectFilter(ResourceItemData item, int position) {
        // Nothing changes for a null item or one with no file path on the device: the effect, the
        // live data and both highlights keep the old choice.
        if (item == null) return;
        String path = item.getResFilePath();
        if (TextUtils.isEmpty(path)) return;
        // Without a render engine the param is null, neither branch runs, and applyEffect still
        // refreshes; the choice is still published below.
        ParamBase param = renderEngine == null ? null : renderEngine.getParam(nativeId);
        if (param instanceof ParamFilter) {
            ((ParamFilter) param).resPath = path;
            ((ParamFilter) param).intensity = 1f;
            // Both parameter kinds get the path and full strength 1, and dirty marks the parameter
            // changed before applyEffect calls applyParam(nativeId).
            param.dirty = true;
        } else if (param instanceof ParamLookup) {
            ((ParamLookup) param).path = path;
            ((ParamLookup) param).strength = 1f;
            param.dirty = true;
        }
        applyEffect();
        SelectParams<String> params = new SelectParams<>();
        // The rows mark the item of this key in this group (its category).
        params.setGroupOnlyKey(item.getMarketCommonBean() == null ? null : item.getMarketCommonBean().getId());
        params.setItemOnlyKey(item.getItemOnlyKey());
        params.setItemPosition(position);
        params.setValue(path);
        if (selectLiveData != null) selectLiveData.setValue(params);
        if (adapter != null) adapter.setSelectedKey(item.getOnlyKey());
        // The tab row is given the same position as the list item.
        tabAdapter.selectPosition(position);
    }
}
