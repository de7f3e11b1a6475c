package action;

/**
 * An action the view model hands back to its screen; resume continues what was paused.
 */
public interface BehaviorAction {
    void resume();
}
