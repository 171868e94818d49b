/*
 * Checks leaving the app and following navigation links. The first two tests drive the activity
 * with remote keys and read the returned screen text. The other two call MainActivity's
 * isExternalLink and navigate directly. Robolectric's shadow of the activity reports the next
 * started activity, so the tests can see whether a browser intent was sent. Before browserFor is
 * called for a URL, no activity starts for it. After the call, navigate starts one with that URL
 * as its data.
 */
package com.sydevan.tv;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.sydevan.tv.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 and 24: leaving the app from the menu, and following navigation links. */
public class NavigationTest extends TvTest {

	@Test
	public void backOnTheMenuAsksToExitAndOnlyYesFinishes() throws Exception {
		// The first Back alone doesn't show the exit question; only the second does.
		String screen = press(BACK);
		assertFalse(screen, screen.contains("Do you want to exit?"));
		screen = press(BACK);
		assertTrue(screen, screen.contains("Do you want to exit?"));

		// Right moves to the other button, and Enter on it closes the question without finishing
		// the activity.
		screen = press(RIGHT, ENTER);
		assertFalse(screen, screen.contains("Do you want to exit?"));
		assertFalse(activity.isFinishing());

		// After Back, Enter alone finishes, so the button focused by default is the one that
		// exits.
		press(BACK);
		press(ENTER);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAdsLinkLeadsInsideTheAppAndTheProfileLinkNeedsALogin() throws Exception {
		// B asks for nav://profile, which needs a login: nothing changes.
		String screen = press(KeyEvent.KEYCODE_B);
		// The Featured menu entry stays checked, which shows that B didn't move anywhere.
		assertTrue(screen, screen.contains("image=fct_menu_featured_selector [checked]"));

		// Two Downs and two Enters reach an ad whose screen invites Enter.
		press(DOWN, DOWN, ENTER);
		screen = press(ENTER);
		assertTrue(screen, screen.contains("\"Press Enter to learn more\""));
		// The static ad links to nav://favorites in My TG, which asks a guest to log in.
		screen = press(ENTER);
		// The ad's link selects the favorites entry, and a guest sees the login field there
		// instead of a list.
		assertTrue(screen, screen.contains("image=fct_menu_favorites_selector"));
		assertTrue(screen, screen.contains("mytg_login_name EditText"));
	}

	@Test
	public void showAndVideoLinksOpenInTheApp() throws Exception {
		MainActivity main = (MainActivity) activity;
		// show links count as internal. navigate returns true and opens the show's list with its
		// four episodes.
		assertFalse(main.isExternalLink("show://2/Robo%20Rangers"));
		assertTrue(main.navigate("show://2/Robo%20Rangers", null));
		String screen = waitFor(2);
		assertTrue(screen, screen.contains("fct_title_list TextView \"Robo Rangers\""));
		assertTrue(screen, screen.contains("fct_list_episode ListView rows=4"));
		assertTrue(screen, screen.contains("episode_vidoe_duration TextView \"19:30\""));

		// The stream URL is encoded so that its own slashes stay inside one part of the video
		// link.
		assertTrue(main.navigate("video://202/The%20Noisy%20Parade/" + Uri.encode(SERVER.baseUrl() + "media/ep/202/index.m3u8"), null));
		screen = waitFor(2);
		assertTrue(screen, screen.contains("tg_videoView VideoView"));
	}

	@Test
	public void webAndAppLinksGoToABrowserWhenThereIsOne() throws Exception {
		MainActivity main = (MainActivity) activity;
		assertTrue(main.isExternalLink("https://www.example.com/games"));
		assertTrue(main.navigate("https://www.example.com/games", null));
		// With no browser registered, navigate still returns true, but no activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Browsers are registered both for the web page and for the store's web page.
		browserFor("https://www.example.com/games");
		browserFor("http://play.google.com/store/apps/details?id=com.example.puzzlegame");
		assertTrue(main.navigate("https://www.example.com/games", null));
		assertEquals("https://www.example.com/games", shadowOf(main).getNextStartedActivity().getDataString());
		// No store app: an app link opens the store's web page.
		assertTrue(main.navigate("app://com.example.puzzlegame", null));
		assertEquals("http://play.google.com/store/apps/details?id=com.example.puzzlegame",
				shadowOf(main).getNextStartedActivity().getDataString());
	}
}
