/*
 * At construction, collects every recipe whose results include the given element and a snapshot of
 * the discovered ids. Neither list is refreshed afterwards, so a discovery made while the adapter
 * lives does not show in it. How a row looks depends on the combination's stored status in
 * PointsHelper. buyHint changes that status after spending points, then redraws. Rows take clicks
 * only when the activity is an ElementCardScreen. A click stores the row's index and recipe on
 * that screen, then opens a tip or share dialog.
 */
package com.evvobex.alchemyclassichd;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.ElementCombinationStatus;
import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import java.util.ArrayList;

/**
 * The recipes that make one element. An ingredient shows once it is opened or its combination's
 * element hint is bought; a bought group hint shows its group. Rows open the card's dialogs.
 */
public class ElementCombinationAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final Activity activity;
	private final Element element;
	private final ArrayList<Quest> combinations = new ArrayList<Quest>();
	/**
	 * Ids discovered when the adapter was built; they decide which ingredients show their real
	 * name and image.
	 */
	private final ArrayList<Integer> openedIds = new ArrayList<Integer>();

	public ElementCombinationAdapter(Context context, Activity activity, int elementId) {
		this.context = context;
		this.activity = activity;
		// getElementName depends on this lookup finding the id.
		element = ResourceLoader.LoadElements(context.getResources()).get(elementId);
		for (Quest q : ResourceLoader.LoadRecipes(context.getResources())) {
			if (q.results.contains(elementId))
				combinations.add(q);
		}
		for (Element e : ResourceLoader.GetDiscoveredElements(activity))
			openedIds.add(e.getId());
	}

	public int getCount() {
		return combinations.size();
	}

	public Object getItem(int position) {
		return combinations.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public ElementCombinationStatus getViewMode(Context context, int index) {
		return PointsHelper.getCombinationStatus(context, combinations.get(index).getKey());
	}

	public int getElementCost(Context context, int index) {
		return PointsHelper.getElementCost(getViewMode(context, index));
	}

	/**
	 * The index is not used; every group hint has the same price.
	 */
	public int getGroupCost(int index) {
		return PointsHelper.getGroupCost();
	}

	/**
	 * Spends the hint's price and stores the combination's new status; nothing happens when the
	 * points do not cover the price.
	 */
	public void buyHint(Context context, int index, ElementCombinationStatus status) {
		// A GroupView purchase costs getGroupCost. Any other status is priced by getElementCost
		// from the combination's current status, not from the status being bought.
		int cost = status == ElementCombinationStatus.GroupView ? getGroupCost(index) : getElementCost(context, index);
		// Equal points are enough: with 10 points a cost of 10 goes through, while a cost of 11
		// returns.
		if (cost > PointsHelper.getPoints(context))
			return;
		PointsHelper.spendPoints(context, cost);
		PointsHelper.setCombinationStatus(context, combinations.get(index).getKey(), status);
		notifyDataSetChanged();
	}

	/**
	 * Only ElementView reveals everything. Under any other status, one ingredient not yet opened
	 * keeps the combination hidden, even after a group hint.
	 */
	public boolean hidesIngredient(int index) {
		if (getViewMode(context, index) == ElementCombinationStatus.ElementView)
			return false;
		for (int id : combinations.get(index).ingredients) {
			if (!openedIds.contains(id))
				return true;
		}
		return false;
	}

	public String getElementName() {
		return element.getName();
	}

	public String getIngredientsText(Context context, Quest q) {
		ElementCombinationStatus status = PointsHelper.getCombinationStatus(context, q.getKey());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < q.ingredients.size(); i++) {
			if (i > 0)
				text.append(" + ");
			int id = q.ingredients.get(i);
			ElementGroup group = ResourceLoader.FindGroup(context.getResources(), id);
			// An opened ingredient shows its name under any status. Under GroupView, an ingredient
			// with no group falls back to the unknown text.
			if (status == ElementCombinationStatus.ElementView || openedIds.contains(id))
				text.append(ResourceLoader.GetAllElements().get(id).getName());
			else if (status == ElementCombinationStatus.GroupView && group != null)
				text.append(group.getName());
			else
				text.append(context.getString(R.string.card_unknown_ingredient));
		}
		return text.toString();
	}

	private int getIngredientImage(int id, ElementCombinationStatus status) {
		String name = null;
		ElementGroup group = ResourceLoader.FindGroup(context.getResources(), id);
		if (status == ElementCombinationStatus.ElementView || openedIds.contains(id))
			name = "element_" + ResourceLoader.GetAllElements().get(id).getCode();
		else if (status == ElementCombinationStatus.GroupView && group != null)
			name = "group_" + group.getCode();
		// getIdentifier gives 0 for a missing drawable, which leads to the unknown image. Names
		// are lowercased with spaces turned to underscores, so a code "Hot Dog" looks up
		// element_hot_dog.
		int resId = name == null ? 0 : context.getResources().getIdentifier(
				name.toLowerCase().replace(" ", "_"), "drawable", context.getPackageName());
		return resId > 0 ? resId : R.drawable.element_unknown;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_combination_row, parent, false);
		Quest q = combinations.get(position);
		ElementCombinationStatus status = getViewMode(context, position);
		LinearLayout images = (LinearLayout) row.findViewById(R.id.element_combination_row_images);
		// A recycled row still holds its previous images, so they are removed before this
		// combination's images are added.
		images.removeAllViews();
		int size = context.getResources().getDimensionPixelSize(R.dimen.card_combination_image_size);
		for (int id : q.ingredients) {
			ImageView image = new ImageView(parent.getContext());
			image.setImageResource(getIngredientImage(id, status));
			images.addView(image, new LinearLayout.LayoutParams(size, size));
		}
		((TextView) row.findViewById(R.id.element_combination_row_text)).setText(getIngredientsText(context, q));
		// The position tag is how onClick finds which combination was tapped.
		row.setTag(position);
		if (activity instanceof ElementCardScreen)
			row.setOnClickListener(this);
		return row;
	}

	// A combination that still hides something offers hints, any other one sharing.
	public void onClick(View v) {
		ElementCardScreen screen = (ElementCardScreen) activity;
		// The tag is the position set in getView. The selection is stored before the dialog is
		// created, so the dialog is built for this row.
		screen.selectedIndex = (Integer) v.getTag();
		screen.selectedQuest = combinations.get(screen.selectedIndex);
		int id = hidesIngredient(screen.selectedIndex) ? ElementCardScreen.TIP_DLG : ElementCardScreen.SHARE_QUEST_DLG;
		// Built anew each time, so it is prepared for this combination also where a kept dialog is
		// not prepared again (Robolectric).
		screen.removeDialog(id);
		screen.showDialog(id);
	}
}
