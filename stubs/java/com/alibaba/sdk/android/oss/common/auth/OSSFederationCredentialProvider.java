/*
 * Stand-in for the Aliyun OSS SDK's STS credential provider base: written from this app's callers.
 * Subclasses hand out the current federation token (or null when there is none yet).
 */
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSFederationCredentialProvider implements OSSCredentialProvider {
    @Override
    public abstract OSSFederationToken getFederationToken();
}
