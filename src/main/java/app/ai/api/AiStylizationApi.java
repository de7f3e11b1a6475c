/*
 * Retrofit interface for a picture-stylization service: submit a batch, poll its progress, read
 * its result and get an OSS upload token. The apiSuffix argument fills the {api} path segment, so
 * one set of methods serves several endpoints. For example, suffix "x" and task "t1" resolve to
 * /v3/pic/x/result/t1. Each leading "/" resolves against the base URL's host root and drops any
 * path set in the base URL.
 */
package app.ai.api;

import com.soldaza.phone.business.ai.bean.AiOSSTokenBean;
import com.soldaza.phone.business.ai.bean.AiStylizationTaskBean;
import com.soldaza.phone.business.ai.bean.AiStylizationTaskProgressBean;
import com.soldaza.phone.business.ai.bean.AiStylizationTaskResultBean;
import com.soldaza.phone.business.user.request.UserCloudBean;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AiStylizationApi {

    @GET("/v3/pic/{api}/result/{task_id}")
    Call<UserCloudBean<AiStylizationTaskResultBean>> fetchStylizationResult(@Path("task_id") String taskId, @Path("api") String apiSuffix);

    @GET("/v3/pic/{api}/progress/{task_id}")
    Call<UserCloudBean<AiStylizationTaskProgressBean>> fetchStylizationProgress(@Path("task_id") String taskId, @Path("api") String apiSuffix);

    @POST("/v3/pic/{api}/batch")
    Call<UserCloudBean<AiStylizationTaskBean>> submitStylizationBatch(@Body Object requestBodyOrJson, @Path("api") String apiSuffix);

    @POST("/v3/pic/{api}/batch")
    Call<UserCloudBean<AiStylizationTaskBean>> submitStylizationBatchJson(@Body com.google.gson.JsonObject jsonBody, @Path("api") String apiSuffix);

    // Raw response body of the result endpoint
    @GET("/v3/pic/{api}/result/{task_id}")
    Call<ResponseBody> fetchStylizationResultBody(@Path("task_id") String taskId, @Path("api") String apiSuffix);

    @GET("/v3/pic/{api}/progress/{task_id}")
    Call<UserCloudBean<AiStylizationTaskProgressBean>> fetchStylizationProgressAlt(@Path("task_id") String taskId, @Path("api") String apiSuffix);

    @GET("/v3/pic/oss/token")
    Call<UserCloudBean<AiOSSTokenBean>> fetchOssToken();
}
