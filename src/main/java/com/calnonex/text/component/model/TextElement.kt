/*
 * Holds the settings of one dynamic text layer (text styling, shadow, transform matrix, timing,
 * logo and resource paths) and carries them between Android components through a Parcel.
 * writeToParcel and CREATOR share one contract: values are written in constructor parameter order
 * and read back by position into that constructor, so a new field must take the same slot in all
 * three places. clone, equals and hashCode each cover a different subset of the fields, so check
 * those lists before relying on a copy or a comparison.
 */
package com.calnonex.text.component.model

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.text.IDynamicTextConfig

/**
 * Every parameter has a default, so TextElement() builds an empty element for clone to fill in.
 * The defaults for textMatrixValue, centerPointF and boxSize are evaluated on each call, so each
 * new instance gets its own array and points instead of sharing them. equals, hashCode and
 * toString are written out below, so Kotlin does not generate its data-class versions of them, and
 * only the fields named in each one take part.
 */
data class TextElement(
    override var effectPath: String? = null,
    override var effectName: String? = null,
    override var text: String? = null,
    override var textFont: String? = null,
    override var textAlignment: String = "center",
    override var textSize: Float = 0f,
    override var textLineSpacing: Float = 1f,
    override var textLetterSpacing: Float = 0f,
    override var textColor: String? = null,
    override var texture: String? = null,
    override var textPaintStyle: String = "fill",
    override var textStrokeWidth: Float = 0f,
    override var textShadowColor: String? = null,
    override var textShadowDx: Float = 0f,
    override var textShadowDy: Float = 0f,
    override var textShadowRadius: Float = 0f,
    override var textRotation: Float = 0f,
    override var parentWidth: Int = 0,
    override var parentHeight: Int = 0,
    override var textWidth: Int = 0,
    override var textMatrixValue: FloatArray = FloatArray(9),


    override var startTime: Long = 0,
    override var duration: Long = 0,

    override var isFromEditor: Boolean = false,
    override var needDecrypt: Boolean = true,
    override var useEffectInfo: Boolean = false,
    override var type: String? = "dyText",

    override var logoLocation: String? = null,
    override var logoPath: String? = null,
    override var logoScale: Float = 1.5F,
    override var layerId: String? = "",
    override var rootPath: String? = "",
    override var resPath: String? = "",
    override var constraints: IStaticConstraint? = null,
    override var logoJsonPath: String? = null,
    override var logoEnginePath: String? = "",

    override var centerPointF: PointF = PointF(0f, 0f),
    override var boxSize: PointF = PointF(1f, 1f),
    override var path: String = "",
    override var textFontPath: String = "",

    override var textGroupIndex: String = "1",
    override var logoGroupIndex: String = "2",
    override var engineTextSize: Float = 0f,
    override var isNeedUpdateMediaInfo: Boolean = false,
    override var isOldMyStory: Boolean = false
) : IDynamicTextConfig {

    // Builds an element from defaults, then copies fields onto it one by one. Fields never
    // assigned here keep the constructor defaults in the copy: startTime and duration become 0,
    // textGroupIndex is "1", logoGroupIndex is "2", engineTextSize is 0, isNeedUpdateMediaInfo is
    // false, logoJsonPath is null and path is empty.
    override fun clone(): IDynamicTextConfig {
        val model = TextElement().apply {
            this.effectPath = this@TextElement.effectPath
            this.effectName = this@TextElement.effectName
            this.text = this@TextElement.text
            this.textFont = this@TextElement.textFont
            this.textAlignment = this@TextElement.textAlignment
            this.textSize = this@TextElement.textSize
            this.textLineSpacing = this@TextElement.textLineSpacing
            this.textLetterSpacing = this@TextElement.textLetterSpacing
            this.textColor = this@TextElement.textColor
            this.texture = this@TextElement.texture
            this.textPaintStyle = this@TextElement.textPaintStyle
            this.textStrokeWidth = this@TextElement.textStrokeWidth
            this.textShadowColor = this@TextElement.textShadowColor
            this.textShadowDx = this@TextElement.textShadowDx
            this.textShadowDy = this@TextElement.textShadowDy
            this.textShadowRadius = this@TextElement.textShadowRadius
            this.textRotation = this@TextElement.textRotation
            this.parentWidth = this@TextElement.parentWidth
            this.parentHeight = this@TextElement.parentHeight
            this.textMatrixValue = this@TextElement.textMatrixValue
            this.isFromEditor = this@TextElement.isFromEditor
            this.textWidth = this@TextElement.textWidth
            this.needDecrypt = this@TextElement.needDecrypt
            this.useEffectInfo = this@TextElement.useEffectInfo
            this.type = this@TextElement.type

            this.logoLocation = this@TextElement.logoLocation
            this.logoPath = this@TextElement.logoPath
            this.logoScale = this@TextElement.logoScale

            this.layerId = this@TextElement.layerId
            this.rootPath = this@TextElement.rootPath
            this.resPath = this@TextElement.resPath
            this.constraints = this@TextElement.constraints
            // logoEnginePath is not taken from the source, so the copy always starts with an empty
            // engine path whatever the original held.
            this.logoEnginePath = ""
            // New PointF objects receive the copied coordinates, so moving the clone's center or
            // resizing its box leaves the source element untouched.
            this.centerPointF = PointF(this@TextElement.centerPointF.x, this@TextElement.centerPointF.y)
            this.boxSize = PointF(this@TextElement.boxSize.x, this@TextElement.boxSize.y)
            this.textFontPath = this@TextElement.textFontPath
            this.isOldMyStory = this@TextElement.isOldMyStory
        }
        return model
    }

    // Compares a fixed list of fields in order and returns false at the first difference.
    // effectName, constraints, logoJsonPath, logoEnginePath, centerPointF, boxSize, path,
    // textFontPath, both group indices, engineTextSize, isNeedUpdateMediaInfo and isOldMyStory are
    // not compared. For example, two elements that differ only in boxSize, (1,1) against (2,3),
    // are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other?.javaClass != TextElement::class.java) {
            return false
        } else {
            val that = other as TextElement
            if (this.effectPath != that.effectPath) {
                return false
            } else if (this.text != that.text) {
                return false
            } else if (this.textFont != that.textFont) {
                return false
            } else if (this.textAlignment != that.textAlignment) {
                return false
            } else if (this.textSize != that.textSize) {
                return false
            } else if (this.textLineSpacing != that.textLineSpacing) {
                return false
            } else if (this.textLetterSpacing != that.textLetterSpacing) {
                return false
            } else if (this.textColor != that.textColor) {
                return false
            } else if (this.texture != that.texture) {
                return false
            } else if (this.textPaintStyle != that.textPaintStyle) {
                return false
            } else if (this.textStrokeWidth != that.textStrokeWidth) {
                return false
            } else if (this.textShadowColor != that.textShadowColor) {
                return false
            } else if (this.textShadowDx != that.textShadowDx) {
                return false
            } else if (this.textShadowDy != that.textShadowDy) {
                return false
            } else if (this.textShadowRadius != that.textShadowRadius) {
                return false
            } else if (this.textRotation != that.textRotation) {
                return false
            } else if (this.parentWidth != that.parentWidth) {
                return false
            } else if (this.parentHeight != that.parentHeight) {
                return false
            } else if (this.textWidth != that.textWidth) {
                return false
            } else if (!this.textMatrixValue.contentEquals(that.textMatrixValue)) {
                return false
            } else if (this.startTime != that.startTime) {
                return false
            } else if (this.duration != that.duration) {
                return false
            } else if (this.isFromEditor != that.isFromEditor) {
                return false
            } else if (this.needDecrypt != that.needDecrypt) {
                return false
            } else if (this.useEffectInfo != that.useEffectInfo) {
                return false
            } else if (this.type != that.type) {
                return false
            } else if (this.logoPath != that.logoPath) {
                return false
            } else if (this.logoLocation != that.logoLocation) {
                return false
            } else if (this.logoScale != that.logoScale) {
                return false
            } else if (this.layerId != that.layerId) {
                return false
            } else if (this.rootPath != that.rootPath) {
                return false
            } else {
                // resPath is the last field checked, so its result decides equality once every
                // earlier field has matched.
                return this.resPath == that.resPath
            }
        }
    }

    // Folds the same fields that equals compares into one Int with the multiply-by-31 scheme, so
    // equal elements hash alike. Int overflow simply wraps. Fields that equals ignores, such as
    // centerPointF, do not change the hash.
    override fun hashCode(): Int {
        // A null effectPath starts the hash at 0, as most nullable fields below contribute 0 when
        // null.
        var result = this.effectPath?.hashCode() ?: 0
        result = result * 31 + (this.text?.hashCode() ?: 0)
        result = result * 31 + (this.textFont?.hashCode() ?: 0)
        result = result * 31 + this.textAlignment.hashCode()
        result = result * 31 + this.textSize.hashCode()
        result = result * 31 + this.textLineSpacing.hashCode()
        result = result * 31 + this.textLetterSpacing.hashCode()
        result = result * 31 + (this.textColor?.hashCode() ?: 0)
        result = result * 31 + (this.texture?.hashCode() ?: 0)
        result = result * 31 + this.textPaintStyle.hashCode()
        result = result * 31 + this.textStrokeWidth.hashCode()
        result = result * 31 + (this.textShadowColor?.hashCode() ?: 0)
        result = result * 31 + this.textShadowDx.hashCode()
        result = result * 31 + this.textShadowDy.hashCode()
        result = result * 31 + this.textShadowRadius.hashCode()
        result = result * 31 + this.textRotation.hashCode()
        // Int fields are added as they are, with no hashCode call.
        result = result * 31 + this.parentWidth
        result = result * 31 + this.parentHeight
        result = result * 31 + this.textWidth
        // contentHashCode pairs with the contentEquals check in equals, so two arrays holding the
        // same values give the same hash.
        result = result * 31 + this.textMatrixValue.contentHashCode()
        result = result * 31 + this.startTime.hashCode()
        result = result * 31 + this.duration.hashCode()
        result = result * 31 + this.isFromEditor.hashCode()
        result = result * 31 + this.needDecrypt.hashCode()
        result = result * 31 + this.useEffectInfo.hashCode()
        // Unlike the other nullable fields, a null logoLocation or logoPath skips the multiply
        // step entirely instead of adding 0. With a running result r, a null logoLocation leaves
        // r, while the ?: 0 form would give r*31. Equal elements share the same nullness here, so
        // they still hash alike.
        if (this.logoLocation != null) {
            result = result * 31 + this.logoLocation.hashCode()
        }

        if (this.logoPath != null) {
            result = result * 31 + this.logoPath.hashCode()
        }

        result = result * 31 + (this.type?.hashCode() ?: 0)
        result = result * 31 + this.logoScale.hashCode()
        result = result * 31 + (this.layerId?.hashCode() ?: 0)
        result = result * 31 + (this.rootPath?.hashCode() ?: 0)
        result = result * 31 + (this.resPath?.hashCode() ?: 0)
        return result
    }


    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }


    // Lists every property, including those that equals ignores, and prints the matrix with
    // contentToString so the log shows its values and not an array identity.
    override fun toString(): String {
        return "TextElement(effectPath=$effectPath, effectName=$effectName, text=$text, textFont=$textFont," +
                " textAlignment=$textAlignment, textSize=$textSize, textLineSpacing=$textLineSpacing, textLetterSpacing=$textLetterSpacing," +
                " textColor=$textColor, texture=$texture, textPaintStyle=$textPaintStyle, textStrokeWidth=$textStrokeWidth," +
                " textShadowColor=$textShadowColor,"+
                " textShadowDx=$textShadowDx, textShadowDy=$textShadowDy, textShadowRadius=$textShadowRadius, textRotation=$textRotation, " +
                "parentWidth=$parentWidth, parentHeight=$parentHeight, textWidth=$textWidth, textMatrixValue=${textMatrixValue.contentToString()}," +
                " startTime=$startTime, duration=$duration, isFromEditor=$isFromEditor, needDecrypt=$needDecrypt, " +
                "useEffectInfo=$useEffectInfo, type=$type, logoLocation=$logoLocation, logoPath=$logoPath, " +
                "logoScale=$logoScale, layerId=$layerId, rootPath=$rootPath, " +
                "resPath=$resPath, constraints=$constraints, logoJsonPath=$logoJsonPath, logoEnginePath=$logoEnginePath, " +
                "centerPointF=$centerPointF" +
                ", boxSize=$boxSize, path=$path, textFontPath=$textFontPath, textGroupIndex=$textGroupIndex, " +
                "logoGroupIndex=$logoGroupIndex, engineTextSize=$engineTextSize, isNeedUpdateMediaInfo=$isNeedUpdateMediaInfo, " +
                "isOldMyStory=$isOldMyStory)"
    }

    // Writes the fields in constructor order, and CREATOR reads them back by position. Reordering,
    // adding or removing a write without the matching read shifts every later value into the wrong
    // field.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(effectPath)
            writeString(effectName)
            writeString(text)
            writeString(textFont)
            writeString(textAlignment)
            writeFloat(textSize)
            writeFloat(textLineSpacing)
            writeFloat(textLetterSpacing)
            writeString(textColor)
            writeString(texture)
            writeString(textPaintStyle)
            writeFloat(textStrokeWidth)
            writeString(textShadowColor)
            writeFloat(textShadowDx)
            writeFloat(textShadowDy)
            writeFloat(textShadowRadius)
            writeFloat(textRotation)
            writeInt(parentWidth)
            writeInt(parentHeight)
            writeInt(textWidth)
            writeFloatArray(textMatrixValue)
            writeLong(startTime)
            writeLong(duration)
            // Booleans are written as the Int 1 or 0, and the reader treats any nonzero value as
            // true.
            writeInt(if (this@TextElement.isFromEditor) 1 else 0)
            writeInt(if (this@TextElement.needDecrypt) 1 else 0)
            writeInt(if (this@TextElement.useEffectInfo) 1 else 0)
            writeString(this@TextElement.type)
            writeString(this@TextElement.logoLocation)
            writeString(this@TextElement.logoPath)
            writeFloat(logoScale)
            writeString(layerId)
            writeString(rootPath)
            writeString(resPath)
            // writeParcelable records the class name before the object, so the reader needs a
            // class loader that can find the IStaticConstraint implementation. A null constraints
            // is written as a null marker and read back as null.
            writeParcelable(constraints, flags)
            writeString(logoJsonPath)
            writeString(logoEnginePath)
            // centerPointF and boxSize are non-null properties, which is why the reader unwraps
            // them with !!.
            writeParcelable(centerPointF, flags)
            writeParcelable(boxSize, flags)
            writeString(path)
            writeString(textFontPath)
            writeString(textGroupIndex)
            writeString(logoGroupIndex)
            writeFloat(engineTextSize)
            writeInt(if (isNeedUpdateMediaInfo) 1 else 0)
            writeInt(if (this@TextElement.isOldMyStory) 1 else 0)
        }
    }

    // Android finds the unparcelling factory through the static CREATOR field that Parcelable
    // requires, and @JvmField exposes the property as that plain static field.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextElement> = object : Parcelable.Creator<TextElement> {
            // Passes the read values by position to the constructor, in writeToParcel's order. The
            // !! reads belong to non-null properties and throw NullPointerException if the parcel
            // holds null in that slot. The TextElement class loader resolves constraints,
            // centerPointF and boxSize.
            override fun createFromParcel(parcel: Parcel): TextElement {
                return TextElement(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readString(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.createFloatArray()!!,
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readFloat(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(TextElement::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable(TextElement::class.java.classLoader)!!,
                    parcel.readParcelable(TextElement::class.java.classLoader)!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            // Returns an array of nulls of the requested length for the framework to fill, and
            // size 0 yields an empty array.
            override fun newArray(size: Int): Array<TextElement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
