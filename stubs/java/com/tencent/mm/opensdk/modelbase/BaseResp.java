/*
 * Stand-in for the WeChat open SDK's answer base class: written from this app's callers.
 * errCode says how the request ended, getType() which kind of request it answers.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String openId;

    public abstract int getType();
}
