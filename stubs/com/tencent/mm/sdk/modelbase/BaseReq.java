// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the served opensdk artifact
// has another package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
