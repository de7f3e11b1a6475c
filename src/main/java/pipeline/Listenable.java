/*
 * Lets a StageListener subscribe to a pipeline stage's start and stop events.
 */
package pipeline;

public interface Listenable {
    void addListener(StageListener listener);
}
