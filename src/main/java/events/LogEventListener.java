package events;

/** Hears the log events of an {@link EventSource}. */
public interface LogEventListener {
    void onEvent(LogEvent event);
}
