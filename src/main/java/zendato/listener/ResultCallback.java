package zendato.listener;

/**
 * Single result callback carrying data plus a status code and message.
 */
public interface ResultCallback<T> {
    /**
     * @param data  需要返回的数据结构
     * @param msg   失败原因
     */
    void onResult(T data, int code, String msg);
}
