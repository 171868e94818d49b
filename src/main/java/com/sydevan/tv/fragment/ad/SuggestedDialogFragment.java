/*
 * A dialog shown when an episode ends. It shows the next episode's title, description, thumbnail
 * and slogan, plus an optional child list of suggested shows, and counts down from 10 before
 * closing itself. The static showSuggested sets the data and a VideoFragment listener before the
 * dialog is shown. onCreateView starts a CloseTask, which re-posts itself on the countdown
 * TextView every second until it dismisses the dialog or onDestroyView cancels it. Button clicks,
 * cancel and timeout all dismiss the dialog and report to the listener, which onDestroy resets to
 * a no-op.
 */
package com.sydevan.tv.fragment.ad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.activity.VideoFragment;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.fragment.SuggestedShowListFragment;
import com.sydevan.tv.provider.SuggestedData;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SuggestedDialogFragment extends DialogFragment implements
		View.OnClickListener, SuggestedShowListFragment.SuggestedShowListener {

	private static final String TAG = "SuggestedDialogFragment";

	private SuggestedData mSuggestedData;
	private TextView mCountdownTextView;
	private Button mContinueButton;
	private Button mWatchButton;
	private Button mReturnButton;
	private CloseTask mCloseTask;
	/**
	 * Starts as the no-op listener, so callbacks never need a null check, including before
	 * showSuggested has set one.
	 */
	private SuggestedListener mListener = SuggestedListener.NULL;

	/**
	 * The data and listener go straight into fields rather than arguments, so they must be set
	 * here before show() triggers onCreate and onCreateView, which read mSuggestedData.
	 */
	public static SuggestedDialogFragment showSuggested(
			FragmentActivity activity, SuggestedData data,
			VideoFragment videoFrg) {

		SuggestedDialogFragment frg = (SuggestedDialogFragment) Fragment
				.instantiate(activity,
						SuggestedDialogFragment.class.getName());
		frg.mSuggestedData = data;
		frg.mListener = videoFrg;
		frg.show(activity.getSupportFragmentManager(), TAG);

		return frg;
	}

	public SuggestedDialogFragment() {
		// Retaining the instance keeps the fields set by showSuggested across configuration
		// changes; a fragment re-created through the no-arg constructor would have none of them.
		this.setRetainInstance(true);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Called for back or outside-touch cancellation; a plain dismiss() does not reach here,
		// which is why the other exit paths call the listener themselves.
		mListener.onDialogCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, 0);

		// The suggested-shows child list is added only for a non-empty show list. Its category
		// comes from the first show only.
		if (mSuggestedData != null && mSuggestedData.mShows != null
				&& mSuggestedData.mShows.size() > 0) {

			SuggestedShowListFragment sgfrg = (SuggestedShowListFragment) Fragment
					.instantiate(getActivity(),
							SuggestedShowListFragment.class.getName());
			sgfrg.setShows(mSuggestedData.mShows,
					getString(R.string.txt_you_might_also_like),
					mSuggestedData.mShows.get(0).category);
			sgfrg.isListInDialog = true;
			getChildFragmentManager().beginTransaction()
					.replace(R.id.fct_show_list, sgfrg).commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		View rootView = inflater.inflate(
				R.layout.fct_dialog_suggested_content, container, false);
		TextView textView;

		textView = (TextView) rootView.findViewById(R.id.fct_episode_title);
		textView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		textView.setText(mSuggestedData.mNextEpisode.name);

		textView = (TextView) rootView.findViewById(R.id.fct_episode_desc);
		textView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		textView.setText(mSuggestedData.mNextEpisode.description);

		textView = (TextView) rootView.findViewById(R.id.fct_text_up);
		textView.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		mCountdownTextView = (TextView) rootView
				.findViewById(R.id.fct_suggest_countdown);
		mCountdownTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		textView = (TextView) rootView.findViewById(R.id.fct_text_show_slogan);
		textView.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		// Without a slogan the strip is blank on the black overlay color. With one, the color is
		// looked up by the next episode's lower-cased category, e.g. "Drama" gives key "drama".
		if(mSuggestedData.slogan == null){
			textView.setText(null);
			textView.setBackgroundColor(getResources().getColor(R.color.black_overlay));
		}else{
			textView.setText(mSuggestedData.slogan);
			String key = mSuggestedData.mNextEpisode.category.toLowerCase(Locale.getDefault());
			textView.setBackgroundColor(TGApp.mColorsMap.get(key));
		}
		
		mReturnButton = (Button) rootView.findViewById(R.id.fct_button_return);
		mReturnButton.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mReturnButton.setOnClickListener(this);

		mWatchButton = (Button) rootView
				.findViewById(R.id.fct_button_watch_again);
		mWatchButton.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mWatchButton.setOnClickListener(this);

		mContinueButton = (Button) rootView
				.findViewById(R.id.fct_button_continue_watching);
		mContinueButton.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mContinueButton.setOnClickListener(this);
		
		// Focus starts on Continue so the default action is one press away; onResume requests it
		// again.
		mContinueButton.requestFocus();
		
		ImageView videoThumnail = (ImageView) rootView
				.findViewById(R.id.fct_episode_thumb);
		ImageLoader.getInstance().displayImage(
				mSuggestedData.mNextEpisode.thumbnailURL, videoThumnail);

		// The countdown starts only once the view exists, because CloseTask posts through
		// mCountdownTextView.
		mCloseTask = new CloseTask();
		mCloseTask.start(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		setDialogSize();
		// Keep the continue button focused
		mContinueButton.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelling removes any pending post so the task does not run against a destroyed view.
		if (mCloseTask != null) {
			mCloseTask.cancel();
			mCloseTask = null;
		}

		mContinueButton.setOnClickListener(null);
		mWatchButton.setOnClickListener(null);
		mReturnButton.setOnClickListener(null);
	}
	

	/**
	 * Stretches the root view to the full display size by editing its layout params in place. It
	 * needs getView(), so it runs from onResume, after the view is created.
	 */
	private final void setDialogSize() {
		ViewGroup.LayoutParams lp = getView().getLayoutParams();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lp.height = metrics.heightPixels;
		lp.width = metrics.widthPixels;
	}
	
	// Counts down once per second and cancels the dialog when time runs out
	private static class CloseTask implements Runnable {

		/**
		 * start() runs once right away, so the user sees 9 first. After nine more one-second posts
		 * it reaches 0, roughly nine seconds in total.
		 */
		int leftSecod = 10;
		/**
		 * Held weakly so a pending post does not keep the fragment alive.
		 */
		WeakReference<SuggestedDialogFragment> mReference;

		void start(SuggestedDialogFragment dialog) {
			mReference = new WeakReference<SuggestedDialogFragment>(dialog);
			run();
		}

		void cancel() {
			if (mReference != null) {
				SuggestedDialogFragment dialog = mReference.get();
				if (dialog != null)
					dialog.mCountdownTextView.removeCallbacks(this);
				mReference = null;
			}
		}

		@Override
		public void run() {
			if (mReference != null) {
				SuggestedDialogFragment dialog = mReference.get();
				if (dialog != null) {
					leftSecod--;
					// Below zero the task stays in the not-resumed branch, re-checking each second
					// until the dialog is resumed.
					if (leftSecod > 0) {
						dialog.mCountdownTextView.setText(Integer
								.toString(leftSecod));
						dialog.mCountdownTextView.postDelayed(this, DateUtils.SECOND_IN_MILLIS);

					} else if (!dialog.isResumed()) {
						// Time ran out while the app was away: the dialog closes once it is back.
						dialog.mCountdownTextView.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
					} else {
						// dismiss() does not invoke onCancel, so the cancel callback is sent
						// explicitly.
						dialog.dismiss();
						dialog.mListener.onDialogCancel();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses first, then reports the choice by button id; other ids only
		// dismiss.
		dismiss();
		switch (v.getId()) {
		case R.id.fct_button_watch_again:
			mListener.onDialogWatchAgain();
			break;
		case R.id.fct_button_return:
			mListener.onDialogCancel();
			break;
		case R.id.fct_button_continue_watching:
			mListener.onDialogContinueWatching();
			break;
		default:
			break;
		}
	}

	public interface SuggestedListener {

		public void onDialogWatchAgain();

		public void onDialogContinueWatching();

		public void onDialogCancel();

		/**
		 * A shared do-nothing listener used as the default and after destruction.
		 */
		public static SuggestedListener NULL = new SuggestedListener() {

			@Override
			public final void onDialogWatchAgain() {
			}

			@Override
			public final void onDialogContinueWatching() {
			}

			@Override
			public final void onDialogCancel() {
			}
		};

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroyView");
		// Drops the reference to the VideoFragment so later callbacks do nothing.
		mListener = SuggestedListener.NULL;
	}

	@Override
	public void onShowEpisodes(Bundle data) {
		Log.i(TAG, "onShowEpisodes");
		// Pops the back stack before MainActivity opens the suggested episode list, then closes
		// this dialog.
		getFragmentManager().popBackStackImmediate();
		((MainActivity) getActivity()).openSuggestedEpisodeList(data);
		dismiss();
	}

}
