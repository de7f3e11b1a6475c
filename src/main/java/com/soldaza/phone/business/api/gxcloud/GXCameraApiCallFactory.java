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

    private GXCameraApiCallFactory() {
        service = new Retrofit.Builder()
                .baseUrl(GXCloudHost.Companion.getBASE_URL())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CameraService.class);
    }

    public static GXCameraApiCallFactory getInstance() {
        if (instance == null) {
            synchronized (GXCameraApiCallFactory.class) {
                if (instance == null) instance = new GXCameraApiCallFactory();
            }
        }
        return instance;
    }

    public Call<GXBaseCloudCameraRes<ArrayList<Scene>>> queryStickerCategory() {
        return service.queryStickerCategory();
    }

    public Call<GXBaseCloudCameraRes<ArrayList<Sticker>>> queryStickerCategoryDetail(String sceneId) {
        return service.queryStickerCategoryDetail(sceneId);
    }
}
