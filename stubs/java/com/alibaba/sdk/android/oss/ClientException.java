// Stand-in for the OSS SDK's client-side error (here: the file to upload could not be read or stored).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
