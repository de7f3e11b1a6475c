package app.coroutine;

/**
 * The file work (copies, saves) a static editor runs off the main thread.
 */
public class FileOps {
}
