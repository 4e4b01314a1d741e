// Host stand-in: Robolectric's SearchManager returns null from getSearchablesInGlobalSearch(),
// where a device returns a list; this shadow returns an empty list.
package com.jalratec.locale;

import android.app.SearchManager;
import android.app.SearchableInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(SearchManager.class)
public class ShadowSearchManager extends org.robolectric.shadows.ShadowSearchManager {
	@Implementation
	protected List<SearchableInfo> getSearchablesInGlobalSearch() {
		return new ArrayList<SearchableInfo>();
	}
}
