/*
 * Plays one episode at a time in a fragment, with ads from AdditionalProvider placed around it:
 * preroll before the player is set up, midroll at given seconds during playback, and postroll on
 * completion followed by a suggested-episode dialog. onActivityCreated rebuilds the Episode from
 * the arguments and calls showEpisode, which either waits for onAdsReceive or goes straight to
 * setUpVideoView. Controller buttons save progress through Watcher and ask EpisodeVideoManager for
 * another episode, whose reply in reciveInfo restarts the same path. The ad dialog reference, the
 * postroll flag and the suggestion data are shared between these callbacks. Closing pops this
 * fragment off the back stack, and onDetach then broadcasts ACTION_CLOSED_VIDEO_FRAGMENT.
 */
package com.sydevan.tv.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaldanex.video.MediaController;
import com.zaldanex.video.VideoView;
import com.sydevan.tv.R;
import com.sydevan.tv.ads.AdZone;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.ad.AdContentDialogFragment;
import com.sydevan.tv.fragment.ad.SuggestedDialogFragment;
import com.sydevan.tv.provider.AdditionalProvider;
import com.sydevan.tv.provider.SuggestedData;
import com.sydevan.tv.util.DialogFactory;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.EpisodeVideoManager;
import com.sydevan.tv.util.EpisodeVideoManager.EpisodeInfoReceiver;
import com.sydevan.tv.util.FlurryWrapper;
import com.sydevan.tv.util.HttpAdsLoaderTask;
import com.sydevan.tv.util.HttpFinishViewLoaderTask;
import com.sydevan.tv.util.Watcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as the listener for the controller, the episode manager, the player, both HTTP loaders, the
 * ad and suggestion dialogs and the link dialogs, so every step of playback returns to one of its
 * methods.
 */
public class VideoFragment extends Fragment implements MediaController.OnClickListener,
        EpisodeVideoManager.EpisodeInfoReceiver, MediaPlayer.OnCompletionListener, HttpAdsLoaderTask.HttpAdsListener,
        AdContentDialogFragment.AdZoneContentListener, VideoView.TickVideoListener,
        HttpFinishViewLoaderTask.HttpFinishViewListener, SuggestedDialogFragment.SuggestedListener,
        DialogFactory.DialogListener {
    public static final int      RESULT_CODE_SHOW_SUGGESTED_EPISODE = 1;
    public static final int      RESULT_CODE_SHOW_REDIRECT_LINK     = 2;
    private VideoView            mVideoView;
    private EpisodeVideoManager  mVideoInfo;
    private MediaController      mMediaController;
    private Episode          mEpisodeInfo;
    private AdContentDialogFragment mAdDialogFragment;
    /**
     * Set only in onPause while a video is playing; onResume reads it to choose between restarting
     * from the saved position and a plain start().
     */
    private boolean              isScreenOn;
    /**
     * These three lists are filled by onAdsReceive and may be null when the ad map lacks the key;
     * entries in the midroll list are removed as onTick plays them.
     */
    private ArrayList<AdZone>    mPrerollAdZoneList;
    private ArrayList<AdZone>    mMidrollAdZoneList;
    private ArrayList<AdZone>    mPostrollAdZoneList;
    /**
     * Filled by onSuggestedReceive and read by showSuggestion and onDialogContinueWatching.
     */
    private SuggestedData        mSuggestedData;
    /**
     * True from onCompletion, while postroll ads play, until onDialogEnd receives POSTROLL.
     */
    private boolean              mIsShowingPostrollAds;
    /**
     * Kept from onCreateView so setUpVideoView can find the VideoView inside it.
     */
    private View root;
    /**
     * Read from the "slogan" argument and copied onto the suggestion data before it is shown.
     */
    private String mShowSlogan;
    /**
     * These three strings serve both as keys into the ad map from onAdsReceive and as the type
     * handed to the ad dialog and matched in onDialogEnd.
     */
    public static final String PREROLL = "pre_roll";

    public static final String MIDROLL = "mid_roll";

    public static final String POSTROLL = "post_roll";
    /**
     * Created lazily by navigate or isExternalLink; it casts the host activity to MainActivity, so
     * the fragment must be hosted by one.
     */
    private MainRedirectionEngine mRedirectionEngine;
    /**
     * Registered in onStart and unregistered in onStop, so it only reacts while the fragment is
     * started.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A connected network only produces a log line, and only for Wi-Fi; other connected
            // types do nothing.
            if (currentNetworkInfo.isConnected()) {
                if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d("Connection", "Network type: " + currentNetworkInfo.getTypeName() + " Network subtype: "
                            + currentNetworkInfo.getSubtypeName());
                }
            } else {
                Log.e("Connection", "Network connection lost");
                // On loss, progress is saved and sent, and the player is torn down; the fragment
                // itself stays on screen.
                closeVideos();
            }
        }
    };
    
    public interface LinkRedirect{
        void goToLink(String clickUrl);
    }
    
    /**
     * Sent through LocalBroadcastManager from onDetach, so only receivers registered with the
     * local manager get it.
     */
    public static final String ACTION_CLOSED_VIDEO_FRAGMENT = "com.toongoogles.tv.action.closed.video.fragment";

    /**
     * The episode's bundle plus the slogan becomes the arguments, and onActivityCreated reads both
     * back.
     */
    public static VideoFragment newInstance(Episode episode, String slogan) {
        VideoFragment f = new VideoFragment();

        Bundle extras = episode.getBundle();
        extras.putString("slogan", slogan);
        f.setArguments(extras);
                
        return f;
    }


    public static void startEpisodeVideoFragment(FragmentActivity context, Episode episode, String slogan) {

        // Create fragment and give it an argument for the selected episode
        Fragment newFragment = newInstance(episode, slogan);
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fct_main_view view with this
        // fragment,
        // and add the transaction to the back stack so the user can navigate
        // back
        transaction.replace(R.id.fct_main_view, newFragment, "");
        // This back-stack entry is what closeVideoFragment pops.
        transaction.addToBackStack("VideoFragment");
        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.tg_video_layout, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If arguments were passed to this Fragment, show the episode they describe.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Rebuilds the episode from the same bundle form that Episode.getBundle produced in
            // newInstance.
            mEpisodeInfo = new Episode(bundle);
            mShowSlogan = bundle.getString("slogan");
            Log.i("VideoFragment", "VideoUrl: " + mEpisodeInfo.videoURL);
            showEpisode();
        }
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * closeAll runs first so any player from a previous episode is released before the next one
	 * starts. With ads, the dialog is opened with null zones while the manifest loads;
	 * onAdsReceive then plays the preroll into it or sets up the video.
	 */
	private void showEpisode() {
		closeAll();
        // Check if there are any Ad Zones available for this video
		if (mEpisodeInfo.hasAds) {
            // If there are Ad Zones, create and show Ad Dialog
            if (mAdDialogFragment == null) {
                mAdDialogFragment = AdContentDialogFragment.showAdZones(getActivity(), this, null, null,
                        mEpisodeInfo.episodeId);
			}
            // making a Service Call to get the Ad Manifest
            AdditionalProvider.requestAds(mEpisodeInfo.episodeId, this);
		} else {
			setUpVideoView();
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens if the player was never set up, for example while preroll ads are still
        // showing.
        if (mVideoView != null) {
            if (!mVideoView.isPlaying()) {
                if (isScreenOn) {
                    mVideoView.startNewVideo(mEpisodeInfo.getVideoURL(), mEpisodeInfo.showName, mEpisodeInfo.name,
                            mEpisodeInfo.lastWatched, TGApp.getInstance().mCustomKeys);
                } else {
                    mVideoView.start();
                }
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                isScreenOn = powerManager.isScreenOn();
                // With the screen on, remember the position and stop; with it off, just pause.
                if (isScreenOn) {
                    // The position is saved in whole seconds, as a string, in the same form that
                    // startNewVideo receives in onResume. With the screen off, isScreenOn is false
                    // and the plain pause is resumed with start() instead.
                    saveVideoInfo(false);
    			    mVideoView.stopPlayback();
                } else {
                    mVideoView.pause();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    	FlurryWrapper.onStartSession(getActivity());
        // Registered here and unregistered in onStop, which also saves progress and tears down the
        // player.
        getActivity().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryWrapper.onEndSession(getActivity());
        // Must pair with the registration in onStart, or the receiver would stay registered after
        // the fragment stops.
        getActivity().unregisterReceiver(mConnReceiver);
        closeVideos();
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The fragment is removed as completion listener before the player reference is dropped.
		if (mVideoView != null) {
			mVideoView.setOnCompletionListener(null);
			mVideoView = null;
		}
		mVideoInfo = null;
		mMediaController = null;
        mEpisodeInfo = null;
		mAdDialogFragment = null;
	}
	


	/**
	 * Setup video View
	 */

    private final void setUpVideoView() {
        if (mEpisodeInfo != null) {
            int idItem = Integer.valueOf(mEpisodeInfo.episodeId);
            if (TextUtils.isEmpty(UserInfo.getValidToken()) || (Watcher.getInfo(idItem) == 0)
                    || (Watcher.getInfo(idItem) == -1 && TextUtils.equals("0", mEpisodeInfo.lastWatched))) {
                mEpisodeInfo.lastWatched = "0";
            } else {
                if (Watcher.getInfo(idItem) > 0) {
                    mEpisodeInfo.lastWatched = Integer.toString(Watcher.getInfo(idItem));
                }
            }

            // A new manager is made for each setup; closeAll calls forgot on the old one.
            mVideoInfo = new EpisodeVideoManager(this, getActivity().getSupportLoaderManager());
            mVideoView = (VideoView) root.findViewById(R.id.tg_videoView);

            mVideoView.setVisibility(View.VISIBLE);
            // Tick callback used to show midroll ads.
            if (mEpisodeInfo.hasAds) {
                // Without ads there are no midroll zones, so no tick listener is attached.
                mVideoView.setTickVideoListener(this);
            }

            mVideoView.setOnCompletionListener(this);

            mMediaController = new MediaController(getActivity(), TGApp.getInstance().mCustomKeys,
                    TGApp.getInstance().getResources().getString(R.string.partnerName));
            mMediaController.setMediaButtonListener(this);
            mVideoView.setMediaController(mMediaController);
            startVideo();
        }
    }

	private void startVideo() {
		mVideoView.startNewVideo(mEpisodeInfo.getVideoURL(), mEpisodeInfo.showName, mEpisodeInfo.name,
				mEpisodeInfo.lastWatched, TGApp.getInstance().mCustomKeys);
		// The index is zero-based, so the event gets index + 1; index 0 is logged as 1.
		FlurryWrapper.logEventPlayingVideo(mEpisodeInfo.getVideoURL(), (mEpisodeInfo.episodeIndex + 1));
	}
	
	/**
	 * Undoes setUpVideoView: stops the player, detaches every listener, hides the view and drops
	 * the references. A second call does nothing, since each part checks for null first.
	 */
	private void closeAll() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.setMediaController(null);
            mVideoView.setOnCompletionListener(null);
            mVideoView.setTickVideoListener(null);
            mVideoView.setVisibility(View.INVISIBLE);
            mVideoView = null;
        }
        if (mVideoInfo != null) {
            mVideoInfo.forgot();
            mVideoInfo = null;
        }
        mMediaController = null;
    }

    /**
     * Stores the current position of the episode.
     * @param sendData whether to also send the watch info
     */

	private void saveVideoInfo(boolean sendData) {
		if ((mVideoView != null) && (mEpisodeInfo != null)) {
			// A stopped or unprepared player has no position (its duration is -1), so the saved
			// lastWatched stays, as onPause kept it.
			if (mVideoView.getDuration() >= 0) {
				// Adding 1 before the integer division turns 59,999 ms into 60 s, while 61,500 ms
				// becomes 61 s.
				int positionSecond = (mVideoView.getCurrentPosition() + 1) / 1000;
				int durationSecond = (mVideoView.getDuration() + 1) / 1000;

				// Watcher keeps the duration and position in seconds under the numeric episode id,
				// which setUpVideoView reads back.
				Watcher.setInfo(Integer.valueOf(mEpisodeInfo.episodeId), durationSecond, positionSecond);
				mEpisodeInfo.lastWatched = Integer.toString(positionSecond);
			}
			if (sendData) {
				// reciveInfo does not act on INCREMENT_EPISODE, so its result is ignored.
				mVideoInfo.sendInfo(mEpisodeInfo.getBundle(), EpisodeInfoReceiver.INCREMENT_EPISODE);
			}
		}
	}

	@Override
	public void onClick(int id) {

		if (id == MediaController.ACTION_BACKWARD) {
			mVideoView.getMediaController().setEnabled(false);
			((MediaController) mVideoView.getMediaController()).resetHandler();
			showToastNotification(getString(R.string.tg_toast_previous_episode));
			// saveVideoInfo(true) first sends INCREMENT_EPISODE, before the navigation request on
			// the next line.
			saveVideoInfo(true);
			mVideoInfo.sendInfo(mEpisodeInfo.getBundle(), EpisodeInfoReceiver.PREVIOUS_EPISODE);

			FlurryWrapper.logEvent("Selected Previous Video");
        } else if (id == MediaController.ACTION_FORWARD) {
            mVideoView.getMediaController().setEnabled(false);
            ((MediaController) mVideoView.getMediaController()).resetHandler();
            showToastNotification(getString(R.string.tg_toast_next_episode));
            saveVideoInfo(true);
            mVideoInfo.sendInfo(mEpisodeInfo.getBundle(), EpisodeInfoReceiver.NEXT_EPISODE);

			FlurryWrapper.logEvent("Selected Next Video");
        } else if (id == MediaController.ACTION_JUMP) {
            mVideoView.getMediaController().setEnabled(false);
            ((MediaController) mVideoView.getMediaController()).resetHandler();
            showToastNotification(getString(R.string.tg_toast_jump_episode));
            saveVideoInfo(true);
			mVideoInfo.sendInfo(mEpisodeInfo.getBundle(), EpisodeInfoReceiver.JUMP_EPISODE);

			FlurryWrapper.logEvent("Selected Jump!");
        } else if (id == MediaController.ACTION_CANCEL) {
            FlurryWrapper.logEvent("Video playback cancelled by user");
            // Cancel and done both save and send the progress, tear down the player and pop the
            // fragment.
            saveVideoInfo(true);
            closeAll();
            closeVideoFragment();
        } else if (id == MediaController.ACTION_DONE) {
            saveVideoInfo(true);
            closeAll();
            closeVideoFragment();
        } else if (id == MediaController.ACTION_PLAY_PAUSE) {

        } else if (id == MediaController.ACTION_SEEK_BAR) {

        } else if (id == MediaController.ACTION_RESTART) {

        }

    }

    /**
     * A null or empty message shows nothing; the application context keeps the toast independent
     * of this fragment's activity.
     */
    private void showToastNotification(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void reciveInfo(Episode episodeInfo, int requestCode) {
        switch (requestCode) {
            case EpisodeInfoReceiver.JUMP_EPISODE:
            case EpisodeInfoReceiver.NEXT_EPISODE:
            case EpisodeInfoReceiver.PREVIOUS_EPISODE:
                // Only next and previous shift the index by one. A jump resets the index to 0.
                int idxAux = 0;
                if (requestCode == EpisodeInfoReceiver.NEXT_EPISODE) {
                    mEpisodeInfo.episodeIndex += 1;
                    idxAux = mEpisodeInfo.episodeIndex;
                } else if (requestCode == EpisodeInfoReceiver.PREVIOUS_EPISODE) {
                    mEpisodeInfo.episodeIndex -= 1;
                    idxAux = mEpisodeInfo.episodeIndex;
                }
                if (episodeInfo == null) {
                    closeVideoFragment();
                    break;
                }
                mEpisodeInfo = episodeInfo;
                mEpisodeInfo.episodeIndex = idxAux;
                // showEpisode tears down the old player and runs the ad or direct setup path for
                // the new episode.
                showEpisode();
                FlurryWrapper.logEventPlayingVideo(mEpisodeInfo.getVideoURL(), (mEpisodeInfo.episodeIndex + 1));
            break;
            default:

        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("VideoFragment", "onCompletion");
        mEpisodeInfo.lastWatched = mEpisodeInfo.duration;
        // The suggestion is shown only after postroll ads end: while this flag is set, a
        // suggestion that arrives waits for onDialogEnd.
        mIsShowingPostrollAds = tryToPlayAdZones(mPostrollAdZoneList, POSTROLL);
        AdditionalProvider.requestFinishView(mEpisodeInfo, this);
    }

    @Override
    public void onSuggestedReceive(SuggestedData suggestedData, Uri uri) {
        if (suggestedData == null) {
            closeVideoFragment();
        } else {
            mSuggestedData = suggestedData;
            mSuggestedData.slogan = mShowSlogan;
            if (!mIsShowingPostrollAds) {
                showSuggestion();
            }
        }
    }

    @Override
    public void onAdsReceive(Map<String, ArrayList<AdZone>> ads, Uri uri) {
        mPrerollAdZoneList = ads.get(PREROLL);

        mMidrollAdZoneList = ads.get(MIDROLL);

        mPostrollAdZoneList = ads.get(POSTROLL);
        if (!tryToPlayAdZones(mPrerollAdZoneList, PREROLL)) {
            // no preroll ad. setup video
            setUpVideoView();
        }
    }

    /**
     * Return true if the ad was showing
     * 
     * @param adZonesList ad zones to play
     * @param typeAdZones type of the ad zones
     * @return
     */
    private final boolean tryToPlayAdZones(ArrayList<AdZone> adZonesList, String typeAdZones) {
        // Returns false only for a null or empty list. An open dialog is reused through playAd;
        // otherwise a new one is shown with the zones and type.
        boolean ret = true;

        if (adZonesList != null && adZonesList.size() > 0) {
            // If there are Ad Zones, show Ad dialog
            if (mAdDialogFragment != null) {
                mAdDialogFragment.playAd(adZonesList, typeAdZones);
            } else {
                mAdDialogFragment = AdContentDialogFragment.showAdZones(getActivity(), this, adZonesList, typeAdZones,
                        mEpisodeInfo.episodeId);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onDialogCancel() {
        // Cancelling any ad dialog ends the whole video screen, not just the ad.
        closeVideoFragment();
    }

    @Override
    public void onDialogEnd(String type) {
        // Cleared so the next tryToPlayAdZones opens a new dialog instead of reusing the finished
        // one.
        mAdDialogFragment = null;
        if (PREROLL.equals(type)) {
            setUpVideoView();
        } else if (MIDROLL.equals(type)) {
            // Resume video.
            if (mVideoView != null) {
                mVideoView.start();
            }
        } else if (POSTROLL.equals(type)) {
            mIsShowingPostrollAds = false;
            showSuggestion();
        }
    }

    /**
     * Opens the suggestion dialog only once postroll ads are done and the data names a next
     * episode; otherwise the fragment closes. If the postroll ends before the suggestion arrives,
     * mSuggestedData is still null and the fragment closes.
     */
    private void showSuggestion() {
        Log.i("VideoFragment", "showSuggestion");
        if (!mIsShowingPostrollAds && mSuggestedData != null && mSuggestedData.mNextEpisode != null) {
            // The player is torn down before the dialog so nothing keeps playing behind it.
            closeAll();
            SuggestedDialogFragment.showSuggested(getActivity(), mSuggestedData, this);
        } else {
            closeVideoFragment();
        }
    }

    @Override
    public void onTick(VideoView videoView, int timeCurrent, int timeTotal) {
        if (mMidrollAdZoneList == null) {
            return;
        }
        if (mMidrollAdZoneList.size() <= 0) {
            return;
        }
        ArrayList<AdZone> currenMidrollAdZones = null;
        int currentSecond = timeCurrent / 1000;
        Iterator<AdZone> iterator = mMidrollAdZoneList.iterator();
        while (iterator.hasNext()) {
            AdZone adZone = iterator.next();
            int adZoneSeek = adZone.getSeek();
            if (adZoneSeek <= currentSecond && currentSecond <= (adZoneSeek + 1)) {
                if (currenMidrollAdZones == null) {
                    currenMidrollAdZones = new ArrayList<AdZone>(3);
                }
                currenMidrollAdZones.add(adZone);
                // Remove the mid roll ad that is being shown, from the list
                // so that we don't show it again.
                iterator.remove();
            }
        }

        if (tryToPlayAdZones(currenMidrollAdZones, MIDROLL)) {
            Log.i("VideoFragment", "Video Pause");
            // The pause is posted on the main looper 500 ms later, after the ad dialog has been
            // asked to play; onDialogEnd resumes playback.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    videoView.pause();
                }
            }, 500);
        }
    }

    /**
     * Shared by onStop and the connection receiver: progress is saved and sent before the player
     * is released.
     */
    private void closeVideos() {
        saveVideoInfo(true);
        closeAll();
    }

    @Override
    public void onDialogContinueWatching() {
        if ((mSuggestedData == null) || (!mSuggestedData.isSuccess)) {
            closeVideoFragment();
        } else {
            mEpisodeInfo = mSuggestedData.mNextEpisode;
            showEpisode();
        }
    }

    @Override
    public void onDialogWatchAgain() {
        // Resetting Watcher to 0 makes setUpVideoView take its "0" branch, so the episode plays
        // from the start.
        mEpisodeInfo.lastWatched = "0";
        Watcher.setInfo(Integer.valueOf(mEpisodeInfo.episodeId), 0, 0);
        showEpisode();
    }
    
    /**
     * Holds the last clicked link until onDetach, where a link that is not external is opened
     * after the fragment is gone.
     */
    private String mClickUrl=null;
    
    @Override
    public void onDialogClickUrl(String sClickUrl) {
        mClickUrl = sClickUrl;
        showRedirectLink(mClickUrl);
    }

    public boolean navigate(String redirectionUrl, String parentMediaId) {
        if (mRedirectionEngine == null) {
            mRedirectionEngine = new MainRedirectionEngine(((MainActivity) this.getActivity()));
        }

        return mRedirectionEngine.navigate(redirectionUrl, parentMediaId);
    }

    public boolean isExternalLink(String redirectionUrl) {
        if (mRedirectionEngine == null) {
            mRedirectionEngine = new MainRedirectionEngine(((MainActivity) this.getActivity()));
        }

        return mRedirectionEngine.isExternalLink(redirectionUrl);

    }

    /**
     * An external link shows a not-available dialog if links are disabled, or else a warning
     * dialog; if that warning is still showing after 5000 ms, it is dismissed and the link is
     * opened. A link that is not external closes the fragment, and onDetach opens it.
     */
    public void showRedirectLink(final String redirectionUrl) {
        if (this.isExternalLink(redirectionUrl)) {
            if (UserInfo.getUserInfoItem().isDisableLinks()) {
                DialogFactory.createDialogExternalLinkNotAvailable(getActivity());
            } else {
                final AlertDialog alertDialog = DialogFactory.createDialogExternalLinkWarning(getActivity(), this, redirectionUrl);

                getActivity().getWindow().getDecorView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                            navigate(redirectionUrl, null);
                        }
                    }
                }, 5000);
            }
        } else {
            closeVideoFragment();
        }
    }


    @Override
    public void onDialogButtonClick(DialogInterface dialog, int which, Object obj) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            closeVideoFragment();
            navigate((String) obj, null);
            break;
        default:
            break;
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (mClickUrl != null && !isExternalLink(mClickUrl)) {
        	navigate(mClickUrl, null);
        	mClickUrl= null;
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_CLOSED_VIDEO_FRAGMENT));
    }

    /**
	 * Closes video fragment
	 */
	private void closeVideoFragment() {
		if (mAdDialogFragment != null) {
			mAdDialogFragment.dismiss();
			mAdDialogFragment = null;
		}

		FragmentManager fm = getFragmentManager();
		if (fm == null) {
			Log.w("VideoFragment", "FragmentManager == null");
			return;
		}
		Fragment f = fm.findFragmentById(R.id.fct_main_view);
		if ((f != null) && (f instanceof VideoFragment)) {
			getFragmentManager().popBackStackImmediate();
		}
	}
}
