/*
 * One event queued for native code, which drains the queue through GameCombStoreLib.pollEvents.
 * type says which kind it is, and data holds that kind's event data.
 */
package com.king.gamecomb.store;

import com.king.gamecomb.store.eventdata.PurchaseFinishedEventData;

public class GameCombStoreEvent {
    public static final int TYPE_PURCHASE_FINISHED = 0;

    public final int type;
    public final Object data;

    private GameCombStoreEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static GameCombStoreEvent create(PurchaseFinishedEventData data) {
        return new GameCombStoreEvent(TYPE_PURCHASE_FINISHED, data);
    }
}
