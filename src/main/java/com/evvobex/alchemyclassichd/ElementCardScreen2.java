/*
 * Shows a two-tab card for one element: an info tab with its name, group, description and
 * pictures, and a tab that lists its combinations. onCreate loads the catalog and reads the
 * element id and opened flag from the launching intent. It then registers the activity itself as
 * the content factory for both tabs, so the tab host calls createTabContent once per tag. The
 * starting tab comes from Settings, and later tab changes go to a CardTabChangeListener.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

public class ElementCardScreen2 extends TabActivity implements TabHost.TabContentFactory {

	private String elementInfoTabTag =  "ELEMENT_INFO_TAB";
	private Boolean isOpened;
	private int elementId;

	String combinationsTabTag = "ELEMENT_COMBINATIONS_TAB";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup and catalog loading run before the extras are read, because the tab content
		// factory below reads from ResourceLoader.
		AppSetup.init(getBaseContext());
		ResourceLoader.LoadElements(this.getResources());

		Bundle extras = getIntent().getExtras();
		// Missing keys read as false and 0, so the intent must carry both extras for the card to
		// show a real element.
		isOpened = extras.getBoolean("IS_OPENED_ELEMENT");
		elementId = extras.getInt("ELEMENT_ID");

		TabHost tabHost = getTabHost();

		// The layout is attached straight to the host's tab content view, so the tab specs below
		// can be added to it.
		LayoutInflater.from(this).inflate(R.layout.element_card_screen2, tabHost.getTabContentView(), true);

		TabHost.TabSpec elementInfoSpec =  tabHost.newTabSpec(this.elementInfoTabTag);

		elementInfoSpec.setIndicator("", getResources().getDrawable(R.drawable.tab_description));
		// Both tabs use this activity as their factory; createTabContent tells them apart by tag.
		elementInfoSpec.setContent(this);

		TabHost.TabSpec combinationsSpec =  tabHost.newTabSpec(this.combinationsTabTag);
		combinationsSpec.setIndicator("", getResources().getDrawable(R.drawable.tab_combinations));
		combinationsSpec.setContent(this);

		tabHost.addTab(elementInfoSpec);
		tabHost.addTab(combinationsSpec);
		
		// The last chosen tab index is restored from Settings, so the card reopens on the tab the
		// user last used.
		tabHost.setCurrentTab(Settings.GetSelectedTabIndex(this));

		tabHost.setOnTabChangedListener(new CardTabChangeListener(this, this));
	}

	/**
	 * Returns the first group in loader order whose element map holds the id, or null if none
	 * does; an element listed in several groups takes the earliest one.
	 */
	private ElementGroup findGroupForElement(int elementId){
		ArrayList<ElementGroup> elementGroups = ResourceLoader.GetGroups(getResources());
		for(int i = 0; i < elementGroups.size(); i++){
			ElementGroup eg = elementGroups.get(i);
			if (eg.getElementMap().containsKey(elementId)){
				return eg;
			}
		}
		return null;
	}
	
	@Override
	public View createTabContent(String tag) {
		LayoutInflater inflater = getLayoutInflater();
		View v = null;
		// Tags are matched by exact string comparison against the two tag fields.
		if (tag.compareTo(this.elementInfoTabTag) == 0){
			v = inflater.inflate(R.layout.element_info_tab, null);
			ImageView elementImage = (ImageView)v.findViewById(R.id.element_card_scr_element_image);
			ImageView groupImage = (ImageView)v.findViewById(R.id.element_card_scr_element_group_image);
			TextView elementNameTV = (TextView)v.findViewById(R.id.element_card_scr_element_name);
			TextView groupNameTV = (TextView)v.findViewById(R.id.element_card_scr_group_name);
			TextView descriptionTV = (TextView)v.findViewById(R.id.element_card_scr_element_description);			
			
			// The lookup assumes GetAllElements() is keyed by element id.
			Element element = ResourceLoader.GetAllElements().get(this.elementId);
			
			elementNameTV.setText(element.getName());
			
			ElementGroup elGroup = findGroupForElement(this.elementId);
			// Shown when no group holds the element.
			String elGroupName = "Undefined group";
			if (elGroup != null){
				elGroupName = elGroup.getName();
			}

			groupNameTV.setText(elGroupName);
		
			String description = ResourceLoader.GetDescription(this.elementId);
			// A null description leaves whatever text the layout already has.
			if(description!=null){
				descriptionTV.setText(description);
			}
			
			int res_image = 0;
			if (this.isOpened){
				// Picture names come from the code name, lower-cased with spaces turned into
				// underscores: "Fire Water" becomes "element_fire_water". getIdentifier returns 0
				// when no such drawable exists, which selects the empty image.
				String imageName = "element_" + element.getCodeName().toLowerCase().replace(" ", "_");
				res_image = getResources().getIdentifier(imageName, "drawable", getPackageName());
				if (res_image <= 0){
					elementImage.setImageResource(R.drawable.element_empty_image);					
				} else {
					elementImage.setImageResource(res_image);
				}
			}
			else
			{
				// An element that is not opened always shows the unknown picture, even when
				// artwork for it exists.
				elementImage.setImageResource(R.drawable.element_unknown);
			}

			res_image = 0;
			elGroup = findGroupForElement(this.elementId);
			if (elGroup != null){
				String groupImageName = "group_" + elGroup.getCodeName().toLowerCase().replace(" ", "_");
				res_image = getResources().getIdentifier(groupImageName, "drawable", getPackageName());
			}

			// Both a missing group and a missing group drawable leave res_image at 0, so both show
			// the unknown picture.
			if (res_image <= 0){
				groupImage.setImageResource(R.drawable.element_unknown);					
			} else {
				groupImage.setImageResource(res_image);
			}			
			
			
		}
		else if (tag.compareTo(this.combinationsTabTag) == 0){
			v = inflater.inflate(R.layout.element_combinations_tab, null);
			((ListView) v.findViewById(R.id.element_card_scr_combination_list))
					.setAdapter(new ElementCombinationAdapter(this, this, this.elementId));
			
		}
		else
		{
			// Any other tag gets a bare info layout with no element data filled in.
			v = inflater.inflate(R.layout.element_info_tab, null);
		}
		

		return v;
	}
}
