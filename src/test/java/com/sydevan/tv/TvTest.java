package com.sydevan.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import com.sydevan.tv.start.Remote;
import com.sydevan.tv.util.Watcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the start does, on a TV screen, against one stand-in API server per sandbox,
 * and drives it with remote keys.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TvTest {

	protected static final ApiServer SERVER = startServer();

	protected ActivityController<? extends Activity> controller;
	protected Activity activity;

	private static ApiServer startServer() {
		try {
			ApiServer server = ApiServer.start();
			// This must come before Remote.launch, since the app's requests take their server from
			// this property.
			System.setProperty(Remote.API_PROPERTY, server.baseUrl());
			return server;
		} catch (IOException e) {
			// A static initializer cannot throw a checked exception. A failure here fails the
			// class's initialization, so every test in it errors.
			throw new UncheckedIOException(e);
		}
	}

	@Before
	public void launch() throws Exception {
		// Each test's app is a new process: the watch times an earlier one kept in memory are gone.
		Watcher.clearAll();
		controller = Remote.launch();
		activity = controller.get();
		Remote.idle(Duration.ofSeconds(3));
	}

	/**
	 * Closes the app, so what it registered while running does not reach the next test, and lets
	 * its loads end: the next test's looper would drop their answers.
	 */
	@After
	public void close() {
		controller.pause().stop().destroy();
		Remote.idle(Duration.ZERO);
	}

	/** Presses each key in turn, then lets a second pass. */
	protected static String press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			Remote.key(keyCode);
		}
		return waitFor(1);
	}

	protected static String waitFor(double seconds) {
		// Whole milliseconds, truncated: 1.5 gives 1500 ms and 0.0004 gives 0.
		Remote.idle(Duration.ofMillis((long) (seconds * 1000)));
		return Remote.screen();
	}

	protected static String type(String words) throws IOException {
		// Unlike press, this reads the screen without idling first.
		Remote.command("text " + words);
		return Remote.screen();
	}

	/** Installs a browser that takes this address, and gives the intent that opens it. */
	protected static Intent browserFor(String url) {
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "web.browser";
		browser.activityInfo.name = "web.browser.Browse";
		browser.filter = new IntentFilter(Intent.ACTION_VIEW);
		browser.filter.addCategory(Intent.CATEGORY_BROWSABLE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
		return browse;
	}

	protected static final int BACK = KeyEvent.KEYCODE_BACK;
	protected static final int UP = KeyEvent.KEYCODE_DPAD_UP;
	protected static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	protected static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	protected static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	protected static final int ENTER = KeyEvent.KEYCODE_ENTER;
}
