/*
 * Lists countries and their languages from string-array resources, shows recent choices from the
 * history database, and applies a chosen locale to the system configuration. In onCreate,
 * initLocaleList fills mLocaleList and the static code-to-name maps. refreshList then reloads up
 * to ten history rows and builds a new adapter over both lists. A tap on a country's language row,
 * a tap on a recent row and the custom dialog all reach setLocale. On newer API levels setLocale
 * first grants the configuration permission through a root command in LocaleTask, then
 * changeLocale updates the configuration by reflection, records the pair in history and rebuilds
 * the list.
 */
package com.jalratec.locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements ExpandableListView.OnChildClickListener, SearchView.OnQueryTextListener {
	/**
	 * Static so ExpandableAdapter can read it. Keys are upper-case country codes, and the first
	 * name seen for a code is kept.
	 */
	public static HashMap<String, String> mCountryMap = new HashMap<String, String>();
	/**
	 * Keyed by language code exactly as written in the resources. The first name seen for a code
	 * wins.
	 */
	public static HashMap<String, String> mLanguageMap = new HashMap<String, String>();
	
	private StartAppAd startAppAd;

	/**
	 * The full country list, built by initLocaleList in onCreate and handed to each new adapter as
	 * its unfiltered source.
	 */
	ArrayList<CountryItem> mLocaleList = new ArrayList<CountryItem>();
	SqlDb db;
	public static final String MARKET_LINK = "https://market.android.com/details?id=";
	ArrayList<RecentItem> mRecentList;

	ExpandableListView lvLocaleList;
	ExpandableAdapter localeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		db = new SqlDb(this);

		initLocaleList();

		// Must run after initLocaleList, because the adapter built here takes mLocaleList and its
		// recent rows read the maps.
		refreshList();
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		// Must exist before onResume, onPause or onBackPressed run, since each of them forwards to
		// this object.
		startAppAd = new StartAppAd(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    startAppAd.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    startAppAd.onPause();
	}

	@Override
	public void onBackPressed() {
	    // The ad object sees the back press before the activity handles it.
	    startAppAd.onBackPressed();
	    super.onBackPressed();
	}

	private void refreshList() {
		// History is loaded first because loadLocales passes mRecentList to the new adapter.
		initRecentList();
		loadLocales();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem menuItem = menu.findItem(R.id.action_search);
		// Assigned before setupSearchView, which reads mSearchView.
		mSearchView = (SearchView) menuItem.getActionView();

		setupSearchView(menuItem);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_settings:
			setCustomLocale();
			return true;
		case R.id.action_rate:
			rateme();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void rateme() {
		try {
			// Opens the store page for this package. Any failure, such as no app being able to
			// handle the link, is ignored.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(MARKET_LINK + getPackageName())));
		} catch (Exception e) {
		}
	}

	public void setCustomLocale() {
		View menuView = View.inflate(this, R.layout.custom_item, null);
		final EditText etCountry = (EditText) menuView.findViewById(R.id.inputcountry);
		final EditText etLanguage = (EditText) menuView.findViewById(R.id.inputlanguage);

		final AlertDialog menuDialog = new AlertDialog.Builder(MainActivity.this).create();
		menuDialog.setView(menuView);

		menuDialog.setTitle(R.string.custom_title);
		menuDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The typed codes go to setLocale unchanged, including empty strings.
				setLocale(etCountry.getText().toString(),
						etLanguage.getText().toString());
			}
		});

		menuDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		menuDialog.show();
	}
	
	private SearchView mSearchView;
	
	private void setupSearchView(MenuItem searchItem) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		if (searchManager != null) {
			List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

			// Try to use the "applications" global search provider
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			for (SearchableInfo inf : searchables) {
				if (inf.getSuggestAuthority() != null && inf.getSuggestAuthority().startsWith("applications")) {
					info = inf;
				}
			}
			mSearchView.setSearchableInfo(info);
		}

		// Set outside the null check, so filtering still works without a search manager.
		mSearchView.setOnQueryTextListener(this);
	}

	public void loadLocales() {
        // A new adapter is built on every refresh, which drops any search filter the previous
        // adapter held.
        localeAdapter = new ExpandableAdapter(this,
				mLocaleList, mRecentList);
        lvLocaleList = (ExpandableListView) findViewById(R.id.local_list);
        lvLocaleList.setAdapter(localeAdapter);
        lvLocaleList.setGroupIndicator(null);
        lvLocaleList.setOnChildClickListener(this);
        localeAdapter.notifyDataSetChanged();
	}

	public void initRecentList() {
		// Returns at most ten rows, newest first, because getAllHistory orders by id descending.
		mRecentList = db.getAllHistory(10);
	}

	public void initLocaleList() {
		String mPkg = getPackageName();
		Resources mRes = getResources();
		// Each entry has the form "name,code". For example, "France,fr" gives key FR in
		// mCountryMap, drawable fr as the flag (dos if fr is missing), and array resource fr as
		// the language list.
		for (String countryEntry : getResources().getStringArray(R.array.country)) {
			String[] countryFields = countryEntry.split(",");
			String mCountryName = countryFields[0];
			String mCountryCode = countryFields[1];
			String mTmpCode = mCountryCode.toUpperCase();
			if (!mCountryMap.containsKey(mTmpCode)) {
				mCountryMap.put(mTmpCode, mCountryName);
			}
			int rsid = mRes.getIdentifier(mCountryCode.toLowerCase(), "drawable",mPkg);
			if (rsid==0)
				rsid = mRes.getIdentifier("dos", "drawable",mPkg);
			// Looked up with the code as written, before upper-casing. getStringArray fails if no
			// array has that name, so every country entry needs a matching array.
			int id = mRes.getIdentifier(mCountryCode, "array",mPkg);
			mCountryCode = mTmpCode;
			// The underscore is turned back into a hyphen for the code that is shown and later
			// passed to Locale, so ge_ab becomes GE-AB.
			if (mCountryCode.equalsIgnoreCase("GE_AB"))
				mCountryCode="GE-AB";
			CountryItem country = new CountryItem(mCountryCode, mCountryName);			
			country.setId(rsid);
			ArrayList<LanguageItem> languageItems = new ArrayList<LanguageItem>();

			for (String languageEntry : getResources().getStringArray(id)) {
				// Language entries have the form "code,name", the reverse of the country entries.
				String[] languageFields = languageEntry.split(",");
				String language_code = languageFields[0];
				String language_name = languageFields[1];

				if (!mLanguageMap.containsKey(language_code)) {
					mLanguageMap.put(language_code, language_name);
				}

				languageItems.add(new LanguageItem(language_code, language_name));
			}
			country.setItems(languageItems);
			mLocaleList.add(country);
		}
	}

	/**
	 * Runs the root grant off the UI thread. The chosen codes come in through execute and are read
	 * back in onPostExecute.
	 */
	public class LocaleTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;
		private Context mContext;
		private String mCountry;
		private String mLanguage;

		public LocaleTask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getString(R.string.wait));
			// Not cancellable, so the user waits until the root command returns.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only a successful grant leads to the locale change. Otherwise a failure toast is
			// shown and nothing is saved.
			if (result)
				changeLocale(mCountry, mLanguage);
			else
				Toast.makeText(mContext, MainActivity.this.getString(R.string.failed),
						Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Kept in fields because onPostExecute receives only the Boolean result.
			this.mCountry = params[0];
			this.mLanguage = params[1];			
			String CMD_TEMPLATE = "pm grant %s android.permission.CHANGE_CONFIGURATION";
			String command = String.format(CMD_TEMPLATE, MainActivity.this.getPkgName());
			return Utils.runRootCommand(command);
		}
	}

	public void changeLocale(String mCountryCode, String mLanguageCode) {
		setLocaleAction(mCountryCode, mLanguageCode);
		// A pair already in history is not added again, so choosing it again keeps its old place
		// in the recent order instead of moving it to the top.
		if (!db.isHistoryExisted(mCountryCode, mLanguageCode))
			db.addHistory(mCountryCode, mLanguageCode);

		refreshList();
		Toast.makeText(this, getString(R.string.finished), Toast.LENGTH_SHORT)
				.show();
	}

	public void setLocale(String mCountryCode, String mLanguageCode) {
		// Above API 16 the grant runs first in LocaleTask, while older levels go straight to
		// changeLocale.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			new LocaleTask(this).execute(mCountryCode, mLanguageCode);
		} else {
			changeLocale(mCountryCode, mLanguageCode);
		}
	}

	private void setLocaleAction(String countryCode, String languageCode) {
		// Locale takes the language first and then the country, the reverse of this method's
		// parameter order.
		Locale locale = new Locale(languageCode, countryCode);
		
		try {
			Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");
			Method methodGetDefault = amnClass.getMethod("getDefault");
			methodGetDefault.setAccessible(true);
			// getDefault is static, so the receiver passed to invoke is ignored.
			Object amn = methodGetDefault.invoke(amnClass);

			Method methodGetConfiguration = amnClass.getMethod("getConfiguration");
			methodGetConfiguration.setAccessible(true);
			Configuration config =(Configuration) methodGetConfiguration.invoke(amn);

			Field f = config.getClass().getField("userSetLocale");
			f.setBoolean(config, true);
			config.locale = locale;
			Method methodUpdateConfiguration = amnClass.getMethod("updateConfiguration", new Class[] { Configuration.class });
			methodUpdateConfiguration.setAccessible(true);
			methodUpdateConfiguration.invoke(amn, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the pkgName
	 */
	public String getPkgName() {
		return getPackageName();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Recent rows carry their own codes. Other rows combine the group's upper-cased country
		// code with the child's language code.
		if (groupPosition==0) {
			RecentItem recent = (RecentItem) localeAdapter.getChild(groupPosition, childPosition);
			setLocale(recent.getCountry(), recent.getLanguage());
			return false;
		}
		CountryItem country = (CountryItem) localeAdapter.getGroup(groupPosition);
		LanguageItem language = (LanguageItem) localeAdapter.getChild(groupPosition, childPosition);
		setLocale(country.getCode(),language.getCode());
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering runs asynchronously on every keystroke. Returning false leaves the default
		// handling to the search view.
		localeAdapter.getFilter().filter(newText);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
