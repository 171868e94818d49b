/*
 * Feeds hand-built JSON strings straight to TGJSONParser's static methods under Robolectric, with
 * no screen or server involved. It checks the parsed ad zones, the end-of-episode suggestions, the
 * profile name lists and the avatar groups. Each test also pins what the parser returns for bad
 * input: an empty map, null, or an object marked unsuccessful.
 */
package com.sydevan.tv;

import com.sydevan.tv.ads.Ad;
import com.sydevan.tv.ads.AdZone;
import com.sydevan.tv.provider.SuggestedData;
import com.sydevan.tv.util.AvatarItem;
import com.sydevan.tv.util.TGJSONParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parser's rules for ads, the end-of-episode answer, profile names and avatars. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

	/**
	 * Builds one ad's JSON with the given pingback key, a 10 s duration and 640x360 size. With
	 * teaser set, it adds a teaser titled "T " plus the key, so ad("b", true) has the teaser title
	 * "T b".
	 */
	private static String ad(String key, boolean teaser) {
		return "{\"click_url\":\"nav://favorites\",\"url\":\"u\",\"pingback_key\":\"" + key + "\",\"duration\":\"10\","
				+ "\"delivery\":\"progressive\",\"width\":\"640\",\"height\":\"360\""
				+ (teaser ? ",\"teaser\":{\"image_url\":\"t\",\"title\":\"T " + key + "\",\"width\":\"320\",\"height\":\"180\"}" : "") + "}";
	}

	@Test
	public void adsAnswerGivesTheThreeZonesAndEachAdItsKind() {
		// There are three zones: an op_vid pre-roll with two ads, a static mid-roll at seek 30,
		// and a vid post-roll whose one ad has no teaser.
		Map<String, ArrayList<AdZone>> ads = TGJSONParser.getAdZone("{\"ads\":{"
				+ "\"pre_roll\":[{\"type\":\"op_vid\",\"seek\":\"0\",\"package\":[" + ad("a", true) + "," + ad("b", true) + "]}],"
				+ "\"mid_roll\":[{\"type\":\"static\",\"seek\":\"30\",\"package\":[" + ad("c", true) + "]}],"
				+ "\"post_roll\":[{\"type\":\"vid\",\"seek\":\"0\",\"package\":[" + ad("d", false) + "]}]}}", null);
		assertEquals(3, ads.size());
		List<Ad> choice = ads.get("pre_roll").get(0).getPackage();
		assertEquals("op_vid", ads.get("pre_roll").get(0).getType());
		// The ads inside an op_vid zone come out with kind vid, while the static zone's ad keeps
		// kind static. Each ad's kind therefore follows its zone type.
		assertEquals(Arrays.asList("vid", "vid"), Arrays.asList(choice.get(0).mType, choice.get(1).mType));
		assertEquals("T b", choice.get(1).getTeaserTitle());
		AdZone mid = ads.get("mid_roll").get(0);
		// The seek given as the string "30" is read as the number 30.
		assertEquals(30, mid.getSeek());
		assertEquals("static", mid.getPackage().get(0).mType);
		assertEquals("vid", ads.get("post_roll").get(0).getPackage().get(0).mType);
		assertEquals("d", ads.get("post_roll").get(0).getPackage().get(0).getPingBackKey());
	}

	@Test
	public void aBadAdsAnswerGivesNoAds() {
		// An ads value that is an array instead of an object gives an empty map rather than an
		// error.
		assertTrue(TGJSONParser.getAdZone("{\"ads\":[]}", null).isEmpty());
		// One zone without its package spoils the whole answer.
		assertTrue(TGJSONParser.getAdZone("{\"ads\":{\"pre_roll\":[{\"type\":\"vid\",\"seek\":\"0\",\"package\":["
				+ ad("a", false) + "]}],\"post_roll\":[{\"type\":\"vid\",\"seek\":\"0\"}]}}", null).isEmpty());
		// An empty answer also gives an empty map.
		assertTrue(TGJSONParser.getAdZone("", null).isEmpty());
	}

	@Test
	public void finishViewGivesTheNextEpisodeAndShowsOrNothingWithoutNext() {
		SuggestedData data = TGJSONParser.getSuggestedData("{\"next\":{\"episodes\":[{\"episode_id\":\"7\",\"show_id\":\"2\","
				+ "\"episode_name\":\"Seven\",\"has_ads\":\"true\"}]},\"suggested\":{\"shows\":[{\"id\":\"3\",\"show_name\":\"Three\","
				+ "\"slogan\":\"s\",\"category\":\"boys\",\"thumbnail_url\":\"t\",\"total_results\":\"1\",\"total_views\":\"9\"}]}}");
		assertTrue(data.isSuccess);
		assertEquals("Seven", data.mNextEpisode.name);
		// The string "true" in has_ads becomes the boolean hasAds.
		assertTrue(data.mNextEpisode.hasAds);
		assertEquals("Three", data.mShows.get(0).name);

		// An answer without next, or an error answer, gives null instead of a data object.
		assertNull(TGJSONParser.getSuggestedData("{\"suggested\":{\"shows\":[]}}"));
		assertNull(TGJSONParser.getSuggestedData("{\"error\":{\"message\":\"Unknown episode\"}}"));
		// A next whose episodes is an object instead of an array still gives data, but marked
		// unsuccessful and without a next episode.
		SuggestedData broken = TGJSONParser.getSuggestedData("{\"next\":{\"episodes\":{}}}");
		assertFalse(broken.isSuccess);
		assertNull(broken.mNextEpisode);
	}

	@Test
	public void profileNamesAreTrimmedAndAMissingListIsNull() {
		Map<String, List<CharSequence>> names = TGJSONParser.getProfileNames(
				"{\"first\":[\" Happy \",\"Silly\"],\"last\":[\"Tiger\"]}", null);
		// Each name is trimmed, so " Happy " comes back as "Happy".
		assertEquals(Arrays.<CharSequence>asList("Happy", "Silly"), names.get("first"));
		// The missing middle list is present as a key mapped to null, not left out of the map.
		assertTrue(names.containsKey("middle"));
		assertNull(names.get("middle"));
		assertEquals(Arrays.<CharSequence>asList("Tiger"), names.get("last"));
		// Input that isn't JSON gives an empty map.
		assertTrue(TGJSONParser.getProfileNames("not json", null).isEmpty());
	}

	@Test
	public void avatarsAreGroupedByCategoryAndUnderAll() {
		Map<String, List<AvatarItem>> avatars = TGJSONParser.getBundleAvatars("{\"avatars\":["
				+ "{\"avatar_id\":\"1\",\"category\":\"Action\"},{\"avatar_id\":\"2\",\"category\":\"Boys\"},"
				+ "{\"avatar_id\":\"3\",\"category\":\"Action\"}]}").avatars;
		// There are three keys: Action, Boys, and " All" with its leading space.
		assertEquals(3, avatars.size());
		assertEquals("3", avatars.get("Action").get(1).avatar_id);
		assertEquals(1, avatars.get("Boys").size());
		// " All" holds every avatar, and within Action the input order is kept, so id 3 comes
		// second.
		assertEquals(3, avatars.get(" All").size());
		// An answer with no avatars array gives null.
		assertNull(TGJSONParser.getBundleAvatars("{\"total_results\":3}"));
	}
}
