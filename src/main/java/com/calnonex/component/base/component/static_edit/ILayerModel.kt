package com.calnonex.component.base.component.static_edit

import android.graphics.Bitmap

/**
 * The image a layer shows: its source, the edited result and its thumbnail.
 */
interface ILayerModel {
    var layerId: String
    var layerSrcPath: String?
    var layerPath: String?
    var thumbBitmap: Bitmap?
}
