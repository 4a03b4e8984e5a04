/*
 * Stand-in for the Aliyun OSS SDK's upload result: written from this app's callers.
 * Holds the ETag the server answered.
 */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String eTag;

    public PutObjectResult(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }
}
