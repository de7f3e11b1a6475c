package com.calnonex.component.melleza.extension;

import com.calnonex.component.base.component.static_edit.ActionType;

/**
 * Helpers on the static editor's action keys.
 */
public final class ExtensionStaticComponentDefaultActionKt {

    private ExtensionStaticComponentDefaultActionKt() {
    }

    /** Whether type names the style-transform step. */
    public static boolean isSTAction(String type) {
        return ActionType.STYLE_TRANSFORM.getType().equals(type);
    }
}
