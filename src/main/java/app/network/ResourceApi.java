/*
 * Retrofit declarations for the resource service: fetching one resource's info, listing resources
 * by category or by tab, and streaming a file from an absolute URL. appName fills the path and the
 * other parameters become query strings, with booleans sent as true or false.
 */
package app.network;

import com.calnonex.res.component.request.BaseResponseModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ResourceApi {

    /**
     * Only this call returns a parsed BaseResponseModel; the others return the raw body, which the
     * caller must read and close.
     */
    @GET("common/{appName}/download/resource")
    Call<BaseResponseModel<String>> getResource(@Path("appName") String appName, @Query("cp") String cp,
                                                @Query("platform") String platform, @Query("resName") String resName,
                                                @Query("resTypeId") int resTypeId, @Query("ifCdn") boolean isCdn,
                                                @Query("packageLevel") int packageLevel,
                                                @Query("ifHttps") boolean isHttps);

    /**
     * The leading slash resolves this path from the host root and drops any path in the base URL,
     * unlike the relative paths of the other calls.
     */
    @GET("/common/category/{appName}/resource")
    Call<ResponseBody> getCategoryResources(@Path("appName") String appName, @Query("version") String version,
                                            @Query("cp") String cp, @Query("platform") String platform,
                                            @Query("ifCdn") boolean isCdn, @Query("ifTran") int isCountryCode,
                                            @Query("packageLevel") int packageLevel,
                                            @Query("categoryType") int categoryType, @Query("ifHttps") boolean isHttps);

    @GET("common/{appName}/resource")
    Call<ResponseBody> getResourceList(@Path("appName") String appName, @Query("version") String version,
                                       @Query("cp") String cp, @Query("platform") String platform,
                                       @Query("country") String country, @Query("ifCdn") boolean isCdn,
                                       @Query("ifTran") int isCountryCode,
                                       @Query("packageLevel") int packageLevel,
                                       @Query("resTypeId") String tabId,
                                       @Query("ifHttps") boolean isHttps);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
