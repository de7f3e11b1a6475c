// The Minovik mediation SDK (the project's own mediation): the requests to its ad-configuration server.
package com.minovik.sdk.server;

import reactive.ReactiveSource;
import retrofit2.Response;

/**
 * Each request returns a ReactiveSource of a Retrofit Response, so callers see the HTTP status as
 * well as the parsed ServerConfigurations.
 */
public interface AdModelDataSource {
    ReactiveSource<Response<ServerConfigurations>> listAdModelConfigV2(String packageName, int platform, String country, int configType, String abTestInfo, int newUser);

    ReactiveSource<Response<ServerConfigurations>> listAdModelConfigNewV2(String packageName, int platform, String country, int configType, int newUser);

    /**
     * Unlike the list calls, the two S3 requests take no newUser flag or config type.
     */
    ReactiveSource<Response<ServerConfigurations>> getABTestS3AdModelConfig(String packageName, int platform, String abTestInfo);

    ReactiveSource<Response<ServerConfigurations>> getS3AdModelConfig(String packageName, int platform, String country);
}
