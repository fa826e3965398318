/*
 * Builds one display line from a list of elements in list order; an empty list gives an empty
 * string.
 */
package com.evvobex.alchemyclassichd;

import java.util.List;

public class ElementTextFormatter {
	/**
	 * Element names joined by ", ".
	 */
	public static String join(List<Element> elements) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0)
				text.append(", ");
			text.append(elements.get(i).getName());
		}
		return text.toString();
	}
}
