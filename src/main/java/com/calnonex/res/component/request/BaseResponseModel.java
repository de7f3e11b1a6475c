package com.calnonex.res.component.request;

/** The envelope of the resource server's answers: a status code, a message and the data. */
public class BaseResponseModel<T> {

    public int code;
    public String msg;
    public T data;
}
