package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;
import com.evvobex.alchemyclassic.legacy.Settings;
import android.content.Context;
import android.widget.ImageView;

/**
 * Gallery item that shows the hovered group's name in the game screen's status bar while pressed.
 */
public class ElementGroupAdapter$MyImageView extends ImageView{

	private GameScreen gameScreen;
	private int groupId;
	final ElementGroupAdapter adapter;

	public ElementGroupAdapter$MyImageView(ElementGroupAdapter ega, Context c) {
		super(c);
		adapter = ega;
	}

	public final void setGroup(GameScreen g, int groupId){
		gameScreen = g;
		this.groupId = groupId;
	}
	
	@Override
	public void setPressed(boolean pressed){
		super.setPressed(pressed);
		// Only views bound with setGroup in game mode react to presses. Releasing the press leaves
		// the status text unchanged.
		if((gameScreen != null) && pressed){
	        gameScreen.setSuppressStatus(Boolean.valueOf(true));
	        String s = groupId != Settings.AllElementsGroupId ? ResourceLoader.GetGroupName(groupId) : gameScreen.getResources().getString(R.string.all_elements_group_text);
	        gameScreen.updateStatus(s);			
		}
	}
}
