package com.calnonex.component.base.component.sticker

import android.os.Parcelable

/**
 * A saved sticker: where its image comes from, the size of the parent it was placed in and its
 * border and content matrices (3x3 values).
 */
interface IStickerConfig : Parcelable {
    val resourcePath: String?
    val resourceIdentifier: String?
    val resourceId: Int
    val parentWidth: Float
    val parentHeight: Float
    val gifMatrixValues: FloatArray
    val borderMatrixValues: FloatArray
}
