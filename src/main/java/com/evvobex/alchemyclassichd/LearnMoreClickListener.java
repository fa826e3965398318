/*
 * Dialog button that starts an ACTION_VIEW intent for the help URI given at construction, from
 * GetMoreScreen.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// Opens the help page.
final class LearnMoreClickListener implements DialogInterface.OnClickListener {
	private final GetMoreScreen screen;
	private final Uri helpUri;

	LearnMoreClickListener(GetMoreScreen screen, Uri helpUri) {
		this.screen = screen;
		this.helpUri = helpUri;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.startActivity(new Intent(Intent.ACTION_VIEW, helpUri));
	}
}
