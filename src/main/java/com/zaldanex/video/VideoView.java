package com.zaldanex.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.Metadata;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays one video through android.media.MediaPlayer and is the player its IMediaController drives.
 * Positions and durations are in milliseconds. The player is opened as soon as a video is given;
 * the surface is handed to it whenever the surface exists, so playback does not wait for one.
 */
public class VideoView extends SurfaceView implements MediaPlayerControl {

    /**
     * Told on the main thread about once a second while the video plays, never before it is
     * prepared or while it is paused or stopped.
     */
    public interface TickVideoListener {
        void onTick(VideoView videoView, int timeCurrent, int timeTotal);
    }

    private static final String TAG = "VideoView";
    private static final int TICK_INTERVAL = 1000;

    /**
     * Ticks always run on the main thread, whichever thread built this view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PlayerListener mPlayerListener = new PlayerListener();
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private boolean mPrepared;
    // What the caller asked for before the player was prepared.
    private boolean mStartWhenPrepared;
    /**
     * Resume position in ms. Zero means there is no seek to make when prepared.
     */
    private int mSeekWhenPrepared;
    /**
     * The volumes are kept so onPrepared can apply them to each new player.
     */
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private boolean mCanPause = true;
    private boolean mCanSeekBackward = true;
    private boolean mCanSeekForward = true;
    private int mBufferPercentage;

    private IMediaController mMediaController;
    // True while the controller waits for the first layout, so its panel takes the anchor's size.
    private boolean mAnchorPending;
    private TickVideoListener mTickListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback is added in the constructor so surfaceCreated cannot be missed.
        getHolder().addCallback(mSurfaceCallback);
        // Keys reach the controller through this view while the controller's panel is hidden.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Opens url and plays it from lastWatched, in whole seconds ("" or a value that is not a number
     * starts at 0). The names are shown by the controller while loading and paused. customKeys is
     * the remote's key map, which the controller was built with and maps itself.
     */
    public void startNewVideo(String url, String showName, String episodeName, String lastWatched,
            HashMap<String, String> customKeys) {
        if (mMediaController != null) {
            mMediaController.setTitle(showName);
            mMediaController.setDesc(episodeName);
            mMediaController.showLoadIndicator(true);
        }
        int resumeAt = 0;
        try {
            // "90" becomes 90000 ms. Null also throws NumberFormatException and so starts at 0.
            resumeAt = Integer.parseInt(lastWatched) * 1000;
        } catch (NumberFormatException e) {
            // not a number of seconds: start at 0
        }
        openVideo(url, resumeAt);
        // Before preparation this only records the wish. Playback begins from onPrepared or after
        // the resume seek completes.
        start();
    }

    public void setVideoPath(String path) {
        openVideo(path, 0);
    }

    private void openVideo(String path, int seekWhenPrepared) {
        // The previous player is released and mStartWhenPrepared cleared, so setVideoPath alone
        // never starts playback.
        stopPlayback();
        // Must be set before prepareAsync, because onPrepared reads it.
        mSeekWhenPrepared = seekWhenPrepared;
        mBufferPercentage = 0;
        requestFocus();
        mMediaPlayer = new MediaPlayer();
        // All listeners are set before the data source and prepareAsync, so no callback arrives
        // unheard.
        mMediaPlayer.setOnPreparedListener(mPlayerListener);
        mMediaPlayer.setOnCompletionListener(mPlayerListener);
        mMediaPlayer.setOnErrorListener(mPlayerListener);
        mMediaPlayer.setOnSeekCompleteListener(mPlayerListener);
        mMediaPlayer.setOnInfoListener(mPlayerListener);
        mMediaPlayer.setOnBufferingUpdateListener(mPlayerListener);
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(path));
            // With no surface yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to open " + path, e);
            // A failed open goes through the same path as a playback error. The player is left
            // unprepared until stopPlayback or the next open releases it.
            mPlayerListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Releases the player; a later startNewVideo or setVideoPath opens a new one. */
    public void stopPlayback() {
        // No tick stays queued for a player that is gone.
        mHandler.removeCallbacks(mTick);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mPrepared;
    }

    @Override
    public void start() {
        mStartWhenPrepared = true;
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            if (mMediaController != null) {
                mMediaController.showLoadIndicator(false);
            }
            // scheduleTick drops any queued tick, so repeated starts still give one tick a second.
            scheduleTick();
        }
    }

    @Override
    public void pause() {
        mStartWhenPrepared = false;
        mHandler.removeCallbacks(mTick);
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /** Before the player is prepared the position is kept and sought once it is. */
    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            // The seek is issued now, so a pending resume position is dropped.
            mSeekWhenPrepared = 0;
            mMediaPlayer.seekTo(msec);
            if (mMediaController != null) {
                mMediaController.setSeeking("YES");
            }
        } else {
            // A later call overrides an earlier one. seekTo(0) clears it, since onPrepared seeks
            // only for values above 0.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /** -1 until the player is prepared; controllers divide by it. */
    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        // Keeps the last reported percent; each open resets it to 0.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /** Kept until the player is prepared when there is none yet. */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (isInPlaybackState()) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /** Hides the system bars while fullscreen. */
    @Override
    public void setFullscreen(boolean fullscreen) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so it clears both flags.
        setSystemUiVisibility(fullscreen ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : SYSTEM_UI_FLAG_VISIBLE);
    }

    public void setTickVideoListener(TickVideoListener listener) {
        mTickListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /** An error listener that returns true takes the error; otherwise a dialog tells of it. */
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public IMediaController getMediaController() {
        return mMediaController;
    }

    /**
     * Hides the controller this one replaces, then binds the new one (null allowed). The anchor,
     * this view's parent, is given once it has a size, since the panel takes the anchor's size.
     */
    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hideControls();
        }
        mMediaController = controller;
        mAnchorPending = false;
        if (controller != null) {
            controller.setMediaPlayer(this);
            // A width of 0 means the anchor has not been laid out yet.
            if (getAnchor().getWidth() > 0) {
                anchorController();
            } else {
                mAnchorPending = true;
            }
        }
    }

    private View getAnchor() {
        // A parent that is not a View, such as a view root, makes this view its own anchor.
        return getParent() instanceof View ? (View) getParent() : this;
    }

    private void anchorController() {
        mAnchorPending = false;
        mMediaController.setAnchorView(getAnchor());
        // The controller stays disabled until prepared, and onPrepared enables it.
        mMediaController.setEnabled(isInPlaybackState());
        if (isPlaying()) {
            mMediaController.showLoadIndicator(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAnchorPending) {
            anchorController();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        IMediaController controller = mMediaController;
        // While the anchor is pending, keys skip the controller and take this view's normal
        // handling.
        if (controller != null && !mAnchorPending && controller.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void scheduleTick() {
        mHandler.removeCallbacks(mTick);
        // The first tick comes one TICK_INTERVAL (1000 ms) after start, not at once.
        mHandler.postDelayed(mTick, TICK_INTERVAL);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // A tick queued before a pause or the end does nothing and ends the chain.
            if (!isPlaying()) {
                return;
            }
            if (mTickListener != null) {
                mTickListener.onTick(VideoView.this, getCurrentPosition(), getDuration());
            }
            // Checked again because the listener may have paused or stopped playback.
            if (isPlaying()) {
                scheduleTick();
            }
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                // The player must not keep a destroyed surface. surfaceCreated hands it the next
                // one.
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    private static boolean isAvailable(Metadata data, int key) {
        // Missing metadata or a missing key counts as allowed; only an explicit false disables it.
        return data == null || !data.has(key) || data.getBoolean(key);
    }

    private class PlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mPrepared = true;
            Metadata data = MediaPlayerInternals.getMetadata(mp, false, false);
            mCanPause = isAvailable(data, Metadata.PAUSE_AVAILABLE);
            mCanSeekBackward = isAvailable(data, Metadata.SEEK_BACKWARD_AVAILABLE);
            mCanSeekForward = isAvailable(data, Metadata.SEEK_FORWARD_AVAILABLE);
            // Applied here because setVolume only stores values while the player is unprepared.
            mp.setVolume(mLeftVolume, mRightVolume);
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            // A resume position is sought first; the seek's completion starts playback.
            if (mSeekWhenPrepared > 0) {
                // Now in playback state, so this seeks, clears mSeekWhenPrepared and marks
                // seeking.
                seekTo(mSeekWhenPrepared);
            } else if (mStartWhenPrepared) {
                start();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Restart and the seek bar pause before seeking; playback goes on from the new place,
            // and only then is the controller told, so it shows the playing state.
            start();
            if (mMediaController != null) {
                mMediaController.setSeeking("NO");
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Told once per start: a seek to the very end may report the end twice.
            if (!mStartWhenPrepared) {
                return;
            }
            // Cleared so a second end report is dropped. Only a new start() arms the next
            // completion.
            mStartWhenPrepared = false;
            mHandler.removeCallbacks(mTick);
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(final MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Playback error " + what + ", " + extra);
            // After an error, state queries return their unprepared defaults until a new open.
            mPrepared = false;
            mStartWhenPrepared = false;
            mHandler.removeCallbacks(mTick);
            if (mMediaController != null) {
                mMediaController.hideControls();
            }
            // The listener is asked only after this view's own state has been reset.
            if (mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra)) {
                return true;
            }
            // Without a window token the view is not attached, so the error is only logged.
            if (getWindowToken() != null) {
                int message = what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                        ? R.string.VideoView_error_text_invalid_progressive_playback
                        : R.string.VideoView_error_text_unknown;
                // The button ends the video as its completion would.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.VideoView_error_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mOnCompletionListener != null) {
                                    mOnCompletionListener.onCompletion(mp);
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
            // Returning true stops MediaPlayer from also calling onCompletion for this error.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mMediaController != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mMediaController.showLoadIndicator(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mMediaController.showLoadIndicator(false);
                }
            }
            // False leaves the info unhandled; it only drives the load indicator.
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferPercentage = percent;
        }
    }
}
