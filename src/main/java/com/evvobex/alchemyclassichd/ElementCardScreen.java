/*
 * Shows one element's card: its name, group name, element and group images, and the list of its
 * combinations. The intent extras ELEMENT_ID and IS_OPENED_ELEMENT drive everything. Whether the
 * element is opened decides the tip container, the image and the share option. A tip dialog prices
 * element and group hints against the player's points, and a share dialog offers a link or a
 * combination. Code that opens the tip dialog must first set selectedIndex, because
 * onPrepareDialog reads the costs for that row from combinationAdapter. The gesture callbacks
 * consume no events.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvobex.alchemyclassic.legacy.ElementCombinationStatus;
import com.evvobex.alchemyclassic.legacy.PointsHelper;

import java.util.ArrayList;

public class ElementCardScreen extends Activity implements
		GestureDetector.OnGestureListener {

	/**
	 * Dialog ids for showDialog; the tip and share dialogs are told apart by these values.
	 */
	static final int TIP_DLG = 32;
	static final int SHARE_QUEST_DLG = 16;
	private static int FOUR_MINUTES_MILLIS = 1000 * 60 * 4;

	/**
	 * Unlike the menu's tracker use, this call is only null-checked.
	 */
	public static void trackClick(String button) {
		com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.trackEvent("Clicks", "Button", button);
		}
	}

	private int elementId;

	private TextView bannerClickAsk;
	private TextView surveyAskText;
	private ImageView surveyButton;
	/**
	 * Row of the combination list that the tip dialog prices; it is read on every preparation of
	 * that dialog.
	 */
	public int selectedIndex;
	public Quest selectedQuest;
	public ElementCombinationAdapter combinationAdapter;
	/**
	 * True when the player has opened the element: it hides the tip container, shows the real
	 * image and enables sharing the combination.
	 */
	private Boolean isOpened;

	public final int getElementId() {
		return elementId;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppSetup.init(getBaseContext());
		setContentView(R.layout.element_card_screen);
		Bundle bundle = getIntent().getExtras();
		// A local shadows the field here and is copied into it a few lines below.
		int elementId = bundle.getInt("ELEMENT_ID");
		isOpened = bundle.getBoolean("IS_OPENED_ELEMENT");
		this.elementId = elementId;

		LinearLayout tipContainer = (LinearLayout) findViewById(R.id.element_card_scr_tip_container);
		if (isOpened)
			tipContainer.setVisibility(View.GONE);
		else
			tipContainer.setVisibility(View.VISIBLE);

		ImageView elementImage = (ImageView) findViewById(R.id.element_card_scr_element_image);
		ImageView groupImage = (ImageView) findViewById(R.id.element_card_scr_element_group_image);
		TextView elementName = (TextView) findViewById(R.id.element_card_scr_element_name);
		TextView groupName = (TextView) findViewById(R.id.element_card_scr_group_name);

		bannerClickAsk = (TextView) findViewById(R.id.element_tip_dialog_textview_banner_click_ask);
		surveyAskText = (TextView) findViewById(R.id.element_tip_dialog_complete_survey_ask);
		surveyButton = (ImageView) findViewById(R.id.element_card_screen_survey_button);

		// The survey views may be absent from the layout, hence the null checks; when present they
		// always start hidden.
		if (surveyButton != null) {
			surveyButton
					.setOnClickListener(new SurveyClickListener(this));
			surveyButton.setVisibility(View.GONE);
		}

		if (surveyAskText != null)
			surveyAskText.setVisibility(View.GONE);

		if (surveyButton != null)
			surveyButton.setVisibility(View.GONE);
		if (bannerClickAsk != null) {
			bannerClickAsk.setVisibility(View.GONE);
		}

		// The element id is a key of the loaded catalog, so it must name a loaded element.
		Element element = ResourceLoader.GetAllElements().get(elementId);
		elementName.setText(element.getName());

		ArrayList groups = ResourceLoader
				.GetGroups(getResources());
		// Linear scan in which the first group whose map holds the id supplies the name; with no
		// match the fallback text stays.
		String name = "Undefined group";
		int i = 0;
		while (true) {
			if (i >= groups.size())
				break;
			ElementGroup group = (ElementGroup) groups.get(i);
			if (group.getElementMap().containsKey(elementId)) {
				name = group.getName();
				break;
			}
			i++;
		}
		groupName.setText(name);

		ElementGroup group = ResourceLoader
				.FindGroup(getResources(), elementId);
		int groupImageId = 0;
		if (group != null) {
			// The drawable name is built from the group code: "Fire Water" becomes
			// "group_fire_water". getIdentifier returns 0 when no such drawable exists, and then
			// the unknown-element image is used.
			String groupResourceName = "group_"
					+ group.getCode().toLowerCase().replace(" ", "_");
			groupImageId = getResources().getIdentifier(groupResourceName,
					"drawable", getPackageName());
		}
		int resourceId = R.drawable.element_unknown;
		if (groupImageId > 0)
			resourceId = groupImageId;
		groupImage.setImageResource(resourceId);

		if (isOpened) {
			// The same naming rule for elements: "Big Rock" becomes "element_big_rock". A missing
			// drawable gives the empty image, and an unopened element always shows the unknown
			// image.
			String elementResourceName = "element_"
					+ element.getCode().toLowerCase().replace(" ", "_");
			int elementImageId = getResources().getIdentifier(elementResourceName,
					"drawable", getPackageName());

			if (elementImageId <= 0) {
				elementImage
						.setImageResource(R.drawable.element_empty_image);
			} else {
				elementImage.setImageResource(elementImageId);
			}

		}

		else {
			elementImage.setImageResource(R.drawable.element_unknown);
		}

		combinationAdapter = new ElementCombinationAdapter(
				getBaseContext(), this, elementId);
		ListView reactionList = (ListView) findViewById(R.id.element_card_scr_combination_list);
		reactionList.setAdapter(combinationAdapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
			String title, message, caption_text, positive_caption;
			View layout;

			Dialog dialog = null;
			if (id == TIP_DLG) {

				Context mContext = getApplicationContext();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				layout = inflater.inflate(R.layout.element_tip_dialog,
						(ViewGroup) findViewById(R.id.element_tip_dialog_layout));

				AlertDialog.Builder builder;
				title = getResources().getString(
						R.string.game_screen_tip_dialog_title);
				caption_text = getResources().getString(R.string.close_text);
				positive_caption = getResources()
						.getString(R.string.element_text);

				String group_caption = getResources().getString(
						R.string.group_text);
				TextView textview_get_more_scores_link = (TextView) layout
						.findViewById(R.id.element_tip_dialog_textview_get_more_scores);

				TextView textview_banner_click_ask = (TextView) layout
						.findViewById(R.id.element_tip_dialog_textview_banner_click_ask);

				// The get-more link is shown only when premium elements exist; the banner prompt
				// is always hidden.
				boolean isPremiumElementsReleased = !PremiumElementSource
						.getPremiumElements().isEmpty();
				if (isPremiumElementsReleased) {
					Linkify.addLinks(textview_get_more_scores_link, Linkify.ALL);
					textview_get_more_scores_link
							.setOnClickListener(new GetMoreScoresClickListener(this));
				} else
					textview_get_more_scores_link.setVisibility(View.GONE);

				textview_banner_click_ask.setVisibility(View.GONE);

				builder = new AlertDialog.Builder(this);
				builder.setView(layout);
				builder.setTitle(title);
				// Positive buys the element hint, neutral buys the group hint, and negative only
				// closes.
				builder.setPositiveButton(positive_caption,
						new TipPositiveListener(this, mContext));
				builder.setNeutralButton(group_caption, new TipNeutralListener(
						this, mContext));
				builder.setNegativeButton(caption_text, new TipNegativeListener());
				dialog = builder.create();
			} else if (id == SHARE_QUEST_DLG) {
				MarketType market = MarketDetector.detect(this);
				String sharedUrl = null;
				// The shared link depends on the detected store.
				if (MarketType.GooglePlay == market)
					sharedUrl = "https://market.example/details?id=com.example.game";
				else
					sharedUrl = "http://social.example/ExampleGame";

				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				layout = inflater.inflate(R.layout.share_dialog,
						(ViewGroup) findViewById(R.id.share_dialog_layout));

				AlertDialog.Builder builder;

				title = getResources().getString(R.string.share_dialog_title);

				builder = new AlertDialog.Builder(this);
				builder.setView(layout);
				builder.setTitle(title);
				message = getResources().getString(
						R.string.share_dialog_share_link_text);
				positive_caption = getResources().getString(
						R.string.share_dialog_share_combination_text);

				builder.setNeutralButton(message, new ShareLinkListener(this,
						sharedUrl));
				builder.setPositiveButton(positive_caption,
						new ShareCombinationListener(this));
				dialog = builder.create();
			}

		// Builds the views now, so onPrepareDialog finds them even where it runs before the dialog
		// is created (Robolectric).
		if (dialog != null)
			dialog.create();
		return dialog;
	}

	/**
	 * Sends plain text through the system chooser, titled with the share dialog title.
	 */
	void share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.share_dialog_title)));
	}

	/**
	 * The gesture callbacks all return false, so no gesture is consumed here.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// This runs on every show, so the points, costs and button states are recomputed each
		// time.
		if (id == TIP_DLG) {

			AlertDialog alertDialog = (AlertDialog) dialog;

			Button positiveButton = alertDialog
					.getButton(DialogInterface.BUTTON_POSITIVE);
			Button neutralButton = alertDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			TextView textview_scores = (TextView) alertDialog
					.findViewById(R.id.element_tip_dialog_textview_scores);
			TextView textview_get_more_scores_link = (TextView) alertDialog
					.findViewById(R.id.element_tip_dialog_textview_get_more_scores);

			String premiumText = getResources().getString(
					R.string.game_screen_tip_dialog_get_more);
			textview_get_more_scores_link.setText(premiumText);
			Linkify.addLinks(textview_get_more_scores_link, Linkify.ALL);

			String pt = getResources().getString(
					R.string.game_screen_tip_dialog_scores);
			String scores_txt = pt + " - " + PointsHelper.getPoints(this);

			textview_scores.setText(scores_txt);

			// Both buttons are re-enabled first, so a state left from an earlier show does not
			// stick. With 100 points, an element cost of 150 and a group cost of 50, the positive
			// button is disabled and the neutral one stays enabled.
			neutralButton.setEnabled(true);
			positiveButton.setEnabled(true);
			int elementCost = 0, groupCost = 0;
			ElementCombinationStatus viewMode = combinationAdapter.getViewMode(this,
					selectedIndex);

			elementCost = combinationAdapter.getElementCost(this,
					selectedIndex);
			groupCost = combinationAdapter.getGroupCost(selectedIndex);

			// In group view the group button is hidden, though its cost is still checked and
			// shown.
			if (viewMode == ElementCombinationStatus.GroupView) {
				neutralButton.setVisibility(View.GONE);
			} else {
				neutralButton.setVisibility(View.VISIBLE);
			}

			if (groupCost > PointsHelper.getPoints(this))
				neutralButton.setEnabled(false);

			if (elementCost > PointsHelper.getPoints(this))
				positiveButton.setEnabled(false);

			String elementText = getResources().getString(R.string.element_text);
			String groupText = getResources().getString(R.string.group_text);
			// Button text joins the resource label and the cost, for example "<element label> -
			// 150".
			String s = elementText + " - " + elementCost;
			positiveButton.setText(s);

			s = groupText + " - " + groupCost;
			neutralButton.setText(s);

		}

		// The share texts are re-applied on each show; sharing the combination is allowed only for
		// opened elements.
		if (id == SHARE_QUEST_DLG) {
			Resources res = getResources();
			AlertDialog alertDialog = (AlertDialog) dialog;
			String shareDialogTitle = res.getString(R.string.share_dialog_title);
			String shareDialogInfoText = res
					.getString(R.string.share_dialog_info_text);
			String linkText = res.getString(R.string.share_dialog_share_link_text);
			String combinationText = res.getString(R.string.share_dialog_share_combination_text);

			TextView infoText = (TextView) alertDialog
					.findViewById(R.id.share_dialog_info_text);
			alertDialog.setTitle(shareDialogTitle);
			infoText.setText(shareDialogInfoText);
			alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(linkText);
			Button sharePositiveButton = alertDialog
					.getButton(DialogInterface.BUTTON_POSITIVE);
			sharePositiveButton.setText(combinationText);
			if (!isOpened) {
				sharePositiveButton.setEnabled(false);
			} else
				sharePositiveButton.setEnabled(true);

		}
	}

	protected void onResume() {
		super.onResume();
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
