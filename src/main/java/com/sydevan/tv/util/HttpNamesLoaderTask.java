/*
 * Loads profile names once and shares them. run answers at once from sCacheNames when it holds
 * entries; otherwise it queues the listener and starts a task unless one is already running. When
 * the task finishes, onPostExecute stores the parsed map as the cache and delivers it to each
 * queued listener still reachable. It then clears the queue and the lock, so a later run can fetch
 * again.
 */
package com.sydevan.tv.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.sydevan.tv.provider.ToonsProviderMetaData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * AsyncTask for retrieving names from network
 * 
 * 
 */

public class HttpNamesLoaderTask extends AsyncTask<Uri, Void, Map<String, List<CharSequence>>> {

	/**
	 * Starts as an empty map, so the first run always fetches; an empty result leaves size 0, and
	 * the next run fetches again.
	 */
	private static Map<String, List<CharSequence>> sCacheNames = Collections.emptyMap();
	/**
	 * Set while a task is in flight; listeners that arrive meanwhile only join the queue and are
	 * served by that task's result.
	 */
	private static boolean lock;
	private static List<WeakReference<HttpNamesListener>> sHttpNamesListeners = new ArrayList<WeakReference<HttpNamesListener>>(3);

	private Uri mUri;

	/**
	 * Interface for transfer data to calling objects.
	 */
	public static interface HttpNamesListener {
		public void onNamesReceive(Map<String, List<CharSequence>> namesMap);
	}

	/**
	 * Start task for retrieving names from network if required.
	 * 
	 * @param httpServiceListener
	 *            Interface to get names list result.
	 */
	public static void run(HttpNamesListener httpServiceListener) {
		if (sCacheNames.size() > 0) {
			// The cached map is delivered inside run itself, before it returns, with no task
			// started.
			httpServiceListener.onNamesReceive(sCacheNames);
			return;
		}

		sHttpNamesListeners.add(new WeakReference<HttpNamesListener>(httpServiceListener));

		if (!lock) {
			lock = true;
			URIHelper.Builder uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.Authenticate.CONTENT_URI_NAMES);
			uriBuilder.addQueryParameter("connection", "wifi");
			new HttpNamesLoaderTask().execute(uriBuilder.build());
		}
	}

	@Override
	protected Map<String, List<CharSequence>> doInBackground(Uri... params) {
		mUri = params[0];
		String responseString = HttpRequestManager.makeRequest(mUri);
		return TGJSONParser.getProfileNames(responseString, mUri);
	}

	@Override
	protected void onPostExecute(Map<String, List<CharSequence>> names) {
		// cache results
		sCacheNames = names;

		// dispatch results
		for (WeakReference<HttpNamesListener> element : sHttpNamesListeners) {
			if (element == null) continue;
			HttpNamesListener listener = element.get();
			if (listener != null) {
				listener.onNamesReceive(names);
			}
		}

		// free listeners
		sHttpNamesListeners.clear();
		lock = false;
	}
}
