/*
 * Feeds an expandable list whose first group is always a recent-history header and whose other
 * groups are countries, each with its languages as children. Group counts and group lookups come
 * from mCountryList, but the children of group 0 come from mRecentList, so the country stored at
 * index 0 is counted but never drawn. Typing a search runs CountryFilter, which scans the full
 * list in mList and swaps the matching subset into mCountryList before a redraw. Recent rows take
 * display names from MainActivity's static maps and show the unknown string for any code missing
 * there.
 */
package com.jalratec.locale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandableAdapter extends BaseExpandableListAdapter implements Filterable{
	private Context context;
	/**
	 * The list currently shown. It starts as the same list object as mList and is replaced by each
	 * filter result.
	 */
	private ArrayList<CountryItem> mCountryList = new ArrayList<CountryItem>();
	/**
	 * The full, unfiltered list that every filter pass scans. It is assigned only in the
	 * constructor.
	 */
	private ArrayList<CountryItem> mList;
	/**
	 * Supplies the rows of group 0. The filter never touches it, so recent entries stay visible
	 * whatever the query.
	 */
	public ArrayList<RecentItem> mRecentList;
		
	public ExpandableAdapter(Context context,
			ArrayList<CountryItem> countries,
			ArrayList<RecentItem> recent) {
		this.context = context;
		this.mCountryList = countries;
		this.mList=countries;
		this.mRecentList=recent;
	}

	@Override
	public Object getChild(int groupPosition, int itemPosition) {
		// Group 0 yields RecentItem objects and every other group yields LanguageItem, so callers
		// must cast according to the group.
		if (groupPosition==0) return mRecentList.get(itemPosition);
		return mCountryList.get(groupPosition).getItems().get(itemPosition);
	}

	@Override
	public long getChildId(int groupPosition, int itemPosition) {
		return itemPosition;
	}

	private String getLanguageName(String code) {
		return (MainActivity.mLanguageMap.containsKey(code)) ? MainActivity.mLanguageMap.get(code) : context.getResources().getString(R.string.unknown);
	}
	
	private String getCountryName(String code) {
		return (MainActivity.mCountryMap.containsKey(code)) ? MainActivity.mCountryMap.get(code) : context.getResources().getString(R.string.unknown);
	}
	
	/**
	 * getIdentifier returns 0 when no drawable has that name, and the unknown flag is used in that
	 * case.
	 */
	private int getCountryFlagResourceId(String code) {
		// Resource names must be valid Java identifiers, which rules out a hyphen and the keyword
		// do. These two codes are therefore first mapped to their drawable names, for example
		// GE-AB becomes ge_ab and do becomes dos.
		if(code.equalsIgnoreCase("ge-ab"))
			code="ge_ab";
		else if(code.equalsIgnoreCase("do"))
			code="dos";
		int rsId = context.getResources().getIdentifier(code.toLowerCase(), "drawable", context.getPackageName());
		if (rsId==0)
			rsId = R.drawable.unknown;
		return rsId;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int itemPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (groupPosition==0) { //Recent list
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_item, null);
				convertView.setTag(0);
			}
			// A recycled view may have been built from the other child layout. The tag (0 for
			// recent, 1 for language) tells the two apart, and a view with the wrong tag is
			// inflated anew instead of being reused.
			if ((Integer)convertView.getTag()!=0) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_item, null);
				convertView.setTag(0);
			}
			RecentItem mRecent = mRecentList.get(itemPosition);
			String country_code = mRecent.getCountry();
			String language_code = mRecent.getLanguage();
			// Example: code FR with a map entry shows as its name followed by " (FR)". An unmapped
			// code shows the unknown string plus the code.
			String country_name = getCountryName(country_code) + " (" + country_code + ")";
			String language_name = getLanguageName(language_code) + " (" + language_code + ")";
			int resId = getCountryFlagResourceId(country_code);			
			
			ImageView recent_logo = (ImageView) convertView.findViewById(R.id.recent_icon);
			recent_logo.setImageResource(resId);
			
			TextView tvCountry = (TextView) convertView.findViewById(R.id.recent_country);
			tvCountry.setText(country_name);

			TextView tvLanguage = (TextView) convertView.findViewById(R.id.recent_language);
			tvLanguage.setText(language_name);
		}
		else {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.child_item, null);
				convertView.setTag(1);
			}
			// Same check as in the recent branch, with tag 1 marking the language layout.
			if ((Integer)convertView.getTag()!=1) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.child_item, null);
				convertView.setTag(1);
			}
			CountryItem mCountry = mCountryList.get(groupPosition);
			LanguageItem mItem = mCountry.getItems().get(itemPosition);
			
			TextView tvName = (TextView) convertView.findViewById(R.id.country);
			tvName.setText(mItem.getName());
			TextView tvCode = (TextView) convertView.findViewById(R.id.text);
			tvCode.setText(mItem.getCode());
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition==0) 
			return mRecentList.size(); 
		return mCountryList.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCountryList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Index 0 is counted too and drawn as the recent group, so a list of four entries shows
		// the recent group plus three countries.
		return mCountryList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition,
			boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.group_item, null);
		}
		ImageView logo = (ImageView) convertView
				.findViewById(R.id.icon);
		
		TextView tvName = (TextView) convertView.findViewById(R.id.coname);
		TextView tvCode = (TextView) convertView.findViewById(R.id.ccode);
		// Position 0 ignores the CountryItem stored there and draws the recent header with the
		// favorite icon and an empty code.
		if (groupPosition==0) {
			logo.setImageResource(R.drawable.favorite);
			tvName.setText(context.getResources().getString(R.string.recent));
			tvCode.setText("");
		}
		else {			
			CountryItem mCountry = mCountryList.get(groupPosition);		
			// The item's id holds a drawable resource id, so it goes straight to setImageResource.
			logo.setImageResource(mCountry.getId());
			tvName.setText(mCountry.getName());
			tvCode.setText(mCountry.getCode());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	CountryFilter filter;
	@Override
	public Filter getFilter() {
		// Created once and then reused, so every query goes through the same Filter instance.
		if (filter == null)
			filter = new CountryFilter();
		return filter;
	}

	private class CountryFilter extends Filter {

		// Invoked in a worker thread to filter the data according to the
		// constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<CountryItem> filtered_list = new ArrayList<CountryItem>();

			// A null or empty query copies the whole list back, which undoes any earlier
			// filtering.
			if ((constraint != null) && ( constraint.length() != 0 )) {				
				String query = constraint.toString().toLowerCase();
				// Index 0 is kept whatever the query so the recent group stays first. This needs
				// mList to hold at least one entry.
				filtered_list.add(mList.get(0));
				for (CountryItem country : mList.subList(1, mList.size())) {
					// the filtering itself:
					String countryName = country.getName().toLowerCase();
					String countryCode = country.getCode().toLowerCase();
					// Case-insensitive substring match on either the name or the code. For
					// example, the query "de" keeps a country named Sweden as well as one with
					// code DE.
					if ( countryName.contains(query) || countryCode.contains(query) )
					{
						filtered_list.add(country);
					}
				}
			}
			else {
				for (CountryItem country : mList)
				{
					filtered_list.add(country);
				}
			}
			
			results.values = filtered_list;
			results.count = filtered_list.size();

			return results;
		}

		// Invoked in the UI thread to publish the filtering results in the user
		// interface.
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Only the shown list is replaced, and mList keeps the full data for the next query.
			mCountryList = (ArrayList<CountryItem>) results.values;
			notifyDataSetChanged();
		}

	}
}
