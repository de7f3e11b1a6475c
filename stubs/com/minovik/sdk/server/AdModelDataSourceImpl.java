// Stand-in for the Minovik ad-configuration server, which is not reachable here: every request fails (AdConfigInit then falls back to the app's AdConfig.json).
package com.minovik.sdk.server;

import java.io.IOException;

import io.reactivex.Observable;
import reactive.ReactiveSource;
import retrofit2.Response;

public class AdModelDataSourceImpl implements AdModelDataSource {
    /**
     * Each call ignores its arguments and gives a source that fails at once with an IOException,
     * with no request to the server.
     */
    private static ReactiveSource<Response<ServerConfigurations>> unreachable() {
        return ReactiveSource.from(Observable.error(new IOException("ad configuration server not reachable")));
    }

    @Override
    public ReactiveSource<Response<ServerConfigurations>> listAdModelConfigV2(String packageName, int platform, String country, int configType, String abTestInfo, int newUser) {
        return unreachable();
    }

    @Override
    public ReactiveSource<Response<ServerConfigurations>> listAdModelConfigNewV2(String packageName, int platform, String country, int configType, int newUser) {
        return unreachable();
    }

    @Override
    public ReactiveSource<Response<ServerConfigurations>> getABTestS3AdModelConfig(String packageName, int platform, String abTestInfo) {
        return unreachable();
    }

    @Override
    public ReactiveSource<Response<ServerConfigurations>> getS3AdModelConfig(String packageName, int platform, String country) {
        return unreachable();
    }
}
