package com.calnonex.component.base.component.static_edit

/**
 * The video a layer plays: where it starts on the timeline and how long it lasts.
 */
interface ILayerImageData {
    val videoStart: Long
    val videoDuration: Long
}
