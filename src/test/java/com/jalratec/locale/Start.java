/*
 * Launches MainActivity and prints each list group with its child count. It only prints and
 * asserts nothing.
 */
package com.jalratec.locale;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity and prints the list as it shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.local_list)).getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			CountryItem country = (CountryItem) adapter.getGroup(i);
			// Group 0 is labelled with the recent string instead of its item's name and code.
			System.out.println((i == 0 ? activity.getString(R.string.recent) : country.getName() + " " + country.getCode())
					+ ": " + adapter.getChildrenCount(i));
		}
	}
}
