/*
 * Stand-in for the Aliyun OSS SDK's completion callback: written from this app's callers.
 * Called from the client's background thread; onFailure gets one of the two exceptions, the
 * other is null.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<Req, Res> {
    void onSuccess(Req request, Res result);

    void onFailure(Req request, ClientException clientException, ServiceException serviceException);
}
