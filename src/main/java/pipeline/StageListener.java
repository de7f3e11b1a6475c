/*
 * Adapts Observer updates from a Stage into onStarted for argument 1 and onStopped for -1; other
 * sources and other values are ignored.
 */
package pipeline;

import java.util.Observable;
import java.util.Observer;

public abstract class StageListener implements Observer {
    abstract public void onStarted(Stage stage);
    abstract public void onStopped(Stage stage);

    @Override
    public void update(Observable o, Object arg) {
        if(o != null && o instanceof Stage) {
            if((int)arg == 1) {
                onStarted((Stage) o);
            } else if((int)arg == -1) {
                onStopped((Stage) o);
            }
        }
    }
}
