/*
 * Broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.evvobex.alchemyclassichd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PocketChangeReceiver  extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
