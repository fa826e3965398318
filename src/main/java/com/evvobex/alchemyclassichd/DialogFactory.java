/*
 * Builds the quick-guide dialog and re-applies its texts, and fills an options menu from the ids
 * below. Resources are passed in so the texts come in whatever language those resources carry. The
 * game screen gets six items; any other caller gets only settings.
 */
package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The quick-guide dialog and the options menus of the main menu and the game screen.
 */
final class DialogFactory {

	/**
	 * Menu item ids, which prepareOptionsMenu also uses as each item's position in the menu.
	 */
	static final int MENU_ADD_ELEMENT = 1;
	static final int MENU_CLEAR_BOARD = 2;
	static final int MENU_QUICK_GUIDE = 3;
	static final int MENU_HELP = 4;
	static final int MENU_RESET = 5;
	static final int MENU_SETTINGS = 6;

	private DialogFactory() {
	}

	static Dialog createHelpDialog(Activity activity) {
		View layout = activity.getLayoutInflater().inflate(R.layout.quick_guide_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		builder.setTitle(R.string.quick_guide_title);
		// A null listener still closes the dialog, because an AlertDialog button dismisses its
		// dialog after any click.
		builder.setPositiveButton(R.string.close_text, null);
		return builder.create();
	}

	/**
	 * Sets the texts again, in case the language changed since the dialog was built.
	 */
	static void prepareHelpDialog(Dialog dialog, Resources resources) {
		dialog.setTitle(resources.getString(R.string.quick_guide_title));
		TextView text = (TextView) dialog.findViewById(R.id.quick_guide_dlg_text);
		// The view lookups are null-checked, so a dialog that lacks the text view is left as it is
		// there.
		if (text != null) {
			text.setText(resources.getString(R.string.quick_guide_text));
		}
		// An AlertDialog returns a null button until it has been created, so the check keeps this
		// from failing when it runs early.
		Button close = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		if (close != null) {
			close.setText(resources.getString(R.string.close_text));
		}
	}

	/**
	 * The game screen's menu has all items; the main menu only the settings.
	 */
	static void prepareOptionsMenu(Menu menu, Context context, Resources resources, boolean gameMenu) {
		// The menu is cleared first because it is refilled on each prepare; without this, the
		// items would be added again every time.
		menu.clear();
		if (gameMenu) {
			menu.add(Menu.NONE, MENU_ADD_ELEMENT, 1, resources.getString(R.string.menu_add_element));
			menu.add(Menu.NONE, MENU_CLEAR_BOARD, 2, resources.getString(R.string.menu_clear_board));
			menu.add(Menu.NONE, MENU_QUICK_GUIDE, 3, resources.getString(R.string.menu_quick_guide));
			menu.add(Menu.NONE, MENU_HELP, 4, resources.getString(R.string.menu_help));
			menu.add(Menu.NONE, MENU_RESET, 5, resources.getString(R.string.menu_reset));
		}
		menu.add(Menu.NONE, MENU_SETTINGS, 6, resources.getString(R.string.menu_settings));
	}
}
