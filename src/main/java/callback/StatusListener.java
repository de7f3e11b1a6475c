/*
 * Callback interface that receives informational and warning status messages as text.
 */
package callback;

/**
 * 状态监听
 */
public interface StatusListener {

    void onInfo(String msg);

    void onWarning(String msg);

}
