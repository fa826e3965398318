package com.evvobex.alchemyclassichd;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A recipe: the ingredients (element ids) give the results (element ids).
 */
public class Quest {
	public ArrayList<Integer> ingredients = new ArrayList<Integer>();
	public ArrayList<Integer> results = new ArrayList<Integer>();

	/**
	 * Sorted ingredient ids joined by '+', e.g. "1+3".
	 */
	public String getKey() {
		// Sorting a copy makes the key independent of ingredient order, e.g. [3, 1] gives "1+3";
		// duplicates stay, as in "2+2".
		ArrayList<Integer> sorted = new ArrayList<Integer>(ingredients);
		Collections.sort(sorted);
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < sorted.size(); i++) {
			if (i > 0)
				key.append('+');
			key.append(sorted.get(i));
		}
		return key.toString();
	}
}
