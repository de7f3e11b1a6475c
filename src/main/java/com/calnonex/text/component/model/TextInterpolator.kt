/*
 * Describes an animation interpolator as a type name, a factor defaulting to 1, and four
 * coordinates. It is mapped from JSON keys and written to and read from a Parcel in one fixed
 * order.
 */
package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/*
* 动画插值器
* */
data class TextInterpolator(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("factor")
    val factor: Float = 1f,
    @SerializedName("x1")
    val x1: Float = 0f,
    @SerializedName("x2")
    val x2: Float = 0f,
    @SerializedName("y1")
    val y1: Float = 0f,
    @SerializedName("y2")
    val y2: Float = 0f
) : Parcelable {
    /**
     * The order is a nullable string, then factor, x1, x2, y1, y2. Both x values come before both
     * y values, matching writeToParcel.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    /**
     * writeString accepts a null type, which readString returns as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeFloat(factor)
        out.writeFloat(x1)
        out.writeFloat(x2)
        out.writeFloat(y1)
        out.writeFloat(y2)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this static CREATOR field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<TextInterpolator> {
        override fun createFromParcel(parcel: Parcel): TextInterpolator {
            return TextInterpolator(parcel)
        }

        override fun newArray(size: Int): Array<TextInterpolator?> {
            return arrayOfNulls(size)
        }
    }
}
