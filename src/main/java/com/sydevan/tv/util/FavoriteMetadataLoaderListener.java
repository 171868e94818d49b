package com.sydevan.tv.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.provider.ToonsProviderMetaData;

import java.util.Set;

/**
 * Class FavoriteMetadataLoaderListener is used for receiving information about favorite episodes from Content Provider.
 */
public class FavoriteMetadataLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The id is fixed so this loader does not share an id with the other loaders registered on the
     * same manager.
     */
    public final static int FAVORITE_LOADER_ID = 937205780;
    private FavoriteReceiver mFavovoriteReciver;

    /**
     * Constructor creates a FavoriteMetadataLoaderListener for the given FavoriteReceiver
     *
     * @param favovoriteReciver
     */
    public FavoriteMetadataLoaderListener(FavoriteReceiver favovoriteReciver) {
        mFavovoriteReciver = favovoriteReciver;
    }

    /**
     * Method forget FavoriteReciver.
     */
    public void forget() {
        mFavovoriteReciver = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int idCursor, Bundle bundleCursor) {
        if (mFavovoriteReciver != null) {
            // The null call tells the receiver a load is starting, so it can drop the old cursor
            // it holds.
            mFavovoriteReciver.onLoadFinished(null);
        }
        return new CursorLoader(
                TGApp.getInstance(),
                (Uri) bundleCursor.getParcelable("getfavorites"),
                ToonsProviderMetaData.EpisodeMetaData.COLUMNS,
                null,
                null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        Set<Integer> favoritesSet = Episode.getFavoritesSet();
        // The set is rebuilt from scratch on each load, so removed favorites drop out; an empty
        // cursor leaves it empty.
        favoritesSet.clear();
        if (cursor.moveToFirst()) {
            do {
                favoritesSet.add(cursor.getInt(0));
            } while (cursor.moveToNext());
            // Moves back to the first row so the receiver reads from the start after the id scan.
            cursor.moveToFirst();
        }
        if (mFavovoriteReciver != null) {
            mFavovoriteReciver.onLoadFinished(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Passing null lets the receiver let go of the cursor that is being closed.
        if (mFavovoriteReciver != null) {
            mFavovoriteReciver.onLoadFinished(null);
        }
    }

    /**
     * FavoriteReceiver interfaces is used for notifyng that data is received from Content Provider then loading is finished.
     */
    public interface FavoriteReceiver {
        /**
         * Method is called with the loaded cursor, or with null when loading starts or the loader is reset.
         *
         * @param cursor
         */
        void onLoadFinished(Cursor cursor);
    }

}
