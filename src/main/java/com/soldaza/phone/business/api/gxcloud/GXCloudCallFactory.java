/*
 * Builds a Retrofit client for the template cloud. It fetches template groups and categories by
 * country and device, the resources of one category, filters by country and level, the designer
 * list, and a country code from the common country endpoint. getInstance caches one client for the
 * base URL that GXCloudHost reports now and rebuilds it when that URL changes.
 * Companion.getInstance only forwards to it, so both routes share the same cached client. Each
 * method returns an unexecuted Call for the caller to run.
 */
package com.soldaza.phone.business.api.gxcloud;

import com.soldaza.phone.business.api.gxcloud.bean.DesignerBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudRes;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplatesBaseBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplatesWithCategoryBean;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the GX template cloud (templates, categories, designers, filters, country).
 */
public final class GXCloudCallFactory {

    /**
     * Paths are relative to the base URL; Retrofit leaves out any query argument passed as null.
     */
    interface GXCloudService {
        @GET("template/v1/groups")
        Call<GXBaseCloudRes<GXTemplatesBaseBean>> getTemplates(@Query("country") String country, @Query("device") String device);

        @GET("template/v1/categories")
        Call<GXBaseCloudRes<GXTemplatesBaseBean>> getAllCategoryList(@Query("country") String country, @Query("device") String device);

        @GET("template/v1/resources")
        Call<GXBaseCloudRes<GXTemplatesWithCategoryBean>> getResourcesWithCategory(@Query("country") String country,
                                                                                  @Query("device") String device,
                                                                                  @Query("category") String category);

        @GET("template/v1/filters")
        Call<GXBaseCloudRes<GXTemplatesBaseBean>> getFilterWithNormal(@Query("country") String country, @Query("level") int level);

        @GET("template/v1/designers")
        Call<DesignerBean> getDesigner();

        @GET("common/v1/country")
        Call<GXBaseCloudRes<String>> getCountryCodWithIP();
    }

    public static final Companion Companion = new Companion();

    private static volatile GXCloudCallFactory instance;

    private final GXCloudService service;
    private final String baseUrl;

    private GXCloudCallFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GXCloudService.class);
    }

    /** The client of the current base URL setting; a changed setting gets a new client. */
    public static GXCloudCallFactory getInstance() {
        String baseUrl = GXCloudHost.Companion.getBASE_URL();
        GXCloudCallFactory current = instance;
        if (current == null || !current.baseUrl.equals(baseUrl)) {
            synchronized (GXCloudCallFactory.class) {
                // Both a null instance and a changed base URL trigger a rebuild. Rechecking under
                // the lock keeps two racing threads from building two clients, and the local copy
                // makes sure the client returned is the one just checked or built.
                if (instance == null || !instance.baseUrl.equals(baseUrl)) instance = new GXCloudCallFactory(baseUrl);
                current = instance;
            }
        }
        return current;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Forwarding keeps one cache: calls through Companion and calls to the static method get
         * the same instance.
         */
        public GXCloudCallFactory getInstance() {
            return GXCloudCallFactory.getInstance();
        }
    }

    public Call<GXBaseCloudRes<GXTemplatesBaseBean>> getTemplates(String country, String device) {
        return service.getTemplates(country, device);
    }

    public Call<GXBaseCloudRes<GXTemplatesBaseBean>> getAllCategoryList(String country, String device) {
        return service.getAllCategoryList(country, device);
    }

    public Call<GXBaseCloudRes<GXTemplatesWithCategoryBean>> getResourcesWithCategory(String country, String device, String category) {
        return service.getResourcesWithCategory(country, device, category);
    }

    public Call<GXBaseCloudRes<GXTemplatesBaseBean>> getFilterWithNormal(String country, int level) {
        return service.getFilterWithNormal(country, level);
    }

    public Call<DesignerBean> getDesigner() {
        return service.getDesigner();
    }

    public Call<GXBaseCloudRes<String>> getCountryCodWithIP() {
        return service.getCountryCodWithIP();
    }
}
