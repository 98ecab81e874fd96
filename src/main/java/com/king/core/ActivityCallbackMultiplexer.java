/*
 * Hands each game activity callback on to every registered listener, in the order they were added.
 * A listener may remove itself while a callback is being dispatched.
 */
package com.king.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Each dispatch method loops over a copy made by listeners(), so a listener that adds or removes
 * listeners during a callback changes only later dispatches, and the loop still reaches every
 * listener present when the dispatch began.
 */
public class ActivityCallbackMultiplexer implements GameActivityListener {
    /**
     * An ArrayList keeps duplicates: a listener added twice gets each callback twice, and
     * removeListener drops only its first entry.
     */
    private final List<GameActivityListener> mListeners = new ArrayList<GameActivityListener>();

    public void addListener(GameActivityListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(GameActivityListener listener) {
        mListeners.remove(listener);
    }

    private List<GameActivityListener> listeners() {
        // Looping over mListeners itself while a listener removes itself would throw
        // ConcurrentModificationException, which the copy avoids.
        return new ArrayList<GameActivityListener>(mListeners);
    }

    @Override
    public void onGameActivityDestroy() {
        for (GameActivityListener listener : listeners()) {
            listener.onGameActivityDestroy();
        }
    }

    @Override
    public void onGameActivityIntent(Intent intent) {
        for (GameActivityListener listener : listeners()) {
            listener.onGameActivityIntent(intent);
        }
    }

    @Override
    public void onGameActivityResult(int requestCode, int resultCode, Intent data) {
        for (GameActivityListener listener : listeners()) {
            listener.onGameActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGameActivityResume() {
        for (GameActivityListener listener : listeners()) {
            listener.onGameActivityResume();
        }
    }
}
