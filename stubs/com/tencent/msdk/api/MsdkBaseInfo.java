// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): the app's info.
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String wxAppKey;
    public String offerId;
}
