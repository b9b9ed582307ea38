// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): one token of a login.
package com.tencent.msdk.api;

public class TokenRet {
    /** 1 QQ access, 2 QQ pay, 3 WeChat access, 5 WeChat refresh. */
    public int type;
    public String value = "";
    /** Seconds since the epoch. */
    public long expiration;

    public TokenRet(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }
}
