/*
 * Holds one country code and language code pair from history, shown in the adapter's recent group.
 */
package com.jalratec.locale;

public class RecentItem {
	private String mCountry;
	private String mLanguage;

	public RecentItem(String mCountry, String mLanguage) {
		this.mCountry = mCountry;
		this.mLanguage = mLanguage;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getLanguage() {
		return mLanguage;
	}
	
}
