package download2;

/**
 * 下载一个文件使用到的回调接口
 */
public interface DownloadListener {
    /**
     * 开始下载
     */
    void onStart();

    /**
     * 下载进度回调
     * @param progress 当前的下载进度
     */
    void onProgress(int progress);

    /**
     * 下载完成
     * @param path 文件存储的路径
     */
    void onFinish(String path);

    /**
     * 下载失败回调
     * @param error 失败后的错误信息
     */
    void onFailure(String error);
}
