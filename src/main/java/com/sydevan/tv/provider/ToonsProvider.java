/*
 * Serves show, episode, favorite and account queries from the DataManagerTG cache, keyed by Uri.
 * When a query finds no cached data, it starts an HttpToonsLoaderTask with this provider as the
 * listener. That listener stores the response and calls notifyChange so observers query again and
 * read the cache. Favorite adds and deletes are forwarded to the server by copying the caller's
 * query parameters onto fixed endpoint URIs.
 */
package com.sydevan.tv.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sydevan.tv.util.HttpToonsLoaderTask;
import com.sydevan.tv.util.URIHelper;

/**
 * Provider backed by the DataManagerTG cache. Queries return what is cached and start an HTTP load
 * when data is missing; results arrive through recivedDataFromHttpService. Queries run on the
 * loaders' threads and results on the main thread, so the cache is used under the provider's lock.
 */
public class ToonsProvider extends ContentProvider implements HttpToonsLoaderTask.HttpServiceListener {

	@Override
	public boolean onCreate() {
		// The cache lives as long as the provider instance.
		dbSydeVan = new DataManagerTG();

		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Log.i("ToonsProvider", uri.toString());
		Cursor cursorResult = null;

		// Match codes that are not listed here, such as INCOMING_EPISODE_INCREMENT or NO_MATCH,
		// fall to default and throw.
		switch (ToonsProviderMetaData.uriMatch(uri)) {
		case ToonsProviderMetaData.INCOMING_SHOW_RECENT:
		case ToonsProviderMetaData.INCOMING_SHOW_SEARCH:
		case ToonsProviderMetaData.INCOMING_SHOW_FOR_USER:
		case ToonsProviderMetaData.INCOMING_SHOW:

		case ToonsProviderMetaData.INCOMING_EPISODE_BY_SHOW:
		case ToonsProviderMetaData.INCOMING_EPISODE_BY_SHOW_FOR_USER:
		case ToonsProviderMetaData.INCOMING_EPISODE_NEXT:
		case ToonsProviderMetaData.INCOMING_EPISODE_PREVIOUS:
		case ToonsProviderMetaData.INCOMING_EPISODE_JUMP:

			cursorResult = getCursorForToons(uri, projection, selectionArgs);
			break;
		case ToonsProviderMetaData.INCOMING_EPISODE_FAVORITE:
			cursorResult = getCursorForUserToons(uri, projection, selectionArgs);
			break;
		case ToonsProviderMetaData.INCOMING_AUTHENTICATE:
		case ToonsProviderMetaData.INCOMING_REGISTER:
		case ToonsProviderMetaData.INCOMING_SIDCHECK:
		case ToonsProviderMetaData.INCOMING_UPDATEPROFOILE:
			cursorResult = getCursorForAuthenticate(uri, projection, selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (cursorResult != null) {
			// 设定观察点，当URI对应的数据变化时，会调用（它对应的）ContentProvider中的notifyChange方法本方法会自动刷新cursor
			cursorResult.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return cursorResult;
	}

	@Override
	public String getType(Uri uri) {

		return ToonsProviderMetaData.getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The values argument is ignored; only the incoming query parameters are copied onto the
		// addfavorite endpoint. The server reply arrives later through recivedDataFromHttpService,
		// and null is returned because no row Uri exists.
		Uri uriAddFavorite = URIHelper.Builder.joinQueryParameter(Uri.parse(ADD_FAVORITE_URI_WTH_CONTENT), uri);
		HttpToonsLoaderTask.run(this, uriAddFavorite, null);
		return null;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String apiFunc = uri.getLastPathSegment();
		if ("getfavorites".equals(apiFunc)) {
			Uri uriDeleteFavorite = URIHelper.Builder.joinQueryParameter(Uri.parse(DELETE_FAVORITE_URI_WTH_CONTENT), uri);
			HttpToonsLoaderTask.run(this, uriDeleteFavorite, null);

		} else if ("getrecentshows".equals(apiFunc)) {
			dbSydeVan.delete("getrecentshows");
		} else if ("getepisodesbyshow".equals(apiFunc)) {
			dbSydeVan.delete("getepisodesbyshow");
			refreshAllEpisode();

		}

		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (ToonsProviderMetaData.uriMatch(uri)) {
		case ToonsProviderMetaData.INCOMING_EPISODE_INCREMENT:

			// With a null listener the response is not cached. The method returns 1 at once,
			// without waiting for the request.
			HttpToonsLoaderTask.run(null, uri, null);
			return 1;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

	}

	/**
	 * The paging start comes from selectionArgs[0], which is parsed as a Uri. A load starts when
	 * nothing is cached or when start lies in [total, max). For example, with max 100 and total
	 * 40, a start of 40 loads, a start of 20 is served from the cache, and a start of 100 does not
	 * load. A non-numeric start makes Integer.valueOf throw NumberFormatException.
	 */
	private Cursor getCursorForToons(Uri uri, String[] projection, String[] selectionArgs) {
		TGCursor cursorResult = null;
		int startIndex = 0;
		cursorResult = dbSydeVan.query(uri, projection);

		String startString = null;
		Uri uriParams = null;
		if (selectionArgs != null && selectionArgs[0] != null) {
			uriParams = Uri.parse(selectionArgs[0]);
			startString = uriParams.getQueryParameter("start");
		}

		if (!TextUtils.isEmpty(startString)) {
			startIndex = Integer.valueOf(startString);

		}

		if (cursorResult.isNullCursor() || (startIndex < cursorResult.getMaxItemCount() && startIndex >= cursorResult.getTotalSelectedItemCount())) {

			HttpToonsLoaderTask.run(this, uri, uriParams);
		}
		return cursorResult;
	}

	/**
	 * A cached favorites result is handed out once and then removed, so the next query fetches
	 * again.
	 */
	private Cursor getCursorForUserToons(Uri uri, String[] projection, String[] selectionArgs) {
		TGCursor cursorResult = null;
		cursorResult = dbSydeVan.query(uri, projection);

		if (cursorResult.isNullCursor()) {
			HttpToonsLoaderTask.run(this, uri, null);
		} else {
			dbSydeVan.delete(uri);
		}
		return cursorResult;
	}

	/**
	 * Follows the same one-shot pattern as favorites: return the cached reply once and evict it,
	 * or start a load on a miss.
	 */
	private Cursor getCursorForAuthenticate(Uri uri, String[] projection, String[] selectionArgs) {
		TGCursor cursorResult = null;
		cursorResult = dbSydeVan.query(uri, projection);

		if (cursorResult.isNullCursor()) {
			HttpToonsLoaderTask.run(this, uri, null);
		} else {
			dbSydeVan.delete(uri);
		}
		return cursorResult;
	}

	@Override
	public synchronized void recivedDataFromHttpService(DataManagerTG.ToonsContainer data, Uri uri) {
		if (data != null) {
			addData(data, uri);
		}
	}

	private void addData(DataManagerTG.ToonsContainer data, Uri uri) {

		String apiFunc = uri.getLastPathSegment();

		// Replies for fetch, add and delete of favorites are all stored under the getfavorites Uri
		// rebuilt with only auth_token, so they share one cache key.
		if ("getfavorites".equals(apiFunc) || "addfavorite".equals(apiFunc)
				|| "deletefavorite".equals(apiFunc)) {
			URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_FAVORITE);
			builder.addQueryParameter("auth_token", uri.getQueryParameter("auth_token"));
			uri = builder.build();

			refreshAllEpisode();
		} else if ("authenticate".equals(apiFunc) || "register".equals(apiFunc)) {
			dbSydeVan.delete("getepisodesbyshow");
			refreshAllEpisode();
		} else if ("sidcheck".equals(apiFunc)) {

		}

		// insert joins the reply with any entry already under this Uri; the notification then
		// makes observers of that Uri query again.
		dbSydeVan.insert(uri, data);
		getContext().getContentResolver().notifyChange(uri, null);

	}

	/**
	 * Notifies the by-show and search URIs with no query parameters.
	 */
	private void refreshAllEpisode() {
		URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_BY_SHOW);

		getContext().getContentResolver().notifyChange(builder.build(), null);

		builder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_SEARCH);

		getContext().getContentResolver().notifyChange(builder.build(), null);

	}

	private DataManagerTG dbSydeVan;

	/**
	 * These endpoint prefixes receive the caller's query parameters through joinQueryParameter.
	 */
	private static final String ADD_FAVORITE_URI_WTH_CONTENT = "content://com.sydevan.provider.SydeVan/addfavorite";
	private static final String DELETE_FAVORITE_URI_WTH_CONTENT = "content://com.sydevan.provider.SydeVan/deletefavorite";

}
