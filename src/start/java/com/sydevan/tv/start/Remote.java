package com.sydevan.tv.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric, an Android TV screen) against the stand-in API server
 * and plays the remote control: commands come from standard input, one a line, and the screen is
 * printed after each one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Remote {

	public static final String API_PROPERTY = "tg.api.url";

	/** How many of the app's toasts the screen has printed. */
	private static int toastsPrinted;

	public static void main(String[] args) throws IOException {
		ApiServer server = ApiServer.start();
		// Set before the tests run, so the value is in place when the app starts.
		System.setProperty(API_PROPERTY, server.baseUrl());
		Result result = JUnitCore.runClasses(Remote.class);
		server.stop();
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exits 0 only if every test passed. System.exit also ends any threads still running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Activity activity = launch().get();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		System.out.println("> start");
		System.out.print(screen());
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped without echo.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			command(line);
			System.out.print(screen());
			System.out.flush();
			// Reading stops once the app has finished; remaining input is ignored.
			if (activity.isFinishing()) {
				System.out.println("(the app has finished)");
				break;
			}
		}
	}

	/** Gives the device's player each clip's length as the server serves it, then launches the app. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		// View animations run as a display runs them: they advance as frames are drawn, and a
		// removed view leaves its parent when its transition ends.
		ShadowView.setUseRealViewAnimations(true);
		toastsPrinted = 0;
		// Duration comes from clipLength, -1 if unreadable, and 300 ms is the preparation delay.
		// The shadow's private dataSource field holds the url.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(clipLength(ReflectionHelpers.<String>getField(source, "dataSource")), 300));
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launcher).setup();
		// Gives the first screen's loads time to land before the first listing.
		idle(Duration.ofMillis(100));
		return controller;
	}

	/** Reads an HLS playlist and sums its segment lengths, in milliseconds. */
	static int clipLength(String url) {
		double seconds = 0;
		try (InputStream in = new URL(url).openStream()) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (line.startsWith("#EXTINF:")) {
					// "#EXTINF:9.5,title" adds 9.5 seconds. A line with no comma throws, and the
					// whole clip then reads as -1.
					seconds += Double.parseDouble(line.substring(8, line.indexOf(',')));
				}
			}
		} catch (IOException | RuntimeException e) {
			return -1;
		}
		// Segments of 10, 10 and 4.5 s give 24500. Fractions of a ms are cut.
		return (int) (seconds * 1000);
	}

	public static void command(String line) throws IOException {
		// The limit of 2 keeps inner spaces, so "text hello world" has arg "hello world".
		String[] parts = line.split("\\s+", 2);
		String arg = parts.length > 1 ? parts[1] : "";
		switch (parts[0]) {
		case "key":
			// "key dpad_center" sends KEYCODE_DPAD_CENTER. An unknown name gives KEYCODE_UNKNOWN.
			key(KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase()));
			break;
		case "text":
			View focused = focusedWindow().findFocus();
			if (focused instanceof EditText) {
				EditText edit = (EditText) focused;
				// A selection of -1, meaning none, is treated as 0, so the text goes at the start.
				edit.getText().replace(Math.max(edit.getSelectionStart(), 0), Math.max(edit.getSelectionEnd(), 0), arg);
			}
			idle(Duration.ofMillis(100));
			break;
		case "wait":
			// "wait 1.5" lets 1500 ms of device time pass.
			idle(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
			break;
		case "network":
			// Any argument other than "on" turns the network off.
			network("on".equals(arg));
			break;
		case "shot":
			try (OutputStream out = new FileOutputStream(arg)) {
				// PNG is lossless, so the quality of 100 has no effect.
				shot().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		default:
			System.out.println("unknown command: " + line);
		}
	}

	/**
	 * A key press, down and up, through the input pipeline of the focused window. As Android does,
	 * the key-up goes to the window that took the key-down: canceled if that window has lost the
	 * focus meanwhile, and not at all if it has gone.
	 */
	public static void key(int keyCode) {
		long now = SystemClock.uptimeMillis();
		View root = focusedWindow();
		// Device -1 is the virtual keyboard and the source is the D-pad, as from a remote.
		root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
		idle(Duration.ofMillis(50));
		if (windows().contains(root)) {
			// The window's focus is taken again after the key-down, which may have moved it.
			int flags = focusedWindow() == root ? 0 : KeyEvent.FLAG_CANCELED;
			root.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, -1, 0, flags, InputDevice.SOURCE_DPAD));
			idle(Duration.ofMillis(50));
		}
	}

	/** Lets device time pass: the main looper runs, while loads on other threads finish. */
	public static void idle(Duration duration) {
		long left = duration.toMillis();
		do {
			// Steps of at most 100 ms, so 250 runs as 100, 100 and 50 with a frame after each. The
			// do-while means "wait 0" still runs once.
			long step = Math.min(left, 100);
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			frame();
			left -= step;
		} while (left > 0);
		// Runs the work the last frame posted.
		settle();
	}

	/** Waits for the background tasks (the platform's and the loaders') to finish. */
	private static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
				ReflectionHelpers.loadClass(Remote.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
		// The wait is capped at 10 s of real time. The first sleep gives a just-queued task time
		// to become active.
		long deadline = System.currentTimeMillis() + 10000;
		try {
			Thread.sleep(5);
			while (tasks.getActiveCount() + loaders.getActiveCount() > 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(5);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Delivers to the main thread the results the finished tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void network(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// When off there is no active network at all, not a disconnected one.
		shadowOf(cm).setActiveNetworkInfo(on ? info : null);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on);
		app.sendBroadcast(intent);
		idle(Duration.ofMillis(100));
	}

	/** The visible windows, bottom to top: each sub-window (a panel) just above the window it belongs to. */
	public static List<View> windows() {
		List<View> added = new ArrayList<View>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.getVisibility() == View.VISIBLE && root.getViewRootImpl() != null) {
				added.add(root);
			}
		}
		List<View> shown = new ArrayList<View>();
		for (View root : added) {
			if (!isSubWindow(root)) {
				shown.add(root);
				for (View sub : added) {
					if (isSubWindow(sub) && ((WindowManager.LayoutParams) sub.getLayoutParams()).token == root.getWindowToken()) {
						shown.add(sub);
					}
				}
			}
		}
		// Sub-windows whose owner is not shown go last.
		for (View root : added) {
			if (!shown.contains(root)) {
				shown.add(root);
			}
		}
		return shown;
	}

	private static boolean isSubWindow(View root) {
		int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
		return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
	}

	/** The top window that can take focus; the window manager gives it focus. */
	public static View focusedWindow() {
		for (View root : windows()) {
			// Every window leaves touch mode before focus is chosen.
			if (root.getViewRootImpl() != null && root.isInTouchMode()) {
				// A TV has no touch screen: no window stays in touch mode.
				root.getViewRootImpl().touchModeChanged(false);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		List<View> shown = windows();
		View top = null;
		for (View root : shown) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			// The last focusable window in bottom-to-top order wins. With none, the result is
			// null.
			if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				top = root;
			}
		}
		for (View root : shown) {
			// Only windows whose focus differs are told, so each gets a single change.
			if (root.hasWindowFocus() != (root == top)) {
				((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(root == top);
			}
		}
		return top;
	}

	/**
	 * Draws a frame, as the display does, whenever a window needs one: it has changed, or a view
	 * animates (an animation asks for its next frame). View animations and scrolls advance as they
	 * are drawn.
	 */
	private static void frame() {
		for (View root : windows()) {
			if (root.isDirty()) {
				// One shot draws every window, so one dirty window is enough.
				shot();
				return;
			}
		}
	}

	/** Every window drawn where the window manager places it, bottom to top. */
	public static Bitmap shot() {
		android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : windows()) {
			Rect frame = frame(root, dm);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			// A frame's drawing time is now, as the display's frame clock gives it.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	private static Rect frame(View root, android.util.DisplayMetrics dm) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
		Rect frame = new Rect();
		// Gravity 0 places the window at top left, offset by lp.x and lp.y within the screen.
		int gravity = lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity;
		Gravity.apply(gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, frame);
		return frame;
	}

	/**
	 * Each visible view that shows text or can take focus, window by window ('*' marks focus), then
	 * each toast shown since the last listing.
	 */
	public static String screen() {
		StringBuilder out = new StringBuilder();
		View focusedRoot = focusedWindow();
		for (View root : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			out.append("[window ").append(lp.getTitle()).append(root == focusedRoot ? ", focused" : "").append("]\n");
			describe(root, root.findFocus(), out, 1);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Lists only the toasts not yet printed. launch resets the count.
		for (Toast toast : toasts.subList(toastsPrinted, toasts.size())) {
			out.append("[toast \"").append(ReflectionHelpers.<String>getField(Shadow.extract(toast), "text")).append("\"]\n");
		}
		toastsPrinted = toasts.size();
		return out.toString();
	}

	private static void describe(View view, View focus, StringBuilder out, int depth) {
		// A hidden view or ancestor skips the whole subtree.
		if (!view.isShown()) {
			return;
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
		String image = view instanceof ImageView ? drawableName((ImageView) view) : null;
		boolean shows = (text != null && text.length() > 0) || image != null;
		// Focusable views are listed even when they show nothing.
		if (shows || view.isFocusable()) {
			out.append(view == focus ? "* " : "  ");
			for (int i = 1; i < depth; i++) {
				out.append("  ");
			}
			out.append(idName(view)).append(' ').append(view.getClass().getSimpleName());
			if (text != null && text.length() > 0) {
				out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
			}
			if (image != null) {
				out.append(" image=").append(image);
			}
			// An activated view is also marked [checked].
			if (view instanceof Checkable && ((Checkable) view).isChecked() || view.isActivated()) {
				out.append(" [checked]");
			}
			if (view instanceof WebView) {
				out.append(" url=").append(((WebView) view).getUrl());
			}
			if (view instanceof AbsListView) {
				AbsListView list = (AbsListView) view;
				out.append(" rows=").append(list.getCount()).append(" selected=").append(list.getSelectedItemPosition());
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), focus, out, depth + 1);
			}
		}
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return "-";
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			// An id with no resource name is printed as its number.
			return Integer.toString(view.getId());
		}
	}

	private static String drawableName(ImageView view) {
		if (view.getDrawable() == null) {
			return null;
		}
		int id = shadowOf(view.getDrawable()).getCreatedFromResId();
		if (id <= 0) {
			// A drawable not made from a resource prints as "picture".
			return "picture";
		}
		return view.getResources().getResourceEntryName(id);
	}
}
