/*
 * Loads and saves player progress and reads the game data, keeping everything in static caches
 * shared by all callers. Opened element ids come from a legacy CSV file or a comma list in the
 * app's SharedPreferences. GetDiscoveredElements turns those ids into Element objects, and
 * SaveDiscoveredElements writes them back to the preferences and turns the file flag off.
 * Elements, groups, recipes, languages, names and descriptions are parsed from ';'-separated asset
 * text files. Each Resources-taking load remembers its Resources, so the no-argument getters
 * (GetAllElements, GetRecipes, GetDescription, GetGroupName) return data only after such a load
 * has run.
 */
package com.evvobex.alchemyclassic.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvobex.alchemyclassic.legacy.data.LegacyElementScreenObject;
import com.evvobex.alchemyclassichd.Element;
import com.evvobex.alchemyclassichd.ElementGroup;
import com.evvobex.alchemyclassichd.LanguageOption;
import com.evvobex.alchemyclassichd.PlacedElement;
import com.evvobex.alchemyclassichd.Quest;
import com.evvobex.alchemyclassichd.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ResourceLoader
{
    /**
     * Cached opened ids; null means not read yet, and GetOpenedElements fills it on demand.
     */
    private static ArrayList<Integer> _openedElementsIds;
    private static List<Integer> _justOpenedElementIds;
    private static List<Integer> _forExplorationElementIds;
    private static String OPENED_ELEMENTS_FILE_NAME = "alchemy_opened_elements.csv";

    /**
     * Every id in this list is treated as valid. Ids read from storage or from elements.txt are
     * kept only when they appear here; order matters only for the copy GetAllElementsIds returns.
     */
    private static Integer[] _allElementsIds = new Integer[] { 129, 1, 316, 9, 15, 53, 13, 28, 36, 14, 408, 315, 33, 301, 267, 291, 22, 73, 265, 46, 327, 111, 127, 238, 54, 406, 233, 215, 78, 218, 68, 256, 74, 173, 114, 470, 290, 4, 240, 41, 123, 19, 200, 2, 25, 204, 32, 16, 112, 289, 311, 312, 8, 183, 20, 313, 469, 85, 287, 42, 208, 12, 124, 271, 230, 261, 302, 297, 193, 11, 196, 266, 202, 214, 95, 6, 209, 147, 18, 39, 310, 298, 288, 299, 300, 43, 282, 346, 47, 326, 292, 293, 29, 99, 160, 269, 270, 7, 119, 283, 57, 390, 429, 24, 264, 5, 198, 407, 182, 284, 189, 181, 191, 192, 224, 225, 10, 435, 203, 231, 199, 21, 294, 295, 63, 237, 3, 262, 221, 272, 58, 197, 60, 84, 201, 66, 453, 425, 481, 419, 67, 250, 328, 149, 363, 368, 365, 90, 422, 140, 217, 440, 92, 91, 40, 415, 27, 367, 206, 23, 366, 305, 507, 245, 227, 320, 148, 185, 207, 70, 210, 391, 510, 424, 276, 274, 142, 466, 335, 257, 350, 478, 347, 205, 378, 55, 416, 463, 462, 464, 353, 49, 26, 423, 174, 337, 98, 249, 279, 277, 229, 164, 80, 304, 153, 171, 177, 319, 87, 69, 480, 141, 117, 76, 388, 317, 349, 330, 338, 212, 251, 508, 379, 45, 273, 155, 151, 278, 150, 417, 81, 364, 239, 232, 128, 170, 102, 228, 100, 234, 275, 374, 384, 476, 418, 348, 387, 247, 369, 35, 248, 401, 235, 434, 97, 461, 168, 441, 268, 79, 190, 430, 431, 432, 389, 118, 386, 512, 468, 303, 71, 31, 318, 101, 511, 30, 392, 50, 296, 479, 263, 509, 385, 344, 449, 280, 286, 138, 130, 281, 427, 175, 167, 252, 88, 94, 491, 377, 376, 410, 465, 308, 331, 448, 382, 504, 393, 492, 341, 343, 342, 332, 473, 514, 493, 396, 255, 96, 186, 371, 485, 93, 409, 132, 325, 133, 17, 456, 455, 404, 345, 444, 495, 437, 452, 403, 411, 413, 412, 395, 483, 370, 285, 216, 322, 321, 489, 324, 421, 420, 178, 445, 65, 383, 307, 372, 356, 486, 474, 494, 260, 358, 399, 400, 405, 357, 450, 355, 122, 329, 482, 436, 340, 505, 503, 513, 323, 258, 443, 442, 362, 176, 381, 488, 397, 306, 394, 426, 380, 333, 334, 402, 144, 438, 439, 354, 502, 103, 433, 500, 499, 490, 414, 213, 351, 236, 314, 113, 172, 223, 373, 375, 451, 222, 179, 398, 454, 477, 487, 484, 253, 259, 194, 162, 496, 241, 86, 220, 120, 246, 110, 115, 352, 244, 158, 44, 309, 89, 339, 156, 77, 107, 446, 166, 134, 459, 152, 361, 135, 475, 38, 458, 447, 243, 506, 145, 169, 64, 161, 146, 460, 195, 116, 467, 51, 154, 125, 126, 34, 428, 497, 471, 72, 219, 457, 165, 163, 56, 131, 242, 106, 82, 83, 61, 105, 187, 109, 359, 52, 254, 121, 136, 137, 139, 336, 498, 188, 501, 104, 37, 48, 108, 360, 143, 472, 184, 157, 159, 59, 62, 75 };

    /**
     * Equals the size of the list GetDefaultElementsIds builds.
     */
    public static Integer BASE_ELEMENTS_COUNT = 4;

    static int[] matched = new int[100];

    /**
     * Builds a fresh mutable list of ids 1 to 4 on each call, so callers may change it freely.
     * These ids are appended to every opened list that is loaded from storage.
     */
    public static ArrayList<Integer> GetDefaultElementsIds()
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();

        ids.add(1);
        ids.add(2);
        ids.add(3);
        ids.add(4);

        return ids;
    }

    /**
     * Returns a new ArrayList copy, so callers cannot reorder or shrink the backing array. The
     * membership checks elsewhere call this per item, building a fresh list each time.
     */
    public static ArrayList<Integer> GetAllElementsIds()
    {
        return new ArrayList<Integer>(Arrays.asList(_allElementsIds));
    }

    /**
     * Passing null to putString removes the key. The discovered list is cleared too, so the next
     * GetDiscoveredElements rebuilds it from the now-empty store. The legacy file and the Settings
     * file flag are not touched here.
     */
    public static void ResetOpenedElements(Activity activity)
    {
        SharedPreferences.Editor preferences =
            activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE).edit();

        preferences.putString(Settings.OPENED_ELEMENTS, null);
        preferences .commit();
        ResourceLoader._openedElementsIds = null;
        ResourceLoader._discoveredElements = null;
    }

    public static void ResetJustOpenedElements(Activity activity)
    {
        SharedPreferences.Editor preferences = activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences",
            Activity.MODE_PRIVATE).edit();
        preferences.putString(Settings.JUST_OPENED_ELEMENTS, null);
        preferences.commit();
        ResourceLoader._justOpenedElementIds = null;
    }

    public static void ResetForExplorationElements(Activity activity)
    {
        SharedPreferences.Editor preferences = activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences",
            Activity.MODE_PRIVATE).edit();
        preferences.putString(Settings.FOR_EXPLORATION_ELEMENTS, null);
        preferences.commit();
        ResourceLoader._forExplorationElementIds = null;
    }

    /**
     * Returns the cached list when present. With no stored progress it caches an empty list, with
     * no defaults in it; GetDiscoveredElements then falls back to the base elements. Otherwise it
     * reads the file when the Settings flag is set, else the preferences. Any exception from the
     * file read, including a non-numeric line, switches to the preferences list.
     */
    public static ArrayList<Integer> GetOpenedElements(Activity activity)
    {
        if (ResourceLoader._openedElementsIds != null) return ResourceLoader._openedElementsIds;
        if (!isHasProgressStored(activity)) {
            return _openedElementsIds = new ArrayList<Integer>();
        }
        if(Settings.GetOpenedElementsFromFile(activity)){
            try {
                _openedElementsIds = GetOpenedElementsFromFile(activity);
            } catch (Exception e) {
                _openedElementsIds = GetOpenedElementsIdsFromInternalStorage(activity);
            }
        } else {
            _openedElementsIds = GetOpenedElementsIdsFromInternalStorage(activity);
        }
        return _openedElementsIds;
    }
	

    /**
     * Parses the comma list once and caches it; a missing key gives an empty cached list. Blank
     * pieces are skipped, but a non-numeric piece throws NumberFormatException. For example, "5,
     * 7,,9" gives [5, 7, 9].
     */
    public static List<Integer> GetJustOpenedElements(Activity activity)
    {
        if (ResourceLoader._justOpenedElementIds != null) return ResourceLoader._justOpenedElementIds;

        ResourceLoader._justOpenedElementIds = new ArrayList<Integer>();

        SharedPreferences preferences = activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences",
            Activity.MODE_PRIVATE);
        String opendElementsIds = preferences.getString(Settings.JUST_OPENED_ELEMENTS, null);
        if (opendElementsIds != null)
        {
            String[] ids = opendElementsIds.split(",");
            for (String id: ids)
            {
                if (id != null && id.length() > 0)
                    _justOpenedElementIds.add(Integer.parseInt(id.trim()));
            }
        }
        return ResourceLoader._justOpenedElementIds;
    }

    /**
     * Same parsing and caching as GetJustOpenedElements, under the FOR_EXPLORATION_ELEMENTS key.
     */
    public static List<Integer> GetForExplorationElements(Activity activity)
    {
        if (ResourceLoader._forExplorationElementIds != null) return ResourceLoader._forExplorationElementIds;

        ResourceLoader._forExplorationElementIds = new ArrayList<Integer>();

        SharedPreferences preferences = activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences",
            Activity.MODE_PRIVATE);
        String opendElementsIds = preferences.getString(Settings.FOR_EXPLORATION_ELEMENTS, null);
        if (opendElementsIds != null)
        {
            String[] ids = opendElementsIds.split(",");
            for (String id: ids)
            {
                if (id != null && id.length() > 0)
                    ResourceLoader._forExplorationElementIds.add(Integer.parseInt(id.trim()));
            }
        }
        return ResourceLoader._forExplorationElementIds;
    }

    /**
     * Keeps the first occurrence of each valid id in stored order. The HashMap acts as a seen-set.
     * Base ids not already present are then appended. For example, "3,600,3,9" gives [3, 9, 1, 2,
     * 4], assuming 600 is not in the valid list. A non-numeric entry throws NumberFormatException
     * to the caller.
     */
    public static ArrayList<Integer> GetOpenedElementsIdsFromInternalStorage(Activity activity)
    {
        ArrayList<Integer> elementsIds = new ArrayList<Integer>();

        HashMap<Integer, Integer> addedElementsIds = new HashMap<Integer, Integer>();

        SharedPreferences preferences =
            activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE);
        String opendElementsIds = preferences.getString(Settings.OPENED_ELEMENTS, null);
        if (!ResourceLoader.IsNullOrEmpty(opendElementsIds))
        {
            String[] ids = opendElementsIds.split(",");

            for (int i = 0; i < ids.length; i++)
            {
                if (!ResourceLoader.IsNullOrEmpty(ids[i]))
                {
                    int id = Integer.parseInt(ids[i].trim());

                    if (GetAllElementsIds().indexOf(id) >= 0)
                    {
                        if (!addedElementsIds.containsKey(id))
                        {
                            elementsIds.add(id);
                            addedElementsIds.put(id, id);
                        }
                    }
                }
            }
        }

        ArrayList<Integer> defaultIds = GetDefaultElementsIds();
        for (int i = 0; i < defaultIds.size(); ++i)
        {
            if (!addedElementsIds.containsKey(defaultIds.get(i)))
                elementsIds.add(defaultIds.get(i));
        }

        return elementsIds;
    }

    /**
     * Same dedupe, validity filter and base-id append as the preferences reader, but over the
     * file's trimmed non-blank lines, one id per line.
     */
    public static ArrayList<Integer> GetOpenedElementsFromFile(Activity activity)
    {
        ArrayList<Integer> elementsIds = new ArrayList<Integer>();

        HashMap<Integer, Integer> addedElementsIds = new HashMap<Integer, Integer>();

        File file = new File(activity.getDir("", Activity.MODE_PRIVATE), OPENED_ELEMENTS_FILE_NAME);
        if (file.exists())
        {
            ArrayList<String> linesFromFileStream = new ArrayList<String>();

            try
            {
                FileInputStream opendElementsInputStream = new FileInputStream(file);

                linesFromFileStream = ResourceLoader.GetLinesFromStream(opendElementsInputStream);
            }
            catch (IOException ex)
            {
                // GetOpenedElements falls back to the list in preferences.
                throw new RuntimeException(ex);
            }

            // If the file is missing, this loop does nothing and only the default elements are
            // returned.
            for (int i = 0; i < linesFromFileStream.size(); i++)
            {
                boolean isNullOrEmpty = (linesFromFileStream.get(i) == null) || IsNullOrEmpty(linesFromFileStream.get(i));
                if (!isNullOrEmpty)
                {
                    int id = Integer.parseInt(linesFromFileStream.get(i).trim());

                    if (GetAllElementsIds().indexOf(id) >= 0)
                    {
                        if (!addedElementsIds.containsKey(id))
                        {
                            elementsIds.add(id);
                            addedElementsIds.put(id, id);
                        }
                    }
                }
            }
        }

        ArrayList<Integer> defaultIds = GetDefaultElementsIds();
        for (int i = 0; i < defaultIds.size(); ++i)
        {
            if (!addedElementsIds.containsKey(defaultIds.get(i)))
                elementsIds.add(defaultIds.get(i));
        }

        return elementsIds;
    }

    /**
     * Progress exists if the file flag is set and the legacy file has bytes, or else if the
     * preferences list splits into at least one piece. For example, ",,," is not blank but splits
     * to zero pieces and counts as no progress. A whitespace-only value is also treated as none,
     * because IsNullOrEmpty trims.
     */
    public static boolean isHasProgressStored(Activity activity)
    {

        boolean hasLegacyProgress = false;
        boolean hasSharedPreferencesProgress = false;

        if(Settings.GetOpenedElementsFromFile(activity)){
            File file = new File(activity.getDir("", Activity.MODE_PRIVATE), OPENED_ELEMENTS_FILE_NAME);

            if (file.exists())
            {
                try
                {
                    FileInputStream opendElementsInputStream = new FileInputStream(file);
                    // available() is used as an emptiness test.
                    int availableBytes = opendElementsInputStream.available();
                    opendElementsInputStream.close();
                    hasLegacyProgress = availableBytes > 0;
                }
                catch (IOException ex)
                {
                    // ignored
                }
            }
        }

        if(!hasLegacyProgress) {
            SharedPreferences preferences =
                    activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE);
            String opendElementsIds = preferences.getString(Settings.OPENED_ELEMENTS, null);

            if (!ResourceLoader.IsNullOrEmpty(opendElementsIds)) {
                String[] ids = opendElementsIds.split(",");
                if (ids.length > 0) {
                    hasSharedPreferencesProgress = true;
                }
            }
        }
        return hasLegacyProgress || hasSharedPreferencesProgress;
    }

    /**
     * Restores saved board positions, keeping only entries whose id is valid and also opened.
     * GetOpenedElements is called here, so it fills the opened cache as a side effect. An entry
     * with fewer than three fields throws IndexOutOfBoundsException, and a non-numeric field
     * throws NumberFormatException.
     */
    public static ArrayList<LegacyElementScreenObject> GetScreenElementsObjects(Activity activity)
    {
        ArrayList<LegacyElementScreenObject> elements = new ArrayList<LegacyElementScreenObject>();

        activity.getWindowManager().getDefaultDisplay();

        SharedPreferences preferences = activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE);
        String screenElements = preferences.getString(Settings.SCREEN_ELEMENTS, null);

        if (IsNullOrEmpty(screenElements))
        {
            return elements;
        }

        ArrayList<Integer> openedIds = ResourceLoader.GetOpenedElements(activity);
        String[] entries = screenElements.split(";");

        for (int i = 0; i < entries.length; i++)
        {
            if (!IsNullOrEmpty(entries[i]))
            {
                // each entry is "id,x,y"
                ArrayList<String> splitedIds = ResourceLoader.SplitString(entries[i].trim(), ',');
                int id = Integer.parseInt(splitedIds.get(0));
                if (GetAllElementsIds().indexOf(id) >= 0)
                {
                    if (openedIds.indexOf(id) >= 0)
                    {
                        int x = Integer.parseInt(splitedIds.get(1));
                        int y = Integer.parseInt(splitedIds.get(2));

                        elements.add(new LegacyElementScreenObject(x, y, id));
                    }
                }
            }

        }

        return elements;
    }

    /**
     * Unlike String.split, this keeps empty inner fields and a leading empty field, but drops a
     * trailing empty one. For example, ",5,,7," with ',' gives ["", "5", "", "7"]. No trimming is
     * done, so callers trim each piece themselves.
     */
    public static ArrayList<String> SplitString(String source, char separator)
    {
        ArrayList<String> elements = new ArrayList<String>();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < source.length(); i++)
        {
            if (source.charAt(i) == separator)
            {
                elements.add(builder.toString());
                builder = new StringBuilder();
            }
            else
            {
                builder.append(source.charAt(i));
            }
        }

        if (builder.length() > 0)
            elements.add(builder.toString());

        return elements;
    }

    /**
     * Decodes the stream as UTF-8 and returns each line trimmed, skipping blank lines. The
     * caller's stream is closed in the finally block even when reading fails; a null stream gives
     * an empty list.
     */
    private static ArrayList<String> GetLinesFromStream(InputStream inputStream) throws IOException
    {
        ArrayList<String> linesArray = new ArrayList<String>();

        if (null == inputStream)
            return linesArray;

        BufferedReader bufferedReader = null;
        try
        {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);
            String currentLine;

            while ((currentLine = bufferedReader.readLine()) != null)
            {
                if (currentLine != null)
                    currentLine = currentLine.trim();
                if ("".equals(currentLine))
                    continue;

                linesArray.add(currentLine);
            }
        }
        finally
        {
            inputStream.close();
        }
        return linesArray;
    }

    /**
     * A null string or one of whitespace only counts as empty. For example, " \t" gives true.
     */
    public static boolean IsNullOrEmpty(String str)
    {
        if (str == null)
            return true;
        str = str.trim();
        return str.equals("") ? true : false;
    }

    // Game data: plain text files in assets/data/, one record per line, fields separated by ';'
    private static final String DATA_FOLDER = "data/";
    /**
     * Set by every Resources-taking load. The no-argument getters use it to load lazily and return
     * empty results until it is set.
     */
    private static Resources _resources;
    private static HashMap<Integer, Element> _allElements;
    private static ArrayList<Element> _discoveredElements;
    private static ArrayList<Quest> _recipes;
    private static ArrayList<ElementGroup> _groups;
    private static ArrayList<LanguageOption> _languages;
    private static HashMap<Integer, String> _descriptions;
    private static String _namesLanguage;
    /**
     * Frame drawable ids per animation number, filled by LoadAnimationFrames; it starts empty
     * instead of null.
     */
    private static HashMap<Integer, ArrayList<Integer>> _animationFrames = new HashMap<Integer, ArrayList<Integer>>();

    /**
     * Each line becomes a list of fields split on ';' by SplitString. A trailing empty field is
     * therefore dropped, so "7;Code;2;" yields three fields. A missing asset is swallowed and
     * gives an empty list, which every loader then treats as no data.
     */
    private static ArrayList<ArrayList<String>> GetDataRecords(Resources resources, String fileName)
    {
        ArrayList<ArrayList<String>> records = new ArrayList<ArrayList<String>>();
        try
        {
            for (String line : GetLinesFromStream(resources.getAssets().open(DATA_FOLDER + fileName)))
                records.add(SplitString(line, ';'));
        }
        catch (IOException ex)
        {
            // a missing file gives no records
        }
        return records;
    }

    /**
     * Reads "id;text" records; the text may hold further ';'.
     */
    private static HashMap<Integer, String> GetTextRecords(Resources resources, String fileName)
    {
        // Only the first ';' splits a line, so "7;a;b" maps 7 to "a;b". Lines with no ';' or
        // starting with ';' are skipped (separator > 0). A repeated id keeps the last line's text.
        HashMap<Integer, String> texts = new HashMap<Integer, String>();
        try
        {
            for (String line : GetLinesFromStream(resources.getAssets().open(DATA_FOLDER + fileName)))
            {
                int separator = line.indexOf(';');
                if (separator > 0)
                    texts.put(Integer.parseInt(line.substring(0, separator).trim()), line.substring(separator + 1).trim());
            }
        }
        catch (IOException ex)
        {
            // a missing file gives no texts
        }
        return texts;
    }

    /**
     * Loads the elements once (elements.txt: "id;code;groupId;premium 0/1") keyed by id in file
     * order, and their names in the language of the resources.
     */
    public static HashMap<Integer, Element> LoadElements(Resources resources)
    {
        // Parses the elements only on the first call, but always records the Resources and
        // refreshes names. The LinkedHashMap keeps file order, and ids absent from the valid list
        // are skipped. Resetting the names language forces LoadElementNames to fill names for the
        // fresh objects. The premium flag is true only when a fourth field equals "1"; a shorter
        // record is non-premium.
        _resources = resources;
        if (_allElements == null)
        {
            HashMap<Integer, Element> elements = new LinkedHashMap<Integer, Element>();
            ArrayList<Integer> validIds = GetAllElementsIds();
            for (ArrayList<String> record : GetDataRecords(resources, "elements.txt"))
            {
                int id = Integer.parseInt(record.get(0).trim());
                if (validIds.indexOf(id) < 0)
                    continue;
                Element element = new Element(id, record.get(1).trim());
                element.setGroupId(Integer.parseInt(record.get(2).trim()));
                element.setPremium(record.size() > 3 && "1".equals(record.get(3).trim()));
                elements.put(id, element);
            }
            _allElements = elements;
            _namesLanguage = null;
        }
        LoadElementNames(resources);
        return _allElements;
    }

    /**
     * All elements keyed by id; empty until a Resources-taking load has run.
     */
    public static HashMap<Integer, Element> GetAllElements()
    {
        // Loads lazily only if some earlier call stored Resources. Otherwise it returns a new
        // empty map each time, so changes to that map are not kept.
        if (_allElements == null && _resources != null)
            LoadElements(_resources);
        return _allElements != null ? _allElements : new LinkedHashMap<Integer, Element>();
    }

    /**
     * The language of the data: the resources' language if offered, else English.
     */
    private static String GetDataLanguage(Resources resources)
    {
        // Compares case-insensitively but returns the option's own code, so a locale "DE" matched
        // by option "de" yields "de". Any language not listed in languages.txt, or an empty
        // language list, gives "en".
        String language = resources.getConfiguration().locale.getLanguage();
        for (LanguageOption option : GetLanguages(resources))
            if (option.getCode().equalsIgnoreCase(language))
                return option.getCode();
        return "en";
    }

    /**
     * Names of elements and groups (names_<lang>.txt, group_names_<lang>.txt), reloaded when the
     * language of the resources changes.
     */
    public static void LoadElementNames(Resources resources)
    {
        // Skips the work when elements are not loaded yet or names are already in this language.
        // An element missing from the names file gets a null name. Clearing the descriptions makes
        // GetDescription reload in the new language, and group names are refreshed only if groups
        // were already built.
        _resources = resources;
        String language = GetDataLanguage(resources);
        if (_allElements == null || language.equals(_namesLanguage))
            return;
        HashMap<Integer, String> names = GetTextRecords(resources, "names_" + language + ".txt");
        for (Element element : _allElements.values())
            element.setName(names.get(element.getId()));
        _namesLanguage = language;
        _descriptions = null;
        if (_groups != null)
            SetGroupNames(resources);
    }

    private static void SetGroupNames(Resources resources)
    {
        // Groups missing from the names file get a null name.
        HashMap<Integer, String> names = GetTextRecords(resources, "group_names_" + GetDataLanguage(resources) + ".txt");
        for (ElementGroup group : _groups)
            group.setName(names.get(group.getId()));
    }

    /**
     * Orders the elements by name (in place).
     */
    public static void SortElements(HashMap<Integer, Element> elements)
    {
        // Rebuilds the map in name order by clearing and reinserting the elements. The new order
        // only shows for an insertion-ordered map such as the LinkedHashMap from LoadElements.
        ArrayList<Element> sorted = new ArrayList<Element>(elements.values());
        Collections.sort(sorted, Element.BY_NAME);
        elements.clear();
        for (Element element : sorted)
            elements.put(element.getId(), element);
    }

    /**
     * Groups (groups.txt: "id;code") with their elements, loaded once.
     */
    public static ArrayList<ElementGroup> GetGroups(Resources resources)
    {
        // Built once, after LoadElements, in groups.txt order. Each element is attached to the
        // group matching its group id; elements whose group id has no record belong to no group.
        // Names are set last, in the current data language.
        if (_groups == null)
        {
            HashMap<Integer, Element> elements = LoadElements(resources);
            ArrayList<ElementGroup> groups = new ArrayList<ElementGroup>();
            HashMap<Integer, ElementGroup> groupsById = new HashMap<Integer, ElementGroup>();
            for (ArrayList<String> record : GetDataRecords(resources, "groups.txt"))
            {
                ElementGroup group = new ElementGroup(Integer.parseInt(record.get(0).trim()), record.get(1).trim());
                groups.add(group);
                groupsById.put(group.getId(), group);
            }
            for (Element element : elements.values())
            {
                ElementGroup group = groupsById.get(element.getGroupId());
                if (group != null)
                    group.addElement(element);
            }
            _groups = groups;
            SetGroupNames(resources);
        }
        return _groups;
    }

    public static ElementGroup FindGroup(Resources resources, int elementId)
    {
        // Returns the first group holding the element, or null when none does; loads groups on
        // first use.
        for (ElementGroup group : GetGroups(resources))
            if (group.getElementMap().containsKey(elementId))
                return group;
        return null;
    }

    public static String GetGroupName(int groupId)
    {
        // Returns "" both before any Resources are known and for an unknown group id.
        if (_resources == null)
            return "";
        for (ElementGroup group : GetGroups(_resources))
            if (group.getId() == groupId)
                return group.getName();
        return "";
    }

    /**
     * Recipes (recipes.txt: "ingredient ids;result ids", ids separated by ','), loaded once.
     */
    public static ArrayList<Quest> LoadRecipes(Resources resources)
    {
        // Each record needs two fields: comma-separated ingredient ids, then comma-separated
        // result ids. For example, "1,2;7,8" gives ingredients [1, 2] and results [7, 8]. Parsing
        // happens once, and a record with one field throws IndexOutOfBoundsException.
        _resources = resources;
        if (_recipes == null)
        {
            ArrayList<Quest> recipes = new ArrayList<Quest>();
            for (ArrayList<String> record : GetDataRecords(resources, "recipes.txt"))
            {
                Quest quest = new Quest();
                for (String id : SplitString(record.get(0), ','))
                    quest.ingredients.add(Integer.parseInt(id.trim()));
                for (String id : SplitString(record.get(1), ','))
                    quest.results.add(Integer.parseInt(id.trim()));
                recipes.add(quest);
            }
            _recipes = recipes;
        }
        return _recipes;
    }

    public static ArrayList<Quest> GetRecipes()
    {
        // Empty list, not null, when recipes were never loaded and no Resources are known.
        if (_recipes == null && _resources != null)
            LoadRecipes(_resources);
        return _recipes != null ? _recipes : new ArrayList<Quest>();
    }

    /**
     * True when a recipe gives the element from ingredients that are all among the given ids.
     */
    public static boolean IsObtainable(int elementId, HashMap<Integer, ?> elements)
    {
        // Uses set containment, so repeated ingredients need the id only once. For example, recipe
        // [5, 5] gives 9 and matches any map with key 5. The first matching recipe ends the
        // search.
        for (Quest quest : GetRecipes())
            if (quest.results.contains(elementId) && elements.keySet().containsAll(quest.ingredients))
                return true;
        return false;
    }

    /**
     * "Fire + Water = Steam" for a recipe.
     */
    public static String GetRecipeMessage(Context context, Quest quest)
    {
        // Ingredients are joined with " + " and results with ", ". For example, ingredients [1, 2]
        // and results [7, 8] render as "N1 + N2 = N7, N8" from element names. Every id must be in
        // the loaded element map, or getName is called on null.
        HashMap<Integer, Element> elements = GetAllElements();
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < quest.ingredients.size(); i++)
            message.append(i > 0 ? " + " : "").append(elements.get(quest.ingredients.get(i)).getName());
        message.append(" = ");
        for (int i = 0; i < quest.results.size(); i++)
            message.append(i > 0 ? ", " : "").append(elements.get(quest.results.get(i)).getName());
        return message.toString();
    }

    /**
     * The element's description (descriptions_<lang>.txt, English when the language has none).
     */
    public static String GetDescription(int elementId)
    {
        // The descriptions map is loaded once per language and cleared by LoadElementNames.
        // English is used only when the language file gives no records at all. An element missing
        // from a non-empty file returns null rather than the English text.
        if (_resources == null)
            return null;
        if (_descriptions == null)
        {
            _descriptions = GetTextRecords(_resources, "descriptions_" + GetDataLanguage(_resources) + ".txt");
            if (_descriptions.isEmpty())
                _descriptions = GetTextRecords(_resources, "descriptions_en.txt");
        }
        return _descriptions.get(elementId);
    }

    /**
     * The languages offered (languages.txt: "id;code;caption").
     */
    public static ArrayList<LanguageOption> GetLanguages(Resources resources)
    {
        // Cached after the first call, regardless of the Resources later passed. Each record needs
        // three fields: id, code and caption.
        if (_languages == null)
        {
            ArrayList<LanguageOption> languages = new ArrayList<LanguageOption>();
            for (ArrayList<String> record : GetDataRecords(resources, "languages.txt"))
                languages.add(new LanguageOption(Integer.parseInt(record.get(0).trim()), record.get(1).trim(), record.get(2).trim()));
            _languages = languages;
        }
        return _languages;
    }

    /**
     * The discovered elements: the opened ids, or the four base elements when none are stored. The
     * list is cached; callers add to it and save it with SaveDiscoveredElements.
     */
    public static ArrayList<Element> GetDiscoveredElements(Activity activity)
    {
        // Built once from the opened ids, in stored order, and then reused until ResetCache or
        // ResetOpenedElements clears it. Ids with no loaded Element are skipped. Each kept element
        // is marked visible, because these objects are the shared ones in the element map.
        if (_discoveredElements != null)
            return _discoveredElements;
        ArrayList<Integer> ids = GetOpenedElements(activity);
        if (ids.isEmpty())
            ids = GetDefaultElementsIds();
        HashMap<Integer, Element> elements = LoadElements(activity.getResources());
        ArrayList<Element> discovered = new ArrayList<Element>();
        for (Integer id : ids)
        {
            Element element = elements.get(id);
            if (element != null)
            {
                element.hidden = Boolean.FALSE;
                discovered.add(element);
            }
        }
        _discoveredElements = discovered;
        return discovered;
    }

    /**
     * Marks every element not discovered yet as hidden.
     */
    public static void PrepareElements(Activity activity)
    {
        // Every element in the shared map gets hidden set: false when it is in the discovered
        // list, true otherwise. Call it after the discovered list is built, which this method
        // triggers itself.
        ArrayList<Element> discovered = GetDiscoveredElements(activity);
        for (Element element : GetAllElements().values())
            element.hidden = Boolean.valueOf(!discovered.contains(element));
    }

    /**
     * Drops the cached opened ids and discovered elements, so they are read from storage again.
     */
    public static void ResetCache()
    {
        // Only the in-memory caches are cleared; stored preferences and the file stay.
        _openedElementsIds = null;
        _discoveredElements = null;
    }

    /**
     * Writes the discovered elements as a comma list under Settings.OPENED_ELEMENTS; from then on
     * the preferences (not the legacy file) hold the progress.
     */
    public static void SaveDiscoveredElements(Activity activity)
    {
        // Writes ids in discovered-list order, for example "1,2,3,4,7". After the flag is turned
        // off, later loads read the preferences instead of the legacy file. The opened-ids cache
        // is dropped so it is re-read with this new content, while the discovered list stays
        // cached.
        StringBuilder ids = new StringBuilder();
        for (Element element : GetDiscoveredElements(activity))
        {
            element.hidden = Boolean.FALSE;
            ids.append(ids.length() > 0 ? "," : "").append(element.getId());
        }
        SharedPreferences.Editor preferences =
            activity.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE).edit();
        preferences.putString(Settings.OPENED_ELEMENTS, ids.toString());
        preferences.commit();
        Settings.SetOpenedElementsFromFile(activity, false);
        _openedElementsIds = null;
    }

    /**
     * Writes the board as "id,x,y;..." under Settings.SCREEN_ELEMENTS.
     */
    public static void SaveScreenElements(ArrayList<PlacedElement> elements, Context context)
    {
        // Every entry ends with ';', for example "1,10,20;3,40,50;". The reader skips the empty
        // piece after the last separator.
        StringBuilder board = new StringBuilder();
        for (PlacedElement element : elements)
            board.append(element.getElement().getId()).append(',').append(element.getX()).append(',').append(element.getY()).append(';');
        SharedPreferences.Editor preferences =
            context.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE).edit();
        preferences.putString(Settings.SCREEN_ELEMENTS, board.toString());
        preferences.commit();
    }

    public static ArrayList<PlacedElement> LoadScreenElements(Activity activity)
    {
        // Rebuilds board pieces in saved order, skipping ids that have no loaded Element.
        ArrayList<PlacedElement> elements = new ArrayList<PlacedElement>();
        HashMap<Integer, Element> allElements = LoadElements(activity.getResources());
        for (LegacyElementScreenObject object : GetScreenElementsObjects(activity))
        {
            Element element = allElements.get(object.getElementId());
            if (element != null)
                elements.add(CreatePlacedElement(activity, element, object.x, object.y));
        }
        return elements;
    }

    /**
     * The game icon size in pixels for the GAME_ICONS_SIZE setting (0 small, 1 normal, 2 big).
     */
    public static int GetGameIconSize(Context context)
    {
        // A missing setting defaults to 1; any value other than 0 or 2 also falls to the normal
        // size.
        int size = context.getSharedPreferences("com.evvobex.alchemyclassic_preferences", Activity.MODE_PRIVATE).getInt(Settings.GAME_ICONS_SIZE, 1);
        int dimension = size == 0 ? R.dimen.game_icon_size_small : (size == 2 ? R.dimen.game_icon_size_big : R.dimen.game_icon_size_normal);
        return (int) context.getResources().getDimension(dimension);
    }

    /**
     * The element at (x, y) with its image (element_<code>) at the game icon size.
     */
    public static PlacedElement CreatePlacedElement(Activity activity, Element element, int x, int y)
    {
        // The drawable name comes from the code, lowercased with spaces turned to underscores; for
        // example, "Hot Water" looks up element_hot_water. getIdentifier returns 0 when there is
        // no such drawable, so the empty image is used instead.
        Resources resources = activity.getResources();
        int size = GetGameIconSize(activity);
        int imageId = resources.getIdentifier("element_" + element.getCode().toLowerCase().replace(" ", "_"), "drawable", activity.getPackageName());
        if (imageId <= 0)
            imageId = R.drawable.element_empty_image;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disabling density scaling decodes at the resource's own pixel size, so the single scale
        // to size by size below sets the final dimensions.
        options.inScaled = false;
        Bitmap image = BitmapFactory.decodeResource(resources, imageId, options);
        // A failed decode gives a blank transparent square of the icon size.
        Bitmap bitmap = image == null ? Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888) : Bitmap.createScaledBitmap(image, size, size, true);
        // createScaledBitmap may return its input when the size already matches. The identity
        // check keeps the bitmap in use from being recycled.
        if (image != null && image != bitmap)
            image.recycle();
        PlacedElement placed = new PlacedElement(x, y, element, true);
        placed.setBitmap(bitmap);
        return placed;
    }

    /**
     * The four base elements in a square around (x, y).
     */
    public static ArrayList<PlacedElement> CreateBaseElementsAt(Activity activity, int x, int y)
    {
        ArrayList<PlacedElement> elements = new ArrayList<PlacedElement>();
        HashMap<Integer, Element> allElements = LoadElements(activity.getResources());
        // Pieces are one icon plus 4 pixels apart. For i from 0 to 3, i % 2 picks the column and i
        // / 2 the row. With size 60 the step is 64, giving (x-64, y-64), (x, y-64), (x-64, y) and
        // (x, y), so the square's last cell sits at (x, y). Each base id must exist in
        // elements.txt.
        int step = GetGameIconSize(activity) + 4;
        ArrayList<Integer> ids = GetDefaultElementsIds();
        for (int i = 0; i < ids.size(); i++)
            elements.add(CreatePlacedElement(activity, allElements.get(ids.get(i)), x - step + (i % 2) * step, y - step + (i / 2) * step));
        return elements;
    }

    /**
     * Frame drawables anim_<animation>_<i>, i from 0, as resource ids.
     */
    public static ArrayList<Integer> LoadAnimationFrames(Resources resources, String packageName, int animation)
    {
        ArrayList<Integer> frames = new ArrayList<Integer>();
        int frameId;
        // Looks up frames 0, 1, 2 and so on, stopping at the first missing one, so a gap hides all
        // later frames. The result replaces any cached list for this animation.
        while ((frameId = resources.getIdentifier("anim_" + animation + "_" + frames.size(), "drawable", packageName)) > 0)
            frames.add(frameId);
        _animationFrames.put(animation, frames);
        return frames;
    }

    public static int GetAnimationFrameCount(int animation)
    {
        // Gives 0 for an animation whose frames were never loaded.
        ArrayList<Integer> frames = _animationFrames.get(animation);
        return frames != null ? frames.size() : 0;
    }
}
