package com.calnonex.component.base.component.static_edit

/**
 * Hears what the user does on a static layout's layers.
 */
interface IMelleZaCallback {
    fun editAbleMediaLayerClicked(layerId: String)
    fun deleteCellImg(layerId: String)
    fun startHandleEffect()
    fun finisSwapLayers(firstLayerId: String, secondLayerId: String)
    fun clickEmptyCellToAddImg(layerId: String)
}
