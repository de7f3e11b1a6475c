// The Minovik mediation SDK (the project's own mediation): the outcome of its initialisation.
package com.minovik.sdk;

public interface InitCallback {
    void onSuccess();

    void onError(com.minovik.sdk.utils.Error error);
}
