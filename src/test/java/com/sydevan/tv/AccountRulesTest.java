/*
 * Checks, under Robolectric, the account rules without driving the screens. It covers how UserInfo
 * treats a stored token against its expiry, which categories Show and Episode let through when the
 * parental filter is on, and which row DataManagerTG builds from each account answer.
 * storedSession writes the preferences that UserInfo reads and then initialises it, so it must run
 * before any UserInfo call in a test. close() releases UserInfo after every test. The renewal
 * tests idle Remote for two seconds so the request to TvTest.SERVER can answer.
 */
package com.sydevan.tv;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.provider.DataManagerTG;
import com.sydevan.tv.provider.ToonsProviderMetaData.Authenticate;
import com.sydevan.tv.start.Remote;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.TGJSONParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the account jobs: token expiry and renewal, parental filters, the account rows of the parser. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	/**
	 * The base URL doubles as the failure message when no token comes back, so a failing run shows
	 * which server was asked.
	 */
	private static final String API = TvTest.SERVER.baseUrl();
	/**
	 * The current time in whole seconds, the unit of the stored expires value; the row tests allow
	 * two seconds of slack against it.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	/** A stored session, as the app finds it on start. */
	private static void storedSession(String password, String token, long expires) {
		// commit() writes synchronously, so the values are in place before UserInfo.init reads
		// them on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putString("user_name", "sam").putString("password", password)
				.putString("auth_token", token).putLong("expires", expires).commit();
		// setup() takes the activity through create, start and resume before UserInfo gets it.
		UserInfo.init(Robolectric.buildActivity(FragmentActivity.class).setup().get());
	}

	@After
	public void close() {
		// Without this, the next test would start with the previous test's session.
		UserInfo.close();
	}

	@Test
	public void aTokenWithinAnHourOfExpiryIsDroppedAndRenewedInTheBackground() {
		// 3500 s left is under the one-hour (3600 s) line, so the token already counts as invalid;
		// after two seconds of idle a new one must be in place, about a day out (more than 86000
		// s).
		storedSession("toons123", "old", now + 3500);
		assertNull(UserInfo.getValidToken());
		Remote.idle(Duration.ofSeconds(2));
		String token = UserInfo.getValidToken();
		assertNotNull(API, token);
		assertNotEquals("old", token);
		assertTrue(UserInfo.getUserInfoItem().getExpires() > now + 86000);
	}

	@Test
	public void aTokenWithMoreThanAnHourLeftIsKept() {
		// 3700 s left is over the hour, so the stored token is returned both before and after
		// idling, and nothing replaces it.
		storedSession("toons123", "old", now + 3700);
		assertEquals("old", UserInfo.getValidToken());
		Remote.idle(Duration.ofSeconds(2));
		assertEquals("old", UserInfo.getValidToken());
	}

	@Test
	public void aRefusedRenewalForgetsTheUser() {
		// The server refuses this password, so renewal fails; with 60 s left the token is dropped
		// at once, and after the refusal the user name is cleared as well.
		storedSession("changed", "old", now + 60);
		assertNull(UserInfo.getValidToken());
		Remote.idle(Duration.ofSeconds(2));
		assertNull(UserInfo.getUserInfoItem().getUserName());
		assertNull(UserInfo.getValidToken());
	}

	@Test
	public void parentalControlsLetOnlyKidsCategoriesThrough() {
		// Matching ignores case and accepts a "featured_" prefix, as the mixed forms here show.
		for (String category : new String[] { "Preschool", "educational", "featured_preschool", "FEATURED_EDUCATIONAL" }) {
			assertTrue(category, new Show("1", "", "", category, "", "", "").isAvailable(true));
			assertTrue(category, episode(category).isAvailable(true));
		}
		// These categories are refused only while the filter is on; with false every category
		// passes.
		for (String category : new String[] { "boys", "boomgoggles", "featured_boys" }) {
			assertFalse(category, new Show("1", "", "", category, "", "", "").isAvailable(true));
			assertFalse(category, episode(category).isAvailable(true));
			assertTrue(category, new Show("1", "", "", category, "", "", "").isAvailable(false));
			assertTrue(category, episode(category).isAvailable(false));
		}
	}

	private static Episode episode(String category) {
		// Of these arguments only the sixth, the category, bears on isAvailable in this test.
		return new Episode("1", "1", "", "", "", category, "", "", "", "", "0", "0", "false", "0", 0, false, "", "");
	}

	/** The single row the parser makes of an account answer, read back as the provider serves it. */
	private static Cursor row(String request, String json) {
		// The request part of the URI picks the kind of account answer, and its query parameters
		// supply the name and password that end up in the row.
		Uri uri = Uri.parse("content://com.sydevan.provider.SydeVan/" + request);
		DataManagerTG data = new DataManagerTG();
		// The row is stored under this URI, so a query on the same URI with the Authenticate
		// columns reads it back.
		data.insert(uri, TGJSONParser.getToonsContainer(json, uri));
		Cursor cursor = data.query(uri, Authenticate.COLUMNS);
		// Fails the test when parsing produced no row.
		assertTrue(cursor.moveToFirst());
		return cursor;
	}

	@Test
	public void aLoginAnswerGivesTheCredentialsTokenPremiumAndExpiry() {
		// Columns read below: 1 name, 2 password, 3 token, 4 premium flag as text, 5 expiry in
		// epoch seconds, 6 error message, 8 screen name, 9 avatar id; the "PR" permission gives
		// "true".
		Cursor c = row("authenticate?username=ann&password=pw",
				"{\"auth_token\":\"T1\",\"expires\":\"7200\",\"user_permission\":\"PR\",\"avatar\":\"a.png\",\"screen_name\":\"Sunny Red Otter\",\"avatar_id\":\"3\"}");
		assertEquals("ann", c.getString(1));
		assertEquals("pw", c.getString(2));
		assertEquals("T1", c.getString(3));
		assertEquals("true", c.getString(4));
		// expires is relative: "7200" becomes now + 7200, give or take two seconds of run time.
		assertTrue(Math.abs(c.getLong(5) - (now + 7200)) <= 2);
		assertNull(c.getString(6));
		assertEquals("Sunny Red Otter", c.getString(8));
		assertEquals("3", c.getString(9));

		c = row("register?username=ann&password=pw", "{\"auth_token\":\"T2\",\"expires\":\"0\"}");
		// An expires of "0" is stored as Long.MAX_VALUE, a token that never runs out; with no
		// user_permission the flag is "false".
		assertEquals(Long.MAX_VALUE, c.getLong(5));
		assertEquals("false", c.getString(4));
	}

	@Test
	public void anErrorAnswerGivesItsMessageAndNoToken() {
		// For an error answer the message goes to column 6, the token is null, the password is an
		// empty string and the expiry is -1.
		Cursor c = row("authenticate?username=ann&password=pw", "{\"error\":{\"message\":\"Wrong username or password\"}}");
		assertEquals("Wrong username or password", c.getString(6));
		assertNull(c.getString(3));
		assertEquals("", c.getString(2));
		assertEquals(-1, c.getLong(5));
	}

	@Test
	public void aProfileAnswerKeepsTheSessionAndAnErrorDropsIt() {
		// A profile answer carries no credentials, so the row takes name, password, token and
		// expiry from the stored session; the expiry stays exactly now + 86400.
		storedSession("toons123", "T0", now + 86400);
		Cursor c = row("sidcheck?sid=T0", "{\"avatar\":\"b.png\",\"screen_name\":\"Brave Teal Comet\",\"avatar_id\":\"5\"}");
		assertEquals("sam", c.getString(1));
		assertEquals("toons123", c.getString(2));
		assertEquals("T0", c.getString(3));
		assertEquals(now + 86400, c.getLong(5));
		assertNull(c.getString(6));
		assertEquals("Brave Teal Comet", c.getString(8));
		assertEquals("5", c.getString(9));

		// An error on updateprofile clears the token and sets the expiry to -1, as a failed login
		// does.
		c = row("updateprofile?auth_token=T0", "{\"error\":{\"message\":\"Authentication Error\"}}");
		assertEquals("Authentication Error", c.getString(6));
		assertNull(c.getString(3));
		assertEquals(-1, c.getLong(5));
	}
}
