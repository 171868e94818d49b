/*
 * Shows a cursor-backed list of episodes beside a description panel for the highlighted row, and
 * sends user actions to the parent through mCallbacks. getCursorloader builds the loader. It
 * passes ordering and paging options to the content provider as an encoded URI, and EpisodeAdapter
 * renders the rows that come back. When a row is selected, its title, description and colour are
 * copied from the adapter's view holder into the panel. A click or the green key turns a row into
 * an Episode and reports it. While resumed, the fragment listens for a local broadcast so it can
 * take focus back when a video screen closes.
 */
package com.sydevan.tv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.adapter.EpisodeAdapter;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

public class EpisodeListFragment extends ContentListFragment {

	public static final String ARG_BUNDLE_FOR_EPISODE_LIST = "episode_args";
	/**
	 * Description panel beside the list; it is shown for a valid selection, hidden for none, and
	 * filled from the selected row's view holder.
	 */
	private LinearLayout	mDescLayout;
	private TextView mDescTitle;
	private TextView mDescDescription;

	public static final int EPISODE_LIST_ID = 100100001;

	public static EpisodeListFragment newInstance(Bundle args) {
		Log.i("EpisodeListFragment", "new Instance");

		EpisodeListFragment f = new EpisodeListFragment();
		// Arguments are stored through the superclass's setNewParams rather than setArguments, so
		// how they are kept is defined there.
		f.setNewParams(args);

		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("EpisodeListFragment", "onCreateView");

		super.onViewCreated(view, savedInstanceState);

		// Removes row dividers and pulls the list up by the mytg_margin_top_4 dimension through a
		// negative top margin; the cast requires the list's parent to be a RelativeLayout.
		mListContentView.setDividerHeight(0);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListContentView.getLayoutParams();
		layoutParams.topMargin = -getResources().getDimensionPixelOffset(R.dimen.mytg_margin_top_4);
		
		mDescLayout = (LinearLayout) view.findViewById(R.id.fct_content_description);
		// The panel's title and text use the platform text1 and text2 ids, so
		// fct_content_description must contain views with those ids.
		mDescTitle = (TextView) mDescLayout.findViewById(android.R.id.text1);
		mDescDescription = (TextView) mDescLayout.findViewById(android.R.id.text2);

		mDescTitle.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mDescDescription.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		// Lets a long description scroll inside its fixed-size view; onItemSelected resets the
		// scroll for each new row.
		mDescDescription.setMovementMethod(new ScrollingMovementMethod());

	}

	@Override
	public void onDestroyView() {
		Log.i("EpisodeListFragment", "onDestroyView");

		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("EpisodeListFragment", "onResume");
		// Redraws the rows when the fragment returns and shows the add-to-favorites action, which
		// onPause hides again.
		mCursorAdapter.notifyDataSetChanged();
		((MainActivity) getActivity()).setVisibleAddFavorites(true);
		mListContentView.requestFocus();
		
		IntentFilter intentFilter = new IntentFilter("com.toongoogles.tv.action.closed.video.fragment");
		// Paired with the unregister in onPause, so the receiver only acts while the fragment is
		// resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshFragmentReciever, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshFragmentReciever);
		Log.i("EpisodeListFragment", "onPause");
		((MainActivity) getActivity()).setVisibleAddFavorites(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("EpisodeListFragment", "onItemClick:" + position);

		// Records the clicked row so the right-arrow and left-release key handling act on it
		// later.
		mActivatedPosition = position;
		Episode mEpisode = new Episode((Cursor) mCursorAdapter.getItem(position));
		Show mShow = new Show(mEpisode.showId, mEpisode.showName, mEpisode.showSlogan, mEpisode.category, mEpisode.showThumbnailURL, "0", "0");

		UserInfo.UserInfoItem user = UserInfo.getUserInfoItem();

		// The user check gets a Show built from the episode's show fields, and the episode is
		// reported only when that check returns true.
		if (user.canShowEpisodesByShow(mShow, getActivity()))
			mCallbacks.onCallback(Callbacks.EVENT_ACTION_GO, 0, position, mEpisode);
		return;
	}

	@Override
	public Loader<Cursor> getCursorloader(int idCursor, Bundle bundleCursor) {
		Uri uriRequest = bundleCursor.getParcelable("uri");
		// Options travel as query parameters: order=asc is always added, and start is copied when
		// the bundle has it, so a start of "20" adds start=20 as well.
		URIHelper.Builder uriBuilder = new URIHelper.Builder("tg://param/");
		uriBuilder.addQueryParameter("order", "asc");

		if (bundleCursor != null) {

			if (bundleCursor.containsKey("start"))
				uriBuilder.addQueryParameter("start", bundleCursor.getString("start"));

		}
		// The built URI string is the single selection argument with a null selection, so the
		// provider receives the options as selectionArgs[0].
		String[] selectionArgs = new String[1];
		selectionArgs[0] = uriBuilder.build().toString();

		return new CursorLoader(getActivity(), uriRequest, ToonsProviderMetaData.EpisodeMetaData.COLUMNS, // The
																											// columns
																											// to
																											// return
																											// for
																											// each
																											// row
				null,
				selectionArgs, // query parameters passed as the selection arguments
				null);
	}

	@Override
	public CursorAdapter getNewCursorAdapter() {

		// Created without a cursor; rows appear only once a cursor is given to the adapter.
		return new EpisodeAdapter(getActivity(), null);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Stays false unless the back or green case handles the key; those cases return it
		// directly.
		boolean consumed = false;

		Log.i("EpisodeListFragment", "onKey: " + event.getAction());

		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

				// Activates the recorded row, or row 0 while mActivatedPosition is negative, then
				// moves focus to the description so it can be scrolled.
				onItem(mActivatedPosition < 0 ? 0 : mActivatedPosition);
				/* request focus */
				mDescDescription.requestFocus();
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				/* remove the show content and display all content */
				mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, this);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					|| Integer.parseInt(TGApp.getInstance().mCustomKeys.get("back")) == keyCode) {
				// Back, either the platform key or the app's custom "back" code, is consumed only
				// when the grandparent fragment is a UserContentFragment; otherwise false lets the
				// key reach other handlers.
				if (getParentFragment().getParentFragment() instanceof UserContentFragment) {
					/* remove the show content and display all content */
					mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, this);
					consumed = true;
				}

				return consumed;
			} else if (keyCode == KeyEvent.KEYCODE_F || keyCode == KeyEvent.KEYCODE_PROG_GREEN
					|| Integer.parseInt(TGApp.getInstance().mCustomKeys.get("green")) == keyCode) {
				// Uses the list's current selection rather than the last click, and does nothing
				// when no row is selected.
				mActivatedPosition = mListContentView.getSelectedItemPosition();
				if (mActivatedPosition != AdapterView.INVALID_POSITION) {
					Episode mEpisode = new Episode((Cursor) mCursorAdapter.getItem(mActivatedPosition));
					mCallbacks.onCallback(Callbacks.EVENT_ACTION_4, 0, mActivatedPosition, mEpisode);
					consumed = true;
				}
				return consumed;
			} else {
				// Other key-downs fall out of the switch to super.onKey.
				break;
			}
		case KeyEvent.ACTION_UP:
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				// Releasing left deactivates the recorded row, and the event still continues to
				// super.onKey.
				offItem(mActivatedPosition);
			}
			break;
		default:
			break;
		}

		return super.onKey(v, keyCode, event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		super.onItemSelected(parent, view, position, id);
		Log.i("EpisodeListFragment", "onItemSelected");

		// INVALID_POSITION is -1, so any real index shows the panel; INVISIBLE keeps the panel's
		// layout space when nothing is selected.
		if (position > AdapterView.INVALID_POSITION) {
			mDescLayout.setVisibility(View.VISIBLE);

			Object tagView = view.getTag();

			// Panel text comes from the row view's ViewHolder tag, so a row view without that tag
			// leaves the previous text in place.
			if (tagView instanceof EpisodeAdapter.ViewHolder) {
				EpisodeAdapter.ViewHolder holder = (EpisodeAdapter.ViewHolder) tagView;

				/* scroll the description back to the top */
				mDescDescription.scrollTo(0, 0);

				mDescDescription.setText(holder.mDescription);
				mDescTitle.setText(holder.mTitle);
				mDescTitle.setTextColor(holder.mColor);

				refreshListBackground(holder.mColor);

				// Reports mActivatedPosition, the last clicked row, rather than the newly selected
				// position.
				mCallbacks.onCallback(Callbacks.EVENT_ACTION_5, 0, mActivatedPosition, new Show(holder.mShowId, holder.mShowName, 
						holder.mShowSlogan, holder.mCategory, holder.mShowThumbnailURL, "0", "0"));
			}
		} else {
			mDescLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onBeforeToonsSelected(int newPos) {
		((EpisodeAdapter) mCursorAdapter).setSelectedItemPosition(newPos);
	}
	
	BroadcastReceiver refreshFragmentReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The null check covers a broadcast that arrives while the list view does not exist.
			if (mListContentView != null) {
				mListContentView.requestFocus();
			}
		}
	};

}
