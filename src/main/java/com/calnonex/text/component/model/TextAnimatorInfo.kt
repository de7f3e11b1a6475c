package com.calnonex.text.component.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One animator of a text component's animation (TextAnimators lists them per unit: letters, words,
 * lines, the whole text, the background): which property it animates, from and to which value,
 * its duration and delay in ms and its interpolator. Read from the text config's JSON and parcelled
 * inline by TextAnimators.
 */
data class TextAnimatorInfo(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("duration")
    val duration: Long = 0,
    @SerializedName("delay")
    val delay: Long = 0,
    @SerializedName("from")
    val from: Float = 0f,
    @SerializedName("to")
    val to: Float = 0f,
    @SerializedName("interpolator")
    val interpolator: TextInterpolator? = null,
) : Parcelable {

    /** Reads in the order writeToParcel writes; the interpolator follows a 0/1 presence flag. */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readFloat(),
        if (parcel.readInt() == 0) null else TextInterpolator.CREATOR.createFromParcel(parcel),
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeLong(duration)
        out.writeLong(delay)
        out.writeFloat(from)
        out.writeFloat(to)
        if (interpolator == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            interpolator.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextAnimatorInfo> {
        override fun createFromParcel(parcel: Parcel): TextAnimatorInfo {
            return TextAnimatorInfo(parcel)
        }

        override fun newArray(size: Int): Array<TextAnimatorInfo?> {
            return arrayOfNulls(size)
        }
    }
}
