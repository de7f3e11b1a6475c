package app.roomsupport;

public class SharedStatement {
}
