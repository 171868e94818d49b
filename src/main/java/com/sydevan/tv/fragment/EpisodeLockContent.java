/*
 * Shows a lock screen with a message and two buttons; the message and the action button's label
 * come from the arguments set by newInstance. Clicks reach the parent fragment only when it
 * implements Callbacks. The action button reports EVENT_ACTION_2 when there is no valid token, and
 * otherwise opens an upgrade web page through MainActivity. Cancel reports EVENT_BACK, and
 * onDestroyView clears both listeners.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;

public class EpisodeLockContent extends Fragment implements android.view.View.OnClickListener {

	private RelativeLayout mLockContent;

	public static final String ARG_BUTTON_TEXT = "button_text";
	public static final String ARG_MSG = "msg";

	public static EpisodeLockContent newInstance(String msg, String positiveButton) {

		EpisodeLockContent f = new EpisodeLockContent();
		// Capacity 2 matches the two entries put below.
		Bundle newArg = new Bundle(2);
		newArg.putString(ARG_MSG, msg);
		newArg.putString(ARG_BUTTON_TEXT, positiveButton);
		f.setArguments(newArg);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLockContent = (RelativeLayout) inflater.inflate(R.layout.fct_lock_content, container, false);

		TextView textLock = ((TextView) mLockContent.findViewById(R.id.fct_lock_text));
		textLock.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		Button actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_action));
		actionButton.setOnClickListener(this);
		actionButton.setTypeface(TGApp.FACE_ROCKWELL);
		// The action button takes the initial focus, so remote-control navigation starts on it.
		actionButton.requestFocus();
		Button cancelButton = ((Button) mLockContent.findViewById(R.id.fct_lock_cancel));
		cancelButton.setOnClickListener(this);
		cancelButton.setTypeface(TGApp.FACE_ROCKWELL);

		textLock.setText(getArguments().getString(ARG_MSG));
		actionButton.setText(getArguments().getString(ARG_BUTTON_TEXT));

		return mLockContent;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies 20 raw pixels of side padding on every resume, not density-scaled units.
		getView().setPadding(20, 0, 20, 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the listeners and releases the view reference, so this fragment no longer holds
		// the destroyed view.
		Button actionButton = ((Button) mLockContent.findViewById(R.id.fct_lock_action));
		actionButton.setOnClickListener(null);
		Button cancelButton = ((Button) mLockContent.findViewById(R.id.fct_lock_cancel));
		cancelButton.setOnClickListener(null);
		mLockContent = null;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing when the parent fragment does not implement Callbacks, for example
		// when this fragment is added directly to an activity.
		if (getParentFragment() instanceof Callbacks) {
			Callbacks mCallbacks = (Callbacks) getParentFragment();

			switch (v.getId()) {
			case R.id.fct_lock_action:
				// A null or empty token sends EVENT_ACTION_2 with no payload; any other token
				// opens the upgrade page instead.
				if (TextUtils.isEmpty(UserInfo.getValidToken())) {
					mCallbacks.onCallback(Callbacks.EVENT_ACTION_2, 0, 0, null);
				} else {

					((MainActivity) getActivity()).goToURL("http://www.kidsvideo.example/upgrade");
				}
				break;

			case R.id.fct_lock_cancel:
				/* remove the show content and display all content */
				mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, null);
				break;
			}
		}
	}
}
