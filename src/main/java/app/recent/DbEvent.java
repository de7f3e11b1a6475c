package app.recent;

public class DbEvent {
}
