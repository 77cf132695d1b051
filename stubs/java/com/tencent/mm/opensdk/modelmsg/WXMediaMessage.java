// Stand-in for the WeChat SDK's shared message: a media object with title, description and thumbnail.
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {

    /** What the message carries, such as a web page. */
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
