package db.sqlite;

import androidx.annotation.NonNull;

/**
 * SqliteQuery is an interface for a query that binds its own arguments.
 */
public interface SqliteQuery {

    /**
     * The SQL query. This query can have placeholders(?) for bind arguments.
     *
     * @return The SQL query to execute.
     */
    @NonNull
    String getSql();

    /**
     * Callback to bind arguments to the query.
     *
     * @param statement The query program.
     */
    void bindTo(@NonNull SqliteProgram statement);
}
