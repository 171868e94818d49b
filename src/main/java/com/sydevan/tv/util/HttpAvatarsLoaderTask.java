package com.sydevan.tv.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sydevan.tv.provider.ToonsProviderMetaData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpAvatarsLoaderTask extends AsyncTask<String, Void, Void> {

	/**
	 * A process-wide cache that only grows: each page adds to the list of its category key. The task
	 * adds while the UI reads, so the map and its lists are safe to read during a change.
	 */
	private static Map<String, List<AvatarItem>> sCacheAvatars = new ConcurrentHashMap<String, List<AvatarItem>>(8);
	private static int MAX_ITEMS = 10;
	/**
	 * Starting at 1 lets the first run() pass the sNextStart >= sTotalAvatarsCount check; after
	 * that the server's total_results replaces it.
	 */
	private static int sTotalAvatarsCount = 1;
	private static int sNextStart = 0;
	private static List<WeakReference<HttpAvatarsListener>> sListeners = new ArrayList<WeakReference<HttpAvatarsListener>>(3);

	public interface HttpAvatarsListener {
		public void onAvatarsReceive(Map<String, List<AvatarItem>> avatarMap);
	}

	public static Map<String, List<AvatarItem>> getProfileAvatars() {
		return sCacheAvatars;
	}

	public static boolean run(String category, HttpAvatarsListener httpServiceListener) {
		boolean started = true;
		// Returns false when this listener is already waiting or every page has been fetched, and
		// no task starts.
		if (listenerExist(httpServiceListener) || sNextStart >= sTotalAvatarsCount) {
			started = false;
		} else {
			sListeners.add(new WeakReference<HttpAvatarsListener>(httpServiceListener));
			new HttpAvatarsLoaderTask().execute(category);
		}
		return started;
	}

	private static final boolean listenerExist(HttpAvatarsListener httpServiceListener) {
		for (WeakReference<HttpAvatarsListener> element : sListeners) {
			if (element == null) continue;
			HttpAvatarsListener listener = element.get();
			if (listener == httpServiceListener) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Void doInBackground(String... params) {
		String category = params[0];
		int countOfAvatarsByCategory = 0;

		// load pages until enough avatars of the category are received
		while (sTotalAvatarsCount >= sNextStart && countOfAvatarsByCategory < MAX_ITEMS) {
			Uri uri = createUri(Integer.toString(sNextStart));
			// The offset moves forward before the request, so a failed page is skipped and not
			// retried.
			sNextStart += MAX_ITEMS;
			String responseString = HttpRequestManager.makeRequest(uri);
			TGJSONParser.AvatarsBundle bundle = TGJSONParser.getBundleAvatars(responseString);

			// stop on failed request
			if (bundle == null) {
				break;
			}

			// determine last result
			sTotalAvatarsCount = bundle.total_results;

			// cache avatar items
			for (String key : bundle.avatars.keySet()) {
				List<AvatarItem> avatars = sCacheAvatars.get(key);
				List<AvatarItem> newAvatars = bundle.avatars.get(key);

				if (avatars == null) {
					avatars = new CopyOnWriteArrayList<AvatarItem>(newAvatars);
					sCacheAvatars.put(key, avatars);
				} else {
					avatars.addAll(newAvatars);
				}

				if (TextUtils.equals(key, category)) {
					countOfAvatarsByCategory += newAvatars.size();
				}
			}
		}
		return null;
	}

	private Uri createUri(String start) {
		URIHelper.Builder uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.Authenticate.CONTENT_URI_AVATARS);
		uriBuilder.addQueryParameter("connection", "wifi");
		uriBuilder.addQueryParameter("max", Integer.toString(MAX_ITEMS));
		uriBuilder.addQueryParameter("start", start);
		return uriBuilder.build();
	}

	@Override
	protected void onPostExecute(Void result) {
		for (WeakReference<HttpAvatarsListener> element : sListeners) {
			if (element == null) continue;
			HttpAvatarsListener listener = element.get();
			if (listener != null) {
				// Every waiting listener gets the whole shared cache, not only the requested
				// category.
				listener.onAvatarsReceive(sCacheAvatars);
			}
		}
		sListeners.clear();
	}
}
