/*
 * Plays Coaster Cam's first episode to its end, then checks the end-of-episode panel. Enter on the
 * panel plays the next episode. Right, Right, Enter picks Return and closes the player. A
 * countdown that runs out while the activity is stopped closes the player once the activity
 * resumes.
 */
package com.sydevan.tv;

import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;

import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: the suggestions shown when an episode ends. */
public class SuggestionsTest extends TvTest {

	@Test
	public void continueWatchingPlaysTheNextEpisode() {
		String screen = watchCoasterCamToTheEnd();
		assertTrue(screen, screen.contains("fct_episode_title TextView \"The Muddy Picnic\""));
		press(ENTER);
		screen = waitFor(2);
		assertFalse(screen, screen.contains("Up next"));
		screen = press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(screen, screen.contains("episode_title_text TextView \"The Muddy Picnic\""));
	}

	@Test
	public void returnClosesThePlayer() {
		watchCoasterCamToTheEnd();
		String screen = press(RIGHT, RIGHT, ENTER);
		assertFalse(screen, screen.contains("Up next"));
		// The player has gone: the episode list has the focus again.
		assertTrue(screen, Pattern.compile("\\*\\s+fct_list_episode ").matcher(screen).find());
	}

	@Test
	public void theCountdownEndingWhileTheAppIsAwayClosesThePlayerOnReturn() {
		watchCoasterCamToTheEnd();
		// State is saved before stopping, as on a real stop, so the resumed activity must act on
		// the countdown that ran out meanwhile.
		controller.pause().saveInstanceState(new Bundle()).stop();
		// Eleven seconds pass while the activity is stopped, long enough here for the countdown to
		// end.
		waitFor(11);
		controller.start().resume();
		String screen = waitFor(2);
		assertFalse(screen, screen.contains("Up next"));
		assertTrue(screen, Pattern.compile("\\*\\s+fct_list_episode ").matcher(screen).find());
	}

	/** Featured, Boom Goggles: Coaster Cam's first episode, 46 s long, played to its end. */
	private static String watchCoasterCamToTheEnd() {
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, ENTER);
		waitFor(2);
		press(ENTER);
		// 48 s covers the 46 s episode plus 2 s for the panel to appear.
		String screen = waitFor(48);
		assertTrue(screen, screen.contains("Up next"));
		assertTrue(screen, screen.contains("fct_button_return Button \"Return\""));
		return screen;
	}
}
