/*
 * Opens My TG through AccountTest.openMyTg and drives its settings with remote keys: parental
 * controls, the premium page and the More pages. page reads the URL of the shown web view from the
 * screen text, so the web pages are checked by address, not by content. The parental settings are
 * checked both on screen and in the UserInfo shared preferences.
 */
package com.sydevan.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydevan.tv.fragment.MoreMenuListFragment;
import com.sydevan.tv.start.Remote;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20-22: parental controls and disabling links, the premium page, and More. */
public class SettingsTest extends TvTest {

	/** The page the shown web view last loaded, as the screen lists it. */
	static String page() {
		String screen = Remote.screen();
		// \S+ takes the URL up to the first whitespace. If no web view is listed, find fails the
		// test at once.
		Matcher url = Pattern.compile("WebView url=(\\S+)").matcher(screen);
		assertTrue(screen, url.find());
		return url.group(1);
	}

	@Test
	public void parentalControlsPersistAndBlockShowsThatAreNotForKids() {
		AccountTest.openMyTg();
		String screen = press(LEFT, UP, UP, ENTER);
		assertTrue(screen, screen.contains("fct_parental_action ToggleButton"));
		// Enter turns on the first toggle; Down and Enter turn on the second.
		screen = press(ENTER, DOWN, ENTER);
		assertTrue(screen, screen.contains("fct_parental_action ToggleButton \"ON\" [checked]"));
		assertTrue(screen, screen.contains("fct_parental_action_2 ToggleButton \"ON\" [checked]"));
		// Both toggles must be stored as booleans under these keys in the UserInfo preferences.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("parental_controls", false));
		assertTrue(prefs.getBoolean("is_disable_link", false));

		// Back home, a boys' show is blocked.
		press(LEFT, DOWN, DOWN, DOWN, ENTER);
		screen = press(ENTER);
		assertTrue(screen, screen.contains("This show is blocked by parental controls."));
	}

	@Test
	public void premiumPageIsTheBundledPage() throws Exception {
		AccountTest.openMyTg();
		press(LEFT, UP, UP, UP, UP, UP, UP, ENTER);
		assertEquals("file:///android_asset/more/premium.html", page());
		// Opening the asset throws if the bundled page is missing, so this proves that the page
		// exists.
		RuntimeEnvironment.getApplication().getAssets().open("more/premium.html").close();
	}

	@Test
	public void moreShowsEachPageAndOpensTheWebsiteInABrowser() {
		// browserFor returns the intent whose data is compared later, once the website entry is
		// chosen.
		Intent browse = browserFor("http://kidsvideo.example");

		AccountTest.openMyTg();
		press(LEFT, UP, ENTER);
		assertEquals(MoreMenuListFragment.URL_TO_FAQ, page());
		// Each page takes the focus; Left goes back to the menu.
		press(LEFT, DOWN, ENTER);
		assertEquals(MoreMenuListFragment.URL_TO_ABOUT, page());
		press(LEFT, DOWN, DOWN, ENTER);
		assertEquals(MoreMenuListFragment.URL_TO_TERMS, page());
		press(LEFT, DOWN, ENTER);
		assertEquals(MoreMenuListFragment.URL_TO_PRIVACY, page());

		// Nothing has been started while only the pages were shown.
		assertNull(shadowOf(activity).getNextStartedActivity());
		press(LEFT, UP, UP, ENTER);
		assertEquals(browse.getData(), shadowOf(activity).getNextStartedActivity().getData());
		// Opening the website starts a browser but leaves the privacy page shown.
		assertEquals(MoreMenuListFragment.URL_TO_PRIVACY, page());

		// From the website entry, Down and Enter reach an entry that shows a guest the login field
		// under More.
		String screen = press(DOWN, ENTER);
		assertTrue(screen, screen.contains("image=fct_menu_more_selector"));
		assertTrue(screen, screen.contains("mytg_login_name EditText"));
	}
}
