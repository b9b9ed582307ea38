// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): a relation query's answer.
package com.tencent.msdk.remote.api;

public class RelationRet {
    public int flag;
}
