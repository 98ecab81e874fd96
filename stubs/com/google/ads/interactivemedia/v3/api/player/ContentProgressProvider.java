/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): the progress of the game's own content.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
