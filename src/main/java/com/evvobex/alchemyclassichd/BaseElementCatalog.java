package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import java.util.ArrayList;

/**
 * The elements of the game without the premium ones.
 */
public class BaseElementCatalog {
	public ArrayList<Element> getElements() {
		ArrayList<Element> elements = new ArrayList<Element>();
		// Builds a new list on each call, in the catalog map's iteration order.
		for (Element e : ResourceLoader.GetAllElements().values()) {
			if (!e.isPremium())
				elements.add(e);
		}
		return elements;
	}
}
