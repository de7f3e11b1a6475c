/*
 * Builds a Retrofit client for the camera cloud with two calls: the list of sticker scenes, and
 * the stickers of one scene by its id. Gson decodes the answers into the camera library's Scene
 * and Sticker types. getInstance caches one client for the current GX base URL and replaces it
 * when that URL changes.
 */
package com.soldaza.phone.business.api.gxcloud;

import com.cydalin.camera.resource.sticker.bean.Scene;
import com.cydalin.camera.resource.sticker.bean.Sticker;
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudCameraRes;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the GX camera cloud: the AR sticker scenes and the stickers of a scene.
 */
public final class GXCameraApiCallFactory {

    interface CameraService {
        @GET("camera/v1/sticker/scenes")
        Call<GXBaseCloudCameraRes<ArrayList<Scene>>> queryStickerCategory();

        @GET("camera/v1/sticker/list")
        Call<GXBaseCloudCameraRes<ArrayList<Sticker>>> queryStickerCategoryDetail(@Query("scene_id") String sceneId);
    }

    private static volatile GXCameraApiCallFactory instance;

    private final CameraService service;
    private final String baseUrl;

    private GXCameraApiCallFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CameraService.class);
    }

    /** The client of the current base URL setting; a changed setting gets a new client. */
    public static GXCameraApiCallFactory getInstance() {
        String baseUrl = GXCloudHost.Companion.getBASE_URL();
        // The volatile field is read once into a local, so the client returned is the one just
        // checked, even if another thread swaps instance meanwhile.
        GXCameraApiCallFactory current = instance;
        if (current == null || !current.baseUrl.equals(baseUrl)) {
            synchronized (GXCameraApiCallFactory.class) {
                // Rechecked under the lock, so racing threads that both saw a stale or missing
                // client build only one replacement.
                if (instance == null || !instance.baseUrl.equals(baseUrl)) instance = new GXCameraApiCallFactory(baseUrl);
                current = instance;
            }
        }
        return current;
    }

    public Call<GXBaseCloudCameraRes<ArrayList<Scene>>> queryStickerCategory() {
        return service.queryStickerCategory();
    }

    public Call<GXBaseCloudCameraRes<ArrayList<Sticker>>> queryStickerCategoryDetail(String sceneId) {
        return service.queryStickerCategoryDetail(sceneId);
    }
}
