// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): the game's observer.
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);

    void OnShareNotify(ShareRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(RelationRet relationRet);

    String OnCrashExtMessageNotify();

    void OnFeedbackNotify(int flag, String desc);

    void OnLocationNotify(RelationRet relationRet);
}
