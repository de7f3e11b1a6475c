/*
 * Callbacks for a surface's lifecycle: creation and size change with dimensions, destruction, and
 * updates.
 */
package app.surface;

public interface SurfaceListener {
    void onSurfaceCreated(int width, int height);
    void onSurfaceChanged(int width, int height);
    void onSurfaceDestroy();
    void onSurfaceUpdate();
}
