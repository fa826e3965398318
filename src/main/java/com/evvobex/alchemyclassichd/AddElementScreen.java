/*
 * Lists elements passed in through the launching intent and lets the player pick some of them,
 * using a grid of elements, a group gallery, a search field, a sort button and an add button.
 * onCreate reads two parallel extras, pairing the id and code at each index into an Element, and
 * then wires every widget to a listener that is handed this activity. The chosen element ids live
 * as keys of selectedElements, which isSelected queries. Those keys survive recreation through the
 * instance-state bundle. The map is created in onCreate, and the platform calls
 * onRestoreInstanceState after onCreate, so the restore step always finds it.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.Settings;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Add element screen
 * 
 */
public class AddElementScreen extends Activity {

	/**
	 * Search text edit
	 */
	AutoCompleteTextView searchTextEdit;

	/**
	 * Group gallery
	 */
	Gallery groupGallery;

	/**
	 * Element grid
	 */
	GridView elementGrid;

	/**
	 * Add element button
	 */
	private Button addElementButton;

	/**
	 * Sort button
	 */
	Button sortButton;

	/**
	 * Element grid adapter
	 */
	ElementGridAdapter gridAdapter;

	/**
	 * Element group adapter
	 */
	ElementGroupAdapter groupAdapter;

	/**
	 * Element list
	 */
	private ArrayList elementList;

	/**
	 * Get sort button label
	 * 
	 * @return Sort button label
	 */
	final String getSortLabel() {

		// The label follows the stored sort preference: the opened-order label when it is true,
		// the by-name label otherwise; onCreate puts it on the sort button.
		String sortByNameLabel, sortByOpenedLabel;
		boolean sortByOpened;
		// Loads the sort labels
		sortByNameLabel = getResources().getString(
				R.string.add_element_screen_sort_by_name);
		sortByOpenedLabel = getResources().getString(
				R.string.add_element_screen_sort_by_opened);

		sortByOpened = Settings.GetSortOpenedElements(getBaseContext());
		if (!sortByOpened) {
			return sortByNameLabel;

		} else
			return sortByOpenedLabel;
	}

	/**
	 * Check if an element is selected
	 * 
	 * @param elementID
	 *            Element identifier
	 * @return true if the element is selected
	 */
	public final Boolean isSelected(int elementID) {
		// Only key presence counts; the stored values are placeholders (restore puts 0). The int
		// argument is boxed to Integer, so keys must be Integer for a match.
		return selectedElements.containsKey(elementID);

	}

	/**
	 * Selected elements
	 */
	HashMap selectedElements;

	/**
	 * Creates and initializes Add Element Screen
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean smallIconsInRibbon;
		AppSetup.init(getBaseContext());
		setContentView(R.layout.add_element_screen);
		elementGrid = (GridView) findViewById(R.id.add_element_grid);
		groupGallery = (Gallery) findViewById(R.id.add_element_screen_group_gallery);
		SharedPreferences localPrefs;
		// Same preferences file as the main menu and the backup agent; the small-icons flag
		// defaults to false when absent.
		localPrefs = getSharedPreferences("com.evvobex.alchemyclassic_preferences",
				Context.MODE_PRIVATE);

		smallIconsInRibbon = localPrefs
				.getBoolean("SMALL_ICONS_IN_RIBBON", false);

		// The grid column width comes from one of two dimension resources, cast down to whole
		// pixels.
		if (smallIconsInRibbon) {

			elementGrid.setColumnWidth((int) getResources().getDimension(
					R.dimen.add_element_screen_grid_column_width_small_icons));
		} else {

			elementGrid.setColumnWidth((int) getResources().getDimension(
					R.dimen.add_element_screen_grid_column_width));
		}

		elementList = new ArrayList();
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present, and the codes array must be at least as long as the ids
		// array, because the loop walks the ids length and indexes both arrays by i.
		int[] elementIds = bundle.getIntArray("ELEMENT_IDS");
		String[] elementCodes = bundle.getStringArray("ELEMENT_CODES");
		for (int i = 0; i < elementIds.length; i++) {
			Element element = new Element(elementIds[i], elementCodes[i]);
			elementList.add(element);
		}

		gridAdapter = new ElementGridAdapter(this);
		groupAdapter = new ElementGroupAdapter(this, false);

		elementGrid.setAdapter(gridAdapter);
		groupGallery.setAdapter(groupAdapter);
		groupGallery.setCallbackDuringFling(false);

		// Starts empty on every creation; a saved selection is merged in later by
		// onRestoreInstanceState.
		selectedElements = new HashMap();

		final Window window = getWindow();

		// Keeps the soft keyboard hidden when the screen opens, even though it holds a search
		// field.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		elementGrid.setOnItemClickListener(new ElementItemClickListener(this));

		addElementButton = (Button) findViewById(R.id.add_element_screen_add_element_button);
		sortButton = (Button) findViewById(R.id.add_element_screen_sort_button);
		searchTextEdit = (AutoCompleteTextView) findViewById(R.id.add_element_screen_search_text_edit);

		sortButton.setText(getSortLabel());

		groupGallery
				.setOnItemSelectedListener(new GroupSelectListener(this));
		searchTextEdit.addTextChangedListener(new SearchTextWatcher(this));
		sortButton.setOnClickListener(new SortClickListener(this));
		addElementButton
				.setOnClickListener(new AddElementClickListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list is null when nothing was saved, so the loop is skipped. For a saved list [3, 7]
		// the map becomes {3=0, 7=0}, and isSelected(7) then returns true.
		ArrayList<Integer> localIDs = savedInstanceState
				.getIntegerArrayList("SELECTED_ELEMENTS");

		if (localIDs != null) {
			for (Integer elementID : localIDs) {
				selectedElements.put(elementID, 0);
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only the keys are saved, copied into a new list; their order follows HashMap iteration,
		// not the order of selection.
		outState.putIntegerArrayList("SELECTED_ELEMENTS", new ArrayList(
				selectedElements.keySet()));
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
