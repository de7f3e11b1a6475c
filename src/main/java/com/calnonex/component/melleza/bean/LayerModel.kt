/*
 * Carries a layer id, two optional paths and an optional thumbnail between components as a
 * Parcelable, with equality and hashing over all four fields.
 */
package com.calnonex.component.melleza.bean

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.ILayerModel

data class LayerModel(
    override var layerId: String,
    override var layerSrcPath: String? = null,
    override var layerPath: String? = null,
    @Transient
    override var thumbBitmap: Bitmap? = null
) : ILayerModel, Parcelable {
    /**
     * Reads in the same order that writeToParcel writes. layerId must be non-null or the !!
     * throws, while the paths and the thumbnail may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(LayerModel::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerModel) return false

        if (layerId != other.layerId) return false
        if (layerSrcPath != other.layerSrcPath) return false
        if (layerPath != other.layerPath) return false
        if (thumbBitmap != other.thumbBitmap) return false

        return true
    }

    /**
     * Combines the four fields with the usual multiply-by-31 step and uses 0 for a null, so
     * objects that are equal under equals get the same hash.
     */
    override fun hashCode(): Int {
        var result = layerId.hashCode()
        result = 31 * result + (layerSrcPath?.hashCode() ?: 0)
        result = 31 * result + (layerPath?.hashCode() ?: 0)
        result = 31 * result + (thumbBitmap?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(layerId)
        parcel.writeString(layerSrcPath)
        parcel.writeString(layerPath)
        // thumbBitmap is still written here despite @Transient, because that annotation only
        // affects JVM serialization and not Parcel writing.
        parcel.writeParcelable(thumbBitmap, flags)
    }

    companion object CREATOR : Parcelable.Creator<LayerModel> {
        override fun createFromParcel(parcel: Parcel): LayerModel {
            return LayerModel(parcel)
        }

        override fun newArray(size: Int): Array<LayerModel?> {
            return arrayOfNulls(size)
        }
    }
}
