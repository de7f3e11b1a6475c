/*
 * Carries a story template's settings (elements, file paths, template id, music, stickers, dynamic
 * texts, thumbnail bitmap and background colour) and converts them to and from an Android Parcel.
 * writeToParcel writes the fields in one fixed order, and CREATOR.createFromParcel reads them back
 * in exactly that order, so the two must change together. Lists pass through the file-level
 * helpers writeParcelList and readParcelList. Nested objects are restored with this class's class
 * loader.
 */
package com.calnonex.component.melleza.bean

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import kotlin.jvm.Transient

data class StoryMelleZaConfig(
    override var elements: List<IStaticElement>? = null,
    override var jsonPath: String? = null,
    override var rootPath: String? = null,
    override var thumbnailPath: String? = null,
    override var templateId: String? = null,
    override var musicConfig: IMusicConfig? = null,
    override var stickerConfigs: List<IStickerConfig>? = null,
    override var dynamicTextConfigs: List<IDynamicTextConfig>? = null,
    @Transient
    override var thumbBitmap: Bitmap? = null,
    override var bgColor: Int = 0
) : IStoryConfig {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.let { parcel ->
            writeParcelList(parcel, elements, flags)
            parcel.writeString(jsonPath)
            parcel.writeString(rootPath)
            parcel.writeString(thumbnailPath)
            parcel.writeString(templateId)
            parcel.writeParcelable(musicConfig, flags)
            writeParcelList(parcel, stickerConfigs, flags)
            writeParcelList(parcel, dynamicTextConfigs, flags)
            parcel.writeParcelable(thumbBitmap, flags)
            parcel.writeInt(bgColor)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StoryMelleZaConfig> {
            override fun createFromParcel(parcel: Parcel): StoryMelleZaConfig {
                return parcel.run {
                    StoryMelleZaConfig(
                        elements = readParcelList(),
                        jsonPath = readString(),
                        rootPath = readString(),
                        thumbnailPath = readString(),
                        templateId = readString(),
                        musicConfig = readParcelable<IMusicConfig>(StoryMelleZaConfig::class.java.classLoader),
                        stickerConfigs = readParcelList(),
                        dynamicTextConfigs = readParcelList(),
                        thumbBitmap = readParcelable<Bitmap>(StoryMelleZaConfig::class.java.classLoader),
                        bgColor = readInt()
                    )
                }
            }

            override fun newArray(size: Int): Array<StoryMelleZaConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}

// A null list is written as 0; otherwise as 1, the size and then each item.
private fun writeParcelList(parcel: Parcel, list: List<Parcelable>?, flags: Int) {
    if (list == null) {
        parcel.writeInt(0)
    } else {
        parcel.writeInt(1)
        parcel.writeInt(list.size)
        for (item in list) {
            parcel.writeParcelable(item, flags)
        }
    }
}

/**
 * Reads the layout that writeParcelList writes. A lone 0 gives null. A two-sticker list arrives as
 * 1, 2, item, item and gives two items. An empty list arrives as 1, 0 and gives an empty list, not
 * null.
 */
private fun <T> Parcel.readParcelList(): List<T>? {
    if (readInt() == 0) {
        return null
    }
    val size = readInt()
    val list = ArrayList<T>(size)
    for (i in 0 until size) {
        // The cast is unchecked because of type erasure, so an item of the wrong type fails only
        // later, when it is used as T.
        @Suppress("UNCHECKED_CAST")
        list.add(readParcelable<Parcelable>(StoryMelleZaConfig::class.java.classLoader) as T)
    }
    return list
}
