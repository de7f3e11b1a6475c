/*
 * Relies entirely on the interface's default no-op, so it ignores project-list results.
 */
package app.project2;

public class EmptyProjectListListener implements ProjectListListener {

}
