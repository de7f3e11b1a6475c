package com.calnonex.component.base.component.static_edit

import android.content.Context
import android.view.View
import com.calnonex.component.base.component.ILayerCellView
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/**
 * The view of an image layer of a static layout: the front image, its outline and the mask.
 */
interface IStaticCellView : ILayerCellView {
    val frontStaticImageView: View?
    val strokeImageView: View?
    val context: Context
    val layer: ILayer
    val maskBitmapPath: String?
}
