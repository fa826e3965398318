/*
 * reload rebuilds the opened-id set and the element list from the loaded catalog, then sorts by
 * name. It runs at construction and whenever the filter changes. Each row shows the element's
 * name, its real image only once it is opened, and the recipe text from getRecipesText. That text
 * covers every recipe whose results contain the element.
 */
package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The help screen's list: every element (or only those not opened yet) by name, with the recipes
 * that make it; an ingredient not opened yet shows as unknown.
 */
public class ElementListAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<Element> items = new ArrayList<Element>();
	private final HashSet<Integer> openedIds = new HashSet<Integer>();
	private boolean showNotOpenedOnly;

	public ElementListAdapter(Activity activity) {
		this.activity = activity;
		reload();
	}

	public final void setShowNotOpenedOnly(boolean value) {
		showNotOpenedOnly = value;
		reload();
	}

	// Rebuilds the list from the catalog, in the current language and with the current discoveries.
	public final void reload() {
		// Names are loaded before the sort, so BY_NAME orders the list by the names in the current
		// language.
		ResourceLoader.LoadElementNames(activity.getResources());
		openedIds.clear();
		for (Element e : ResourceLoader.GetDiscoveredElements(activity)) {
			openedIds.add(e.getId());
		}
		items.clear();
		for (Element e : ResourceLoader.LoadElements(activity.getResources()).values()) {
			// With the filter off every element is kept; with it on, only ids missing from
			// openedIds remain.
			if (!showNotOpenedOnly || !openedIds.contains(e.getId())) {
				items.add(e);
			}
		}
		Collections.sort(items, Element.BY_NAME);
	}

	// One line per recipe, e.g. "Fire + ?".
	final String getRecipesText(Element element) {
		String unknown = activity.getString(R.string.help_screen_unknown_ingredient);
		StringBuilder text = new StringBuilder();
		for (Quest q : ResourceLoader.LoadRecipes(activity.getResources())) {
			if (!q.results.contains(element.getId())) {
				continue;
			}
			// A newline goes before every recipe except the first, so the text never ends with a
			// line break.
			if (text.length() > 0) {
				text.append('\n');
			}
			for (int i = 0; i < q.ingredients.size(); i++) {
				int id = q.ingredients.get(i);
				Element ingredient = ResourceLoader.GetAllElements().get(id);
				// An ingredient also shows as unknown when the catalog has no element for its id,
				// so no name is read from null.
				text.append(i > 0 ? " + " : "").append(openedIds.contains(id) && ingredient != null ? ingredient.getName() : unknown);
			}
		}
		// When no recipe makes the element, it is described as a base element.
		return text.length() > 0 ? text.toString() : activity.getString(R.string.help_screen_base_element);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.help_element_row, parent, false);
		}
		Element element = items.get(position);
		int res = 0;
		// An element not yet opened keeps the unknown image, but its name is still shown.
		if (openedIds.contains(element.getId())) {
			res = activity.getResources().getIdentifier("element_" + element.getCode().toLowerCase().replace(" ", "_"), "drawable", activity.getPackageName());
		}
		((ImageView) row.findViewById(R.id.help_row_image)).setImageResource(res > 0 ? res : R.drawable.element_unknown);
		((TextView) row.findViewById(R.id.help_row_name)).setText(element.getName());
		((TextView) row.findViewById(R.id.help_row_recipes)).setText(getRecipesText(element));
		return row;
	}
}
