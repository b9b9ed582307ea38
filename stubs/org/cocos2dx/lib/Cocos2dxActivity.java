// Stand-in for the cocos2d-x engine's activity (the engine is a host program and is not here):
// a plain Activity that creates the engine's GL view and shows it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows a renderer-less view in this stub, unlike the engine's activity.
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
