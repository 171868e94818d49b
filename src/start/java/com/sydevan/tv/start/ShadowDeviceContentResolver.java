package com.sydevan.tv.start;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Makes the host's content resolver hand back a provider's cursor wrapped, as Android's does, so the
 * app sees the same cursor types it sees on a device.
 */
@Implements(ContentResolver.class)
public class ShadowDeviceContentResolver extends ShadowContentResolver {

	@Implementation
	@Override
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Both overloads wrap the result, so the app gets a CursorWrapper whichever one it calls,
		// and never the provider's own cursor class.
		return wrap(super.query(uri, projection, selection, selectionArgs, sortOrder));
	}

	@Implementation
	@Override
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
			CancellationSignal cancellationSignal) {
		return wrap(super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal));
	}

	/**
	 * A null from the provider stays null instead of becoming a wrapper around nothing.
	 */
	private static Cursor wrap(Cursor cursor) {
		return cursor == null ? null : new CursorWrapper(cursor);
	}
}
