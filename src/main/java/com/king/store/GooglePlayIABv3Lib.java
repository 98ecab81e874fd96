/*
 * Bridges native game code to the in-app billing helper: native code calls the public methods,
 * which post each request to the activity's UI thread, where IabHelper is driven. Helper results
 * and purchases-updated broadcasts are not delivered straight away. Each listener maps the result
 * code, turns lists into arrays and queues a Runnable in mMainThreadCallbacks. Only update() runs
 * those Runnables, calling the matching native method on whichever thread calls it. The
 * constructor registers for activity results and the broadcast and starts helper setup; destroy()
 * undoes those registrations and disposes the helper.
 */
package com.king.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.king.core.ActivityCallbackMultiplexer;
import com.king.core.GameActivityListener;
import com.king.core.GameLib;
import com.king.logging.Logging;
import com.king.store.billingutil.IabHelper;
import com.king.store.billingutil.IabResult;
import com.king.store.billingutil.Purchase;
import com.king.store.billingutil.SkuDetails;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

public class GooglePlayIABv3Lib implements GameActivityListener {

	/**
	 * Used both to launch the purchase flow and to pick out its result in onGameActivityResult;
	 * results with other request codes are ignored there.
	 */
	private static final int REQUEST_CODE               		 = 20001;
	
	public static final String TAG                               = GooglePlayIABv3Lib.class.getName();

	private long mStoreAndroidObject                             = 0; 

	private String mBase64PublicKey;

	private IabHelper mHelper;

	/**
	 * Filled from the UI thread and the broadcast receiver and drained in update(), so it needs a
	 * concurrent queue; entries wait here until update() is next called.
	 */
	private Queue<Runnable> mMainThreadCallbacks;
	private IabBroadcastReceiver mPurchasesUpdatedReceiver;

	private ActivityCallbackMultiplexer mActivityCallbackMultiplexer;

	private Activity mMainActivity;


	public GooglePlayIABv3Lib(long storeAndroidObject, String base64PublicKey)
	{
		mStoreAndroidObject = storeAndroidObject;
		mBase64PublicKey    = base64PublicKey;

		mMainThreadCallbacks = new ConcurrentLinkedQueue<Runnable>();

		// Reads static state from GameLib, so the activity and multiplexer must be set there
		// before this constructor runs.
		mMainActivity                = GameLib.mActivity;
		mActivityCallbackMultiplexer = GameLib.mActivityCallbackMultiplexer;
		mActivityCallbackMultiplexer.addListener(this);

		// Create IabBroadcastReceiver to receive purchases updated message
		mPurchasesUpdatedReceiver = new IabBroadcastReceiver(mPurchasesUpdatedListener);
		final IntentFilter purchasesUpdatedIntentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		mMainActivity.registerReceiver(mPurchasesUpdatedReceiver, purchasesUpdatedIntentFilter);

		// Runs last, so the receivers are in place before the helper exists; setup completes
		// asynchronously and is reported through the queue.
		startBillingHelper();
	}

	//
	// The functions below are implemented in native code (jni side)
	//

	private native void onSetupFinished(int resultCode, int responseCode);

	private native void onQuerySkuDetailsFinished(int resultCode, SkuDetails[] skuDetails);

	private native void onPurchasesUpdated();

	private native void onQueryPurchasesFinished(int resultCode, Purchase[] purchases);

	private native void onPurchaseFinished(int resultCode, Purchase purchase);

	private native void onConsumeFinished(int resultCode, Purchase purchase);

	//
	// Exposed functions below are called from native side (jni side)
	//

	public void querySkuDetails(final String[] skus)
	{
		// Returns at once, like the other request methods; the query runs on the UI thread and its
		// result reaches native code only through update().
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logging.logInfo(TAG, "GooglePlayIABv3Lib querySkuDetails(" + skus.length + ")");
				mHelper.querySkuDetailsAsync(Arrays.asList(skus), mQuerySkuDetailsFinishedListener);
			}
		});
	}

	public void queryPurchases()
	{
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHelper.queryPurchasesAsync(mQueryPurchasesFinishedListener);
			}
		});
	}

	public void purchase(final String sku, final String developerPayload)
	{
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The helper is given mPurchaseFinishedListener for the outcome, and
				// onGameActivityResult forwards activity results carrying REQUEST_CODE to it.
				mHelper.launchPurchaseFlow(mMainActivity, sku, REQUEST_CODE, mPurchaseFinishedListener, developerPayload);
			}
		});
	}

	public void consume(final String jsonPurchaseInfo, final String signature) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Rebuilds the Purchase from the JSON and signature the native side kept,
					// always with the in-app item type.
					Purchase purchase = new Purchase("inapp", jsonPurchaseInfo, signature);
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (JSONException err) {
					// A parse failure never reaches the helper, so native code is told through the
					// queue, with a null purchase and code 6, the same code getResultCode gives
					// unlisted responses.
					Logging.logException("Error parsing json purchse info", err);
					mMainThreadCallbacks.add(new Runnable() {
						@Override
						public void run() {
							onConsumeFinished(6, null);
						}
					});
				}
			}
		});
	}

	public void destroy() {
		mMainActivity.unregisterReceiver(mPurchasesUpdatedReceiver);
		mPurchasesUpdatedReceiver = null;

		mActivityCallbackMultiplexer.removeListener(this);
		mActivityCallbackMultiplexer = null;

		// Clearing mHelper makes onGameActivityResult skip any result that arrives after
		// destroy().
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	//
	// Utility functions and classes in java side
	//

	// Responses 0..8 pass through; -1005 maps to 1, anything else to 6
	private static int getResultCode(IabResult result) {
		// For example, a response of 7 stays 7, -1005 becomes 1, and -1002 or 9 become 6.
		return (result.getResponse() >= 0 && result.getResponse() <= 8) ? result.getResponse() :
			(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) ? 1 : 6;
	}

	private void startBillingHelper() {
		// create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(mMainActivity, mBase64PublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true, TAG);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				final int resultCode = getResultCode(result);

				// Native code gets both the mapped code and the raw response, so -1005 arrives as
				// resultCode 1 with response -1005.
				final int response = result.getResponse();
				Logging.logInfo(TAG, "Iab setup finished. " + result.isSuccess() + ": " + response);

				mMainThreadCallbacks.add(new Runnable() {
					@Override
					public void run() {
						onSetupFinished(resultCode, response);
					}
				});
			}
		});
	}

	/**
	 * Must be called regularly for any native callback to fire. Runs queued callbacks in FIFO
	 * order on the calling thread and keeps polling until the queue is empty, so entries added
	 * while draining may also run in this call.
	 */
	public void update() {
		Runnable callback = null;
		while ((callback = mMainThreadCallbacks.poll()) != null) {
			callback.run();
		}
	}
	
	/**
	 * Forwards every broadcast it receives to its listener, and ignores broadcasts when the
	 * listener is null.
	 */
	private static class IabBroadcastReceiver extends BroadcastReceiver {
	    /**
	     * Listener that's called when we receive a broadcast indicating that
	     * purchases updated.
	     */
	    public interface IabBroadcastListener {
	        /**
	         * Called when a broadcast indicating that
	         * purchases updated is received.
	         */
	        void receivedBroadcast();
	    }

	    private final IabBroadcastListener mListener;

	    public IabBroadcastReceiver(IabBroadcastListener listener) {
	        mListener = listener;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (mListener != null) {
	            mListener.receivedBroadcast();
	        }
	    }
	}
	
	@Override
	public void onGameActivityDestroy() {
		// nothing to do
	}

	@Override
	public void onGameActivityIntent(Intent arg0) {
		Logging.logInfo(TAG, "GooglePlayIABv3Lib onGameActivityIntent");
		// nothing to do
	}

	@Override
	public void onGameActivityResult(
		int requestCode,
		int resultCode,
		Intent data)
	{
		Logging.logInfo(TAG, "GooglePlayIABv3Lib onGameActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Results go to the helper only when they carry REQUEST_CODE, and none go after destroy()
		// has cleared mHelper.
		if (mHelper != null && requestCode == REQUEST_CODE) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onGameActivityResume() {
		// nothing to do
	}

	// Listener that's called when we finish querying the item and subscription lists
	private IabHelper.QuerySkuDetailsFinishedListener mQuerySkuDetailsFinishedListener = new IabHelper.QuerySkuDetailsFinishedListener() {
		public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> skuDetails) {
			Logging.logInfo(TAG, "onQuerySkuDetailsFinished(" + result.getResponse() + ", " + (skuDetails != null ? skuDetails.size() : "") + ")");

			final int resultCode = getResultCode(result);
			final SkuDetails[] skuDetailsArray;
			// A null list stays null, so native code gets a null array rather than an empty one;
			// the array is built before queueing, so the Runnable holds its own copy.
			if (skuDetails != null) {
				skuDetailsArray = skuDetails.toArray(new SkuDetails[0]);
			} else {
				skuDetailsArray = null;
			}

			mMainThreadCallbacks.add(new Runnable() {
				@Override
				public void run() {
					GooglePlayIABv3Lib.this.onQuerySkuDetailsFinished(resultCode, skuDetailsArray);
				}
			});
		}
	};

	// Listener that's called when we get an update for purchases
	private IabBroadcastReceiver.IabBroadcastListener mPurchasesUpdatedListener = new IabBroadcastReceiver.IabBroadcastListener() {
		@Override
		public void receivedBroadcast() {
			Logging.logInfo(TAG, "IabBroadcastListener.receivedBroadcast");

			// Carries no data: native code is only told that purchases changed and can call
			// queryPurchases() to read them.
			mMainThreadCallbacks.add(new Runnable() {
				@Override
				public void run() {
					onPurchasesUpdated();
				}
			});
		}
	};

	// Listener that's called when we get a purchases
	private IabHelper.QueryPurchasesFinishedListener mQueryPurchasesFinishedListener = new IabHelper.QueryPurchasesFinishedListener() {
		
		public void onQueryPurchasesFinished(
			IabResult result,
			List<Purchase> purchases)
		{
			Logging.logInfo(TAG, "onQueryInventoryFinished(" + result.getResponse() + ", " + (purchases != null ? purchases.size() : "") + ")");

			final int resultCode = getResultCode(result);
			final Purchase[] purchasesArray;
			if (purchases != null) {
				purchasesArray = purchases.toArray(new Purchase[0]);
			} else {
				purchasesArray = null;
			}

			mMainThreadCallbacks.add(new Runnable() {

				@Override
				public void run() {
					GooglePlayIABv3Lib.this.onQueryPurchasesFinished(resultCode, purchasesArray);
				}
			});
		}
	};

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(
			IabResult result,
			final Purchase purchase)
		{
			Logging.logInfo(TAG, "onIabPurchaseFinished(" + result.getResponse() + ", ...)");
			// The result code is mapped now, on the helper's callback thread; only the call into
			// native code waits for update().
			final int resultCode = getResultCode(result);
			mMainThreadCallbacks.add(new Runnable() {

				@Override
				public void run() {
					onPurchaseFinished(resultCode, purchase);
				}
			});
		}
	};

	// Called when consumption is complete
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		public void onConsumeFinished(
			final Purchase purchase,
			IabResult result)
		{
			Logging.logInfo(TAG, "onConsumeFinished(..., " + result.getResponse() + ")");

			final int resultCode = getResultCode(result);			
			mMainThreadCallbacks.add(new Runnable() {

				@Override
				public void run() {
					GooglePlayIABv3Lib.this.onConsumeFinished(resultCode, purchase);
				}
			});
		}
	};
}
