package appstate;

/**
 * Told by app.lifecycle.AppLifecycleObserver when the whole app comes to the foreground or goes to
 * the background.
 */
public interface CameraManager {

    void onAppForeground();

    void onAppBackground();
}
