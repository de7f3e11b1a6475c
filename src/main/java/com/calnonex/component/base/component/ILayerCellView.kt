package com.calnonex.component.base.component

/**
 * A view of a static layout that shows one layer: its layer id and its kind (CellTypeEnum.viewType).
 */
interface ILayerCellView {
    val layerId: String?
    val viewType: Int
}
