// Stand-in for the LeanCloud SDK (com.avos.avoscloud): the error a failed local-store call reports.
package com.avos.avoscloud;

public class AVException extends Exception {

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
