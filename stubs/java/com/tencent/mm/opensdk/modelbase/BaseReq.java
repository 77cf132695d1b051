// Stand-in for the WeChat SDK's request base class: a request the app sends to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
