package com.evvobex.alchemyclassichd.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper and the store's billing service, which are not part of this
 * build. It answers unpaid: setup succeeds, nothing is owned and a purchase flow comes back unpaid.
 * Only a test's own call (addOwnedPurchase) places an owned purchase; as with the real helper, the
 * inventory holds only purchases whose signature the app's public key verifies.
 * Answers are posted to the main thread.
 */
public class BillingHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	private final String publicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Purchase> owned = new ArrayList<Purchase>();

	public BillingHelper(Context context, String base64PublicKey) {
		publicKey = base64PublicKey;
	}

	public void startSetup(final SetupFinishedListener listener) {
		handler.post(() -> listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
	}

	public void queryInventoryAsync(final QueryInventoryListener listener) {
		final Inventory inventory = new Inventory();
		for (Purchase purchase : owned) {
			if (purchase.isSignedBy(publicKey)) {
				inventory.addPurchase(purchase);
			}
		}
		handler.post(() -> listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), inventory));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseListener listener, String extraData) {
		// The sku is ignored and no store screen opens. Every flow ends canceled with a null
		// purchase, unlike a real billing helper.
		handler.post(() -> listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid."), null));
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		final BillingResult result = consume(purchase);
		handler.post(() -> listener.onConsumeFinished(purchase, result));
	}

	public void consumeMultipleAsync(final List purchases, final ConsumeMultipleListener listener) {
		final List<BillingResult> results = new ArrayList<BillingResult>();
		for (Object purchase : purchases) {
			results.add(consume((Purchase) purchase));
		}
		handler.post(() -> listener.onConsumeMultipleFinished(purchases, results));
	}

	private BillingResult consume(Purchase purchase) {
		return owned.remove(purchase) ? new BillingResult(BILLING_RESPONSE_RESULT_OK, "Consumed.")
				: new BillingResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		owned.clear();
	}

	/** Places an owned purchase in the stand-in; only tests call it. */
	public void addOwnedPurchase(Purchase purchase) {
		owned.add(purchase);
	}
}
