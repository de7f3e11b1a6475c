/*
 * Holds a render controller through a weak reference and a volatile released flag. It counts as
 * valid only while the controller is still reachable and has not been marked released.
 */
package app.render2;

import java.lang.ref.WeakReference;

/**
 * 弱引用封装
 */
@Deprecated
public final class ControllerRef {
    public final WeakReference<RenderController> controller;

    public volatile boolean isReleased = false;

    public ControllerRef(RenderController controller) {
        this.controller = new WeakReference<>(controller);
    }

    public void markReleased() {
        this.isReleased = true;
    }

    public RenderController getController() {
        return controller.get();
    }

    public boolean isValid() {
        return controller.get() != null && !isReleased;
    }
}
