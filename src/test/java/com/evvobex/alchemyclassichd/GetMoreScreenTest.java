/*
 * Drives the points-and-purchases screen under Robolectric and checks its lock state, status text
 * and points after each purchase path. Each test builds the activity and drains the main looper so
 * that BillingHelper's posted answers have arrived. Purchases either go through BillingHelper,
 * which answers unpaid and lists only owned purchases whose signature verifies, or are handed
 * straight to the screen's onPurchaseFinished callback. The promo-code test starts a local
 * CouponServer that answers every request with Coupon:-1 and publishes its port under
 * GetMoreScreen.COUPON_SERVER_PORT.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;
import com.evvobex.alchemyclassichd.billing.BillingHelper;
import com.evvobex.alchemyclassichd.billing.BillingResult;
import com.evvobex.alchemyclassichd.billing.Purchase;
import com.evvobex.alchemyclassichd.store.CouponServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetMoreScreenTest {
	private GetMoreScreen screen;
	private Element premium;

	@Before
	public void setUp() {
		// setup() runs create, start and resume; the idle that follows runs what was posted
		// meanwhile, so assertions see the settled screen.
		screen = Robolectric.buildActivity(GetMoreScreen.class).setup().get();
		idle();
		// Cached licence state can outlive an earlier test in the same JVM; clearing it makes the
		// next isLocked check recompute instead of reusing an old answer.
		LicenseManager.invalidatePurchaseCache(screen);
		// The first premium element is the one every lock assertion probes.
		premium = PremiumElementSource.getPremiumElements().get(0);
	}

	// LicenseManager keeps its state in statics: leave it locked for the next test class
	@After
	public void tearDown() {
		LicenseManager.removeItem(screen, PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId());
		LicenseManager.invalidatePurchaseCache(screen);
	}

	/**
	 * Robolectric's paused main looper runs posted Runnables only when idled, and every
	 * BillingHelper answer is posted through a main-looper Handler, so tests idle after each call
	 * that can post.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String status() {
		return ((TextView) screen.findViewById(R.id.purchase_status)).getText().toString();
	}

	/**
	 * Builds a purchase whose JSON is {"productId":"<item id>"}; BillingHelper keeps such a
	 * purchase in its inventory only if its signature verifies against the helper's public key.
	 */
	private static Purchase purchase(PurchaseItem item) {
		return new Purchase(item.getItemId(), "", "{\"productId\":\"" + item.getItemId() + "\"}", "c2lnbmF0dXJl");
	}

	/**
	 * Checks both the licence model and the visible status, so a screen that changes one without
	 * the other fails.
	 */
	private void assertLocked() {
		assertTrue(LicenseManager.isLocked(premium, screen));
		assertTrue(status().contains(screen.getString(R.string.purchase_item_extra_elements_locked)));
	}

	@Test
	public void opensShowingPointsAndLockedState() {
		// Expects the points_amount string, a colon and a space, then the count, e.g. the count
		// 120 gives that label followed by ": 120".
		assertTrue(status().contains(screen.getString(R.string.points_amount) + ": " + PointsHelper.getPoints(screen)));
		assertLocked();
		assertEquals(View.VISIBLE, screen.unlockContentButton.getVisibility());
	}

	@Test
	public void purchaseThroughStandInComesBackUnpaid() {
		int points = PointsHelper.getPoints(screen);
		// Taps the unlock button; BillingHelper.launchPurchaseFlow posts a USER_CANCELED result
		// with a null purchase, which the idle delivers.
		screen.unlockContentButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		// An owned pack placed in the stand-in is refused: its signature does not verify
		screen.billingHelper.addOwnedPurchase(purchase(PurchaseItem.UNLOCK_CONTENT_PACK_2));
		// The inventory is filtered by isSignedBy at query time, so the added pack is dropped
		// before the screen, passed as its own listener, sees it.
		screen.billingHelper.queryInventoryAsync(screen);
		idle();
		assertLocked();
		// A refused or unpaid purchase must leave the balance exactly as it was.
		assertEquals(points, PointsHelper.getPoints(screen));
	}

	@Test
	public void purchasesHandedToCallbacksArePaid() {
		// Bypasses BillingHelper and calls the purchase callback with an OK result; the pack must
		// unlock, the status must switch and the button must hide.
		screen.onPurchaseFinished(new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "paid"), purchase(PurchaseItem.UNLOCK_CONTENT_PACK_2));
		idle();
		assertFalse(LicenseManager.isLocked(premium, screen));
		assertTrue(status().contains(screen.getString(R.string.purchase_item_extra_elements_unlocked)));
		assertEquals(View.GONE, screen.unlockContentButton.getVisibility());

		int points = PointsHelper.getPoints(screen);
		Purchase pack = purchase(PurchaseItem.GET_POINTS_1);
		// Owning the pack in BillingHelper lets a consume of it succeed once only, since consume
		// removes it from the owned list and answers ITEM_NOT_OWNED afterwards.
		screen.billingHelper.addOwnedPurchase(pack);
		screen.onPurchaseFinished(new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "paid"), pack);
		idle();
		screen.onPurchaseFinished(new BillingResult(BillingHelper.BILLING_RESPONSE_RESULT_OK, "paid"), pack);
		idle();
		// The duplicate delivery must award once: from 100 points the end value is 100 +
		// AWARD_FOR_POINTS_1, not 100 plus twice that.
		assertEquals(points + PointsHelper.AWARD_FOR_POINTS_1, PointsHelper.getPoints(screen));
	}

	/**
	 * Opens dialog 1024, types the code into its promo_code_edit_text and presses the positive
	 * button, then idles so posted work runs.
	 */
	private void sendPromoCode(String code) {
		screen.showDialog(1024);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.promo_code_edit_text)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void promoCodeRefusedByStandIn() throws Exception {
		// Port 0 lets the operating system pick a free port; getPort reports the one actually
		// bound.
		CouponServer server = new CouponServer(0);
		System.setProperty(GetMoreScreen.COUPON_SERVER_PORT, Integer.toString(server.getPort()));
		try {
			int points = PointsHelper.getPoints(screen);
			sendPromoCode("ABCD-1234");
			// The server's answer arrives asynchronously, so the test polls up to 100 rounds of 50
			// ms, about 5 seconds, idling each round so a posted toast can appear.
			for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(50);
				idle();
			}
			// A refused code must show the expired-or-activated message, unlock nothing and award
			// no points.
			assertEquals(screen.getString(R.string.promo_code_expired_or_activated), ShadowToast.getTextOfLatestToast());
			assertLocked();
			assertEquals(points, PointsHelper.getPoints(screen));
		} finally {
			System.clearProperty(GetMoreScreen.COUPON_SERVER_PORT);
			server.stop();
		}
	}

	@Test
	public void emptyPromoCodeShowsItsMessage() {
		// Two spaces must count as empty; the toast is checked right after the click with no
		// polling and no server running.
		sendPromoCode("  ");
		assertEquals(screen.getString(R.string.empty_promo_code), ShadowToast.getTextOfLatestToast());
	}
}
