/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): where an ad is shown: its player and its companion slots. The view container is accepted and not kept.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;

public class AdDisplayContainer {
    private VideoAdPlayer mPlayer;
    private Collection<CompanionAdSlot> mCompanionSlots = new ArrayList<CompanionAdSlot>();

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public VideoAdPlayer getPlayer() {
        return mPlayer;
    }

    public void setAdContainer(ViewGroup adContainer) {
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
        mCompanionSlots = companionSlots;
    }

    public Collection<CompanionAdSlot> getCompanionSlots() {
        return mCompanionSlots;
    }
}
