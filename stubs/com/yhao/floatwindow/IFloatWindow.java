// Stand-in for FloatWindow (com.yhao.floatwindow, served only by jitpack): a built floating window.
package com.yhao.floatwindow;

public interface IFloatWindow {
    void show();

    void hide();

    boolean isShowing();
}
