/*
 * Feeds group icons to a Gallery as a long strip that wraps around. In the middle of the strip
 * sits the real list: a null "all elements" entry when more than one group qualifies, then each
 * group that has a discovered or obtainable element. spacerCount extra positions are split before
 * and after it, and positionMap turns every gallery position into a list index. getGroups builds
 * the list and the map together and keeps both until reload clears them; getItem, getItemId and
 * getView all read through that cache. handleSelection snaps a selection that lands in the padding
 * back to the matching middle entry, and otherwise pushes the chosen group id into the grid
 * adapter's filter.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ElementGroupAdapter extends BaseAdapter
{
    private Activity activity;
    private Boolean gameMode;
    /**
     * Id of the group last chosen in handleSelection; the "all" entry gives 0 because getItemId
     * returns 0 for it.
     */
    public int selectedGroup;
    /**
     * inScaled is false, so icons are decoded at the resource's own pixel size with no density
     * scaling.
     */
    private BitmapFactory.Options decodeOptions;
    int defaultBackground;
    int selectedBackground;

    public ElementGroupAdapter(Activity activity, Boolean gameMode)
    {
        this.groups = null;
        this.recentered = false;
        this.positionMap = null;
        this.activity = activity;
        this.gameMode = gameMode;
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inScaled = false;
        // The theme's galleryItemBackground is the normal frame; the TypedArray has to be recycled
        // once the id is read.
        TypedArray a = activity.obtainStyledAttributes(R.styleable.GalleryTheme);
        defaultBackground = a.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
        selectedBackground = R.drawable.gallery_item_background;
        a.recycle();
    }

    /**
     * Positions past the end of the map fall back to index 0, the first real entry.
     */
    private int offsetFor(int position)
    {
        if(positionMap.size() <= position)
            return 0;
        else
            return ((Integer)positionMap.get(position)).intValue();
    }

    /**
     * True as soon as one of the group's elements is discovered, or ResourceLoader reports it
     * obtainable from the discovered set; a group with no elements gives false.
     */
    private static Boolean matchesElements(ElementGroup g, HashMap cards)
    {
        for(int i = 0; i < g.getElements().size(); i++)
        {
            Element ge = (Element)g.getElements().get(i);
            if(cards.containsKey(Integer.valueOf(ge.getId())))
                return Boolean.valueOf(true);
            if(ResourceLoader.IsObtainable(ge.getId(), cards))
                return Boolean.valueOf(true);
        }

        return Boolean.valueOf(false);
    }

    /**
     * Example with spacerCount 400 and three entries: positions 201 to 203 are real. On the first
     * call, a position of 200 or less jumps to 201 and sets recentered. Later calls at 200 or
     * less, or above 203, jump to 201 plus the mapped index, which is the same entry in the
     * middle. Positions 201 to 203 set the filter.
     */
    public static void handleSelection(Gallery g, ElementGridAdapter ga, ElementGroupAdapter gga, int position, String initialElementLetter, Boolean calledFromIndexGallery)
    {
        ElementGroupAdapter a = (ElementGroupAdapter)g.getAdapter();
        int size = a.getGroups().size();
        // On the first call, any selection in the leading padding goes to the first real entry
        // rather than its mapped twin.
        if(!gga.recentered && position <= spacerCount / 2)
        {
            int newPos = spacerCount / 2 + 1;
            gga.recentered = true;
            g.setSelection(newPos, false);
        } else
        if(position <= spacerCount / 2)
        {
            int offset = gga.offsetFor(position);
            int newPos = spacerCount / 2 + offset + 1;
            g.setSelection(newPos, false);
        } else
        if(position > size + spacerCount / 2)
        {
            int offset = gga.offsetFor(position);
            int newPos = spacerCount / 2 + offset + 1;
            g.setSelection(newPos, false);
        } else
        {
            // The filter is only set for a real middle position, so scrolling into the padding
            // never changes the grid.
            gga.selectedGroup = (int)a.getItemId(position);
            ga.setFilter(gga.selectedGroup, initialElementLetter, calledFromIndexGallery);
            ga.notifyDataSetChanged();
        }
    }

    private ArrayList getGroups()
    {
        // Results are cached until reload. positionMap is rebuilt only when groups are
        // rebuilt.
        if(groups != null)
            return groups;
        groups = new ArrayList();
        ArrayList availableGroups = getAvailableGroups();
        // The "all" entry is added only when more than one group qualifies; with a single group
        // the strip holds just that group.
        if(availableGroups.size() > 1)
            groups.add(null);
        for(int i = 0; i < availableGroups.size(); i++)
            groups.add(availableGroups.get(i));

        // The map length depends on the list size, so it is rebuilt every time the list is.
        positionMap = buildPositionMap(groups.size());
        return groups;
    }

    // Maps every gallery position to a group index, wrapping around on both sides of the real entries.
    private static ArrayList buildPositionMap(int groupSize)
    {
        // Every position starts at index 0; the three loops below then fill the middle run, the
        // leading padding and the trailing padding.
        ArrayList m = new ArrayList();
        for(int i = 0; i < spacerCount + groupSize + 1; i++)
            m.add(Integer.valueOf(0));

        for(int i = 0; i < groupSize; i++)
            m.set(spacerCount / 2 + 1 + i, Integer.valueOf(i));

        int start = spacerCount / 2;
        // Walks backward from position spacerCount/2, cycling the indices down from the last: with
        // 3 entries, position 200 maps to 2, 199 to 1, 198 to 0, 197 to 2, and so on down to 0.
        for(int i = groupSize - 1; start >= 0; start--)
        {
            m.set(start, Integer.valueOf(i));
            if(--i < 0)
                i = groupSize - 1;
        }

        // Walks forward after the middle run, cycling up from 0: with 3 entries, position 204 maps
        // to 0, 205 to 1, 206 to 2.
        int index = spacerCount / 2 + groupSize + 1;
        int i = 0;
        for(; index < m.size(); index++)
        {
            m.set(index, Integer.valueOf(i));
            i++;
            if(i >= groupSize)
                i = 0;
        }

        return m;
    }

    private ArrayList getAvailableGroups()
    {
        ArrayList allGroups = ResourceLoader.GetGroups(activity.getResources());
        ArrayList groups = new ArrayList();
        ArrayList availableElements = ResourceLoader.GetDiscoveredElements(activity);
        // Discovered elements keyed by id; if an id repeats, the first element is kept.
        HashMap cards = new HashMap();
        for(int i = 0; i < availableElements.size(); i++)
        {
            Element e = (Element)availableElements.get(i);
            if(!cards.containsKey(Integer.valueOf(e.getId())))
                cards.put(Integer.valueOf(e.getId()), e);
        }

        for(int i = 0; i < allGroups.size(); i++)
        {
            ElementGroup g = (ElementGroup)allGroups.get(i);
            // Kept groups stay in loader order.
            if(matchesElements(g, cards).booleanValue())
                groups.add(g);
        }

        return groups;
    }

    public final void reload()
    {
        // Only the cache is dropped; the next getCount or getItem rebuilds the list and the map
        // from the current discoveries.
        groups = null;
    }

    public final int getCount()
    {
        // Count is the list size plus spacerCount; the map holds one more slot than this.
        return getGroups().size() + spacerCount;
    }

    public final Object getItem(int position)
    {
        int offset = offsetFor(position);
        return getGroups().get(offset);
    }

    public final long getItemId(int position)
    {
        Object item = getItem(position);
        if(item == null)
            return 0L;
        else
            return ((ElementGroup)item).getId();
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        MyImageView i;
        // A recycled view first goes through ImageHelper.release, and setGroup(null, 0) drops its
        // old binding, so outside game mode a press reports nothing.
        if(convertView == null)
            i = new MyImageView(this, activity);
        else
            i = (MyImageView)convertView;
        ImageHelper.release(i);
        Object item = getItem(position);
        i.setGroup(null, 0);
        int res = 0;
        if(item != null)
        {
            ElementGroup g = (ElementGroup)item;
            // Icon names follow the element rule: "group_" plus the lower-cased code name with
            // underscores for spaces.
            String groupImageName = (new StringBuilder("group_")).append(g.getCodeName().toLowerCase().replace(" ", "_")).toString();
            res = activity.getResources().getIdentifier(groupImageName, "drawable", activity.getPackageName());
            // Game mode expects the activity to be a GameScreen, because of this cast.
            if(gameMode.booleanValue())
                i.setGroup((GameScreen)activity, g.getId());
        } else
        {
            res = activity.getResources().getIdentifier("group_all", "drawable", activity.getPackageName());
            // In game mode the "all" entry reports Settings.AllElementsGroupId to the status bar.
            if(gameMode.booleanValue())
                i.setGroup((GameScreen)activity, Settings.AllElementsGroupId);
        }
        int imgRes;
        if(res > 0)
            imgRes = res;
        else
            imgRes = R.drawable.element_unknown;
        Bitmap bitmap = ImageHelper.decode(imgRes, activity, decodeOptions);
        i.setImageBitmap(bitmap);
        if(gameMode.booleanValue())
        {
            int imagePadding = (int)activity.getResources().getDimension(R.dimen.element_group_padding);
            i.setBackgroundResource(selectedBackground);
            i.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        } else
        {
            i.setBackgroundResource(defaultBackground);
        }
        // Icons are square, d by d, with the size chosen by mode.
        int d = (int)activity.getResources().getDimension(gameMode.booleanValue() ? R.dimen.game_screen_element_group_size : R.dimen.element_group_size);
        i.setLayoutParams(new android.widget.Gallery.LayoutParams(d, d));
        return i;
    }

    private ArrayList groups;
    public boolean recentered;
    private ArrayList positionMap;
    /**
     * Changing this requires reload, because the map and handleSelection both depend on it.
     */
    public static int spacerCount = 400;

    public static class MyImageView extends ImageView{

        private GameScreen gameScreen;
        private int groupId;
        final ElementGroupAdapter adapter;

        public MyImageView(ElementGroupAdapter ega, Context c) {
            super(c);
            adapter = ega;
        }

        /**
         * A null GameScreen turns off status updates for this view.
         */
        public final void setGroup(GameScreen g, int groupId){
            gameScreen = g;
            this.groupId = groupId;
        }

        @Override
        public void setPressed(boolean pressed){
            super.setPressed(pressed);
            // A press while bound suppresses the normal status, then shows the group name, or the
            // all-elements string for Settings.AllElementsGroupId.
            if((gameScreen != null) && pressed){
                gameScreen.setSuppressStatus(Boolean.valueOf(true));
                String s = groupId != Settings.AllElementsGroupId ? ResourceLoader.GetGroupName(groupId) : gameScreen.getResources().getString(R.string.all_elements_group_text);
                gameScreen.updateStatus(s);
            }
        }
    }
}
