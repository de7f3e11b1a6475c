package listener;

/**
 * The error callback of a video engine, as the preview renderer receives it.
 */
public interface ResultCallback<T> extends zendato.listener.ResultCallback<T> {
}
