/*
 * Swaps two layers' cells on the static model and sets up the touch overlay that drives selection,
 * deletion, adding images and swapping. The touch callback hit-tests front cells first, then
 * dynamic text views. A replace gesture runs swapCells on the views and then swapLayerMaps on the
 * per-layer state, between the callback's start and finish notifications. Both swap functions must
 * get the same id pair so that the views and the maps stay aligned.
 */
package app.melleza

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.calnonex.component.base.component.ILayerCellView
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.melleza.MelleZaComponent
import com.calnonex.component.melleza.view.EditTouchView
import com.calnonex.component.melleza.view.StaticModelCellView
import com.calnonex.text.component.widget.DynamicTextView
import layer.LayerInteractionListener
import app.log2.Logger

/**
 * Exchanges content between two cells. P2 bitmaps are exchanged through a saved temporary, and
 * static elements are exchanged through swap.
 */
fun MelleZaComponent.swapCells(
    layerId: String,
    targetLayerId: String,
) {
    // Does nothing without a root view, for identical ids, or when either cell cannot be found.
    if (getStaticModelRootView() == null) return
    if (layerId == targetLayerId) return
    val sourceCell = getStaticModelRootView()?.findCellView(layerId) ?: return
    val targetCell = getStaticModelRootView()?.findCellView(targetLayerId) ?: return
    // Read before anything changes, because the later applyStaticElement step depends on the
    // target's state before the swap.
    val targetIsFilled = targetCell.isViewFilled()
    val sourceCellBitmap = sourceCell.getP2Bitmap()
    sourceCell.setP2Bitmap(targetCell.getP2Bitmap())
    val sourceElement = sourceCell.getStaticElement()
    val targetElement = targetCell.getStaticElement()
    sourceElement.swap(targetElement)

    // Update stroke bitmaps after the element swap
    if (targetElement.getStrokeImgPath().isNullOrEmpty()) {
        // no stroke image, so clear the bitmap
        targetCell.setStrokeBitmap(null)
    } else {
        // getter called only for its side effect
        targetCell.getStrokeBitmap()
    }
    if (sourceElement.getStrokeImgPath().isNullOrEmpty()) {
        // no stroke image, so clear the bitmap
        sourceCell.setStrokeBitmap(null)
    } else {
        // getter called only for its side effect
        sourceCell.getStrokeBitmap()
    }

    // Keeps the layer cache in the same order as the swapped elements.
    getLayerCache().swapLayers(layerId, targetLayerId)

    sourceCell.updateLayout(sourceCell.width, sourceCell.height)
    // The element is applied only to a target that was empty before the swap.
    if (!targetIsFilled) {
        targetCell.applyStaticElement(targetElement)
    }
    // Completes the bitmap exchange using the source bitmap saved before it was overwritten.
    targetCell.setP2Bitmap(sourceCellBitmap)
    targetCell.updateLayout(targetCell.width, targetCell.height)
    sourceCell.refreshView()
}

fun MelleZaComponent.setupTouchView(
    container: ViewGroup,
    context: Context,
) {
    setEditTouchView(EditTouchView(context))
    getMelleZaConfig()?.let {
        // Swapping is enabled only for categories 80 through 89 inclusive. For example, 85 enables
        // it and 90 does not.
        getEditTouchView()?.setSupportedSwap(it.getTCategory().let { c -> c in 80..89 })
    }

    getEditTouchView()?.visibility = View.VISIBLE
    getEditTouchView()?.isEnabled = true
    // Requires a non-null config, because the !! operator throws otherwise.
    getEditTouchView()?.setDelEnable(getMelleZaConfig()!!.canDel && isDelEnabled())
    getEditTouchView()?.setMTouchCallback(object : LayerInteractionListener {

        override fun findCellViewAt(event: MotionEvent): ILayerCellView? {
            val targetCells = mutableListOf<ILayerCellView>()
            getStaticModelRootView()?.modelCells?.forEach { staticCellView ->
                val cellView = staticCellView as StaticModelCellView
                // Bounds are inclusive, so a touch exactly on an edge counts as a hit.
                if (event.x >= cellView.left && event.x <= cellView.right && event.y >= cellView.top && event.y <= cellView.bottom) {
                    Logger.log("edit_param", "childView Type ${staticCellView.viewType}")
                    if (staticCellView.viewType == CellTypeEnum.FRONT.viewType) {
                        Logger.log("edit_param", "Target Cell LayerID ${staticCellView.layerId}")
                        targetCells.add(staticCellView)
                    }
                }
            }
            // A front cell always wins over a text view, and the first hit in iteration order is
            // returned.
            if (targetCells.isNotEmpty()) return targetCells.first()
            getStaticModelRootView()?.dyTextViews?.forEach { dynamicCellView ->
                val textView = dynamicCellView as DynamicTextView
                if (event.x >= textView.left && event.x <= textView.right && event.y >= textView.top && event.y <= textView.bottom) {
                    Logger.log("edit_param", "childView Type ${textView.viewType}")
                    if (textView.viewType == CellTypeEnum.DYTEXT.viewType) {
                        Logger.log("edit_param", "Target Cell LayerID ${textView.layerId}")
                        targetCells.add(dynamicCellView)
                    }
                }
            }
            // Returns null when the touch falls in neither a front cell nor a text view.
            if (targetCells.isEmpty()) return null
            return targetCells.first()
        }

        override fun onSelectLayer(layerId: String) {
            getMelleZaCallback()?.editAbleMediaLayerClicked(layerId)
        }

        // The local image is deleted before the callback is notified.
        override fun onRemoveLayer(layerId: String) {
            deleteLayerImage(layerId)
            getMelleZaCallback()?.deleteCellImg(layerId)
        }

        // The order matters. Notify the start, swap the views, swap the per-layer maps, then
        // notify the finish.
        override fun onReplaceLayer(firstId: String, secondId: String) {
            getMelleZaCallback()?.startHandleEffect()
            swapCells(firstId, secondId)
            swapLayerMaps(firstId, secondId)
            getMelleZaCallback()?.finisSwapLayers(firstId, secondId)
        }

        override fun onUpdateLayer(layerId: String) {
            getMelleZaCallback()?.clickEmptyCellToAddImg(layerId)
        }
    })

    container.addView(getEditTouchView())
}

/**
 * Removes both entries before reinserting them, so an id that had no entry ends up with none. For
 * example, if only firstLayerId had an action history, afterwards only secondLayerId has it.
 */
fun MelleZaComponent.swapLayerMaps(firstLayerId: String, secondLayerId: String) {
    // Swap action results
    val fromHistory = getLayerActionsMap().remove(firstLayerId)
    val toHistory = getLayerActionsMap().remove(secondLayerId)
    if (toHistory != null) {
        getLayerActionsMap()[firstLayerId] = toHistory
    }
    if (fromHistory != null) {
        getLayerActionsMap()[secondLayerId] = fromHistory
    }

    // Swap flags
    val fromFlag = getLayerFlagMap().remove(firstLayerId)
    val toFlag = getLayerFlagMap().remove(secondLayerId)
    if (toFlag != null) {
        getLayerFlagMap()[firstLayerId] = toFlag
    }
    if (fromFlag != null) {
        getLayerFlagMap()[secondLayerId] = fromFlag
    }

    // Swap integer values
    val fromSize = getLayerValueMap().remove(firstLayerId)
    val toSize = getLayerValueMap().remove(secondLayerId)
    // These puts run in the opposite order to the other two maps, but the result is the same
    // because both keys were already removed.
    if (fromSize != null) {
        getLayerValueMap()[secondLayerId] = fromSize
    }
    if (toSize != null) {
        getLayerValueMap()[firstLayerId] = toSize
    }
}
