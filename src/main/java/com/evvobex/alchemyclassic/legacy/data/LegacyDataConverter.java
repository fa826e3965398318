package com.evvobex.alchemyclassic.legacy.data;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.evvobex.alchemyclassic.MainActivity;
import com.evvobex.alchemyclassic.legacy.PointsHelper;
import com.evvobex.alchemyclassic.legacy.QuestsProcessor;
import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;
import com.evvobex.alchemyclassic.legacy.billing.PaymentType;
import com.evvobex.alchemyclassic.support.GlobalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads progress, settings, quests and purchase state from the legacy native storage and packages
 * them for the HTML5 game.
 */
public class LegacyDataConverter {
    private static final String TAG = "[LegacyDataConverter]:";

    //<<<PUBLIC
    public boolean hasStoredProgress(){
        Integer savedElementsCount = ResourceLoader.GetOpenedElements(MainActivity.getInstance()).size();

        // Progress exists when more than the base elements are opened, or when exactly the base
        // elements are opened but points exceed the default of 300; with fewer than the base count
        // it is always false.
        if(savedElementsCount > ResourceLoader.BASE_ELEMENTS_COUNT)
            return true;
        else if(savedElementsCount == ResourceLoader.BASE_ELEMENTS_COUNT){
            // DEFAULT_SCORES is both the fallback when no points are saved and the threshold, so a fresh
            // install reads as no progress.
            Integer points = PointsHelper.getPoints(MainActivity.getInstance().getApplicationContext(), PointsHelper.DEFAULT_SCORES);

            return points > PointsHelper.DEFAULT_SCORES;
        }

        return false;
    }

    /**
     * Collects every saved legacy value into one DataObject whose getters are exposed to
     * JavaScript; all values are read at construction time, so later changes to preferences are
     * not reflected.
     */
    public DataObject getTransferredDataObject(){
        Context context = MainActivity.getInstance().getApplicationContext();

        // [1] LANGUAGE AND SOUND SETTINGS:
        String gamePreferredLanguage = com.evvobex.alchemyclassic.legacy.Settings.GetLanguageCode(context);
        int playSoundsEffects = com.evvobex.alchemyclassic.legacy.Settings.GetPlaySoundEffects(context) ? 1 : 0;

        // [2] QUESTS DATA:
        QuestDataRecord questDataObject = new QuestDataRecord(QuestsProcessor.getCurrentQuestElementId(MainActivity.getInstance()),
                                                              QuestsProcessor.getSelectedCombination(MainActivity.getInstance()),
                                                              QuestsProcessor.getCurrentQuests(MainActivity.getInstance()),
                                                              QuestsProcessor.getAllCombinationHintKeys(MainActivity.getInstance()));

        // [2.1] adapt and validate saved language if any to match the required HTML5 format:
        String preferredLocale = null;
        // A null or blank language code leaves preferredLocale null rather than passing an empty
        // code to the converter.
        if(gamePreferredLanguage != null) {
            if (gamePreferredLanguage.trim().length() > 0) {
                preferredLocale = GlobalizationHelper.convert2LetterLanguageCodeTo2LetterLocale(gamePreferredLanguage).toString();
            }
        }

        // [3] other game saved state variables:
        Integer soundState =  -1; // -1 when no sound state was saved
        // The sound flag is read earlier regardless, but it is exported only when a sound state
        // was actually saved; otherwise -1 tells the receiver there is none.
        if(com.evvobex.alchemyclassic.legacy.Settings.HasSoundState(context)){
            soundState = playSoundsEffects; // take saved state if present in the saved data
        }

        // [4] saved game state data:
        ArrayList<LegacyElementScreenObject> screenObjects = ResourceLoader.GetScreenElementsObjects(MainActivity.getInstance());
        ArrayList<Integer> exploredElements = ResourceLoader.GetOpenedElements(MainActivity.getInstance());

        // [5] points:
        Integer pointsCount = PointsHelper.getPoints(context, PointsHelper.DEFAULT_SCORES);

        // [6] unlock and UI status:
        boolean isAllElementsUnlocked = LicenseManager.getUnlockElementsItem(context).isValid() && LicenseManager.getUnlockElementsItem(context).getPaymentType().equals(PaymentType.PROMO_CODE);
        // A stored column count of 0 marks the minimal UI; any other value, including negatives,
        // means the full UI.
        boolean isGameUiMinimal = com.evvobex.alchemyclassic.legacy.Settings.GetElementColCount(context) == 0;

        // [7] get saved data from preferences
        long totalPlayingTime = com.evvobex.alchemyclassic.legacy.Settings.GetGameTime(context) * 1000L; // stored in seconds, passed on in millis

        // [*] the game state collected and generated from the current state:
        DataObject dataObject = new DataObject(context,
                                               exploredElements,
                                               pointsCount,
                                               screenObjects,
                                               questDataObject,
                                               soundState,
                                               preferredLocale,
                                               totalPlayingTime,
                                               isAllElementsUnlocked,
                                               isGameUiMinimal);

        return dataObject;
    }
    //>>>PUBLIC


    //<<<PRIVATE
    private void convert2LetterLanguageCodeTo2LetterLocaleTest(){
        // TEST ALL POSSIBLE USER PREFERENCES:
        String[] faultyExamples = new String[] { "en", "ru", "fr", "de", "es", "cz", "pl", "pt", "ja", "it", "sv", "id", "zh-rCN", "zh-rTW", "vi", "ko", "fi", "hu", "nl" };

        for(int i = 0; i < faultyExamples.length; i++){
            Log.i(TAG, faultyExamples[i] + " = " + GlobalizationHelper.convert2LetterLanguageCodeTo2LetterLocale(faultyExamples[i]));
        }
    }
    //>>>PRIVATE


    //<<<SUBCLASSES
    public class QuestDataRecord {
        private final Integer selectedQuest;
        private final List<Integer> selectedQuestCombination, currentQuests;
        private final HashMap<String, String> combinationHintKeysTable;

        /**
         * Stores the given lists and map references as they are; they are read later by isValid,
         * the screen check and toJSON.
         */
        QuestDataRecord(Integer selectedQuest, List<Integer> selectedQuestCombination, List<Integer> currentQuests, HashMap<String, String> combinationHintKeysTable){
            this.selectedQuest = selectedQuest;
            this.selectedQuestCombination = selectedQuestCombination;
            this.currentQuests = currentQuests;
            this.combinationHintKeysTable = combinationHintKeysTable;
        }

        /**
         * Requires a selected quest plus a non-empty combination, quest list and hint table; any
         * missing or empty part makes the record unusable.
         */
        public boolean isValid(){
            if(selectedQuest == null || selectedQuestCombination == null || selectedQuestCombination.size() <= 0 || currentQuests == null || currentQuests.size() <= 0 || combinationHintKeysTable == null || combinationHintKeysTable.isEmpty()){
                return false;
            }

            return true;
        }

        /**
         * Returns true only when the screen elements are exactly the ones of the selected quest's
         * stored combination, looked up through its hint key.
         */
        public boolean checkIfScreenElementsComply(ArrayList<LegacyElementScreenObject> elementsOnScreen){
            // [1] not valid and currently empty instances are not suitable for our job:
            if(elementsOnScreen == null || elementsOnScreen.size() == 0 || combinationHintKeysTable == null || combinationHintKeysTable.isEmpty()){
                return false;
            }

            // [2] check that quest combination and game screen elements list are identical:

            // [2.1] get combination key from selected quest:
            String questComboKey = QuestsProcessor.getHintCombinationKey(selectedQuest);

            // [2.2] get combination by key:
            String questComboString = combinationHintKeysTable.get(questComboKey);

            if(questComboString == null || questComboString.isEmpty()){
                return false; // something wrong with combinations or with selected quest
            }

            // [2.3] convert to list to make compatible to screen elements:
            List<Integer> questComboList = QuestsProcessor.generateIntArrayByString(questComboString);

            if(questComboList.size() == 0){
                return false; // something wrong with generating combinations
            }

            // [2.4] at this point we have a valid combination, you know what I mean ;)
            //       therefore we should check its size compliance with screen data:
            if(questComboList.size() != elementsOnScreen.size()){
                return false; // mismatching data is not valid - it will not work in the app!
            }

            // [2.5] now - check each element in the combination - is it like the screen contains?
            boolean incorrectIdsFound = false;
            // Each screen element id must appear somewhere in the quest combination; order and
            // repeats are not checked, so a screen holding the same id twice can still pass when
            // the sizes match.
            for(Integer i = 0; i < elementsOnScreen.size(); i++){
                int elementIndex = questComboList.indexOf(elementsOnScreen.get(i).getElementId());
                incorrectIdsFound = incorrectIdsFound || elementIndex < 0; // after check for loop will know if errors were there
            }

            if(incorrectIdsFound){
                return false; // some ids missing in saved quest combination or it was not generated properly
            }

            // [3] at this point we are safe to return positive conclusion as there are no critical issues in quests data:
            return true;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject questDataObject = new JSONObject();

            questDataObject.put("selectedQuest", selectedQuest);
            questDataObject.put("selectedQuestCombination", new JSONArray(selectedQuestCombination));
            questDataObject.put("currentQuests", new JSONArray(currentQuests));
            // The map is serialised as a JSON object keyed by hint key, with string values.
            questDataObject.put("combinationHintKeysTable", new JSONObject(combinationHintKeysTable));

            return questDataObject;
        }

        /**
         * Falls back to an empty JSON object if serialisation fails, so callers always get a
         * string.
         */
        @Override
        public String toString(){
            try{
                return toJSON().toString();
            }catch (JSONException e){
                e.printStackTrace();
            }

            return "{}";
        }
    }

    /**
     * Holds the snapshot handed to the WebView; every public getter is a JavaScript bridge method.
     */
    public class DataObject
    {
        private final ArrayList<Integer> exploredElements;
        private final Integer pointsCount, soundState;
        private final String preferredLocale;
        private final long totalPlayingTime;
        private boolean isAllElementsUnlocked;
        private boolean isGameUiMinimal;
        private ArrayList<LegacyElementScreenObject> screenObjects;
        private QuestDataRecord questDataObject;
        private Context mContext;

        DataObject(Context context, ArrayList<Integer> exploredElements,
                   Integer pointsCount,
                   ArrayList<LegacyElementScreenObject> screenObjects,
                   QuestDataRecord questDataObject, Integer soundState,
                   String preferredLocale,
                   long totalPlayingTime,
                   boolean isAllElementsUnlocked,
                   boolean isGameUiMinimal){

            mContext = context;
            this.exploredElements = exploredElements;
            this.pointsCount = pointsCount;
            this.screenObjects = screenObjects;
            this.questDataObject = questDataObject;
            this.soundState = soundState;
            this.preferredLocale = preferredLocale;
            this.totalPlayingTime = totalPlayingTime;
            this.isAllElementsUnlocked = isAllElementsUnlocked;
            this.isGameUiMinimal = isGameUiMinimal;
        }

        @JavascriptInterface
        public String getExploredElements()
        {
            try {
                // Returns null on a JSON failure, which getExploredElementsCount maps to -1.
                JSONArray exploredElementsArray = new JSONArray(exploredElements.toArray());

                return exploredElementsArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Returns -1 when the explored list cannot be serialised, otherwise the number of explored
         * ids.
         */
        @JavascriptInterface
        public int getExploredElementsCount(){
            String exploredElements = getExploredElements();

            if(exploredElements == null || exploredElements.isEmpty()){
                return -1;
            }

            return this.exploredElements.size();
        }

        @JavascriptInterface
        public int getPointsCount()
        {
            // Unboxes to int, so a null points value would throw here.
            return pointsCount;
        }

        @JavascriptInterface
        public int getSoundState()
        {
            // Yields -1 when no sound state was saved, else 1 for on and 0 for off.
            return soundState;
        }

        @JavascriptInterface
        public String getPreferredLocale(){
            return preferredLocale;
        }

        @JavascriptInterface
        public long getTotalPlayingTime()
        {
            return totalPlayingTime; // already converted to millis
        }

        @JavascriptInterface
        public boolean getIsAllElementsUnlocked(){
            return isAllElementsUnlocked; // all elements unlocked by a promo code
        }

        @JavascriptInterface
        public boolean getIsGameUiMinimal(){
            return isGameUiMinimal; // native storage value for the minimal UI in the elements panel - 0 means true and any other int false
        }

        /**
         * Serialises each screen object in list order; any JSON failure drops the whole result to
         * null.
         */
        @JavascriptInterface
        public String getScreenObjects()
        {
            try {
                JSONArray elements = new JSONArray();

                for(int i = 0; i < screenObjects.size(); i++) {
                    LegacyElementScreenObject screenObject = screenObjects.get(i);
                    elements.put(screenObject.toJSON());
                }

                return elements.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @JavascriptInterface
        public boolean hasValidQuestsData(){
            // Quest data is exported only if it is complete and its stored combination matches the
            // saved screen elements, so a null record, an empty list or map, or a mismatch makes
            // getQuestData return null.
            return questDataObject != null && questDataObject.isValid() && questDataObject.checkIfScreenElementsComply(this.screenObjects);
        }

        /**
         * Returns null unless hasValidQuestsData passes, so JavaScript must treat null as no quest
         * data.
         */
        @JavascriptInterface
        public String getQuestData(){
            if(!hasValidQuestsData())
                return null;

            return questDataObject.toString();
        }
    }
    //>>>SUBCLASSES
}
