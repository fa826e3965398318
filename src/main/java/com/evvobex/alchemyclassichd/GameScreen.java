/*
 * Runs the main board screen: a surface view holding placed elements, a ribbon grid of discovered
 * elements filtered by a group gallery, and a row of buttons whose enabled look is swapped by
 * layout size. Touches on the board arrive through onTouchEvent and drags from the ribbon through
 * handleElementGridTouch; both move elements through gameView and end in dropAt followed by
 * refreshBoard, which redraws the surface. completeQuest matches the elements passed to it against
 * the recipe list, swaps them for the results, records new discoveries and plays an animation and
 * a sound. undoSnapshot is filled when a touch lands on an element and is consumed by
 * undoCombination. onCreate must run first, because every other method uses the views, adapters
 * and surfaceHolder it sets up.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.QuestsProcessor;
import com.evvobex.alchemyclassic.legacy.Settings;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own gesture listener, but every callback below does nothing or returns false, so the
 * detector fed in dispatchTouchEvent never consumes an event.
 */
public class GameScreen extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Assigned in onCreate from the tracker singleton; every use checks it for null first.
	 */
	public com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
	
	/**
	 * Set when the settings screen is opened from the menu and cleared in onStart, which then
	 * refilters the ribbon.
	 */
	private boolean openingSettings;
	
	/**
	 * Holder of gameView's surface, taken in onCreate; refreshBoard locks its canvas and also uses
	 * it as a monitor.
	 */
	private SurfaceHolder surfaceHolder;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Request code passed to the add-element screen and matched in onActivityResult.
	 */
	private final int addElementRequestCode = 5000;

	private Random random = new Random();
	GameView gameView;
	View gameLayout;
	public GridView elementGrid;
	private ImageButton clearButton;
	private ImageButton clearDisabledButton;
	private ImageButton undoButton;
	private ImageButton undoDisabledButton;
	private ImageButton tipButton;
	private ImageButton addElementButton;
	ImageButton hideRibbonButton;
	ImageButton showRibbonButton;
	
	ImageView animationImage;
	ImageView movingImage;
	Bitmap animationBitmap;
	BitmapFactory.Options decodeOptions;
	
	/**
	 * The undo button shows as active only when this is true and undoSnapshot is not empty. A
	 * combination sets it to true, and a new press on an element sets it back to false.
	 */
	private Boolean undoEnabled = false;
	/**
	 * Cleared after a double tap duplicates an element, so the following ACTION_UP passes false to
	 * dropAt.
	 */
	private Boolean moveEnabled = true;
	
	/**
	 * Time in milliseconds of the last single tap; a second press within 250 ms counts as a double
	 * tap. It is reset to 0 afterwards, so a third quick tap starts a new pair.
	 */
	private long lastTapTime;
	/**
	 * Index in gameView's element list of the element last released, compared on a double tap to
	 * decide whether to duplicate it.
	 */
	int lastTappedElement;
	/**
	 * Result of findElementAt for the current press, or of addDraggedElement for a ribbon drag;
	 * negative values mean no element and are skipped by the >= 0 checks.
	 */
	int tappedIndex;
	
	Gallery groupGallery;
	ElementGroupAdapter groupAdapter;
	
	TextView questText;
	
	ElementGridAdapter elementAdapter;
	TextView elementNameText;
	
	/**
	 * Untyped list holding PlacedElement copies of the whole board, taken before the pressed
	 * element is moved; undoCombination casts each entry back.
	 */
	ArrayList	undoSnapshot = new ArrayList();
	
	/**
	 * Next frame to show and the frame count of the animation in play; showNextAnimationFrame
	 * stops once the first reaches the second.
	 */
	int animationFrame;
	int animationFrameCount;
	Handler animationHandler;
	Runnable animationRunnable;
	/**
	 * Points at one of animationFrames1 to animationFrames4 and holds boxed drawable resource ids
	 * that are decoded one at a time.
	 */
	ArrayList animationFrames;
	/**
	 * Delay in milliseconds between animation frames, about 25 frames per second.
	 */
	private static final int FRAME_DELAY = 40;
	
	/**
	 * Frame id lists for animation variants 1 to 4, loaded once in onCreate so completeQuest only
	 * has to pick one.
	 */
	private ArrayList animationFrames1;
	private ArrayList animationFrames2;
	private ArrayList animationFrames3;
	private ArrayList animationFrames4;
	protected ImageButton hideAdsInfoButton;
	
	protected ImageButton tapjoyInfoButton;
	private ImageButton showQuestsButton;
	
	/**
	 * Counts consecutive repeats of the same random animation; once it reaches 2 the next repeat
	 * is replaced by the next variant in the cycle.
	 */
	private int	sameAnimationToleranceCounter;
	private int lastAnimationIndex;
	
	/**
	 * Zero-size params used to hide a button while keeping it in its layout; updateUndoButtons and
	 * updateClearButtons swap these with shownParams.
	 */
	private LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
	/**
	 * Square params sized to the header height, created in onCreate before the first call to the
	 * button update methods.
	 */
	private LinearLayout.LayoutParams shownParams;
	
	/**
	 * Passes the discovered elements as two arrays, ids and codes, where the same index in each
	 * array describes the same element.
	 */
	private void putElementExtras(Intent intent) {
		ArrayList<Element> discoveredElements = ResourceLoader.GetDiscoveredElements(this);
		int[] ids = new int[discoveredElements.size()];
		String[] codes = new String[discoveredElements.size()];
		for (int i = 0; i < discoveredElements.size(); i++) {
			ids[i] = discoveredElements.get(i).getId();
			codes[i] = discoveredElements.get(i).getCode();
		}
		intent.putExtra("ELEMENT_IDS", ids);
		intent.putExtra("ELEMENT_CODES", codes);
	}
	
	/**
	 * When the only-new-combinations setting is on, returns true only if at least one result of
	 * the recipe is not yet discovered (false once all are known). With the setting off it always
	 * returns true, so every matching recipe fires.
	 */
	private boolean hasMissingComponents(Quest q) {
		if (Settings.GetOnlyNewCombinations(this.getApplicationContext())) {
			ArrayList<Element> discoveredElements = ResourceLoader.GetDiscoveredElements(this);
			for (int qeIndex=0; qeIndex < q.results.size(); qeIndex++) {
				int qe = q.results.get(qeIndex);
				boolean elementDiscovered = false;
				for (int i = 0; i < discoveredElements.size(); i++) {
					if (discoveredElements.get(i).getId() == qe) {
						elementDiscovered = true;
						break;
					}
				}
				if (!elementDiscovered) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Reports a discovery milestone once: the track flag in Settings is set the first time an
	 * index is seen, so later calls with the same index do nothing. The time since first start is
	 * then bucketed: under an hour in 5-minute steps (37 minutes gives "35 m"), up to 6 hours in
	 * whole hours, then "12 h", "18 h" or "1 d", and beyond a day in days, with tens from 10 days
	 * on (27 days gives "20 d").
	 */
	private void recordElementOpened(int index) {
		if (Settings.GetOpenedElementsTrack(this.getBaseContext(), index) == 0) {
			Settings.SetOpenedElementsTrack(this.getBaseContext(), index);
			if (analytics!=null) {
				analytics.trackEvent("Opened Elements", "Opened Elements", "Opened - " + Integer.toString(index));
			}
			
			// Time-spent events are only sent when a first start time has been stored; the
			// opened-element event above does not depend on it.
			SharedPreferences settings = getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE);
			if (settings.contains("GAME_FIRST_TIME_START_TIME")) {
				long gameFirstTimeStartedAt = settings.getLong("GAME_FIRST_TIME_START_TIME", 0);
				long currentTime = System.currentTimeMillis();
				long spentTime = currentTime - gameFirstTimeStartedAt; 
				String timeKeyValue;
				if (spentTime < 60 * 60 * 1000) {
					timeKeyValue = spentTime / (1000 * 60) /5 * 5  + " m";
				} else {
					if (spentTime < 24 * 60 * 60 * 1000) {
						long hours = spentTime / (60 * 60 * 1000);
						if (hours <= 6) {
							timeKeyValue = hours + " h";
						} else if (hours <= 12) {
							timeKeyValue = "12 h";
						} else if (hours <= 18) {
							timeKeyValue = "18 h";
						} else {
							timeKeyValue = "1 d";
						}
					} else {
						long days = spentTime / (24 * 60 * 60 * 1000);
						if (days <= 9) {
							timeKeyValue = days + " d";
						} else {
							timeKeyValue = days / 10 * 10 + " d";
						}
					}
				}
				if (analytics!=null) {
					analytics.trackEvent("Spent time", "Spent time", "Opened: " + Integer.toString(index) 
							+ " Time: " + timeKeyValue);
					analytics.trackEvent("All Opened Elements", "All Opened Elements", "All Opened - " + Integer.toString(index));
				}
			}
		}
	}
	
	/**
	 * Lays new elements out in a grid right of the ribbon and below the header, each cell being
	 * the largest element's size plus 5 pixels. With a usable height of 720 and a tallest element
	 * of 60, rows is 720 / 65 - 1 = 10. When the grid is full, placement starts over with 10 more
	 * pixels of padding, so later elements sit on a shifted grid instead of exactly on top of
	 * earlier ones.
	 */
	private void layoutPlacedElements(ArrayList<PlacedElement> elements) {
		int maxHeight = 0;
		int maxWidth = 0;
		for (int i=0; i<elements.size(); i++) {
			if (elements.get(i).getHeight() > maxHeight) {
				maxHeight = elements.get(i).getHeight();
			};
			if (elements.get(i).getWidth() > maxWidth) {
				maxWidth = elements.get(i).getWidth();
			};
		};
		int elementGridWidth = elementGrid.getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - gameView.getHeaderHeight();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - elementGridWidth; 
		int rows = screenHeight / (maxHeight+5) - 1;
		int columns = screenWidth / (maxWidth+5);
		int elementIndex = 0;
		int placementPadding = 5;
		while (elementIndex < elements.size()) {
			for (int row=0; row<rows; row++) {
				if (elementIndex < elements.size()) {
					int y = gameView.getHeaderHeight() + 5 + placementPadding + (maxHeight+5) * row;
					for (int column=0; column<columns; column++) {
						int x = elementGridWidth + placementPadding + (maxWidth+5) * column;
						if (elementIndex < elements.size()) {
							elements.get(elementIndex).setPosition(x, y);
							elementIndex++;
						} else {
							break;
						}
					}
				} else {
					break;
				}
			}
			placementPadding = placementPadding + 10;
		}
	}
	
	/**
	 * Shows the current quest's name followed by its components in parentheses, or an empty line
	 * when there is no quest. questText is checked because not every layout has that view.
	 */
	private void updateQuestText() {
		Element q = QuestsProcessor.getCurrentQuest(this);
		String componentsText = "";
		List<Element> componentList = QuestsProcessor.getQuestComponents(this);
		if (componentList != null) {
			componentsText = "(" + ElementTextFormatter.join(componentList) + ")";
		}
		if (questText != null) {
			questText.setText(q == null ? "" : q.getName() + " "+ componentsText);
		}
	}
	
	/**
	 * The chosen elements come back through onActivityResult under addElementRequestCode.
	 */
	final void openAddElement() {
		Intent intent = new Intent(GameScreen.this, AddElementScreen.class);
		putElementExtras(intent);
		startActivityForResult(intent, addElementRequestCode);
	}
	
	/**
	 * Static so listener classes holding a screen reference can open help.
	 */
	static void showHelpScreen(GameScreen screen) {
		screen.startActivity(new Intent(screen, HelpScreen.class));
	}
	
	/**
	 * Each call to recordElementOpened records its milestone only once, so calling it again for
	 * milestones already reached is harmless. The two catalog-size checks only run when
	 * BuildFlags.fullCatalog is false, and they fire only on an exact count match.
	 */
	private void checkUnlockMilestones() {
		// Report every milestone count of discovered elements reached so far.
		int discoveredCount = ResourceLoader.GetDiscoveredElements(this).size();
		int totalCount = ResourceLoader.GetAllElements().size();
		if (discoveredCount > 0) {
			recordElementOpened(1);
		}
		if (discoveredCount >= 5) {
			recordElementOpened(5);
		}
		if (!BuildFlags.fullCatalog) {
			if (discoveredCount == new BaseElementCatalog().getElements().size()) {
				recordElementOpened(new BaseElementCatalog().getElements().size());
			}
		}
		if (!BuildFlags.fullCatalog) {
			if (discoveredCount == new BaseElementCatalog().getElements().size() + 1) {
				recordElementOpened(new BaseElementCatalog().getElements().size() + 1);
			}
		}
		// Fixed milestones 10, 20, 30 and 40.
		for (int i=10; i<=40; i+=10) {
			if (i <= discoveredCount) {
				recordElementOpened(i);
			}
		}
		
		// Walks the multiples of 50 and stops at the first one that is beyond the discovered count
		// or at least the total. The total itself is reported only when all are discovered.
		// Example with 120 elements in total: 120 discovered records 50, 100 and then 120, while
		// 70 discovered records only 50.
		for (int i=50; i <= totalCount + 50; i += 50) {
			if (i > discoveredCount || i >= totalCount) {
				if (i >= totalCount && discoveredCount >= totalCount) {
					recordElementOpened(totalCount);
				}
				break;
			}
			if (i <= discoveredCount) {
				recordElementOpened(i);
			}
		}
	}
	
	/**
	 * Loads the saved board and pulls back any element that would go past the right or bottom edge
	 * of the display. For example, with a width of 480 and a 60-pixel element saved at x = 450, x
	 * becomes 480 - 72 = 408. The bottom is moved up by two element heights.
	 */
	private void restorePlacedElements() {
		ArrayList<PlacedElement> placedElements = ResourceLoader.LoadScreenElements(this);
		for (int i = 0; i < placedElements.size(); i++) {
			PlacedElement pe = placedElements.get(i);
			int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			int x = pe.getX();
			int y = pe.getY();
			if (x >= screenWidth - pe.getWidth()) {
				x = screenWidth - (int) (pe.getWidth() * 1.2);
			}
			if (y >= screenHeight - pe.getHeight()) {
				y = screenHeight - (pe.getHeight() * 2);
			}
			pe.setPosition(x, y);
			gameView.addElement(pe);
		}
	}
		
	/**
	 * Saves both the board and the discovered list; called after discoveries, undo and reset, and
	 * on stop.
	 */
	final void saveBoard() {
		ResourceLoader.SaveScreenElements(gameView.getElements(), getBaseContext());
		ResourceLoader.SaveDiscoveredElements(GameScreen.this);
	}
	
	/**
	 * Rebuilds the board from the snapshot using new PlacedElements at the saved positions, not
	 * the stored copies themselves. The snapshot is then cleared, so only one step can be undone,
	 * and the result is saved before the redraw.
	 */
	static void undoCombination(GameScreen screen) {
		if (screen.undoSnapshot.size() != 0) {
			screen.gameView.clearElements();
			for (int i = 0; i < screen.undoSnapshot.size(); i++) {
				PlacedElement saved = (PlacedElement) screen.undoSnapshot.get(i);
				PlacedElement restored = ResourceLoader.CreatePlacedElement(screen, saved.getElement(), saved.getX(), saved.getY());
				screen.gameView.addElement(restored);
			}
			screen.undoSnapshot.clear();
			screen.saveBoard();
			screen.refreshBoard();
		}
	}
	
	/**
	 * The stored ribbon column count controls the ribbon: any value above 0 means it is shown.
	 */
	final Boolean isRibbonEnabled() {
		return Settings.GetElementColCount(this.getBaseContext()) > 0;
	}
	
	/**
	 * Also turns undoEnabled off, so updateUndoButtons shows the disabled button.
	 */
	private void clearUndoSnapshot() {
		undoSnapshot.clear();
		undoEnabled = false;
	}
	
	/**
	 * Run by animationRunnable each frame. It recycles the previous bitmap before decoding the
	 * next, so only one frame bitmap is held, then shows it and reposts itself after FRAME_DELAY.
	 * Once the count is reached it hides the image and removes pending callbacks, which ends the
	 * loop.
	 */
	static void showNextAnimationFrame(GameScreen screen) {
		if (screen.animationFrame >= screen.animationFrameCount) {
			screen.animationImage.setVisibility(View.INVISIBLE);
			screen.animationHandler.removeCallbacks(screen.animationRunnable);
		} else {
			if (screen.animationBitmap != null) {
				screen.animationBitmap.recycle();
			}
			// decodeOptions has inScaled off, so frames decode at their pixel size without density
			// scaling.
			screen.animationBitmap = BitmapFactory.decodeResource(screen.getResources(),
					((Integer) screen.animationFrames.get(screen.animationFrame)).intValue(), screen.decodeOptions);
			screen.animationImage.setImageBitmap(screen.animationBitmap);
			screen.animationFrame++;
			screen.animationHandler.postDelayed(screen.animationRunnable, FRAME_DELAY);
		}
	}
	
	/**
	 * Swaps params instead of visibility, so both buttons stay in the layout and only one has a
	 * size.
	 */
	private void updateUndoButtons() {
		if (undoSnapshot.size() > 0 && undoEnabled) {
			undoButton.setLayoutParams(shownParams);
			undoDisabledButton.setLayoutParams(hiddenParams);
		} else {
			undoButton.setLayoutParams(hiddenParams);
			undoDisabledButton.setLayoutParams(shownParams);
		}
	}
	
	/**
	 * The clear button shows as active whenever the board holds at least one element.
	 */
	private void updateClearButtons() {
		if (gameView.getElements().size() > 0) {
			clearButton.setLayoutParams(shownParams);
			clearDisabledButton.setLayoutParams(hiddenParams);
		} else {
			clearButton.setLayoutParams(hiddenParams);
			clearDisabledButton.setLayoutParams(shownParams);
		}
	}
	
	/**
	 * Empties the board but keeps discoveries; clearing the snapshot first means undo cannot bring
	 * the cleared elements back.
	 */
	final void resetBoard() {
		gameView.clearElements();
		clearUndoSnapshot();
		refreshBoard();
		saveBoard();
	}
	
	/**
	 * Resets the whole game: saves an empty board, marks a new game, resets progress, points and
	 * quest state, then reloads the board and puts the ribbon and gallery back on the first group.
	 * restorePlacedElements here reads the board that was just saved empty.
	 */
	public final void clearAll() {
		ResourceLoader.SaveScreenElements(new ArrayList<PlacedElement>(), GameScreen.this);
		ResourceLoader.SaveDiscoveredElements(this);
		Settings.SetNewGame(this, true);
		Settings.ResetProgress(this);
		
		gameView.getElements().clear();
		PointsHelper.resetPoints(this.getBaseContext());
		QuestsProcessor.setQuestComponents(this, null);
		QuestsProcessor.setCurrentQuest(this, null);
		QuestsProcessor.setQuestList(this, null);
		QuestsProcessor.getCurrentQuest(this);
		restorePlacedElements();
		elementAdapter.setFilter(0, "", true);
		elementAdapter.notifyDataSetChanged();
		groupGallery.setSelection(0);
		groupAdapter.reload();
		groupAdapter.notifyDataSetChanged();
		Settings.SetLatestOpenedCombiantion(this, null);
		refreshBoard();
	}

	/**
	 * Clears the board and scatters the quest's components at random positions. x is taken between
	 * the ribbon's right edge and the board width minus the element width (a ribbon of 120, a
	 * board of 800 and an element of 60 give 120 to 739), or is 200 when that range is inverted. y
	 * lies between the header and the gallery top. When no components are found, a toast is shown
	 * and the board is left unchanged.
	 */
	public final void selectQuest(Element q) {
		updateQuestText();
		trackClick("QuestSelected");
		List<Element> componentList = QuestsProcessor.findQuestComponents(this, q);
		if (componentList == null) {
			Toast.makeText(this, "Quest components not found. Please, select another.", Toast.LENGTH_LONG).show();
		} else {
			resetBoard();
			for (Element e : componentList) {
				PlacedElement pe = ResourceLoader.CreatePlacedElement(this, e, 0, 0);
				int elementWidth = pe.getWidth();
				int leftX = 0;
				if (isRibbonEnabled()) {
					// elementListWidth is -1 until the column count has been applied, so the
					// grid's measured width is used until then.
					if (elementListWidth < 0) {
						leftX = elementGrid.getWidth();
					} else {
						leftX = elementListWidth;
					}
				}
				int rightX = gameView.getWidth() - elementWidth;
				if (rightX < leftX) {
					rightX = 200;
				} else {
					Random rand = new Random();
					rightX = leftX + rand.nextInt(rightX - leftX);
				}
				int elementHeight = pe.getHeight();
				int topY = gameView.getHeaderHeight();
				int bottomY = gameView.getHeight() - elementHeight - (isRibbonEnabled()?groupGallery.getHeight():0);
				Random rand = new Random();
				int y = topY + rand.nextInt(bottomY - topY);
				pe.setPosition(rightX, y);
				gameView.addElement(pe);
			}
			refreshBoard();
		}
	}
	
	private GestureDetector gestureDetector;
	
	Boolean touchActive;
	
	PlacedElement draggedElement;
	Boolean dragInProgress = false;
	int touchStartX = 0;
	int touchStartY = 0;
	int dragOffsetX = 0;
	int dragOffsetY = 0;
	
	
	/**
	 * Acts only while touchActive is set by ACTION_DOWN in handleElementGridTouch, and clears it,
	 * so one touch starts at most one drag. It keeps the offset from the touch to the item's
	 * corner, creates the PlacedElement in board coordinates by adding gameLayout's top, and shows
	 * a floating copy of the icon.
	 */
	public final void startDragElement(Element element, View draggedView) {
		if (touchActive) {
			touchActive = false;
			dragInProgress = true;
			dragOffsetX = draggedView.getLeft() - touchStartX;
			dragOffsetY = draggedView.getTop() - touchStartY;
			draggedElement = ResourceLoader.CreatePlacedElement(GameScreen.this, element, draggedView.getLeft(), draggedView.getTop() + gameLayout.getTop());
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(draggedElement.getWidth(), draggedElement.getHeight(), draggedView.getLeft(), draggedView.getTop());
			// An icon name is built from the code in lower case with spaces turned into
			// underscores; getIdentifier returns 0 when there is no such drawable, and the
			// empty-element image is then used.
			String iconName = "element_" + element.getCode().toLowerCase().replace(" ", "_");
			int resourceId = getResources().getIdentifier(iconName, "drawable", getPackageName());
			if (resourceId <= 0) {
				movingImage.setImageResource(R.drawable.element_empty_image);
			} else {
				movingImage.setImageResource(resourceId);
			}
			movingImage.setLayoutParams(params);
			movingImage.setVisibility(View.VISIBLE);
		}
	}
	
	// Drags an element from the element ribbon onto the board.
	static void handleElementGridTouch(GameScreen screen, MotionEvent event) {
		// Ribbon touch coordinates are relative to the layout, so gameLayout's top is added
		// wherever a point is passed to gameView.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				screen.touchActive = true;
				screen.dragLeftRibbon = false;
				screen.touchStartX = (int) event.getX();
				screen.touchStartY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP: {
				screen.movingImage.setVisibility(View.GONE);
				screen.touchActive = false;
				screen.dragInProgress = false;
				// The offset from startDragElement keeps the element's corner where it was
				// relative to the finger.
				int x = (int) event.getX() + screen.dragOffsetX;
				int y = (int) event.getY() + screen.dragOffsetY + screen.gameLayout.getTop();
				// tappedIndex here is the index returned by addDraggedElement, so a ribbon drop is
				// remembered like a board tap for double-tap duplication.
				if (screen.tappedIndex >= 0) {
					screen.lastTappedElement = screen.tappedIndex;
				}
				screen.gameView.dropAt(x, y, true);
				screen.refreshBoard();
				screen.dragLeftRibbon = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int x = (int) event.getX() + screen.dragOffsetX;
				int y = (int) event.getY() + screen.dragOffsetY;
				// Once the finger passes the grid's right edge by half the floating image's width,
				// the floating image is hidden and the element is handed to the board.
				// dragLeftRibbon keeps this from happening twice in one drag.
				if ((int) event.getX() > screen.elementGrid.getRight() + screen.movingImage.getWidth() / 2
						&& screen.dragInProgress && !screen.dragLeftRibbon) {
					screen.dragLeftRibbon = true;
					screen.movingImage.setVisibility(View.GONE);
					screen.tappedIndex = screen.gameView.addDraggedElement(screen.draggedElement, true);
				}
				// Until the handoff, only the floating image follows the finger; dragTo is still
				// called for every move.
				if (screen.dragInProgress && !screen.dragLeftRibbon) {
					AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(screen.movingImage.getWidth(),
							screen.movingImage.getHeight(), x, y);
					screen.movingImage.setLayoutParams(params);
				}
				screen.gameView.dragTo(x, y + screen.gameLayout.getTop());
				screen.refreshBoard();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * When true, updateStatus leaves the status line alone unless given a non-empty text.
	 */
	public final void setSuppressStatus(Boolean suppress) {
		suppressStatus = suppress; 
	}
	
	public final void trackClick(String action) {
		if (analytics!=null) {
			analytics.trackEvent("Clicks", "Button", action);
		}
	}
	
	/**
	 * Scans every recipe for the first one whose ingredient count equals the number of placed
	 * elements, whose results are all unlocked and whose ingredients match the placed ids as a
	 * multiset, and which passes hasMissingComponents. Only that recipe is applied, because of the
	 * break at the end. For example, ingredients [3, 3] against placed ids [3, 4] remove one 3,
	 * find no match for 4 and leave [3], so the recipe is skipped.
	 */
	public final void completeQuest(ArrayList<PlacedElement> placedElements) {
		ArrayList<Quest> allQuests = ResourceLoader.GetRecipes(); 
		int elementsPlaced = 0;
		for (int i = 0; i < allQuests.size(); i++) {
			Quest q = allQuests.get(i);
			Boolean questCompleted = false;
			// The count check comes first, so recipes of a different size never reach the lock or
			// matching steps.
			if (q.ingredients.size() == placedElements.size()) {
				Boolean allIdentified = true;
				for (int qe = 0; qe < q.results.size(); qe++) {
					Element e = ResourceLoader.GetAllElements().get(q.results.get(qe));
					if (LicenseManager.isLocked(e, this)) {
						allIdentified = false;
						break;
					}
				}
				if (allIdentified) {
					// A copy is taken because matched ingredients are removed one by one, so an
					// ingredient listed twice needs two placed elements.
					ArrayList<Integer> remainingIngredients = new ArrayList<Integer>();
					for (int qe = 0; qe < q.ingredients.size(); qe++) {
						remainingIngredients.add(q.ingredients.get(qe));
					}
					for (int prIndex = 0; prIndex < placedElements.size(); prIndex++) {
						for (int ingredientIndex = 0; ingredientIndex < remainingIngredients.size(); ingredientIndex++) {
							if (remainingIngredients.get(ingredientIndex) == placedElements.get(prIndex).getElement().getId()) {
								remainingIngredients.remove(ingredientIndex);
								break;
							}
						}
					}
					if (remainingIngredients.size() == 0) {
						questCompleted = true;
					}
				}
			}
			// Undo becomes available here, and the snapshot taken at the touch that started the
			// drag can restore the elements before the combination.
			if (questCompleted && hasMissingComponents(q)) {
				undoEnabled = true;
				updateUndoButtons();
				for (int pr = 0; pr < placedElements.size(); pr++) {
					gameView.removeElement(placedElements.get(pr)); 
				}
				// Results are stacked from the first placed element's position, each 10 pixels
				// further right and down. Their centers are summed so the animation can be
				// centered on their mean.
				int x = placedElements.get(0).getX();
				int y = placedElements.get(0).getY();
				int centerX = 0;
				int centerY = 0;
				for (int qeIndex = 0; qeIndex < q.results.size(); qeIndex++) {
					int qe = q.results.get(qeIndex);
					Element e = ResourceLoader.GetAllElements().get(qe);
					PlacedElement pe = ResourceLoader.CreatePlacedElement(this, e, x, y);
					elementsPlaced++;
					gameView.addElement(pe);
					centerX += pe.getBounds().centerX();
					centerY += pe.getBounds().centerY();
					// First-time discovery: the quest is cleared if it asked for this element, the
					// element is added to the discovered list, and the board is saved right away.
					if (!hasElement(qe)) {
						QuestsProcessor.onElementDiscovered(this, qe);
						Element currentQuest = QuestsProcessor.getCurrentQuest(this);
						if (currentQuest != null) {
							if (currentQuest.getId() == qe) {
								QuestsProcessor.setCurrentQuest(this, null);
								QuestsProcessor.setQuestComponents(this, null);
								updateQuestText();
							}
						}
						ResourceLoader.GetDiscoveredElements(this).add(e);
						saveBoard();
					}
					x += 10;
					y += 10;
				}
				// Refreshes milestones, the ribbon for the selected group, and the gallery counts
				// after every applied combination.
				if (elementsPlaced > 0) {
					checkUnlockMilestones();
					
					elementAdapter.setFilter(groupAdapter.selectedGroup, "", true);
					elementAdapter.notifyDataSetChanged();
					groupAdapter.reload();
					groupAdapter.notifyDataSetChanged();
					if (MarketType.GooglePlay == MarketDetector.detect(this)) {
						int elementsDiscovered = ResourceLoader.GetDiscoveredElements(this).size();
						// The rating dialog is offered at each multiple of 25 discovered elements
						// until its shown flag is set; this method does not set it.
						Boolean rateDialogShown = getPreferences(Activity.MODE_PRIVATE).getBoolean("ASK_RATING_DIALOG_SHOWN", false);
						if (elementsDiscovered % 25 == 0) {
							if (elementsDiscovered >= 25) {
								if (!rateDialogShown) {
									showDialog(128);
								}
							}
						}
						
						int discoveredCount = ResourceLoader.GetDiscoveredElements(this).size();
						SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
						Boolean dialogShown = preferences.getBoolean("TELL_ABOUT_QUESTS_DIALOG_SHOWN", false);
						// The quests hint is shown once, at the first combination with 7 or more
						// discovered elements; its flag is saved as soon as it is shown.
						if (discoveredCount >= 7) {
							if (!dialogShown) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(getResources().getString(
										R.string.tell_about_quests_message))
										.setCancelable(false)
										.setPositiveButton(R.string.tell_about_quests_show_button, new QuestsTellListener(this))
										.setIcon(R.drawable.button_show_quests)
										.setTitle("Alchemy Classic");
								AlertDialog alert = builder.create();
								alert.show();
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean("TELL_ABOUT_QUESTS_DIALOG_SHOWN", true);
								editor.commit();
							}
						}
					}
				}
				if (elementsPlaced > 0) {
					if (Settings.GetPlayAnimation(this.getApplicationContext())) {
						// Show new element animation.
						int centerIndex = centerX/elementsPlaced;
						int centerIndexY = centerY/elementsPlaced;
						
						// The result ids listed below always use variant 1. Any other id picks 1
						// to 3 at random with repeats limited, and the pick is then raised by one,
						// so these use variants 2 to 4. For example, with the last pick at 2 and
						// the counter at 2, another 2 is replaced by 3, stored as the last pick,
						// and played as variant 4.
						int animationIndex = 0;
						animationFrame = 0;

						switch (q.results.get(0)) {
							case 6:
							case 8:
							case 11:
							case 13:
							case 14:
							case 20:
							case 21:
							case 22:
							case 27:
							case 28:
							case 29:
							case 32:
							case 34:
							case 35:
							case 50:
							case 53:
							case 55:
							case 58:
							case 69:
							case 77:
							case 79:
							case 80:
							case 81:
							case 87:
							case 88:
							case 90:
							case 92:
							case 95:
							case 99:
							case 103:
							case 104:
							case 112:
							case 113:
							case 114:
							case 119:
							case 122:
							case 123:
							case 125:
							case 129:
							case 132:
							case 133:
							case 138:
							case 140:
							case 143:
							case 147:
							case 148:
							case 149:
							case 157:
							case 159:
							case 171:
							case 173:
							case 174:
							case 175:
							case 183:
							case 195:
							case 199:
							case 221:
							case 237:
								animationIndex = 1;
								break;
							default:
								animationIndex = random.nextInt(3)+1;
								if (lastAnimationIndex == animationIndex && sameAnimationToleranceCounter >= 2) {
									sameAnimationToleranceCounter = 0;
									if (lastAnimationIndex == 1) {
										animationIndex = 2;
									}
									if (lastAnimationIndex == 2) {
										animationIndex = 3;
									}
									if (lastAnimationIndex == 3) {
										animationIndex = 1;
									}
								} else {
									if (lastAnimationIndex != animationIndex) {
										sameAnimationToleranceCounter = 0;
									} else {
										sameAnimationToleranceCounter++;
									}
								}
								lastAnimationIndex = animationIndex;						
								animationIndex++;
						}
						
						// The average center is in board coordinates, but the animation view's
						// params are relative to gameLayout.
						centerIndexY -= gameLayout.getTop();
						AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(1, 1, 1, 1);
						int resourceId = R.drawable.anim_4_0;
						switch (animationIndex) {
							case 1: resourceId = R.drawable.anim_1_0; break;
							case 2: resourceId = R.drawable.anim_2_0; break;
							case 3: resourceId = R.drawable.anim_3_0; break;
							default:
								resourceId = R.drawable.anim_4_0;
						}

						// The first frame is decoded only to measure it; the view is scaled so its
						// shorter side is 1.5 times the element image size. With a size of 64 (w =
						// 96) and a 200x100 frame, the ratio is 0.96 and the view is 192x96,
						// centered on the results.
						Bitmap sampleBitmap = BitmapFactory.decodeResource(getResources(), resourceId, decodeOptions);
						int imageSize = (int) getResources().getDimension(R.dimen.element_image_size);
						int imageWidth = sampleBitmap.getWidth();
						int imageHeight = sampleBitmap.getHeight();
							
						int w = (int) (imageSize * 1.5);
						double ratio = 1.0;
						if (imageHeight <= imageWidth) {
							ratio = (((double) w) / imageHeight);
						} else {
							ratio = (((double) w) / imageWidth);
						}
						int newImageWidth = (int) (sampleBitmap.getWidth() * ratio);
						int newImageHeight = (int) (sampleBitmap.getHeight() * ratio);
						params.width = newImageWidth;
						params.height = newImageHeight;
						
						params.x = centerIndex - newImageWidth / 2;
						params.y = centerIndexY - newImageHeight / 2;
						switch (animationIndex) {
							case 1:
								animationFrames = animationFrames1;
								animationFrameCount = ResourceLoader.GetAnimationFrameCount(1);
								break;
							case 2:
								animationFrames = animationFrames2;
								animationFrameCount = ResourceLoader.GetAnimationFrameCount(2);
								break;
							case 3:
								animationFrames = animationFrames3;
								animationFrameCount = ResourceLoader.GetAnimationFrameCount(3);
								break;
							default:
								animationFrames = animationFrames4;
								animationFrameCount = ResourceLoader.GetAnimationFrameCount(4);
								break;
						}
						animationImage.setLayoutParams(params);
						animationImage.setVisibility(View.VISIBLE);
						
						// Removing pending callbacks restarts from frame 0 if an earlier animation
						// is still running.
						animationHandler.removeCallbacks(animationRunnable);
						animationHandler.postDelayed(animationRunnable, FRAME_DELAY);
					}
				}
				// The sound is chosen from the recipe's first result; some result ids have a fixed
				// sound and others draw one of three variants at random.
				int soundResourceId = 0;
				switch (q.results.get(0)) {
					case 6: soundResourceId = R.raw.metalls; break;
					case 8:
					case 13:
					case 14:
					case 20:
					case 21:
					case 22:
					case 28:
					case 29:
					case 32:
					case 34:
					case 35:
					case 50:
					case 58:
					case 69:
					case 79:
					case 80:
					case 81:
					case 85:
					case 88:
					case 112:
					case 119:
					case 140:
					case 143:
					case 147:
					case 148:
					case 149:
					case 156:
					case 157:
					case 171:
					case 173:
					case 174:
					case 183:
						int chorusSelector = random.nextInt(3)+1;
						switch (chorusSelector) {
							case 1: soundResourceId = R.raw.chorus1; break;
							case 2: soundResourceId = R.raw.chorus2; break;
							case 3: soundResourceId = R.raw.chorus2; break;
							default:
								soundResourceId = R.raw.chorus1;
						}
						break;
					case 11: soundResourceId = R.raw.lighting; break;
					case 27: soundResourceId = R.raw.birds; break;
					case 30:
					case 31:
					case 38:
					case 39:
					case 44:
					case 45:
					case 72:
					case 86:
					case 130:
						int failSelector = random.nextInt(3)+1;
						switch (failSelector) {
							case 1: soundResourceId = R.raw.fail1; break;
							case 2: soundResourceId = R.raw.fail2; break;
							case 3: soundResourceId = R.raw.fail3; break;
							default:
								soundResourceId = R.raw.fail1;
						}
						break;
					case 53: soundResourceId = R.raw.alien; break;
					case 55: soundResourceId = R.raw.infected_alien; break;
					case 77: soundResourceId = R.raw.forest; break;
					case 87: soundResourceId = R.raw.insects; break;
					case 89: soundResourceId = R.raw.dyingforest; break;
					case 90:
					case 104: soundResourceId = R.raw.termites; break;
					case 92: soundResourceId = R.raw.beehive; break;
					case 95: soundResourceId = R.raw.birds; break;
					case 98: soundResourceId = R.raw.glowinglamp; break;
					case 99: soundResourceId = R.raw.robot; break;
					case 103: soundResourceId = R.raw.steam_turbine; break;
					case 113: soundResourceId = R.raw.ufo; break;
					case 114: soundResourceId = R.raw.dinosaur; break;
					case 122:
					case 125:
					case 138: soundResourceId = R.raw.nuclear; break;
					case 123: soundResourceId = R.raw.electricboiler; break;
					case 124: soundResourceId = R.raw.incomplete_boiler; break;
					case 129: soundResourceId = R.raw.activerobot; break;
					case 132: soundResourceId = R.raw.freezer; break;
					case 133: soundResourceId = R.raw.frozenalien; break;
					case 134:
					case 135:
					case 152:
					case 153:
					case 154:
					case 155: soundResourceId = R.raw.acids; break;
					case 159: soundResourceId = R.raw.whales; break;
					case 175: soundResourceId = R.raw.bear; break;
					case 221: soundResourceId = R.raw.wind; break;
					case 237: soundResourceId = R.raw.volcano; break;
					default:
						int randomSelector = random.nextInt(3)+1;
						switch (randomSelector) {
							case 1: soundResourceId = R.raw.reaction1; break;
							case 2: soundResourceId = R.raw.reaction2; break;
							case 3: soundResourceId = R.raw.reaction3; break;
							default:
								soundResourceId = R.raw.reaction1;
						}
				}
				// Any exception from creating or starting the player is caught and ignored, so a
				// sound error does not stop the combination steps after it.
				if (Settings.GetPlaySoundEffects(this.getApplicationContext())) {
					try {
						MediaPlayer player = MediaPlayer.create(this.getApplicationContext(), soundResourceId);
						player.setOnCompletionListener(new SoundCompletionListener());
						player.start();
					} catch (Exception e){
					}
				}
				// Once every element is discovered, the game-solved message replaces the recipe
				// message.
				if (ResourceLoader.GetAllElements().size()==ResourceLoader.GetDiscoveredElements(this).size()) {
					Toast.makeText(this, getResources().getString(
							R.string.game_sovled_message), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, ResourceLoader.GetRecipeMessage(this, q), Toast.LENGTH_LONG).show();
				}
				// Points are awarded only when the reward is positive, and the recipe is then
				// marked as taken.
				int points = PointsHelper.getRecipeReward(this.getBaseContext(), q);
				if (points > 0) {
					PointsHelper.awardPoints(this.getBaseContext(), points, false);
					PointsHelper.markRewardTaken(this.getBaseContext(), q);
				}
				// Remembers the key of the last applied recipe; clearAll sets it back to null.
				Settings.SetLatestOpenedCombiantion(this, q.getKey());
				break;
			}
		}
	}
		
	/**
	 * Linear search of the discovered list by id.
	 */
	public final boolean hasElement(int elementId) {
		ArrayList<Element> allElements = ResourceLoader.GetDiscoveredElements(this);
		Boolean hasElement = false;
		for (int i = 0; i < allElements.size(); i++) {
			if (allElements.get(i).getId() == elementId) {
				hasElement = true;
				break;
			}
		}
		return hasElement;
	}
	
	/**
	 * Becomes true once a ribbon drag has been handed to the board, and is reset on the next
	 * ACTION_DOWN and on ACTION_UP.
	 */
	Boolean dragLeftRibbon = false;
	
	/**
	 * Ribbon width in pixels, set only by setElementListColumns. It is kept across instance state;
	 * while it is -1 the grid's measured width is used.
	 */
	private int elementListWidth = -1;

	/**
	 * Updates the ribbon area, buttons and status line, then draws one frame. The canvas may be
	 * null before the surface exists, in which case nothing is drawn. It is always posted back in
	 * finally once it has been locked.
	 */
	public final void refreshBoard() {
		int elementColumnWidth = elementListWidth;
		if (elementListWidth < 0) {
			elementColumnWidth = elementGrid.getWidth();
		}
		// The ribbon area runs from the left edge and is as wide as the ribbon; its height runs
		// from the gallery top down to the bottom of the board.
		gameView.setRibbonArea(elementColumnWidth, gameView.getHeight() - groupGallery.getTop());
		updateClearButtons();
		updateUndoButtons();
		gameView.showStatus();
		Canvas c = null;
		synchronized (surfaceHolder) {
			try {
				c = surfaceHolder.lockCanvas(null);
				if (c != null) {
					gameView.render(c);
				}
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
	
	private Boolean suppressStatus = false;
	
	/**
	 * A non-null, non-empty status is always shown. Otherwise, when not suppressed, the line shows
	 * discovered over total and the points, for example 12 of 250 with 40 points gives "12/250
	 * hp:40". The quest line is refreshed either way.
	 */
	public final void updateStatus(String status) {
		updateQuestText();
		if (!suppressStatus || status != null && status != "") {
			if (status != null && status != "") {
				elementNameText.setText(status);
			} else {
				String elementsProgressText = Integer.toString(ResourceLoader.GetDiscoveredElements(this).size()) + "/" + Integer.toString(ResourceLoader.GetAllElements().size())  + 
						" hp:" + PointsHelper.getPoints(getBaseContext());
				elementNameText.setText(elementsProgressText);
			}
		}
	}
	
	private boolean panelHidden;
	
	private boolean touchHandled;
	
	/**
	 * Gives every event to the gesture detector before normal dispatch; the detector's result is
	 * ignored.
	 */
	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) { 
		touchHandled = false;
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * SELECTED_ELEMENTS holds indices into the full element list. The new elements are created at
	 * (100, 100), then laid out together before being added, so they do not pile up on one spot.
	 * Undo is cleared only when at least one element was chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == addElementRequestCode) {
			if (resultCode == RESULT_OK) {
				int[] selectedElements = data.getExtras().getIntArray("SELECTED_ELEMENTS");
				ArrayList<PlacedElement> peOnBoard = new ArrayList<PlacedElement>();
				if (selectedElements.length > 0) {
					clearUndoSnapshot();
				}
				for (int elementIndex = 0; elementIndex < selectedElements.length; elementIndex++) {
					Element element = ResourceLoader.GetAllElements().get(selectedElements[elementIndex]);
					PlacedElement pe = ResourceLoader.CreatePlacedElement(GameScreen.this, element, 100, 100); 
					peOnBoard.add(pe);
				}
				layoutPlacedElements(peOnBoard);
				for (int peIndex = 0; peIndex < peOnBoard.size(); peIndex++) {
					gameView.addElement(peOnBoard.get(peIndex));
				}
			}
		}
	}
	
	/**
	 * Set in onStart and read in onStop to add this session's seconds to the stored game time.
	 */
	private long sessionStartTime;
	
	/**
	 * Sets the grid's column count and its width to count times column width, for example 2
	 * columns of 80 give 160. A count of 0 or less is ignored and leaves the width unchanged.
	 */
	private void setElementListColumns(int count, int width) {
		if (count > 0) {
			elementListWidth = count * width;
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(elementListWidth, 
					ViewGroup.LayoutParams.FILL_PARENT, 0, 0);
			  
			elementGrid.setNumColumns(count);
			elementGrid.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Static wrapper so listener classes can resize the ribbon.
	 */
	static void applyElementListColumns(GameScreen screen, int count, int width) {
		screen.setElementListColumns(count, width);
	}

	/**
	 * setContentView must come first, because the layout (small icons or not) decides which views
	 * findViewById returns. Resources are loaded in a fixed order before restorePlacedElements
	 * builds the board from them, and the column count is clamped to the display before the ribbon
	 * is sized.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences settings = getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE);
		Boolean smallIcons = settings.getBoolean("SMALL_ICONS_IN_RIBBON", false);
		int layoutId = R.layout.game_screen;
		if (smallIcons) {
			layoutId = R.layout.game_screen_small_icons;
		}
		setContentView(layoutId);
		AppSetup.init(this.getBaseContext());
		analytics = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		gameView = (GameView) findViewById(R.id.game_view);
		animationImage = (ImageView) this.findViewById(R.id.game_screen_animation_image);
		elementGrid = (GridView) findViewById(R.id.game_screen_element_list);
		groupGallery = (Gallery) findViewById(R.id.game_screen_group_list);
		movingImage = (ImageView) findViewById(R.id.game_screen_moving_image);
		gameLayout = findViewById(R.id.game_scr_absolute_layout);
		movingImage.setVisibility(View.GONE);
		gameView.setGameScreen(this);
		surfaceHolder = gameView.getHolder();
		// gameView receives the surface callbacks; until its surface exists, refreshBoard gets a
		// null canvas and draws nothing.
		surfaceHolder.addCallback(gameView);
		gameView.setFocusable(true);

		ResourceLoader.GetAllElements();
		ResourceLoader.LoadElements(getResources());
		ResourceLoader.LoadElementNames(getResources());
		ResourceLoader.GetDiscoveredElements(this);
		ResourceLoader.GetRecipes();
		ResourceLoader.LoadRecipes(getResources());
		ResourceLoader.GetGroups(getResources());
		ResourceLoader.PrepareElements(this);
		restorePlacedElements();
		
		// Exactly four discovered elements marks the game as new.
		if (ResourceLoader.GetDiscoveredElements(this).size() == 4) {
			Settings.SetNewGame(this, true);
		}
		
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inScaled = false;
		animationHandler = new Handler();
		animationRunnable = new AnimationRunnable(this);
		
		animationFrames1 = ResourceLoader.LoadAnimationFrames(getResources(), getPackageName(), 1);
		animationFrames2 = ResourceLoader.LoadAnimationFrames(getResources(), getPackageName(), 2);
		animationFrames3 = ResourceLoader.LoadAnimationFrames(getResources(), getPackageName(), 3);
		animationFrames4 = ResourceLoader.LoadAnimationFrames(getResources(), getPackageName(), 4);
		
		elementAdapter = new ElementGridAdapter(this);
		groupAdapter = new ElementGroupAdapter(this, true);
		elementGrid.setAdapter(elementAdapter);
		groupGallery.setAdapter(groupAdapter);

		groupGallery.setCallbackDuringFling(false);

		hideRibbonButton = (ImageButton) findViewById(R.id.game_scr_button_hide_ribbon);
		showRibbonButton = (ImageButton) findViewById(R.id.game_scr_button_show_ribbon);
		tipButton = (ImageButton) findViewById(R.id.game_scr_button_tip);
		addElementButton = (ImageButton) findViewById(R.id.game_scr_button_add_element);
		undoButton = (ImageButton) findViewById(R.id.game_scr_button_undo);
		undoDisabledButton = (ImageButton) findViewById(R.id.game_scr_button_undo_disabled);
		clearButton = (ImageButton) findViewById(R.id.game_scr_button_clear);
		clearDisabledButton = (ImageButton) findViewById(R.id.game_scr_button_clear_disabled);
		// Tapjoy
		tapjoyInfoButton = (ImageButton) findViewById(R.id.game_scr_button_show_tapjoy_info);
		elementNameText = (TextView) findViewById(R.id.game_scr_textview_element_name);
		questText = (TextView) findViewById(R.id.game_scr_textview_quest);
		hideAdsInfoButton = (ImageButton) findViewById(R.id.game_scr_button_hide_ads_info);
		hideAdsInfoButton.setVisibility(View.GONE);
		showQuestsButton = (ImageButton) findViewById(R.id.game_scr_button_show_quests);
		
		// Buttons take a square size equal to the header height whenever they are shown.
		int imageSize = (int) getResources().getDimension(R.dimen.statisitc_header_height);
		shownParams = new LinearLayout.LayoutParams(imageSize, imageSize);
		
		updateUndoButtons();
		updateClearButtons();

		gameView.setRibbonEnabled(isRibbonEnabled());
		
		boolean smallIconsPref = getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE).getBoolean("SMALL_ICONS_IN_RIBBON", false);
		
		int elementColumnWidth;
		if (smallIconsPref) {
			elementColumnWidth = (int) getResources().getDimension(R.dimen.element_list_width_small_icons);
		} else {
			elementColumnWidth = (int) getResources().getDimension(R.dimen.element_list_width);
		}
		int preferredColumns = Settings.GetElementColCount(getBaseContext());
		// Nothing stored yet (-1): the ribbon starts with one column.
		if (preferredColumns < 0) {
			preferredColumns = 1;
			Settings.SetElementColCount(this.getBaseContext(), preferredColumns);
		}
		// Columns that fit on the display, minus 2, with at least 1. An 800-pixel display with
		// 80-pixel columns gives 10 - 2 = 8.
		int possibleColumns = getWindowManager().getDefaultDisplay().getWidth() / elementColumnWidth - 2;
		int maxColumns = possibleColumns > 0 ? possibleColumns : 1;
		if (preferredColumns > maxColumns) {
			preferredColumns = maxColumns;
			Settings.SetElementColCount(this.getBaseContext(), preferredColumns);
		}
		setElementListColumns(preferredColumns, elementColumnWidth);
		// The show button receives maxColumns so it can stop adding columns at the limit.
		showRibbonButton.setOnClickListener(new ShowRibbonClickListener(this, this.getBaseContext(), maxColumns, elementColumnWidth));
		hideRibbonButton.setOnClickListener(new HideRibbonClickListener(this, this.getBaseContext(), elementColumnWidth));
		if (isRibbonEnabled()) {
			hideRibbonButton.setVisibility(View.VISIBLE);
			
			// The show button stays visible only while another column still fits.
			if (preferredColumns < maxColumns) {
				showRibbonButton.setVisibility(View.VISIBLE);
			} else {
				showRibbonButton.setVisibility(View.GONE);
			}
			
			elementGrid.setVisibility(View.VISIBLE);
			groupGallery.setVisibility(View.VISIBLE);
			// Moves the status and quest text right by the ribbon width so it is not covered.
			elementNameText.setPadding(elementColumnWidth * preferredColumns, 0, 0, 0);
			if (questText != null) {
				questText.setPadding(elementColumnWidth * preferredColumns, 0, 0, 0);
			}
		} else {
			hideRibbonButton.setVisibility(View.GONE);
			showRibbonButton.setVisibility(View.VISIBLE);
			elementGrid.setVisibility(View.GONE);
			groupGallery.setVisibility(View.GONE);
			elementNameText.setPadding(0, 0, 0, 0);
			if (questText != null) {
				questText.setPadding(0, 0, 0, 0);
			}
		}
		
		refreshBoard();

		elementGrid.setOnTouchListener(new ElementGridTouchListener(this));
		groupGallery.setOnTouchListener(new GroupGalleryTouchListener(this));
		groupGallery.setOnItemSelectedListener(new GroupSelectedListener(this));
		tapjoyInfoButton.setOnClickListener(new TapjoyInfoClickListener(this));
		tapjoyInfoButton.setVisibility(View.GONE);
		tipButton.setOnClickListener(new TipClickListener(this));
		addElementButton.setOnClickListener(new AddElementClickListener(this));
		undoButton.setOnClickListener(new UndoClickListener(this)); 
		clearButton.setOnClickListener(new ClearClickListener(this, this));
		hideAdsInfoButton.setOnClickListener(new HideAdsClickListener(this)); 

		if (showQuestsButton != null) {
			showQuestsButton.setOnClickListener(new ShowQuestsClickListener(this));
		}

		// Created at the end of onCreate; dispatchTouchEvent uses it for every touch.
		gestureDetector = new GestureDetector(this, this);
		
		MarketType marketType = MarketDetector.detect(this);
		// No detected market is handled like the GooglePlay value; any other market hides the two
		// info buttons.
		if (marketType == null || MarketType.GooglePlay == marketType) {
			PromoHelper.setup(this);
		} else {
			if (tapjoyInfoButton != null) {
				tapjoyInfoButton.setVisibility(View.GONE);
			}
			if (hideAdsInfoButton != null) {
				hideAdsInfoButton.setVisibility(View.GONE);
			}
		}
		
		String projectName = MarketDetector.getProperty("custom_project", this);
		SharedPreferences marketsStatistics = getPreferences(Activity.MODE_PRIVATE); 
		// The market event is sent once per project name, using the name itself as the key in this
		// activity's preferences. Errors while tracking or saving are ignored.
		if (!marketsStatistics.contains(projectName)) {
			try {
				if (analytics!=null) {
					analytics.trackEvent("Markets", "Markets", projectName);
				}
				SharedPreferences.Editor editor = marketsStatistics.edit();
				editor.putString(projectName, projectName);
				editor.commit();
			} catch (Exception e) {
			}
		}
		
		if (Settings.GetShowQuickGuideDialog(this.getBaseContext())) {
			showDialog(4);
		}
		
		// Points are seeded once from progress, while none have been stored yet.
		PointsHelper.awardOpenedElements(this.getBaseContext(), ResourceLoader.GetDiscoveredElements(this).size());
	}

	/**
	 * Builds the managed dialogs by id: 4 is the quick guide, 8 confirms a reset, 128 asks for a
	 * rating, 256 describes unlockable content, 4096 explains hiding ads, and 16384 offers a
	 * promotion. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 4) {
			dialog = DialogFactory.createHelpDialog(this);
		} else if (id == 8) {
			ResetDialogListener resetListener = new ResetDialogListener(GameScreen.this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String dialogTitle = getResources().getString(R.string.reset_dialog_title);
			String dialogMessage = getResources().getString(R.string.reset_dialog_message);
			String positivButtonText = getResources().getString(R.string.yes_text);
			String negativeButtonText = getResources().getString(R.string.no_text);
			
			builder
				.setMessage(dialogMessage)
				.setPositiveButton(positivButtonText, resetListener)
				.setNegativeButton(negativeButtonText, resetListener);
			builder.setTitle(dialogTitle);
			dialog = builder.create();
		} else if (id == 128) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(
							R.string.ask_rate_dialog_message)).setCancelable(false)
					.setPositiveButton("Yes", new RateYesListener(this))
					.setNeutralButton("Later", new RateLaterListener(this))
					.setNegativeButton("No", new RateNoListener(this));
			dialog = builder.create();
		} else if (id == 256) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(
					R.layout.unlock_content_description_dialog,
					(ViewGroup) findViewById(R.id.unlock_content_description_layout));
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setView(layout);
			adb.setTitle("Alchemy Classic");
			adb.setCancelable(false)
			.setPositiveButton("Earn", new UnlockEarnListener(this))
			.setNeutralButton("Later", new UnlockLaterListener(this))
			.setNegativeButton("No", new UnlockNoListener(this));

			dialog = adb.create();
		} else if (id == 4096) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.ad_hide_info))
				.setCancelable(false)
				.setPositiveButton("Close", new AdInfoCloseListener());
			dialog = builder.create();
		} else if (id == 16384) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setMessage(getResources().getString(R.string.base_version_promo_dialog_message))
				.setCancelable(false)
				.setPositiveButton("Install", new InstallPromoListener(this))
				.setNeutralButton("Later", new PromoLaterListener(this))
				.setNegativeButton("No", new PromoNoListener(this));
			dialog = builder.create();
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is left empty here; its items are filled in onPrepareOptionsMenu each time it
		// opens.
		menu.clear();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// gameView is released after the activity's own teardown.
		gameView.release();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Item ids come from DialogFactory; unknown ids return false so the system can handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case DialogFactory.MENU_ADD_ELEMENT:
				openAddElement();
				break;
			case DialogFactory.MENU_CLEAR_BOARD:
				resetBoard();
				break;
			case DialogFactory.MENU_QUICK_GUIDE:
				showDialog(4);
				break;
			case DialogFactory.MENU_HELP:
				Intent intent = new Intent(GameScreen.this, HelpScreen.class);
				startActivity(intent);
				break;
			case DialogFactory.MENU_RESET:
				showDialog(8);
				break;
			case DialogFactory.MENU_SETTINGS:
				// The flag makes onStart refilter the ribbon on return, as the settings may change
				// the element list.
				openingSettings = true;
				Intent settingsIntent = new Intent(GameScreen.this, SettingsScreen.class);
				putElementExtras(settingsIntent);
				startActivity(settingsIntent);
				break;
			default:
				result = false;
		}
		return result;
	}

	@Override
	protected void onPause() {
		if (touchHandled) {
			touchHandled = false;
		}
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, android.app.Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 4) {
			DialogFactory.prepareHelpDialog(dialog, getResources());
		}
		if (id == 8) {
			AlertDialog alert = (AlertDialog) dialog;
			String dialogTitle = getResources().getString(R.string.reset_dialog_title);
			String dialogMessage = getResources().getString(R.string.reset_dialog_message);
			String positivButtonText = getResources().getString(R.string.yes_text);
			String negativeButtonText = getResources().getString(R.string.no_text);
			alert.setTitle(dialogTitle);
			alert.setMessage(dialogMessage);
			if (alert.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
				alert.getButton(DialogInterface.BUTTON_POSITIVE).setText(positivButtonText);
				alert.getButton(DialogInterface.BUTTON_NEGATIVE).setText(negativeButtonText);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Menu items are rebuilt by DialogFactory every time the menu is shown.
		DialogFactory.prepareOptionsMenu(menu, this.getBaseContext(), getResources(), true);
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle incomingState) {
		// Restores the ribbon width before the base class restores view state.
		elementListWidth = incomingState.getInt("ELEMENT_LIST_WIDTH", -1);
		super.onRestoreInstanceState(incomingState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("ELEMENT_LIST_WIDTH", elementListWidth);
		super.onSaveInstanceState(outState);
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Starts session timing and redraws the board. The ribbon is refiltered when returning from
	 * settings or when the element list changed flag is set, and that flag is cleared.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		sessionStartTime = System.currentTimeMillis();
		AppSetup.init(this.getBaseContext());
		refreshBoard();
		Boolean shouldRestopGameOnSettings = false;
		if (openingSettings) {
			openingSettings = false;
			shouldRestopGameOnSettings = true;
		}
		shouldRestopGameOnSettings = shouldRestopGameOnSettings || Settings.GetElementListChanged(this);
		if (shouldRestopGameOnSettings) {
			Settings.SetElementListChanged(this, false);
			openingSettings = false;
			elementAdapter.setFilter(groupAdapter.selectedGroup, "", true);
			elementAdapter.notifyDataSetChanged();
		}
		
		// Starts the tracker session and records a view of this screen; onStop dispatches and
		// stops it.
		if (analytics!=null) {
			analytics.start("UA-XXXXXXXX-X", this);
			analytics.trackPageView("/GameScreen");
		}
	}

	/**
	 * Saves the board on every stop, before the game time is updated.
	 */
	@Override
	public void onStop() {
		saveBoard();
		if (Settings.CountGameTime(this)) {
			long currentTime = System.currentTimeMillis();
			// Session time is in seconds and is added to the stored total, capped at
			// Settings.MaxGameTime.
			long currentSessionDuration = (currentTime - sessionStartTime) / 1000;
			long previousSessionDuration = Settings.GetGameTime(this);
			// For example, a 300-second session added to a stored 1000 gives 1300.
			long playTimeLongSessionCumulatedDefinitionTimeLimit = (currentSessionDuration + previousSessionDuration);
			if (playTimeLongSessionCumulatedDefinitionTimeLimit >= Settings.MaxGameTime) {
				playTimeLongSessionCumulatedDefinitionTimeLimit = Settings.MaxGameTime;
			}
			Settings.SetGameTime(playTimeLongSessionCumulatedDefinitionTimeLimit, this);
		}
		super.onStop();
		if (analytics!=null) {
			analytics.dispatch();
			analytics.stop();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches come in window coordinates; the board's own start where the board view sits.
		int[] boardOrigin = new int[2];
		gameView.getLocationInWindow(boardOrigin);
		event.offsetLocation(-boardOrigin[0], -boardOrigin[1]);
		long time = System.currentTimeMillis();
		// On press over an element, the whole board is copied into undoSnapshot and undo is turned
		// off until a combination turns it back on. A second press within 250 ms duplicates the
		// element when it is the one last released, placing the copy 25 pixels down and right;
		// otherwise it opens the add screen when in the header, or places base elements at the
		// tap. Any other action returns false without a redraw.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveEnabled = true;
				tappedIndex = gameView.findElementAt((int)event.getX(), (int)event.getY());
				if (tappedIndex >= 0) {
					undoSnapshot.clear();
					for (int i = 0; i < gameView.getElements().size(); i++) {
						PlacedElement item = gameView.getElements().get(i);
						PlacedElement clone = new PlacedElement(item.getX(), item.getY(), item.getElement(), false);
						undoSnapshot.add(clone);
					}
					undoEnabled = false;
				}
				if (time - lastTapTime < 250) {
					// A double tap clears the snapshot just taken, so undo is not offered for it.
					clearUndoSnapshot();
					lastTapTime = 0;
					if (tappedIndex >= 0) {
						if (tappedIndex == lastTappedElement) {
							PlacedElement source = gameView.getElements().get(tappedIndex);
							PlacedElement newElement = ResourceLoader.CreatePlacedElement(GameScreen.this, source.getElement(), source.getX() + 25, source.getY() + 25);
							gameView.addElement(newElement);
							moveEnabled = false;
							break;
						}
					}
					if (event.getY() < gameView.getHeaderHeight()) {
						openAddElement();
						break;
					}
					ArrayList<PlacedElement> peList = ResourceLoader.CreateBaseElementsAt(GameScreen.this, (int)event.getX(), (int)event.getY());
					for (int i = 0; i < peList.size(); i++) {
						gameView.addElement(peList.get(i));
					}
					break;
				}
				lastTapTime = time;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only the most recent historical sample is used, so a move with no history does
				// not drag.
				int segments = event.getHistorySize();
				int lastSegment = segments - 1;
				if (lastSegment >= 0) {
					gameView.dragTo((int)event.getHistoricalX(lastSegment), (int)event.getHistoricalY(lastSegment));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tappedIndex >= 0) {
					lastTappedElement = tappedIndex;
				}
				// moveEnabled is false after a duplicating double tap, and is passed here to
				// dropAt.
				gameView.dropAt((int)event.getX(), (int)event.getY(), moveEnabled);
				break;
			default:
				return false;
		}
		refreshBoard();
		return true;
	}
}
