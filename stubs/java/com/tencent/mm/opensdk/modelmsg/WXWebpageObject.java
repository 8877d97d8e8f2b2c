package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK (not available here): a shared web page. */
public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
