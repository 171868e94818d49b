/*
 * Drives the My TG lists with remote keys after setting up each user's data directly on the
 * server. Each test creates a fresh user with newUser, then changes that user's favorites or views
 * with token-signed requests through get. It then logs in and checks the screen text, or the
 * server's own answer, that follows each key press. The watched helper records a view as another
 * device would, so history can exist before login or appear between two visits to a list.
 */
package com.sydevan.tv;

import com.sydevan.tv.app.UserInfo;

import org.junit.Test;

import java.io.IOException;

import static com.sydevan.tv.AccountTest.PASSWORD;
import static com.sydevan.tv.AccountTest.get;
import static com.sydevan.tv.AccountTest.login;
import static com.sydevan.tv.AccountTest.newUser;
import static com.sydevan.tv.AccountTest.token;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 16-19: favorites, the green key, recently watched and My Boom Toons. */
public class MyTgListsTest extends TvTest {


	/** Set-up: the user watches an episode on another device. */
	static void watched(String user, int episode) throws IOException {
		get("incrementviews?id=" + episode + "&seconds_watched=0&auth_token=" + token(user));
	}

	@Test
	public void favoritesListShowsTheUsersFavorites() throws IOException {
		// Each test uses its own user name, so favorites and views added here can't appear in
		// another test's lists.
		newUser("lists_fav");
		String screen = login("lists_fav", PASSWORD);
		// For a new user, the screen right after login already shows the empty favorites message.
		assertTrue(screen, screen.contains("You have no favorites yet."));

		get("addfavorite?episode_id=402&auth_token=" + token("lists_fav"));
		// The favorite was added on the server after login, so Favorites is opened again; the wait
		// lets its load finish before the screen is read.
		press(LEFT, ENTER);
		screen = waitFor(2);
		assertTrue(screen, screen.contains("fct_title_list TextView \"Favorites\""));
		assertTrue(screen, screen.contains("\"The Secret Cave\""));
		assertFalse(screen, screen.contains("You have no favorites yet."));
	}

	@Test
	public void greenKeyAddsAndRemovesAFavoriteOfAUserOnly() throws IOException {
		newUser("lists_green");
		login("lists_green", PASSWORD);
		// This key path ends on an episode list where two Downs reach episode 403, as the
		// favorites check below shows.
		press(LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, ENTER);
		press(ENTER);
		// F acts as the green key and toggles the focused episode in the user's favorites.
		press(DOWN, DOWN, android.view.KeyEvent.KEYCODE_F);
		// The server is asked directly with the logged-in token, so the check doesn't depend on
		// what the screen shows.
		String favorites = get("getfavorites?auth_token=" + UserInfo.getValidToken());
		assertTrue(favorites, favorites.contains("\"episode_id\":\"403\""));
		// A second press of the same key removes the favorite, which leaves zero results.
		press(android.view.KeyEvent.KEYCODE_F);
		favorites = get("getfavorites?auth_token=" + UserInfo.getValidToken());
		assertTrue(favorites, favorites.contains("\"num_results\":0"));

		// Logged out, the key shows the lock screen instead.
		UserInfo.setNewNameAndPass(null, null);
		// With name and password cleared, the same key shows the lock text instead of changing
		// favorites.
		String screen = press(android.view.KeyEvent.KEYCODE_F);
		assertTrue(screen, screen.contains("fct_lock_text TextView \"Please log in to use favorites.\""));
	}

	@Test
	public void recentlyWatchedShowsAShowWatchedSinceTheLastVisit() throws IOException {
		newUser("lists_recent");
		login("lists_recent", PASSWORD);
		// Left, Down, Enter opens recently watched, which is still empty for this user.
		String screen = press(LEFT, DOWN, ENTER);
		assertTrue(screen, screen.contains("You have not watched any shows yet."));

		// The view is recorded after the list was shown. The two key pairs that follow leave the
		// list and open it again so that it is read afresh.
		watched("lists_recent", 402);
		press(UP, ENTER);
		screen = press(DOWN, ENTER);
		assertTrue(screen, screen.contains("\"Dino Diggers\""));
		assertFalse(screen, screen.contains("You have not watched any shows yet."));
	}

	@Test
	public void myBoomToonsListsWatchedShowsAndOnlyTheirWatchedEpisodes() throws IOException {
		newUser("lists_boom");
		// Both views are recorded before login, episode 4702 first and then 402.
		watched("lists_boom", 4702);
		watched("lists_boom", 402);
		login("lists_boom", PASSWORD);
		String screen = press(LEFT, DOWN, DOWN, ENTER);
		// Dino Diggers, the show of episode 402, must be listed before Reef Dive even though 402
		// was watched second.
		assertTrue(screen, screen.indexOf("\"Dino Diggers\"") < screen.indexOf("\"Reef Dive\""));
		// Without this check, a missing Dino Diggers would give an index of -1, and the ordering
		// check above would still pass.
		assertTrue(screen, screen.indexOf("\"Dino Diggers\"") > 0);

		// This opens Dino Diggers' episodes. Only the watched one, The Secret Cave, may be listed,
		// not its other episode.
		screen = press(RIGHT, ENTER);
		assertTrue(screen, screen.contains("\"The Secret Cave\""));
		assertFalse(screen, screen.contains("\"The Sticky Treasure\""));
	}
}
