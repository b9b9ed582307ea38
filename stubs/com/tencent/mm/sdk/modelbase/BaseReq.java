// Stand-in for the WeChat SDK (not here): a request from WeChat. No field is read here.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
