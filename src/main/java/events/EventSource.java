package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each log event it publishes to every listener added. */
public class EventSource {
    private final List<LogEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LogEventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void publish(LogEvent event) {
        for (LogEventListener listener : listeners) listener.onEvent(event);
    }
}
