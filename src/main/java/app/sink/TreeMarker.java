package app.sink;

public interface TreeMarker {
}
