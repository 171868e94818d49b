/*
 * Shows the premium lock screen for one Episode, which is stored in the fragment's arguments and
 * rebuilt from them in onCreate. Each of the three buttons logs an analytics event tagged with the
 * user's state. If the parent fragment implements Callbacks, the button then reports to it. One
 * forwards the episode marked playable, one reports an already-premium claim, and cancel reports
 * going back. A local broadcast receiver lives from onCreate to onDestroy and puts focus back on
 * the lock view when a video screen closes.
 */
package com.sydevan.tv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.FlurryWrapper;

public class EpisodeLockPremiumContent extends Fragment implements android.view.View.OnClickListener {

	/**
	 * Null before the view is created and after it is destroyed; the broadcast receiver checks for
	 * that.
	 */
	private ViewGroup mLockContent;
	/**
	 * Rebuilt from the arguments in onCreate; the first action button changes its premium field.
	 */
	private Episode mEpisode;

	public static EpisodeLockPremiumContent newInstance(Episode item) {

		EpisodeLockPremiumContent f = new EpisodeLockPremiumContent();
		// The episode is kept in the arguments, so a fragment recreated from saved state has it too.
		f.setArguments(item.getBundle());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLockContent = (ViewGroup) inflater.inflate(R.layout.fct_lock_premium_content, container, false);

		TextView textLock = ((TextView) mLockContent.findViewById(R.id.fct_lock_text));
		textLock.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		Button actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_action_1));
		actionButton.setTypeface(TGApp.FACE_ROCKWELL);
		actionButton.setOnClickListener(this);
		// The first action button takes the initial focus, and the same local variable is reused
		// for the other two buttons.
		actionButton.requestFocus();

		actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_action_2));
		actionButton.setTypeface(TGApp.FACE_ROCKWELL);
		actionButton.setOnClickListener(this);

		actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_cancel));
		actionButton.setTypeface(TGApp.FACE_ROCKWELL);
		actionButton.setOnClickListener(this);

		return mLockContent;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies 20 raw pixels of side padding on every resume, not density-scaled units.
		getView().setPadding(20, 0, 20, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each instance, including one the system recreates, rebuilds its own Episode from the
		// arguments here.
		mEpisode = new Episode(getArguments());
		IntentFilter intentFilter = new IntentFilter("com.toongoogles.tv.action.closed.video.fragment");
		// Registered for the whole fragment lifetime rather than only while resumed, so the
		// broadcast can arrive when there is no view, which is why the receiver checks
		// mLockContent.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshFragmentReciever, intentFilter);
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, mirroring the registration in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshFragmentReciever);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Button actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_action_1));
		actionButton.setOnClickListener(null);
		actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_action_2));
		actionButton.setOnClickListener(null);
		actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_cancel));
		actionButton.setOnClickListener(null);
		mLockContent = null;
	}

	@Override
	public void onClick(View v) {
		if (getParentFragment() instanceof Callbacks) {
			Callbacks mCallbacks = (Callbacks) getParentFragment();
			// The user state is read once per click and used as the analytics tag for whichever
			// button was pressed.
			String userState = UserInfo.getUserInfoItem().getUserState();
			switch (v.getId()) {
			case R.id.fct_lock_cancel:
				FlurryWrapper.logEvent("Locked Alert", "User State", userState, "Alert","Cancel");
				mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, null);
				break;

			case R.id.fct_lock_action_1:
				FlurryWrapper.logEvent("Locked Alert", "User State", userState, "Alert","Learn More");
				// Marks the episode non-premium before callback 110 so the receiver treats it as
				// playable.
				mEpisode.premium = "false";
				// The changed episode is the field itself, so the premium flag stays false for
				// later clicks on this fragment.
				mCallbacks.onCallback(Callbacks.EVENT_ACTION_GO, 0, 0, mEpisode);
				break;
			case R.id.fct_lock_action_2:
				FlurryWrapper.logEvent("Locked Alert", "User State", userState, "Alert","I'm Already Premium");
				// The already-premium claim sends EVENT_ACTION_3 with no payload.
				mCallbacks.onCallback(Callbacks.EVENT_ACTION_3, 0, 0, null);
				break;
			}
		}
	}

	BroadcastReceiver refreshFragmentReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLockContent != null) {
				mLockContent.requestFocus();
			}
		}
	};
}
