package com.sydevan.tv;

import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.start.Remote;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 3: the show tabs with paging, and opening a show's episodes behind the parental check. */
public class BrowseTest extends TvTest {

	@Test
	public void tabsOrderShowsAndAllShowsPagesAtTheEndOfAList() throws Exception {
		// New: the newest show first.
		press(BACK);
		String screen = press(DOWN, ENTER);
		assertEquals("Robo Rangers", showsIn(screen, "Boys").get(0));

		// Top Toons: the most watched first.
		press(BACK);
		screen = press(DOWN, ENTER);
		assertEquals("Space Pups", showsIn(screen, "Boys").get(0));

		// All Shows: by name, 20 a page; the last row asks for the next page.
		press(BACK);
		screen = press(DOWN, ENTER);
		assertTrue(screen, screen.contains("image=fct_menu_allshows_selector [checked]"));
		assertEquals("Captain Comet", showsIn(screen, "Boys").get(0));
		// Twenty shows plus one row that asks for the next page.
		assertTrue(screen, screen.contains("fct_list ListView rows=21 selected=0"));

		for (int i = 0; i < 19; i++) {
			Remote.key(DOWN);
		}
		screen = waitFor(2);
		// Reaching the page row loads the next page, and the list grows from 21 to 23 rows.
		assertTrue(screen, screen.contains("fct_list ListView rows=23 selected=19"));

		// The last page is in: going on to its end asks for nothing more.
		screen = press(DOWN, DOWN);
		assertTrue(screen, screen.contains("fct_list ListView rows=23 selected=21"));
		assertTrue(screen, showsIn(screen, "Boys").contains("Zoom Zebras"));
	}

	@Test
	public void aShowOpensItsEpisodesUnlessParentalControlsBlockIt() throws Exception {
		String screen = press(DOWN, ENTER);
		assertTrue(screen, screen.contains("fct_title_list TextView \"Dino Diggers\""));
		assertTrue(screen, screen.contains("fct_list_episode ListView rows=4"));
		assertTrue(screen, screen.contains("\"The Sticky Treasure\""));

		press(BACK);
		// Set directly rather than through the settings screen.
		UserInfo.setParentalControls(true);
		screen = press(ENTER);
		assertTrue(screen, screen.contains("This show is blocked by parental controls."));
		assertFalse(screen, screen.contains("fct_list_episode"));

		press(ENTER);
		screen = press(RIGHT, RIGHT, RIGHT, RIGHT, DOWN, ENTER);
		assertTrue(screen, screen.contains("fct_title_list TextView \"Sunny Farm\""));
		assertTrue(screen, screen.contains("fct_list_episode ListView rows=4"));
	}

	/** The show names of the list under the given title, top to bottom as far as they are shown. */
	private static List<String> showsIn(String screen, String title) {
		List<String> names = new ArrayList<String>();
		String[] lines = screen.split("\n");
		int i = 0;
		while (i < lines.length && !lines[i].contains("fct_title_list TextView \"" + title + "\"")) {
			i++;
		}
		// Stops at the next list title, so names from lists below are not mixed in.
		for (i++; i < lines.length && !lines[i].contains("fct_title_list"); i++) {
			int at = lines[i].indexOf("text1 TextView \"");
			if (at >= 0) {
				// 16 is the length of the prefix text1 TextView" including its space and quote.
				names.add(lines[i].substring(at + 16, lines[i].lastIndexOf('"')));
			}
		}
		return names;
	}
}
