// Stand-in for the WeChat SDK's web page media object.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
