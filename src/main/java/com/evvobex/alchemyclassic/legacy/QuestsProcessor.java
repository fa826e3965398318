package com.evvobex.alchemyclassic.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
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
	 * Each element's hint is stored under its own key built from the element id.
	 */
	public static String getHintCombinationKey(Integer elementId)
	{
		return "HintCombinationKeyForElementId_" + elementId;
	}
	
	/**
	 * Empty pieces are skipped, so "" or "1,,2" is accepted. Pieces are parsed without trimming,
	 * so " 3" throws NumberFormatException.
	 */
	public static List<Integer> generateIntArrayByString ( String source )
	{
		String[] arr = source.split(",");
		List<Integer> result = new ArrayList<Integer>();
		for ( String val : arr )
		{
			if ( val != null && val.trim().length() > 0 )
				result.add( Integer.parseInt(val));
		}
		return result;
	}
	
	/**
	 * The output joins values with commas and no spaces, so generateIntArrayByString can read it
	 * back. An empty list gives "".
	 */
	public static String generateStringByIntArray ( List<Integer> array )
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
	
	/**
	 * This returns null when the key is missing, otherwise the decoded id list.
	 */
	public static List<Integer> getSelectedCombination ( Activity currentActivity )
	{
		SharedPreferences prefs = currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		if ( prefs.contains("SOURCE_COMBINATION_HINT"))
		{
			String encodedValue = prefs.getString("SOURCE_COMBINATION_HINT", null);
			if ( encodedValue != null )
				return generateIntArrayByString(encodedValue);
		}
		return null;
	}
	
	/**
	 * This returns null when the key is missing. The stored value is a comma-separated id list.
	 */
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
	
	/**
	 * This returns null unless a stored id is non-negative and appears in ResourceLoader's id
	 * list, so stale ids are dropped.
	 */
	public static Integer getCurrentQuestElementId( Activity currentActivity )
	{
		SharedPreferences prefs = currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		if ( prefs.contains("CURRENT_QUEST_ELEMENT_ID"))
		{
			int element = prefs.getInt("CURRENT_QUEST_ELEMENT_ID", -1);
			if ( element > -1 && ResourceLoader.GetAllElementsIds().indexOf(element) >= 0 )
				return element;
		}
		return null;
	}
	
	/**
	 * The map holds only the elements that have a hint key stored. Elements without a hint are
	 * absent rather than mapped to null.
	 */
	public static HashMap<String, String> getAllCombinationHintKeys( Activity currentActivity )
	{
		HashMap<String, String> prefValues = new HashMap<String, String>();
		SharedPreferences pref = currentActivity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		for ( Integer id : ResourceLoader.GetAllElementsIds() )
		{
			String key = QuestsProcessor.getHintCombinationKey(id);
			if ( pref.contains(key))
				prefValues.put(key, pref.getString(key, null));
		}
		return prefValues;
	}
}
