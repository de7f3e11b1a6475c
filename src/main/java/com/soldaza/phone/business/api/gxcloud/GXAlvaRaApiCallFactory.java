/*
 * Builds a Retrofit client for the AI style service with three calls. The first lists the styles,
 * the second uploads a local picture as multipart form data, and the third posts that picture's
 * URL with parameters and a style name to the engine. Companion.getINSTANCE hands out a cached
 * client built for the base URL that GXCloudHost reports now, and builds a new one when that URL
 * changes. Each method returns an unexecuted Call, so the caller chooses execute or enqueue; the
 * URL that the upload returns is what queryEngineAlgoResult takes as imageUrl.
 */
package com.soldaza.phone.business.api.gxcloud;

import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaAlgoResponseBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudRes;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit client of the GX AI style ("AlvaRa") service: the styles, the upload of a picture and
 * the engine run on it.
 */
public final class GXAlvaRaApiCallFactory {

    /**
     * The endpoint paths are relative, so Retrofit resolves them against the base URL, which
     * Retrofit requires to end with a slash.
     */
    interface AlvaRaService {
        @GET("style/v1/alvara/list")
        Call<GXBaseCloudRes<ArrayList<GXAlvaRaListDetailBean>>> queryAlvaRaAllList();

        @Multipart
        @POST("file/style/upload")
        Call<GXBaseCloudRes<String>> uploadAlvaRaFile(@Part MultipartBody.Part file);

        @FormUrlEncoded
        @POST("style/v1/alvara/engine")
        Call<GXBaseCloudRes<GXAlvaRaAlgoResponseBean>> queryEngineAlgoResult(@Field("imageUrl") String imageUrl,
                                                                            @Field("params") String params,
                                                                            @Field("style") String style);
    }

    /**
     * The single holder of the accessor; callers reach the client through Companion.getINSTANCE().
     */
    public static final Companion Companion = new Companion();

    private static volatile GXAlvaRaApiCallFactory instance;

    private final AlvaRaService service;
    private final String baseUrl;

    private GXAlvaRaApiCallFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AlvaRaService.class);
    }

    public static final class Companion {
        private Companion() {
        }

        /** The client of the base URL set now (a changed setting gets a new client). */
        public GXAlvaRaApiCallFactory getINSTANCE() {
            String baseUrl = GXCloudHost.Companion.getBASE_URL();
            // The check is repeated inside the lock, so two threads that both see a stale client
            // build only one replacement. Comparing the URL is what swaps the client after the
            // property changes.
            if (instance == null || !instance.baseUrl.equals(baseUrl)) {
                synchronized (GXAlvaRaApiCallFactory.class) {
                    if (instance == null || !instance.baseUrl.equals(baseUrl)) instance = new GXAlvaRaApiCallFactory(baseUrl);
                }
            }
            return instance;
        }
    }

    public Call<GXBaseCloudRes<ArrayList<GXAlvaRaListDetailBean>>> queryAlvaRaAllList() {
        return service.queryAlvaRaAllList();
    }

    /** Uploads the picture at path; the answer's data is its URL. */
    public Call<GXBaseCloudRes<String>> uploadAlvaRaFile(String path) {
        File file = new File(path);
        RequestBody body = RequestBody.create(file, MediaType.parse("image/*"));
        // The form field name "file" is the part name the upload endpoint receives.
        return service.uploadAlvaRaFile(MultipartBody.Part.createFormData("file", file.getName(), body));
    }

    public Call<GXBaseCloudRes<GXAlvaRaAlgoResponseBean>> queryEngineAlgoResult(String imageUrl, String params, String style) {
        return service.queryEngineAlgoResult(imageUrl, params, style);
    }
}
