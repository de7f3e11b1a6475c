/*
 * Holds one HTTP response as an integer status code, a message and a typed payload, filled through
 * setters after the no-argument constructor; msg starts as an empty string and cannot be set to
 * null, while code starts at 0 and data stays null until set.
 */
package com.cydalin.message.common.http.bean;

import kotlin.jvm.internal.Intrinsics;

public final class HttpResult<T> {

    private int code;
    private String msg = "";
    private T data;

    public HttpResult() {
    }

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(String msg) {
        // Null check from Intrinsics.checkNotNullParameter runs before assignment, so a rejected value never replaces the
        // current msg.
        Intrinsics.checkNotNullParameter(msg, "<set-?>");
        this.msg = msg;
    }

    public final T getData() {
        return this.data;
    }

    public final void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Quotes msg but not data; data goes through string concatenation, so a null payload
        // prints as null.
        return "HttpResult(code=" + this.code + ", msg='" + this.msg + "', data=" + this.data + ')';
    }
}
