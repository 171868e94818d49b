/*
 * Collects the provider's constants: the authority, match codes, UriMatcher registrations, MIME
 * types, column arrays and content URIs. ToonsProvider dispatches on uriMatch, and getType maps
 * each registered code to one of three MIME types. Some URIs declared here are not registered with
 * the matcher and serve only as bases for HTTP requests.
 */
package com.sydevan.tv.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.Show;

import java.util.Arrays;

/**
 * metadata for ToonsProvider
 * 
 */
public class ToonsProviderMetaData {

	// Prevents the ToonsProviderMetaData class from being instantiated.
	private ToonsProviderMetaData() {
	}

	public static final String AUTHORITY = "com.sydevan.provider.SydeVan";
	/**
	 * CONTENT ends with a slash so each endpoint name can be appended directly as a single path
	 * segment.
	 */
	public static final String CONTENT = "content://" + AUTHORITY + "/";

	/**
	 * UriMatcher matches the path only, so query parameters never affect which code a Uri gets.
	 */
	private static final UriMatcher sUriMatcher;
	// 显示类
	public static final int INCOMING_SHOW_FOR_USER = 100;
	/**
	 * Codes are grouped as 10s for accounts, 100s for shows and 200s for episodes. They must stay
	 * unique, because ToonsProvider and getType switch on them.
	 */
	public static final int INCOMING_SHOW = 101;
	public static final int INCOMING_SHOW_SEARCH = 102;
	public static final int INCOMING_SHOW_RECENT = 103;

	// 章节类
	public static final int INCOMING_EPISODE_BY_SHOW_FOR_USER = 200;
	public static final int INCOMING_EPISODE_BY_SHOW = 201;
	public static final int INCOMING_EPISODE_FAVORITE = 202;
	public static final int INCOMING_EPISODE_PREVIOUS = 203;
	public static final int INCOMING_EPISODE_NEXT = 204;
	public static final int INCOMING_EPISODE_JUMP = 205;

	/**
	 * This code is handled only by ToonsProvider.update and by getType.
	 */
	public static final int INCOMING_EPISODE_INCREMENT = 206;
	// authenticate
	public static final int INCOMING_AUTHENTICATE = 10;
	public static final int INCOMING_REGISTER = 11;
	public static final int INCOMING_SIDCHECK = 12;
	public static final int INCOMING_UPDATEPROFOILE = 13;

	/**
	 * Returns UriMatcher.NO_MATCH for any unregistered path, for example getads.
	 */
	public static int uriMatch(Uri uri) {

		return sUriMatcher.match(uri);

	}

	static {
		// NO_MATCH as the root code means an unmatched Uri reports -1 instead of a valid code.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// 显示类
		sUriMatcher.addURI(AUTHORITY, "getshowsforuser", INCOMING_SHOW_FOR_USER);
		sUriMatcher.addURI(AUTHORITY, "getshows", INCOMING_SHOW);
		sUriMatcher.addURI(AUTHORITY, "search", INCOMING_SHOW_SEARCH);
		sUriMatcher.addURI(AUTHORITY, "getrecentshows", INCOMING_SHOW_RECENT);
		// 章节类
		sUriMatcher.addURI(AUTHORITY, "getepisodesbyshowforuser", INCOMING_EPISODE_BY_SHOW_FOR_USER);
		sUriMatcher.addURI(AUTHORITY, "getepisodesbyshow", INCOMING_EPISODE_BY_SHOW);
		sUriMatcher.addURI(AUTHORITY, "getfavorites", INCOMING_EPISODE_FAVORITE);
		sUriMatcher.addURI(AUTHORITY, "previousepisodeforshow", INCOMING_EPISODE_PREVIOUS);
		sUriMatcher.addURI(AUTHORITY, "nextepisodeforshow", INCOMING_EPISODE_NEXT);
		sUriMatcher.addURI(AUTHORITY, "getepisodeforjump", INCOMING_EPISODE_JUMP);
		// 增加观看次数：
		sUriMatcher.addURI(AUTHORITY, "incrementviews", INCOMING_EPISODE_INCREMENT);

		// authenticate
		sUriMatcher.addURI(AUTHORITY, "authenticate", INCOMING_AUTHENTICATE);
		sUriMatcher.addURI(AUTHORITY, "register", INCOMING_REGISTER);
		sUriMatcher.addURI(AUTHORITY, "sidcheck", INCOMING_SIDCHECK);
		sUriMatcher.addURI(AUTHORITY, "updateprofile", INCOMING_UPDATEPROFOILE);
	}

	/**
	 * Throws for every path not registered below, including getepisodes, getprofileavatars,
	 * getprofilenames and the ad endpoints.
	 */
	public static String getType(Uri uri) {
		String contentType = null;
		switch (sUriMatcher.match(uri)) {

		case INCOMING_AUTHENTICATE:
		case INCOMING_REGISTER:
		case INCOMING_SIDCHECK:
		case INCOMING_UPDATEPROFOILE:
			contentType = ToonsProviderMetaData.Authenticate.CONTENT_TYPE;
			break;
		case INCOMING_SHOW_FOR_USER:
		case INCOMING_SHOW:
		case INCOMING_SHOW_SEARCH:
		case INCOMING_SHOW_RECENT:
			contentType = ToonsProviderMetaData.ShowMetaData.CONTENT_TYPE;
			break;
		case INCOMING_EPISODE_BY_SHOW:
		case ToonsProviderMetaData.INCOMING_EPISODE_BY_SHOW_FOR_USER:
		case INCOMING_EPISODE_FAVORITE:
		case INCOMING_EPISODE_PREVIOUS:
		case INCOMING_EPISODE_NEXT:
		case INCOMING_EPISODE_JUMP:
		case INCOMING_EPISODE_INCREMENT:
			contentType = ToonsProviderMetaData.EpisodeMetaData.CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return contentType;
	}

	/**
	 * Contains all shows.
	 * 
	 */
	public static final class ShowMetaData implements BaseColumns {

		/**
		 * This class cannot be instantiated
		 */
		private ShowMetaData() {
		}

		/**
		 * A copy of Show.FIELDS with its first name replaced by _ID, so cursors expose the
		 * standard _id column while Show.FIELDS stays unchanged. An empty Show.FIELDS would make
		 * this static initializer throw.
		 */
		public static final String[] COLUMNS = Arrays.copyOf(Show.FIELDS, Show.FIELDS.length);
		static {

			COLUMNS[0] = _ID;
		}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goggletv.show";
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + "getshows");
		public static final Uri CONTENT_URI_FOR_USER = Uri.parse(CONTENT + "getshowsforuser");
		/**
		 * The same path as EpisodeMetaData.CONTENT_URI_SEARCH, and both match
		 * INCOMING_SHOW_SEARCH, so getType reports the show type for either.
		 */
		public static final Uri CONTENT_URI_SEARCH = Uri.parse(CONTENT + "search");
		public static final Uri CONTENT_URI_RECENT = Uri.parse(CONTENT + "getrecentshows");

	}

	/**
	 * Contains all Episodes.
	 * 
	 */
	public static final class EpisodeMetaData implements BaseColumns {

		/**
		 * This class cannot be instantiated
		 */
		private EpisodeMetaData() {
		}

		/**
		 * Works like ShowMetaData.COLUMNS, but copies Episode.FIELDS.
		 */
		public static final String[] COLUMNS = Arrays.copyOf(Episode.FIELDS, Episode.FIELDS.length);
		static {
			COLUMNS[0] = _ID;
		}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goggletv.episode";

		/**
		 * getepisodes is not registered with sUriMatcher, so ToonsProvider.query and getType
		 * reject this Uri.
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT + "getepisodes");
		public static final Uri CONTENT_URI_FAVORITE = Uri.parse(CONTENT + "getfavorites");
		/**
		 * This Uri matches INCOMING_SHOW_SEARCH and is the one ToonsProvider notifies in
		 * refreshAllEpisode.
		 */
		public static final Uri CONTENT_URI_SEARCH = Uri.parse(CONTENT + "search");

		public static final Uri CONTENT_URI_BY_SHOW_FOR_USER = Uri.parse(CONTENT + "getepisodesbyshowforuser");

		public static final Uri CONTENT_URI_BY_SHOW = Uri.parse(CONTENT + "getepisodesbyshow");

		public static final Uri CONTENT_URI_EPISODE_PREVIOUS = Uri.parse(CONTENT + "previousepisodeforshow");

		public static final Uri CONTENT_URI_EPISODE_NEXT = Uri.parse(CONTENT + "nextepisodeforshow");

		public static final Uri CONTENT_URI_EPISODE_JUMP = Uri.parse(CONTENT + "getepisodeforjump");

		public static final Uri CONTENT_URI_EPISODE_INCREMENT = Uri.parse(CONTENT + "incrementviews");

	}

	/**
	 * Authenticate.
	 * 
	 */
	public static final class Authenticate implements BaseColumns {

		/**
		 * _ID comes first, as in the other column sets, followed by the account fields.
		 */
		public static final String[] COLUMNS = new String[] { _ID, //
				"user_name", //
				"password", //
				"auth_token", //
				"user_permission", //
				"expires", //
				"message", //
				"avatar",
				"screen_name",
				"avatar_id" };

		private Authenticate() {
		}

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goggletv.authenticate";

		public static final Uri CONTENT_URI_AUTHENTICATE = Uri.parse(CONTENT + "authenticate");

		public static final Uri CONTENT_URI_REGISTER = Uri.parse(CONTENT + "register");

		public static final Uri CONTENT_URI_SIDCHECK = Uri.parse(CONTENT + "sidcheck");

		public static final Uri CONTENT_URI_UPDATA = Uri.parse(CONTENT + "updateprofile");

		/**
		 * The avatar and name URIs are not registered with sUriMatcher, so ToonsProvider.query and
		 * getType throw for them.
		 */
		public static final Uri CONTENT_URI_AVATARS = Uri.parse(CONTENT + "getprofileavatars");

		public static final Uri CONTENT_URI_NAMES = Uri.parse(CONTENT + "getprofilenames");
	}

	/**
	 * Ads related uris.
	 * 
	 */
	public static final class AdsMetaData implements BaseColumns {

		/**
		 * Holds only the _ID column.
		 */
		public static final String[] COLUMNS = new String[] { _ID };

		/**
		 * This class cannot be instantiated
		 */
		private AdsMetaData() {
		}

		/**
		 * None of these ad URIs is registered with the matcher; AdditionalProvider uses them as
		 * bases for its HTTP request URIs.
		 */
		public static final Uri CONTENT_URI_ADS = Uri.parse(CONTENT + "getads");
		public static final Uri CONTENT_URI_FINISH_VIEW = Uri.parse(CONTENT + "finishview");
		public static final Uri CONTENT_URI_ADS_STATISTIC = Uri.parse(CONTENT + "registeradevent");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.goggletv.ads";

	}
}
