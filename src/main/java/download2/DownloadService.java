package download2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Streaming lets the body be read as it arrives instead of buffered whole.
 */
public interface DownloadService {
    /**
     * 使用 Retrofit 的注解来声明这是一个 GET 请求，请求类型为文件流，指定下载的文件 URL。
     * @param url 下载文件的 URL 地址
     * @return 返回的结果为文件流内容
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
