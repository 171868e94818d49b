package com.sydevan.tv;

import android.view.KeyEvent;

import com.sydevan.tv.app.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 4 and 5: playing an episode (gate, resume, view count) and the player's remote keys. */
public class PlayerTest extends TvTest {

	@Test
	public void premiumEpisodeIsLockedLoggedOutAndAFreeOneResumesWhereItWasLeft() throws Exception {
		press(ENTER, ENTER); // Featured, Boys: Dino Diggers
		waitFor(2);
		String screen = press(ENTER); // "The Sticky Treasure", premium
		assertTrue(screen, screen.contains("This is a premium episode. Please log in to watch it."));
		assertFalse(screen, screen.contains("tg_videoView"));

		// Logging in lifts the premium gate; the wait lets the login finish.
		UserInfo.setNewUserData("player4", "pw4", "player4@example.com", "", "", "");
		waitFor(2);
		press(BACK, ENTER); // the lock closes with the show; open it again
		waitFor(2);
		// The count is read before playing because the server's count is not fixed; the check is
		// relative.
		int views = views(4, 402);
		press(DOWN, ENTER); // "The Secret Cave", free
		waitFor(20);
		press(BACK);
		// About 20 s of play must raise the count by exactly one.
		assertEquals(views + 1, views(4, 402));

		press(ENTER);
		screen = waitFor(4);
		// The title shows only while paused, so its absence means the resumed episode is playing.
		assertFalse("the resumed episode shows as paused: " + screen, screen.contains("show_title_text"));
		screen = press(UP);
		// "00:2" matches 00:20 to 00:29: play resumes near where it was left after about 20 s.
		assertTrue(screen, screen.contains("ui_media_controller_current_time TextView \"00:2"));
	}

	@Test
	public void pauseAndSeekKeysMoveThePlayer() {
		playCoasterCam();
		String screen = press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(screen, screen.contains("show_title_text TextView \"Coaster Cam\""));
		assertTrue(screen, screen.contains("current_time TextView \"00:04\""));
		screen = waitFor(5);
		// Paused for 5 s, the time stays at 00:04.
		assertTrue(screen, screen.contains("current_time TextView \"00:04\""));
		screen = press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(screen, screen.contains("show_title_text"));
		assertTrue(screen, screen.contains("current_time TextView \"00:05\""));
		screen = press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		// The seek keys give fixed jumps: fast forward moves 00:05 to 00:36, Left goes 4 s back,
		// and B goes to 00:01.
		assertTrue(screen, screen.contains("current_time TextView \"00:36\""));
		screen = press(LEFT);
		assertTrue(screen, screen.contains("current_time TextView \"00:32\""));
		screen = press(KeyEvent.KEYCODE_B);
		assertTrue(screen, screen.contains("current_time TextView \"00:01\""));
	}

	@Test
	public void nextPreviousAndJumpKeysChangeTheEpisodeAndBackCloses() {
		playCoasterCam();
		// The toast appears after the key and the title after the pause, so both screens are
		// joined.
		String screen = playingAfter(KeyEvent.KEYCODE_G);
		assertTrue(screen, screen.contains("[toast \"Next episode\"]") && screen.contains("\"The Muddy Picnic\""));
		screen = playingAfter(KeyEvent.KEYCODE_Y);
		assertTrue(screen, screen.contains("[toast \"Previous episode\"]") && screen.contains("\"The Upside-Down Cave\""));
		screen = playingAfter(KeyEvent.KEYCODE_R);
		assertTrue(screen, screen.contains("[toast \"Jumping to another show\"]"));
		assertTrue(screen, screen.contains("show_title_text TextView \"Reef Dive\""));
		screen = press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE); // playing again, the controls still show
		assertTrue(screen, screen.contains("[window Panel:"));
		// The first Back only hides the controls; the second closes the player and returns to the
		// show's list.
		screen = press(BACK);
		assertTrue(screen, screen.contains("tg_videoView") && !screen.contains("[window Panel:"));
		screen = press(BACK);
		assertFalse(screen, screen.contains("tg_videoView"));
		assertTrue(screen, screen.contains("fct_title_list TextView \"Coaster Cam\""));
	}

	@Test
	public void aSeekKeyWhileTheEpisodeLoadsKeepsWhereItWasLeft() {
		UserInfo.setNewUserData("player5", "pw5", "player5@example.com", "", "", "");
		waitFor(2);
		playCoasterCam();
		waitFor(8);
		press(BACK); // the controls are hidden: the player closes at 0:13
		// Right comes before the episode has loaded; play must still start from the left position,
		// 00:1x.
		press(ENTER, RIGHT); // Right while it loads
		waitFor(3);
		String screen = press(UP);
		assertTrue(screen, screen.contains("current_time TextView \"00:1"));
	}

	@Test
	public void leavingTheAppMidEpisodeKeepsItsPosition() throws Exception {
		UserInfo.setNewUserData("player31", "pw31", "player31@example.com", "", "", "");
		waitFor(2);
		playCoasterCam();
		waitFor(6);
		// Stopping mid-episode stores the position: 4.3 s plus 6 s gives last_watched 10.
		controller.pause().stop();
		waitFor(1);
		assertEquals(10, episode(46, 4601, "&auth_token=" + UserInfo.getValidToken()).getInt("last_watched"));
		// The activity ends the test running again.
		controller.start().resume();
	}

	/** Featured, Boom Goggles: Coaster Cam's first episode, 46 s long, playing for 4.3 s. */
	private static void playCoasterCam() {
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, ENTER);
		waitFor(2);
		press(ENTER);
		waitFor(3.5);
	}

	/**
	 * Presses the key, lets the episode it brings start, then pauses it so the controls show its
	 * title: the screens after the key and after the pause.
	 */
	private static String playingAfter(int keyCode) {
		String screen = press(keyCode);
		waitFor(2);
		return screen + press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	/** The episode's view count as the server holds it. */
	private static int views(int showId, int episodeId) throws Exception {
		// Empty parameters ask without a user.
		return episode(showId, episodeId, "").getInt("views");
	}

	/** The episode as the server serves it, for the request's further parameters (e.g. a user's token). */
	private static JSONObject episode(int showId, int episodeId, String parameters) throws Exception {
		// The parameters are added as they are, so they must begin with "&".
		try (InputStream in = new URL(SERVER.baseUrl() + "getepisodesbyshow?showid=" + showId + parameters).openStream()) {
			JSONArray episodes = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("episodes");
			for (int i = 0; i < episodes.length(); i++) {
				if (episodes.getJSONObject(i).getInt("id") == episodeId) {
					return episodes.getJSONObject(i);
				}
			}
		}
		// An AssertionError makes a missing episode fail the test rather than error out.
		throw new AssertionError("no episode " + episodeId);
	}
}
