/*
 * Receives the request code, result code and returned intent that an activity forwards.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

/** Takes the activity results that the game activity passes on. */
public interface ActivityResultDelegate {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
