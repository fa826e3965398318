/*
 * Keeps the player's quest state in the "com.evvobex.alchemyclassic_preferences"
 * SharedPreferences: the quest list and the chosen combination as comma-separated element ids, and
 * the current quest as an int. Ids are turned into Element objects through
 * ResourceLoader.GetAllElements, and ids with no matching element are dropped when read.
 * getQuestList checks the list read by getCurrentQuests against the discovered elements: it keeps
 * the quests not yet made, draws a fresh shuffled list once none remain, and writes the result
 * back. findQuestComponents stores the first recipe that can make a quest from discovered
 * elements. onElementDiscovered removes a made element from the stored list.
 */
package com.evvobex.alchemyclassic.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import com.evvobex.alchemyclassichd.Element;
import com.evvobex.alchemyclassichd.Quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class QuestsProcessor {
	private static int [] lowPriorityElementIds = new int[] {42, 43, 
		64, 65, 66, 67, 68, 69, 70, 71, 
		74, 75, 
		79, 
		88, 
		120, 121,
		134, 135, 136, 137,
		151, 152, 153, 154, 155, 
		208, 215,
		224, 225, 228, 243};
		
	private static List<Integer> currentCombinationHint;
	
	/**
	 * For example, id 12 gives "HintCombinationKeyForElementId_12"; getAllCombinationHintKeys
	 * probes this key for every element id.
	 */
	public static String getHintCombinationKey(Integer elementId)
	{
		return "HintCombinationKeyForElementId_" + elementId;
	}
	
	public static List<Integer> generateIntArrayByString ( String source )
	{
		// Blank pieces are skipped, so "" yields an empty list and "3,,5" yields [3, 5]. Only the
		// blank test trims, so a piece such as " 4" still throws NumberFormatException.
		String[] arr = source.split(",");
		List<Integer> result = new ArrayList<Integer>();
		for ( String val : arr )
		{
			if ( val != null && val.trim().length() > 0 )
				result.add( Integer.parseInt(val));
		}
		return result;
	}
	
	public static String generateStringByIntArray ( List<Integer> array )
	{
		// Inverse of generateIntArrayByString: [3, 5] becomes "3,5", and an empty list becomes "".
		String result = "";
		for( int i=0; i<array.size(); i++ )
		{
			result += String.valueOf( array.get(i) );
			if ( i < array.size() - 1 )
				result += ",";
		}
		return result;
	}
	
	public static String generateStringByElementArray ( List<Integer> array )
	{
		String result = "";
		for( int i=0; i<array.size(); i++ )
		{
			result += String.valueOf( array.get(i) );
			if ( i < array.size() - 1 )
				result += ",";
		}
		return result;
	}
	
	public static List<Integer> getSelectedCombination ( Activity currentActivity )
	{
		SharedPreferences prefs = currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		if ( prefs.contains("SOURCE_COMBINATION_HINT"))
		{
			String encodedValue = prefs.getString("SOURCE_COMBINATION_HINT", null);
			// Returns null both when the key is absent and when it holds null. A stored "" gives
			// an empty list, not null.
			if ( encodedValue != null )
				return generateIntArrayByString(encodedValue);
		}
		return null;
	}
	
	public static List<Integer> getCurrentQuests( Activity currentActivity )
	{
		SharedPreferences prefs = currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		if ( prefs.contains("CURRENT_QUESTS_ELEMENT_ID"))
		{
			String encodedValue = prefs.getString("CURRENT_QUESTS_ELEMENT_ID", null);
			if ( encodedValue != null )
				return generateIntArrayByString(encodedValue);
		}
		return null;
	}
	
	public static Integer getCurrentQuestElementId( Activity currentActivity )
	{
		SharedPreferences prefs = currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		if ( prefs.contains("CURRENT_QUEST_ELEMENT_ID"))
		{
			int element = prefs.getInt("CURRENT_QUEST_ELEMENT_ID", -1);
			// An id is returned only when it is above -1 and is still among GetAllElementsIds. A
			// stale id therefore reads as null, as does an absent key, which yields the -1
			// default.
			if ( element > -1 && ResourceLoader.GetAllElementsIds().indexOf(element) >= 0 )
				return element;
		}
		return null;
	}
	
	public static HashMap<String, String> getAllCombinationHintKeys( Activity currentActivity )
	{
		HashMap<String, String> prefValues = new HashMap<String, String>();
		SharedPreferences pref = currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		// Only element ids that ResourceLoader knows are probed, so hint keys for any other id are
		// not collected.
		for ( Integer id : ResourceLoader.GetAllElementsIds() )
		{
			String key = QuestsProcessor.getHintCombinationKey(id);
			if ( pref.contains(key))
				prefValues.put(key, pref.getString(key, null));
		}
		return prefValues;
	}

	private static final int QUESTS_COUNT = 5;
	
	private static SharedPreferences getPreferences( Activity currentActivity )
	{
		return currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * A null list removes the key, so its reader returns null again.
	 */
	private static void storeElementIds( Activity currentActivity, String key, List<Element> elements )
	{
		SharedPreferences.Editor editor = getPreferences(currentActivity).edit();
		// An empty list is stored as "", which reads back as an empty list, unlike null.
		if ( elements == null )
			editor.remove(key);
		else
		{
			List<Integer> ids = new ArrayList<Integer>();
			for ( Element e : elements )
				ids.add(e.getId());
			editor.putString(key, generateStringByIntArray(ids));
		}
		editor.commit();
	}
	
	private static List<Element> getElementsByIds( List<Integer> ids )
	{
		// Keeps the order of the ids and drops unknown ones, so the result can be shorter than the
		// input.
		if ( ids == null )
			return null;
		HashMap<Integer, Element> all = ResourceLoader.GetAllElements();
		List<Element> result = new ArrayList<Element>();
		for ( Integer id : ids )
			if ( all.containsKey(id) )
				result.add(all.get(id));
		return result;
	}
	
	/**
	 * The element the player set out to make, or null.
	 */
	public static Element getCurrentQuest( Activity currentActivity )
	{
		Integer id = getCurrentQuestElementId(currentActivity);
		return id == null ? null : ResourceLoader.GetAllElements().get(id);
	}
	
	public static void setCurrentQuest( Activity currentActivity, Element quest )
	{
		SharedPreferences.Editor editor = getPreferences(currentActivity).edit();
		if ( quest == null )
			editor.remove(Settings.CURRENT_QUEST_ELEMENT_ID);
		else
			editor.putInt(Settings.CURRENT_QUEST_ELEMENT_ID, quest.getId());
		editor.commit();
	}
	
	/**
	 * The chosen combination for the current quest, or null.
	 */
	public static List<Element> getQuestComponents( Activity currentActivity )
	{
		return getElementsByIds(getSelectedCombination(currentActivity));
	}
	
	public static void setQuestComponents( Activity currentActivity, List<Element> components )
	{
		storeElementIds(currentActivity, Settings.SOURCE_COMBINATION_HINT, components);
	}
	
	public static void setQuestList( Activity currentActivity, List<Element> quests )
	{
		storeElementIds(currentActivity, Settings.CURRENT_QUESTS_ELEMENT_ID, quests);
	}
	
	/**
	 * The stored quests not made yet. When none is left, a new list of up to QUESTS_COUNT
	 * elements that the discovered ones can make (locked ones left out) is drawn and stored.
	 */
	public static List<Element> getQuestList( Activity currentActivity )
	{
		// Discovered elements keyed by id, for quick membership checks below.
		HashMap<Integer, Element> known = new HashMap<Integer, Element>();
		for ( Element e : ResourceLoader.GetDiscoveredElements(currentActivity) )
			known.put(e.getId(), e);
		List<Element> quests = new ArrayList<Element>();
		List<Element> stored = getElementsByIds(getCurrentQuests(currentActivity));
		// Stored quests the player has already made are dropped here.
		if ( stored != null )
			for ( Element e : stored )
				if ( !known.containsKey(e.getId()) )
					quests.add(e);
		// A new list is drawn only when nothing from the old one remains, so a partly finished
		// list is kept until it is done.
		if ( quests.isEmpty() )
		{
			for ( Element e : ResourceLoader.GetAllElements().values() )
				if ( !known.containsKey(e.getId()) && !LicenseManager.isLocked(e, currentActivity)
						&& ResourceLoader.IsObtainable(e.getId(), known) )
					quests.add(e);
			// For example, 12 candidates are cut to the first 5 after shuffling, while 3
			// candidates are all kept. Copying into a new ArrayList detaches the result from the
			// subList view.
			Collections.shuffle(quests);
			if ( quests.size() > QUESTS_COUNT )
				quests = new ArrayList<Element>(quests.subList(0, QUESTS_COUNT));
		}
		// Written back on every call, so made elements also vanish from storage. When nothing is
		// obtainable, an empty list is stored.
		setQuestList(currentActivity, quests);
		return quests;
	}
	
	/**
	 * The ingredients of the first recipe that makes the element from discovered elements; they
	 * are stored as the chosen combination. Null when there is none.
	 */
	public static List<Element> findQuestComponents( Activity currentActivity, Element quest )
	{
		HashMap<Integer, Element> known = new HashMap<Integer, Element>();
		for ( Element e : ResourceLoader.GetDiscoveredElements(currentActivity) )
			known.put(e.getId(), e);
		for ( Quest recipe : ResourceLoader.GetRecipes() )
		{
			// Recipes are tried in the order GetRecipes returns them, and the first whose
			// ingredient ids are all discovered wins.
			if ( recipe.results.contains(quest.getId()) && known.keySet().containsAll(recipe.ingredients) )
			{
				List<Element> components = getElementsByIds(recipe.ingredients);
				setQuestComponents(currentActivity, components);
				return components;
			}
		}
		return null;
	}
	
	/**
	 * A made element leaves the stored quest list, and the element list has changed.
	 */
	public static void onElementDiscovered( Activity currentActivity, int elementId )
	{
		Settings.SetElementListChanged(currentActivity, true);
		List<Integer> ids = getCurrentQuests(currentActivity);
		// Integer.valueOf makes this List.remove(Object), which removes the value; remove(int)
		// would remove by position. Only the first occurrence is removed, and the list is
		// rewritten only if the id was present.
		if ( ids != null && ids.remove(Integer.valueOf(elementId)) )
			getPreferences(currentActivity).edit().putString(Settings.CURRENT_QUESTS_ELEMENT_ID, generateStringByIntArray(ids)).commit();
	}
}
