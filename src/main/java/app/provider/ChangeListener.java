/*
 * Callback interface that receives a boolean flag and a count through onStateChanged.
 */
package app.provider;

public interface ChangeListener {
    void onStateChanged(boolean enableInstantJuanTen, int juanTenCount);
}
