/*
 * Turns each touch gesture over a static layout into at most one LayerInteractionListener call.
 * ACTION_DOWN records the cell under the finger and the time; ACTION_UP then tries, in order,
 * swap, remove, ask for an image, or select. The listener's findCellViewAt finds the cells, and
 * the flags from setSupportedSwap and setDelEnable gate the swap and remove branches.
 */
package com.calnonex.component.melleza.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.calnonex.component.base.component.ILayerCellView;

import layer.LayerInteractionListener;

/**
 * The touch layer over a static layout: a tap on a layer selects it (an empty image cell asks for
 * an image), a drag from one image layer onto another swaps them when swapping is supported, a
 * long press removes the layer when deleting is allowed.
 */
public class EditTouchView extends View {

    private LayerInteractionListener callback;
    private boolean supportedSwap;
    private boolean delEnable;
    private ILayerCellView downCell;
    private long downTime;

    public EditTouchView(Context context) {
        super(context);
    }

    public void setSupportedSwap(boolean supported) {
        supportedSwap = supported;
    }

    public void setDelEnable(boolean enable) {
        delEnable = enable;
    }

    public void setMTouchCallback(LayerInteractionListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, or while disabled, the view declines the down event, so touches reach
        // the views beneath.
        if (callback == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downCell = callback.findCellViewAt(event);
                downTime = event.getEventTime();
                // Returning false on a miss means Android sends no later events of that gesture
                // here, so ACTION_UP only follows a down that hit a cell.
                return downCell != null;
            case MotionEvent.ACTION_UP:
                ILayerCellView upCell = callback.findCellViewAt(event);
                ILayerCellView from = downCell;
                // Cleared before the checks so a stale cell never carries into the next gesture.
                downCell = null;
                if (from == null || from.getLayerId() == null) {
                    return false;
                }
                // Dropping on a different layer cell takes this branch even when swapping is off,
                // and then nothing is sent, so a long press released over another cell is never a
                // removal.
                if (upCell != null && upCell != from && upCell.getLayerId() != null) {
                    if (supportedSwap) {
                        callback.onReplaceLayer(from.getLayerId(), upCell.getLayerId());
                    }
                } else if (delEnable && event.getEventTime() - downTime >= 500) {
                    callback.onRemoveLayer(from.getLayerId());
                } else if (from instanceof StaticModelCellView && !((StaticModelCellView) from).isViewFilled()) {
                    callback.onUpdateLayer(from.getLayerId());
                } else {
                    callback.onSelectLayer(from.getLayerId());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                downCell = null;
                return true;
            default:
                return true;
        }
    }
}
