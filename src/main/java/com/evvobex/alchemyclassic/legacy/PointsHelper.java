/*
 * Keeps the player's point balance and hint state in the "PointsSettings" SharedPreferences: the
 * balance under "AlchemyPoints", a tip status per combination under "CombinationTips" plus its
 * key, and a reward-taken flag per recipe under "RecipeRewardTaken_" plus the quest key.
 * Purchases, Tapjoy coins, opened elements and recipes add to the balance through awardPoints or
 * setPoint, and spendPoints subtracts only when the balance covers the cost. Each write commits
 * synchronously before returning. getPoints reports 300 while nothing is stored, whereas
 * awardOpenedElements passes Integer.MIN_VALUE as the default so it can tell that nothing is
 * stored yet.
 */
package com.evvobex.alchemyclassic.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.evvobex.alchemyclassichd.Quest;
import com.evvobex.alchemyclassichd.R;
import com.evvobex.alchemyclassic.legacy.billing.PurchaseItem;

import java.util.HashMap;

public class PointsHelper {
	
	private final static String TAG = "PointsHelper";
	
	//------- Scores system settings
		public static final String COMBINATION_TIPS = "CombinationTips";
	    public final static String SETTINGS_NAME = "PointsSettings";
	    public final static String ALCHEMY_POINTS = "AlchemyPoints";
	    /**
	     * Starting balance, and what getPoints reports while the key is absent, so a fresh install
	     * shows 300 before anything is written.
	     */
	    public static final int DEFAULT_SCORES = 300;
	    /**
	     * Full price of an element hint, and also the per-element base of the reward formulas.
	     */
	    public static final int ELEMENT_COST = 100;
	    public static final int RATING_BONUS_AMOUNT = 350;
	    
	    public static final double GROUP_RATE = 0.35;
	    /**
	     * Doubled in the reward formulas to 0.05, so each element is worth 100 * 0.05 = 5 points.
	     */
	    public static final double COMBINATION_RATE = 0.025;
	    
	    /**
	     * For example, 10 coins become 10 * 35 = 350 points.
	     */
	    private static final int TAPJOY_MULTIPLIER = 35;
	    
		private static HashMap<String, HashMap<Integer, ElementCombinationStatus>> _combinationTips = null;
		
	    /**
	     * Points credited by awardPointsByPurchaseItem for GET_POINTS_1 to GET_POINTS_4
	     * respectively.
	     */
	    public static final int AWARD_FOR_POINTS_1 = 500;
	    public static final int AWARD_FOR_POINTS_2 = 1200;
	    public static final int AWARD_FOR_POINTS_3 = 2000;
	    public static final int AWARD_FOR_POINTS_4 = 4000;
	  
	    public static int getGroupCost()
	    {
	    	return 35;
	    }
	    
	    /**
	     * Points given for free (Tapjoy) coins converted in the store.
	     */
	    public static int getPointsForCoins( int coins )
	    {
	    	return coins * TAPJOY_MULTIPLIER;
	    }
	    
	    /**
	     * The default is returned only when no balance is stored, which lets a caller pass a
	     * sentinel to detect that case.
	     */
	    public static int getPoints( Context context, int defaultPoints )
	    {
	    	SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME,
	    			Context.MODE_PRIVATE); 
	    	return settings.getInt(ALCHEMY_POINTS, defaultPoints);
	    }
	    
	    public static int getPoints( Context context )
	    {
	    	return getPoints( context, DEFAULT_SCORES );
	    }
	    
	    public static String getPointsAsString( Context context )
	    {
	    	return Integer.toString(getPoints(context));
	    }
	    
	    /**
	     * A zero or negative amount changes nothing and shows nothing. The new balance is
	     * committed before the toast, so if the toast throws, the award stays and the exception is
	     * only logged.
	     */
	    public static void awardPoints( Context context, int points, boolean noticeIt )
	    {
	    	if(points > 0)
	    	{
	    		setPoint(context, getPoints(context) + points );
	    		if( noticeIt )
	    		{
	    			try
	    			{
	    				Toast.makeText(context, points + " " + context.getResources().getString(R.string.points_awarded_alert), Toast.LENGTH_LONG).show();
	    			}
	    			catch(Exception ex)
	    			{
	    				Log.i(TAG, ex.toString());
	    			}
	    		}
	    	}
	    }
	    
	    /**
	     * When the balance is short, nothing is written and the caller gets no signal; for
	     * example, a balance of 300 and a cost of 350 leave 300. A caller can tell only by reading
	     * getPoints again.
	     */
	    public static void spendPoints( Context context,  int points)
	    {
	    	int totalPoints = getPoints(context);
	    	if(points <= totalPoints)
	    	{
	    		SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_NAME,
	    				Context.MODE_PRIVATE).edit();
	    		editor.putInt(ALCHEMY_POINTS, totalPoints - points);
	    		editor.commit();
	    	}
	    }
	    
	    /**
	     * Overwrites the balance as given, with no range check.
	     */
	    public static void setPoint( Context context, int points )
	    {
	    	SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_NAME,
	    			Context.MODE_PRIVATE).edit();
	    	editor.putInt(ALCHEMY_POINTS, points);
	    	editor.commit();
	    }
	    
	    /**
	     * Only GroupView earns a discount price here; every other status, including null, gives 0.
	     */
	    private static double getElementStatusScores( ElementCombinationStatus status )
	    {
	    	if( status == ElementCombinationStatus.GroupView )
	    		return 65;
	    	else
	    		return 0;
	    }
	    
	    /**
	     * Price of the element hint: the groups already shown lower it to their status scores.
	     */
	    public static int getElementCost( ElementCombinationStatus status )
	    {
	    	// A GroupView hint costs 65; ElementView and Unknown cost the full 100.
	    	double scores = getElementStatusScores(status);
	    	return scores > 0 ? (int) scores : ELEMENT_COST;
	    }
	    
	    public static ElementCombinationStatus getCombinationStatus( Context context, String combinationKey )
	    {
	    	SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME,
	    			Context.MODE_PRIVATE);
	    	// An absent key reads as 0 and therefore as Unknown.
	    	return ElementCombinationStatus.getFromInt(settings.getInt(COMBINATION_TIPS + combinationKey, 0));
	    }
	    
	    public static void setCombinationStatus( Context context, String combinationKey, ElementCombinationStatus status )
	    {
	    	SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_NAME,
	    			Context.MODE_PRIVATE).edit();
	    	// Unknown is stored as 0, which reads back the same as a key that was never written.
	    	editor.putInt(COMBINATION_TIPS + combinationKey, ElementCombinationStatus.getIntValue(status));
	    	editor.commit();
	    }
	    
	    public static void awardPointsByPurchaseItem( Context context, PurchaseItem item)
	    {
	    	if(item == null)
	    		return;
	    	// Items other than the four point packs credit nothing; each pack shows the awarded
	    	// toast.
	    	switch(item)
	    	{
	    	case GET_POINTS_1:
	    		PointsHelper.awardPoints(context, AWARD_FOR_POINTS_1, true);
	    		break;
	    	case GET_POINTS_2:
	    		PointsHelper.awardPoints(context, AWARD_FOR_POINTS_2, true);
	    		break;
	    	case GET_POINTS_3:
	    		PointsHelper.awardPoints(context, AWARD_FOR_POINTS_3, true);
	    		break;
	    	case GET_POINTS_4:
	    		PointsHelper.awardPoints(context, AWARD_FOR_POINTS_4, true);
	    		break;
			default:
				break;
	    	}
	    }
	    
	    public static void awardOpenedElements( Context context, int elementsCount )
	    {
	    	if(elementsCount > ResourceLoader.BASE_ELEMENTS_COUNT)
	    	{
	    		// Runs only when no balance is stored at all; any stored value, even 0, leaves the
	    		// balance alone.
	    		if(PointsHelper.getPoints(context, Integer.MIN_VALUE) == Integer.MIN_VALUE ) // first launch
	    		{
	    			double awardPoints = 0;
	    			// Worked example: 40 elements beyond the base give 40 * 100 = 4000, times 0.05
	    			// is 200, plus 300 is 500 points.
	    			elementsCount -= ResourceLoader.BASE_ELEMENTS_COUNT;
	    			awardPoints += elementsCount * PointsHelper.ELEMENT_COST;
	    			awardPoints *= (2 * PointsHelper.COMBINATION_RATE);
	    			awardPoints += PointsHelper.DEFAULT_SCORES;
	    			// The double is truncated toward zero when it is stored.
	    			PointsHelper.setPoint(context, (int) awardPoints);
	    		}
	    		
	    	}
	    }
	    
	    public static final String RECIPE_REWARD_TAKEN = "RecipeRewardTaken_";
	    
	    /**
	     * A recipe pays what awardOpenedElements counts per opened element, and nothing once its
	     * reward has been taken.
	     */
	    public static int getRecipeReward( Context context, Quest quest )
	    {
	    	SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME,
	    			Context.MODE_PRIVATE);
	    	// This only reads the flag; markRewardTaken sets it. Until then, repeated calls keep
	    	// paying.
	    	if( settings.getBoolean(RECIPE_REWARD_TAKEN + quest.getKey(), false) )
	    		return 0;
	    	// 100 * 2 * 0.025 = 5.0, truncated to 5 points.
	    	return (int) (ELEMENT_COST * 2 * COMBINATION_RATE);
	    }
	    
	    public static void markRewardTaken( Context context, Quest quest )
	    {
	    	SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_NAME,
	    			Context.MODE_PRIVATE).edit();
	    	editor.putBoolean(RECIPE_REWARD_TAKEN + quest.getKey(), true);
	    	editor.commit();
	    }
	    
	    /**
	     * A new game: the points go back to DEFAULT_SCORES and every recipe pays again.
	     */
	    public static void resetPoints( Context context )
	    {
	    	SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME,
	    			Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	// getAll gives a snapshot of the keys, and the removals go to a separate editor, so
	    	// iterating while editing is fine. Combination tip statuses and other keys survive the
	    	// reset.
	    	for( String key : settings.getAll().keySet() )
	    		if( key.startsWith(RECIPE_REWARD_TAKEN) )
	    			editor.remove(key);
	    	// The reward flags are committed first; setPoint then commits the balance in a second
	    	// write.
	    	editor.commit();
	    	setPoint(context, DEFAULT_SCORES);
	    }
}
