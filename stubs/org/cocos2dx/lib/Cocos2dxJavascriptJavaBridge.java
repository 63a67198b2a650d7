// Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here: there is no
// script engine, so each script is written to the Android log, where a run reads what the game
// would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
