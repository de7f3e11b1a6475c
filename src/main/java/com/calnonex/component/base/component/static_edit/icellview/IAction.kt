package com.calnonex.component.base.component.static_edit.icellview

import android.os.Parcelable

/**
 * An edit action of a layer (filter, segment, blur ...), as read from the layout file.
 */
interface IAction : Parcelable {
    fun copy(): IAction
}
