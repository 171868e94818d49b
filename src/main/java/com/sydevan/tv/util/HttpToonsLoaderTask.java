package com.sydevan.tv.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.sydevan.tv.provider.DataManagerTG.ToonsContainer;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * Task for retrieving ToonsContainer from network.
 * HttpServiceListener receive result in recivedDataFromHttpService function where it given Uri adress. 
 *
 */
public class HttpToonsLoaderTask extends AsyncTask<Uri, Void, ToonsContainer> {

	
	
	private Uri mUri;
	/**
	 * A second Uri whose query parameters are joined to mUri for the request; it may be null.
	 */
	private Uri mUriParams;
	private WeakReference<HttpServiceListener> mHttpServiceListener;
	
	public static HashSet<String> currentRequests = new HashSet<String>();

	/**
	 * Interface for transfer data to calling objects.
	 */
	public static interface HttpServiceListener {
		public void recivedDataFromHttpService(ToonsContainer resultRunnable, Uri uri);
	}

	private HttpToonsLoaderTask(HttpServiceListener httpServiceListener){
		if (httpServiceListener != null)
		mHttpServiceListener = new WeakReference<HttpServiceListener>(httpServiceListener);
	}

	/**
	 * Start run to retrieve ToonsContainer by Uri of network request.
	 * @param httpServiceListener Interface to get uri request result.
	 * @param uri
	 */
	public static void run(HttpServiceListener httpServiceListener, Uri uri, Uri uriParams){
		
		if(uri == null )
			throw new NullPointerException("Uri should not be NULL!");
			
		
		// The id joins both Uris, so the same base Uri with other parameters counts as a separate
		// request; a null uriParams adds nothing.
		String idRequeString = uri.toString()+(uriParams == null ? "" : uriParams.toString());		
		
		// Queries start requests on the loaders' threads, results end them on the main thread.
		boolean isNewRequest;
		synchronized (currentRequests) {
			isNewRequest = currentRequests.add(idRequeString);
		}
		if (isNewRequest) {
			// uriParams is always passed as element 1, even when null, so doInBackground can read
			// params[1].
			new HttpToonsLoaderTask(httpServiceListener).execute(new Uri[]{uri, uriParams});
		}
	}

	@Override
	protected ToonsContainer doInBackground(Uri... params) {
		mUri = params[0];
		mUriParams = params[1];
		String responseString = HttpRequestManager.makeRequest(URIHelper.Builder.joinQueryParameter(mUri, mUriParams));
		return TGJSONParser.getToonsContainer(responseString, mUri);
	}
	
	@Override
	protected void onPostExecute(ToonsContainer resultRunnable) {
		if(mHttpServiceListener != null){
			HttpServiceListener listener = mHttpServiceListener.get();
			// The listener is given mUri, not the joined Uri, so it can match the result to the
			// Uri it asked for.
			if(listener !=null)listener.recivedDataFromHttpService(resultRunnable,mUri);
			mHttpServiceListener=null;
		}
		String idRequeString = mUri.toString()+(mUriParams == null ? "" : mUriParams.toString());
		// The id is rebuilt the same way as in run() so the same entry is removed.
		synchronized (currentRequests) {
			currentRequests.remove(idRequeString);
		}
		mUri = null;
		mUriParams = null;
	}

	@Override
	protected void onCancelled() {
		// Throws if cancelled before doInBackground sets mUri.
		String idRequeString = mUri.toString()+(mUriParams == null ? "" : mUriParams.toString());
		synchronized (currentRequests) {
			currentRequests.remove(idRequeString);
		}
		mHttpServiceListener =null;
	}
	
	
	
}
