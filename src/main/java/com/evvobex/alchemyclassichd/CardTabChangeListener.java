/*
 * On every tab change, stores the tab host's current index in Settings, not the tab id the
 * callback receives.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.widget.TabHost;

import com.evvobex.alchemyclassic.legacy.Settings;

// Remembers the chosen tab; the card reopens on it.
final class CardTabChangeListener implements TabHost.OnTabChangeListener {
	private final Context context;
	private final ElementCardScreen2 screen;

	CardTabChangeListener(Context context, ElementCardScreen2 screen) {
		this.context = context;
		this.screen = screen;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab host updates its current tab before it calls this listener, so this is the newly
		// chosen index.
		Settings.SetSelectedTabIndex(context, screen.getTabHost().getCurrentTab());
	}
}
