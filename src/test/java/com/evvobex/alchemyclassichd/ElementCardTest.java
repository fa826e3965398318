/*
 * Robolectric tests of the element card screen's recipe list and paid hints. Setup finds the first
 * recipe with an ingredient outside the base elements, so that recipe shows a hidden part on a
 * card opened as not yet known. Helpers open a card through intent extras, find that recipe's row,
 * open its tip dialog by clicking the row, and press dialog buttons, idling the main looper after
 * each. The hint test expects a start of 300 points, 35 for the group hint and 65 for the element
 * hint, as its checks show.
 */
package com.evvobex.alchemyclassichd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ElementCardTest {
	private Context context;
	private Resources res;
	private Quest recipe;
	private int hiddenId;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		res = context.getResources();
		ResourceLoader.ResetCache();
		// A recipe with an ingredient that a new game has not opened
		for (Quest q : ResourceLoader.LoadRecipes(res)) {
			for (int id : q.ingredients) {
				// The recipe == null check keeps the first match; the later loops still run but
				// change nothing.
				if (!ResourceLoader.GetDefaultElementsIds().contains(id) && recipe == null) {
					recipe = q;
					hiddenId = id;
				}
			}
		}
	}

	private ElementCardScreen openCard(int elementId, boolean opened) {
		Intent intent = new Intent(context, ElementCardScreen.class);
		intent.putExtra("ELEMENT_ID", elementId);
		intent.putExtra("IS_OPENED_ELEMENT", opened);
		// Each call builds a new activity, so reopening shows state saved by earlier actions.
		return Robolectric.buildActivity(ElementCardScreen.class, intent).setup().get();
	}

	private View recipeRow(ElementCardScreen card) {
		ListView list = (ListView) card.findViewById(R.id.element_card_scr_combination_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == recipe)
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("recipe not listed");
	}

	private String recipeText(ElementCardScreen card) {
		return ((TextView) recipeRow(card).findViewById(R.id.element_combination_row_text)).getText().toString();
	}

	private AlertDialog openTip(ElementCardScreen card) {
		recipeRow(card).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupThenElementHintSpendsPointsAndShowsMore() {
		int elementId = recipe.results.get(0);
		String hiddenName = ResourceLoader.LoadElements(res).get(hiddenId).getName();
		String groupName = ResourceLoader.FindGroup(res, hiddenId).getName();
		ElementCardScreen card = openCard(elementId, false);
		// A not-opened card hides the unknown ingredient behind a question mark.
		assertTrue(recipeText(card).contains("?"));

		click(openTip(card), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(300 - 35, PointsHelper.getPoints(context));
		// Reopening shows the group name in place of the question mark.
		card = openCard(elementId, false);
		assertTrue(recipeText(card).contains(groupName));
		assertFalse(recipeText(card).contains("?"));

		AlertDialog tip = openTip(card);
		// Once the group hint is bought, its button is gone from the next tip dialog.
		assertEquals(View.GONE, tip.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		click(tip, AlertDialog.BUTTON_POSITIVE);
		assertEquals(300 - 35 - 65, PointsHelper.getPoints(context));
		assertTrue(recipeText(card).contains(hiddenName));
		// A fresh card still shows the element name, so the hint was saved.
		assertTrue(recipeText(openCard(elementId, false)).contains(hiddenName));
	}

	@Test
	public void priceAbovePointsDisablesItsButton() {
		// Leaves 50 points: the 65-point element hint is out of reach, while the 35-point group
		// hint is not.
		PointsHelper.spendPoints(context, 300 - 50);
		AlertDialog tip = openTip(openCard(recipe.results.get(0), false));
		assertFalse(tip.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertTrue(tip.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
	}

	@Test
	public void openedCardShowsNameAndGroup() {
		Element element = ResourceLoader.LoadElements(res).get(hiddenId);
		ElementCardScreen card = openCard(hiddenId, true);
		assertEquals(element.getName(), ((TextView) card.findViewById(R.id.element_card_scr_element_name)).getText().toString());
		assertEquals(ResourceLoader.FindGroup(res, hiddenId).getName(),
				((TextView) card.findViewById(R.id.element_card_scr_group_name)).getText().toString());
		// An opened card hides the tip area.
		assertEquals(View.GONE, card.findViewById(R.id.element_card_scr_tip_container).getVisibility());
	}

	@Test
	public void secondCardReopensOnLastTab() {
		Intent intent = new Intent(context, ElementCardScreen2.class);
		intent.putExtra("ELEMENT_ID", hiddenId);
		intent.putExtra("IS_OPENED_ELEMENT", true);
		// A tab set on one instance must be remembered by a second instance built from the same
		// intent.
		Robolectric.buildActivity(ElementCardScreen2.class, intent).setup().get().getTabHost().setCurrentTab(1);
		assertEquals(1, Robolectric.buildActivity(ElementCardScreen2.class, intent).setup().get().getTabHost().getCurrentTab());
	}
}
