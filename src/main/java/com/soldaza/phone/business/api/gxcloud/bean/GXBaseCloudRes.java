package com.soldaza.phone.business.api.gxcloud.bean;

/**
 * Envelope of a GX-cloud answer: {"code":0,"message":"...","data":...}; code 0 is success.
 */
public class GXBaseCloudRes<T> {

    public int code = -1;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuc() {
        return code == 0;
    }
}
