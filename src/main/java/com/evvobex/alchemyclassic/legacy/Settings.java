/*
 * Wraps one private SharedPreferences store, named by COMMON_SETTINGS_NAME, behind static
 * getter/setter pairs for game options, screen state and one-off dialog flags. Each accessor
 * reopens the store from the Context or Activity it is given, and each setter writes through an
 * editor with a synchronous commit. Getters fall back to a per-key default when nothing has been
 * stored yet, which is how first-launch behaviour comes about. ResetProgress chains several steps:
 * it calls ResourceLoader reset methods, removes per-element hint keys from this store and
 * combination-tip keys from the PointsHelper store, raises the element-list-changed flag, then has
 * ResourceLoader prepare the elements again.
 */
package com.evvobex.alchemyclassic.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * All members are static, so callers use the class name and no instance carries state.
 */
public class Settings
{
	/**
	 * Name of the preferences file every accessor opens; MODE_PRIVATE keeps it readable only by
	 * this app.
	 */
	public static final String COMMON_SETTINGS_NAME = "com.evvobex.alchemyclassic_preferences";
	
	public static final String KEY_CONVERTER = "00000000-0000-0000-0000-000000000000";
	
	public static final int GOOGLE_ANALYTICS_DISPATCH_INTERVAL = 5000;
	public static final String GOOGLE_ANALYTICS_UA = "UA-00000000-0";
	
	public static final String POLLFISH_LAST_SHOWED_TIME = "POLLFISH_LAST_SHOWED_TIME";
	/**
	 * Key names for the private accessors; they are non-final, so reassigning one would move its
	 * setting to a different stored key and leave the old value behind.
	 */
	private static String GAME_TIME = "GAME_TIME";
	private static String COUNT_GAME_TIME = "COUNT_GAME_TIME";
	/**
	 * Public and non-final, and the stored key string has a suffix that the field name lacks; the
	 * getter and setter read this field at call time, so both follow any reassignment.
	 */
	public static String SHOW_ABOUT_FOR_FIRST = "SHOW_ABOUT_FOR_FIRST_10";
	private static String PLAY_SOUND_EFFECTS = "PLAY_SOUND_EFFECTS";
	private static String PLAY_ANIMATION = "PLAY_ANIMATION";
	private static String GET_OPENED_ELEMENTS_FROM_FILE = "GET_OPENED_ELEMENTS_FROM_FILE";
	private static String ONLY_NEW_COMBINATIONS = "ONLY_NEW_COMBINATIONS";
	private static String LATEST_OPENED_COMBINATION = "LATEST_OPENED_COMBINATION";
	private static String OPENED_ELEMENTS_TRACK = "OPENED_ELEMENTS_TRACK";

	public static final String DOWNLOAD_FROM_SAMSUNG_DIALOG_SHOWN = "DOWNLOAD_FROM_SAMSUNG_DIALOG_SHOWN";
	
	public static final String ASK_RATING_DIALOG_SHOWN = "ASK_RATING_DIALOG_SHOWN";
	public static final String ASK_FB_LIKE_DIALOG_SHOWN = "ASK_FB_LIKE_DIALOG_SHOWN";
	
	private static String LANGUAGE_CODE = "LANGUAGE_CODE";
	
	private static String GAME_SCREEN_SELECTED_GROUP = "GAME_SCREEN_SELECTED_GROUP";
	private static String ELEMENT_CARD_SELECTED_TAB = "ELEMENT_CARD_SELECTED_TAB";
	
	/**
	 * Public, non-final numbers with no use inside this class; any code can reassign them at run
	 * time.
	 */
	public static long MaxGameTime = 999999999;
	
	public static int AllElementsGroupId = -2;
	public static long ElementsCountPosition = 1000000000;
	
	public static long GetGameScreenSelectedGroupId(Context context)
	{
		// Yields 0 when no group has been stored yet.
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(GAME_SCREEN_SELECTED_GROUP, 0);
	}
	
	public static void SetGameScreenSelectedGroupId(Context context, long value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(GAME_SCREEN_SELECTED_GROUP, value);
	    // commit() writes to disk synchronously on the calling thread and returns a success flag
	    // that this setter discards.
	    editor.commit();
	}
	
	public static int GetSelectedTabIndex(Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Yields tab 0 when nothing has been stored.
		return settings.getInt(ELEMENT_CARD_SELECTED_TAB, 0);
	}
	
	public static void SetSelectedTabIndex(Context context, int value){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(ELEMENT_CARD_SELECTED_TAB, value);
	    editor.commit();
	}
	
	public static Boolean CountGameTime(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to false, so counting stays off until something stores true.
		return settings.getBoolean(COUNT_GAME_TIME, false);
	}
	
	/**
	 * putBoolean takes a primitive, so passing a null Boolean throws NullPointerException on
	 * unboxing; the same holds for every Boolean-typed setter here.
	 */
	public static void SetCountGameTime(Context context, Boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(COUNT_GAME_TIME, value);
	    editor.commit();
	}
	
	public static long GetGameTime(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(GAME_TIME, 0);
	}
	
	public static void ResetGameTime(Context context){
		// Goes through SetGameTime, so the zero is committed at once; note that SetGameTime takes
		// the value before the Context.
		SetGameTime(0, context);
	}
	
	public static void SetGameTime(long value, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(GAME_TIME, value);
	    editor.commit();
	}
	
	public static Boolean GetShowAboutForFirst(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so on a fresh install this reads true until something stores false.
		return settings.getBoolean(SHOW_ABOUT_FOR_FIRST, true);
	}
	
	public static void SetShowAboutForFirst(Boolean value, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SHOW_ABOUT_FOR_FIRST, value);
	    editor.commit();
	}
	
	public static Boolean HasSoundState(Context context)
	{
		// Tells a stored value apart from none at all, which GetPlaySoundEffects cannot do because
		// it returns true in both the unset and the stored-true case.
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.contains(PLAY_SOUND_EFFECTS);
	}
	
	public static Boolean GetPlaySoundEffects(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when the key is absent.
		return settings.getBoolean(PLAY_SOUND_EFFECTS, true);
	}
	
	public static void SetPlaySoundEffects(Boolean value, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(PLAY_SOUND_EFFECTS, value);
	    editor.commit();
	}
	
	public static Boolean GetPlayAnimation(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(PLAY_ANIMATION, true);
	}
	
	public static void SetPlayAnimation(Boolean value, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(PLAY_ANIMATION, value);
	    editor.commit();
	}
	
	public static Boolean GetOnlyNewCombinations(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to false when the key is absent.
		return settings.getBoolean(ONLY_NEW_COMBINATIONS, false);
	}
	
	/**
	 * Writes the same key GetOnlyNewCombinations reads, despite the singular name.
	 */
	public static void SetOnlyNewCombination(Boolean value, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(ONLY_NEW_COMBINATIONS, value);
	    editor.commit();
	}
	
	public static String GetLanguageCode(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Yields null until a code has been stored.
		return settings.getString(LANGUAGE_CODE, null);
	}
	
	public static void SetLanguageCode(String value, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // Android treats putString with a null value like remove, so passing null makes
	    // GetLanguageCode return null again.
	    editor.putString(LANGUAGE_CODE, value);
	    editor.commit();
	}

	public static boolean IsAndroid15Version(){

		// Build.VERSION.SDK is the API level as a string, and compareTo returns 0 only for an
		// exact match, so "3" passes while "03" or "30" would not.
		String osVersion = Build.VERSION.SDK;
		return osVersion.compareTo("3") == 0; //3 - Android 1.5
	}
	
	/**
	 * Public, non-final key names with no accessor in this class.
	 */
	public static String FOR_EXPLORATION_ELEMENTS = "FOR_EXPLORATION_ELEMENTS";
	public static String SCREEN_ELEMENTS = "SCREEN_ELEMENTS";
	
	private static String SHOW_ONLY_NOT_OPENED_ELEMENTS = "SHOW_ONLY_NOT_OPENED_ELEMENTS";
	
	public static boolean GetShowOnlyNotOpenedElements(Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when the key is absent.
		return settings.getBoolean(SHOW_ONLY_NOT_OPENED_ELEMENTS, true);
	}
	
	public static void SetShowOnlyNotOpenedElements(boolean value, Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SHOW_ONLY_NOT_OPENED_ELEMENTS, value);
	    editor.commit();
	}
	
	private static String SORT_OPENED_ELEMENTS = "SORT_OPENED_ELEMENTS";
	
	public static boolean GetSortOpenedElements(Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when the key is absent.
		return settings.getBoolean(SORT_OPENED_ELEMENTS, true);
	}
	
	public static void SetSortOpenedElements(boolean value, Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SORT_OPENED_ELEMENTS, value);
	    editor.commit();
	}
	
	private static String SHOW_QUICK_GUIDE_DIALOG = "SHOW_QUICK_GUIDE_DIALOG";
	
	// Returns true only once; the flag is cleared on first read
	public static boolean GetShowQuickGuideDialog(Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		boolean showDialog = settings.getBoolean(SHOW_QUICK_GUIDE_DIALOG, true);
		// The false is committed before returning, so any later call reads false even if the
		// caller never shows the dialog; calling SetShowQuickGuideDialog(true, context) makes it
		// return true once more.
		if(showDialog)
			SetShowQuickGuideDialog(false, context);
		return showDialog;
	}
	
	public static void SetShowQuickGuideDialog(boolean value, Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SHOW_QUICK_GUIDE_DIALOG, value);
	    editor.commit();
	}
	
	public static boolean GetUserUlockedElements(Context context)
	{
		// USER_UNLOCKED_ELEMENTS is declared further down; static initializers run when the class
		// loads, before any method can execute, so its position does not matter. Defaults to
		// false.
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(USER_UNLOCKED_ELEMENTS, false);
	}
	public static void SetUserUnlockedElements(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(USER_UNLOCKED_ELEMENTS, value);
	    editor.commit();
	}
	public static String USER_UNLOCKED_ELEMENTS = "USER_UNLOCKED_ELEMENTS";
	
	/**
	 * Public, non-final key names with no accessor in this class.
	 */
	public static String JUST_OPENED_ELEMENTS = "JUST_OPENED_ELEMENTS";
	public static String OPENED_ELEMENTS = "OPENED_ELEMENTS";
	public static String OLD_USER = "OLD_USER";
	
	public static boolean GetUseChristmasTheme(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to false; USE_CHRISTMAS_THEME is declared below and is initialized at class
		// load like the other keys.
		return settings.getBoolean(USE_CHRISTMAS_THEME, false);
	}
	public static void SetUseChristmasTheme(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(USE_CHRISTMAS_THEME, value);
	    editor.commit();
	}
	public static String USE_CHRISTMAS_THEME = "USE_CHRISTMAS_THEME";
	
	public static int GetOpenedElementsTrack(Context context, int user){
		
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Yields 0 when this user has no entry.
		return settings.getInt(GetOpenedElementsTrackKey(user), 0);
	}
	
	public static void SetOpenedElementsTrack(Context context, int user){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // The value stored is the user number itself, so after SetOpenedElementsTrack(context, 7)
	    // the getter returns 7; for user 0 the stored value equals the default, so set and unset
	    // read the same.
	    editor.putInt(GetOpenedElementsTrackKey(user), user);
	    editor.commit();
	}
	
	private static String GetOpenedElementsTrackKey(int user){
		// Builds one key per user: user 7 gives "OPENED_ELEMENTS_TRACK_1_7" and user -3 gives
		// "OPENED_ELEMENTS_TRACK_1_-3".
		return OPENED_ELEMENTS_TRACK + "_" + "1" + "_" + Integer.toString(user);
	}
	
	public static String GetLatestOpenedCombination(Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Yields null when no combination has been stored.
		return settings.getString(LATEST_OPENED_COMBINATION, null);
	}
	
	public static void SetLatestOpenedCombiantion(Context context, String combination){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // A null combination removes the key, so the getter returns null afterwards.
	    editor.putString(LATEST_OPENED_COMBINATION, combination);
	    editor.commit();
	}
	
	public static Boolean GetOpenedElementsFromFile(Context context){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when the key is absent.
		return settings.getBoolean(GET_OPENED_ELEMENTS_FROM_FILE, true);
	}
	
	public static void SetOpenedElementsFromFile(Context context, Boolean value){
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(GET_OPENED_ELEMENTS_FROM_FILE, value);
	    editor.commit();
	}
	
	public static boolean IsRibbonControlButtonsHidden(Activity activity){
		// An Activity is a Context, so this opens the same store the Context-based accessors use.
		SharedPreferences settings = activity.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(RIBBON_CONTROL_HIDDEN, false);
	}
	
	public static void SetRibbonControlButtonHidden(Activity activity, boolean value){
		SharedPreferences settings = activity.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(RIBBON_CONTROL_HIDDEN, value);
	    editor.commit();
	}
	
	public static boolean IsRibbonControlButtonsHiddenUniqueSaved(Activity activity){
		SharedPreferences settings = activity.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(RIBBON_CONTROL_HIDDEN_UNIQUE_SAVED, false);
	}
	
	public static void SetRibbonControlButtonHiddenUniqueSaved(Activity activity, boolean value){
		SharedPreferences settings = activity.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(RIBBON_CONTROL_HIDDEN_UNIQUE_SAVED, value);
	    editor.commit();
	}
	
	/**
	 * Declared after the methods that read them; static initialization at class load makes them
	 * ready before any call.
	 */
	private static String RIBBON_CONTROL_HIDDEN = "RIBBON_CONTROL_HIDDEN";
	private static String RIBBON_CONTROL_HIDDEN_UNIQUE_SAVED = "RIBBON_CONTROL_HIDDEN_UNIQUE_SAVED";

	private static String SHOW_RIBBON = "SHOW_RIBBON";
	
	/**
	 * Public constant key names with no accessor in this class.
	 */
	public static final String SOURCE_COMBINATION_HINT = "SOURCE_COMBINATION_HINT";
	
	public static final String SMALL_ICONS_IN_RIBBON = "SMALL_ICONS_IN_RIBBON";
	public static final String GRID_MODE = "GRID_MODE";
	public static final String ICON_SIZE_DIALOG_SHOWN = "ICON_SIZE_DIALOG_SHOWN";
	public static final String HINT_DIALOG_SHOWN = "HINT_DIALOG_SHOWN";
	public static final String GAME_ICONS_SIZE = "GAME_ICONS_SIZE";
	public static final String GRID_UI_DIALOG_SHOWN = "GRID_UI_DIALOG_SHOWN";
	
	public static final String ASK_DOWNLOAD_HD_VERSION_DIALOG_SHOWN = "ASK_DOWNLOAD_HD_VERSION_DIALOG_SHOWN";
	public static final String DOWNLOAD_HD_VERSION_BONUS_AWARDED = "DOWNLOAD_HD_VERSION_BONUS_AWARDED";
	public static final String CURRENT_QUEST_ELEMENT_ID = "CURRENT_QUEST_ELEMENT_ID";
	public static final String CURRENT_QUESTS_ELEMENT_ID = "CURRENT_QUESTS_ELEMENT_ID";
	public static final String TELL_ABOUT_QUESTS_DIALOG_SHOWN = "TELL_ABOUT_QUESTS_DIALOG_SHOWN";
	public static final String UNLOCK_CONTENT_DESCRIPTION_DIALOG_SHOWN = "UNLOCK_CONTENT_DESCRIPTION_DIALOG_SHOWN";
	
	public static final String ELEMENT_COL_COUNT = "ELEMENT_COL_COUNT";
	
	public static int GetElementColCount(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Yields -1 when no count has been stored, a value outside any real column count.
		return settings.getInt(ELEMENT_COL_COUNT, -1);
	}
	
	public static void SetElementColCount(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt(ELEMENT_COL_COUNT, value);
	    editor.commit();
	}
	
	/**
	 * Public constant key names with no accessor in this class.
	 */
	public static final String ELEMENT_CARD_SCREEN_BANNER_HIDE_TIME = "ELEMENT_CARD_SCREEN_BANNER_HIDE_TIME";
	public static final String ELEMENT_CARD_SCREEN_PAUSE_TIME = "ELEMENT_CARD_SCREEN_PAUSE_TIME";
	
	public static final String GAME_FIRST_TIME_START_TIME = "GAME_FIRST_TIME_START_TIME";
	public static final String PC_HINT_POINTS_LAST_SHOW_TIME = "PC_HINT_POINTS_LAST_SHOW_TIME";
	public static final String BELUGA_INTERESTIAL_HIDED_TIME = "BELUGA_INTERESTIAL_HIDED_TIME";
	public static final String BELUGA_HOT_APPS_HIDED_TIME = "BELUGA_HOT_APPS_HIDED_TIME";
	
	public static final String BELUGA_HOT_APPS_HIDED = "BELUGA_HOT_APPS_HIDED";
	public static final String BELUGA_INTERESTIAL_HIDED = "BELUGA_INTERESTIAL_HIDED";
	public static final String SHOW_BASE_ELEMENTS = "SHOW_BASE_ELEMENTS";
	
	public static boolean GetShowBaseElements(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to true when the key is absent.
		return settings.getBoolean(SHOW_BASE_ELEMENTS, true);
	}
	
	public static void SetShowBaseElements(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SHOW_BASE_ELEMENTS, value);
	    editor.commit();
	}
	
	public static final String AD_BANNER_HIDED = "AD_BANNER_HIDED";
	
	/**
	 * Two distinct stored keys; GetPromoEnabled reads only PROMO_KEY.
	 */
	public static final String PROMO_KEY = "PROMO_ENABLED_2";
	public static final String LEGACY_PROMO_KEY = "PROMO_ENABLED";
	private static String APP_ACTIVE = "APP_ACTIVE";
	private static String NEW_GAME = "NEW_GAME";
	private static String ELEMENT_LIST_CHANGED = "ELEMENT_LIST_CHANGED";
	
	/**
	 * Defaults to false. Alchemy writes PROMO_KEY once at start from the legacy key.
	 */
	public static boolean GetPromoEnabled(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(PROMO_KEY, false);
	}
	
	public static void SetAppActive(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(APP_ACTIVE, value);
	    editor.commit();
	}
	
	public static void SetNewGame(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(NEW_GAME, value);
	    editor.commit();
	}
	
	/**
	 * True after the element list changed (new discoveries, language, reset) until a screen that
	 * rebuilds its list clears it.
	 */
	public static boolean GetElementListChanged(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
		// Defaults to false when the key is absent.
		return settings.getBoolean(ELEMENT_LIST_CHANGED, false);
	}
	
	public static void SetElementListChanged(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(ELEMENT_LIST_CHANGED, value);
	    editor.commit();
	}
	
	/**
	 * Forgets discovered elements, hints and bought tips, and hides the elements again (the game screen
	 * clears the board, quests and last recipe itself). The legacy file is no longer read, so the old
	 * progress does not come back.
	 */
	public static void ResetProgress(Activity activity)
	{
		// The three ResourceLoader resets run first, and the element rebuild runs last, after both
		// stores below are committed.
		ResourceLoader.ResetOpenedElements(activity);
		ResourceLoader.ResetJustOpenedElements(activity);
		ResourceLoader.ResetForExplorationElements(activity);
		// Commits its own write, apart from the editor below, so this flag is already saved if a
		// later step throws.
		SetOpenedElementsFromFile(activity, false);
		SharedPreferences settings = activity.getSharedPreferences(COMMON_SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // Removes one hint key per id from GetAllElementsIds, each key built by QuestsProcessor; a
	    // key for an id outside that list stays.
	    for (Integer id : ResourceLoader.GetAllElementsIds())
	    	editor.remove(QuestsProcessor.getHintCombinationKey(id));
	    // Queued in the same editor as the hint removals, so the changed flag and the cleared
	    // hints land in one commit.
	    editor.putBoolean(ELEMENT_LIST_CHANGED, true);
	    editor.commit();
	    // A second store, named by PointsHelper, holds the bought tips; it is separate from
	    // COMMON_SETTINGS_NAME.
	    SharedPreferences points = activity.getSharedPreferences(PointsHelper.SETTINGS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor tips = points.edit();
	    // Editor removals take effect only on commit, so queuing them while walking getAll's key
	    // set does not change the keys being walked; only keys that begin with COMBINATION_TIPS
	    // are removed, and every other key in this store stays.
	    for (String key : points.getAll().keySet())
	    	if (key.startsWith(PointsHelper.COMBINATION_TIPS))
	    		tips.remove(key);
	    tips.commit();
	    // Runs after both commits, so the cache reset and PrepareElements come after every stored
	    // change is written.
	    ResourceLoader.ResetCache();
	    ResourceLoader.PrepareElements(activity);
	}
}
