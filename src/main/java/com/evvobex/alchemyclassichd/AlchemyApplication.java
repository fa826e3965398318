/*
 * Application subclass that adds nothing to the platform's default startup.
 */
package com.evvobex.alchemyclassichd;

import android.app.Application;

public class AlchemyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
