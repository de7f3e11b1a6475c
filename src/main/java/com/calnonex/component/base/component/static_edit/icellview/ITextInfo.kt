package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/**
 * The text settings of a text layer.
 */
interface ITextInfo : Parcelable {
    fun copy(): ITextInfo
}
