/*
 * Dialog button handler that formats the link given at construction into the card's share text and
 * passes it to the element card's share method.
 */
package com.evvobex.alchemyclassichd;

import android.content.DialogInterface;

final class ShareLinkListener implements DialogInterface.OnClickListener {
	private final ElementCardScreen screen;
	private final String url;

	ShareLinkListener(ElementCardScreen screen, String url) {
		this.screen = screen;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		screen.share(screen.getString(R.string.card_share_link, url));
	}
}
