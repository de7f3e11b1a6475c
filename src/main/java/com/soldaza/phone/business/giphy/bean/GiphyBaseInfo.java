package com.soldaza.phone.business.giphy.bean;

/**
 * Envelope of a GIPHY API answer: data, and meta whose status 200 means success.
 */
public class GiphyBaseInfo<T> {

    private T data;
    private Meta meta;

    public static class Meta {
        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }

    public T getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public boolean isReqSuc() {
        return meta != null && meta.status == 200;
    }
}
