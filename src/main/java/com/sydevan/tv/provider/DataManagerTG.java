/*
 * Keeps an in-memory cache keyed by the full request Uri, query string included, where each entry
 * is a ToonsContainer of rows plus two counts. query wraps an entry in a TGCursor, insert either
 * stores a new entry or appends to the existing one, and delete drops entries by exact Uri or by
 * last path segment. The class does no locking of its own, so callers must serialize access.
 */
package com.sydevan.tv.provider;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataManagerTG {
	private Map<Uri, ToonsContainer> dbSydeVanMap;

	public DataManagerTG() {
		dbSydeVanMap = new HashMap<Uri, ToonsContainer>();
	}

	/**
	 * A missing key yields TGCursor.getNullCursor() rather than null, so callers can always test
	 * isNullCursor() on the result.
	 */
	public TGCursor query(Uri uri, String[] columns) {
		TGCursor cursor;
		ToonsContainer container = dbSydeVanMap.get(uri);

		if (container == null) {
			cursor = TGCursor.getNullCursor();
		} else {
			cursor = new TGCursor(columns, container.toonsArrayLists, container.mMaxItemCount, container.mTotalSelectedItemCount);
		}

		return cursor;
	}

	public void insert(Uri uri, ToonsContainer toonsContainer) {

		if (uri == null || toonsContainer == null) {
			return;
		}

		ToonsContainer mainToonsContainer = dbSydeVanMap.get(uri);

		// A second insert under the same Uri appends pages instead of replacing them, through
		// join.
		if (mainToonsContainer == null) {
			dbSydeVanMap.put(uri, toonsContainer);
		} else {
			mainToonsContainer.join(toonsContainer);
		}
	}

	public void delete(Uri uri) {

		dbSydeVanMap.remove(uri);
	}

	public void delete(String lastPathSegment) {
		// Iterates over a copy of the key set so that removing entries during the loop cannot
		// throw ConcurrentModificationException.
		Set<Uri> keySet = new HashSet<Uri>(dbSydeVanMap.keySet());
		for (Uri uri : keySet) {
			// TextUtils.equals treats two nulls as equal, so a null segment also removes keys
			// whose Uri has no path.
			if (TextUtils.equals(lastPathSegment, uri.getLastPathSegment())) {
				dbSydeVanMap.remove(uri);
			}
		}

	}

	public static class ToonsContainer {
		private List<ArrayList<Object>> toonsArrayLists;
		private int mMaxItemCount;
		private int mTotalSelectedItemCount;

		public ToonsContainer(List<ArrayList<Object>> list, int maxItemCount, int totalSelectedItemCount) {
			toonsArrayLists = list;
			mMaxItemCount = maxItemCount;
			mTotalSelectedItemCount = totalSelectedItemCount;

		}

		/**
		 * Rows are appended, but both counts are replaced by the incoming values rather than
		 * summed. For example, 20 rows with a total of 20 joined with 20 more rows carrying a
		 * total of 40 gives 40 rows and a total of 40.
		 */
		public void join(ToonsContainer container) {
			if (this == container || container == null || container.toonsArrayLists == null)
				return;

			if (toonsArrayLists == null) {

				// Copies the incoming list so a later addAll does not modify the joined
				// container's list.
				toonsArrayLists = new ArrayList<ArrayList<Object>>(container.toonsArrayLists);
			} else {

				toonsArrayLists.addAll(container.toonsArrayLists);
			}

			this.mTotalSelectedItemCount = container.mTotalSelectedItemCount;
			this.mMaxItemCount = container.mMaxItemCount;
		}

		public boolean isEmpty() {

			return toonsArrayLists == null || toonsArrayLists.isEmpty();
		}
	}
}
