/*
 * Shows a five-column grid of sticker items; picking one whose file is on the device sets it on
 * the render engine's ParamSticker for nativeId, redraws through applyEffect, publishes a
 * SelectParams keyed by sceneId and highlights it. bindLiveData builds the adapter and must come
 * before setItems, setSelected and clearSelection, which do nothing without it. sceneId, nativeId
 * and renderEngine are read at pick time, so they must be set before the first pick.
 */
package com.soldaza.phone.ui.camera.function.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.sticker.CameraStickerAdapter;
import app.camera.view.ViewHelper;
import app.data.observable.TrackedLiveData;
import app.download.item.ResourceItemData;
import app.download.item.SelectParams;
import app.sticker.state.ParamBase;
import app.sticker.state.ParamSticker;

import com.soldaza.R;
import com.soldaza.phone.ui.camera.function.base.BaseFunctionView;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of AR stickers of one category; choosing a (downloaded) sticker puts it on the camera
 * preview and records the choice in the selection live data.
 */
public class StickerFunctionView extends BaseFunctionView {
    /**
     * Columns of the grid: with 5, zero-based position 7 sits in row 1, column 2.
     */
    public static final int SPAN_COUNT = 5;

    public final RecyclerView recyclerView;
    public CameraStickerAdapter adapter;
    public TrackedLiveData<SelectParams<String>> selectedLiveData;
    public TrackedLiveData<SelectParams<String>> sceneLiveData;
    public int stickerGroupNativeId;
    public String sceneId;

    public StickerFunctionView(Context context) {
        this(context, null);
    }

    public StickerFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_camera_sticker_function, this);
        recyclerView = findViewById(R.id.rv_camera_sticker_function);
        recyclerView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
    }

    /**
     * Each call builds a new adapter; the selection and scene live data are handed to it and also
     * kept in the fields.
     */
    public void bindLiveData(TrackedLiveData<SelectParams<String>> selected, TrackedLiveData<SelectParams<String>> scene,
                             LifecycleOwner owner) {
        selectedLiveData = selected;
        sceneLiveData = scene;
        adapter = new CameraStickerAdapter(selected, scene, owner);
        adapter.setOnItemActionListener(new com.soldaza.phone.business.resourcedata.ResourceDataAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(ResourceItemData item, int position, Object preSelectId) {
                selectSticker(item, position);
            }

            @Override
            public void onItemChildClick(ResourceItemData item, int position, Object preSelectId) {
                // A cloud item is downloaded first; its holder hands it to onItemClick once done.
                if (item != null && item.getDownloadState() != 1) item.startDownload();
                else selectSticker(item, position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces only the field the picks publish to; the adapter built in bindLiveData keeps the
     * live data it was given.
     */
    public void setSelectedLiveData(TrackedLiveData<SelectParams<String>> liveData) {
        selectedLiveData = liveData;
    }

    /**
     * A null list becomes an empty one, which clears the grid.
     */
    public void setItems(List<ResourceItemData> items) {
        if (adapter != null) adapter.updateItems(items == null ? new ArrayList<>() : items);
    }

    public void setStickerGroupNativeId(int id) {
        stickerGroupNativeId = id;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    /** Marks the item at this position as the chosen one (null or out of range clears it). */
    public void setSelected(Integer position) {
        if (adapter == null) return;
        // With 10 items, null, -1 or 10 clear the mark, while 3 marks item 3's key; the null check
        // comes first because the comparisons unbox the Integer.
        if (position == null || position < 0 || position >= adapter.dataList.size()) {
            clearSelection();
            return;
        }
        adapter.setSelectedKey(adapter.dataList.get(position).getOnlyKey());
    }

    public void clearSelection() {
        if (adapter != null) adapter.setSelectedKey(null);
    }

    /**
     * Puts the sticker on the preview when its resource is on the device, and records the choice.
     */
    public void selectSticker(ResourceItemData item, int position) {
        if (item == null) return;
        String path = item.getResFilePath();
        if (TextUtils.isEmpty(path)) return;
        // Without a render engine, or when the parameter is not a ParamSticker, nothing is set on
        // the preview, yet the choice is still recorded below.
        ParamBase param = renderEngine == null ? null : renderEngine.getParam(nativeId);
        if (param instanceof ParamSticker) {
            ParamSticker sticker = (ParamSticker) param;
            sticker.resPath = path;
            // cleared goes back to false, so an earlier clear of this parameter no longer holds,
            // and dirty marks the new path as changed before applyEffect.
            sticker.cleared = false;
            sticker.dirty = true;
        }
        applyEffect();
        SelectParams<String> params = new SelectParams<>();
        // The group key is the scene id from setSceneId, null if it was never set.
        params.setGroupOnlyKey(sceneId);
        params.setItemOnlyKey(item.getItemOnlyKey());
        params.setItemPosition(position);
        params.setValue(path);
        if (selectedLiveData != null) selectedLiveData.setValue(params);
        if (adapter != null) adapter.setSelectedKey(item.getOnlyKey());
        // The shared sticker flag is set on every pick that got past the path check, whether or
        // not the parameter changed.
        ViewHelper.getInstance().setStickerSelected(true);
    }
}
