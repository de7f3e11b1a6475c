package com.calnonex.component.base.component.text

import com.calnonex.component.base.component.ILayerCellView

/**
 * The view of a dynamic text layer of a static layout.
 */
interface IDynamicTextView : ILayerCellView
