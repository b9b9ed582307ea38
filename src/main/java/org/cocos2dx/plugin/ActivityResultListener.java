/*
 * Lets a plug-in give the activity a delegate for its activity results.
 */
package org.cocos2dx.plugin;

/** An activity that passes its activity results to the delegate a plug-in sets. */
public interface ActivityResultListener {
    void setActivityResultDelegate(ActivityResultDelegate delegate);
}
