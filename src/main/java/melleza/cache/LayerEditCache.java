/*
 * Keeps per-layer edit state, keyed by layer id, in four concurrent maps: committed parameters and
 * action lists, plus working copies of each for an edit in progress. getWorkingParam and
 * getWorkingActions create the working copies lazily from the committed entries. updateParam
 * installs a new committed param, drops the working param, and promotes the working action list
 * after pruning actions the new param cannot support; removeWorkingParam and releaseWorkingParam
 * discard working state instead. Committed params and actions round-trip through JSON files with
 * Gson, bitmaps are stripped before saving, and loadBitmaps rebuilds them from stored paths.
 * getPreviousAction defines a fixed stage chain that findValidAction walks back to choose whose
 * output path feeds the current stage.
 */
package melleza.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cydelor.common.utils.FileReadUtils;
import com.calnonex.component.base.component.edit.param.IBaseEditParam;
import com.calnonex.component.base.component.static_edit.ActionType;
import com.calnonex.component.base.component.stroke.StrokeType;
import com.calnonex.component.base.utils.BitmapUtil;
import com.calnonex.component.base.utils.VibeFileUtil;
import com.calnonex.component.melleza.extension.ExtensionStaticComponentDefaultActionKt;
import com.calnonex.component.melleza.param.LayerEditParam;

import app.log2.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;


import editor.overlay.ElementLayoutUtils;

public final class LayerEditCache {
    /**
     * Committed parameters per layer; saveParams writes this map, loadParams replaces it, and
     * loadBitmaps and recycleBitmaps operate only on it.
     */
    public ConcurrentHashMap<String, IBaseEditParam> layerParams = new ConcurrentHashMap<>();

    /**
     * Working parameters per layer, each a copy() of the committed param made by getWorkingParam;
     * updateParam, removeWorkingParam, releaseWorkingParam, clearP2Paths and removeLayer remove
     * entries.
     */
    public ConcurrentHashMap<String, IBaseEditParam> workingParams = new ConcurrentHashMap<>();

    /**
     * Committed, priority-sorted action lists per layer; updateParam replaces an entry only with a
     * non-empty working list.
     */
    public ConcurrentHashMap<String, List<ActionType>> actionLists = new ConcurrentHashMap<>();

    /**
     * Working action lists, created by getWorkingActions as a new ArrayList copying the committed
     * list, so adding actions leaves actionLists untouched until updateParam.
     */
    public ConcurrentHashMap<String, List<ActionType>> workingActionLists = new ConcurrentHashMap<>();

    /**
     * Recycles the five bitmaps of every committed param, then nulls each field so no param still
     * points at a recycled bitmap; working params are not touched.
     */
    public final void recycleBitmaps() {
        for (Map.Entry<String, IBaseEditParam> entry : layerParams.entrySet()) {
            BitmapUtil.recycleBitmap(entry.getValue().getP2_1(), entry.getValue().getP2(), entry.getValue().getBgBmp(), entry.getValue().getMaskBmp(), entry.getValue().getStrokeBmp());
            entry.getValue().setP2_1(null);
            entry.getValue().setP2(null);
            entry.getValue().setBgBmp(null);
            entry.getValue().setMaskBmp(null);
            entry.getValue().setStrokeBmp(null);
        }
    }

    /**
     * Only drops the P2_1 references; unlike recycleBitmaps, nothing is recycled here.
     */
    public final void clearP2_1Bitmaps() {
        for (Map.Entry<String, IBaseEditParam> entry : layerParams.entrySet()) {
            entry.getValue().setP2_1(null);
        }
    }

    /**
     * The mask bitmap is set even when maskPath is empty, but the path is stored only when
     * non-empty, so an empty path keeps the previous mask path; a layer with no committed param is
     * ignored and a null maskPath throws at length().
     */
    public final void setMask(String layerId, Bitmap maskBmp, String maskPath) {
        IBaseEditParam param = layerParams.get(layerId);
        if (param != null) {
            param.setMaskBmp(maskBmp);
        }
        boolean inValid = !(maskPath.length() > 0);
        if (inValid) {
            return;
        }
        if (param != null) {
            param.setMaskPath(maskPath);
        }
    }

    /**
     * Nulls every bitmap field, including the UI P2_1 one, on all committed params so Gson writes
     * only paths and values; the bitmaps are dropped without recycling and stay null after saving
     * until loadBitmaps runs. Returns false on IOException.
     */
    public final boolean saveParams(String path) {
        for (Map.Entry<String, IBaseEditParam> entry : layerParams.entrySet()) {
            entry.getValue().setP2_1(null);
            entry.getValue().setP2(null);
            entry.getValue().setStrokeBmp(null);
            entry.getValue().setBgBmp(null);
            entry.getValue().setMaskBmp(null);
            entry.getValue().setUiP2_1(null);
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(layerParams);
        Logger.log("edit_param", "valid Param JSON Str " + jsonStr);
        try {
            VibeFileUtil.saveFile(jsonStr, path, false);
            return true;
        } catch (Exception e) {
            // only an IOException is handled, anything else propagates
            if (e instanceof IOException) {
                return false;
            }
            throw e;
        }
    }

    /**
     * An empty or unreadable file leaves actionLists unchanged. The map is cleared only after
     * parsing succeeds, and only NumberFormatException and JsonParseException are caught.
     */
    public final void loadActions(String path) {
        StringBuilder builder = FileReadUtils.readFile(path, "UTF-8");
        final String jsonStr = builder == null ? null : builder.toString();
        // A null read result and an empty file both count as nothing to load.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            Gson gson = new Gson();
            Map<String, List<ActionType>> result = gson.fromJson(jsonStr, new ActionListTypeToken().getType());
            actionLists.clear();
            for (Map.Entry<String, List<ActionType>> entry : result.entrySet()) {
                actionLists.put(entry.getKey(), entry.getValue());
            }
        } catch (NumberFormatException | JsonParseException e) {
            e.printStackTrace();
            Logger.log("edit_param", "recover invalid Action JSON Str " + jsonStr);
        }
    }

    /**
     * Same flow as loadActions but for committed params, and every Exception is caught, so any
     * failed parse only logs and leaves layerParams as it was. Loaded params carry only paths;
     * loadBitmaps rebuilds their bitmaps.
     */
    public final void loadParams(String path) {
        Logger.log("edit_param", "recover valid Action JSON Path " + path);
        StringBuilder builder = FileReadUtils.readFile(path, "UTF-8");
        final String jsonStr = builder == null ? null : builder.toString();
        Logger.log("edit_param", "recover valid Action JSON Str " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            Gson gson = new Gson();
            Map<String, LayerEditParam> result = gson.fromJson(jsonStr, new ParamMapTypeToken().getType());
            layerParams.clear();
            for (Map.Entry<String, LayerEditParam> entry : result.entrySet()) {
                layerParams.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("edit_param", "recover invalid Param JSON Str " + jsonStr);
        }
    }

    /**
     * Serializes only the committed action lists, so working lists not yet promoted by updateParam
     * are not saved; true on success, false on IOException, any other exception rethrown.
     */
    public final boolean saveActions(String path) {
        Logger.log("edit_param", "saved valid Action JSON Path " + path);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(actionLists);
        Logger.log("edit_param", "valid Action JSON Str " + jsonStr);
        try {
            VibeFileUtil.saveFile(jsonStr, path, false);
            return true;
        } catch (Exception e) {
            // only an IOException is handled, anything else propagates
            if (e instanceof IOException) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Recycles bitmaps of all committed layers first, so afterwards at most this layer holds
     * bitmaps; then, for P2_1, background, mask and stroke in turn, a non-empty stored path is
     * loaded as a thumbnail into the committed param. P2 is not reloaded, and a layer with no
     * committed param ends with nothing loaded.
     */
    public final void loadBitmaps(Context context, String layerId) {
        recycleBitmaps();
        IBaseEditParam param = layerParams.get(layerId);
        if (!TextUtils.isEmpty(param == null ? null : param.getP2_1Path())) {
            IBaseEditParam target = layerParams.get(layerId);
            if (target != null) {
                IBaseEditParam source = layerParams.get(layerId);
                target.setP2_1(ElementLayoutUtils.loadThumbnail(context, source == null ? null : source.getP2_1Path()));
            }
        }
        // background
        param = layerParams.get(layerId);
        if (!TextUtils.isEmpty(param == null ? null : param.getBgPath())) {
            IBaseEditParam target = layerParams.get(layerId);
            if (target != null) {
                IBaseEditParam source = layerParams.get(layerId);
                target.setBgBmp(ElementLayoutUtils.loadThumbnail(context, source == null ? null : source.getBgPath()));
            }
        }
        // mask
        param = layerParams.get(layerId);
        if (!TextUtils.isEmpty(param == null ? null : param.getMaskPath())) {
            IBaseEditParam target = layerParams.get(layerId);
            if (target != null) {
                IBaseEditParam source = layerParams.get(layerId);
                target.setMaskBmp(ElementLayoutUtils.loadThumbnail(context, source == null ? null : source.getMaskPath()));
            }
        }
        // stroke
        param = layerParams.get(layerId);
        if (!TextUtils.isEmpty(param == null ? null : param.getStrokeBmpPath())) {
            IBaseEditParam target = layerParams.get(layerId);
            if (target != null) {
                IBaseEditParam source = layerParams.get(layerId);
                target.setStrokeBmp(ElementLayoutUtils.loadThumbnail(context, source == null ? null : source.getStrokeBmpPath()));
            }
        }
    }

    /**
     * Synchronized so concurrent first calls for one layer cannot create two different copies. A
     * missing committed param is created as a default LayerEditParam and stored in layerParams as
     * a side effect; the committed param must be a LayerEditParam or the cast throws
     * ClassCastException.
     */
    public final synchronized IBaseEditParam getWorkingParam(String layerId) {
        IBaseEditParam param = workingParams.get(layerId);
        if (param == null) {
            IBaseEditParam baseParam = layerParams.get(layerId);
            if (baseParam == null) {
                baseParam = new LayerEditParam();
                layerParams.put(layerId, baseParam);
            }
            param = ((LayerEditParam) baseParam).copy();
            workingParams.put(layerId, param);
        }
        return param;
    }

    /**
     * Replaces any existing working param directly; the replaced object's bitmaps are not released
     * here.
     */
    public final synchronized void putWorkingParam(String layerId, IBaseEditParam editParam) {
        workingParams.put(layerId, editParam);
    }

    /**
     * Commits editParam for the layer: the previous committed param's bitmaps are released, and an
     * empty P2_1 or P2 path on editParam inherits the previous one. For example, a previous
     * p2_1Path "a.png" and a new "" leaves "a.png" on editParam. Both paths must be non-null or
     * length() throws.
     */
    public final synchronized void updateParam(String layerId, IBaseEditParam editParam) {
        IBaseEditParam previousParam = layerParams.get(layerId);
        if (previousParam != null) {
            previousParam.releaseBmp();
            previousParam.setP2_1(null);
            if (editParam.getP2_1Path().length() == 0) {
                editParam.setP2_1Path(previousParam.getP2_1Path());
            }
            if (editParam.getP2Path().length() == 0) {
                editParam.setP2Path(previousParam.getP2Path());
            }
        }
        layerParams.put(layerId, editParam);
        workingParams.remove(layerId);
        // Removing the working list ends the session; if none existed, actions is null, no pruning
        // runs and the committed list stays as it was.
        List<ActionType> actions = workingActionLists.remove(layerId);
        // A param with no stroke cannot keep an outline stage, so OUTLINE entries are dropped.
        if (editParam.getStrokeType() == StrokeType.NONE && actions != null && !actions.isEmpty()) {
            Iterator<ActionType> iterator = actions.iterator();
            while (iterator.hasNext()) {
                if (Objects.equals(iterator.next().getType(), ActionType.OUTLINE.getType())) {
                    iterator.remove();
                }
            }
        }
        // Without a background path, BG entries are dropped.
        if (TextUtils.isEmpty(editParam.getBgPath()) && actions != null && !actions.isEmpty()) {
            Iterator<ActionType> iterator = actions.iterator();
            while (iterator.hasNext()) {
                if (Objects.equals(iterator.next().getType(), ActionType.BG.getType())) {
                    iterator.remove();
                }
            }
        }
        // Without an stName, every action that isSTAction accepts is dropped.
        if (TextUtils.isEmpty(editParam.getStName()) && actions != null && !actions.isEmpty()) {
            Iterator<ActionType> iterator = actions.iterator();
            while (iterator.hasNext()) {
                if (ExtensionStaticComponentDefaultActionKt.isSTAction(iterator.next().getType())) {
                    iterator.remove();
                }
            }
        }
        // Without a video segment P2_1 path, VIDEO_SEGMENT entries are dropped.
        if (TextUtils.isEmpty(editParam.getVideoSegmentP2_1Path()) && actions != null && !actions.isEmpty()) {
            Iterator<ActionType> iterator = actions.iterator();
            while (iterator.hasNext()) {
                if (Objects.equals(iterator.next().getType(), ActionType.VIDEO_SEGMENT.getType())) {
                    iterator.remove();
                }
            }
        }
        // Only a non-empty pruned list replaces the committed one; if pruning emptied it, the old
        // committed list stays. The old list object is cleared, so any holder of that reference
        // sees it empty.
        if (actions != null && !actions.isEmpty()) {
            List<ActionType> oldActions = actionLists.remove(layerId);
            if (oldActions != null) {
                oldActions.clear();
            }
            actionLists.put(layerId, actions);
        }
        // The just-committed param also has its bitmaps released; committed params keep paths, and
        // loadBitmaps reloads from them.
        editParam.releaseBmp();
    }

    /**
     * Discards the working param (bitmaps released) and the working action list, leaving committed
     * state as it was, and returns the committed param, which may be null.
     */
    public final IBaseEditParam removeWorkingParam(String layerId) {
        IBaseEditParam param = workingParams.remove(layerId);
        if (param != null) {
            param.releaseBmp();
        }
        workingActionLists.remove(layerId);
        return layerParams.get(layerId);
    }

    /**
     * Drops the layer from all four maps without releasing any bitmaps, unlike clearAll.
     */
    public final void removeLayer(String layerId) {
        workingParams.remove(layerId);
        layerParams.remove(layerId);
        actionLists.remove(layerId);
        workingActionLists.remove(layerId);
    }

    /**
     * Same discard as removeWorkingParam, without returning the committed param.
     */
    public final void releaseWorkingParam(String layerId) {
        IBaseEditParam param = workingParams.remove(layerId);
        if (param != null) {
            param.releaseBmp();
        }
        workingActionLists.remove(layerId);
    }

    /**
     * Drops the working param without releasing it, then nulls the committed P2 and P2_1 bitmaps
     * and sets both paths to "", so a later updateParam with empty paths has nothing to inherit
     * and the next getWorkingParam copies the cleared param.
     */
    public final void clearP2Paths(String layerId) {
        workingParams.remove(layerId);
        IBaseEditParam param = layerParams.get(layerId);
        if (param != null) {
            param.setP2_1(null);
        }
        param = layerParams.get(layerId);
        if (param != null) {
            param.setP2(null);
        }
        param = layerParams.get(layerId);
        if (param != null) {
            param.setP2_1Path("");
        }
        param = layerParams.get(layerId);
        if (param != null) {
            param.setP2Path("");
        }
    }

    /**
     * Releases bitmaps of committed params, then of working params, before clearing each map,
     * leaving the cache empty.
     */
    public final void clearAll() {
        for (Map.Entry<String, IBaseEditParam> entry : layerParams.entrySet()) {
            entry.getValue().releaseBmp();
        }
        layerParams.clear();
        actionLists.clear();
        workingActionLists.clear();
        for (Map.Entry<String, IBaseEditParam> entry : workingParams.entrySet()) {
            entry.getValue().releaseBmp();
        }
        workingParams.clear();
    }

    /**
     * Exchanges the two ids' entries in each of the four maps independently. Nothing is removed,
     * so an entry present under only one id ends up under both: with A→p and no B, swapLayers(A,
     * B) leaves A→p and B→p.
     */
    public final void swapLayers(String firstId, String secondId) {
        IBaseEditParam temp = layerParams.get(firstId);
        IBaseEditParam other = layerParams.get(secondId);
        if (other != null) {
            layerParams.put(firstId, other);
        }
        if (temp != null) {
            layerParams.put(secondId, temp);
        }
        IBaseEditParam tempWorking = workingParams.get(firstId);
        IBaseEditParam otherWorking = workingParams.get(secondId);
        if (otherWorking != null) {
            workingParams.put(firstId, otherWorking);
        }
        if (tempWorking != null) {
            workingParams.put(secondId, tempWorking);
        }
        List<ActionType> tempActionList = actionLists.get(firstId);
        List<ActionType> otherActionList = actionLists.get(secondId);
        if (otherActionList != null) {
            actionLists.put(firstId, otherActionList);
        }
        if (tempActionList != null) {
            actionLists.put(secondId, tempActionList);
        }
        List<ActionType> tempWorkingActionList = workingActionLists.get(firstId);
        List<ActionType> otherWorkingActionList = workingActionLists.get(secondId);
        if (otherWorkingActionList != null) {
            workingActionLists.put(firstId, otherWorkingActionList);
        }
        if (tempWorkingActionList != null) {
            workingActionLists.put(secondId, tempWorkingActionList);
        }
    }

    /**
     * Looks only at the committed list; actions added to a working list don't count until
     * updateParam promotes them.
     */
    public final boolean hasActions(String layerId) {
        List<ActionType> actions = actionLists.get(layerId);
        return !(actions == null || actions.isEmpty());
    }

    // per layer: p2Path, p2_1Path, strokeBmpPath
    public final Map<String, Triple<String, String, String>> getPathTriples() {
        // The LinkedHashMap keeps the ConcurrentHashMap's iteration order, and each committed
        // param must be a LayerEditParam or the cast throws.
        Map<String, Triple<String, String, String>> result = new LinkedHashMap<>();
        for (Map.Entry<String, IBaseEditParam> entry : layerParams.entrySet()) {
            result.put(entry.getKey(), new Triple<>(((LayerEditParam) entry.getValue()).getP2Path(),
                    ((LayerEditParam) entry.getValue()).getP2_1Path(),
                    ((LayerEditParam) entry.getValue()).getStrokeBmpPath()));
        }
        return result;
    }

    public final IBaseEditParam getLayerParam(String layerId) {
        return layerParams.get(layerId);
    }

    /**
     * Never returns null. The returned list is the live working list, so callers that change it
     * change the working state. The copy keeps edits out of actionLists.
     */
    public final List<ActionType> getWorkingActions(String layerId) {
        List<ActionType> actions = workingActionLists.get(layerId);
        if (actions == null) {
            actions = actionLists.get(layerId);
            if (actions == null) {
                actions = new ArrayList<>();
            }
            List<ActionType> newList = new ArrayList<>();
            newList.addAll(actions);
            workingActionLists.put(layerId, newList);
            actions = newList;
        }
        return actions;
    }

    /**
     * Duplicates by equals are ignored; after an add, the list is re-sorted by priority, and since
     * Kotlin's sortWith is stable, equal priorities keep insertion order.
     */
    public final void addAction(String layerId, ActionType actionType) {
        List<ActionType> actions = getWorkingActions(layerId);
        if (!actions.contains(actionType)) {
            actions.add(actionType);
            if (actions.size() > 1) {
                CollectionsKt.sortWith(actions, new ActionPriorityComparator<>());
            }
        }
    }

    /**
     * Adds actionType to the working list first, so indexOf always finds it. Returns the action
     * directly after it only when both are param actions. For example, with working list [X, Y] of
     * param actions, asking for X gives Y and asking for Y gives null because nothing follows it.
     */
    public final ActionType getNextParamAction(String layerId, ActionType actionType) {
        addAction(layerId, actionType);
        if (actionType.isNotParamAction()) {
            return null;
        }
        List<ActionType> actions = getWorkingActions(layerId);
        Logger.log("edit_param", "layer " + layerId + "`s action list: " + actions);
        int currentIndex = actions.indexOf(actionType);
        ActionType nextAction = (currentIndex + 1) < actions.size() ? actions.get(currentIndex + 1) : null;
        if (nextAction == null || nextAction.isNotParamAction()) {
            return null;
        } else {
            return nextAction;
        }
    }

    /**
     * Resolves the P2_1 path of the nearest earlier stage present before the last action of the
     * sorted working list, or before SEGMENT when the list is empty; creates the working list and
     * working param as side effects.
     */
    public final String getLayerPath(String layerId) {
        ActionType lastAction = getLastAction(layerId);
        if (lastAction != null) {
            return getPreValidParamPath(layerId, lastAction);
        } else {
            return getPreValidParamPath(layerId, ActionType.SEGMENT);
        }
    }

    /**
     * Creates the working list if absent, so this call has that side effect.
     */
    public final ActionType getFirstAction(String layerId) {
        List<ActionType> actions = getWorkingActions(layerId);
        if (actions == null || actions.isEmpty()) {
            return null;
        }
        return actions.get(0);
    }

    /**
     * Like getFirstAction, creates the working list if absent; returns the element last in
     * priority order.
     */
    public final ActionType getLastAction(String layerId) {
        List<ActionType> actions = getWorkingActions(layerId);
        if (actions == null || actions.isEmpty()) {
            return null;
        }
        return CollectionsKt.last(actions);
    }

    /**
     * 获取当前Action的前一个Action，并返回其P2_1路径，如果上个阶段没有参数参与到图层参数中去，则继续往前找，直到某阶段找到P2_1路径退出
     */
    public final String getPreValidParamPath(String layerId, ActionType currentType) {
        // Both lookups create working state if missing, and the path is read from the working
        // param, not the committed one.
        List<ActionType> actions = getWorkingActions(layerId);
        IBaseEditParam param = getWorkingParam(layerId);

        ActionType firstAction;
        if (actions == null || actions.isEmpty()) {
            firstAction = ActionType.SEGMENT;
        } else {
            firstAction = findValidAction(actions, currentType);
        }
        return ((LayerEditParam) param).getP2_1Path(firstAction);
    }

    /**
     * 向前查找上一个存在的Action
     */
    public final ActionType findValidAction(List<? extends ActionType> actions, ActionType current) {
        // Walks the getPreviousAction chain from current's predecessor until a stage in actions is
        // found; SEGMENT ends the walk and is returned even when absent. For current BLUR with
        // actions [BG]: BOKEH, SPLITCOLORS and STYLE_TRANSFORM are missing, BG is present, so BG
        // is returned. Because getPreviousAction(SEGMENT) is SEGMENT, the loop always ends.
        ActionType prevAction = getPreviousAction(current);
        ActionType valid = null;

        while (valid == null) {
            if (actions.indexOf(prevAction) < 0) {
                prevAction = getPreviousAction(prevAction);
                if (prevAction == ActionType.SEGMENT) {
                    valid = prevAction;
                }
            } else {
                valid = prevAction;
            }
        }
        return valid;
    }

    /**
     * 获取传入Action的上级Action
     */
    public final ActionType getPreviousAction(ActionType current) {
        // Chain is OUTLINE → FILTER → MULTIEXP → BLUR → BOKEH → SPLITCOLORS → STYLE_TRANSFORM → BG
        // → SEGMENT; every other action, SEGMENT included, maps to SEGMENT, and a null action
        // throws NullPointerException at the switch.
        switch (current) {
            case BG:
                return ActionType.SEGMENT;
            case STYLE_TRANSFORM:
                return ActionType.BG;
            case SPLITCOLORS:
                return ActionType.STYLE_TRANSFORM;
            case BOKEH:
                return ActionType.SPLITCOLORS;
            case BLUR:
                return ActionType.BOKEH;
            case MULTIEXP:
                return ActionType.BLUR;
            case FILTER:
                return ActionType.MULTIEXP;
            case OUTLINE:
                return ActionType.FILTER;
            default:
                return ActionType.SEGMENT;
        }
    }

    /**
     * Creates and stores a committed LayerEditParam when missing; an existing working copy keeps
     * its old input path until it is recreated.
     */
    public final void setInputBmpPath(String layerId, String userBmpPath) {
        IBaseEditParam param = layerParams.get(layerId);
        if (param == null) {
            param = new LayerEditParam();
        }
        param.setInputBmpPath(userBmpPath);
        layerParams.put(layerId, param);
    }
}
