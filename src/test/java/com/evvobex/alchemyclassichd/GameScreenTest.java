/*
 * Robolectric tests of the game board driven by real touch events. They cover combining two
 * elements, sound release, the setting and the lock that block a recipe, double tap and drag to
 * the top, reset from the menu, and choosing a quest. Setup resets cached data and builds the
 * game. Helpers place elements by id, send touches in board coordinates through the window, drag
 * between points and read the sorted ids on the board.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.QuestsProcessor;
import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	// ember + drop = vapor; 43 + 21 = dragon, a premium element
	private static final int EMBER = 1, DROP = 2, VAPOR = 6, DRAGON = 105;
	private GameScreen screen;

	@Before
	public void setUp() {
		ResourceLoader.ResetCache();
		screen = Robolectric.buildActivity(GameScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void place(int id, int x, int y) {
		screen.gameView.addElement(ResourceLoader.CreatePlacedElement(screen, ResourceLoader.GetAllElements().get(id), x, y));
	}

	// A touch at board point (x, y), given to the window as the device does
	private void touch(int action, int x, int y) {
		int[] board = new int[2];
		// dispatchTouchEvent takes window coordinates, so the board's offset in the window is
		// added to land the point on the board.
		screen.gameView.getLocationInWindow(board);
		screen.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x + board[0], y + board[1], 0));
	}

	// Drags the element under (fromX, fromY) to (toX, toY); waits so the next touch is no double tap
	private void drag(int fromX, int fromY, int toX, int toY) throws InterruptedException {
		// One pixel inside the top-left corner: an element placed at (300, 200) is hit by a touch
		// at (301, 201).
		touch(MotionEvent.ACTION_DOWN, fromX + 1, fromY + 1);
		touch(MotionEvent.ACTION_UP, toX + 1, toY + 1);
		Thread.sleep(300);
	}

	private ArrayList<Integer> boardIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (PlacedElement pe : screen.gameView.getElements())
			ids.add(pe.getElement().getId());
		Collections.sort(ids);
		return ids;
	}

	private boolean discovered(int id) {
		return ResourceLoader.GetDiscoveredElements(screen).contains(ResourceLoader.GetAllElements().get(id));
	}

	@Test
	public void combiningMakesDiscoversSavesPaysOnceAndUndoes() throws Exception {
		int points = PointsHelper.getPoints(screen);
		place(EMBER, 100, 200);
		place(DROP, 300, 200);
		// Dropping drop on ember leaves only vapor on the board, discovers it and saves it to
		// internal storage.
		drag(300, 200, 100, 200);
		assertEquals(Collections.singletonList(VAPOR), boardIds());
		assertTrue(discovered(VAPOR));
		assertTrue(ResourceLoader.GetOpenedElementsIdsFromInternalStorage(screen).contains(VAPOR));
		int paid = PointsHelper.getPoints(screen);
		// Making vapor for the first time pays points.
		assertTrue(paid > points);

		// Undo puts both ingredients back.
		new UndoClickListener(screen).onClick(null);
		assertEquals(java.util.Arrays.asList(EMBER, DROP), boardIds());

		drag(300, 200, 100, 200);
		assertEquals(Collections.singletonList(VAPOR), boardIds());
		// Making vapor again leaves the points unchanged: a combination pays only once.
		assertEquals(paid, PointsHelper.getPoints(screen));
	}

	@Test
	public void recipeSoundIsReleasedOncePlayed() throws Exception {
		// Every media source reports a length of 100 ms, so the sound ends within the idled second
		// and its completion listener releases the player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		place(EMBER, 100, 200);
		place(DROP, 300, 200);
		drag(300, 200, 100, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, players.size());
		// END is the player's state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void onlyNewSettingAndLockedResultStopRecipes() throws Exception {
		// Marking vapor as already discovered makes it an old result, which the only-new setting
		// must refuse.
		ResourceLoader.GetDiscoveredElements(screen).add(ResourceLoader.GetAllElements().get(VAPOR));
		Settings.SetOnlyNewCombination(true, screen);
		place(EMBER, 100, 200);
		place(DROP, 300, 200);
		drag(300, 200, 100, 200);
		assertEquals(java.util.Arrays.asList(EMBER, DROP), boardIds());

		Settings.SetOnlyNewCombination(false, screen);
		// Clears the board before trying the locked recipe.
		new ClearClickListener(screen, screen).onClick(null);
		place(43, 100, 200);
		place(21, 300, 200);
		drag(300, 200, 100, 200);
		// Dragon is premium and locked, so both ingredients stay on the board and dragon stays
		// undiscovered.
		assertEquals(java.util.Arrays.asList(21, 43), boardIds());
		assertFalse(discovered(DRAGON));
	}

	@Test
	public void doubleTapDuplicatesAndDropAtTopRemoves() throws Exception {
		place(EMBER, 100, 200);
		// Two quick taps in one place, with no sleep between them, count as a double tap and add a
		// second ember.
		touch(MotionEvent.ACTION_DOWN, 101, 201);
		touch(MotionEvent.ACTION_UP, 101, 201);
		touch(MotionEvent.ACTION_DOWN, 101, 201);
		touch(MotionEvent.ACTION_UP, 101, 201);
		assertEquals(java.util.Arrays.asList(EMBER, EMBER), boardIds());
		Thread.sleep(300);

		// Drags from inside the element up to y 5, near the board's top, which removes one copy.
		drag(125, 225, 125, 5);
		assertEquals(Collections.singletonList(EMBER), boardIds());
	}

	@Test
	public void resetEmptiesProgressBackToBaseFour() throws Exception {
		place(EMBER, 100, 200);
		place(DROP, 300, 200);
		drag(300, 200, 100, 200);
		assertTrue(discovered(VAPOR));

		// Reset runs through the menu item and its confirm dialog.
		shadowOf(screen).clickMenuItem(DialogFactory.MENU_RESET);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Points return to the default, discovered elements return to the base set, and the board
		// is emptied.
		assertEquals(PointsHelper.DEFAULT_SCORES, PointsHelper.getPoints(screen));
		assertEquals(ResourceLoader.GetDefaultElementsIds().size(), ResourceLoader.GetDiscoveredElements(screen).size());
		assertFalse(discovered(VAPOR));
		assertTrue(screen.gameView.getElements().isEmpty());
	}

	@Test
	public void choosingQuestDropsItsComponents() {
		ShowQuestsClickListener listener = new ShowQuestsClickListener(screen);
		// The view click must come first, because it fills the quest list that the item click at
		// index 0 reads.
		listener.onClick(null);
		listener.onClick(null, 0);
		Element quest = QuestsProcessor.getCurrentQuest(screen);
		assertNotNull(quest);
		// The board must hold exactly the ingredients of some recipe that makes the chosen quest.
		boolean recipeMatches = false;
		for (Quest q : ResourceLoader.GetRecipes()) {
			ArrayList<Integer> ingredients = new ArrayList<Integer>(q.ingredients);
			Collections.sort(ingredients);
			recipeMatches |= q.results.contains(quest.getId()) && ingredients.equals(boardIds());
		}
		assertTrue(recipeMatches);
	}
}
