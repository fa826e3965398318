/*
 * Checks stored game state through the legacy helpers on a plain activity: where opened elements
 * are read from, how points are awarded and spent, and that a purchase record is tied to the
 * device's Android ID. The resource cache is reset before each test so reads are fresh.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings.Secure;

import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LegacyTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceLoader.ResetCache();
	}

	@Test
	public void openedElementsComeBackFromFileAndPreferences() throws Exception {
		// Writes ids 7 and 12, one per line, to the opened-elements file in the activity's private
		// directory.
		FileWriter file = new FileWriter(new File(activity.getDir("", Activity.MODE_PRIVATE), "alchemy_opened_elements.csv"));
		file.write("7\n12\n");
		file.close();
		// Listed ids come first in their order, then those of 1, 2, 3 and 4 not yet present; the
		// preference case below shows this, where 2 is already listed and appears once.
		assertEquals(Arrays.asList(7, 12, 1, 2, 3, 4), ResourceLoader.GetOpenedElements(activity));

		ResourceLoader.ResetCache();
		// With the file flag off and the cache reset, the next read uses the comma-separated
		// preference.
		Settings.SetOpenedElementsFromFile(activity, false);
		activity.getSharedPreferences(Settings.COMMON_SETTINGS_NAME, Activity.MODE_PRIVATE).edit().putString(Settings.OPENED_ELEMENTS, "9,2,30").commit();
		assertEquals(Arrays.asList(9, 2, 30, 1, 3, 4), ResourceLoader.GetOpenedElements(activity));
	}

	@Test
	public void awardedPointsAddUpAndOverspendingIsRefused() {
		PointsHelper.setPoint(activity, 100);
		PointsHelper.awardPoints(activity, 50, false);
		assertEquals(150, PointsHelper.getPoints(activity));
		// Spending 200 of 150 is refused and leaves the balance untouched instead of going
		// negative; spending exactly 150 then reaches 0.
		PointsHelper.spendPoints(activity, 200);
		assertEquals(150, PointsHelper.getPoints(activity));
		PointsHelper.spendPoints(activity, 150);
		assertEquals(0, PointsHelper.getPoints(activity));
	}

	@Test
	public void purchaseIsValidOnlyWithThisDevicesKey() {
		LicenseManager.purchaseItem(activity, PurchaseItem.UNLOCK_CONTENT_PACK_2.getItemId(), false);
		LicenseManager.invalidatePurchaseCache(activity);
		// The cache is invalidated so that isValid is recomputed from the stored record.
		assertTrue(LicenseManager.getUnlockElementsItem(activity).isValid());

		// The same stored key seen from another device
		Secure.putString(activity.getContentResolver(), Secure.ANDROID_ID, "another-device");
		// After ANDROID_ID changes in Robolectric's secure settings, the same stored record must
		// fail validation, binding it to the device id.
		LicenseManager.invalidatePurchaseCache(activity);
		assertFalse(LicenseManager.getUnlockElementsItem(activity).isValid());
	}
}
