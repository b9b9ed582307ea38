// Replacement for the sign-in SDK's MD5 tool (not here): the MD5 of a string's UTF-8 bytes, in hex,
// as the project's own MD5Util computes it.
package oicq.wlogin_sdk.tools;

import org.cocos2dx.utils.MD5Util;

public class MD5 {
    public static String toMD5(String text) {
        return MD5Util.md5Digest(text);
    }
}
