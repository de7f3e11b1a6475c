/*
 * Holds one dynamic text's settings as mutable Parcelable properties: text content and style,
 * shadow, timing, the parent size it was laid out in, a logo, and placement by constraints, a
 * centre point, a box size and a matrix. Colours are kept as strings, not packed ints. clone()
 * returns another IDynamicTextConfig.
 */
package com.calnonex.component.base.component.text

import android.graphics.PointF
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.IStaticConstraint

/**
 * A dynamic text of a static layout: its text, font, colours, matrix and place.
 */
interface IDynamicTextConfig : Parcelable {
    var effectPath: String?
    var effectName: String?
    var text: String?
    var textFont: String?
    var textAlignment: String
    var textSize: Float
    var textLineSpacing: Float
    var textLetterSpacing: Float
    var textColor: String?
    var texture: String?
    var textPaintStyle: String
    var textStrokeWidth: Float
    var textShadowColor: String?
    var textShadowDx: Float
    var textShadowDy: Float
    var textShadowRadius: Float
    var textRotation: Float
    /**
     * parentWidth and parentHeight are ints here, while IStickerConfig keeps its parent size as
     * floats.
     */
    var parentWidth: Int
    var parentHeight: Int
    var textWidth: Int
    var textMatrixValue: FloatArray
    var startTime: Long
    var duration: Long
    var isFromEditor: Boolean
    var needDecrypt: Boolean
    var useEffectInfo: Boolean
    var type: String?
    var logoLocation: String?
    var logoPath: String?
    var logoScale: Float
    var layerId: String?
    var rootPath: String?
    var resPath: String?
    var constraints: IStaticConstraint?
    var logoJsonPath: String?
    var logoEnginePath: String?
    var centerPointF: PointF
    var boxSize: PointF
    var path: String
    var textFontPath: String
    var textGroupIndex: String
    var logoGroupIndex: String
    var engineTextSize: Float
    var isNeedUpdateMediaInfo: Boolean
    var isOldMyStory: Boolean

    fun clone(): IDynamicTextConfig
}
