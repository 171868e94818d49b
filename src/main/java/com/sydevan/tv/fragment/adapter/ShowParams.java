/*
 * Holds the list of show filters, the show type and an optional request string. Equality and hash
 * use only the filters and type, so two params that differ only in request are equal.
 */
package com.sydevan.tv.fragment.adapter;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class ShowParams {

	private List<String> mShowFilters;
	private String mShowType;

	private String request;

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		// Null or empty is stored as null, so callers only need to check for null.
		this.request = TextUtils.isEmpty(request) ? null : request;
	}

	public ShowParams(List<String> showFilters, CharSequence showType) {
		super();
		if (null == showFilters) {
			// Null becomes an empty immutable list so size and lookups never hit null; a given
			// list is kept by reference, so later changes by the caller show here.
			mShowFilters = Collections.emptyList();
		} else {
			mShowFilters = showFilters;
		}
		// The cast means showType must be a String or null; any other CharSequence throws
		// ClassCastException.
		this.mShowType = (String) showType;
	}

	public final int getItemsSize() {
		return mShowFilters.size();
	}

	public final String getShowFilterForIndex(int indexFilter) {
		// Throws IndexOutOfBoundsException outside 0 to getItemsSize() - 1.
		return mShowFilters.get(indexFilter);
	}

	public final int getIndexFilter(String filter) {
		// Returns -1 when the filter is not in the list.
		return mShowFilters.indexOf(filter);
	}

	public final String getShowType() {
		return mShowType;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, so equal params get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mShowFilters == null) ? 0 : mShowFilters.hashCode());
		result = prime * result + ((mShowType == null) ? 0 : mShowType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShowParams other = (ShowParams) obj;
		if (mShowFilters == null) {
			if (other.mShowFilters != null)
				return false;
		} else if (!mShowFilters.equals(other.mShowFilters))
			return false;
		if (mShowType == null) {
			if (other.mShowType != null)
				return false;
		} else if (!mShowType.equals(other.mShowType))
			return false;
		return true;
	}
}
