package com.calnonex.component.melleza.param;

/**
 * Why an edit step of a static-layout layer failed.
 */
public enum EditErrorState {
    LOAD_FAILED,
    EDIT_FAILED,
    SAVE_FAILED
}
