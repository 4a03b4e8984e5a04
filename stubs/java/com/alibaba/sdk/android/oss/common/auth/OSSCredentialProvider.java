/*
 * Stand-in for the Aliyun OSS SDK's credential source: written from this app's callers.
 * The client asks it for the federation (STS) token to send with each upload.
 */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
    OSSFederationToken getFederationToken();
}
