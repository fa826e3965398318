/*
 * Checks settings against their effect elsewhere: turning sound effects off must stop the media
 * players a combination creates, choosing the third language must rename captions and elements,
 * and the help screen's not-opened filter must hide discovered elements. ResourceLoader keeps
 * element data in a static cache, so each test resets it first.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HelpSettingsTest {
	/**
	 * Counted from inside the MediaPlayer create listener; it is a field because a lambda cannot
	 * change a local variable.
	 */
	private int players;

	@Before
	public void setUp() {
		ResourceLoader.ResetCache();
	}

	private SettingsScreen openSettings() {
		SettingsScreen screen = Robolectric.buildActivity(SettingsScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	// Combines ember and drop on a new game screen; gives how many sound players were made
	private int combine() {
		GameScreen game = Robolectric.buildActivity(GameScreen.class).setup().get();
		ArrayList<PlacedElement> placed = new ArrayList<PlacedElement>();
		for (int id = 1; id <= 2; id++) {
			// Elements 1 and 2 of the full list go at x 100 and 200 on y 200, so they do not
			// overlap; placed.get(id - 1) maps id 1 and 2 to list slots 0 and 1.
			placed.add(ResourceLoader.CreatePlacedElement(game, ResourceLoader.GetAllElements().get(id), 100 * id, 200));
			game.gameView.addElement(placed.get(id - 1));
		}
		players = 0;
		// The count is reset just before the listener is set, so only players created by
		// completeQuest are counted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players++);
		game.completeQuest(placed);
		return players;
	}

	@Test
	public void soundOffIsStoredAndSilencesCombinations() {
		// Sound on must create at least one player, otherwise the zero below would prove nothing.
		assertTrue(combine() > 0);
		SettingsScreen screen = openSettings();
		screen.soundEffectsCheckBox.performClick();
		assertFalse(Settings.GetPlaySoundEffects(screen));
		assertEquals(0, combine());
	}

	@Test
	public void secondLanguageRenamesElementsAndCaptions() {
		SettingsScreen screen = openSettings();
		Spinner languages = (Spinner) screen.findViewById(R.id.settings_screen_languages_spinner);
		// Spinner index 2 is expected to give the code de; stored code, captions and element names
		// are all checked, then index 0 must bring back the English element name.
		languages.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("de", Settings.GetLanguageCode(screen));
		assertEquals("Sprache", screen.languageLabel.getText().toString());
		assertEquals("Soundeffekte", screen.soundEffectsCheckBox.getText().toString());
		assertEquals("Glut", ResourceLoader.GetAllElements().get(1).getName());
		assertTrue(Settings.GetElementListChanged(screen));
		languages.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ember", ResourceLoader.GetAllElements().get(1).getName());
	}

	@Test
	public void notOpenedFilterLeavesOutOpenedElements() {
		HelpScreen help = Robolectric.buildActivity(HelpScreen.class).setup().get();
		help.findViewById(R.id.rbShowAllElements).performClick();
		// With all shown the adapter holds the whole list; with the filter it must hold the total
		// minus the opened ones, e.g. 40 elements with 4 opened leave 36, none of them opened.
		assertEquals(ResourceLoader.GetAllElements().size(), help.elementAdapter.getCount());
		help.findViewById(R.id.rbShowNotOpenedElements).performClick();
		assertTrue(Settings.GetShowOnlyNotOpenedElements(help));
		ArrayList<Element> opened = ResourceLoader.GetDiscoveredElements(help);
		assertEquals(ResourceLoader.GetAllElements().size() - opened.size(), help.elementAdapter.getCount());
		for (int i = 0; i < help.elementAdapter.getCount(); i++)
			assertFalse(opened.contains(help.elementAdapter.getItem(i)));
	}
}
