/*
 * Tests SqlDb history on the application context: existence checks, inserts, newest-first reads
 * with a limit, and clearing. StrictMode reports leaked SQLite objects into a list.
 */
package com.jalratec.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SqlDbTest {
	@Test
	public void historyExistsNewestFirstLimitedAndClearedWithCursorsClosed() {
		ArrayList<Object> leaks = new ArrayList<Object>();
		// Runnable::run delivers each violation at once on the reporting thread.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, leaks::add).build());
		SqlDb db = new SqlDb(RuntimeEnvironment.getApplication());
		assertFalse(db.isHistoryExisted("C0", "l0"));
		// Stores 12 pairs, C0/l0 through C11/l11.
		for (int i = 0; i < 12; i++)
			db.addHistory("C" + i, "l" + i);
		assertTrue(db.isHistoryExisted("C3", "l3"));
		assertFalse(db.isHistoryExisted("C3", "l4"));
		ArrayList<RecentItem> list = db.getAllHistory(10);
		assertEquals(10, list.size());
		assertEquals("C11", list.get(0).getCountry());
		// A limit of 10 over 12 entries returns C11 first down to C2/l2, so the two oldest drop
		// out.
		assertEquals("l2", list.get(9).getLanguage());
		db.clearHistory();
		assertEquals(0, db.getAllHistory(10).size());
		System.gc();
		// Collection and finalization let unclosed cursors be reported before the leak list is
		// checked.
		System.runFinalization();
		assertEquals(leaks.toString(), 0, leaks.size());
	}
}
