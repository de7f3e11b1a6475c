package com.soldaza.phone.ui.camera.function.base;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.callback.ProgressCallback;
import app.effect2.EffectRenderer;

/**
 * Base of the camera's effect panels: the effect renderer that the chosen effect goes to, the
 * callback that redraws the preview, and the preview area.
 */
public abstract class BaseFunctionView extends FrameLayout {
    public ProgressCallback renderProxy;
    public EffectRenderer renderEngine;
    public final RectF renderArea = new RectF();
    public int nativeId;

    public BaseFunctionView(Context context) {
        super(context);
    }

    public BaseFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderProxy(ProgressCallback renderProxy) {
        this.renderProxy = renderProxy;
    }

    public void setRenderEngine(EffectRenderer renderEngine) {
        this.renderEngine = renderEngine;
    }

    public void setRenderArea(RectF area) {
        if (area != null) renderArea.set(area);
    }

    /** The native id of the effect this panel changes. */
    public void setNativeId(int nativeId) {
        this.nativeId = nativeId;
    }

    /** Applies the effect's changed parameters and redraws the preview. */
    protected final void applyEffect() {
        if (renderEngine != null) renderEngine.applyParam(nativeId);
        if (renderProxy != null) renderProxy.refresh();
    }
}
