/*
 * Holds the state of one static-layout editing session and implements the StaticEditor contract.
 * Its views arrive after construction through setStaticModelRootView and setEditTouchView. Until a
 * root view is set, isReady is false and layer lookups return null. File, bitmap, mask and layout
 * work is not done here: each of those overrides forwards to a StaticEditorKt function with this
 * component as first argument. Per-layer state lives in three HashMaps keyed by layer id and in
 * the LayerEditCache, and deleteLayerImage clears all four together.
 */
package com.calnonex.component.melleza;

import android.content.Context;
import android.graphics.Bitmap;

import com.calnonex.component.base.component.edit.AbsBmpEdit;
import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.static_edit.IMelleZaCallback;
import com.calnonex.component.base.component.static_edit.IMelleZaConfig;
import com.calnonex.component.base.component.static_edit.IStaticCellView;
import com.calnonex.component.melleza.view.EditTouchView;
import com.calnonex.component.melleza.view.StaticModelCellView;
import com.calnonex.component.melleza.view.StaticModelRootView;
import com.cydelor.facesegment.FaceSegmentView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.coroutine.FileOps;
import melleza.cache.LayerEditCache;

/**
 * The static-layout (melleza) editor of a template: the layout's root view with its cells, the
 * touch layer over it, the layers' edit cache and the per-layer action, flag and value maps that
 * move with a layer when two are swapped.
 */
public class MelleZaComponent implements StaticEditor {

    private final Context context;
    private final IMelleZaConfig config;
    private final IMelleZaCallback callback;
    /**
     * getLayerCache and getBitmapOps both return this same cache object.
     */
    private final LayerEditCache layerCache = new LayerEditCache();
    private final FileOps fileOps = new FileOps();
    /**
     * Plain HashMaps handed out by their getters, so callers read and change them directly; within
     * this class only deleteLayerImage removes entries.
     */
    private final Map<String, List<ActionType>> layerActionsMap = new HashMap<>();
    private final Map<String, Boolean> layerFlagMap = new HashMap<>();
    private final Map<String, Integer> layerValueMap = new HashMap<>();
    /**
     * Null until setStaticModelRootView is called.
     */
    private StaticModelRootView rootView;
    private EditTouchView editTouchView;
    private AbsBmpEdit bmpEdit;
    /**
     * Null until setEditDir is called; getEditDir returns it as is.
     */
    private String editDir;
    /**
     * Starts true, and within this class only setDelEnabled changes it.
     */
    private boolean delEnabled = true;

    public MelleZaComponent(Context context, IMelleZaConfig config, IMelleZaCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public StaticModelRootView getStaticModelRootView() {
        return rootView;
    }

    public void setStaticModelRootView(StaticModelRootView rootView) {
        this.rootView = rootView;
    }

    public LayerEditCache getLayerCache() {
        return layerCache;
    }

    public EditTouchView getEditTouchView() {
        return editTouchView;
    }

    public void setEditTouchView(EditTouchView view) {
        editTouchView = view;
    }

    public IMelleZaConfig getMelleZaConfig() {
        return config;
    }

    public boolean isDelEnabled() {
        return delEnabled;
    }

    public void setDelEnabled(boolean enabled) {
        delEnabled = enabled;
    }

    /** Empties the layer's cell and forgets its edits. */
    public void deleteLayerImage(String layerId) {
        // With no root view, or no cell for the id, the cell step is skipped, but the cache and
        // map entries are still removed.
        StaticModelCellView cell = rootView == null ? null : rootView.findCellView(layerId);
        if (cell != null) {
            cell.setP2Bitmap(null);
            cell.setStrokeBitmap(null);
        }
        layerCache.removeLayer(layerId);
        // Removing an id that was never stored leaves the maps unchanged.
        layerActionsMap.remove(layerId);
        layerFlagMap.remove(layerId);
        layerValueMap.remove(layerId);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, List<ActionType>> getLayerActionsMap() {
        return layerActionsMap;
    }

    public Map<String, Boolean> getLayerFlagMap() {
        return layerFlagMap;
    }

    public Map<String, Integer> getLayerValueMap() {
        return layerValueMap;
    }

    @Override
    public LayerEditCache getBitmapOps() {
        return layerCache;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public AbsBmpEdit getBmpEdit() {
        return bmpEdit;
    }

    @Override
    public StaticModelRootView getRootView() {
        return rootView;
    }

    @Override
    public boolean isReady() {
        // Ready once a root view has been set and the component was built with a non-null config;
        // because config is final, a null config keeps this false for good.
        return rootView != null && config != null;
    }

    @Override
    public String getEditDir() {
        return editDir;
    }

    @Override
    public void setEditDir(String editDir) {
        this.editDir = editDir;
    }

    @Override
    public String ensureEditDir() {
        // Like the overrides below, forwards to StaticEditorKt with this as the first argument;
        // nothing in this class changes here.
        return StaticEditorKt.ensureEditDir(this);
    }

    @Override
    public IMelleZaConfig getEditConfig() {
        return config;
    }

    @Override
    public IMelleZaCallback getMelleZaCallback() {
        return callback;
    }

    @Override
    public IStaticCellView getCellViewViaLayerId(String layerId) {
        // Same lookup that deleteLayerImage uses; returns null with no root view or no matching
        // cell.
        return rootView == null ? null : rootView.findCellView(layerId);
    }

    @Override
    public FileOps getFileOps() {
        return fileOps;
    }

    @Override
    public String saveBitmapToCache(Bitmap bitmap, String path) {
        return StaticEditorKt.saveBitmapToCache(this, bitmap, path);
    }

    @Override
    public String saveBitmapFile(String path, Bitmap bitmap) {
        // saveBitmapFile takes the path first while saveBitmapToCache takes the bitmap first, and
        // both keep that order when forwarding.
        return StaticEditorKt.saveBitmapFile(this, path, bitmap);
    }

    @Override
    public Bitmap composeBitmaps(Bitmap backgroundBitmap, Bitmap bitmap) {
        return StaticEditorKt.composeBitmaps(this, backgroundBitmap, bitmap);
    }

    @Override
    public String getOrSaveMaskPath(Bitmap maskBitmap) {
        return StaticEditorKt.getOrSaveMaskPath(this, maskBitmap);
    }

    @Override
    public void makeDirectory(String targetDir) throws IOException {
        // makeDirectory and copyDirectoryRecursive pass IOException up to the caller, while
        // copyFile and copyDirectoryOrFail declare none.
        StaticEditorKt.makeDirectory(this, targetDir);
    }

    @Override
    public void copyFile(String sourceDir, String targetDir) {
        StaticEditorKt.copyFile(this, sourceDir, targetDir);
    }

    @Override
    public boolean copyDirectoryRecursive(String sourceDir, String targetDir) throws IOException {
        return StaticEditorKt.copyDirectoryRecursive(this, sourceDir, targetDir);
    }

    @Override
    public void copyDirectoryOrFail(String sourceDir, String targetDir) {
        StaticEditorKt.copyDirectoryOrFail(this, sourceDir, targetDir);
    }

    @Override
    public FaceSegmentView.BokehType toBokehType(Integer type) {
        // The type may be null; handling that is left to StaticEditorKt.toBokehType.
        return StaticEditorKt.toBokehType(this, type);
    }

    @Override
    public void saveLayout() {
        StaticEditorKt.saveLayout(this);
    }

    @Override
    public String buildMaskThumbPath(String resId, String layerId, Bitmap bitmap, String name) {
        return StaticEditorKt.buildMaskThumbPath(this, resId, layerId, bitmap, name);
    }

    @Override
    public String buildSourceThumbPath(String resId, String layerId, Bitmap bitmap, String name) {
        return StaticEditorKt.buildSourceThumbPath(this, resId, layerId, bitmap, name);
    }

    @Override
    public String buildStThumbPath(String resId, String layerId, Bitmap bitmap, String stName) {
        return StaticEditorKt.buildStThumbPath(this, resId, layerId, bitmap, stName);
    }

    @Override
    public String buildMaskPath(Bitmap bitmap) {
        // Forwards to buildMaskThumbPathNoLayer, the only builder here that takes just a bitmap,
        // with no resource id, layer id or name.
        return StaticEditorKt.buildMaskThumbPathNoLayer(this, bitmap);
    }
}
