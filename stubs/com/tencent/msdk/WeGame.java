// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): platform ids.
package com.tencent.msdk;

public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
}
