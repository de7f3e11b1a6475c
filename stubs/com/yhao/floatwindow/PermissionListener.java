// Stand-in for FloatWindow (com.yhao.floatwindow, served only by jitpack): told whether the overlay permission was granted.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
