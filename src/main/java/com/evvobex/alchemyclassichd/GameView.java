/*
 * Draws the game board on a SurfaceView. render paints a full-screen background, rotated in
 * landscape, then a shaded header, optional shaded side and bottom panels, and then each placed
 * element in list order, so later items cover earlier ones. A touch is handled in three calls:
 * findElementAt picks the topmost element under a point and records where it was grabbed, dragTo
 * moves it, and dropAt either deletes it near the top edge or passes it with every overlapping
 * element to GameScreen.completeQuest. selectedIndex links these calls and is -1 when nothing is
 * held. setGameScreen and setRibbonEnabled must both run before the first render.
 */
package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.Settings;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{

    private Bitmap background;
    private GameScreen gameScreen;
    private Boolean overlayEnabled;
    private ArrayList items;
    /**
     * offsetX and offsetY hold the gap between the element's position and the touch point, so the
     * element keeps its grab point under the finger.
     */
    private int offsetX;
    private int offsetY;
    private int selectedIndex;
    private int headerHeight;
    private String statisticLabel;
    private int labelTextSize;
    private Paint labelPaint;
    private int sidePanelWidth;
    private int bottomPanelHeight;
    private int christmasImagePaddingTop;
    private int christmasImageWidth;
    private int christmasImageHeight;
    private int christmasImagePaddingRight;
    /**
     * The theme setting the current background was loaded under; render reloads the artwork when
     * the setting differs.
     */
    private boolean backgroundOption;

    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        selectedIndex = -1;
        // These defaults apply only until setGameScreen reads the real sizes from resources.
        headerHeight = 10;
        labelTextSize = 10;
        labelPaint = new Paint();
        sidePanelWidth = 0;
        bottomPanelHeight = 0;
        backgroundOption = Settings.GetUseChristmasTheme(context);
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        // The artwork is decoded in full colour, as the later reload in render does.
        opts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
        background = BitmapFactory.decodeResource(getResources(), R.drawable.display_game, opts);
        rotateBackgroundIfLandscape();
        items = new ArrayList();
    }

    private boolean hasSelection()
    {
        return selectedIndex >= 0;
    }

    private void rotateBackgroundIfLandscape()
    {
        android.content.res.Configuration config = getResources().getConfiguration();
        // The portrait artwork is rotated 90 degrees to fit.
        if(config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
        {
            int width = background.getWidth();
            int height = background.getHeight();
            Matrix m = new Matrix();
            m.postRotate(90F);
            // The rotated copy replaces the original, which is recycled to free its pixels.
            Bitmap rotatedBitmap = Bitmap.createBitmap(background, 0, 0, width, height, m, false);
            background.recycle();
            background = rotatedBitmap;
        }
    }

    /**
     * A focused item is selected with a zero grab offset and its index is returned. An unfocused
     * one returns 0, which is not its index.
     */
    public final int addDraggedElement(PlacedElement item, Boolean focus)
    {
        items.add(item);
        if(focus.booleanValue())
        {
            selectedIndex = items.size() - 1;
            offsetX = 0;
            offsetY = 0;
        }
        if(focus.booleanValue())
            return selectedIndex;
        else
            return 0;
    }

    public final void release()
    {
        // The list itself is kept; only the background and each element's recycle are called.
        background.recycle();
        for(int i = 0; i < items.size(); i++)
            ((PlacedElement)items.get(i)).recycle();

    }

    public final void setRibbonArea(int sideW, int bottomH)
    {
        sidePanelWidth = sideW;
        bottomPanelHeight = bottomH;
    }

    public final void dropAt(int x, int y, Boolean checkForElems)
    {
        if(hasSelection())
        {
            PlacedElement selected = (PlacedElement)items.get(selectedIndex);
            // The same offset rule as dragTo, so the drop point is where the element was last
            // drawn.
            selected.setPosition(x - offsetX, y - offsetY);
            // Elements dropped near the top edge are removed
            if(selected.getY() <= 40)
            {
                selected.recycle();
                items.remove(selected);
                selectedIndex = -1;
            } else
            {
                // The held element is always put into the list itself, so two or more entries
                // means at least one other element touches it. Entries keep board order.
                ArrayList overlapping = new ArrayList();
                for(int i = 0; i < items.size(); i++)
                {
                    PlacedElement check = (PlacedElement)items.get(i);
                    if(selectedIndex == i)
                    {
                        overlapping.add(check);
                        continue;
                    }
                    if(selected.overlaps(check))
                        overlapping.add(check);
                }

                if(overlapping.size() >= 2)
                    if(checkForElems.booleanValue())
                        gameScreen.completeQuest(overlapping);
                selectedIndex = -1;
            }
        }
    }

    public final void render(Canvas canvas)
    {
        Rect src = new Rect();
        Rect dest = new Rect();
        // The source is the whole bitmap and the destination the whole canvas, so the background
        // is stretched to the surface size.
        src.left = 0;
        src.top = 0;
        src.right = background.getWidth();
        src.bottom = background.getHeight();
        dest.left = 0;
        dest.top = 0;
        dest.right = canvas.getWidth();
        dest.bottom = canvas.getHeight();
        // The bitmap is also reloaded after surfaceDestroyed has recycled it, so a recreated
        // surface can draw again.
        if(Settings.GetUseChristmasTheme(gameScreen) != backgroundOption || background.isRecycled())
        {
            backgroundOption = Settings.GetUseChristmasTheme(gameScreen);
            background.recycle();
            background = BitmapFactory.decodeResource(getResources(), R.drawable.display_game);
            rotateBackgroundIfLandscape();
        }
        canvas.drawBitmap(background, src, dest, null);
        Rect header = new Rect();
        Paint headerPaint = new Paint();
        // The header is a black strip at alpha 70 across the full width, headerHeight tall.
        headerPaint.setColor(Color.argb(70, 0, 0, 0));
        header.left = 0;
        header.top = 0;
        header.right = canvas.getWidth();
        header.bottom = headerHeight;
        canvas.drawRect(header, headerPaint);
        // Requires setRibbonEnabled to be called before the first draw, because the field starts
        // out null.
        if(overlayEnabled.booleanValue())
        {
            Rect sideRect = new Rect();
            Paint sidePaint = new Paint();
            // The side panel runs from below the header down to the top of the bottom panel; both
            // panels use a light alpha of 10.
            sidePaint.setColor(Color.argb(10, 0, 0, 0));
            sideRect.left = 0;
            sideRect.top = headerHeight;
            sideRect.right = sidePanelWidth;
            sideRect.bottom = canvas.getHeight() - bottomPanelHeight;
            canvas.drawRect(sideRect, sidePaint);
            Rect bottomRect = new Rect();
            Paint bottomPaint = new Paint();
            bottomPaint.setColor(Color.argb(10, 0, 0, 0));
            bottomRect.left = 0;
            bottomRect.top = canvas.getHeight() - bottomPanelHeight;
            bottomRect.right = canvas.getWidth();
            bottomRect.bottom = canvas.getHeight();
            canvas.drawRect(bottomRect, bottomPaint);
        }
        for(int i = 0; i < items.size(); i++)
            ((PlacedElement)items.get(i)).draw(canvas, Boolean.valueOf(i == selectedIndex));

    }

    public final void showStatus()
    {
        // The status is cleared first; the size check keeps a stale index from reading past the
        // list.
        gameScreen.updateStatus("");
        if(hasSelection() && items.size() > selectedIndex)
        {
            PlacedElement elem = (PlacedElement)items.get(selectedIndex);
            String statusText = elem.getStatusText();
            gameScreen.updateStatus(statusText);
        } else
        {
            gameScreen.updateStatus("");
        }
    }

    public final void setGameScreen(GameScreen gameScreen)
    {
        this.gameScreen = gameScreen;
        headerHeight = (int)this.gameScreen.getResources().getDimension(R.dimen.statisitc_header_height);
        labelTextSize = (int)this.gameScreen.getResources().getDimension(R.dimen.statistic_label_text_size);
        statisticLabel = (String)this.gameScreen.getResources().getText(R.string.statistic_label_text);
        labelPaint.setTextSize(labelTextSize);
        christmasImageWidth = (int)gameScreen.getResources().getDimension(R.dimen.christmas_image_width);
        christmasImageHeight = (int)gameScreen.getResources().getDimension(R.dimen.christmas_image_height);
        christmasImagePaddingRight = (int)gameScreen.getResources().getDimension(R.dimen.christmas_image_padding_right);
        christmasImagePaddingTop = (int)gameScreen.getResources().getDimension(R.dimen.christmas_image_padding_top);
    }

    public final void addElement(PlacedElement item)
    {
        addDraggedElement(item, Boolean.valueOf(false));
    }

    public final void setRibbonEnabled(Boolean isEnabled)
    {
        overlayEnabled = isEnabled;
    }

    public final int findElementAt(int x, int y)
    {
        selectedIndex = -1;
        // The search runs from the end because later items are drawn on top, so the first hit is
        // the visible one. Missing every element leaves the selection at -1.
        for(int i = items.size() - 1; i >= 0; i--)
        {
            PlacedElement selItem = (PlacedElement)items.get(i);
            if(!selItem.contains(x, y))
                continue;
            // Example: an element at (100, 200) touched at (110, 215) gets offsets 10 and 15.
            offsetX = x - selItem.getX();
            offsetY = y - selItem.getY();
            // Move the picked element to the end so it is drawn on top
            items.add(items.size(), selItem);
            items.remove(i);
            selectedIndex = items.size() - 1;
            break;
        }

        return selectedIndex;
    }

    public final ArrayList<PlacedElement> getElements()
    {
        // This is the live list: changes made by a caller change the board and can move
        // selectedIndex off its element.
        return items;
    }

    public final void removeElement(PlacedElement item)
    {
        if(items.contains(item))
        {
            // The element is recycled before removal, so the caller must not draw it again.
            item.recycle();
            items.remove(item);
        }
    }

    public final void clearElements()
    {
        for(int i = 0; i < items.size(); i++)
            ((PlacedElement)items.get(i)).recycle();

        items.clear();
    }

    public final void dragTo(int x, int y)
    {
        if(hasSelection())
        {
            PlacedElement selectedItem = (PlacedElement)items.get(selectedIndex);
            // Continuing the example: offsets 10 and 15 with a touch at (300, 400) place the
            // element at (290, 385).
            selectedItem.setPosition(x - offsetX, y - offsetY);
        }
    }

    public final int getHeaderHeight()
    {
        return headerHeight;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // The board is rebuilt whenever a new surface becomes ready to draw on.
        gameScreen.refreshBoard();
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // recycle() on an already recycled bitmap is a no-op. render reloads the bitmap on
        // the next draw.
        if(background != null)
            background.recycle();
    }

}
