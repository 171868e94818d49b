package com.sydevan.tv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.provider.ToonsProviderMetaData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * <b>HttpRequestManager</b> manage http requests by one Uri. Depending on uri`s
 * type generate HttpGet or HttpPost request.
 * 
 * 
 */

public final class HttpRequestManager {

	/**
	 * With 1 the loop runs once, so nothing is retried.
	 */
	private static final int REQUEST_TRIES = 1;
	/**
	 * volatile so the double-checked creation in getHttpClient() publishes the fully built client
	 * to other threads.
	 */
	private static volatile AndroidHttpClient httpClient;

	/**
	 * Stops the current
	 * {@link com.sydevan.tv.util.HttpRequestManager} instance.
	 */
	public static void stop() {
		// A request already running on the old client may fail; the next request creates a new
		// client.
		if (httpClient != null) {
			httpClient.close();
			httpClient = null;
		}
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) TGApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline; a connection still being set up counts as online.
		return cm.getActiveNetworkInfo() == null ? false : cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	/**
	 * Retrieve and return response string by Uri request. Uri Retries server if
	 * REQUEST_TRIES more then 1 in the first case of errror.
	 * 
	 * @param uriRequest
	 * @return Response string or null if fail
	 * @throws NullPointerException
	 *             if uriRequest is NULL
	 */
	public static String makeRequest(Uri uriRequest) {
		String result = null;

		// While offline the Uri is not checked and null is returned at once, even for a null Uri.
		if (isOnline()) {

			// Uri must be not NULL. Uri may contain url or ContentUri.
			if (uriRequest == null) throw new NullPointerException("uriRequest should not be NULL");

			// generate HttpRequest by Uri.
			HttpUriRequest httpUriRequest = getHttpRequest(uriRequest);
			HttpClient client = getHttpClient();

			// executing http request by request and try
			for (int requestTry = 1; httpUriRequest != null && requestTry <= REQUEST_TRIES; requestTry++) {
				try {
					HttpResponse response = client.execute(httpUriRequest);
					HttpEntity responseEntity = response.getEntity();

					if (responseEntity != null) {
						result = EntityUtils.toString(responseEntity);
					}
					// Returns right after the first response whatever its HTTP status, and null
					// when there is no body.
					return result;

				} catch (ClientProtocolException e) {
					Log.d("Data", "Exception ClientProtocolException Try: " + requestTry);

				} catch (IOException e) {
					Log.d("Data", "Exception IO Try: " + requestTry);
				}
			}
			// Reached when every try failed or no request could be built, and null is returned.
			Log.d("Data", "Send Back No Connect");
		}

		return result;
	}

	/**
	 * Creates HttpGet or HttpPost request by UriRequest.
	 * 
	 * @param uriRequest
	 * @return HttpUriRequest object of Uri request
	 */
	private static HttpUriRequest getHttpRequest(Uri uriRequest) {
		HttpUriRequest httpUriRequest = null;

		// extract URi to http request to URL
		URI urlURI = URIHelper.Builder.generateURI(uriRequest);

		if (urlURI != null) {
			Log.i("HttpUriRequest", urlURI.toString());

			// Creating HttpRequest by type of Uri. Uri keep the different types
			// of request like GET and POST.
			switch (ToonsProviderMetaData.uriMatch(uriRequest)) {

			// Shows, episodes by show and any unknown match are sent as GET; only favorites is sent as POST.
			case ToonsProviderMetaData.INCOMING_SHOW_FOR_USER:
			case ToonsProviderMetaData.INCOMING_SHOW:
			case ToonsProviderMetaData.INCOMING_EPISODE_BY_SHOW_FOR_USER:
			case ToonsProviderMetaData.INCOMING_EPISODE_BY_SHOW:
				httpUriRequest = new HttpGet(urlURI);
				break;

			case ToonsProviderMetaData.INCOMING_EPISODE_FAVORITE:

				HttpPost httpPostRequest = new HttpPost(urlURI);

				try {
					// The query string of the URL is encoded again as the form body, so the
					// parameters go in both the URL and the body.
					httpPostRequest.setEntity(new UrlEncodedFormEntity(URLEncodedUtils.parse(urlURI, null)));
					httpUriRequest = httpPostRequest;
				} catch (UnsupportedEncodingException e) {
					// An encoding failure returns null with no request made, and makeRequest then
					// gives back null.
					return httpUriRequest;
				}

				break;
			default:
				httpUriRequest = new HttpGet(urlURI);
				break;
			}

			// Create Http parames
			HttpParams params = httpUriRequest.getParams();
			// 60000 ms, i.e. 60 s each for connecting, waiting for data and getting a pooled
			// connection.
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			ConnManagerParams.setTimeout(params, 60000L);
			httpUriRequest.setParams(params);
		}

		return httpUriRequest;
	}

	/**
	 * Retrieve the shared {@link AndroidHttpClient} instance.
	 * 
	 * @return The shared {@link AndroidHttpClient} instance.
	 */
	private static AndroidHttpClient getHttpClient() {
		if (httpClient == null) {
			// The second null check inside the lock keeps two threads from each creating a client.
			synchronized (HttpRequestManager.class) {
				if (httpClient == null) {
					httpClient = AndroidHttpClient.newInstance("Android Google-TV");
				}
			}
		}
		return httpClient;
	}
}
