/*
 * Checks two broadcasts. Remote.network(false) cuts the connection while an episode plays, and the
 * screen must lose its video view and warn. The console's menu intent must resolve to
 * OuyaBroadcastReceiver and be sent without error.
 */
package com.sydevan.tv;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sydevan.tv.activity.OuyaBroadcastReceiver;
import com.sydevan.tv.start.Remote;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: losing the connection closes the player and warns; the console's menu broadcast is received. */
public class ReceiversTest extends TvTest {

	@Test
	public void connectionLostWhilePlayingClosesThePlayerAndWarns() {
		press(DOWN, ENTER);
		String screen = press(DOWN, ENTER);
		assertTrue(screen, screen.contains("tg_videoView VideoView"));

		Remote.network(false);
		screen = Remote.screen();
		assertFalse(screen, screen.contains("tg_videoView"));
		assertTrue(screen, screen.contains("No Network Connection"));
	}

	@Test
	public void consoleMenuBroadcastReachesItsReceiver() {
		Intent menu = new Intent("tv.ouya.intent.action.OUYA_MENU_APPEARING");
		// Of the matching receivers, the first is the one checked.
		ResolveInfo receiver = activity.getPackageManager().queryBroadcastReceivers(menu, 0).get(0);
		assertEquals(OuyaBroadcastReceiver.class.getName(), receiver.activityInfo.name);
		activity.sendBroadcast(menu);
		// The short wait lets the sent broadcast be handled before the test ends.
		waitFor(0.1);
	}
}
