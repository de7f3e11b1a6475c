package com.calnonex.component.base.component.static_edit

import android.content.Context

/**
 * What a static layout editor is opened with: the template's folder, its category and whether
 * layers may be deleted.
 */
interface IMelleZaConfig {
    val context: Context
    val rootPath: String?
    fun getTCategory(): Int
    val canDel: Boolean
}
