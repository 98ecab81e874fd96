/*
 * Runs GameCombStoreLib purchases under Robolectric and checks the single PurchaseFinished event
 * each one queues, along with the order of SDK answers the lib logs. The channel id and game data
 * come from system properties that must be set before purchase is called; tearDown clears both.
 */
package com.king.gamecomb.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.king.core.GameActivity;
import com.king.gamecomb.store.eventdata.PurchaseFinishedEventData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class GameCombStoreLibTest {
    private GameCombStoreLib lib;

    @Before
    public void setUp() {
        Runs.clearActivityHelperListeners();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Read back by getChannelId and copied into the purchase event.
        System.setProperty("gamecomb.channel.id", "channel-7");
        lib = new GameCombStoreLib();
    }

    @After
    public void tearDown() {
        System.clearProperty("gamecomb.channel.id");
        System.clearProperty("gamecomb.game.data");
        Runs.clearActivityHelperListeners();
    }

    /**
     * Purchases finish on another thread, so this waits for a non-null poll and requires exactly
     * one purchase-finished event in it.
     */
    private PurchaseFinishedEventData nextEvent() {
        // A one-slot array lets the lambda hand the polled events back out of await.
        final GameCombStoreEvent[][] polled = new GameCombStoreEvent[1][];
        Runs.await(() -> (polled[0] = lib.pollEvents()) != null);
        assertEquals(1, polled[0].length);
        assertEquals(GameCombStoreEvent.TYPE_PURCHASE_FINISHED, polled[0][0].type);
        return (PurchaseFinishedEventData) polled[0][0].data;
    }

    /**
     * The game data turns the login off, so the first online payment meets the SDK's "log in
     * again" (3); the lib logs in and pays again, and only the unpaid answer reaches native code.
     */
    @Test
    public void onlinePurchaseLogsInOnStatusThreeThenReportsUnpaid() {
        System.setProperty("gamecomb.game.data", "{\"isNeedLogin\":\"false\"}");
        // Before any purchase nothing is queued, and an empty poll gives null.
        assertNull(lib.pollEvents());
        assertEquals("channel-7", lib.getChannelId());

        // 99 is the price in cents and shows up as "priceInCents":99 in event.data.
        lib.purchase("gold_100", "100 Gold", 99, 1, "t-1", "x-1");
        PurchaseFinishedEventData event = nextEvent();
        assertEquals(1, event.status);
        assertEquals("t-1", event.transactionId);
        assertEquals("x-1", event.extras);
        assertEquals("channel-7", event.channelId);
        assertTrue(event.data, event.data.contains("\"priceInCents\":99"));
        StringBuilder answers = new StringBuilder();
        // Keeps only the payment and login answer lines, cut before " Message", so the comparison
        // covers status codes alone.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameCombStoreLib.TAG)) {
            if (item.msg.matches("GameCombStoreLib\\.start(Payment|Login)\\.onFinished: .*")) {
                answers.append(item.msg, 0, item.msg.indexOf(" Message")).append('\n');
            }
        }
        // The retry in order: payment answers 3, login answers 0, payment answers 1.
        assertEquals("GameCombStoreLib.startPayment.onFinished: 3\nGameCombStoreLib.startLogin.onFinished: 0\n"
                + "GameCombStoreLib.startPayment.onFinished: 1\n", answers.toString());

        lib.purchase("gold_500", "500 Gold", 399, 0, "t-2", null);
        assertEquals("t-2", nextEvent().transactionId);
        // The second purchase also yields one event, and nothing remains afterwards.
        assertNull(lib.pollEvents());
    }
}
