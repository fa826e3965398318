/*
 * Help activity that lists elements through an ElementListAdapter, with two radio buttons
 * switching between all elements and only unopened ones. onCreate loads elements and recipes
 * before building the adapter, and the adapter filter and the checked button both come from the
 * same show-only-not-opened setting. onStart reloads the adapter and notifies the list only when
 * Settings reports the element list as changed.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;

public class HelpScreen extends Activity {	
	ElementListAdapter elementAdapter;
	private RadioButton showAllElementsButton;
	private RadioButton showNotOpenedButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		AppSetup.init(getBaseContext());
		setContentView(R.layout.help_screen);
		
		ResourceLoader.LoadElements(getResources());
		ResourceLoader.LoadRecipes(getResources());

		ListView elementList = (ListView) findViewById(R.id.help_element_list_view);
		elementAdapter = new ElementListAdapter(this);
		elementAdapter.setShowNotOpenedOnly(Settings.GetShowOnlyNotOpenedElements(getBaseContext()));
		elementList.setAdapter(elementAdapter);
		
		showAllElementsButton = (RadioButton) findViewById(R.id.rbShowAllElements);
		showNotOpenedButton = (RadioButton) findViewById(R.id.rbShowNotOpenedElements);
		
		// The two buttons get opposite states, so exactly one starts checked.
		showAllElementsButton.setChecked(!Settings.GetShowOnlyNotOpenedElements(getBaseContext()));
		showNotOpenedButton.setChecked(Settings.GetShowOnlyNotOpenedElements(getBaseContext()));	
		
		showAllElementsButton.setOnClickListener(new ShowAllElementsClickListener(this));
		showNotOpenedButton.setOnClickListener(new ShowNotOpenedClickListener(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(Settings.GetElementListChanged(this)){
			elementAdapter.reload();
			elementAdapter.notifyDataSetChanged();
		}

	}
}
