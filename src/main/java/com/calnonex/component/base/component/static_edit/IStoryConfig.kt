/*
 * Describes a story template as a mutable Parcelable: every property is a var, and all of them
 * except bgColor may be null, so readers must check each list and path before use.
 */
package com.calnonex.component.base.component.static_edit

import android.graphics.Bitmap
import android.os.Parcelable
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig

/**
 * A story (static layout template): its elements, music, stickers, texts and paths.
 */
interface IStoryConfig : Parcelable {
    var elements: List<IStaticElement>?
    var jsonPath: String?
    var rootPath: String?
    var thumbnailPath: String?
    var templateId: String?
    var musicConfig: IMusicConfig?
    var stickerConfigs: List<IStickerConfig>?
    var dynamicTextConfigs: List<IDynamicTextConfig>?
    var thumbBitmap: Bitmap?
    var bgColor: Int
}
