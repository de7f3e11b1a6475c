package com.cydelor.render.sticker;

/** A sticker attached to the effect renderer, told when it is shown and removed. */
public interface IStickerLifecycle {
    default void onAttach(int index) {
    }

    default void onDetach(int index) {
    }
}
