package db.sqlite;

/**
 * Represents a compiled statement that can be executed.
 */
public interface SqliteStatement extends SqliteProgram {
    /**
     * Returns an int count from running the statement.
     */
    int executeUpdateDelete();

    /**
     * Returns a long from running an insert.
     */
    long executeInsert();
}
