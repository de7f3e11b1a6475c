// Stand-in for the Minovik mediation SDK (not served): the outcome of its initialisation.
package com.minovik.sdk;

public interface InitCallback {
    void onSuccess();

    void onError(com.minovik.sdk.utils.Error error);
}
