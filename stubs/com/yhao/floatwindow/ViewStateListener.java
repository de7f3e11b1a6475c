// Stand-in for FloatWindow (com.yhao.floatwindow, served only by jitpack): the floating view's state changes.
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();
}
