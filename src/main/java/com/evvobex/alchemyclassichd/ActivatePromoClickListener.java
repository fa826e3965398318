/*
 * A typed promo code is sent as a GET request to the URL the screen builds, on a separate thread.
 * The reply is handed back to the main thread and turned into an item id. Unlock items are granted
 * through LicenseManager. Any other known item pays a points pack once per code. Every outcome
 * shows a toast.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Sends the promo code to the coupon server and applies its answer ("<name>:<code>").
final class ActivatePromoClickListener implements DialogInterface.OnClickListener {
	private final GetMoreScreen screen;
	private final EditText editText;

	ActivatePromoClickListener(GetMoreScreen screen, EditText editText) {
		this.screen = screen;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before the input is checked, so it closes even when the code is
		// empty.
		dialog.dismiss();
		final String couponKey = editText.getText().toString().trim();
		if (couponKey.length() == 0) {
			show(R.string.empty_promo_code);
			return;
		}
		final String url = screen.buildCouponUrl(couponKey);
		// The handler is bound to the main looper so the answer is applied on the UI thread, where
		// toasts and views may be touched.
		final Handler handler = new Handler(Looper.getMainLooper());
		// The request runs on its own thread because Android refuses network I/O on the main
		// thread.
		new Thread(() -> {
			final String answer = request(url);
			handler.post(() -> applyAnswer(couponKey, answer));
		}).start();
	}

	// The server's answer, or null when the request failed
	private static String request(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			// Any status other than 200 gives null, which applyAnswer reports as an internal
			// error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			// readLine drops the line breaks, so an answer spread over several lines is joined
			// into one string.
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			reader.close();
			return answer.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private void applyAnswer(String couponKey, String answer) {
		if (answer == null) {
			show(R.string.promo_code_internal_error);
			return;
		}
		if (answer.trim().length() == 0) {
			show(R.string.promo_code_empty_result_from_server);
			return;
		}
		int response;
		try {
			// Example: "gift:3" splits into "gift" and "3", giving 3. An answer without a colon or
			// with a non-number after it throws, and both cases are caught here.
			response = Integer.parseInt(answer.split(":")[1].trim());
		} catch (RuntimeException e) {
			show(R.string.promo_code_incorrect_action);
			return;
		}
		if (response < 0) {
			show(R.string.promo_code_expired_or_activated);
			return;
		}
		PurchaseItem item = PurchaseItem.getItem(response);
		if (item == null) {
			show(R.string.promo_code_incorrect_action_code);
		} else if (item == PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS_AND_REMOVE_ADVERTS) {
			LicenseManager.purchaseItem(screen, PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS.getItemId(), false);
			LicenseManager.purchaseItem(screen, PurchaseItem.PROMO_CODE_REMOVE_ADVERT.getItemId(), false);
			show(R.string.promo_code_advert_removed);
		} else if (item == PurchaseItem.PROMO_CODE_REMOVE_ADVERT) {
			LicenseManager.purchaseItem(screen, item.getItemId(), false);
			show(R.string.promo_code_advert_removed);
		} else if (item == PurchaseItem.PROMO_CODE_UNLOCK_ALL_ELEMENTS) {
			LicenseManager.purchaseItem(screen, item.getItemId(), false);
			show(R.string.promo_code_all_elements_unlocked);
		} else if (item == PurchaseItem.PROMO_CODE_UNLOCK_SMALL_ELEMENTS_PACK) {
			LicenseManager.purchaseItem(screen, item.getItemId(), false);
			show(R.string.promo_code_small_elements_pack_unlocked);
		} else if (LicenseManager.isPromoCodeUsed(screen, couponKey)) {
			show(R.string.promo_code_already_activated);
		} else {
			// A points code pays its points pack once
			PointsHelper.awardPointsByPurchaseItem(screen, item);
			LicenseManager.savePromoCode(screen, couponKey);
		}
		// Every branch from the item lookup on reaches this point, including an unknown item code
		// and an already used code, so the cache and the views are refreshed then too.
		LicenseManager.invalidatePurchaseCache(screen);
		screen.refreshViews();
	}

	private void show(int messageId) {
		Toast.makeText(screen, messageId, Toast.LENGTH_LONG).show();
	}
}
