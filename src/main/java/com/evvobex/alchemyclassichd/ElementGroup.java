/*
 * Holds a group's id, its code, and an optional display name that falls back to the code. Members
 * are kept both in insertion order and by id, and addElement updates both together.
 */
package com.evvobex.alchemyclassichd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group of elements (its image is group_<code>).
 */
public class ElementGroup {
	private int id;
	private String code;
	private String name;
	private ArrayList<Element> elements = new ArrayList<Element>();
	private HashMap<Integer, Element> elementMap = new HashMap<Integer, Element>();

	public ElementGroup(int id, String code) {
		this.id = id;
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getCodeName() {
		return code;
	}

	public String getName() {
		return name != null ? name : code;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A repeated id adds a second list entry but replaces the map entry, so the two can differ in
	 * size.
	 */
	public void addElement(Element element) {
		elements.add(element);
		elementMap.put(element.getId(), element);
	}

	/**
	 * The list and the map returned here are the group's own fields; add members through
	 * addElement so the two stay in step.
	 */
	public ArrayList<Element> getElements() {
		return elements;
	}

	public HashMap<Integer, Element> getElementMap() {
		return elementMap;
	}

	@Override
	public String toString() {
		return getName();
	}
}
