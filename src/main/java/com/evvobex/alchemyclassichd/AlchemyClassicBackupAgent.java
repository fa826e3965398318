/*
 * Registers three preference files with the platform backup service: purchases, points and the
 * common settings file that the activities read. Each helper key names that file's backup entry.
 */
package com.evvobex.alchemyclassichd;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class AlchemyClassicBackupAgent extends BackupAgentHelper {

	@Override
	public void onCreate() {
		addHelper("PurchasesBackup",
				new SharedPreferencesBackupHelper(this, "PurchaseSettings"));
		addHelper("PointsBackup", new SharedPreferencesBackupHelper(this,
				"PointsSettings"));
		addHelper("CommonSettingsBackup", new SharedPreferencesBackupHelper(
				this, "com.evvobex.alchemyclassic_preferences"));
	}
}
