package com.sydevan.tv;

import android.net.Uri;

import com.sydevan.tv.util.URIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** How the app builds its requests to the web API. */
@RunWith(RobolectricTestRunner.class)
public class UriRulesTest {

	/** The app's requests go to the stand-in server. */
	static final ApiServer SERVER = TvTest.SERVER;

	/**
	 * Held as one instance so that the assertSame below can show that joining with null hands back
	 * this very object.
	 */
	private static final Uri SHOWS = Uri.parse("content://com.sydevan.provider.SydeVan/getshows");

	@Test
	public void listRequestsCarryThumbnailAndCommonParametersAndEmptyValuesAreDropped() {
		Uri shows = new URIHelper.Builder(SHOWS).addQueryParameter("filter", "boys")
				.addQueryParameter("auth_token", null).addQueryParameter("key", "").build();
		assertEquals("228", shows.getQueryParameter("thumbnail_size"));
		assertEquals("wifi", shows.getQueryParameter("connection"));
		assertEquals("TV", shows.getQueryParameter("device_type"));
		assertEquals("GoogleTV", shows.getQueryParameter("platform"));
		assertEquals(URIHelper.TG_VALUE_VERSION, shows.getQueryParameter("version"));
		assertEquals("boys", shows.getQueryParameter("filter"));
		assertNull(shows.getQueryParameter("auth_token"));
		assertNull(shows.getQueryParameter("key"));

		Uri search = new URIHelper.Builder(Uri.parse("content://com.sydevan.provider.SydeVan/search")).build();
		assertNull(search.getQueryParameter("thumbnail_size"));
		assertEquals("TV", search.getQueryParameter("device_type"));
		// The paging parameters the lists pass on carry nothing else.
		assertEquals("tg://param/?start=20", new URIHelper.Builder("tg://param/").addQueryParameter("start", "20").build().toString());
	}

	@Test
	public void joinedParametersAreAppendedAndTheRequestGoesToTheSetServer() {
		Uri joined = URIHelper.Builder.joinQueryParameter(Uri.parse("content://a/getshows?filter=boys"),
				Uri.parse("tg://param/?start=20&max=5"));
		// Joining appends the second URI's query after the first's, in order: filter=boys, then
		// start=20 and max=5.
		assertEquals("content://a/getshows?filter=boys&start=20&max=5", joined.toString());
		assertSame(SHOWS, URIHelper.Builder.joinQueryParameter(SHOWS, null));

		// SERVER comes from TvTest's static start, which put the server's base URL into
		// Remote.API_PROPERTY before any test here ran; the request must match that URL's scheme,
		// host and port.
		URI server = URI.create(SERVER.baseUrl());
		URI request = URIHelper.Builder.generateURI(Uri.parse("content://com.sydevan.provider.SydeVan/getshows?filter=boys"));
		assertEquals(server.getScheme(), request.getScheme());
		assertEquals(server.getHost(), request.getHost());
		assertEquals(server.getPort(), request.getPort());
		assertEquals("/getshows", request.getPath());
		assertEquals("filter=boys", request.getQuery());
		// An '&' in a value stays in the value.
		assertEquals("key=a%26b", URIHelper.Builder.generateURI(Uri.parse("content://a/search?key=a%26b")).getRawQuery());
	}
}
