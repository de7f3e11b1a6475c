package com.calnonex.component.base.component.static_edit.icellview


/**
 * A layer of a static layout: its image, text, actions and references, as read from the layout file.
 */
interface ILayer {
    var actions: List<IAction>?
    var blend: Int
    val constraints: FloatArray
    var editable: Int
    var id: String
    var name: String
    var path: String
    var start: Long
    var duration: Long
    var refs: List<IRef>
    var res_path: String?
    var text_info: ITextInfo?
    var property: IProperty?
    var rect: FloatArray?
    var type: String?
    var rotation: Float
    var subtype: String?
    var refType: Int

    fun copy(): ILayer
}
