package com.calnonex.component.base.component.static_edit

import android.os.Parcelable

/**
 * An element of a static layout (image, video or text), with its type and constraints.
 */
interface IStaticElement : Parcelable {
    val type: String?
    val constraints: IStaticConstraint?
}
