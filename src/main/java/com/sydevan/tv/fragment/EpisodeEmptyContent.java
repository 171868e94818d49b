/*
 * Displays a single text message in place of an empty episode list. The message travels in the
 * argument bundle under the "msg" key, set by newInstance, and is read back when the view is
 * built. Building the view also asks MainActivity to move focus to the menu, so the host activity
 * must be a MainActivity.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;

/**
 * Shows a message in place of an empty episode list
 */
public class EpisodeEmptyContent extends Fragment {

	public static final String ARG_MSG = "msg";
	private View mEmptyContentLayout;

	/**
	 * Create a new instance of EpisodeEmptyContent, providing "msg" as an argument.
	 */
	public static EpisodeEmptyContent newInstance(String msg) {
		EpisodeEmptyContent f = new EpisodeEmptyContent();
		Bundle argBundle = new Bundle(1);
		argBundle.putString(ARG_MSG, msg);
		f.setArguments(argBundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the emptyContent layout
		mEmptyContentLayout = inflater.inflate(R.layout.fct_empty_content,
				container, false);
		TextView mBoardTextView = (TextView) mEmptyContentLayout
				.findViewById(R.id.fct_empty_content_text);
		mBoardTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mBoardTextView.setText(getArguments().getString(ARG_MSG));
		
		// The background turns to the action color only when the message equals the no-favorites
		// string resource; any other or null message keeps the layout's own background.
		if(TextUtils.equals(getString(R.string.mytg_no_favorites), getArguments().getString(ARG_MSG)) ) 
			mEmptyContentLayout.setBackgroundColor(getResources().getColor(R.color.action));
		
		((MainActivity) getActivity())
				.doAction(MainActivity.REQUEST_FOCUS_MENU);

		return (mEmptyContentLayout);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mEmptyContentLayout = null;
	}
}
