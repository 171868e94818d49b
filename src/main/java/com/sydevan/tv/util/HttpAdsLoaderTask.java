package com.sydevan.tv.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.sydevan.tv.ads.AdZone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Task for retrieving Ad data from network.
 * HttpAdsListener receive network result in postExecute.
 */

public class HttpAdsLoaderTask extends AsyncTask<Uri, Void, Map<String,ArrayList<AdZone>> > {
	
	/**
	 * Holds the request so both callbacks can give back the same id that run() reserved.
	 */
	private Uri mUri;
	/**
	 * A weak reference, so a pending request does not keep the listener, such as an Activity,
	 * alive.
	 */
	private WeakReference<HttpAdsListener > mHttpAdsListener;
	/**
	 * Uri strings of requests still running. It is read and changed only on the thread calling
	 * run() and the main thread, with no locking.
	 */
	public static HashSet<String> currentRequests = new HashSet<String>();

	/**
	 * Interface for transfer data to calling objects.
	 */
	public static interface HttpAdsListener {
		public void onAdsReceive(Map<String,ArrayList<AdZone>> resultAdMap, Uri uri);
	}

	/**
	 * A null listener leaves the reference null, so the result is fetched but not delivered to
	 * anyone.
	 */
	private HttpAdsLoaderTask(HttpAdsListener httpAdsListener){
		if(httpAdsListener !=null)
			mHttpAdsListener = new WeakReference<HttpAdsListener>(httpAdsListener);
	}

	/**
	 * Start run to retrieve ads by Uri of network request.
	 * @param httpServiceListener Interface to get uri request result.
	 * @param uri
	 */
	public static void run(HttpAdsListener httpServiceListener, Uri uri){
		
		if(uri == null )
			throw new NullPointerException("Uri should not be NULL!");
			
		
		String idRequeString = uri.toString();
		
		// A second run() with the same Uri while the first is still running is ignored, and its
		// listener never gets a callback.
		if (!currentRequests.contains(idRequeString)) {
			currentRequests.add(idRequeString);
			new HttpAdsLoaderTask(httpServiceListener).execute(new Uri[]{uri});
		}
	}

	@Override
	protected Map<String,ArrayList<AdZone>>  doInBackground(Uri... params) {
		mUri = params[0];
		String responseString = HttpRequestManager.makeRequest(mUri);
		return TGJSONParser.getAdZone(responseString,mUri);
	}
	
	@Override
	protected void onPostExecute(Map<String,ArrayList<AdZone>> resultAdMap) {
		// transfer data
		
		if(mHttpAdsListener != null){

			HttpAdsListener listener = mHttpAdsListener.get();
			if(listener !=null)listener.onAdsReceive(resultAdMap,mUri);
			// The reference is dropped so the listener is called only once.
			mHttpAdsListener=null;
		}
		
		// release request id
		String idRequeString = mUri.toString();
		// The id is released after delivery, so a listener calling run() again for the same Uri
		// from its callback is ignored.
		currentRequests.remove(idRequeString);
		mUri = null;
	}

	
	@Override
	protected void onCancelled() {
		// mUri is set only in doInBackground, so cancelling before that point throws here and the
		// id stays reserved.
		String idRequeString = mUri.toString();
		currentRequests.remove(idRequeString);
		mHttpAdsListener =null;
	}
	
	
	
}
