package com.calnonex.component.base.component.edit;

/**
 * An edit step on a layer's bitmap (cut-out, background, style ...) of the static editor.
 */
public abstract class AbsBmpEdit {
}
