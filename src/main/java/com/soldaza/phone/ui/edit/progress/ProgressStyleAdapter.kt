package com.soldaza.phone.ui.edit.progress

/**
 * The preset style list of the progress bar style page: the three preset styles, one selected.
 */
typealias ProgressStyleAdapter = app.progress.PresetStyleAdapter
