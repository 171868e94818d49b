/*
 * Plays a single video ad from the "adItem1" argument in a VideoView with an ads media controller.
 * Playback starts in onViewCreated and is torn down in onDestroyView. Progress ticks and errors
 * both feed the inherited onLeftBeforeEnd with the whole seconds still to play.
 */
package com.sydevan.tv.fragment.ad;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldanex.video.AdsMediaController;
import com.zaldanex.video.VideoView;
import com.sydevan.tv.R;
import com.sydevan.tv.ads.Ad;
import com.sydevan.tv.app.TGApp;

public class VideoAdBannerFragment extends AdBanerFragment implements 
	VideoView.TickVideoListener, MediaPlayer.OnErrorListener{

	private VideoView mVideoBanerView;
	private Ad mAdItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAdItem = getArguments().getParcelable("adItem1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.fct_dialog_ad_vid,
				container, false);

		mVideoBanerView = (VideoView) mRootView
				.findViewById(R.id.frg_ad_video);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mVideoBanerView.setOnErrorListener(this);
		mVideoBanerView.setTickVideoListener(this);
		// The controller gets the app's custom key settings from TGApp.
		mVideoBanerView.setMediaController(new AdsMediaController (getActivity(), TGApp.getInstance().mCustomKeys));
		mVideoBanerView.setVideoPath(mAdItem.getUrl());
		mVideoBanerView.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mVideoBanerView.setOnErrorListener(null);
		// Listeners are cleared and playback stopped before the view reference is dropped, so no
		// tick or error arrives afterwards.
		mVideoBanerView.stopPlayback();
		mVideoBanerView.setMediaController(null);
		mVideoBanerView.setTickVideoListener(null);
		
		mVideoBanerView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdItem = null;
	}

	@Override
	public void onTick(VideoView videoView, int currentPosition,
			int duration) {
		// Remaining milliseconds become truncated seconds, e.g. duration 30000 at position 12500
		// gives 17500 × 0.001 = 17.5, reported as 17.
		onLeftBeforeEnd((int) ((duration - currentPosition) * 0.001f));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.i("VideoAdBannerFragment", "onError");
		// An error is reported as no time left, and returning true marks the error as handled by
		// this listener.
		onLeftBeforeEnd(0);
		return true;
	}

	
}
