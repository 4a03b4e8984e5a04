/*
 * Stand-in for the WeChat open SDK's request base class: written from this app's callers.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
