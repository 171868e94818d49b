/*
 * Draws a floating playback-control overlay for a video player and turns touches, buttons and
 * remote-control keys into player calls and action codes for an OnClickListener. The controls live
 * in their own transparent panel window. That window is placed over an anchor view and shows
 * either a loading screen or the top (seek bar and times), jump and bottom (backward, restart,
 * play/pause, forward) panels. A MediaHandler on the creating thread's looper posts delayed
 * FADE_OUT messages to hide the window. It also repeats SHOW_PROGRESS roughly once per second of
 * playback and switches the loading screen through LOAD_ON and LOAD_OFF. setMediaPlayer must come
 * before setAnchorView, because building the views ends in showControls, which queries the player.
 * setAnchorView must come before any showing, since it creates the views and the handler. The
 * mSeeking string ("YES" or "NO") decides whether the loading screen may close, whether auto-hide
 * runs and whether the title appears.
 */
package com.zaldanex.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.internal.policy.PolicyManager;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class MediaController extends FrameLayout implements IMediaController {

    /**
     * Unlike the other ACTION_ codes, which are view resource ids, this is a plain constant that
     * the listener receives when the back, menu or close keys end playback.
     */
    public final static int ACTION_DONE = 111222111;
    /**
     * The remaining codes are the ids of the matching views, so click handlers can pass
     * view.getId() straight to the listener and key handlers can send the same code for the same
     * action.
     */
    public static final int ACTION_CANCEL = R.id.ui_media_controller_button_cancel;
    public static final int ACTION_SEEK_BAR = R.id.ui_media_controller_progress;
    public static final int ACTION_BACKWARD = R.id.ui_media_controller_backward;
    public static final int ACTION_RESTART = R.id.ui_media_controller_restart;
    public static final int ACTION_PLAY_PAUSE = R.id.ui_media_controller_pause;
    public static final int ACTION_FORWARD = R.id.ui_media_controller_forward;
    public static final int ACTION_JUMP = R.id.ui_media_controller_jump;

    /**
     * Set only through setMediaPlayer. setProgress and the fast-forward, rewind and blue-key
     * branches check it for null; every other path assumes it is already set.
     */
    private MediaPlayerControl mPlayer;
    private Context mContext;
    /**
     * Its screen position and size define the floating window. While it is null, showControls
     * never attaches the window and hideControls returns at once.
     */
    private View mAnchor;

    // Floating windows
    private Window mWindow;
    /**
     * The decor view of the private window. It is what gets added to and removed from the
     * WindowManager, and its touch listener hides the controls. It is only set by the constructors
     * that call initFloatingWindow.
     */
    private View mDecor;
    private WindowManager mWindowManager;

    //big layout
    private View mRoot;
    private View mTitleView;
    private View mLoadScreen;
    private View mTopController;
    private View mJumpController;
    private View mBottomController;
    /**
     * Toggled by onFullScreen and forced back to false by showLoadScreen; the player itself is
     * never asked for its state.
     */
    private boolean isFullScreen;

    // Big layout title
    public String currentShowName = "";
    /**
     * Both names are copied into the title overlay and the loading screen by setTitle, setDesc,
     * initControllerView, showTitleView and showLoadScreen.
     */
    public String currentEpisodeName = "";
    /**
     * Its rotation is started in initControllerView and showLoadScreen and cleared in
     * hideLoadScreen, so it only spins while the loading screen is visible.
     */
    private ImageView mLoadingRing;
    private TextView mShowTitle;
    private TextView mEpisodeTitle;

    // top layout
    private Button mButtonCancel;
    private SeekBar mProgressSeekBar;
    private TextView mEndTime, mCurrentTime;

    // Bottom layout
    private Button mPauseButton;
    private Button mJump;
    private Button mBackward;
    /**
     * "YES" while a seek is loading and "NO" otherwise, set through setSeeking. While it is "YES",
     * FADE_OUT leaves the window up and the title stays hidden. setProgress only dismisses the
     * loading screen when the value is exactly "NO".
     */
    public String mSeeking = "NO";
    private Button mRestart;
    private Button mForward;

    /**
     * Shared with mFormatter. stringForTime empties it before each format, so successive calls do
     * not append to each other.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Message codes understood only by MediaHandler.handleMessage.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int LOAD_OFF = 3;
    private static final int LOAD_ON = 4;

    /**
     * True from the moment showControls adds mDecor to the window manager until hideControls
     * removes it.
     */
    private boolean mShowing;
    /**
     * Target position in milliseconds for a seek-bar drag. It starts at the live position on touch
     * and is applied on release.
     */
    private Integer seekTime = 0;
    private boolean mDragging;
    /**
     * Auto-hide delay in milliseconds used by showControls(), hideLoadScreen and showTitleView.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Pending d-pad seek target in milliseconds, where 0 means none. While it is non-zero,
     * setProgress leaves the seek bar alone, so the previewed position is not overwritten by the
     * playing one.
     */
    private int mRewindPosition;
    /**
     * Every constructor creates it. onTouchEvent feeds it, and its listener toggles full screen.
     */
    private GestureDetector mGestureDetector;
    private OnClickListener mediaButtonListener;

    /**
     * Receives ACTION_ codes instead of views, so button clicks and remote-control keys report the
     * same action the same way.
     */
    public static interface OnClickListener {
        void onClick(int viewId);
    }

    // Custom key codes by name: "back", "red", "yellow", "blue", "green"
    private HashMap<String, String> mCustomKeys=null;
    /**
     * Selects the layout in makeControllerView. The empty default, and any value not matched
     * there, gives the standard layout.
     */
    private String mPartner = "";

    // Hides the controls when the decor window is touched
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Returning false leaves the event unconsumed, so normal dispatch to the decor view
        // continues after the controls are hidden.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mShowing) {
                    hideControls();
                }
            }
            return false;
        }
    };

    /**
     * Handles play/pause, restart and jump locally, then forwards the clicked id to
     * mediaButtonListener when one is set. Backward and forward clicks have no local action and
     * only reach the listener.
     */
    private View.OnClickListener mMediaButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            int actionButtonID = view.getId();
            if (actionButtonID == ACTION_PLAY_PAUSE) {
                doPauseResume();
                showControls();
            } else if (actionButtonID == ACTION_RESTART) {
                // The loading screen goes up first and stays until setProgress sees a positive
                // position while mSeeking is "NO", so the viewer sees loading rather than frame
                // zero.
                showLoadScreen();
                mPlayer.pause();
                mPlayer.seekTo(0);
                mProgressSeekBar.setProgress(0);
            } else if (actionButtonID == ACTION_JUMP) {
                // The jump button only animates here; any real jump is up to the listener that
                // receives ACTION_JUMP.
                Animation jumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_jump);
                view.startAnimation(jumpAnimation);
            }
            if (mediaButtonListener != null) {
                mediaButtonListener.onClick(actionButtonID);
            }
        }
    };

    /**
     * Inflation constructor: the view is its own root, and onFinishInflate wires the controls from
     * its inflated children. No floating window is created, so mWindowManager and mDecor stay
     * null.
     */
    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRoot = this;
        mContext = context;
        mGestureDetector = new GestureDetector(mContext, mGestureListener);
    }

    /**
     * If the context implements OnClickListener, it becomes the default receiver of action codes.
     * A non-null customKeys map enables the extra key codes checked in dispatchKeyEvent.
     */
    public MediaController(Context context, HashMap<String, String> customKeys, String partner) {
        super(context);
        mCustomKeys=customKeys;
        mPartner=partner;
        mContext = context;
        initFloatingWindow();
        if (context instanceof OnClickListener) {
            mediaButtonListener = (OnClickListener) context;
        }
    }

    /**
     * Builds the floating window with no custom keys and an empty partner, so the standard layout
     * is used.
     */
    public MediaController(Context context, boolean useFastForward) {
        super(context);
        mContext = context;
        initFloatingWindow();
    }

    /**
     * Replaces any listener taken from the context in the constructor.
     */
    public void setMediaButtonListener(OnClickListener mediaButtonListener) {
        this.mediaButtonListener = mediaButtonListener;
    }

    @Override
    public void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
    }

    /**
     * Creates a title-less, transparent window that holds this view and sends volume keys to the
     * music stream. Making this view focusable lets dispatchKeyEvent receive keys.
     * FOCUS_AFTER_DESCENDANTS offers focus to the buttons before this view.
     */
    private void initFloatingWindow() {
        mGestureDetector = new GestureDetector(mContext, mGestureListener);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindow = PolicyManager.makeNewWindow(mContext);
        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mDecor = mWindow.getDecorView();
        mDecor.setOnTouchListener(mTouchListener);
        // This view becomes the window's content inside mDecor, which showControls later attaches
        // to the screen.
        mWindow.setContentView(this);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Also syncs the play/pause icon, which returns early if the views are not built yet, and sets
     * the player to full volume.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
        initVolumeLevel();
    }

    /**
     * Each call throws away the previous child layout and inflates a new one. That runs
     * initControllerView again, which replaces mHandler and the view fields.
     */
    public void setAnchorView(View view) {
        mAnchor = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    /**
     * The layout choice is case-insensitive on mPartner; any other value gets the standard layout.
     */
    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mPartner.equalsIgnoreCase("ouya")){
        	 mRoot = inflate.inflate(R.layout.ui_video_media_controller_ouya, null);
        }
        else{
        	 mRoot = inflate.inflate(R.layout.ui_video_media_controller, null);
        }
        initControllerView(mRoot);
        return mRoot;
    }

    /**
     * Cancels the pending auto-hide and lets the handler switch the loading screen, so the change
     * happens on the handler's looper thread. It does nothing before initControllerView has
     * created the handler.
     */
    public void showLoadIndicator(boolean start) {
    	if(mHandler != null) {
    		mHandler.removeMessages(FADE_OUT);
    		mHandler.sendEmptyMessage(start ? LOAD_ON : LOAD_OFF);
    	}
    }

    /**
     * True only while the title overlay is visible. FADE_OUT checks it so the controls stay up
     * while paused with the title shown.
     */
    private boolean isShowingTitle;
    /**
     * The title appears only when show is true, the loading screen is invisible and mSeeking is
     * not "YES". Otherwise the title is hidden and an auto-hide is queued 3000 ms out. For
     * example, pressing play goes through updatePausePlay to showTitleView(false), and the
     * controls fade three seconds later.
     */
    private void showTitleView(boolean show){
        if(mTitleView != null){
            isShowingTitle = false;
            if(mLoadScreen.getVisibility() == View.INVISIBLE){
                if(show && !"YES".equals(mSeeking)){
                    isShowingTitle = true;
                }
            }
            if(isShowingTitle){
                TextView showTitleText = (TextView) mTitleView.findViewById(R.id.show_title_text);
                showTitleText.setText(currentShowName);
                TextView episodeTitleText = (TextView) mTitleView.findViewById(R.id.episode_title_text);
                episodeTitleText.setText(currentEpisodeName);
                mTitleView.setVisibility(View.VISIBLE);
            }else{
                mTitleView.setVisibility(View.INVISIBLE);

                Message msg = mHandler.obtainMessage(FADE_OUT);
                mHandler.sendMessageDelayed(msg, sDefaultTimeout);
            }
        }
    }

    /**
     * Creates the handler and formatter, finds the panels and hides them, starts the loading ring,
     * styles the text and wires the buttons. It ends with the controls attached and focus on the
     * cancel button.
     */
    private void initControllerView(View vRoot) {
        mHandler = new MediaHandler(this);

        // Cancel is the only button wired to this listener. It forwards the id only when a
        // listener exists, and logs an analytics event for cancel.
        View.OnClickListener back = new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaButtonListener != null) {
                    if(v.getId() == ACTION_CANCEL) FlurryAgent.logEvent("Play Video Cancelled");
                    mediaButtonListener.onClick(v.getId());
                }
            }
        };

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mTopController = vRoot.findViewById(R.id.ui_media_controller_layout);
        mJumpController = vRoot.findViewById(R.id.ui_jump_layout);
        mBottomController = vRoot.findViewById(R.id.ui_media_controller_bottom_layout);

        // All three panels start hidden; hideLoadScreen is the only place that reveals them.
        mTopController.setVisibility(View.INVISIBLE);
        mJumpController.setVisibility(View.INVISIBLE);
        mBottomController.setVisibility(View.INVISIBLE);

        mLoadScreen = vRoot.findViewById(R.id.ui_loadin_layout);
        mLoadingRing = (ImageView)mLoadScreen.findViewById(R.id.loading_ring);
        Animation rotation = AnimationUtils.loadAnimation(mContext,R.anim.loading_anim);
        mLoadingRing.startAnimation(rotation);

        Typeface rockwellBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/rockwell_bold.ttf");

        //Top Title
        mTitleView = vRoot.findViewById(R.id.ui_title_layout);
        TextView showTitleText = (TextView) mTitleView.findViewById(R.id.show_title_text);
        showTitleText.setTypeface(rockwellBold);
        showTitleText.setTextColor(Color.WHITE);
        showTitleText.setShadowLayer(1, 0, 2, Color.BLACK);
        showTitleText.setText(currentShowName);
        TextView episodeTitleText = (TextView) mTitleView.findViewById(R.id.episode_title_text);
        episodeTitleText.setTypeface(rockwellBold);
        episodeTitleText.setTextColor(Color.WHITE);
        episodeTitleText.setShadowLayer(1, 0, 2, Color.BLACK);
        episodeTitleText.setText(currentEpisodeName);
        mTitleView.setVisibility(View.INVISIBLE);

        TextView loadingText = (TextView) mLoadScreen.findViewById(R.id.loading_text);
        loadingText.setTypeface(rockwellBold);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setShadowLayer(1, 0, 2, Color.BLACK);
        mShowTitle = (TextView) mLoadScreen.findViewById(R.id.showTitle_text);
        mShowTitle.setTypeface(rockwellBold);
        mShowTitle.setTextColor(Color.WHITE);
        mShowTitle.setShadowLayer(1, 0, 2, Color.BLACK);
        mShowTitle.setText(currentShowName);
        mEpisodeTitle = (TextView) mLoadScreen.findViewById(R.id.episodeTitle_text);
        mEpisodeTitle.setTypeface(rockwellBold);
        mEpisodeTitle.setTextColor(Color.WHITE);
        mEpisodeTitle.setShadowLayer(1, 0, 2, Color.BLACK);
        mEpisodeTitle.setText(currentEpisodeName);

        // Cancel button
        mButtonCancel = (Button) mLoadScreen.findViewById(ACTION_CANCEL);
        if (mButtonCancel != null) {
            mButtonCancel.setOnClickListener(back);
        }

        // end time --> current time
        mProgressSeekBar = (SeekBar) mTopController.findViewById(ACTION_SEEK_BAR);
        if (mProgressSeekBar != null) {
            mProgressSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // A maximum of 1000 makes progress per mille. setProgress maps position × 1000 /
            // duration, and onProgressChanged maps duration × progress / 1000 back to
            // milliseconds.
            mProgressSeekBar.setMax(1000);
        }

        mCurrentTime = (TextView) mTopController.findViewById(R.id.ui_media_controller_current_time);
        mCurrentTime.setTextColor(Color.WHITE);
        mEndTime = (TextView) mTopController.findViewById(R.id.ui_media_controller_end_time);
        mEndTime.setTextColor(Color.WHITE);

        // Bottom buttons

        mBackward = (Button) mBottomController.findViewById(ACTION_BACKWARD);
        if (mBackward != null) {
            mBackward.setOnClickListener(mMediaButtonListener);
        }

        mRestart = (Button) mBottomController.findViewById(ACTION_RESTART);
        if (mRestart != null) {
            mRestart.setOnClickListener(mMediaButtonListener);
        }

        mForward = (Button) mBottomController.findViewById(ACTION_FORWARD);
        if (mForward != null) {
            mForward.setOnClickListener(mMediaButtonListener);
        }

        mJump = (Button) mJumpController.findViewById(ACTION_JUMP);
        if (mJump != null) {
            mJump.setOnClickListener(mMediaButtonListener);
        }

        mPauseButton = (Button) mBottomController.findViewById(ACTION_PLAY_PAUSE);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(mMediaButtonListener);
        }

        // A zero timeout skips scheduling FADE_OUT, so the window stays up during loading until
        // something else hides it.
        showControls(0);

        mButtonCancel.requestFocus();
    }

    /**
     * Acts only when the loading screen is visible: it swaps to the control panels, stops the ring
     * and focuses the pause button. Removing queued FADE_OUT messages before sending the new one
     * leaves a single hide pending, 3000 ms out.
     */
    private void hideLoadScreen(){
        if((mLoadScreen != null) && (mLoadScreen.getVisibility() == View.VISIBLE)) {
            mLoadScreen.setVisibility(View.INVISIBLE);

            mTopController.setVisibility(View.VISIBLE);
            mJumpController.setVisibility(View.VISIBLE);
            mBottomController.setVisibility(View.VISIBLE);
            mLoadingRing.clearAnimation();

            if (mPauseButton != null) {
                mPauseButton.requestFocus();
                updatePausePlay();
            }

            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, sDefaultTimeout);
        }
    }

    /**
     * Acts only when the loading screen is invisible. It restarts the ring animation that
     * hideLoadScreen cleared, refreshes the titles and hides the control panels. It never touches
     * mShowing or the floating window.
     */
    private void showLoadScreen(){
        if ((mLoadScreen != null) && (mLoadScreen.getVisibility() == View.INVISIBLE)) {
            mLoadScreen.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
            mLoadingRing.startAnimation(rotation);
            mShowTitle.setText(currentShowName);
            mEpisodeTitle.setText(currentEpisodeName);
            isFullScreen=false;
            mTopController.setVisibility(View.INVISIBLE);
            mJumpController.setVisibility(View.INVISIBLE);
            mBottomController.setVisibility(View.INVISIBLE);
            mButtonCancel.requestFocus();
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void showControls() {
        showControls(sDefaultTimeout);
    }

    /**
     * Attaches the window only on the transition to showing, and refreshes progress and focus
     * first. The icon update, progress tick and timeout below run on every call, even when the
     * window is already up.
     */
    public void showControls(int timeout) {
        if (!mShowing && mAnchor != null) {

            setProgress();
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            disableUnsupportedButtons();

            int[] anchorpos = new int[2];
            mAnchor.getLocationOnScreen(anchorpos);
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.width = mAnchor.getWidth();
            p.height = mAnchor.getHeight();
            // Because the width and height equal the anchor's, x and y reduce to the anchor's
            // screen position. For example, an anchor at (0, 100) measuring 1280×620 gives a
            // 1280×620 window at (0, 100).
            p.x = anchorpos[0] + mAnchor.getWidth() - p.width;
            p.y = anchorpos[1] + mAnchor.getHeight() - p.height;
            p.format = PixelFormat.TRANSLUCENT;
            p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

            p.token = null;
            p.windowAnimations = 0;
            mWindowManager.addView(mDecor, p);
            mShowing = true;
        }

        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // Timeout 0 keeps any pending hide as it is. Any other value replaces the pending FADE_OUT
        // with one at now + timeout, so a drag's 3,600,000 ms holds the window for an hour.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * removeView throws IllegalArgumentException when the decor is not attached. That is
     * swallowed, and mShowing is cleared either way. Removing SHOW_PROGRESS ends the
     * once-per-second refresh loop.
     */
    public void hideControls() {
        if (mAnchor == null) {
            return;
        }

        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                mWindowManager.removeView(mDecor);
            } catch (IllegalArgumentException ex) {
            }
            mShowing = false;
        }
    }

    /**
     * Only ever disables the pause button and never re-enables it. IncompatibleClassChangeError is
     * thrown at runtime when the player's class lacks a canPause implementation, and in that case
     * the button is left enabled.
     */
    private void disableUnsupportedButtons() {
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
        }
    }

    /**
     * Cancels only the pending auto-hide; a progress tick that is running keeps going.
     */
    public void resetHandler() {
        mHandler.removeMessages(FADE_OUT);
    }

    /**
     * Created in initControllerView and null before it. showLoadIndicator checks for null; every
     * other user assumes the views are built.
     */
    private Handler mHandler;

    /**
     * Static and holding only a weak reference, so delayed messages still queued do not keep the
     * controller alive. Once the controller is collected, messages are dropped.
     */
    private static class MediaHandler extends Handler {

        private WeakReference<MediaController> mediaControll;

        public MediaHandler(MediaController mediaController) {
            mediaControll = new WeakReference<MediaController>(mediaController);
        }

        public void handleMessage(Message msg) {
            MediaController mediaController = null;
            if(mediaControll != null) {
                mediaController = mediaControll.get();
            }
            else {
                return;
            }
            if(mediaController == null) return;

            int pos;
            switch (msg.what) {
                // FADE_OUT is ignored while seeking or while the title is shown, which keeps the
                // controls visible in those states.
                case FADE_OUT:
                    if(!"YES".equals(mediaController.mSeeking) && !mediaController.isShowingTitle){
                        mediaController.hideControls();
                    }
                    break;
                // The next tick is aimed at the next whole second of position. For example,
                // position 12,340 gives a delay of 1000 − 340 = 660 ms. The loop stops while
                // dragging, hidden or paused, and showControls or onStopTrackingTouch restarts it.
                case SHOW_PROGRESS:
                    pos = mediaController.setProgress();
                    if (!mediaController.mDragging && mediaController.mShowing
                            && mediaController.mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case LOAD_OFF:
                    mediaController.hideLoadScreen();
                    break;
                case LOAD_ON:
                    mediaController.showLoadScreen();
                    break;
            }
        }
    };


    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // The one-hour timeout keeps the controls up for the whole drag. The showControls()
            // call on release brings back the 3000 ms timeout.
            showControls(3600000);

            mDragging = true;
            // Starting from the live position means a touch released without movement seeks back
            // to where playback was, because onProgressChanged only updates seekTime on user
            // moves.
            seekTime = mPlayer.getCurrentPosition();
            // Stop progress updates while dragging
            mHandler.removeMessages(SHOW_PROGRESS);

        }

        // Maps the bar back to milliseconds. For example, duration 600,000 with progress 250 gives
        // 150,000, shown as "02:30". The listener hears ACTION_SEEK_BAR on every user move.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = mPlayer.getDuration();
            long newposition = (duration * progress) / 1000L;

            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime((int) newposition));
            }

            seekTime = (int) newposition;

            if (mediaButtonListener != null) {
                mediaButtonListener.onClick(ACTION_SEEK_BAR);
            }
        }

        // On release, the player is paused and sought to seekTime; both branches end in a seek,
        // with 0 going to the start. Nothing here restarts playback, so the SHOW_PROGRESS sent
        // below stops after one refresh unless the player is playing.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            mPlayer.pause();
            if (seekTime != 0) {
                mPlayer.seekTo(seekTime);
            }
            else {
                mPlayer.seekTo(0);
            }
            showControls();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * Sets the position of the progress bar in the main media play screen
     * @return if successful, returns the current position
     */
    private int setProgress() {

        // Returns 0 with no player or while dragging, so the drag preview in the bar and time text
        // is not overwritten.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();

        // A positive position with mSeeking exactly "NO" is how the loading screen ends once
        // playback starts.
        if(position > 0 && mSeeking.equals("NO")) {
        	hideLoadScreen();
        }

        // Skipped while a d-pad target is pending, so the previewed position stays on the bar.
        if (mProgressSeekBar != null && mRewindPosition == 0) {

            int percent = mPlayer.getBufferPercentage();
            // Buffer percent 0–100 is scaled to the 0–1000 bar. For example, 45 % gives 450.
            mProgressSeekBar.setSecondaryProgress(percent * 10);

            if (duration > 0) {
                // The long arithmetic keeps position × 1000 from overflowing int for long clips.
                // For example, 90,000 of 600,000 gives 150. With no known duration the bar is left
                // as it is.
                long pos = 1000L * position / duration;
                mProgressSeekBar.setProgress((int) pos);
            }
        }

        if (mEndTime != null) {
            mEndTime.setText(stringForTime(duration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }

        return position;
    }

    /**
     * Whole seconds only, with hours not wrapped. For example, 3,725,000 ms gives "1:02:05",
     * 125,000 gives "02:05", and −1 gives "00:00" because integer division truncates toward zero.
     */
    private String stringForTime(int timeMs) {

        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Only ACTION_UP can change anything: it toggles the overlay unless the gesture detector
     * reports it handled the event. Returning true consumes every touch.
     */
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!mGestureDetector.onTouchEvent(event)) {
                    if (isShowing()) {
                        hideControls();
                    }
                    else {
                        showControls();
                    }
                }
        }

        return true;
    }

    /**
     * Disable toggling the control visibility when using the trackball/joystick
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {

        // Shows the controls with the default timeout and returns false, so the trackball event
        // still reaches normal handling.
        showControls();
        return false;
    }

    /**
     * Routes keys to player actions and listener codes. Branches that return true stop the key;
     * the others pass it on through super.dispatchKeyEvent. When mCustomKeys is set, its "back",
     * "red", "yellow", "blue" and "green" entries are parsed as key codes on each event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press, so a held key toggles or reports once
        // and its auto-repeats are ignored.
        final boolean uniqueDown = (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN);
        boolean result;

        // Both down and up are consumed, so play/pause keys never reach the child buttons.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                showControls();

                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }
            }

            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Play starts only when the player is stopped, so a second play press does nothing;
            // the key is not passed on.
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                updatePausePlay();
                showControls();
            }

            result = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Pause and stop act only while the player is playing. Stop is handled the same as
            // pause here.
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
                showControls();
            }

            result=true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                keyCode == KeyEvent.KEYCODE_CAMERA) {

            // don't show the controls for volume adjustment
            result = super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ||
                (mCustomKeys!=null &&(keyCode == Integer.parseInt(mCustomKeys.get("back")))) ) {
            // A first press hides the controls when they are showing; otherwise it reports
            // ACTION_DONE. Repeats and the key up show the controls on repeats and then pass the
            // key on.
            if (uniqueDown) {
                if (mShowing) {
                    hideControls();
                } else if (mediaButtonListener != null) {
                    mediaButtonListener.onClick(ACTION_DONE);
                }
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                showControls();
            }

            result = super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE) {
            // ACTION_DONE is sent only when a listener exists, but the first down is consumed
            // either way.
            if (uniqueDown) {
                if (mediaButtonListener != null) {
                    showControls();
                    mediaButtonListener.onClick(ACTION_DONE);
                }
                return true;
            }
            showControls();

            result = super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mPlayer.getDuration() > 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only a loaded clip is stepped (the duration is -1 while loading), so a resume
                // position still to be sought is kept.
                // D-pad steps accumulate in mRewindPosition while the key is held, starting from
                // the live position. For example, 12,000 goes to 7,000, then 2,000, then 0
                // (clamped). The actual seek happens only on key up, after which 0 marks no
                // pending seek.
                int position = mRewindPosition == 0 ? mPlayer.getCurrentPosition() : mRewindPosition;
                mRewindPosition = position - 5000 >= 0 ? position - 5000 : 0;
                // The bar previews the pending target. For example, 7,000 of 600,000 gives 11.
                mProgressSeekBar.setProgress((int) (mRewindPosition * 1000L / mPlayer.getDuration()));
                showControls();

            }else {
                mPlayer.seekTo(mRewindPosition);
                mRewindPosition = 0;
            }
            // Both down and up end with the controls shown and the key passed on; the right-key
            // branch consumes its key instead.
            showControls();

            result = super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mPlayer.getDuration() > 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int position = mRewindPosition == 0 ? mPlayer.getCurrentPosition() : mRewindPosition;
                int duration = mPlayer.getDuration();
                // Mirrors the left key with +5000 clamped to the duration. For example, 598,000 of
                // 600,000 gives 600,000.
                mRewindPosition = position + 5000 <= duration ? position + 5000 : duration;
                mProgressSeekBar.setProgress((int) (mRewindPosition * 1000L / duration));
                showControls();

            }else {
                mPlayer.seekTo(mRewindPosition);
                mRewindPosition = 0;
            }
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_NUMPAD_6) {
        	// Seeks straight away, once per press, 30,000 ms ahead and clamped to the duration.
        	// For example, 20,000 gives 50,000 and a bar value of 83 on a 600,000 clip.
        	if(uniqueDown) {
        		if(mPlayer != null && mPlayer.getDuration() > 0) {
        			int position = mPlayer.getCurrentPosition();
        			int duration = mPlayer.getDuration();
        			int forwardPosition = position + 30000 <= duration ? position + 30000 : duration;
        			mPlayer.seekTo(forwardPosition);
        			mProgressSeekBar.setProgress((int) (forwardPosition * 1000L / duration));
        			showControls();
        		}
        	}
        	return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_NUMPAD_4) {
        	// The first down seeks 30,000 ms back, clamped at 0, and is consumed even when no seek
        	// is made. Repeats and the key up show the controls and are passed on.
        	if(uniqueDown) {
        		if(mPlayer != null && mPlayer.getDuration() > 0) {
        			int position = mPlayer.getCurrentPosition();
        			int rewindPosition = position - 30000 >= 0 ? position - 30000 : 0;
        			mPlayer.seekTo(rewindPosition);
        			mProgressSeekBar.setProgress((int) (rewindPosition * 1000L / mPlayer.getDuration()));
        			showControls();
        		}
        		return true;
        	}
        	showControls();

        	result = super.dispatchKeyEvent(event);
        }
        else if(keyCode == KeyEvent.KEYCODE_R || keyCode == KeyEvent.KEYCODE_PROG_RED ||
                (mCustomKeys!=null &&(keyCode == Integer.parseInt(mCustomKeys.get("red"))))) {

            // Reports ACTION_JUMP and moves focus to the jump button. Unlike a click on that
            // button, no animation runs.
            if (uniqueDown) {
                showControls();
                if (mediaButtonListener != null) {
                    mediaButtonListener.onClick(ACTION_JUMP);
                }
                mJump.requestFocus();
            }
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_Y || keyCode == KeyEvent.KEYCODE_PROG_YELLOW ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || (mCustomKeys!=null &&(keyCode == Integer.parseInt(mCustomKeys.get("yellow"))))) {

            // Only the listener acts on ACTION_BACKWARD; the controller itself just shows the
            // controls and moves focus.
            if (uniqueDown) {
                showControls();
                if (mediaButtonListener != null) {
                    mediaButtonListener.onClick(ACTION_BACKWARD);
                }
                mBackward.requestFocus();
            }
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_PROG_BLUE ||
                keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || (mCustomKeys!=null &&(keyCode == Integer.parseInt(mCustomKeys.get("blue"))))) {

            // Does the same restart as the restart button (loading screen, pause, seek to 0) and
            // then reports ACTION_RESTART.
            if (uniqueDown) {
                showControls();
                if (mPlayer != null) {
                    showLoadScreen();
                    mPlayer.pause();
                    mPlayer.seekTo(0);
                    mProgressSeekBar.setProgress(0);
                }
                if (mediaButtonListener != null) {
                    mediaButtonListener.onClick(ACTION_RESTART);
                }
                mRestart.requestFocus();
            }
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_G || keyCode == KeyEvent.KEYCODE_PROG_GREEN ||
                (mCustomKeys!=null &&(keyCode == Integer.parseInt(mCustomKeys.get("green"))))) {

            // Only the listener acts on ACTION_FORWARD; focus moves to the forward button.
            if (uniqueDown) {
                showControls();
                if (mediaButtonListener != null) {
                    mediaButtonListener.onClick(ACTION_FORWARD);
                }
                mForward.requestFocus();
            }
            return true;
        }
        else {
            // Any other key, including d-pad up and down, shows the controls for the default
            // timeout and is passed on, so moving focus between buttons keeps the overlay visible.
            showControls();

            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Double tap and long press both toggle full screen through onFullScreen.
     */
    private SimpleOnGestureListener mGestureListener = new SimpleOnGestureListener() {

        public boolean onDoubleTap(MotionEvent e) {

            onFullScreen();
            return true;
        }

        public void onLongPress(MotionEvent e) {

            onFullScreen();
        }
    };

    /**
     * Asks the player for the opposite of the tracked flag and then flips the flag, relying only
     * on isFullScreen.
     */
    private void onFullScreen() {

        mPlayer.setFullscreen(!isFullScreen);
        isFullScreen = !isFullScreen;
    }

    /**
     * Returns before the views exist. Playing shows the pause background and hides the title,
     * which also queues an auto-hide. Paused shows the play background and the title, which keeps
     * FADE_OUT from hiding the controls.
     */
    private void updatePausePlay() {

        if (mRoot == null || mPauseButton == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPauseButton.setBackgroundResource(R.drawable.bigbutton_background_pause);
            showTitleView(false);
        }
        else {
            mPauseButton.setBackgroundResource(R.drawable.bigbutton_background_play);
            showTitleView(true);
        }
    }

    /**
     * Both channels at 1 means full volume on left and right.
     */
    private void initVolumeLevel() {
        mPlayer.setVolume(1, 1);
    }

    /**
     * Toggles by reading the live player state, then syncs the icon and title through
     * updatePausePlay.
     */
    private void doPauseResume() {

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * Applies the flag to the buttons and seek bar that exist. disableUnsupportedButtons runs
     * afterwards, so enabling never re-enables pause for a player that cannot pause.
     */
    @Override
    public void setEnabled(boolean enabled) {

        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }

        if (mProgressSeekBar != null) {
            mProgressSeekBar.setEnabled(enabled);
        }

        if (mBackward != null) {
            mBackward.setEnabled(enabled);
        }

        if (mForward != null) {
            mForward.setEnabled(enabled);
        }
        if(mJump != null) {
            mJump.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }

    /**
     * An identity comparison: true only for the very instance passed to setMediaPlayer.
     */
    @Override
    public boolean isPlayInstal(MediaPlayerControl mediaPlayer) {

        return mediaPlayer == mPlayer;
    }

    /**
     * Only the exact string "YES" shows the loading screen; any other value, including "yes",
     * hides it.
     */
    @Override
    public void setSeeking(String seek) {
        mSeeking = seek;
        if ("YES".equals(mSeeking)) {
            showLoadScreen();
        }
        else {
            hideLoadScreen();
        }
        Log.d("SetSeeking:", mSeeking);
    }

    /**
     * Before the views exist, only the field is stored, and initControllerView applies it later.
     */
    public void setTitle(String title){
        currentShowName = title;
        if(mTitleView != null) {
            TextView textView = (TextView) mTitleView.findViewById(R.id.show_title_text);
            textView.setText(currentShowName);
        }
        if(mShowTitle != null) {
            mShowTitle.setText(currentShowName);
        }
    }

    /**
     * Works like setTitle, for the episode line in the title overlay and the loading screen.
     */
    public void setDesc(String episode){
        currentEpisodeName = episode;
        if(mTitleView != null) {
            TextView textView = (TextView) mTitleView.findViewById(R.id.episode_title_text);
            textView.setText(currentEpisodeName);
        }
        if(mEpisodeTitle != null) {
            mEpisodeTitle.setText(currentEpisodeName);
        }
    }
}
