// Stand-in for the GIPHY SDK API client's HTTP method kinds (com.giphy.sdk.core.network.api.GPHApiClient).
package com.giphy.sdk.core.network.api;

public class GPHApiClient {
    public enum HTTPMethod {
        GET, POST, PUT, DELETE
    }
}
