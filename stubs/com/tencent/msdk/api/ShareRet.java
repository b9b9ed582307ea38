// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): no field is read here.
package com.tencent.msdk.api;

public class ShareRet {
}
