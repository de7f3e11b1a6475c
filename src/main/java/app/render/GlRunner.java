/*
 * Declares one operation that takes a Runnable to be posted.
 */
package app.render;

public interface GlRunner {

    void post(Runnable runnable);
}
