/*
 * Owns an optional Stage and forwards listener registration, start and stop to it, doing nothing
 * while stage is null. release drops all observers and the stage, so later calls do nothing.
 */
package pipeline;

public abstract class StageHolder implements Listenable {
    public Stage stage;

    @Override
    public void addListener(StageListener listener) {
        if (stage != null && listener != null) {
            stage.addObserver(listener);
        }
    }

    public void start(){
        if(stage != null) {
            stage.notifyStarted();
        }
    }

    public void stop(){
        if(stage != null) {
            stage.notifyStopped();
        }
    }

    public void release(){
        if(stage != null) {
            stage.deleteObservers();
        }
        stage = null;
    }
}
