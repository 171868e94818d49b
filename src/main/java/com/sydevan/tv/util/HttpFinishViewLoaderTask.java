/*
 * Fetches suggested data for the finish view off the main thread. run skips a Uri whose string
 * form is already in currentRequests; otherwise it records it and starts a task that requests the
 * Uri and parses the response. onPostExecute hands the data and Uri to the listener if it is still
 * reachable, then releases the Uri key. onCancelled releases it too, so the same Uri can be
 * requested again.
 */
package com.sydevan.tv.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.sydevan.tv.provider.SuggestedData;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Task for retrieving finish view data from network.
 *
 */
public class HttpFinishViewLoaderTask extends AsyncTask<Uri, Void, SuggestedData> {

	private Uri mUri;
	private WeakReference<HttpFinishViewListener> mHttpFinishViewListener;

	/**
	 * Interface for transfer data to calling objects.
	 */
	public static interface HttpFinishViewListener {
		public void onSuggestedReceive(SuggestedData data, Uri uri);
	}

	/**
	 * Keys are Uri.toString() values of requests in flight; a second run for the same Uri while
	 * one is pending is dropped, and its listener is never called.
	 */
	public static HashSet<String> currentRequests = new HashSet<String>();

	/**
	 * Holds the listener weakly so a pending request does not keep it alive.
	 */
	private HttpFinishViewLoaderTask(HttpFinishViewListener httpAdsListener) {
		if (httpAdsListener != null) mHttpFinishViewListener = new WeakReference<HttpFinishViewListener>(httpAdsListener);
	}

	/**
	 * Start run to retrieve suggested data by Uri of network request.
	 * 
	 * @param httpServiceListener
	 *            Interface to get uri request result.
	 * @param uri
	 */
	public static void run(HttpFinishViewListener httpServiceListener, Uri uri) {
		if (uri == null) throw new NullPointerException("Uri should not be NULL!");
		String idRequeString = uri.toString();
		if (!currentRequests.contains(idRequeString)) {
			currentRequests.add(idRequeString);
			new HttpFinishViewLoaderTask(httpServiceListener).execute(new Uri[] { uri });
		}
	}

	@Override
	protected SuggestedData doInBackground(Uri... params) {
		SuggestedData suggestedData = null;
		mUri = params[0];
		String responseString = HttpRequestManager.makeRequest(mUri);
		// With no listener given to run, the request is still sent but the response is not parsed,
		// and the result is null.
		if (mHttpFinishViewListener != null) {
			suggestedData = TGJSONParser.getSuggestedData(responseString);
		}
		return suggestedData;
	}

	@Override
	protected void onPostExecute(SuggestedData suggestedData) {
		// transfer data
		if (mHttpFinishViewListener != null) {
			HttpFinishViewListener listener = mHttpFinishViewListener.get();
			if (listener != null) listener.onSuggestedReceive(suggestedData, mUri);
			mHttpFinishViewListener = null;
		}
		// release request id
		String idRequeString = mUri.toString();
		currentRequests.remove(idRequeString);
		mUri = null;
	}

	@Override
	protected void onCancelled() {
		String idRequeString = mUri.toString();
		currentRequests.remove(idRequeString);
		mHttpFinishViewListener = null;
	}

}
