/*
 * Immutable pair of a language code and its display name, shown as one child row under a country.
 */
package com.jalratec.locale;

public class LanguageItem {
	private String mName;
	private String mCode;

	public LanguageItem(String mCode, String mName) {
		this.mCode = mCode;
		this.mName = mName;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}
}
