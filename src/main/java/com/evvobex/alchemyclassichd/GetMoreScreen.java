/*
 * Store activity that sells a content unlock and four point packs through an in-app billing
 * helper, and shows the player's points and unlock state. onCreate starts the helper's setup with
 * a BillingSetupListener and attaches touch listeners to the item buttons. Purchase results pass
 * through onActivityResult into the helper and then reach onPurchaseFinished, while the
 * owned-items query ends in onQueryInventoryFinished. Point packs are consumed before
 * LicenseManager.applyPurchase records them, whereas the content pack is applied directly, and the
 * successful paths end in refreshViews and hiding the progress dialog. The billingHelper field
 * also marks the activity as live: onDestroy disposes and nulls it, and each billing callback
 * returns early when it is null.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.billing.AlchemyClassicPurchaseItem;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;
import com.evvobex.alchemyclassic.legacy.utils.DeviceKeyGenerator;
import com.evvobex.alchemyclassichd.store.ProductCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetMoreScreen extends Activity implements com.evvobex.alchemyclassichd.billing.QueryInventoryListener, com.evvobex.alchemyclassichd.billing.PurchaseListener,
		com.evvobex.alchemyclassichd.billing.ConsumeListener, com.evvobex.alchemyclassichd.billing.ConsumeMultipleListener {
	private static final String TAG = "com.evvobex.alchemyclassichd.GetMoreScreen";
	/**
	 * Name of the system property read by buildCouponUrl; when it is set, its integer value
	 * selects a localhost port for the coupon request.
	 */
	static final String COUPON_SERVER_PORT = "alchemyclassichd.couponServerPort";
	static final int PURCHASE_REQUEST_CODE = 10001;

	// The helper object
	com.evvobex.alchemyclassichd.billing.BillingHelper billingHelper;

	// UI elements

	private TextView alchemyStoreTitle;
	private TextView purchaseInfo;
	private TextView purchaseStatus;
	TextView unlockContentButton;
	private TextView unlockElementsButton;
	private TextView getPoints1Button;
	private TextView getPoints2Button;
	private TextView getPoints3Button;
	private TextView getPoints4Button;
	TextView tapjoyVirtualGoodsButton;
	TextView activatePromoCodeButton;
	TextView convertFreePointsButton;

	com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_more_screen);

		// Setup starts before any view lookup, and its outcome goes to BillingSetupListener, which
		// receives this activity.
		billingHelper = new com.evvobex.alchemyclassichd.billing.BillingHelper(this, ProductCatalog.getPublicKey());
		billingHelper.startSetup(new BillingSetupListener(this));

		analyticsTracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();

		purchaseInfo = (TextView) findViewById(R.id.purchase_info);
		purchaseStatus = (TextView) findViewById(R.id.purchase_status);

		unlockContentButton = (TextView) findViewById(R.id.item_unlock_content_button);
		unlockElementsButton = (TextView) findViewById(R.id.unlock_elements_item);
		alchemyStoreTitle = (TextView) findViewById(R.id.alchemy_store_title);
		getPoints1Button = (TextView) findViewById(R.id.item_get_points_1);
		getPoints2Button = (TextView) findViewById(R.id.item_get_points_2);
		getPoints3Button = (TextView) findViewById(R.id.item_get_points_3);
		getPoints4Button = (TextView) findViewById(R.id.item_get_points_4);
		convertFreePointsButton = (TextView) findViewById(R.id.convert_free_points);
		convertFreePointsButton.setVisibility(TextView.GONE);

		unlockContentButton.setOnTouchListener(new UnlockContentTouchListener(this));
		// Each points button gets its own listener bound to the matching pack, so buttons 1 to 4
		// sell GET_POINTS_1 to GET_POINTS_4.
		getPoints1Button.setOnTouchListener(new GetPointsTouchListener(this, getPoints1Button, PurchaseItem.GET_POINTS_1));
		getPoints2Button.setOnTouchListener(new GetPointsTouchListener(this, getPoints2Button, PurchaseItem.GET_POINTS_2));
		getPoints3Button.setOnTouchListener(new GetPointsTouchListener(this, getPoints3Button, PurchaseItem.GET_POINTS_3));
		getPoints4Button.setOnTouchListener(new GetPointsTouchListener(this, getPoints4Button, PurchaseItem.GET_POINTS_4));
		convertFreePointsButton.setOnTouchListener(new ConvertFreePointsTouchListener(this));

		tapjoyVirtualGoodsButton = (TextView) findViewById(R.id.tapjoy_virtual_goods);
		tapjoyVirtualGoodsButton.setOnTouchListener(new TapjoyTouchListener(this));
		tapjoyVirtualGoodsButton.setVisibility(TextView.GONE);
		activatePromoCodeButton = (TextView) findViewById(R.id.activate_promo_code);
		activatePromoCodeButton.setOnTouchListener(new PromoCodeTouchListener(this));

		// The promo code option is shown only when at least 100 elements are available
		int elementsNumber = ResourceLoader.LoadElements(getResources()).size();
		// Example: 99 loaded elements hide the button, while 100 or more leave it as laid out.
		if(activatePromoCodeButton != null && (elementsNumber >= 100) == false)
			activatePromoCodeButton.setVisibility(TextView.GONE);
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The callbacks test for the null set here, so billing results that arrive after
		// destruction are ignored.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cache is invalidated before refreshViews, so the item states it reads are fetched
		// after the invalidation.
		LicenseManager.invalidatePurchaseCache(this);
		refreshViews();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The background is applied on every start because onStop hands the root view to
		// ViewRecycler.
		LayoutScaler.applyBackground(this, (ViewGroup) findViewById(R.id.GetMoreScreenRootView), R.drawable.get_more_screen);

		refreshViews();

		// Text size is scaled only for the unlock content button, using the main screen's button
		// dimension.
		LayoutScaler.applyTextSize(this, this.getResources().getDimension(R.dimen.main_screen_button_text_size), new TextView[] { unlockContentButton });

		// Tracking starts and records a page view on each start, and onStop dispatches and stops
		// it.
		if (analyticsTracker != null) {
			analyticsTracker.start("UA-XXXXXXXX-X", this);
			analyticsTracker.trackPageView("/GetMoreScreen");

		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (analyticsTracker != null) {
			analyticsTracker.dispatch();
			analyticsTracker.stop();
		}
		// The root view is recycled after tracking stops, and the next onStart applies the
		// background again.
		ViewRecycler.recycle(findViewById(R.id.GetMoreScreenRootView));
		System.gc();
	}

	/**
	 * Recomputes the dynamic texts and visibilities from LicenseManager and PointsHelper; it runs
	 * on start, on resume and after billing results.
	 */
	final void refreshViews() {
		AlchemyClassicPurchaseItem subState = LicenseManager.getRemoveAdvertItem(this);
		AlchemyClassicPurchaseItem itemState = LicenseManager.getUnlockElementsItem(this);

		// The unlock offer disappears only when both the remove-advert item and the
		// unlock-elements item are valid, so either one missing keeps it visible.
		unlockContentButton.setVisibility(subState.isValid() && itemState.isValid() ? View.GONE : View.VISIBLE);

		if (unlockElementsButton != null)
			unlockElementsButton.setVisibility(subState.isValid() && itemState.isValid() ? View.GONE : View.VISIBLE);

		// Calculate total number of elements
		int totalElements = BuildFlags.premium ? new PremiumElementSource().getElements().size() : new BaseElementCatalog().getElements().size();

		// purchase_buy_info is a format string that receives the element count of the premium or
		// base catalog, chosen by BuildFlags.premium; once the unlock item is valid, the fixed
		// activated text replaces it.
		purchaseInfo.setText(itemState.isValid() ? getResources().getText(R.string.purchase_activated_info) : String.format(getResources().getString(R.string.purchase_buy_info),
				totalElements));

		LicenseManager.getRemoveAdvertItem(this);
		AlchemyClassicPurchaseItem contentState = LicenseManager.getUnlockElementsItem(this);
		LicenseManager.getPromoCodeState(this);
		// The status reads as the points label, a colon and the count, then a newline and the
		// unlocked or locked text, and only an unlocked item appends its payment type in
		// parentheses; for example, 250 points with the item locked gives a line ending in 250
		// followed by the locked text alone.
		purchaseStatus.setText(new StringBuilder().append(getResources().getString(R.string.points_amount)).append(": ").append(Integer.toString(PointsHelper.getPoints(this)))
				.append("\n")
				.append(contentState.isValid() ? getResources().getString(R.string.purchase_item_extra_elements_unlocked) : getResources().getString(R.string.purchase_item_extra_elements_locked))
				.append(!contentState.isValid() ? "" : " (" + contentState.getPaymentType().getDescription() + ")").toString());
	}

	/**
	 * Appends the inventory's purchase for itemId to the list; an item the inventory does not hold
	 * adds nothing, so the list ends up holding only owned packs.
	 */
	private static void collectPurchase(com.evvobex.alchemyclassichd.billing.Inventory inventory, String itemId, List onwPurchases) {
		com.evvobex.alchemyclassichd.billing.Purchase purchase = inventory.getPurchase(itemId);
		if (purchase != null) {
			purchase.getDeveloperPayload();
			onwPurchases.add(purchase);
		}
	}

	/**
	 * Coin balance printed on the first line of buildPointsInfo; starts at zero.
	 */
	int coinsAmount = 0;

	/**
	 * Maps dialog ids to dialogs: 1 and 2 are info dialogs for connection and billing-support
	 * problems, 1024 is promo code entry and 64 is points conversion, while any other id yields
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		View dialogLayout = null;
		TextView statusTextView = null;

		LayoutInflater factory = null;
		EditText editTextPointsAmount = null;

		switch (id) {
		case 1:
			dialog = createInfoDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
			break;
		case 2:
			dialog = createInfoDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
			break;
		case 1024:
			LayoutInflater activate_factory = (LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View activateDialogLayout = activate_factory.inflate(R.layout.activate_dialog, (ViewGroup) findViewById(R.id.activate_promo_code_layout));
			EditText activateEditText = (EditText) activateDialogLayout.findViewById(R.id.promo_code_edit_text);
			TextView statusActivateTextView = (TextView) activateDialogLayout.findViewById(R.id.activate_status);
			// Show at most the first 10 characters of the device key
			String deviceKey = DeviceKeyGenerator.generateKey("PromoCode", this);
			// Uses the same "PromoCode" key generator as buildCouponUrl; a 6-character key is
			// printed whole, and a 25-character one only by its first 10.
			statusActivateTextView.setText(new StringBuilder().append(getResources().getString(R.string.activate_dialog_info)).append(" ").append(deviceKey.substring(0, deviceKey.length()<10 ? deviceKey.length():10)).toString());
			String activate_positiveBtnCaption = getResources().getString(R.string.activate_text);
			String activate_negativeBtnCaption = getResources().getString(R.string.activate_dialog_close);
			String activate_title = getResources().getString(R.string.activate_dialog_title);
			AlertDialog.Builder activate_builder = new AlertDialog.Builder(this);
			activate_builder.setView(activateDialogLayout);

			activate_builder.setTitle(activate_title);
			// The positive listener receives the edit text so it can read the entered code, while
			// the negative one receives only the activity.
			activate_builder.setPositiveButton(activate_positiveBtnCaption, new ActivatePromoClickListener(this, activateEditText));
			activate_builder.setNegativeButton(activate_negativeBtnCaption, new ActivateCancelClickListener(this));
			dialog = activate_builder.create();

			break;

		case 64:
			factory = (LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			dialogLayout = factory.inflate(R.layout.convert_points_dialog, (ViewGroup) findViewById(R.id.convert_points_layout));
			statusTextView = (TextView) dialogLayout.findViewById(R.id.convert_points_status);
			editTextPointsAmount = (EditText) dialogLayout.findViewById(R.id.points_amount);
			dialogLayout.findViewById(R.id.convert_points_dialog_get_coins).setOnClickListener(new GetCoinsClickListener(this));

			// The watcher receives both the amount field and the status view; before any input,
			// the status shows buildPointsInfo(0).
			editTextPointsAmount.addTextChangedListener(new PointsTextWatcher(this, editTextPointsAmount, statusTextView));
			String points_title = "";
			String points_positiveBtnCaption = "";
			statusTextView.setText(buildPointsInfo(0));
			points_title = getResources().getString(R.string.convert_points_dialog_title);
			points_positiveBtnCaption = getResources().getString(R.string.convert_text);
			AlertDialog.Builder points_builder = new AlertDialog.Builder(this);
			points_builder.setView(dialogLayout);

			points_builder.setTitle(points_title);
			// Only a positive button is set on the builder, and the get-coins action is a view
			// inside the layout itself.
			points_builder.setPositiveButton(points_positiveBtnCaption, new ConvertPointsClickListener(this, editTextPointsAmount));
			dialog = points_builder.create();

			break;
		}

		return dialog;
	}

	/**
	 * Builds three lines: coin balance, converted points and an instruction. A negative i prints
	 * the incorrect-value string instead of a number, so buildPointsInfo(-1) shows that text while
	 * buildPointsInfo(40) shows 40.
	 */
	CharSequence buildPointsInfo(int i) {
		return new StringBuilder().append(getResources().getString(R.string.alchemy_coins_amount)).append(": ").append(coinsAmount).append("\n")
				.append(getResources().getString(R.string.converted_points)).append(": ").append(i < 0 ? getResources().getString(R.string.incorrect_points_value) : Integer.toString(i))
				.append("\n").append(getResources().getString(R.string.enter_coins_amount_info)).toString();
	}

	// Builds the coupon activation request for the entered promo code
	// (the system property COUPON_SERVER_PORT points it at the coupon server on this machine)
	String buildCouponUrl(String couponKey) {
		// Without the property, the default host is used, and a set but non-numeric value makes
		// Integer.parseInt throw NumberFormatException. The coupon key is URI-encoded, while the
		// device key is appended as generated.
		String port = System.getProperty(COUPON_SERVER_PORT);
		return (port == null ? "http://coupons.example" : "http://localhost:" + Integer.parseInt(port)) + "/Coupon.ashx?couponKey=" + Uri.encode(couponKey) + "&deviceKey="
				+ DeviceKeyGenerator.generateKey("PromoCode", this);
	}

	/**
	 * Builds a non-cancelable warning dialog; OK just closes it, and the learn-more button hands
	 * the help URI to LearnMoreClickListener.
	 */
	private Dialog createInfoDialog(int titleResId, int messageResId) {
		String helpUrl = getString(R.string.help_url);
		// Placeholders are filled in lowercase from the default locale, so language en with
		// country US turns %lang% into en and %region% into us; a URL with neither placeholder is
		// parsed unchanged.
		if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
			Locale locale = Locale.getDefault();
			helpUrl = helpUrl.replace("%lang%", locale.getLanguage().toLowerCase());
			helpUrl = helpUrl.replace("%region%", locale.getCountry().toLowerCase());
		}
		Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(titleResId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageResId).setCancelable(false).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more, new LearnMoreClickListener(this, helpUri));

		return builder.create();

	}

	/**
	 * Created lazily by setProgressVisible and reused for later shows.
	 */
	private ProgressDialog progressDialog;

	// Called when we finish querying the items we own
	/** {@inheritDoc} */
	@Override
	public final void onQueryInventoryFinished(com.evvobex.alchemyclassichd.billing.BillingResult result, com.evvobex.alchemyclassichd.billing.Inventory inventory) {
		Log.d(TAG, "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (billingHelper == null)
			return;

		// Is it a failure?
		if (result.isFailure()) {
			// A failed query shows the error and leaves the progress dialog and the views as they
			// are.
			showError("Failed to query inventory: " + result);
			return;
		}

		Log.d(TAG, "Query inventory was successful.");

		/*
		 * Check for items we own; the developer payload is read for each purchase.
		 */
		com.evvobex.alchemyclassichd.billing.Purchase unlockContentPurchase = inventory.getPurchase(PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId());

		// The content pack is applied directly and never consumed, unlike the point packs
		// collected below.
		if (unlockContentPurchase != null) {
			unlockContentPurchase.getDeveloperPayload();
			LicenseManager.applyPurchase(this, unlockContentPurchase.getSku());
		}

		// Collect the owned point packs
		List getPointsPurchases = new ArrayList();
		collectPurchase(inventory, PurchaseItem.GET_POINTS_1.getItemId(), getPointsPurchases);
		collectPurchase(inventory, PurchaseItem.GET_POINTS_2.getItemId(), getPointsPurchases);
		collectPurchase(inventory, PurchaseItem.GET_POINTS_3.getItemId(), getPointsPurchases);
		collectPurchase(inventory, PurchaseItem.GET_POINTS_4.getItemId(), getPointsPurchases);

		if (!getPointsPurchases.isEmpty()) {
			// We own point packs. Consume them.
			billingHelper.consumeMultipleAsync(getPointsPurchases, this);
			// Returning here hands refreshViews and hiding the progress dialog to
			// onConsumeMultipleFinished, which applies each consumed pack first.
			return;
		}

		// Reached only when the inventory holds no point pack.
		refreshViews();
		setProgressVisible(false);
		Log.d(TAG, "Initial inventory query finished; enabling main UI.");
	}

	// Callback for when a purchase is finished
	/** {@inheritDoc} */
	@Override
	public final void onPurchaseFinished(com.evvobex.alchemyclassichd.billing.BillingResult result, com.evvobex.alchemyclassichd.billing.Purchase purchase) {
		Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (billingHelper == null)
			return;

		// On failure, only the progress dialog is hidden: no error is shown and no state changes.
		if (result.isFailure()) {
			setProgressVisible(false);
			return;
		}

		purchase.getDeveloperPayload();
		Log.d(TAG, "Purchase successful.");

		// Point pack SKUs are consumed and credited later in onConsumeFinished, and the content
		// pack is applied at once; a SKU matching neither branch gets no further handling here.
		if (purchase.getSku().equals(PurchaseItem.GET_POINTS_1.getItemId()) || purchase.getSku().equals(PurchaseItem.GET_POINTS_2.getItemId()) || purchase.getSku().equals(PurchaseItem.GET_POINTS_3.getItemId()) || purchase.getSku().equals(PurchaseItem.GET_POINTS_4.getItemId())) {
			// bought a point pack, so consume it.
			billingHelper.consumeAsync(purchase, this);
		} else if (purchase.getSku().equals(PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId())) {
			// bought the content pack
			LicenseManager.applyPurchase(this, purchase.getSku());

			refreshViews();
			setProgressVisible(false);
		}
	}

	@Override
	public final void onConsumeFinished(com.evvobex.alchemyclassichd.billing.Purchase purchase, com.evvobex.alchemyclassichd.billing.BillingResult result) {

		// if we were disposed of in the meantime, quit.
		if (billingHelper == null)
			return;

		// The purchase is credited only after a successful consume, and in either case the views
		// refresh and the progress dialog closes.
		if (result.isSuccess()) {
			LicenseManager.applyPurchase(this, purchase.getSku());
		} else {
			showError("Error while consuming: " + result);
		}

		refreshViews();
		setProgressVisible(false);
	}

	/**
	 * Called when consumption is complete
	 */
	@Override
	public final void onConsumeMultipleFinished(List purchases, List results) {
		// if we were disposed of in the meantime, quit.
		if (billingHelper == null)
			return;

		// Results are paired with purchases by index, so with 3 purchases and 2 results the third
		// reports the incorrect index error; each failure opens its own error dialog.
		for (int i = 0; i < purchases.size(); ++i) {

			if (results.size() > i && ((com.evvobex.alchemyclassichd.billing.BillingResult) results.get(i)).isSuccess()) {
				// successfully consumed, so we apply the effects of the item in our
				// game world's logic
				LicenseManager.applyPurchase(this, ((com.evvobex.alchemyclassichd.billing.Purchase) purchases.get(i)).getSku());
			} else {
				String msg = "Error while consuming: " + (results.size() > i ? ((com.evvobex.alchemyclassichd.billing.BillingResult) results.get(i)).toString() : "incorrect index");
				showError(msg);
			}
		}
		refreshViews();
		setProgressVisible(false);
	}

	/**
	 * Shows a one-button alert whose text is the message prefixed with "Error: ".
	 */
	final void showError(String message) {
		String errorMsg = "Error: " + message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMsg);
		builder.setNeutralButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * true creates the dialog once and shows it; false dismisses it if it exists, and does nothing
	 * before the first show.
	 */
	final void setProgressVisible(boolean value) {
		if (value == true) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage("Please, wait ...");
			}

			progressDialog.show();
		} else if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (billingHelper != null) {
			// The helper sees the result first, and only a request it reports as not its own falls
			// through to the activity's default handling.
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

}
