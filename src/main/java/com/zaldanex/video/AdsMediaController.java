/*
 * Shows a controller overlay in its own floating panel window, sized and placed over an anchor
 * view, with a loading screen made of a spinning ring and show and episode titles. setAnchorView
 * inflates the layout, builds the message handler and shows the panel; showControls adds the
 * window's decor view to the window manager and hideControls removes it. A MediaHandler that holds
 * the controller weakly runs fade-out, progress-tick and load-screen messages. Key, touch and
 * trackball events show or hide the panel, and the playback and colour keys are consumed here.
 * Call setMediaPlayer before setAnchorView.
 */
package com.zaldanex.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.policy.PolicyManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdsMediaController extends FrameLayout implements IMediaController{

	/**
	 * Set by setMediaPlayer. setAnchorView ends by showing the panel and posting SHOW_PROGRESS,
	 * whose handler calls isPlaying on this, so it must be set first.
	 */
	private MediaPlayerControl mPlayer;
	private Context mContext;
	private View mAnchor;
	/**
	 * For an XML-inflated controller this is the view itself; otherwise it is the layout that
	 * makeControllerView inflates.
	 */
	private View mRoot;
	private WindowManager mWindowManager;
	private Window mWindow;
	/**
	 * Decor view of the floating window, which holds this controller; it is what is added to and
	 * removed from the window manager.
	 */
	private View mDecor;
	
	private MediaController.OnClickListener mediaButtonListener;

	/**
	 * mShowing is true from the moment the decor is added until hideControls removes it. While
	 * mDragging is true, progress ticks stop rescheduling.
	 */
	private boolean mShowing,mDragging;
	private static final int sDefaultTimeout = 3000;

	public static final int ACTION_DONE = 111222111;
	/**
	 * What codes handled by MediaHandler; FADE_OUT hides the panel.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int LOAD_OFF = 3;
	private static final int LOAD_ON = 4;

	public static final int ACTION_CANCEL = R.id.ui_media_controller_button_cancel;
	public static final int ACTION_SEEK_BAR = R.id.ui_media_controller_progress;
	private Handler mHandler;
	public static final int ACTION_BACKWARD = R.id.ui_media_controller_backward;
	public static final int ACTION_RESTART = R.id.ui_media_controller_restart;
	public static final int ACTION_PLAY_PAUSE = R.id.ui_media_controller_pause;
	public static final int ACTION_FORWARD = R.id.ui_media_controller_forward;
	public static final int ACTION_JUMP = R.id.ui_media_controller_jump;
	private View mLoadScreen;
	private ImageView mLoadingRing;
	private TextView mShowTitle;
	private TextView mEpisodeTitle;
	public String currentShowName = "";
	public String currentEpisodeName = "";
	public String mSeeking = "NO";
	/**
	 * Maps the names "back", "red", "yellow", "blue" and "green" to key codes held as decimal
	 * strings; null turns custom keys off.
	 */
	private HashMap<String, String> mCustomKeys = null;

	/**
	 * Builds the floating window and keeps the custom key map. Unlike the context-only
	 * constructor, it does not take the context as the button listener.
	 */
	public AdsMediaController(Context context, HashMap<String, String> customKeys) {
		super(context);
		mCustomKeys = customKeys;
		mContext = context;
		initFloatingWindow();

	}

	/**
	 * Used for layout inflation: it builds no floating window, and onFinishInflate wires up the
	 * loading views inside this view itself.
	 */
	public AdsMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRoot = this;
		mContext = context;
	}

	public AdsMediaController(Context context) {
		super(context);
		mContext = context;
		initFloatingWindow();
		if (context instanceof MediaController.OnClickListener)
			mediaButtonListener = (MediaController.OnClickListener) context;
	}

	public void setMediaButtonListener(MediaController.OnClickListener l) {
		mediaButtonListener = l;
	}

	@Override
	public void onFinishInflate() {
		// mRoot is only set here by the XML constructor, so controllers built in code skip this
		// and are wired in makeControllerView instead.
		if (mRoot != null) {
			initControllerView(mRoot);
		}
	}

	// ----------------------------------------------------------
	// Initialize floating panel
	// ----------------------------------------------------------

	private void initFloatingWindow() {
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Creates a bare window through an internal policy API; the controller becomes its
		// content, so showing the panel means attaching the decor view.
		mWindow = PolicyManager.makeNewWindow(mContext);
		mWindow.setWindowManager(mWindowManager, null, null);
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mDecor = mWindow.getDecorView();
		// Touches on the panel reach mTouchListener, which hides the controls on a press.
		mDecor.setOnTouchListener(mTouchListener); // show&hide actions
		mWindow.setContentView(this);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);

		// While the media controller is up, the volume control keys should
		// affect the media stream type
		mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The controller can take focus for key events, but only when none of its children takes
		// it first.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		initVolumeLevel();
	}

	// ----------------------------------------------------------
	// Show controller on top of screen
	// ----------------------------------------------------------

	public void setAnchorView(View view) {
		mAnchor = view;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Clears any earlier controller layout, so calling this again replaces the views instead
		// of stacking them.
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	protected View makeControllerView() {
		LayoutInflater inflate = 
		 (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the MATCH_PARENT params passed to addView decide its size.
		mRoot = inflate.inflate(R.layout.ui_ads_video_media_controller, null);

		initControllerView(mRoot);

		return mRoot;
	}

	private void initControllerView(View v) {
		// A new handler for every setup, bound to the looper of the calling thread, which then
		// runs every queued message.
		mHandler = new MediaHandler(this);
		mLoadScreen = v.findViewById(R.id.ui_loadin_layout);

		mLoadingRing = (ImageView) mLoadScreen.findViewById(R.id.loading_ring);
		Animation rotation;
		rotation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
		mLoadingRing.startAnimation(rotation);
		// set fonts
		Typeface rockwellBold = Typeface.createFromAsset(
		mContext.getAssets(),"fonts/rockwell_bold.ttf");
		TextView loadingText = (TextView) mLoadScreen.findViewById(R.id.loading_text);
		loadingText.setTypeface(rockwellBold);
		loadingText.setTextColor(Color.WHITE);
		mShowTitle = (TextView) mLoadScreen.findViewById(R.id.showTitle_text);
		mShowTitle.setTypeface(rockwellBold);
		mShowTitle.setTextColor(Color.WHITE);
		// set show title text from variable currentShowName
		mShowTitle.setText(currentShowName);
		mEpisodeTitle = (TextView) mLoadScreen.findViewById(R.id.episodeTitle_text);
		mEpisodeTitle.setTypeface(rockwellBold);
		mEpisodeTitle.setTextColor(Color.WHITE);
		// set episode title text from variable currentEpisodeName
		mEpisodeTitle.setText(currentEpisodeName);

		// Shows the panel right away if an anchor is already set, and starts the progress tick.
		showControls(0);
	

	}

	public void showLoadIndicator(boolean show) {
		if (mHandler != null) {
			// Cancels any pending fade-out so the panel stays up while loading state changes; the
			// switch itself runs later, on the handler.
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendEmptyMessage(show ? LOAD_ON : LOAD_OFF);
		}
	}

	private void hideLoadScreen() {
		if (mLoadScreen != null && mLoadScreen.getVisibility() == View.VISIBLE) {
			mLoadScreen.setVisibility(View.INVISIBLE);
			mLoadingRing.clearAnimation();
			// Once loading ends, the panel hides after 6000 ms; any earlier pending fade-out is
			// removed first, so only this one stays queued.
			Message msg = mHandler.obtainMessage(FADE_OUT);
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, 6000);
		}

	}

	private void showLoadScreen() {
		// Only acts when the screen is INVISIBLE, so a screen that is GONE stays hidden. The
		// titles are reapplied because they may have changed while it was hidden.
		if (mLoadScreen != null && 
		mLoadScreen.getVisibility() == View.INVISIBLE) {
			mLoadScreen.setVisibility(View.VISIBLE);
			// set rotationImage animation
			Animation rotation;
			rotation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
			mLoadingRing.startAnimation(rotation);

			mShowTitle.setText(currentShowName);
			// set episode title text from variable currentEpisodeName
			mEpisodeTitle.setText(currentEpisodeName);
		}

	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	// ----------------------------------------------------------
	// Show/Hide Controller
	// ----------------------------------------------------------

	@Override
	public void showControls() {
		showControls(sDefaultTimeout);
	}

	@Override
	public void showControls(int timeout) {
		// Attaches the panel only once; a second call while it is showing just posts another
		// progress tick.
		if (!mShowing && mAnchor != null) {
			int[] location = new int[2];
			mAnchor.getLocationOnScreen(location);
			WindowManager.LayoutParams p = new WindowManager.LayoutParams();
			p.gravity = Gravity.TOP | Gravity.LEFT;
			p.width = mAnchor.getWidth();
			p.height = mAnchor.getHeight();
			// The width equals the anchor's width, so x works out to the anchor's own left edge:
			// an anchor at (40, 100) that is 800×450 gives x = 40 + 800 − 800 = 40 and y = 100.
			p.x = location[0] + mAnchor.getWidth() - p.width;
			p.y = location[1] + mAnchor.getHeight() - p.height;
			p.format = PixelFormat.TRANSLUCENT;
			p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			p.token = null;
			p.windowAnimations = 0;
			mWindowManager.addView(mDecor, p);
			mShowing = true;
		}
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	@Override
	public void hideControls() {
		if (mAnchor != null && mShowing) {
			try {
				// removeView throws IllegalArgumentException if the decor is not attached; that is
				// swallowed, and the panel is marked hidden either way.
				mHandler.removeMessages(SHOW_PROGRESS);
				mWindowManager.removeView(mDecor);
			} catch (IllegalArgumentException ex) {
			}
			mShowing = false;
		}
	}

	public void resetHandler() {

		// Cancels a pending fade-out, such as the 6000 ms one that hideLoadScreen queues.
		mHandler.removeMessages(FADE_OUT);

	}

	/** Handle as many keys as possible, pass along to other controls */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// True only for the first ACTION_DOWN of a press, so auto-repeats and key-ups don't
		// trigger actions twice.
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown)
				mPlayer.isPlaying();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown)
				mPlayer.isPlaying();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU||(mCustomKeys != null && keyCode == Integer.parseInt(mCustomKeys.get("back")))) {
			// On the first press, back hides a visible panel and consumes the key, or returns
			// false so the key goes on up the chain. Repeats and key-ups fall through, show the
			// controls and go to the default dispatch.
			if (uniqueDown) {
				if (mShowing) {
					hideControls();
					return true;
				} else
					return false;
			}
		} else if (keyCode != KeyEvent.KEYCODE_MEDIA_CLOSE) {
			// media close goes straight to the default handling below
			if (keyCode == KeyEvent.KEYCODE_NUMPAD_4
					|| keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
				// Only the first press of rewind is consumed; repeats and key-ups fall through and
				// show the controls.
				if (uniqueDown) {
					return true;
				}
			} else {
				if (keyCode == KeyEvent.KEYCODE_NUMPAD_6
						|| keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_R ||
					keyCode == KeyEvent.KEYCODE_PROG_RED ||
					(mCustomKeys != null && keyCode == Integer.parseInt(mCustomKeys.get("red"))))
				{
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_Y ||
					keyCode == KeyEvent.KEYCODE_PROG_YELLOW ||
					keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
					(mCustomKeys != null && keyCode == Integer.parseInt(mCustomKeys.get("yellow"))))
				{
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_B ||
					keyCode == KeyEvent.KEYCODE_PROG_BLUE ||
					keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ||
					(mCustomKeys != null && keyCode == Integer.parseInt(mCustomKeys.get("blue"))))
				{
					return true;
				}

				if (keyCode == KeyEvent.KEYCODE_G ||
					keyCode == KeyEvent.KEYCODE_PROG_GREEN ||
					(mCustomKeys != null && keyCode == Integer.parseInt(mCustomKeys.get("green"))))
				{
					return true;
				}
			}
		}

		// Every key that reaches here shows the panel with the default 3000 ms timeout before the
		// normal dispatch runs.
		showControls();
		return super.dispatchKeyEvent(event);

	}

	@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
	private static class MediaHandler extends Handler {

		private WeakReference<AdsMediaController> mediaControll;

		public MediaHandler(AdsMediaController mediaController) {
			mediaControll = new WeakReference<AdsMediaController>(mediaController);
		}

		@Override
		public void handleMessage(Message msg) {

			if (mediaControll != null) {

				AdsMediaController mediaController = mediaControll.get();

				if (mediaController != null) {

					int pos;
					switch (msg.what) {
					case FADE_OUT:
						mediaController.hideControls();
						break;
					case SHOW_PROGRESS:
						if (!mediaController.mDragging
								&& mediaController.mShowing
								&& mediaController.mPlayer.isPlaying()) {

							pos = mediaController.mPlayer
									.getCurrentPosition();

							// Tick lined up to the next whole second of playback: at position
							// 12340 ms, the delay is 1000 − 340 = 660 ms, which lands at 13000.
							msg = obtainMessage(SHOW_PROGRESS);
							sendMessageDelayed(msg, 1000 - (pos % 1000));
						}
						break;
					case LOAD_ON:
						mediaController.showLoadScreen();
						break;
					case LOAD_OFF:
						mediaController.hideLoadScreen();
						break;

					}
				}
			}
		}

	}

	/**
	 * On a press on the floating window, a visible panel is hidden. It returns false, so the touch
	 * still reaches the rest of the window.
	 */
	private OnTouchListener mTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mShowing) {
					hideControls();
				}
			}
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A finger lift on the controller itself toggles it between shown and hidden; every event
		// is consumed.
		case MotionEvent.ACTION_UP:
			if (isShowing()) {
				hideControls();
			} else
				showControls();
			break;
		}
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		// Trackball input shows the controls but stays unconsumed, so it still moves focus.
		showControls();
		return false;
	}

	private void initVolumeLevel() {
		// Called when a player is attached, setting both channels to full volume.
		mPlayer.setVolume(1f, 1f);
	}

	@Override
	public boolean isPlayInstal(MediaPlayerControl playerControll) {
		// Reference equality: true only for the very object passed to setMediaPlayer.
		return (playerControll == mPlayer);
	}

	public void setTitle(String filmName) {
		currentShowName = filmName;
		// Before the views exist, only the name is stored; initControllerView and showLoadScreen
		// apply it later.
		if (mShowTitle != null) {
			mShowTitle.setText(currentShowName);
		}
	}

	public void setDesc(String desc) {
		currentEpisodeName = desc;
		if (mEpisodeTitle != null) {
			mEpisodeTitle.setText(currentEpisodeName);
		}
	}

	@Override
	public void setSeeking(String isSeeking) {
		mSeeking = isSeeking;

	}

	/**
	 * Callback that receives a single int action code.
	 */
	public interface OnClickListener {
		void onClick(int action);
	}

}
