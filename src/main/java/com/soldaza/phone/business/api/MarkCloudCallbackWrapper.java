/*
 * Turns a Retrofit answer of MarkCloudBaseRes into a MarkCloudCallback result: an HTTP error or an
 * empty body reports the HTTP code and message, an answer whose isSuc is false reports the
 * server's code and message, and only a successful answer hands its data on.
 */
package com.soldaza.phone.business.api;

import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that unwraps MarkCloudBaseRes for a MarkCloudCallback.
 */
public class MarkCloudCallbackWrapper<T> implements Callback<MarkCloudBaseRes<T>> {

    private final MarkCloudCallback<T> callback;

    public MarkCloudCallbackWrapper(MarkCloudCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<MarkCloudBaseRes<T>> call, Response<MarkCloudBaseRes<T>> response) {
        MarkCloudBaseRes<T> body = response.body();
        if (!response.isSuccessful() || body == null) {
            callback.onFailure(response.code(), response.message());
        } else if (!body.isSuc()) {
            callback.onFailure(body.getCode(), body.getMessage());
        } else {
            callback.onResponse(body.getData());
        }
    }

    @Override
    public void onFailure(Call<MarkCloudBaseRes<T>> call, Throwable t) {
        // When no answer arrives at all, such as on a timeout, the failure is reported with code
        // -1.
        callback.onFailure(-1, t.getMessage());
    }
}
