package app.roomsupport;

public class DeletionAdapter<T> {
}
