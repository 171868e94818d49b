/*
 * Checks the lock screen of a premium episode for a guest, for a logged-in user after the activity
 * is recreated, and for the already-premium check before and after SERVER marks the user premium.
 * Accounts and favorites are set up with AccountTest's HTTP helpers. Buttons are reached with
 * focus(), since the key path to them is not what these tests check.
 */
package com.sydevan.tv;

import org.junit.Test;

import java.io.IOException;

import static com.sydevan.tv.AccountTest.focus;
import static com.sydevan.tv.AccountTest.get;
import static com.sydevan.tv.AccountTest.token;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the lock screens of a premium episode, and "I'm already premium". */
public class LockTest extends TvTest {


	@Test
	public void aGuestIsAskedToLogInForAPremiumEpisode() {
		// The first key only takes the screen out of touch mode.
		press(ENTER, ENTER);
		String screen = press(ENTER);
		assertTrue(screen, screen.contains("fct_lock_text TextView \"This is a premium episode. Please log in to watch it.\""));
		focus("fct_lock_action");
		screen = press(ENTER);
		assertTrue(screen, screen.contains("image=fct_menu_login [checked]"));
		assertTrue(screen, screen.contains("mytg_login_name EditText"));
	}

	@Test
	public void aRestoredPremiumLockStillLearnsMore() throws IOException {
		AccountTest.newUser("lock_restored");
		get("addfavorite?episode_id=401&auth_token=" + token("lock_restored"));
		AccountTest.login("lock_restored", AccountTest.PASSWORD);
		press(LEFT, ENTER);
		waitFor(2);
		focus("fct_list_episode");
		String screen = press(ENTER);
		assertTrue(screen, screen.contains("fct_lock_action_1 Button"));
		// recreate() rebuilds the activity; the restored lock screen's first action must still
		// lead to playback.
		controller.recreate();
		waitFor(3);
		focus("fct_lock_action_1");
		press(ENTER);
		screen = waitFor(2);
		assertTrue(screen, screen.contains("tg_videoView VideoView"));
	}

	@Test
	public void alreadyPremiumChecksAgainAndPlaysOncePurchased() throws IOException {
		AccountTest.newUser("lock_premium");
		AccountTest.login("lock_premium", AccountTest.PASSWORD);
		press(LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, ENTER);
		press(ENTER);
		String screen = press(ENTER);
		assertTrue(screen, screen.contains("fct_lock_action_2 Button"));
		focus("fct_lock_action_2");
		press(ENTER);
		screen = waitFor(2);
		// While premium is not yet granted, the check message shows and no video starts.
		assertTrue(screen, screen.contains("fct_empty_content_text TextView \"Checking your premium membership"));
		assertFalse(screen, screen.contains("tg_videoView"));

		// Once the server grants premium, the episode is opened again and the same action now
		// plays it.
		SERVER.setPremium("lock_premium", true);
		focus("fct_empty_content_action");
		press(ENTER);
		focus("fct_list_episode");
		press(ENTER);
		focus("fct_lock_action_2");
		press(ENTER);
		screen = waitFor(2);
		assertTrue(screen, screen.contains("tg_videoView VideoView"));
	}
}
