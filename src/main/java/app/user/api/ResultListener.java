/*
 * Receives either the decoded result of a user call or a failure code and message.
 */
package app.user.api;

public interface ResultListener<T> {
    void onResponse(T p0);
    void onFailure(int p0, String p1);
}
