/*
 * Declares the Retrofit binding for the segmentation endpoint: one POST to algo/v1/pic/segment
 * with a JSON body. The timestamp, cp, version, platform, sign and route travel as request
 * headers, and ifWise travels as a query parameter. The reply is parsed into CloudAlgo's response
 * and result wrapper types.
 */
package app.cloud.segment;

import com.lanrovo.compoent.cloudalgo.common.CloudAlgo;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SegmentApi {
    @POST("algo/v1/pic/segment")
    @Headers("Content-Type: application/json")
    Call<CloudAlgo.CloudAlgoResponse<CloudAlgo.CloudAlgoResult>> segment(
            @Header("timeStamp") String header_timeStamp,
            @Header("cp") String header_cp,
            @Header("version") String header_version,
            @Header("platform") String header_platform,
            @Body RequestBody body,

            @Header("sign") String header_sign,

            @Query("ifWise") Boolean ifWise,

            @Header("route") int route
    );
}
