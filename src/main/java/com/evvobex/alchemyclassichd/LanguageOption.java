package com.evvobex.alchemyclassichd;

/**
 * A language offered in the settings; a null code means the default language.
 */
public class LanguageOption {
	private int id;
	private String code;
	private String caption;

	public LanguageOption(int id, String code, String caption) {
		this.id = id;
		this.code = code;
		this.caption = caption;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return caption;
	}
}
