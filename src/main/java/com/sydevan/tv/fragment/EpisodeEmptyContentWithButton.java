/*
 * Displays a message with an action button, or a progress bar in its place, instead of an empty
 * episode list. newInstance stores the message under "msg", and onCreateView shows it, moves focus
 * to the MainActivity menu and starts in the progress state. setVisibleContent switches between
 * the two states. A click on the button sends EVENT_BACK to the parent fragment when that parent
 * implements Callbacks.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;

/**
 * Shows a message with an action button in place of an empty episode list
 */
public class EpisodeEmptyContentWithButton extends Fragment implements
		View.OnClickListener {

	public static final String ARG_MSG = "msg";
	private View mEmptyContentLayout;
	private TextView mBoardTextView;
	private Button mButtonOK;
	private ProgressBar mProgressBar;

	/**
	 * Create a new instance of EpisodeEmptyContentWithButton, providing "msg" as an argument.
	 */
	public static EpisodeEmptyContentWithButton newInstance(String msg) {
		EpisodeEmptyContentWithButton f = new EpisodeEmptyContentWithButton();
		final Bundle argBundle = new Bundle(1);
		argBundle.putString(ARG_MSG, msg);
		f.setArguments(argBundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the list_fragment layout
		mEmptyContentLayout = inflater.inflate(
				R.layout.fct_empty_content_with_button, container, false);
		mBoardTextView = (TextView) mEmptyContentLayout
				.findViewById(R.id.fct_empty_content_text);
		mBoardTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mBoardTextView.setText(getArguments().getString(ARG_MSG));
		
		if(TextUtils.equals(getString(R.string.mytg_no_favorites), getArguments().getString(ARG_MSG)) ) 
			mEmptyContentLayout.setBackgroundColor(getResources().getColor(R.color.action));

		((MainActivity) getActivity())
				.doAction(MainActivity.REQUEST_FOCUS_MENU);

		mButtonOK = (Button) mEmptyContentLayout
				.findViewById(R.id.fct_empty_content_action);
		mButtonOK.setOnClickListener(this);
		mButtonOK.requestFocus();

		mProgressBar = (ProgressBar) mEmptyContentLayout
				.findViewById(R.id.fct_empty_content_progress);
		// Starts in the loading state, with text and button hidden and the progress bar shown,
		// until a caller passes 0 to setVisibleContent.
		setVisibleContent(1);

		return (mEmptyContentLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Adds 20 pixels of horizontal padding each time the fragment resumes; the values are raw
		// pixels, not density-independent units.
		getView().setPadding(20, 0, 20, 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mBoardTextView = null;
		mButtonOK.setOnClickListener(null);
		mButtonOK = null;
		mEmptyContentLayout = null;
	}

	/**
	 * State 0 shows the message and button and gives the button focus. State 1 hides both, keeping
	 * their space with INVISIBLE, and shows the progress bar. Any other id changes nothing, as
	 * does a call before onCreateView or after onDestroyView.
	 */
	public void setVisibleContent(int id) {
		if (mEmptyContentLayout != null && mProgressBar != null)
			switch (id) {
			case 0:
				mBoardTextView.setVisibility(View.VISIBLE);
				mButtonOK.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mButtonOK.requestFocus();
				break;
			case 1:
				mBoardTextView.setVisibility(View.INVISIBLE);
				mButtonOK.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			}
	}

	@Override
	public void onClick(View v) {
		// The callback target is looked up on each click rather than stored; clicks are ignored
		// when the parent does not implement Callbacks.
		if (getParentFragment() instanceof Callbacks) {
			Callbacks mCallbacks = (Callbacks) getParentFragment();

			switch (v.getId()) {
			case R.id.fct_empty_content_action:
				mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, null);
				break;
			}
		}
	}
}
