/*
 * Receives the game activity's callbacks through the ActivityCallbackMultiplexer in GameLib.
 */
package com.king.core;

import android.content.Intent;

public interface GameActivityListener {
    void onGameActivityDestroy();

    void onGameActivityIntent(Intent intent);

    void onGameActivityResult(int requestCode, int resultCode, Intent data);

    void onGameActivityResume();
}
