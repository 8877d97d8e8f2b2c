package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat OpenSDK (not available here): a request sent to WeChat. */
public abstract class BaseReq {
    public String transaction;
}
