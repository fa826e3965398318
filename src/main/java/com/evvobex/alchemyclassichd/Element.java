package com.evvobex.alchemyclassichd;

import com.evvobex.alchemyclassic.legacy.ResourceLoader;

import java.util.Comparator;

/**
 * One element of the game's catalog. The code names its images (element_<code>). A copy made
 * from an id and a code takes name, group and premium state from the loaded catalog.
 */
public class Element {
	// Orders elements by name, ignoring case
	public static final Comparator<Element> BY_NAME = new Comparator<Element>() {
		public int compare(Element a, Element b) {
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};

	private int id;
	private String code;
	private String name;
	private int groupId;
	private boolean premium;
	// True while the element is shown but not opened yet
	public Boolean hidden = Boolean.FALSE;

	public Element(int id, String code) {
		this.id = id;
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Same value as getCode.
	 */
	public String getCodeName() {
		return code;
	}

	/**
	 * An explicitly set name wins, then the catalog's name, then the code itself.
	 */
	public String getName() {
		if (name != null)
			return name;
		Element known = catalogElement();
		return known != null && known.name != null ? known.name : code;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The catalog's group overrides setGroupId. The own value counts only for the catalog's object
	 * itself or for an id missing from the catalog.
	 */
	public int getGroupId() {
		Element known = catalogElement();
		return known != null ? known.groupId : groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Same rule as getGroupId: the catalog's premium state overrides setPremium.
	 */
	public boolean isPremium() {
		Element known = catalogElement();
		return known != null ? known.premium : premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	// The catalog's element with this id when it is another object, else null
	private Element catalogElement() {
		Element known = ResourceLoader.GetAllElements().get(id);
		// For the catalog's own object, its own fields are used.
		return known != this ? known : null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
