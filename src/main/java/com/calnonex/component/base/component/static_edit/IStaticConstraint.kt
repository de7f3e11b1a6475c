package com.calnonex.component.base.component.static_edit

import android.os.Parcelable

/**
 * Where an element sits in its layout: each edge, when set, as a fraction of the layout's width
 * or height from that side.
 */
interface IStaticConstraint : Parcelable {
    val left: Edge?
    val top: Edge?
    val right: Edge?
    val bottom: Edge?

    /** One edge's distance from its side, as a fraction (0..1). */
    interface Edge : Parcelable {
        val percentage: Float
    }
}
