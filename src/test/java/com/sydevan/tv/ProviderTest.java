/*
 * Checks the content provider through the activity's ContentResolver. A first query for girls'
 * shows gets an empty placeholder cursor while the provider loads in the background and then
 * notifies observers of the URI. A second query reads the cached rows. An unknown request path
 * must be rejected.
 */
package com.sydevan.tv;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.sydevan.tv.provider.TGCursor;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.URIHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 25: the content provider loads on a miss, tells observers, then serves the cached rows. */
public class ProviderTest extends TvTest {

	@Test
	public void missLoadsAndNotifiesThenRowsAreServedAndUnknownPathsRejected() {
		ContentResolver resolver = activity.getContentResolver();
		URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.ShowMetaData.CONTENT_URI);
		builder.addQueryParameter("filter", "girls");
		builder.addQueryParameter("type", "all");
		Uri uri = builder.build();
		final List<Uri> changes = new ArrayList<Uri>();
		// The observer is registered before the first query so that it sees the load's
		// notification. With descendants off, only this exact URI counts.
		resolver.registerContentObserver(uri, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri changed) {
				changes.add(changed);
			}
		});

		Cursor miss = resolver.query(uri, ToonsProviderMetaData.ShowMetaData.COLUMNS, null, null, null);
		// The resolver hands back a CursorWrapper, which is unwrapped to reach TGCursor's
		// isNullCursor.
		assertTrue(((TGCursor) ((CursorWrapper) miss).getWrappedCursor()).isNullCursor());
		// The wait lets the background load finish and its single change notice arrive.
		waitFor(1);
		assertEquals(1, changes.size());

		Cursor rows = resolver.query(uri, ToonsProviderMetaData.ShowMetaData.COLUMNS, null, null, null);
		assertEquals("_id", rows.getColumnName(0));
		List<String> names = new ArrayList<String>();
		while (rows.moveToNext()) {
			names.add(rows.getString(1));
		}
		assertTrue(names.toString(), names.contains("Ballet Bunnies"));

		try {
			// fail() runs only if the query returns instead of throwing.
			resolver.query(Uri.parse(ToonsProviderMetaData.CONTENT + "nosuchrequest"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
