/*
 * Part of the native engine stand-in (see NativeEngine): the Play billing bridge's natives.
 */
package nativeengine;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.king.store.GooglePlayIABv3Lib")
public class ShadowGooglePlayIABv3Lib {
    @Implementation
    protected void onSetupFinished(int resultCode, int responseCode) {
        // These callbacks only record their arguments; nothing reaches native billing code and no
        // billing state is kept in this stub.
        NativeEngine.record("onSetupFinished", resultCode, responseCode);
    }

    @Implementation
    protected void onQuerySkuDetailsFinished(int resultCode, @ClassName("[Lcom.king.store.billingutil.SkuDetails;") Object skuDetails) {
        NativeEngine.record("onQuerySkuDetailsFinished", resultCode, skuDetails);
    }

    @Implementation
    protected void onPurchasesUpdated() {
        NativeEngine.record("onPurchasesUpdated");
    }

    @Implementation
    protected void onQueryPurchasesFinished(int resultCode, @ClassName("[Lcom.king.store.billingutil.Purchase;") Object purchases) {
        NativeEngine.record("onQueryPurchasesFinished", resultCode, purchases);
    }

    @Implementation
    protected void onPurchaseFinished(int resultCode, @ClassName("com.king.store.billingutil.Purchase") Object purchase) {
        NativeEngine.record("onPurchaseFinished", resultCode, purchase);
    }

    @Implementation
    protected void onConsumeFinished(int resultCode, @ClassName("com.king.store.billingutil.Purchase") Object purchase) {
        NativeEngine.record("onConsumeFinished", resultCode, purchase);
    }
}
