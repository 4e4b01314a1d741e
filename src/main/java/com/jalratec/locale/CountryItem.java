/*
 * Models one country group for the list: its code, display name and the languages shown as its
 * children. The languages list is stored by reference, so later changes to that list show through
 * getItems.
 */
package com.jalratec.locale;

import java.util.ArrayList;

public class CountryItem {
	private String mName;
	private String mCode;
	/**
	 * Holds a drawable resource id used as the country's flag, not a row number. It stays 0 until
	 * setId is called.
	 */
	private int mId;
	private ArrayList<LanguageItem> mItems;

	public CountryItem(String mCode, String mName,
					   ArrayList<LanguageItem> mItems) {
		this.mCode = mCode;
		this.mName = mName;
		this.mItems = mItems;
	}

	public CountryItem(int id, String mCode, String mName,
					   ArrayList<LanguageItem> mItems) {
		this.mId = id;
		this.mCode = mCode;
		this.mName = mName;
		this.mItems = mItems;
	}

	public CountryItem(String mCode, String mName) {
		this.mCode = mCode;
		this.mName = mName;
	}

	public void setItems(ArrayList<LanguageItem> items) {
		this.mItems = items;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	public ArrayList<LanguageItem> getItems() {
		return mItems;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
