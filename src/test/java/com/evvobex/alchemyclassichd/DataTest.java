/*
 * Robolectric tests of the game data that ResourceLoader and Settings hold: the element table and
 * recipes, what persists across a cache reset, and names by language. Setup builds a plain
 * activity and resets the cache so each test loads from scratch.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private Activity activity;
	private Resources res;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		res = activity.getResources();
		ResourceLoader.ResetCache();
	}

	@Test
	public void dataLoadsAndEveryElementIsReachable() {
		HashMap<Integer, Element> all = ResourceLoader.LoadElements(res);
		// At least 100 elements and a non-empty premium list show the data actually loaded.
		assertTrue(all.size() >= 100);
		assertTrue(!PremiumElementSource.getPremiumElements().isEmpty());
		// Each element's map key must equal its own id, and each element needs a description and a
		// named group.
		for (Integer id : all.keySet()) {
			assertEquals(id.intValue(), all.get(id).getId());
			assertNotNull(ResourceLoader.GetDescription(id));
			assertNotNull(ResourceLoader.FindGroup(res, id).getName());
		}
		// Reachability is a fixed-point search: start from the base elements and keep applying
		// every recipe whose ingredients are all reached, until a full pass adds nothing.
		HashSet<Integer> reached = new HashSet<Integer>(ResourceLoader.GetDefaultElementsIds());
		boolean grew = true;
		while (grew) {
			grew = false;
			for (Quest q : ResourceLoader.LoadRecipes(res)) {
				// Also checks that recipes mention only known ids.
				assertTrue(all.keySet().containsAll(q.ingredients) && all.keySet().containsAll(q.results));
				// addAll returns true only when it adds a new id, which keeps the loop going.
				if (reached.containsAll(q.ingredients))
					grew |= reached.addAll(q.results);
			}
		}
		// Every element must be reached, so none is left unobtainable.
		assertEquals(all.keySet(), reached);
	}

	@Test
	public void discoveredElementsAndBoardSurviveReload() {
		ArrayList<Element> discovered = ResourceLoader.GetDiscoveredElements(activity);
		// A fresh save knows exactly the base elements.
		assertEquals(ResourceLoader.GetDefaultElementsIds().size(), discovered.size());
		Element found = ResourceLoader.GetAllElements().get(30);
		discovered.add(found);
		ResourceLoader.SaveDiscoveredElements(activity);
		ArrayList<PlacedElement> board = new ArrayList<PlacedElement>();
		// The found element goes first, then the base ones, five in all as the check below
		// expects; order and position are checked after the reload.
		board.add(ResourceLoader.CreatePlacedElement(activity, found, 120, 340));
		board.addAll(ResourceLoader.CreateBaseElementsAt(activity, 200, 200));
		ResourceLoader.SaveScreenElements(board, activity);

		// Clearing the cache forces the next reads to come from saved storage.
		ResourceLoader.ResetCache();
		assertTrue(ResourceLoader.GetDiscoveredElements(activity).contains(found));
		ArrayList<PlacedElement> restored = ResourceLoader.LoadScreenElements(activity);
		assertEquals(5, restored.size());
		// The first saved entry comes back first, with its id and y position intact.
		assertEquals(30, restored.get(0).getElement().getId());
		assertEquals(340, restored.get(0).getY());

		// The icon size setting sizes the images; a reset starts again with the base elements
		int normal = restored.get(0).getWidth();
		// Writes the icon size setting directly; with value 2, a new placed element must be wider
		// than the restored one.
		activity.getSharedPreferences(Settings.COMMON_SETTINGS_NAME, Activity.MODE_PRIVATE).edit().putInt(Settings.GAME_ICONS_SIZE, 2).commit();
		assertTrue(ResourceLoader.CreatePlacedElement(activity, found, 0, 0).getWidth() > normal);
		// After ResetProgress only the four base elements remain discovered.
		Settings.ResetProgress(activity);
		assertEquals(4, ResourceLoader.GetDiscoveredElements(activity).size());
	}

	@Test
	public void namesFollowTheLanguage() {
		Element drop = ResourceLoader.LoadElements(res).get(2);
		// Switching language needs AppSetup.init and a reload of the names; the checks on drop
		// show the same Element object is renamed in place.
		Settings.SetLanguageCode("de", activity);
		AppSetup.init(activity);
		ResourceLoader.LoadElementNames(res);
		assertEquals("Tropfen", drop.getName());
		assertEquals("Elemente", ResourceLoader.GetGroups(res).get(0).getName());
		// A null code brings back the English names.
		Settings.SetLanguageCode(null, activity);
		AppSetup.init(activity);
		ResourceLoader.LoadElementNames(res);
		assertEquals("Drop", drop.getName());
		assertEquals("Elements", ResourceLoader.GetGroups(res).get(0).getName());
	}
}
