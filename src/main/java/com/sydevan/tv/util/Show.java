/*
 * Holds one show's seven text fields. A show can be built from plain values, from a database
 * cursor row laid out in FIELDS order, or from a Bundle. toBundle writes the same keys that
 * fromBundle reads back. ORDER_COMPARATOR sorts shows by name, and isAvailable filters them by
 * category when parental controls are on.
 */
package com.sydevan.tv.util;

import android.database.Cursor;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Show {

	public static final String KEY_SHOWID = "id";
	public static final String KEY_NAME = "show_name";
	public static final String KEY_THUMBNAILURL = "thumbnail_url";
	public static final String KEY_SLOGAN = "slogan";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_TOTALVIEWS = "total_views";
	public static final String KEY_TOTALRESULTS = "total_results";

	/**
	 * Column order that the cursor constructor depends on; the positional constructor takes its
	 * arguments in this order too.
	 */
	public static final String[] FIELDS = { KEY_SHOWID, KEY_NAME, KEY_SLOGAN,
			KEY_CATEGORY, KEY_THUMBNAILURL, KEY_TOTALRESULTS, KEY_TOTALVIEWS };

	/**
	 * Sorts alphabetically by name ignoring case, so "bob" comes before "Carl"; both names must be
	 * non-null.
	 */
	public static final Comparator<Show> ORDER_COMPARATOR = new Comparator<Show>() {

		@Override
		public int compare(Show e1, Show e2) {
			return e1.name.compareToIgnoreCase(e2.name);
		}
	};

	public String showId;
	public String name;
	public String thumbnailURL;
	public String slogan;
	public String category;
	public String totalViews;
	public String totalResults;

	/**
	 * Arguments follow FIELDS order (slogan before category), not the order the fields are
	 * declared in.
	 */
	public Show(String showId, String name, String slogan, String category,
			String thumbnailURL, String totalResults, String totalViews) {
		this.showId = showId;
		this.name = name;
		this.category = category;
		this.thumbnailURL = thumbnailURL;
		this.slogan = slogan;
		this.totalResults = totalResults;
		this.totalViews = totalViews;
	}

	/**
	 * The cursor must already sit on a row; a null cursor or one still before its first row throws
	 * NullPointerException.
	 */
	public Show(Cursor cursor) {
		if (cursor == null || cursor.getPosition() < 0) {
			throw new NullPointerException("Cursor must not be NULL or Empty");
		}
		List<String> mFields = Arrays.asList(FIELDS);

		// Column 0 is read as an int and turned to text, so 42 becomes "42". The other columns are
		// found by their position in FIELDS, so the query must project FIELDS in exactly that
		// order.
		showId = String.valueOf(cursor.getInt(0));
		name = cursor.getString(mFields.indexOf(KEY_NAME));
		category = cursor.getString(mFields.indexOf(KEY_CATEGORY));
		thumbnailURL = cursor.getString(mFields.indexOf(KEY_THUMBNAILURL));
		slogan = cursor.getString(mFields.indexOf(KEY_SLOGAN));
		totalResults = cursor.getString(mFields.indexOf(KEY_TOTALRESULTS));
		totalViews = cursor.getString(mFields.indexOf(KEY_TOTALVIEWS));
	}

	/**
	 * With controls off every show passes. With them on, only the four listed categories pass,
	 * compared ignoring case, so a null category is rejected.
	 */
	public boolean isAvailable(boolean isParentalControls) {
		return ((!isParentalControls) || (isParentalControls && ("preschool"
				.equalsIgnoreCase(category)
				|| "educational".equalsIgnoreCase(category)
				|| "featured_preschool".equalsIgnoreCase(category) || "featured_educational"
					.equalsIgnoreCase(category))));
	}

	public static final Bundle toBundle(Show show) {
		Bundle extras = new Bundle();
		extras.putString(KEY_SHOWID, show.showId);
		extras.putString(KEY_NAME, show.name);
		extras.putString(KEY_SLOGAN, show.slogan);
		extras.putString(KEY_CATEGORY, show.category);
		extras.putString(KEY_THUMBNAILURL, show.thumbnailURL);
		extras.putString(KEY_TOTALRESULTS, show.totalResults);
		extras.putString(KEY_TOTALVIEWS, show.totalViews);
		return extras;
	}

	/**
	 * Keys missing from the bundle leave the matching fields null.
	 */
	public static final Show fromBundle(Bundle mapBundle) {
		return new Show(mapBundle.getString(KEY_SHOWID),
				mapBundle.getString(KEY_NAME), mapBundle.getString(KEY_SLOGAN),
				mapBundle.getString(KEY_CATEGORY),
				mapBundle.getString(KEY_THUMBNAILURL),
				mapBundle.getString(KEY_TOTALRESULTS),
				mapBundle.getString(KEY_TOTALVIEWS));
	}

}
