package com.sydevan.tv;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import com.sydevan.tv.provider.DataManagerTG;
import com.sydevan.tv.provider.TGCursor;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.start.Remote;
import com.sydevan.tv.util.URIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The provider's cache and paging, which the show tabs and searches rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProviderRulesTest {

	/** The app's requests go to the stand-in server. */
	static final ApiServer SERVER = TvTest.SERVER;

	/**
	 * The two columns match the rows page builds: id, then name.
	 */
	private static final String[] COLUMNS = { "_id", "name" };

	@Test
	public void aLaterPageIsAppendedAndTakesTheNewestCounts() {
		DataManagerTG cache = new DataManagerTG();
		Uri boys = Uri.parse("content://com.sydevan.provider.SydeVan/getshows?filter=boys");
		Uri girls = Uri.parse("content://com.sydevan.provider.SydeVan/getshows?filter=girls");
		cache.insert(boys, page(0, 20, 22));
		// The second page, ids 20 and 21, is appended to the first, giving 22 rows with 21 as the
		// last id.
		cache.insert(boys, page(20, 2, 22));

		TGCursor cursor = cache.query(boys, COLUMNS);
		assertEquals(22, cursor.getCount());
		assertEquals(22, cursor.getTotalSelectedItemCount());
		assertEquals(22, cursor.getMaxItemCount());
		cursor.moveToLast();
		assertEquals(21, cursor.getInt(0));
		cursor.close();
		// Each URI is cached on its own: girls still miss while boys is loaded.
		assertTrue(cache.query(girls, COLUMNS).isNullCursor());
		cache.insert(girls, page(0, 5, 5));
		// Deleting by request name clears every filter of that request.
		cache.delete("getshows");
		assertTrue(cache.query(boys, COLUMNS).isNullCursor());
		assertTrue(cache.query(girls, COLUMNS).isNullCursor());
	}

	@Test
	public void theProviderFetchesOnlyWhenStartIsPastWhatIsLoadedAndBelowTheTotal() {
		URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.ShowMetaData.CONTENT_URI);
		builder.addQueryParameter("filter", "boys");
		builder.addQueryParameter("type", "all");
		Uri boys = builder.build();

		// The first query misses and starts a load; the next one sees the 20 rows it brought out
		// of 22.
		assertEquals("nothing yet", query(boys, 0));
		assertEquals("20 of 22", query(boys, 0));
		query(boys, 20);
		// Start 20 is past the 20 loaded and below 22, so one more page is fetched.
		assertEquals("22 of 22", query(boys, 20));
		// Start within what is loaded: nothing is fetched again, so nothing is doubled.
		query(boys, 0);
		// The count stays 22, not 42.
		assertEquals("22 of 22", query(boys, 20));
	}

	/** Queries the provider as a show list does, with the paging start, then lets a load it starts finish. */
	private static String query(Uri uri, int start) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Cursor cursor = resolver.query(uri, ToonsProviderMetaData.ShowMetaData.COLUMNS, null,
				new String[] { "tg://param/?order=asc&start=" + start }, null);
		// The resolver may hand back a wrapper; TGCursor's own methods need the provider's cursor
		// inside.
		TGCursor rows = (TGCursor) (cursor instanceof CursorWrapper ? ((CursorWrapper) cursor).getWrappedCursor() : cursor);
		String seen = rows.isNullCursor() ? "nothing yet" : rows.getCount() + " of " + rows.getMaxItemCount();
		cursor.close();
		// Lets a load started by this query finish, so the next call sees its rows.
		Remote.idle(Duration.ofSeconds(1));
		return seen;
	}

	/** count rows with ids from first on, as one page of a list of total. */
	private static DataManagerTG.ToonsContainer page(int first, int count, int total) {
		List<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		for (int id = first; id < first + count; id++) {
			rows.add(new ArrayList<Object>(Arrays.asList(id, "show " + id)));
		}
		// The third argument is first + count: page(20, 2, 22) holds ids 20 and 21 and passes 22.
		return new DataManagerTG.ToonsContainer(rows, total, first + count);
	}
}
