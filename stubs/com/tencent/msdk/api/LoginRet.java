// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): a login's answer.
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    /** 0 signed in; otherwise why not. */
    public int flag;
    /** A WeGame platform id; 0 when there is no login. */
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public Vector<TokenRet> token = new Vector<TokenRet>();
}
