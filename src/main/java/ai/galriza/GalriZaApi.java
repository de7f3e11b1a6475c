/*
 * Retrofit declaration of four POST endpoints for a remote job: upload images as multipart parts,
 * submit a job that takes image URLs, query it by jobId and cancel it. Each method takes a Kotlin
 * Continuation, the Java form of a suspend function, so Kotlin callers suspend until a Response
 * arrives, and every call sends cp and platform as query parameters.
 */
package ai.galriza;

import com.cydelor.ai.galriza.CancelResponse;
import com.cydelor.ai.galriza.GalriZaResponse;
import com.cydelor.ai.galriza.GalriZaResult;
import com.cydelor.ai.galriza.UploadImageResponse;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

public interface GalriZaApi {

    @Multipart
    @POST("/file/style/multipleUpload")
    Object uploadImages(@Query("cp") String cp, @Query("platform") int platform, @Part List<MultipartBody.Part> parts, Continuation<? super Response<UploadImageResponse>> continuation);

    @POST("/style/v1/cancelFaceFusion")
    Object cancelGalriZa(@Query("cp") String cp, @Query("platform") int platform, @Query("jobId") String jobId, @Query("modelId") String modelId, @Query("projectId") String projectId, Continuation<? super Response<CancelResponse>> continuation);

    /**
     * Retrofit sends each element of imageUrls as its own repeated imageUrls query parameter.
     */
    @POST("/style/v1/videoFaceFusion")
    Object submitGalriZa(@Query("cp") String cp, @Query("platform") int platform, @Query("projectId") String projectId, @Query("modelId") String modelId, @Query("templateId") String templateId, @Query("imageUrls") List<String> imageUrls, @Query("level") int level, Continuation<? super Response<GalriZaResponse>> continuation);

    @POST("/style/v1/queryVideoFaceFusion")
    Object queryGalriZa(@Query("cp") String cp, @Query("platform") int platform, @Query("jobId") String jobId, Continuation<? super Response<GalriZaResult>> continuation);

}
