/*
 * Runs a CursorLoader on a content Uri passed in the loader's argument Bundle and hands the first
 * row of the result to an AuthenticateListener. onCreateLoader builds the loader from the
 * listener's application context and the Authenticate column list. onLoadFinished then routes the
 * cursor through handleCursor to the listener. After forgotten() clears the listener, no loader is
 * created and finished results are dropped.
 */
package com.sydevan.tv.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.sydevan.tv.provider.ToonsProviderMetaData;

/**
 * AuthenticateLoaderListener class simplifies data load from Content Provider.
 */
public class AuthenticateLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final int LOADER_ID = 939801871;
    /**
     * Bundle key under which callers store the Uri Parcelable to query; without it onCreateLoader
     * returns null.
     */
    public static final String LOADER_URI = "loader_uri";

    private AuthenticateListener mListener;

    public AuthenticateLoaderListener(AuthenticateListener listener) {
        mListener = listener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int idCursor, Bundle bundleCursor) {
        if (mListener != null && bundleCursor != null && bundleCursor.containsKey(LOADER_URI)) {
            return new CursorLoader(
                    mListener.getContextForAuthenticate().getApplicationContext(),
                    bundleCursor.<Uri>getParcelable(LOADER_URI),
                    ToonsProviderMetaData.Authenticate.COLUMNS,
                    null,
                    null,
                    null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        handleCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    private void handleCursor(Cursor cursor) {
        // The listener gets only a non-null cursor with at least one row, already moved to that
        // first row, so an empty result is never reported.
        if (cursor != null && cursor.moveToFirst() && mListener != null) {
            mListener.onResponse(cursor);
        }
    }

    /**
     * Method forgets AuthenticateListener.
     */
    public void forgotten() {
        mListener = null;
    }

    /**
     * Interface AuthenticateListener is used to notify when data is received.
     */
    public interface AuthenticateListener {
        /**
         * Returns Context.
         *
         * @return context used to create the loader.
         */
        Context getContextForAuthenticate();

        /**
         * Method sends data to notify.
         *
         * @param cursor - data for sending.
         */
        void onResponse(Cursor cursor);
    }
}
