package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat OpenSDK (not available here): a shared message. */
public final class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
