/*
 * Stand-in for the Aliyun OSS SDK's progress callback: written from this app's callers.
 * Called on the uploading thread after each chunk sent.
 */
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
