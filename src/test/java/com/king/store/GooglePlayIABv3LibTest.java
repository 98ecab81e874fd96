/*
 * Tests GooglePlayIABv3Lib under Robolectric against PlayStoreBillingService, with the results
 * read from the calls NativeEngine records. setUp writes a two-item catalogue to a temporary file,
 * names it in a system property and makes a fresh RSA key pair. startWithStore binds the billing
 * service and builds the lib with that key's public half. next then runs lib.update() and the main
 * looper until one more call of a given native method appears, and returns its text, so each step
 * checks the codes the lib passed on.
 */
package com.king.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.king.core.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import nativeengine.NativeEngine;
import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayIABv3LibTest {
    /**
     * Two inapp items only; gold_900 is absent from it, so queries leave that SKU out and a
     * purchase of it answers 4.
     */
    private static final String CATALOGUE = "[{\"productId\":\"gold_100\",\"type\":\"inapp\",\"price\":\"0,99 EUR\","
            + "\"title\":\"100 Gold\",\"description\":\"A pouch\"},{\"productId\":\"gold_500\",\"type\":\"inapp\","
            + "\"price\":\"3,99 EUR\",\"title\":\"500 Gold\",\"description\":\"A chest\"}]";
    /**
     * Purchase data that is signed with the test key for a paid answer, and is also passed to
     * consume, where the billing service answers 8.
     */
    private static final String PAID = "{\"orderId\":\"o-1\",\"productId\":\"gold_100\",\"purchaseToken\":\"tok-1\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GameActivity activity;
    /**
     * New for each test; the lib gets only the public half, so only data signed with this pair's
     * private key verifies.
     */
    private KeyPair keys;
    private GooglePlayIABv3Lib lib;

    @Before
    public void setUp() throws Exception {
        // The ActivityHelper singleton outlives a test, so listeners of earlier libs are dropped
        // here and again in tearDown; otherwise they would also receive this test's broadcasts and
        // activity results.
        Runs.clearActivityHelperListeners();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        NativeEngine.reset();
        File catalogue = folder.newFile("catalogue.json");
        Files.write(catalogue.toPath(), CATALOGUE.getBytes(StandardCharsets.UTF_8));
        // PlayStoreBillingService reads this property on every call; tearDown clears it, and with
        // no property set its catalogue calls answer 6.
        System.setProperty("play.billing.catalogue", catalogue.getPath());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        System.clearProperty("play.billing.catalogue");
        Runs.clearActivityHelperListeners();
    }

    private void startWithStore() {
        // The lib's bind request is answered with the billing service below only if it matches
        // this intent; the last test registers nothing, and setup then reports 3.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new PlayStoreBillingService(RuntimeEnvironment.getApplication()));
        // The key is the X.509 encoding of the public key in Base64 without line breaks.
        lib = new GooglePlayIABv3Lib(1, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        // Both setup codes are 0 with the store bound; without it they are (3, 3).
        assertEquals("onSetupFinished(0, 0)", next("onSetupFinished"));
    }

    /** Runs the engine's update() until the next call of method reaches native code, and gives it. */
    private String next(String method) {
        // Counting first means only a call made after this point ends the wait: with seen = 2, the
        // wait ends at a third call and calls.get(2) is returned.
        final int seen = NativeEngine.calls(method).size();
        // Runs.await idles the main looper before each check and fails with an AssertionError
        // after ten seconds.
        Runs.await(() -> {
            lib.update();
            return NativeEngine.calls(method).size() > seen;
        });
        List<String> calls = NativeEngine.calls(method);
        // Exactly one new call is expected, so a duplicate answer fails here instead of being
        // missed.
        assertEquals(seen + 1, calls.size());
        return calls.get(seen);
    }

    /** Starts a purchase and gives the intent of the store's purchase screen it opened. */
    private Intent purchaseScreen(String sku) {
        lib.purchase(sku, "payload-1");
        // Runs the lib's work on the main looper so that it launches the store's purchase intent
        // sender before that intent sender is read.
        shadowOf(Looper.getMainLooper()).idle();
        RoboIntentSender sender = (RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender;
        return shadowOf(sender.getPendingIntent()).getSavedIntent();
    }

    private String sign(KeyPair pair, String data) throws Exception {
        // The lib's check accepts a SHA1withRSA signature over the UTF-8 bytes, Base64 without
        // line breaks, as INAPP_DATA_SIGNATURE.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    private String answerPurchase(int resultCode, Intent data) {
        // The result goes to the activity under request code 20001, which reaches the lib's result
        // listener and gives one onPurchaseFinished.
        shadowOf(activity).callOnActivityResult(20001, resultCode, data);
        return next("onPurchaseFinished");
    }

    @Test
    public void setupQueriesUnpaidPurchaseConsumeBroadcastAndDestroy() {
        startWithStore();

        lib.querySkuDetails(new String[] {"gold_100", "gold_500", "gold_900"});
        String details = next("onQuerySkuDetailsFinished");
        assertTrue(details, details.startsWith("onQuerySkuDetailsFinished(0, [SkuDetails:{\"productId\":\"gold_100\""));
        assertTrue(details, details.contains("\"title\":\"100 Gold\"") && details.contains("\"price\":\"3,99 EUR\""));

        lib.queryPurchases();
        assertEquals("onQueryPurchasesFinished(0, [])", next("onQueryPurchasesFinished"));

        Intent screen = purchaseScreen("gold_100");
        assertEquals("gold_100", screen.getStringExtra("sku"));
        // Building the screen runs its onCreate, which finishes at once with RESULT_CANCELED and
        // RESPONSE_CODE 1; forwarding that gives (1, null).
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, screen).setup().get();
        assertTrue(store.isFinishing());
        assertEquals("onPurchaseFinished(1, null)",
                answerPurchase(shadowOf(store).getResultCode(), shadowOf(store).getResultIntent()));

        lib.consume(PAID, "sig");
        // The service answers 8 for any token, and the lib still passes on the purchase info it
        // parsed.
        assertEquals("onConsumeFinished(8, PurchaseInfo(type:inapp):" + PAID + ")", next("onConsumeFinished"));

        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertEquals("onPurchasesUpdated()", next("onPurchasesUpdated"));

        // After destroy, neither the broadcast nor the activity result reaches native code: both
        // counts stay at one, and one service connection was unbound.
        lib.destroy();
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(activity).callOnActivityResult(20001, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        lib.update();
        assertEquals(1, NativeEngine.calls("onPurchasesUpdated").size());
        assertEquals(1, NativeEngine.calls("onPurchaseFinished").size());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    /** A test-only paid answer: the purchase data signed with the app's key is accepted, any other is not. */
    @Test
    public void purchaseResultsAndTheirCodes() throws Exception {
        startWithStore();

        purchaseScreen("gold_100");
        assertEquals("onPurchaseFinished(0, PurchaseInfo(type:inapp):" + PAID + ")", answerPurchase(Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", PAID).putExtra("INAPP_DATA_SIGNATURE", sign(keys, PAID))));

        // A second pair, unrelated to the key the lib was given, so its signature fails
        // verification and the purchase answers 6.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        purchaseScreen("gold_100");
        assertEquals("onPurchaseFinished(6, null)", answerPurchase(Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", PAID).putExtra("INAPP_DATA_SIGNATURE", sign(generator.generateKeyPair(), PAID))));

        purchaseScreen("gold_100");
        // Without purchase data, the RESPONSE_CODE extra of 7 is passed on unchanged.
        assertEquals("onPurchaseFinished(7, null)", answerPurchase(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7)));

        purchaseScreen("gold_100");
        // Unlike the purchase screen's answer, which carries RESPONSE_CODE 1, a cancel with no
        // data gives 6.
        assertEquals("onPurchaseFinished(6, null)", answerPurchase(Activity.RESULT_CANCELED, null));

        purchaseScreen("gold_100");
        assertEquals("onPurchaseFinished(6, null)", answerPurchase(Activity.RESULT_FIRST_USER, new Intent()));

        // getBuyIntent answers 4 and no screen opens, so the result is read without answering a
        // purchase.
        lib.purchase("gold_900", "payload-1");
        assertEquals("onPurchaseFinished(4, null)", next("onPurchaseFinished"));
    }

    @Test
    public void consumeErrors() {
        startWithStore();

        // Data that does not parse gives 6 with no purchase info.
        lib.consume("{not json", "sig");
        assertEquals("onConsumeFinished(6, null)", next("onConsumeFinished"));

        // This parses, so the info is passed on, yet it carries only productId and the consume
        // answers 6, not the 8 that PAID gets from the service.
        lib.consume("{\"productId\":\"gold_100\"}", "sig");
        assertEquals("onConsumeFinished(6, PurchaseInfo(type:inapp):{\"productId\":\"gold_100\"})", next("onConsumeFinished"));
    }

    @Test
    public void withoutTheStoreSetupAndRequestsReportBillingUnavailable() {
        // No bind is registered, so setup and every later request answer 3 with null results.
        lib = new GooglePlayIABv3Lib(1, "key");
        assertEquals("onSetupFinished(3, 3)", next("onSetupFinished"));

        lib.querySkuDetails(new String[] {"gold_100"});
        assertEquals("onQuerySkuDetailsFinished(3, null)", next("onQuerySkuDetailsFinished"));
        lib.purchase("gold_100", "payload-1");
        assertEquals("onPurchaseFinished(3, null)", next("onPurchaseFinished"));
    }
}
