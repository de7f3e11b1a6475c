package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/**
 * A reference of a layer to another layer or resource.
 */
interface IRef : Parcelable {
    fun copy(): IRef
}
