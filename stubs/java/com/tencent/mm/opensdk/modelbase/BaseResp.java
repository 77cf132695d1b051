// Stand-in for the WeChat SDK's response base class: the WeChat app's answer to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
