/*
 * Grid cell view that turns a double tap into navigation and forwards presses to its adapter. bind
 * must run before any touch or press, because both handlers read the bound element and setPressed
 * also calls the adapter. A double tap on a locked element opens GetMoreScreen; otherwise it opens
 * ElementCardScreen for that element.
 */
package com.evvobex.alchemyclassichd;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evvobex.alchemyclassic.legacy.billing.LicenseManager;

public class GridItemLinearLayout extends LinearLayout {
	private Element item;
	private ElementGridAdapter listener;
	
	private long lastTapTime;

	public GridItemLinearLayout(Context context) {
		super(context);		
	}

	public GridItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public final void bind(Element item, ElementGridAdapter adapter){
		this.item = item;
		this.listener = adapter;
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isDoubleTap = false;
		long clickTime = System.currentTimeMillis();

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{			
			// Two ACTION_DOWN events less than 450 ms apart count as a double tap: downs at 1000
			// and 1300 ms qualify, but 1000 and 1500 do not.
			isDoubleTap = clickTime - lastTapTime < 450;
		}

		if (isDoubleTap){
			// Resetting to 0 makes a third quick tap start a new pair instead of forming another
			// double tap.
			lastTapTime = 0;
			if(LicenseManager.isLocked(item, this.getContext())==true){
				com.google.android.apps.analytics.GoogleAnalyticsTracker tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
				if(tracker!=null){
					tracker.trackEvent("Clicks", "Button", "Unlock from ribbon");
				}
				Intent getMoreIntent = new Intent(this.getContext(), GetMoreScreen.class );
				getContext().startActivity(getMoreIntent);
			}
			else
			{
				Intent openCardIntent = new Intent(this.getContext(), ElementCardScreen.class );
				openCardIntent.putExtra("ELEMENT_ID", item.getId());
				// The card is told the element is opened exactly when it is not hidden.
				openCardIntent.putExtra("IS_OPENED_ELEMENT", !item.hidden.booleanValue());
				getContext().startActivity(openCardIntent);
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTapTime = clickTime;
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The press reaches the adapter only for a non-hidden element for which isLocked returned
		// false.
		boolean isUnlocked = LicenseManager.isLocked(item, listener.getActivity().getBaseContext());
		if(pressed && !item.hidden  && !isUnlocked)
			listener.onItemPressed(item, this);
	}

}
