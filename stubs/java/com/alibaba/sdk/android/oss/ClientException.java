/*
 * Stand-in for the Aliyun OSS SDK's local error (no token, network or file problems): written
 * from this app's callers.
 */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
