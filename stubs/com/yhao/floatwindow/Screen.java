// Stand-in for FloatWindow (com.yhao.floatwindow, served only by jitpack): the screen sides a size is measured against.
package com.yhao.floatwindow;

public final class Screen {
    public static final int width = 0;
    public static final int height = 1;

    private Screen() {
    }
}
