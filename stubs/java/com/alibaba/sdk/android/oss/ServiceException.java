// Stand-in for the OSS SDK's service-side error; the local stand-in service never raises one.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final String errorCode;

    public ServiceException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
