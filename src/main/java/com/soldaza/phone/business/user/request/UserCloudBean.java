package com.soldaza.phone.business.user.request;

/**
 * Envelope of every user-service answer: a code, a message and the payload. Code 0 is success;
 * any other code is the service's own error, which UserCallback hands on with the message.
 */
public class UserCloudBean<T> {
    public int code;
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

    public boolean isSuccess() {
        return code == 0;
    }
}
