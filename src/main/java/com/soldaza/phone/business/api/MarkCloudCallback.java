package com.soldaza.phone.business.api;

/**
 * The data of a successful market-cloud answer, or the code and message of a failed one.
 */
public abstract class MarkCloudCallback<T> {

    public abstract void onResponse(T data);

    public abstract void onFailure(int code, String msg);
}
