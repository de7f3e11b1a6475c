package com.soldaza.phone.business.resource.impl.database;

/**
 * A resource install that failed, with its code: 100 transfer or extraction, 101 move, 102 config
 * create, 103 conversion, 104 config file write.
 */
public class DatabaseInstallException extends Exception {

    private final int code;

    public DatabaseInstallException(int code) {
        super("Resource install failed, code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
