/*
 * Drives the whole app with remote keys through the TvTest base and checks the text dump of the
 * screen that press and waitFor return. Accounts are created and tokens fetched by plain HTTP
 * against SERVER, as another device would do it, so that only logging in goes through the app's
 * own screens. The helpers assume a starting point: openMyTg and login start from home, openSignUp
 * from the login form. Their key counts follow the menu layout, so they need changing if menu
 * items move.
 */
package com.sydevan.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import com.sydevan.tv.start.Remote;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 10-15 and 27: the My TG menu, login, sign-up, register, logout, edit profile, token renewal. */
public class AccountTest extends TvTest {

	/**
	 * Shared by every account these tests create, and reused by LockTest.
	 */
	static final String PASSWORD = "pw12";
	/**
	 * The screen-dump line of the menu's screen name for any account made by newUser, which sends
	 * Happy Blue Tiger as the screen name.
	 */
	static final String SCREEN_NAME = "fct_menu_sreen_name TextView \"Happy Blue Tiger\"";

	/** Set-up: an account made on the stand-in server, as another device would. */
	static String newUser(String name) throws IOException {
		// The name goes into the query unescaped, so it must be URL-safe; %40 and %20 are the
		// encoded at sign and space.
		return get("register?username=" + name + "&password=" + PASSWORD + "&usernameemail=" + name
				+ "%40example.com&screenname=Happy%20Blue%20Tiger&avatar=1");
	}

	static String get(String request) throws IOException {
		// The whole body is read and decoded as UTF-8; an HTTP error status comes out of
		// openStream as an IOException.
		try (InputStream in = new URL(SERVER.baseUrl() + request).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Set-up: a token for the user, as another device would get it. */
	static String token(String name) throws IOException {
		// Takes the first auth_token field of the login answer; the pattern matches word
		// characters only.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"auth_token\":\"(\\w+)\"")
				.matcher(get("authenticate?username=" + name + "&password=" + PASSWORD));
		// The result of find() is not checked: if the answer holds no token, group(1) throws
		// IllegalStateException.
		m.find();
		return m.group(1);
	}

	/** From home: Back to the menu, down to My TG. */
	static String openMyTg() {
		// Back moves focus from the content onto the side menu, and My TG sits four items below
		// where it lands.
		return press(BACK, DOWN, DOWN, DOWN, DOWN, ENTER);
	}

	/** Opens My TG (focus lands on the password field) and logs in. */
	static String login(String name, String password) throws IOException {
		openMyTg();
		// Focus starts on the password field, so UP reaches the name field first.
		press(UP);
		type(name);
		press(DOWN);
		type(password);
		// DOWN from the password field reaches the login button; waitFor(5) gives the server time
		// to answer.
		press(DOWN, ENTER);
		return waitFor(5);
	}

	/** Puts the focus on a view of the focused window, where the keys to reach it are not what a test checks. */
	static void focus(String idName) {
		// Looks up the id by name in the app's package, so tests can name views as the screen dump
		// does; the short idle lets the focus change settle.
		View root = Remote.focusedWindow();
		root.findViewById(root.getResources().getIdentifier(idName, "id", "com.sydevan.tv")).requestFocus();
		Remote.idle(Duration.ofMillis(100));
	}

	@Test
	public void myTgMenuOffersLoginKeepsItForUserListsAndGoesBack() {
		press(BACK);
		// Kept so the test can check that the home menu was detached after the switch, not merely
		// hidden.
		View homeMenu = Remote.focusedWindow().findFocus();
		String screen = press(DOWN, DOWN, DOWN, DOWN, ENTER);
		assertFalse("the home menu has left the screen", homeMenu.isAttachedToWindow());
		// With no one logged in, My TG's side menu has eight rows and Login checked.
		assertTrue(screen, screen.contains("rows=8"));
		assertTrue(screen, screen.contains("image=fct_menu_login [checked]"));
		assertTrue(screen, screen.contains("mytg_login_name EditText"));

		// Recently Watched needs a user: the menu stays on Login.
		screen = press(LEFT, UP, UP, UP, UP, ENTER);
		assertTrue(screen, screen.contains("image=fct_menu_login [checked]"));
		assertTrue(screen, screen.contains("mytg_login_name EditText"));

		// One row below Recently Watched leads back to the six-row home menu, with Featured
		// checked again.
		screen = press(DOWN, ENTER);
		assertTrue(screen, screen.contains("rows=6"));
		assertTrue(screen, screen.contains("image=fct_menu_featured_selector [checked]"));
	}

	@Test
	public void loginShowsTheServersMessageThenSignsIn() throws IOException {
		newUser("acct_login");
		// On a wrong password the server's message is shown word for word and no screen name
		// appears.
		String screen = login("acct_login", "nope");
		assertTrue(screen, screen.contains("mytg_login_text_wrong TextView \"Wrong username or password\""));
		assertFalse(screen, screen.contains(SCREEN_NAME));

		// The typed name is kept, so only the password is entered again.
		press(DOWN);
		type(PASSWORD);
		press(DOWN, ENTER);
		screen = waitFor(2);
		assertTrue(screen, screen.contains("image=fct_menu_logout"));
		assertTrue(screen, screen.contains(SCREEN_NAME));
		assertFalse(screen, screen.contains("mytg_login_name"));
	}

	@Test
	public void logoutForgetsTheUser() throws IOException {
		newUser("acct_logout");
		login("acct_logout", PASSWORD);
		// Prefs end with empty strings for name and token rather than removed keys, which would
		// read as the null default.
		String screen = press(LEFT, DOWN, DOWN, DOWN, DOWN, DOWN, ENTER);
		assertTrue(screen, screen.contains("image=fct_menu_login [checked]"));
		assertTrue(screen, screen.contains("mytg_login_name EditText"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		assertEquals("", prefs.getString("user_name", null));
		assertEquals("", prefs.getString("auth_token", null));
	}

	/** From the login form: Register, the name and picture chooser. */
	static String openSignUp() {
		// DOWN, RIGHT moves from the password field to the Register button beside Login.
		press(DOWN, RIGHT, ENTER);
		return waitFor(2);
	}

	@Test
	public void signUpWarnsUntilAPictureIsPicked() {
		openMyTg();
		String screen = openSignUp();
		assertTrue(screen, screen.contains("profile_choose_name_1 ChooseTextView"));
		// This path confirms without picking a picture, which brings up the warning.
		screen = press(DOWN, DOWN, DOWN, ENTER, DOWN, ENTER);
		assertTrue(screen, screen.contains("fct_empty_content_text TextView \"Please pick a picture.\""));

		// The warning's action leads back to the login form.
		focus("fct_empty_content_action");
		screen = press(ENTER);
		assertTrue(screen, screen.contains("mytg_login_name EditText"));
		// Puts focus back where openSignUp's key path expects to start.
		press(RIGHT, DOWN);
		openSignUp();
		// RIGHT, ENTER on the picture row picks one, so the chooser goes on to the register form.
		screen = press(DOWN, DOWN, DOWN, ENTER, RIGHT, ENTER, DOWN, DOWN, ENTER);
		assertTrue(screen, screen.contains("mytg_register_name EditText"));
		assertFalse(screen, screen.contains("Please pick"));
	}

	@Test
	public void registerValidatesTheFormThenSendsAPastBirthDate() throws IOException {
		openMyTg();
		openSignUp();
		press(DOWN, DOWN, DOWN, ENTER, RIGHT, ENTER, DOWN, DOWN, ENTER);
		// Submitting the empty form shows the one combined validation message.
		String screen = press(DOWN, DOWN, DOWN, DOWN, ENTER);
		assertTrue(screen, screen.contains(
				"mytg_register_text_wrong TextView \"Please check your user name, email, password (both entries must match)\""));

		// Back on the name field: over to the picker's year, a year back, and back to the name.
		press(ENTER, RIGHT, RIGHT, RIGHT, UP, LEFT, LEFT, LEFT, UP);
		type("acct_register");
		press(DOWN);
		type(PASSWORD);
		press(DOWN);
		type(PASSWORD);
		press(DOWN);
		type("reg@example.com");
		press(DOWN, ENTER);
		screen = waitFor(2);
		assertTrue(screen, screen.contains("image=fct_menu_logout"));
		// Stepping the year back once makes the date sent one year before today, zero-padded as
		// month/day/year, which is how the server records it.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, -1);
		assertEquals(String.format("%02d/%02d/%04d", date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH),
				date.get(Calendar.YEAR)), SERVER.dateOfBirth("acct_register"));
	}

	@Test
	public void blueKeyEditsTheProfileOfAUserOnly() throws IOException {
		// With no user logged in, the blue key (KEYCODE_B here) opens no profile screen.
		String screen = press(KeyEvent.KEYCODE_B);
		assertFalse(screen, screen.contains("profile_title"));

		newUser("acct_profile");
		login("acct_profile", PASSWORD);
		press(KeyEvent.KEYCODE_B);
		screen = waitFor(2);
		assertTrue(screen, screen.contains("profile_choose_name_1 ChooseTextView \"Happy\""));
		assertTrue(screen, screen.contains("profile_choose_name_3 ChooseTextView \"Tiger\""));

		// The edit turns the first word of the name into Silly; confirming sends it and the menu
		// shows the new screen name.
		press(RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, ENTER);
		screen = waitFor(2);
		assertTrue(screen, screen.contains("fct_menu_sreen_name TextView \"Silly Blue Tiger\""));
	}

	@Test
	public void aTokenNearItsExpiryIsRenewedWhenTheAppStarts() throws Exception {
		newUser("acct_renew");
		long now = System.currentTimeMillis() / 1000;
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// 1800 s left is under the hour, so start-up must renew the token.
		prefs.edit().putString("user_name", "acct_renew").putString("password", PASSWORD)
				.putString("auth_token", "stale").putLong("expires", now + 1800).commit();
		// Ends the running activity so that a freshly launched one reads the stored session on
		// start.
		close();
		controller = Remote.launch();
		String screen = waitFor(3);
		assertTrue(screen, screen.contains(SCREEN_NAME));
		assertNotEquals("stale", prefs.getString("auth_token", ""));
		// The renewed expiry is about a day away.
		assertTrue(prefs.getLong("expires", 0) > now + 80000);
	}
}
