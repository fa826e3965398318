/*
 * Robolectric tests of the add-element screen as the game starts it. Setup clears cached data,
 * builds a game screen, clicks its add button, captures the activity-for-result intent and builds
 * the add screen from that intent. Each test picks grid items or types a search. Through
 * addAndGetBoard it presses Add, feeds the screen's result back to the game and compares the
 * sorted ids on the board.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddElementScreenTest {
	private GameScreen game;
	private Intent request;
	private AddElementScreen screen;

	@Before
	public void setUp() {
		// Clears cached data so state from an earlier test does not carry over.
		ResourceLoader.ResetCache();
		game = Robolectric.buildActivity(GameScreen.class).setup().get();
		// Runs posted main-thread work so the game finishes its setup before the click.
		shadowOf(Looper.getMainLooper()).idle();
		new AddElementClickListener(game).onClick(null);
		// The same intent is handed back with the result later, so the game can match the reply to
		// its request.
		request = shadowOf(game).getNextStartedActivityForResult().intent;
		screen = Robolectric.buildActivity(AddElementScreen.class, request).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Presses Add and hands the screen's result to the game; gives the ids on the board
	private ArrayList<Integer> addAndGetBoard() {
		screen.findViewById(R.id.add_element_screen_add_element_button).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (PlacedElement pe : game.gameView.getElements())
			ids.add(pe.getElement().getId());
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void twoChosenElementsGoOnTheBoard() {
		GridView grid = screen.elementGrid;
		// Picks positions 0 and 2 and leaves 1 unpicked, so the background checks below can tell
		// chosen items from unchosen ones.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(grid.getChildAt(2).getBackground());
		assertNull(grid.getChildAt(1).getBackground());
		ArrayList<Integer> chosen = new ArrayList<Integer>(Arrays.asList((int) grid.getItemIdAtPosition(0), (int) grid.getItemIdAtPosition(2)));
		Collections.sort(chosen);
		assertEquals(chosen, addAndGetBoard());
	}

	@Test
	public void searchTextNarrowsTheGrid() {
		// A new game shows four grid items; typing "Em" leaves only Ember.
		assertEquals(4, screen.gridAdapter.getCount());
		screen.searchTextEdit.setText("Em");
		assertEquals(1, screen.gridAdapter.getCount());
		assertEquals("Ember", ((Element) screen.gridAdapter.getItem(0)).getName());
	}

	@Test
	public void addWithNothingChosenAddsNothing() {
		assertEquals(Collections.emptyList(), addAndGetBoard());
	}
}
