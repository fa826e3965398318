package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ribbon: the discovered elements of one group (0 or Settings.AllElementsGroupId for all),
 * optionally by first letter; with showHidden, also the group's elements that the discovered
 * ones can make, shown unknown and marked hidden.
 */
public class ElementGridAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<Element> items = new ArrayList<Element>();
	private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public ElementGridAdapter(Activity activity) {
		this.activity = activity;
		// Decodes at the image's own pixel size, without density scaling.
		decodeOptions.inScaled = false;
		// Only the ribbon shows the hidden elements; the add screen lists what can be added.
		setFilter(0, "", Boolean.valueOf(activity instanceof GameScreen));
	}

	public final Activity getActivity() {
		return activity;
	}

	public final void setFilter(int groupId, String letter, Boolean showHidden) {
		// The list is rebuilt without notifying; callers must refresh the view themselves.
		items.clear();
		boolean allGroups = groupId == 0 || groupId == Settings.AllElementsGroupId;
		// A null letter means no filter, and an empty prefix matches every name; matching ignores
		// case.
		String prefix = letter == null ? "" : letter.toLowerCase();
		ArrayList<Element> discovered = ResourceLoader.GetDiscoveredElements(activity);
		HashMap<Integer, Element> known = new HashMap<Integer, Element>();
		// Discovered elements come first, in discovery order, and hidden ones after them.
		for (Element e : discovered) {
			known.put(e.getId(), e);
			if ((allGroups || e.getGroupId() == groupId) && e.getName().toLowerCase().startsWith(prefix)) {
				items.add(e);
			}
		}
		if (showHidden.booleanValue()) {
			// Hidden elements are filtered by group only, not by letter.
			for (Element e : ResourceLoader.GetAllElements().values()) {
				if (!known.containsKey(e.getId()) && (allGroups || e.getGroupId() == groupId)
						&& ResourceLoader.IsObtainable(e.getId(), known)) {
					// This marks the catalog's shared object itself, and nothing here sets it back
					// to FALSE.
					e.hidden = Boolean.TRUE;
					items.add(e);
				}
			}
		}
		// The add screen lists by name unless sorting by opened order is chosen.
		if (activity instanceof AddElementScreen && !Settings.GetSortOpenedElements(activity)) {
			java.util.Collections.sort(items, Element.BY_NAME);
		}
	}

	// Pressing a discovered element starts dragging it onto the board.
	public final void onItemPressed(Element element, View view) {
		if (activity instanceof GameScreen) {
			((GameScreen) activity).startDragElement(element, view);
		}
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
		// The element id serves as item id.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemLinearLayout view = (GridItemLinearLayout) convertView;
		if (view == null) {
			view = (GridItemLinearLayout) LayoutInflater.from(activity).inflate(R.layout.element_grid_item, parent, false);
		}
		Element element = items.get(position);
		view.bind(element, this);
		ImageView image = (ImageView) view.findViewById(R.id.element_grid_item_image);
		TextView name = (TextView) view.findViewById(R.id.element_grid_item_name);
		// The recycled view's old image is released before a new one is set.
		ImageHelper.release(image);
		int res = 0;
		if (!element.hidden.booleanValue()) {
			// A hidden element never looks up its image, so it always shows the unknown one.
			res = activity.getResources().getIdentifier("element_" + element.getCode().toLowerCase().replace(" ", "_"), "drawable", activity.getPackageName());
		}
		Bitmap bitmap = ImageHelper.decode(res > 0 ? res : R.drawable.element_unknown, activity, decodeOptions);
		image.setImageBitmap(bitmap);
		name.setText(element.hidden.booleanValue() ? "?" : element.getName());
		// The add screen's items show whether they are selected.
		if (activity instanceof AddElementScreen) {
			// Resource 0 clears the background a recycled view may still carry.
			view.setBackgroundResource(((AddElementScreen) activity).isSelected(element.getId()).booleanValue() ? R.color.add_element_selected_background : 0);
		}
		return view;
	}
}
