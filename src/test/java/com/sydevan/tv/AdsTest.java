package com.sydevan.tv;

import android.view.KeyEvent;

import com.sydevan.tv.app.UserInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: ads before, during and after an episode, their events at the server, and their links. */
public class AdsTest extends TvTest {

	@Test
	public void staticAndVideoAdsPlayBeforeDuringAndAfterTheEpisodeAndAreReported() {
		press(RIGHT, RIGHT, RIGHT, ENTER); // Featured, Comedy: Goofy Goats
		waitFor(2);
		String screen = press(ENTER); // "The Golden Storm", 450 s: an 8 s picture first
		assertTrue(screen, screen.contains("frg_ad_baner ImageView"));
		assertTrue(screen, screen.contains("Press Enter to learn more"));
		screen = waitFor(9);
		assertFalse(screen, screen.contains("frg_ad_title"));
		// Each event reads "type ad-id episode-id " with a trailing space.
		assertEquals(Arrays.asList("watched_full pk-s2 3401 "), events(3401));

		screen = waitFor(120); // a 20 s video at 120 s
		assertTrue(screen, screen.contains("frg_ad_video VideoView"));
		screen = waitFor(20);
		assertFalse(screen, screen.contains("frg_ad_title"));

		// Eleven fast-forwards reach the end of the 450 s episode, where the last video ad plays.
		for (int i = 0; i < 11; i++) {
			press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD); // to the end: a 10 s video
		}
		screen = waitFor(1);
		assertTrue(screen, screen.contains("frg_ad_video VideoView"));
		assertFalse(screen, screen.contains("Up next"));
		screen = waitFor(10);
		assertTrue(screen, screen.contains("Up next"));
		assertEquals(Arrays.asList("watched_full pk-s2 3401 ", "watched_full pk-v2 3401 ", "watched_full pk-v3 3401 "),
				events(3401));
	}

	@Test
	public void choosingAnAdAndFollowingItsWebLinkAsksFirst() {
		// Only events added by this test are compared; others may already be stored for the same
		// episode.
		int before = events(1401).size();
		String screen = chooseSecondAdAndPressEnter();
		assertTrue(screen, screen.contains("You are about to leave Cartoon TV to open a web page. Continue?"));
		List<String> events = events(1401);
		assertEquals(Arrays.asList("click pk-o4 1401 "), events.subList(before, events.size()));
	}

	@Test
	public void withLinksDisabledTheWebLinkIsNotAvailable() {
		UserInfo.setDisableLink(true); // as the Parental Controls toggle does
		String screen = chooseSecondAdAndPressEnter();
		assertTrue(screen, screen.contains("Links to other sites are turned off in Parental Controls."));
		assertFalse(screen, screen.contains("You are about to leave"));
	}

	@Test
	public void theGreenKeyLeavesTheAdForTgPremium() {
		openChoiceAd();
		String screen = press(KeyEvent.KEYCODE_PROG_GREEN);
		assertTrue(screen, screen.contains("WebView url=file:///android_asset/more/premium.html"));
		assertFalse(screen, screen.contains("frg_ad_title"));
	}

	/** Featured, Boys: Knight Light's first episode opens on a choice of two ads; picks "Play Online". */
	private static String chooseSecondAdAndPressEnter() {
		String screen = openChoiceAd();
		assertTrue(screen, screen.contains("frg_ad_option_1 TextView \"Sunny Farm\""));
		assertTrue(screen, screen.contains("frg_ad_option_2 TextView \"Play Online\""));
		// The focused view's line starts with "*", so the first thumbnail holds focus.
		assertTrue(screen, screen.matches("(?s).*\\n\\*\\s+thumbnails_1 ImageView.*")); // Enter picks the first at once
		screen = press(RIGHT, ENTER);
		assertTrue(screen, screen.contains("frg_ad_video VideoView"));
		assertTrue(screen, screen.contains("Press Enter to learn more"));
		waitFor(5.5); // the ad's own controls fade and give the keys back
		return press(ENTER);
	}

	private static String openChoiceAd() {
		press(DOWN, DOWN, DOWN, ENTER);
		waitFor(2);
		return press(ENTER);
	}

	/** The ad events the server holds for the episode, in order. */
	private static List<String> events(int episodeId) {
		List<String> events = new ArrayList<String>();
		for (String event : SERVER.adEvents()) {
			// The surrounding spaces stop 401 from matching 1401 or 3401.
			if (event.contains(" " + episodeId + " ")) {
				events.add(event);
			}
		}
		return events;
	}
}
