package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import java.util.ArrayList;

/**
 * All elements including the premium ones (locked until the content pack is bought).
 */
public class PremiumElementSource {
	public ArrayList<Element> getElements() {
		// A new list on every call; the order is that of the loader's map values.
		return new ArrayList<Element>(ResourceLoader.GetAllElements().values());
	}

	/**
	 * Only elements marked premium, whether or not the pack is bought.
	 */
	public static ArrayList<Element> getPremiumElements() {
		ArrayList<Element> elements = new ArrayList<Element>();
		for (Element e : ResourceLoader.GetAllElements().values()) {
			if (e.isPremium())
				elements.add(e);
		}
		return elements;
	}
}
