/*
 * Tests TGCursor on its own and as DataManagerTG hands it out. getNullCursor gives a new open
 * cursor on each call, with the single column _id and no rows, so closing one leaves the next
 * usable. A change told before an observer listens is kept for it. A cursor from the manager keeps
 * the rows it was made with after later inserts on the same URI. Values are read by column
 * position and converted between text and numbers.
 */
package com.sydevan.tv;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import com.sydevan.tv.provider.DataManagerTG;
import com.sydevan.tv.provider.TGCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The provider's cursor: the null cursor, snapshots of the cached rows, values by position. */
@RunWith(RobolectricTestRunner.class)
public class CursorRulesTest {

	@Test
	public void theNullCursorIsAFreshEmptyCursorWithOneIdColumn() {
		TGCursor first = TGCursor.getNullCursor();
		// Closing the first must not close the second, as it would if one shared instance were
		// handed out.
		first.close();
		TGCursor second = TGCursor.getNullCursor();
		assertTrue(second.isNullCursor());
		assertFalse(second.isClosed());
		assertArrayEquals(new String[] { "_id" }, second.getColumnNames());
		assertEquals(0, second.getCount());
		assertFalse(second.moveToFirst());
	}

	/** The provider may answer before the loader listens on the empty cursor it handed out. */
	@Test
	public void aChangeToldBeforeAnObserverListensStillReachesIt() {
		Uri uri = Uri.parse("content://com.sydevan.provider.SydeVan/authenticate?username=u");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Two empty cursors on different URIs; only the one watching the changed URI may hear of
		// it.
		TGCursor empty = TGCursor.getNullCursor();
		TGCursor untouched = TGCursor.getNullCursor();
		empty.setNotificationUri(resolver, uri);
		untouched.setNotificationUri(resolver, Uri.parse("content://com.sydevan.provider.SydeVan/getshows"));
		// The change is sent before any observer is registered, so the cursor must hold it and
		// pass it on once an observer arrives.
		resolver.notifyChange(uri, null);

		final AtomicInteger changes = new AtomicInteger();
		ContentObserver observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes.incrementAndGet();
			}
		};
		untouched.registerContentObserver(observer);
		// Idling the main looper runs any queued notification before each count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, changes.get());
		empty.registerContentObserver(observer);
		shadowOf(Looper.getMainLooper()).idle();
		// The held change arrives exactly once, and only through the cursor on the changed URI.
		assertEquals(1, changes.get());
	}

	private static ArrayList<Object> row(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	@Test
	public void aCursorKeepsTheRowsItWasMadeWith() {
		Uri uri = Uri.parse("content://com.sydevan.provider.SydeVan/getshows?start=0");
		DataManagerTG data = new DataManagerTG();
		ArrayList<ArrayList<Object>> page = new ArrayList<ArrayList<Object>>();
		page.add(row(1, "Space Pups"));
		// Going by the checks below, the second argument becomes getMaxItemCount and the third
		// getTotalSelectedItemCount.
		data.insert(uri, new DataManagerTG.ToonsContainer(page, 2, 1));
		TGCursor before = data.query(uri, new String[] { "_id", "show_name" });

		ArrayList<ArrayList<Object>> next = new ArrayList<ArrayList<Object>>();
		next.add(row(2, "Robo Rangers"));
		// A second insert on the same URI adds its page: the new cursor has two rows, while the
		// earlier cursor still has one.
		data.insert(uri, new DataManagerTG.ToonsContainer(next, 2, 2));
		TGCursor after = data.query(uri, new String[] { "_id", "show_name" });

		assertFalse(before.isNullCursor());
		assertEquals(1, before.getCount());
		assertEquals(1, before.getTotalSelectedItemCount());
		assertEquals(2, after.getCount());
		assertEquals(2, after.getTotalSelectedItemCount());
		assertEquals(2, after.getMaxItemCount());
		after.moveToLast();
		assertEquals("Robo Rangers", after.getString(1));
	}

	@Test
	public void valuesAreReadByPositionAndConverted() {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		rows.add(row(7, "42", null, Long.MAX_VALUE, "2.5", "true"));
		// The constructor takes the column names, the rows and the same two counts the container
		// carries.
		TGCursor c = new TGCursor(new String[] { "_id", "a", "b", "c", "d", "e" }, rows, 1, 1);
		assertTrue(c.moveToFirst());
		assertEquals("7", c.getString(0));
		// The text "42" is parsed alike for int, long and short.
		assertEquals(42, c.getInt(1));
		assertEquals(42L, c.getLong(1));
		assertEquals((short) 42, c.getShort(1));
		assertTrue(c.isNull(2));
		assertNull(c.getString(2));
		// A null value reads as null for strings and 0 for ints, and isNull is true.
		assertEquals(0, c.getInt(2));
		// A Long value comes back intact, with nothing lost on the way.
		assertEquals(Long.MAX_VALUE, c.getLong(3));
		assertEquals(2.5, c.getDouble(4), 0);
		assertEquals(2.5f, c.getFloat(4), 0);
		assertEquals("true", c.getString(5));
		assertEquals(5, c.getColumnIndex("e"));
	}
}
