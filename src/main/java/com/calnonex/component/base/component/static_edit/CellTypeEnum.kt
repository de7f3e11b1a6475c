package com.calnonex.component.base.component.static_edit

/**
 * The kinds of views of a static layout, by viewType.
 */
enum class CellTypeEnum(val viewType: Int) {
    BG(0),
    FRONT(1),
    DYTEXT(2),
    STICKER(3)
}
