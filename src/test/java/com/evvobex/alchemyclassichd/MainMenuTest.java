/*
 * Exercises the main menu activity: the first-launch about dialog, the start and quick-guide
 * buttons, the options menu and the one-time Like bonus. Buttons are pressed with real touch
 * events and the main looper is drained so posted work runs. Started activities are read back from
 * the activity shadow's queue.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.evvobex.alchemyclassic.legacy.PointsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private static Alchemy launch() {
		return Robolectric.buildActivity(Alchemy.class).setup().get();
	}

	private static void tap(View view) {
		// A down at time 0 and an up at time 10 at the same point form a short tap, so the view
		// handles it as a user touch; performClick alone would bypass any touch listener.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String nextStarted(Alchemy alchemy) {
		// Takes the oldest recorded activity start; null means the tap started nothing.
		Intent intent = shadowOf(alchemy).getNextStartedActivity();
		assertNotNull(intent);
		return intent.getComponent().getClassName();
	}

	@Test
	public void aboutDialogShowsOnFirstLaunchOnly() {
		Alchemy first = launch();
		Dialog about = ShadowDialog.getLatestDialog();
		assertNotNull(about.findViewById(R.id.about_dlg_web_site));
		assertEquals(true, about.isShowing());
		about.dismiss();
		// Counts shown dialogs after the first launch; if the second, new activity showed the
		// about dialog again, the count would grow, so the first-launch state must persist across
		// instances.
		int shown = ShadowDialog.getShownDialogs().size();
		first.finish();

		launch();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void startOpensGameScreen() {
		Alchemy alchemy = launch();
		tap(alchemy.startButton);
		assertEquals(GameScreen.class.getName(), nextStarted(alchemy));
	}

	@Test
	public void quickGuideOpensItsDialog() {
		Alchemy alchemy = launch();
		tap(alchemy.quickGuideButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(true, dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.quick_guide_dlg_text));
	}

	@Test
	public void optionsMenuHasSettingsOnlyAndOpensSettingsScreen() {
		Alchemy alchemy = launch();
		RoboMenu menu = new RoboMenu(alchemy);
		alchemy.onPrepareOptionsMenu(menu);
		// The prepared menu must hold exactly one item, the settings entry.
		assertEquals(1, menu.size());
		assertEquals(DialogFactory.MENU_SETTINGS, menu.getItem(0).getItemId());
		shadowOf(alchemy).clickMenuItem(DialogFactory.MENU_SETTINGS);
		assertEquals(SettingsScreen.class.getName(), nextStarted(alchemy));
	}

	@Test
	public void likeAddsItsBonusOnce() {
		Alchemy alchemy = launch();
		int before = PointsHelper.getPoints(alchemy);
		alchemy.findViewById(R.id.main_menu_scr_facebook_like_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One positive answer adds RATING_BONUS_AMOUNT, e.g. 10 points become 10 plus the bonus,
		// and hides the hint.
		assertEquals(before + PointsHelper.RATING_BONUS_AMOUNT, PointsHelper.getPoints(alchemy));
		assertEquals(View.GONE, alchemy.facebookHintView.getVisibility());

		// Asked once: the button now opens the page, and a second Like pays nothing.
		alchemy.findViewById(R.id.main_menu_scr_facebook_like_btn).performClick();
		// Calling the yes listener directly simulates a second confirmation; the balance must
		// still show one bonus only.
		new FacebookLikeYesListener(alchemy).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(before + PointsHelper.RATING_BONUS_AMOUNT, PointsHelper.getPoints(alchemy));
	}
}
