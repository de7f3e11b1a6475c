/*
 * Retrofit calls that fetch a file from a full URL given per request.
 */
package download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    @GET
    Call<ResponseBody> fetchFile(@Url String ur);

    @GET
    @Streaming
    Call<ResponseBody> fetchStreamFile(@Url String ur);
}
