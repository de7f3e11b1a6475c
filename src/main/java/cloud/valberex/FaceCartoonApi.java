/*
 * Declares a Retrofit service with a single JSON POST to the face cartoon endpoint.
 * FaceCartoonPicAlgo creates it against the configured host and supplies the timestamp, version,
 * platform and sign headers plus the request body.
 */
package cloud.valberex;

import com.lanrovo.compoent.cloudalgo.common.CloudAlgo;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FaceCartoonApi {
    /**
     * Every header value arrives as a ready-made string, and sign is the last parameter even
     * though it is a header.
     */
    @Headers("Content-Type: application/json")
    @POST("style/v1/face/faceCartoonPic")
    Call<CloudAlgo.CloudAlgoResponse<CloudAlgo.CloudAlgoResult>> fetchCartoon(@Header("timeStamp")String timeStamp,
                                                          @Header("cp") String CP,
                                                          @Header("version") String CPVersion,
                                                          @Header("platform") String Platform,
                                                          @Body RequestBody body,
                                                          @Header("sign") String sign);
}
