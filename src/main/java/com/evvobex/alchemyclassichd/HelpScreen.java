package com.evvobex.alchemyclassichd;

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
		AppSetup.applyLocale(getBaseContext());
		setContentView(R.layout.help_screen);
		
		ElementCatalog.loadElements();
		getResources();
		ElementCatalog.loadCombinations();

		ListView elementList = (ListView) findViewById(R.id.help_element_list_view);
		elementAdapter = new ElementListAdapter(this);
		elementAdapter.setShowNotOpenedOnly(GamePrefs.isShowNotOpenedOnly(getBaseContext()));
		elementList.setAdapter(elementAdapter);
		
		showAllElementsButton = (RadioButton) findViewById(R.id.rbShowAllElements);
		showNotOpenedButton = (RadioButton) findViewById(R.id.rbShowNotOpenedElements);
		
		showAllElementsButton.setChecked(!GamePrefs.isShowNotOpenedOnly(getBaseContext()));
		showNotOpenedButton.setChecked(GamePrefs.isShowNotOpenedOnly(getBaseContext()));	
		
		showAllElementsButton.setOnClickListener(new ShowAllElementsClickListener(this));
		showNotOpenedButton.setOnClickListener(new ShowNotOpenedClickListener(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(GamePrefs.hasChanges(this)){
			elementAdapter.reload();
			elementAdapter.notifyDataSetChanged();
		}

	}
}
