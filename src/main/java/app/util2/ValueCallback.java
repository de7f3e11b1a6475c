/*
 * Callback that receives one item together with its position index.
 */
package app.util2;

public interface ValueCallback<T> {
    void onValue(int index, T item);
}
