/*
 * Keeps the project, a render engine and a settings manager for a controller, and copies project
 * and settings values into that engine. applyConfig, applySource and handleOp all read project, so
 * a subclass must set it first. handleOp turns a layer description into a registered native layer
 * and adds a matching layer to the project. frameCount supplies the layer ids.
 */
package com.cydelor.slideplayersdk.engine;

import android.content.Context;
import android.text.TextUtils;

import blend.BlendModes;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.param.SPResParam;
import zendato.LayerId;
import app.slide.ResChangeInfo;
import app.slide.SlideInfo;
import melrivel.LayerInfo;
import melrivel.ParamConverter;

public abstract class BaseController {

    public final Context appContext;
    public final ComposeEngine renderConfig;
    public final SPConfigManager config;

    public SlideInfo project;

    /**
     * Layer id counter, advanced only by nextFrame; it starts at 0, so the first id issued is 1.
     */
    public int frameCount;
    public boolean loop;
    public boolean active;

    public BaseController(Context context) {
        appContext = context.getApplicationContext();
        config = new SPConfigManager();
        renderConfig = new ComposeEngine(appContext);
    }

    public ComposeEngine getRenderConfig() {
        return renderConfig;
    }

    SPConfigManager getConfig() {
        return config;
    }

    SlideInfo getProject() {
        return project;
    }

    /**
     * Pre-increment, so the value returned is already the new count: 0 becomes 1, and 0 is never
     * handed out as an id.
     */
    public final int nextFrame() {
        return ++frameCount;
    }

    public void applyConfig(boolean reset) {
        // The engine is reset before the values are applied, so nothing from the previous
        // configuration is left once the new settings are in.
        renderConfig.reset(reset);
        renderConfig.setLogLevel(config.getLogLevel());
        renderConfig.setFps(project.getFps());
        renderConfig.setDuration(project.getLifetime());
        renderConfig.setTemplateSize(project.getWidth(), project.getHeight());
        renderConfig.showWatermark(this.config.isShowWatermark());
    }

    boolean isActive() {
        return this.active;
    }

    /**
     * Runs only when the project names a filter. The path is the base path, a slash and the
     * filter, so base "res" with filter "f" gives "res/f".
     */
    public final void applySource() {
        if (!TextUtils.isEmpty(project.getFilter())) {
            String filterPath = project.getBasePath()
                    + "/"
                    + project.getFilter();
            renderConfig.loadGlobalFilters(filterPath, loop);
        }
    }

    public abstract int handleOperation(LayerInfo layer);

    /**
     * Type 5 goes to the subclass and leaves the counter alone; types 2, 6 and 7 get a new id; any
     * other type returns -1. For type 6 an id is taken and returned even when registerNativeView
     * refuses it, but then no project layer is created.
     */
    public final int handleOp(LayerInfo layer) {
        int opCode = layer.type;
        if (opCode == 5) {
            return handleOperation(layer);
        }
        if (opCode != 7 && opCode != 6 && opCode != 2) {
            return -1;
        }

        int layerId = nextFrame();
        LayerId id = new LayerId(layerId, opCode);
        if (renderConfig.registerNativeView(id)) {
            SlideInfo.SlideLayer layerTag = project.createLayer(layerId, BlendModes.fromType(opCode), opCode, layer.endMs);
            project.addLayer(layerTag);
            // The resource loads only when the layer carries text, but the converted parameters
            // are applied in both cases.
            if (!TextUtils.isEmpty(layer.text)) {
                renderConfig.loadResource(id, layer.text, layer.enabled);
            }
            SPResParam param = ParamConverter.toTextParamFromLayer(layer);
            renderConfig.applyResParam(param);

            // The view ROI is set only when the layer has a crop area; otherwise the engine keeps
            // what it had.
            if (layer.cropArea != null) {
                renderConfig.setViewRoi(id, layer.cropArea);
            }
        }
        return layerId;
    }

    public void setLogLevel(int logLevel) {
        renderConfig.setLogLevel(logLevel);
    }

    void applyResChange(ResChangeInfo changes){
        renderConfig.setWatermark(changes);
    }
}
