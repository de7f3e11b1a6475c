/*
 * Turns one effect's ParamBase into NativePlayer calls, chosen by the object's runtime subclass
 * and addressed by the tool id's nativeId. Resource paths are sent only while the dirty flag is
 * set, while strengths and values are sent on every call. The flag is then cleared, so later calls
 * skip resources until something marks the parameters dirty again. An object matching none of the
 * branches sends nothing but still has its flag cleared.
 */
package app.effect2;

import app.sticker.state.ParamBase;
import app.sticker.state.ParamBeautyGpu;
import app.sticker.state.ParamBeautyVideo;
import app.sticker.state.ParamBling;
import app.sticker.state.ParamBlurAlphaMix;
import app.sticker.state.ParamColorAdjust;
import app.sticker.state.ParamFacialShape;
import app.sticker.state.ParamFilter;
import app.sticker.state.ParamLookup;
import app.sticker.state.ParamMakeup;
import app.sticker.state.ParamSticker;

import ids.IdTables;
import player2.NativePlayer;

/**
 * Hands the parameters of one effect to the native player, by the kind of parameter object.
 * Resources are sent only while the parameters are dirty; values on every call.
 */
public class EffectParamDispatcher {
    public final NativePlayer core;

    public EffectParamDispatcher(NativePlayer core) {
        this.core = core;
    }

    public void dispatchParam(IdTables.ToolId id, ParamBase param) {
        // A null id or param returns early, before the flag is cleared, so a dirty param stays
        // dirty.
        if (id == null || param == null) return;
        int viewId = id.nativeId;
        // The flag is read once here because the last line resets it.
        boolean resChanged = param.dirty;
        if (param instanceof ParamBeautyGpu) {
            core.setViewKeyValueArrayFloat(viewId, "values", ((ParamBeautyGpu) param).getValues());
        } else if (param instanceof ParamBeautyVideo) {
            core.setViewKeyValueArrayFloat(viewId, "intensities", ((ParamBeautyVideo) param).getIntensities());
        } else if (param instanceof ParamFacialShape) {
            core.setViewKeyValueArrayInt(viewId, "levels", ((ParamFacialShape) param).getLevels());
        } else if (param instanceof ParamFilter) {
            ParamFilter filter = (ParamFilter) param;
            // A null path is skipped even when dirty; the strength is still sent.
            if (resChanged && filter.resPath != null) core.setViewKeyValueString(viewId, "res_path", filter.resPath);
            core.setFilterStrength(viewId, filter.intensity);
        } else if (param instanceof ParamLookup) {
            ParamLookup lookup = (ParamLookup) param;
            if (resChanged && !lookup.isPathEmpty()) core.setViewKeyValueString(viewId, "res_path", lookup.path);
            core.setViewIntensity(viewId, lookup.strength);
        } else if (param instanceof ParamSticker) {
            ParamSticker sticker = (ParamSticker) param;
            // When dirty, an empty path is sent as "". The view is switched on only while a path
            // is set, and this is checked on every call.
            if (resChanged) core.setViewKeyValueString(viewId, "res_path", sticker.isPathEmpty() ? "" : sticker.resPath);
            core.switchView(viewId, !sticker.isPathEmpty());
        } else if (param instanceof ParamMakeup) {
            for (ParamMakeup.MakeupItem item : ((ParamMakeup) param).getAllItems()) {
                // Items without a rect are skipped. resChanged is passed through, so the player is
                // told whether to reload each item's resource.
                if (item.rect == null) continue;
                core.setParamMakeup(viewId, item.type, item.strength, item.resPath, item.enabled, resChanged,
                        item.rect.left, item.rect.top, item.rect.right, item.rect.bottom);
            }
        } else if (param instanceof ParamBlurAlphaMix) {
            core.setParamBlurAlphaMix(viewId, ((ParamBlurAlphaMix) param).blurRadius);
        } else if (param instanceof ParamColorAdjust) {
            ParamColorAdjust adjust = (ParamColorAdjust) param;
            core.setParamColorAdjust(viewId, adjust.adjustType, adjust.getAdjustValue());
        } else if (param instanceof ParamBling) {
            ParamBling b = (ParamBling) param;
            if (resChanged && b.resPath != null) core.setViewKeyValueString(viewId, "res_path", b.resPath);
            core.setParamBling(viewId, b.pointSize, b.minKeep, b.maxKeep, b.trackMode, b.distance, b.imageDivision,
                    b.minScale, b.maxScale, b.increaseMax, b.countMax);
        }
        // Cleared for every kind, including ones no branch matched.
        param.dirty = false;
    }
}
