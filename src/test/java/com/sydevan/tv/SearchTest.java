/*
 * Drives the search bar with remote keys and typed text. Back, five Downs and Enter reach search,
 * and Right moves into the edit field. One test recreates the activity after a search and after
 * opening a result, to check that both screens survive. The other switches the search type from
 * shows to episodes and tries a query with no match.
 */
package com.sydevan.tv;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: searching shows and episodes from the search bar, and the message when nothing is found. */
public class SearchTest extends TvTest {

	@Test
	public void aRecreatedSearchKeepsItsResultsAndTheShowItOpened() throws Exception {
		press(BACK);
		press(DOWN, DOWN, DOWN, DOWN, DOWN, ENTER, RIGHT);
		type("robo");
		press(ENTER);
		controller.recreate();
		String screen = waitFor(3);
		assertTrue(screen, screen.contains("text1 TextView \"Robo Rangers\""));
		assertFalse(screen, screen.contains("fct_search_edit_text"));

		press(DOWN, ENTER);
		controller.recreate();
		screen = waitFor(3);
		// Splitting on the title and subtracting one counts how often it appears. Exactly one
		// means recreating didn't stack a second results screen.
		assertEquals(screen, 1, screen.split("fct_title_list TextView \"\"robo\"\"").length - 1);
		assertTrue(screen, screen.contains("fct_list_episode ListView rows=4"));
	}

	@Test
	public void searchFindsShowsThenEpisodesAndSaysWhenNothingIsFound() throws Exception {
		press(BACK);
		press(DOWN, DOWN, DOWN, DOWN, DOWN, ENTER, RIGHT);
		type("robo");
		String screen = press(ENTER);
		assertTrue(screen, screen.contains("fct_title_list TextView \"\"robo\"\""));
		assertTrue(screen, screen.contains("fct_list ListView rows=2"));
		assertTrue(screen, screen.contains("text1 TextView \"Robo Rangers\""));

		press(BACK);
		press(RIGHT);
		// Up, Up, Left, then Down lands on the search type toggle, which now reads Episodes.
		press(UP, UP, LEFT);
		screen = press(DOWN);
		assertTrue(screen, screen.contains("fct_search_type ToggleButton \"Episodes\""));
		screen = press(ENTER);
		assertTrue(screen, screen.contains("fct_list_episode ListView rows=14"));
		assertTrue(screen, screen.contains("\"Space Pups: a day spent fixing the muddy robot.\""));
		assertFalse(screen, screen.contains("fct_list ListView"));

		press(BACK, RIGHT);
		type("zz");
		screen = press(ENTER);
		assertTrue(screen, screen.contains("Nothing was found. Please try another search."));
	}
}
