/*
 * Fetches the previous, next or jump-target episode relative to a given one and records watched
 * seconds through a content provider. sendInfo uses the action code as a loader id, and
 * onCreateLoader builds the query Uri with generateUri from the episode Bundle. onLoadFinished
 * wraps the first row in an Episode and posts it to a Handler, whose callback hands it to the
 * EpisodeInfoReceiver. The increment action skips loaders and calls ContentResolver.update
 * directly. After forgot(), sendInfo does nothing.
 */
package com.sydevan.tv.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.provider.ToonsProviderMetaData;

/**
 * Class EpisodeVideoManager simplifies fetching of the episode information.
 */
public class EpisodeVideoManager implements LoaderManager.LoaderCallbacks<Cursor>, Handler.Callback {
    private EpisodeInfoReceiver mEpisodeInfoReceiver;
    private Handler mHandler;
    private LoaderManager mLoaderManager;

    /**
     * Constructor creates EpisodeVideoManager for given EpisodeInfoReceiver and LoaderManager.
     *
     * @param episodeInfoReceiver
     * @param loaderManager
     */
    public EpisodeVideoManager(EpisodeInfoReceiver episodeInfoReceiver, LoaderManager loaderManager) {
        if (episodeInfoReceiver == null) {
            throw new NullPointerException("DataEpisodeInfoReceiver should not be NULL");
        } else if (loaderManager == null) {
            throw new NullPointerException("LoaderManager should not be NULL");
        }
        this.mLoaderManager = loaderManager;
        this.mEpisodeInfoReceiver = episodeInfoReceiver;
        // Handler(Callback) binds to the constructing thread's Looper, so the receiver is called
        // on that thread.
        this.mHandler = new Handler(this);

    }

    /**
     * Method forgets EpisodeInfoReceiver
     */
    public void forgot() {
        this.mEpisodeInfoReceiver = null;
        this.mLoaderManager = null;
        // A message already posted can still reach handleMessage after the receiver is gone.
        this.mHandler = null;
    }

    /**
     * Methods sends action to obtain episode items.
     *
     * @param bundle
     * @param action (
     *               {@link EpisodeInfoReceiver#PREVIOUS_EPISODE} or {@link EpisodeInfoReceiver#NEXT_EPISODE} or {@link EpisodeInfoReceiver#JUMP_EPISODE}
     *               or {@link EpisodeInfoReceiver#INCREMENT_EPISODE})
     */
    public void sendInfo(Bundle bundle, int action) {
        if (mLoaderManager != null) {
            switch (action) {
                case EpisodeInfoReceiver.PREVIOUS_EPISODE:
                case EpisodeInfoReceiver.NEXT_EPISODE:
                case EpisodeInfoReceiver.JUMP_EPISODE:
                    // A first request creates the loader; a repeat restarts it so the new bundle's
                    // Uri replaces the cached query instead of reusing the old result.
                    Loader<Cursor> loader = mLoaderManager.getLoader(action);
                    if (loader == null) {
                        mLoaderManager.initLoader(action, bundle, this);
                    } else {
                        mLoaderManager.restartLoader(action, bundle, this);
                    }
                    break;
                case EpisodeInfoReceiver.INCREMENT_EPISODE:
                    // Runs synchronously on the calling thread, and the receiver gets nothing back
                    // for this action.
                    TGApp.getInstance().getContentResolver().update(generateUri(action, bundle), null, null, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Return Uri which is consists of action and episodes bundle
     *
     * @param action (
     *               {@link EpisodeInfoReceiver#PREVIOUS_EPISODE} or {@link EpisodeInfoReceiver#NEXT_EPISODE} or {@link EpisodeInfoReceiver#JUMP_EPISODE}
     *               or {@link EpisodeInfoReceiver#INCREMENT_EPISODE})
     * @param bundle
     * @return Uri
     */
    private static Uri generateUri(int action, Bundle bundle) {
        // Stays an empty Uri when the action matches none of the four codes.
        Uri uri = Uri.parse("");
        // Throws unless the bundle carries a non-zero numeric episode id.
        Episode called = new Episode(bundle);
        URIHelper.Builder b = null;
        if (action == EpisodeInfoReceiver.PREVIOUS_EPISODE) {
            b = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_EPISODE_PREVIOUS);
            b.addQueryParameter("episodeid", called.episodeId);
            b.addQueryParameter("force_cat", called.category);

        } else if (action == EpisodeInfoReceiver.NEXT_EPISODE) {
            b = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_EPISODE_NEXT);
            b.addQueryParameter("episodeid", called.episodeId);
            b.addQueryParameter("force_cat", called.category);

        } else if (action == EpisodeInfoReceiver.JUMP_EPISODE) {
            b = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_EPISODE_JUMP);
            b.addQueryParameter("episodeid", called.episodeId);
            // The jump query sends the category as filter, where previous and next use force_cat.
            b.addQueryParameter("filter", called.category);

        } else if (action == EpisodeInfoReceiver.INCREMENT_EPISODE) {
            b = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_EPISODE_INCREMENT);
            b.addQueryParameter("id", called.episodeId);
            b.addQueryParameter("seconds_watched", called.lastWatched);
            // lastWatched and duration must be integer strings, since both are parsed here.
            FlurryWrapper.logEventIncrementViews(Integer.valueOf(called.lastWatched), Integer.valueOf(called.duration));

        }
        if (b != null) {

            b.addQueryParameter("connection", "wifi");
            b.addQueryParameter("showid", called.showId);

            String token = UserInfo.getValidToken();
            // The token is attached only when non-empty.
            if (!TextUtils.isEmpty(token)) {
                b.addQueryParameter("auth_token", token);
            }

            uri = b.build();
        }
        return uri;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The id is the action code from sendInfo, so it selects which Uri is built.
        return new CursorLoader(TGApp.getInstance(), generateUri(id, bundle),
                ToonsProviderMetaData.EpisodeMetaData.COLUMNS, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used; nothing is posted for an empty cursor or another loader id.
        if (mEpisodeInfoReceiver != null && data != null && data.moveToFirst()) {
            switch (loader.getId()) {
                case EpisodeInfoReceiver.PREVIOUS_EPISODE:
                case EpisodeInfoReceiver.NEXT_EPISODE:
                case EpisodeInfoReceiver.JUMP_EPISODE:
                    // Delivery happens from the message queue after onLoadFinished returns, with
                    // the action in msg.what.
                    Message message = this.mHandler.obtainMessage(loader.getId(), new Episode(data));
                    message.sendToTarget();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // A receiver cleared by forgot() before this runs gets nothing.
        if (this.mEpisodeInfoReceiver != null) {
            this.mEpisodeInfoReceiver.reciveInfo((Episode) msg.obj, msg.what);
        }
        return true;
    }

    /**
     * Interface EpisodeInfoReceiver is used to notify that Cursor is already populated by {@link Episode}
     */
    public interface EpisodeInfoReceiver {
        /**
         * These values serve both as action codes and as loader ids on the same LoaderManager.
         */
        int PREVIOUS_EPISODE = 20001;
        int NEXT_EPISODE = 20002;
        int JUMP_EPISODE = 20003;
        int INCREMENT_EPISODE = 20004;

        /**
         * Method receives episode
         *
         * @param episode
         * @param action
         */
        void reciveInfo(Episode episode, int action);
    }

}
