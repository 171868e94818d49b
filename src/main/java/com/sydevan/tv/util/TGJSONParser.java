/*
 * Turns server JSON responses into app data. getToonsContainer chooses a layout from the keys
 * present and, failing that, from the request URI's last path segment. It builds rows of episodes,
 * rows of shows or a single user row, plus paging counts, for DataManagerTG.ToonsContainer.
 * parseADS and parseAdZone turn ad blocks into a map from roll position to ad zones; they are used
 * both for whole responses and for ads nested in a next episode. The remaining methods parse
 * suggestions, avatars and profile names. Most JSONExceptions are swallowed, so callers get null,
 * empty or partly filled results instead of an exception.
 */
package com.sydevan.tv.util;

import android.net.Uri;
import android.text.TextUtils;

import com.sydevan.tv.ads.Ad;
import com.sydevan.tv.ads.AdZone;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.provider.DataManagerTG;
import com.sydevan.tv.provider.SuggestedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGJSONParser {
	private static final String KEY_RESULTS_PER_PAGE = "results_per_page";

	private static final String KEY_ADS = "ads";

	private static final String KEY_START_INDEX = "start_index";

	private static final String KEY_USER_PERMISSION = "user_permission";

	private static final String KEY_SCREEN_NAME = "screen_name";

	private static final String KEY_AVATAR_ID = "avatar_id";

	private static final String KEY_EPISODES = "episodes";

	private static final String KEY_SHOWS = "shows";

	private static final String KEY_ERROR_MESSAGE = "message";

	private static final String KEY_ERROR = "error";

	/**
	 * Response key of the login or registration token.
	 */
	private static final String KEY_AUTH_OR_REGISTR = "auth_token";
	private static final String KEY_AUTH_EXPIRES = "expires";

	private static final String KEY_TOTAL_RESULTS = "total_results";

	private static final String KEY_PAGE_NUMBER = "page_number";
	private static final String KEY_RESULT = "result";

	private static final String KEY_FILTER = "filter";

	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_NUM_RESULTS = "num_results";
	private static final String KEY_FAVORITES = "favorites";

	public static final String KEY_NEXT = "next";
	public static final String KEY_SUGGESTED = "suggested";

	/**
	 * maxItemCount is the server's total result count. totalSelectedItemCount is how many items
	 * have been loaded up to and including this page.
	 */
	public static DataManagerTG.ToonsContainer getToonsContainer(String responseString,
			Uri uriRequest) {
		DataManagerTG.ToonsContainer container = null;

		List<ArrayList<Object>> tgList = null;
		int maxItemCount = 1;
		int totalSelectedItemCount = 1;
		// An empty response yields an empty container with both counts at zero.
		if (TextUtils.isEmpty(responseString)) {
			container = new DataManagerTG.ToonsContainer(new ArrayList<ArrayList<Object>>(0),
					0, 0);
		} else {
			try {
				JSONObject objectJson = new JSONObject(responseString);

				// && binds tighter than ||, so the filter check only matters when neither
				// "episodes" nor "favorites" is present.
				if (objectJson.has(KEY_EPISODES)
						|| objectJson.has(KEY_FAVORITES)
						|| objectJson.has(KEY_FILTER)
						&& TextUtils.equals(
								objectJson.getString(KEY_FILTER),
								"episode")) {
					JSONArray tgArrayJSON = null;
					// The id key is "episode_id" for favorites and filtered results, and "id" for
					// an "episodes" array.
					String keyJSON = "episode_id";
					int currentIndex = 0;

					if (objectJson.has(KEY_EPISODES)) {
						tgArrayJSON = objectJson
								.getJSONArray(KEY_EPISODES);
						maxItemCount = objectJson.getInt(KEY_TOTAL_RESULTS);

						keyJSON = "id";
						currentIndex = objectJson.optInt(KEY_START_INDEX, 0);
						// If start_index is 20 and 10 episodes arrive, 30 items have been loaded.
						totalSelectedItemCount = currentIndex
								+ tgArrayJSON.length();
					} else if (objectJson.has(KEY_FAVORITES)) {
						tgArrayJSON = objectJson.getJSONArray(KEY_FAVORITES);
						maxItemCount = totalSelectedItemCount = objectJson
								.getInt(KEY_NUM_RESULTS);
					} else {
						tgArrayJSON = objectJson.getJSONArray(KEY_RESULT);
						maxItemCount = totalSelectedItemCount = objectJson
								.getInt(KEY_TOTAL_RESULTS);

						if (maxItemCount > 0) {
							// Paged results: with 25 per page on page 3, 50 items came earlier, so
							// a 10-item page gives 60.
							int currentCount = objectJson
									.getInt(KEY_RESULTS_PER_PAGE)
									* (objectJson.getInt(KEY_PAGE_NUMBER) - 1);
							totalSelectedItemCount = currentCount
									+ tgArrayJSON.length();
						} else {
							totalSelectedItemCount = 0;
						}
					}
					// The show-level slogan and thumbnail are copied into every episode row.
					String showSlogan = objectJson.optString("slogan");
					String showThumbnailURL = objectJson
							.optString("thumbnail_url");

					tgList = new ArrayList<ArrayList<Object>>(
							tgArrayJSON.length());
					for (int i = 0; i < tgArrayJSON.length(); i++) {
						JSONObject episodJSON = tgArrayJSON.getJSONObject(i);

						ArrayList<Object> toonRow = new ArrayList<Object>(
								episodJSON.length());
						// Column 0 is the integer id. "current_index" gets the absolute position,
						// counting up from start_index. The show-level values fill their columns,
						// and every other column is read by its Episode.FIELDS name, with a
						// missing value becoming an empty string.
						for (int j = 0; j < Episode.FIELDS.length; j++) {
							if (j == 0) {
								toonRow.add(Integer.valueOf(episodJSON
										.getString(keyJSON)));
							} else if (Episode.FIELDS[j] == "current_index") {
								toonRow.add(currentIndex++);
							} else if (Episode.FIELDS[j] == "slogan") {
								toonRow.add(showSlogan);
							} else if (Episode.FIELDS[j] == "sthumbnail_url") {
								toonRow.add(showThumbnailURL);
							} else {
								toonRow.add(episodJSON
										.optString(Episode.FIELDS[j]));
							}
						}
						tgList.add(toonRow);
					}
				} else if (objectJson.has(KEY_SHOWS)
						|| objectJson.has(KEY_FILTER)
						&& TextUtils.equals(
								objectJson.getString(KEY_FILTER),
								"show")) {
					JSONArray tgArrayJSON = null;
					if (objectJson.has(KEY_SHOWS)) {
						tgArrayJSON = objectJson.getJSONArray(KEY_SHOWS);
						maxItemCount = objectJson.getInt(KEY_TOTAL_RESULTS);
						// Here start_index is required; a missing key throws and ends parsing.
						totalSelectedItemCount = objectJson
								.getInt(KEY_START_INDEX)
								+ tgArrayJSON.length();
					} else {
						tgArrayJSON = objectJson.getJSONArray(KEY_RESULT);
						maxItemCount = objectJson.getInt(KEY_TOTAL_RESULTS);

						if (maxItemCount > 0) {
							int currentCount = objectJson
									.getInt(KEY_RESULTS_PER_PAGE)
									* (objectJson.getInt(KEY_PAGE_NUMBER) - 1);
							totalSelectedItemCount = currentCount
									+ tgArrayJSON.length();
						} else {
							totalSelectedItemCount = 0;
						}
					}

					tgList = new ArrayList<ArrayList<Object>>(
							tgArrayJSON.length());
					for (int i = 0; i < tgArrayJSON.length(); i++) {
						JSONObject showJSON = tgArrayJSON.getJSONObject(i);

						// Entries whose id is the string "-1" are left out of the rows.
						if (!"-1".equals(showJSON.get(Show.KEY_SHOWID))) {
							ArrayList<Object> toonRow = new ArrayList<Object>(
									showJSON.length());
							// Every show field must be present, since getString throws on a
							// missing key.
							for (int j = 0; j < Show.FIELDS.length; j++) {
								if (j == 0) {
									toonRow.add(Integer.valueOf(showJSON
											.getString(Show.FIELDS[j])));
								} else {
									toonRow.add(showJSON
											.getString(Show.FIELDS[j]));
								}
							}
							tgList.add(toonRow);
						}
					}
				} else if ("authenticate".equals(uriRequest
						.getLastPathSegment())
						|| "register".equals(uriRequest
								.getLastPathSegment())) {
					JSONObject errorJSON = null;
					String error = null;
					String token = null;
					long expires = -1;

					// Expiry is a lifetime in seconds added to the current epoch seconds, so
					// "3600" at 1,000,000 gives 1,003,600.
					if (objectJson.has(KEY_AUTH_OR_REGISTR)) {
						token = objectJson.getString(KEY_AUTH_OR_REGISTR);
						String expiresString = objectJson.optString(
								KEY_AUTH_EXPIRES, null);
						expires = TextUtils.isEmpty(expiresString) ? 0l : Long
								.valueOf(expiresString);
						// a zero lifetime means the token never expires
						expires = expires == 0 ? Long.MAX_VALUE
								: expires + System.currentTimeMillis() / 1000l;
					} else if (objectJson.has(KEY_ERROR)) {
						errorJSON = objectJson.getJSONObject(KEY_ERROR);
						error = errorJSON.getString(KEY_ERROR_MESSAGE);
					}
					// Row columns: 1, user name, password, token, premium flag, expiry, error,
					// avatar, screen name, avatar id.
					tgList = new ArrayList<ArrayList<Object>>(1);
					ArrayList<Object> toonRow = new ArrayList<Object>(7);
					toonRow.add(Integer.valueOf(1));
					// Without a token, the response's user name is used, the password is blank,
					// and the request's "sid" parameter fills the token column.
					if (TextUtils.isEmpty(token)) {
						toonRow.add(objectJson.optString(
								"username", ""));
						toonRow.add("");
						toonRow.add(uriRequest
								.getQueryParameter("sid"));
					} else {
						toonRow.add(uriRequest
								.getQueryParameter("username"));
						toonRow.add(uriRequest
								.getQueryParameter("password"));
						toonRow.add(token);
					}

					// Premium only when the permission is "PR", ignoring case; it is stored as
					// "true" or "false".
					toonRow.add(Boolean.toString("PR".equalsIgnoreCase(objectJson
							.optString(KEY_USER_PERMISSION, null))));

					toonRow.add(Long.valueOf(expires));
					toonRow.add(error);
					toonRow.add(objectJson.optString(KEY_AVATAR, ""));
					toonRow.add(objectJson.optString(KEY_SCREEN_NAME, ""));
					toonRow.add(objectJson.optString(KEY_AVATAR_ID, ""));
					tgList.add(toonRow);
				} else if ("updateprofile".equals(uriRequest
						.getLastPathSegment())
						|| "sidcheck".equals(uriRequest
								.getLastPathSegment())) {
					JSONObject errorJSON = null;
					String error = null;
					String token = null;
					long expires = -1;
					// Credentials come from the stored user info, not the response. On an error,
					// the token stays null and expiry stays -1.
					UserInfo.UserInfoItem userInfoItem = UserInfo.getUserInfoItem();
					if (objectJson.has(KEY_ERROR)) {
						errorJSON = objectJson.getJSONObject(KEY_ERROR);
						error = errorJSON.getString(KEY_ERROR_MESSAGE);
					} else {
						token = userInfoItem.getAuthToken();
						expires = UserInfo.getUserInfoItem().getExpires();
					}
					tgList = new ArrayList<ArrayList<Object>>(1);
					ArrayList<Object> toonRow = new ArrayList<Object>(10);
					toonRow.add(Integer.valueOf(1));
					toonRow.add(userInfoItem.getUserName());
					toonRow.add(userInfoItem.getUserPass());
					toonRow.add(token);
					toonRow.add(Boolean.toString(userInfoItem.isPremium()));
					toonRow.add(Long.valueOf(expires));
					toonRow.add(error);
					toonRow.add(objectJson.optString(KEY_AVATAR, ""));
					toonRow.add(objectJson.optString(KEY_SCREEN_NAME, ""));
					toonRow.add(objectJson.optString(KEY_AVATAR_ID, ""));
					tgList.add(toonRow);
				}
			} catch (JSONException e) {
			}
			// If no branch matched or parsing failed midway, the list may be null or partial, and
			// the counts keep whatever values they had reached.
			container = new DataManagerTG.ToonsContainer(tgList, maxItemCount,
					totalSelectedItemCount);
		}
		return container;
	}

	private static final String KEY_PRE_ROLL = "pre_roll";
	private static final String KEY_MID_ROLL = "mid_roll";
	private static final String KEY_POST_ROLL = "post_roll";

	/**
	 * Never returns null: an empty response or a parse error gives an empty map.
	 */
	public static Map<String, ArrayList<AdZone>> getAdZone(
			String responseString, Uri uri) {
		Map<String, ArrayList<AdZone>> ads = null;
		if (!TextUtils.isEmpty(responseString)) {
			try {
				ads = parseADS(responseString);
			} catch (JSONException e) {
			}
		}
		return ads == null ? Collections
				.<String, ArrayList<AdZone>> emptyMap() : ads;
	}

	private static Map<String, ArrayList<AdZone>> parseADS(String responseString)
			throws JSONException {
		// Expects the ad block under a top-level "ads" object.
		return parseADS(new JSONObject(responseString).getJSONObject(KEY_ADS));
	}

	/**
	 * Only the roll positions present in the JSON get a map entry, so a missing position reads as
	 * null.
	 */
	private static Map<String, ArrayList<AdZone>> parseADS(JSONObject objectADSJson)
			throws JSONException {
		Map<String, ArrayList<AdZone>> adsMap = new HashMap<String, ArrayList<AdZone>>(
				3);
		JSONArray tgArray;
		if (objectADSJson.has(KEY_PRE_ROLL)) {
			tgArray = objectADSJson.getJSONArray(KEY_PRE_ROLL);
			adsMap.put(KEY_PRE_ROLL, parseAdZone(tgArray));
		}
		if (objectADSJson.has(KEY_MID_ROLL)) {
			tgArray = objectADSJson.getJSONArray(KEY_MID_ROLL);
			adsMap.put(KEY_MID_ROLL, parseAdZone(tgArray));
		}
		if (objectADSJson.has(KEY_POST_ROLL)) {
			tgArray = objectADSJson.getJSONArray(KEY_POST_ROLL);
			adsMap.put(KEY_POST_ROLL, parseAdZone(tgArray));
		}
		return adsMap;
	}

	/**
	 * Each zone needs type, seek and package. Each ad needs click_url, url, pingback_key,
	 * duration, delivery, width and height. Any missing one throws and ends the whole ad parse.
	 */
	private static ArrayList<AdZone> parseAdZone(JSONArray tgArray)
			throws JSONException {
		ArrayList<AdZone> adZoneList = new ArrayList<AdZone>(tgArray.length());

		JSONArray tgArrayPackage;
		for (int i = 0; i < tgArray.length(); i++) {
			JSONObject adZoneJSON = tgArray.getJSONObject(i);

			String type = adZoneJSON.getString("type");
			String seek = adZoneJSON.getString("seek");

			tgArrayPackage = adZoneJSON.getJSONArray("package");
			ArrayList<Ad> adList = new ArrayList<Ad>(tgArrayPackage.length());

			for (int j = 0; j < tgArrayPackage.length(); j++) {
				JSONObject adJSON = tgArrayPackage.getJSONObject(j);
				String teaserUrl = null;
				String teaserTitle = null;
				String teaserWigth = null;
				String teaserHeight = null;
				String typeAd = null;

				// With no teaser the ad is "vid". With a teaser it is "vid" only in an "op_vid"
				// zone and "static" otherwise, and teaser fields that are absent stay null.
				if (adJSON.has("teaser")) {
					JSONObject teaserObject = adJSON
							.getJSONObject("teaser");

					teaserUrl = teaserObject.optString(
							"image_url", teaserUrl);
					teaserTitle = teaserObject.optString(
							"title", teaserTitle);
					teaserWigth = teaserObject.optString("width", teaserWigth);
					teaserHeight = teaserObject.optString("height",
							teaserHeight);
					if ("op_vid".equals(type)) {
						typeAd = "vid";
					} else {
						typeAd = "static";
					}
				} else {
					typeAd = "vid";
				}
				adList.add(new Ad(adJSON.getString("click_url"), adJSON
						.getString("url"), adJSON.getString("pingback_key"),
						adJSON.getString("duration"), adJSON
								.getString("delivery"), adJSON
								.getString("width"), adJSON
								.getString("height"), teaserWigth,
						teaserHeight, teaserUrl, teaserTitle, typeAd));
			}
			adZoneList.add(new AdZone(type, seek, adList));
		}
		return adZoneList;
	}

	/**
	 * Returns null for an empty response or one without "next". Otherwise it pairs the suggested
	 * shows, which may be null, with the next episode and its ads. The response is parsed
	 * separately by each helper.
	 */
	public static SuggestedData getSuggestedData(String responseString) {
		SuggestedData suggestedData = null;

		if (TextUtils.isEmpty(responseString)) {
		} else {
			if (TextUtils.isEmpty(responseString)) {
				suggestedData = new SuggestedData(null, null, null);
				suggestedData.isSuccess = false;
			} else {
				EpisodeBundle episodeBundle = parseNextEpisode(responseString);
				if (episodeBundle != null) {
					suggestedData = new SuggestedData(
							parseSuggestedShows(responseString),
							episodeBundle.episode, episodeBundle.ads);
					// Carries the next-episode parse result; it is false when that parse failed.
					suggestedData.isSuccess = episodeBundle.isSuccsess;
				}
			}
		}
		return suggestedData;
	}

	/**
	 * Returns null when the response is empty or has no "suggested" object. A parse error keeps
	 * whatever shows were added before it, and each show needs all seven keys.
	 */
	public static List<Show> parseSuggestedShows(String responseString) {
		List<Show> suggestList = null;
		JSONArray tgArrayJSON;

		if (TextUtils.isEmpty(responseString)) {
			return suggestList;
		}
		try {
			JSONObject objectJson = new JSONObject(responseString);

			if (objectJson.has(KEY_SUGGESTED)) {
				tgArrayJSON = objectJson.getJSONObject(KEY_SUGGESTED)
						.getJSONArray(KEY_SHOWS);

				suggestList = new ArrayList<Show>(tgArrayJSON.length());

				for (int i = 0; i < tgArrayJSON.length(); i++) {
					JSONObject showJSON = tgArrayJSON.getJSONObject(i);

					suggestList.add(new Show(showJSON.getString(Show.KEY_SHOWID),
							showJSON.getString(Show.KEY_NAME), showJSON
									.getString(Show.KEY_SLOGAN),
							showJSON.getString(Show.KEY_CATEGORY), showJSON
									.getString(Show.KEY_THUMBNAILURL), showJSON
									.getString(Show.KEY_TOTALRESULTS),
							showJSON.getString(Show.KEY_TOTALVIEWS)));

				}
			}
		} catch (JSONException e) {
		}
		return suggestList;
	}

	/**
	 * Returns null for an empty response or one without "next". Invalid JSON returns a bundle with
	 * isSuccsess false and no episode.
	 */
	private static EpisodeBundle parseNextEpisode(String responseString) {
		EpisodeBundle episodeBundle = null;

		if (TextUtils.isEmpty(responseString)) {
		} else {
			episodeBundle = new EpisodeBundle();
			try {
				JSONObject objectJson = new JSONObject(responseString);

				if (objectJson.has(KEY_NEXT)) {
					JSONObject nextObject = objectJson.getJSONObject(KEY_NEXT);
					JSONArray tgArrayJSON = nextObject
							.getJSONArray(KEY_EPISODES);

					// An empty episodes array leaves the episode null while the bundle still
					// reports success.
					if (tgArrayJSON == null || tgArrayJSON.length() <= 0) {
					} else {
						JSONObject episodJSON = tgArrayJSON.getJSONObject(0);

						// Only the first episode is used. Missing counts default to "0", premium
						// defaults to "false", and has_ads is read as text and parsed to a
						// boolean.
						episodeBundle.episode = new Episode(
								episodJSON.getString("episode_id"),
								episodJSON.getString("show_id"),
								episodJSON.optString("episode_name", ""),
								episodJSON.optString("show_name",
										""),
								episodJSON.optString("description",
										""), episodJSON.optString(
										"category"), episodJSON
										.optString("thumbnail_url",
												""), episodJSON
										.optString("video_url"),
								episodJSON.optString(
										"progressive_url", ""),
								episodJSON.optString("download_url",
										""), episodJSON.optString(
										"duration", "0"), episodJSON
										.optString("views", "0"),
								episodJSON.optString("premium_content",
										"false"), episodJSON.optString(
										"last_watched", "0"), 0,
								Boolean.parseBoolean(episodJSON.optString(
										"has_ads", "false")), "", "");

						if (episodJSON.has(KEY_ADS)) {
							episodeBundle.ads = parseADS(episodJSON
									.getJSONObject(KEY_ADS));
						}
					}
				} else {
					episodeBundle = null;
				}
			} catch (JSONException e) {
				episodeBundle.isSuccsess = false;
			}
		}
		return episodeBundle;
	}

	/**
	 * Returns null for an empty response or on any parse error. Counts default to 0 when absent.
	 */
	public static AvatarsBundle getBundleAvatars(String responseString) {
		AvatarsBundle bundle = null;

		if (TextUtils.isEmpty(responseString)) {
		} else {
			bundle = new AvatarsBundle();
			bundle.avatars = new HashMap<String, List<AvatarItem>>(8);

			try {
				JSONObject objectJson = new JSONObject(responseString);
				bundle.total_results = objectJson.optInt(KEY_TOTAL_RESULTS);
				bundle.num_results = objectJson.optInt(KEY_NUM_RESULTS);
				bundle.start_index = objectJson.optInt(KEY_START_INDEX);

				JSONArray tgArrayJSON = objectJson.getJSONArray("avatars");

				List<AvatarItem> allAvatarList = new ArrayList<AvatarItem>(
						tgArrayJSON.length());

				for (int i = 0; i < tgArrayJSON.length(); i++) {
					JSONObject avatarJson = tgArrayJSON.getJSONObject(i);
					AvatarItem avatarItem = new AvatarItem(
							avatarJson.optString("avatar_id"),
							avatarJson.optString("avatar_name"),
							avatarJson.optString("category"),
							avatarJson.optString("thumbnail_url"));

					allAvatarList.add(avatarItem);
					// Avatars are grouped by category, and a missing category becomes the empty
					// string and forms its own group.
					List<AvatarItem> list = bundle.avatars
							.get(avatarItem.category);
					if (list == null) {
						list = new ArrayList<AvatarItem>(50);
						bundle.avatars.put(avatarItem.category, list);
					}
					list.add(avatarItem);
				}
				// The " All" key, spelled with a leading space, holds every avatar in response
				// order.
				bundle.avatars.put(" All", allAvatarList);
			} catch (JSONException e) {
				bundle = null;
			}
		}
		return bundle;
	}

	private static final String KEY_FIRST = "first";
	private static final String KEY_MIDDLE = "middle";
	private static final String KEY_LAST = "last";

	/**
	 * After a full parse, the map has the keys first, middle and last, each mapped to trimmed
	 * names or to null when that key is absent. A parse error leaves out the keys not yet reached.
	 */
	public static Map<String, List<CharSequence>> getProfileNames(
			String responseString, Uri uri) {
		Map<String, List<CharSequence>> resultMap = new HashMap<String, List<CharSequence>>(
				3);
		if (!TextUtils.isEmpty(responseString)) {
			try {
				JSONObject objectJson = new JSONObject(responseString);
				JSONArray tgArrayJSON;
				List<CharSequence> list = null;

				if (objectJson.has(KEY_FIRST)) {
					tgArrayJSON = objectJson.getJSONArray(KEY_FIRST);
					list = new ArrayList<CharSequence>(tgArrayJSON.length());
					for (int i = 0; i < tgArrayJSON.length(); i++) {
						// A NullPointerException on one entry drops only that entry.
						try {
							list.add(tgArrayJSON.getString(i).trim());
						} catch (NullPointerException e) {
						}
					}
				}
				resultMap.put(KEY_FIRST, list);
				// Cleared so that an absent "middle" maps to null instead of reusing the first
				// list.
				list = null;

				if (objectJson.has(KEY_MIDDLE)) {
					tgArrayJSON = objectJson.getJSONArray(KEY_MIDDLE);
					list = new ArrayList<CharSequence>(tgArrayJSON.length());
					for (int i = 0; i < tgArrayJSON.length(); i++) {
						try {
							list.add(tgArrayJSON.getString(i).trim());
						} catch (NullPointerException e) {
						}
					}
				}
				resultMap.put(KEY_MIDDLE, list);
				list = null;

				if (objectJson.has(KEY_LAST)) {
					tgArrayJSON = objectJson.getJSONArray(KEY_LAST);
					list = new ArrayList<CharSequence>(tgArrayJSON.length());
					for (int i = 0; i < tgArrayJSON.length(); i++) {
						try {
							list.add(tgArrayJSON.getString(i).trim());
						} catch (NullPointerException e) {
						}
					}
				}
				resultMap.put(KEY_LAST, list);
			} catch (JSONException e) {
			}
		}
		return resultMap;
	}

	/**
	 * isSuccsess starts true and is cleared only when parseNextEpisode catches a JSONException.
	 */
	private static class EpisodeBundle {
		Episode episode;
		Map<String, ArrayList<AdZone>> ads;
		boolean isSuccsess = true;
	}

	/**
	 * Filled by getBundleAvatars; avatars maps each category, plus " All", to its items.
	 */
	public static class AvatarsBundle {
		int total_results;
		int num_results;
		int start_index;
		public Map<String, List<AvatarItem>> avatars;
	}
}
