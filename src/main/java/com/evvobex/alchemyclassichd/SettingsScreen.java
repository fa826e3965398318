/*
 * Settings activity that shows the language, ribbon and game icon sizes, and three toggles, each
 * first set from stored values and then bound to a listener that handles changes. Language choices
 * go into a spinner whose first entry is a default option with no code, followed by the languages
 * ResourceLoader returns. Icon sizes are read straight from a private shared preferences file,
 * while the other values come through Settings. updateTexts refreshes the captions after resources
 * are reloaded.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsScreen extends Activity {
	CheckBox soundEffectsCheckBox;
	CheckBox animationEffectsCheckBox;
	CheckBox onlyNewCombinationsCheckBox;
	private Spinner languageSpinner;
	private Spinner ribbonIconSizeSpinner;
	private Spinner gameIconSizeSpinner;
	TextView languageLabel;
	
	/**
	 * Stored SMALL_ICONS_IN_RIBBON value; true selects ribbon spinner position 0.
	 */
	boolean smallIconsInRibbon;
	/**
	 * Stored GAME_ICONS_SIZE value, used directly as the game spinner position, with a default of
	 * 1.
	 */
	int gameIconsSize;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		AppSetup.init(getBaseContext());
		setContentView(R.layout.settings_screen);
		
		ArrayAdapter<LanguageOption> aa = new ArrayAdapter<LanguageOption>(this, android.R.layout.simple_spinner_item); 
		int selectedLanguage = 0; //default value
		String defaultCaption = getResources().getString(R.string.settings_screen_default_language);
		// The default entry takes position 0 with a null code, which shifts every loaded language
		// down by one position in the spinner.
		aa.add(new LanguageOption(0, null, defaultCaption));
		String appLanguage = Settings.GetLanguageCode(getApplicationContext());
		for(int i = 0; i < ResourceLoader.GetLanguages(getResources()).size(); ++i)
		{
			LanguageOption l = ResourceLoader.GetLanguages(getResources()).get(i);
			// The match ignores case and skips null codes, and language index i maps to spinner
			// position i + 1, so a match at i = 2 selects position 3. Without a match the default
			// entry stays selected, and with several matches the last one wins.
			if(l.getCode() != null && appLanguage != null && l.getCode().compareToIgnoreCase(appLanguage)==0)
			{
				selectedLanguage = i + 1;
			}
			aa.add(l);
		}
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Ribbon options are small then normal, at positions 0 and 1, and the game options below
		// add big at position 2.
		ArrayAdapter<String> ribbonSpinarArray = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);				
		String ribbonIconOption = getResources().getString(R.string.settings_screen_spinner_option_small);
		ribbonSpinarArray.add(ribbonIconOption);
		ribbonIconOption = getResources().getString(R.string.settings_screen_spinner_option_normal);
		ribbonSpinarArray.add(ribbonIconOption);
		ribbonSpinarArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> gameSpinarArray = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);				
		String gameIconOption = getResources().getString(R.string.settings_screen_spinner_option_small);		
		gameSpinarArray.add(gameIconOption);
		gameIconOption = getResources().getString(R.string.settings_screen_spinner_option_normal);
		gameSpinarArray.add(gameIconOption);
		gameIconOption = getResources().getString(R.string.settings_screen_spinner_option_big);
		gameSpinarArray.add(gameIconOption);
		gameSpinarArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		soundEffectsCheckBox = (CheckBox) findViewById(R.id.settings_dialog_cb_sound_effects);
		animationEffectsCheckBox = (CheckBox) findViewById(R.id.settings_dialog_cb_animation_effects);
		onlyNewCombinationsCheckBox = (CheckBox) findViewById(R.id.settings_dialog_cb_only_new_combinations);		
		languageSpinner = (Spinner) findViewById(R.id.settings_screen_languages_spinner);
		languageLabel = (TextView) findViewById(R.id.settings_screen_text_view_language);
		
		ribbonIconSizeSpinner = (Spinner) findViewById(R.id.settings_screen_ribbon_icon_size_spinner);
		gameIconSizeSpinner = (Spinner) findViewById(R.id.settings_screen_game_icon_size_spinner);
		
		languageSpinner.setAdapter(aa);
		languageSpinner.setSelection(selectedLanguage);
		
		
		//Icon Size
		SharedPreferences mSettings = this.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE);
		// A missing key yields the normal sizes: ribbon false selects position 1, and game 1
		// selects position 1.
		smallIconsInRibbon = mSettings.getBoolean("SMALL_ICONS_IN_RIBBON", false);
		gameIconsSize = mSettings.getInt("GAME_ICONS_SIZE", 1);
		ribbonIconSizeSpinner.setAdapter(ribbonSpinarArray);
		ribbonIconSizeSpinner.setSelection(smallIconsInRibbon==true ? 0:1);
		gameIconSizeSpinner.setAdapter(gameSpinarArray);
		gameIconSizeSpinner.setSelection(gameIconsSize);
		
		
		
		soundEffectsCheckBox.setChecked(Settings.GetPlaySoundEffects(getApplicationContext()));
		animationEffectsCheckBox.setChecked(Settings.GetPlayAnimation(getApplicationContext()));
		onlyNewCombinationsCheckBox.setChecked(Settings.GetOnlyNewCombinations(getApplicationContext()));
		
		// Listeners are attached only after each control holds its stored value.
		soundEffectsCheckBox.setOnClickListener(new SoundCheckListener(this));		
		onlyNewCombinationsCheckBox.setOnClickListener(new OnlyNewCombinationsListener(this));		
		animationEffectsCheckBox.setOnClickListener(new AnimationCheckListener(this));
		languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
		
		//Icon size for game and ribbon
		ribbonIconSizeSpinner.setOnItemSelectedListener(new RibbonSizeSelectedListener(this));
		gameIconSizeSpinner.setOnItemSelectedListener(new GameSizeSelectedListener(this));
		
	}
	
	// Reloads the language resources and refreshes the captions of this screen
	void updateTexts() {
		// Runs the same AppSetup.init as onCreate before any string is read, then reloads element
		// names; only the language label and the three checkbox captions are read again, and the
		// spinner entries keep the captions built in onCreate.
		AppSetup.init(getBaseContext());
		ResourceLoader.LoadElementNames(getResources());
		String languageCaption = getResources().getString(R.string.settings_screen_language);
		String soundCaption = getResources().getString(R.string.settings_screen_sound_enabled);
		String animationCaption = getResources().getString(R.string.settings_screen_animation_enabled);
		String onlyNewCombinationsCaption = getResources().getString(R.string.settings_screen_only_new_combinations);
		languageLabel.setText(languageCaption);
		onlyNewCombinationsCheckBox.setText(onlyNewCombinationsCaption);
		animationEffectsCheckBox.setText(animationCaption);
		soundEffectsCheckBox.setText(soundCaption);
	}
	
}
