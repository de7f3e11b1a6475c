/*
 * Holds one editor layer's properties and moves it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel form a matched pair that writes and reads each field in the
 * same order, so any added, removed or reordered field must change in both. copy gives a separate
 * layer for editing, while equality and hashing rest on id alone.
 */
package com.calnonex.component.melleza.bean

import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo

data class Layer(
    override var actions: List<IAction>?,
    override var blend: Int,
    override val constraints: FloatArray,
    override var editable: Int,
    override var id: String,
    override var name: String,
    override var path: String,
    override var start: Long,
    override var duration: Long,
    override var refs: List<IRef>,
    override var res_path: String? = "",
    override var text_info: ITextInfo?,
    override var property: IProperty?,
    override var rect: FloatArray?,
    override var type: String?,
    override var rotation: Float,
    override var subtype: String? = "",
    override var refType: Int
) : ILayer, Parcelable {
    /**
     * Builds a new Layer whose actions, refs, text_info and property are copies made through each
     * element's own copy. constraints and rect pass as the same array objects, so changing their
     * elements shows in both layers. A null actions list comes back as an empty list rather than
     * null.
     */
    override fun copy(): ILayer {
        val actionList = arrayListOf<IAction>()
        actions?.forEach {
            actionList.add(it.copy())
        }
        val newRefList = arrayListOf<IRef>()
        refs.forEach {
            newRefList.add(it.copy())
        }

        return Layer(
            actionList, blend, constraints, editable, id, name, path, start, duration, newRefList,
            res_path, text_info?.copy(), property?.copy(), rect, type, rotation, subtype, refType
        )
    }

    /**
     * Equality uses id alone, so two layers with the same id but different content are equal. A
     * null or non-Layer argument is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Layer) return false
        return id == other.id
    }

    /**
     * Hashes id alone, matching equals, so equal layers hash the same in a hash set or map.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so one mismatch shifts every
     * later read. id, name, path and constraints must be non-null in the parcel or the !! throws.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else arrayListOf<IAction>().apply {
            val actionListSize = parcel.readInt()
            for (i in (0 until actionListSize)) {
                add(parcel.readParcelable(Layer::class.java.classLoader)!!)
            }
        },
        parcel.readInt(),
        parcel.createFloatArray()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        arrayListOf<IRef>().apply {
            // refs has no null flag because the property is non-null, so only a size and then the
            // elements are read.
            val refListSize = parcel.readInt()
            for (i in (0 until refListSize)) {
                add(parcel.readParcelable(Layer::class.java.classLoader)!!)
            }
        },
        parcel.readString(),
        parcel.readParcelable(Layer::class.java.classLoader),
        parcel.readParcelable(Layer::class.java.classLoader),
        parcel.createFloatArray(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 0/1 flag lets the reader tell a null list from an empty one: null writes only 0,
        // while an empty list writes 1 and then size 0.
        if (actions == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(actions?.size!!)
            actions?.forEach {
                parcel.writeParcelable(it, flags)
            }
        }
        parcel.writeInt(blend)
        parcel.writeFloatArray(constraints)
        parcel.writeInt(editable)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeLong(start)
        parcel.writeLong(duration)
        parcel.writeInt(refs.size)
        refs.forEach {
            parcel.writeParcelable(it, flags)
        }
        parcel.writeString(res_path)
        parcel.writeParcelable(text_info, flags)
        parcel.writeParcelable(property, flags)
        parcel.writeFloatArray(rect)
        parcel.writeString(type)
        parcel.writeFloat(rotation)
        parcel.writeString(subtype)
        parcel.writeInt(refType)
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it as the class's static creator.
     * newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Layer> {
        override fun createFromParcel(parcel: Parcel): Layer {
            return Layer(parcel)
        }

        override fun newArray(size: Int): Array<Layer?> {
            return arrayOfNulls(size)
        }
    }
}
