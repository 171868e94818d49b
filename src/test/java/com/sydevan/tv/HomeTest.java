/*
 * Starts from the home screen that TvTest opens and reads its dump: Featured checked in the menu,
 * the Boys list with its shows, and no network dialog. It then cuts the network through Remote and
 * expects the dialog, whose ENTER finishes the activity.
 */
package com.sydevan.tv;

import com.sydevan.tv.start.Remote;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the home shell, its Featured lists, and the dialog shown when the network goes. */
public class HomeTest extends TvTest {

	@Test
	public void homeShowsMenuAndFeaturedListsAndWarnsWithoutNetwork() throws Exception {
		String screen = Remote.screen();
		assertTrue(screen, screen.contains("image=fct_menu_featured_selector [checked]"));
		assertTrue(screen, screen.contains("fct_title_list TextView \"Boys\""));
		assertTrue(screen, screen.contains("Dino Diggers"));
		assertFalse(screen, screen.contains("No Network"));

		// The dialog shows up with no key pressed, just from the lost connection.
		Remote.network(false);
		screen = Remote.screen();
		assertTrue(screen, screen.contains("No Network Connection"));
		press(ENTER);
		assertTrue(activity.isFinishing());
	}
}
