/*
 * Runs the main menu. onCreate settles the promo flag, starts the app session, records the first
 * launch time, binds the menu buttons to touch listeners and shows the about dialog on the very
 * first run. onStart reapplies the background, the localized labels and the scaled text size each
 * time the menu becomes visible, and hides the loading label that startGame shows. startGame loads
 * and prepares the element catalog through ResourceLoader before launching the game screen.
 * Dialogs are built by id in onCreateDialog, and the options menu is filled in
 * onPrepareOptionsMenu. onStop flushes analytics and recycles the view tree, so onStart repaints
 * the background.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

public class Alchemy extends Activity {

	/**
	 * Distinct dialog ids passed to showDialog and switched on in onCreateDialog and
	 * onPrepareDialog.
	 */
	final static int INTRO_DLG = 2;
	final static int QUICK_GUIDE_DLG = 4;
	final static int SAMSUNG_PROMO_DLG = 8192;
	final static int ASK_FB_LIKE_DLG = 2048;

	private TextView loadingText;

	/**
	 * "Start game" button in menu
	 */
	TextView startButton;
	/**
	 * "Quick guide" button in menu
	 */
	TextView quickGuideButton;
	/**
	 * "Get More" button in menu
	 */
	TextView otherAppButton;
	/**
	 * "About" button in menu
	 */

	TextView aboutButton;
	private ImageButton facebookLikeButton;
	/**
	 * Analytics tracker
	 */
	private com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker;
	/**
	 * Promo state seen when the background was last applied; onStart compares it with the stored
	 * value.
	 */
	private boolean promoEnabled;
	TextView facebookHintView;

	private void applyMainMenuBackground() {
		LayoutScaler.applyBackground(this, (ViewGroup) findViewById(R.id.MainScreenRootView),
				R.drawable.display_main_menu);
	}

	/**
	 * Starts game
	 */
	public final void startGame() {
		// The loading label stays visible until onStart runs again after returning from the game
		// screen.
		loadingText.setVisibility(View.VISIBLE);

		ResourceLoader.GetAllElements();
		ResourceLoader.LoadElements(getResources());
		ResourceLoader.LoadElementNames(getResources());

		// The catalog is loaded and named before it is prepared and sorted, and the groups come
		// after; the cache reset is the last step before the game screen starts.
		ResourceLoader.PrepareElements(this);
		ResourceLoader.SortElements(ResourceLoader.GetAllElements());
		ResourceLoader.GetGroups(getResources());
		ResourceLoader.LoadElementNames(getResources());

		ResourceLoader.ResetCache();
		Intent intent = new Intent(this,
				com.evvobex.alchemyclassichd.GameScreen.class);
		startActivity(intent);
	}

	/**
	 * Writes click to analytics server
	 * 
	 * @param p_Button
	 *            Button identifier
	 */
	public final void trackClick(String p_Button) {
		// The tracker may be null, and any exception from it is swallowed, so analytics never
		// interrupts a button action.
		if (analyticsTracker != null) {
			try {
				analyticsTracker.trackEvent("Clicks", "Button", p_Button);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens more applications page
	 */
	protected final void openMoreApps() {
		// The detected store chooses between an in-app screen and an external page opened by a
		// view intent.
		MarketType market = MarketDetector.detect(this);
		if (MarketType.GooglePlay == market) {
			Intent intent = new Intent(this, GetMoreScreen.class);
			startActivity(intent);
		} else {
			Uri uri = Uri.parse("http://social.example/ExampleGame");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * Opens the game's page on the social site (the like button)
	 */
	final void openLikePage() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://social.example/ExampleGame")));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences(
				"com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		// Once the new key exists its value is used. Otherwise the flag is set from whether the
		// legacy key is present, ignoring its value, and it is written back so later launches take
		// the first branch. For example, a legacy entry stored as false still gives a flag of
		// true.
		if (prefs.contains(Settings.PROMO_KEY)) {
			BuildFlags.promoEnabled = prefs.getBoolean(Settings.PROMO_KEY,
					false);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			boolean newPromoFlagValue = prefs
					.contains(Settings.LEGACY_PROMO_KEY);
			editor.putBoolean(Settings.PROMO_KEY, newPromoFlagValue);
			editor.commit();
			BuildFlags.promoEnabled = newPromoFlagValue;
		}

		PromoHelper.init(this);

		analyticsTracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();

		AppSetup.setTestMode(false);
		AppSetup.startSession();

		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = getSharedPreferences(
				"com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		// Written only when missing, so the first launch's time is kept across later starts.
		if (!settings.contains("GAME_FIRST_TIME_START_TIME")) {
			editor = settings.edit();
			editor.putLong("GAME_FIRST_TIME_START_TIME",
					System.currentTimeMillis());
			editor.commit();
		}

		setContentView(R.layout.main);

		loadingText = (TextView) findViewById(R.id.main_scr_loading_text);

		startButton = (TextView) findViewById(R.id.main_menu_scr_start_btn);
		facebookHintView = (TextView) findViewById(R.id.fb_hint_points);
		startButton.setOnTouchListener(new StartTouchListener(this));

		quickGuideButton = (TextView) findViewById(R.id.main_menu_scr_quick_guide_btn);
		quickGuideButton
				.setOnTouchListener(new QuickGuideTouchListener(this));
		otherAppButton = (TextView) findViewById(R.id.main_menu_scr_other_app_btn);
		otherAppButton
				.setOnTouchListener(new OtherAppTouchListener(this));
		aboutButton = (TextView) findViewById(R.id.main_menu_scr_about_btn);
		aboutButton.setOnTouchListener(new AboutTouchListener(this));

		facebookLikeButton = (ImageButton) findViewById(R.id.main_menu_scr_facebook_like_btn);
		facebookLikeButton
				.setOnClickListener(new FacebookLikeClickListener(this));

		promoEnabled = Settings.GetPromoEnabled(this);

		// This flag lives in the activity's own preferences, not the shared file above. Until the
		// like dialog has been shown, the hint pulses between 30% and full opacity once a second,
		// reversing forever; after that it is gone.
		boolean askFbLikeDialogShown = getPreferences(MODE_PRIVATE).getBoolean(
				"ASK_FB_LIKE_DIALOG_SHOWN", false);
		if (!askFbLikeDialogShown) {
			AlphaAnimation animation;

			animation = new AlphaAnimation(0.3f, 1);
			animation.setDuration(1000);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Animation.INFINITE);
			facebookHintView.startAnimation(animation);
		}
		facebookHintView.setVisibility(askFbLikeDialogShown ? View.GONE
				: View.VISIBLE);

		editor = getSharedPreferences("com.evvobex.alchemyclassic_preferences",
				Context.MODE_PRIVATE).edit();
		// Clears the stored banner-hidden flag on every launch.
		editor.remove("AD_BANNER_HIDED");
		editor.commit();

		// Shows the about dialog and clears the first-run flag right away, so it appears on one
		// launch only.
		if (Settings.GetShowAboutForFirst(getBaseContext())) {
			aboutButton.setBackgroundResource(R.drawable.button_about);

			showDialog(INTRO_DLG);

			Settings.SetShowAboutForFirst(false, getBaseContext());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An id with no case returns null.
		Dialog dialog = null;
		switch (id) {
		case INTRO_DLG:

			LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.about_dialog,
					(ViewGroup) findViewById(R.id.quick_guide_dlg_layout));

			TextView web_site = (TextView) layout
					.findViewById(R.id.about_dlg_web_site);
			String web_site_url = getResources().getString(R.string.web_site_url);
			web_site.setText(web_site_url);

			String title = getResources().getString(R.string.about_dlg_title);
			String caption_ok = getResources().getString(R.string.close_text);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(title);
			builder.setPositiveButton(caption_ok, new AboutCloseListener(this));

			dialog = builder.create();
			break;
		case QUICK_GUIDE_DLG:
			dialog = DialogFactory.createHelpDialog(this);
			break;
		case SAMSUNG_PROMO_DLG:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setMessage(
							getResources().getString(R.string.samsung_promo_offer))
					.setCancelable(false)
					.setPositiveButton("Download",
							new SamsungDownloadListener(this))
					.setNeutralButton("Later", new SamsungLaterListener(this))
					.setNegativeButton("No", new SamsungNoListener(this));
			dialog = alertDialogBuilder.create();
			break;
			
		case ASK_FB_LIKE_DLG:
			AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(
					this);
			alertDialogBuilder2
					.setMessage(
							getResources().getString(
									R.string.ask_fb_like_dialog_message))
					.setCancelable(false)
					.setPositiveButton("Like (+350hp)",
							new FacebookLikeYesListener(this))
					.setNeutralButton("Later",
							new FacebookLikeLaterListener(this));
			dialog = alertDialogBuilder2.create();
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is left empty here; onPrepareOptionsMenu fills it each time it opens.
		menu.clear();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		// The settings item reloads elements and groups before opening settings.
		case DialogFactory.MENU_SETTINGS:
			ResourceLoader.GetAllElements();
			ResourceLoader.LoadElements(getResources());
			ResourceLoader
					.GetGroups(getResources());
			ResourceLoader.ResetCache();

			Intent intent = new Intent(this, SettingsScreen.class);
			startActivity(intent);

			flag = true;
			break;
		}

		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		// The help dialog is created once and cached, so its content is refreshed here each time
		// it is shown.
		case QUICK_GUIDE_DLG:
			DialogFactory.prepareHelpDialog(dialog, getResources());
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		DialogFactory.prepareOptionsMenu(menu, getBaseContext(), getResources(), false);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Marks the app active on every start, before any UI work.
		Settings.SetAppActive(getApplicationContext(), true); 
		
		// Reapplied on each start because onStop recycles the root view; it is applied again if
		// the promo state changed meanwhile.
		applyMainMenuBackground();
		boolean newPromoEnabled = Settings.GetPromoEnabled(this);
		if (promoEnabled != newPromoEnabled) {
			promoEnabled = Settings.GetPromoEnabled(this);
			applyMainMenuBackground();
		}
		AppSetup.init(getBaseContext());

		String start_txt = getResources().getString(
				R.string.main_screen_start);
		String quick_guide_txt = getResources().getString(
				R.string.main_screen_quick_guide);
		String get_more_txt = getResources().getString(
				R.string.main_screen_get_more);
		String about_txt = getResources().getString(
				R.string.main_screen_about);

		Resources resources = getResources();
		// One base size from resources is scaled for all four menu buttons together.
		float baseFontSize = resources.getDimension(R.dimen.main_screen_button_text_size);
		LayoutScaler.applyTextSize(this, baseFontSize, startButton,
				quickGuideButton, otherAppButton, aboutButton);

		startButton.setText(start_txt);
		quickGuideButton.setText(quick_guide_txt);

		otherAppButton.setText(get_more_txt);

		aboutButton.setText(about_txt);

		loadingText.setVisibility(View.GONE);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending events are sent before the tracker stops, with errors ignored as in trackClick.
		if (analyticsTracker != null) {
			try {
				analyticsTracker.dispatch();
				analyticsTracker.stop();
			} catch (Exception e) {
			}
		}

		ViewRecycler.recycle(findViewById(R.id.MainScreenRootView));

		System.gc();
	}

}
