package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/**
 * The extra properties of a layer.
 */
interface IProperty : Parcelable {
    fun copy(): IProperty
}
