/*
 * Drives MainActivity under Robolectric and checks its expandable list, where group 0 holds recent
 * history and every later group is a country whose children are its languages. setUp builds a
 * fresh activity for each test. Helpers find a country's group, tap a child row and poll the main
 * looper until a condition holds, because applying a locale finishes later and reports with a
 * toast. History is read back through SqlDb, so the tests can check that applying the same pair
 * twice keeps one stored entry.
 */
package com.jalratec.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, so the list and its adapter
		// exist before any test reads them.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ExpandableListView list() {
		return (ExpandableListView) activity.findViewById(R.id.local_list);
	}

	private ExpandableListAdapter adapter() {
		return list().getExpandableListAdapter();
	}

	private int group(String code) {
		// The loop starts at 1 because group 0 is the recent group, not a country.
		for (int i = 1; i < adapter().getGroupCount(); i++)
			if (((CountryItem) adapter().getGroup(i)).getCode().equals(code))
				return i;
		// A code that is not in the list fails the test, with the code as the message.
		throw new AssertionError(code);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void tap(int group, int child) {
		// The group is expanded first so that its child has a row in the flat list.
		list().expandGroup(group);
		// getFlatListPosition turns the packed group and child position into the visible row index
		// that performItemClick needs.
		list().performItemClick(null, list().getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times, 10 ms apart (about 5 s), and idles the main looper each round
		// so that posted work can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold when polling stops.
		assertTrue(done.getAsBoolean());
	}

	private void awaitFinished(int toasts) throws InterruptedException {
		// Waits for an exact toast count, so a second apply in the same test is told apart from
		// the first.
		await(() -> ShadowToast.shownToastCount() == toasts);
		assertEquals(activity.getString(R.string.finished), ShadowToast.getTextOfLatestToast());
	}

	private ArrayList<RecentItem> history() {
		return new SqlDb(activity).getAllHistory(10);
	}

	private void assertRecent(String country, String language) {
		// Exactly one stored entry and one child in the recent group, even after repeated applies.
		assertEquals(1, history().size());
		assertEquals(1, adapter().getChildrenCount(0));
		View item = adapter().getChildView(0, 0, false, null, list());
		// Recent labels are built as "name (code)" from the activity's static country and language
		// maps.
		assertEquals(MainActivity.mCountryMap.get(country) + " (" + country + ")", text(item, R.id.recent_country));
		assertEquals(MainActivity.mLanguageMap.get(language) + " (" + language + ")", text(item, R.id.recent_language));
	}

	@Test
	public void launchShowsRecentFirstThenCountriesWithLanguages() {
		assertEquals(activity.getString(R.string.recent), text(adapter().getGroupView(0, false, null, list()), R.id.coname));
		assertEquals(0, adapter().getChildrenCount(0));
		// The total group count, recent group included, equals the length of the country string
		// array.
		assertEquals(activity.getResources().getStringArray(R.array.country).length, adapter().getGroupCount());
		int ch = group("CH");
		View country = adapter().getGroupView(ch, false, null, list());
		assertEquals("Switzerland", text(country, R.id.coname));
		assertEquals("CH", text(country, R.id.ccode));
		// Switzerland has 3 languages, with French at child index 1.
		assertEquals(3, adapter().getChildrenCount(ch));
		View language = adapter().getChildView(ch, 1, false, null, list());
		assertEquals("French", text(language, R.id.country));
		assertEquals("fr", text(language, R.id.text));
		assertEquals(2, adapter().getChildrenCount(group("GE-AB")));
	}

	@Test
	public void tappingALanguageAppliesItOnce() throws InterruptedException {
		tap(group("CA"), 1);
		awaitFinished(1);
		assertRecent("CA", "fr");
		// Tapping the same pair again gives a second toast, but assertRecent still finds only one
		// history entry.
		tap(group("CA"), 1);
		awaitFinished(2);
		assertRecent("CA", "fr");
	}

	@Test
	public void tappingARecentItemAppliesItAgain() throws InterruptedException {
		tap(group("BE"), 0);
		awaitFinished(1);
		// Taps the recent entry left by the first tap, which for BE is child 0, nl.
		tap(0, 0);
		awaitFinished(2);
		assertRecent("BE", "nl");
	}

	@Test
	public void customDialogOkAppliesTypedPairAndCancelAppliesNothing() throws InterruptedException {
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The latest dialog is still the cancelled one, so Cancel opened nothing else and started
		// no apply.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputcountry)).setText("BR");
		((EditText) dialog.findViewById(R.id.inputlanguage)).setText("pt");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitFinished(1);
		assertRecent("BR", "pt");
	}

	@Test
	public void searchKeepsRecentFirstAndMatchingCountries() throws InterruptedException {
		SearchView search = (SearchView) activity.findViewById(R.id.action_search);
		// The mixed-case query "fRa" still matches France. The query is not submitted, only
		// changed.
		search.setQuery("fRa", false);
		await(() -> adapter().getGroupCount() == 2);
		assertEquals(activity.getString(R.string.recent), text(adapter().getGroupView(0, false, null, list()), R.id.coname));
		assertEquals("France", ((CountryItem) adapter().getGroup(1)).getName());
		search.setQuery("zzz", false);
		// With no match, only the recent group remains.
		await(() -> adapter().getGroupCount() == 1);
		search.setQuery("", false);
		// An empty query brings back the full country list.
		await(() -> adapter().getGroupCount() == activity.getResources().getStringArray(R.array.country).length);
	}

	@Test
	public void rateOpensMarketLink() {
		shadowOf(activity).clickMenuItem(R.id.action_rate);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data is MARKET_LINK followed by the package name.
		assertEquals(MainActivity.MARKET_LINK + "com.jalratec.locale", intent.getDataString());
	}

	@Test
	public void backFinishes() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
