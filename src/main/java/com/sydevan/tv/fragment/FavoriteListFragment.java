/*
 * Shows the user's favorite episodes in a single-choice list with a description pane, fed by a
 * loader and driven by remote-control keys. newInstance stores a favorites content URI carrying
 * the current token in the arguments, and onCreate hands those arguments to initLoader through a
 * FavoriteMetadataLoaderListener that reports back to onLoadFinished, where the cursor goes into
 * the EpisodeAdapter and the progress bar is hidden. mActivatedPosition is shared by the key
 * handler, onItemSelected, onItem/offItem and restoreActivatedPosition. Clicks and the green key
 * are forwarded to mCallbacks, and a local broadcast returns focus to the list.
 */
package com.sydevan.tv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.adapter.EpisodeAdapter;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.FavoriteMetadataLoaderListener;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

public class FavoriteListFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,FavoriteMetadataLoaderListener.FavoriteReceiver,View.OnKeyListener {
    private final static int LOADER_ID = FavoriteMetadataLoaderListener.FAVORITE_LOADER_ID;
    private View mRootLayout;
    
    private TextView mTitleTextView;
    private ListView mListContentView;
    private ProgressBar mProgressView;
    
    private LinearLayout mDescLayout;
    private TextView mDescTitle;
    private TextView mDescDescription;
    
    /**
     * Kept non-null: it starts as NULL_CALLBACKS and setCallbacks and onDestroy fall back to it,
     * so callers invoke it without checks.
     */
    private Callbacks mCallbacks = Callbacks.NULL_CALLBACKS;
    private EpisodeAdapter mCursorAdapter;
    private FavoriteMetadataLoaderListener mFavoriteMetadataLoaderListener;
    /**
     * Starts as INVALID_POSITION (-1) and is rewritten by key presses, onItem and offItem;
     * onItemSelected and restoreActivatedPosition select this row.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Whether the progress bar has been hidden for the current view; setListShown does nothing
     * when asked for the state it already holds, so this is reset with each new view.
     */
    private boolean mListShown;
    
    public static FavoriteListFragment newInstance() {
    	final FavoriteListFragment f = new FavoriteListFragment();
    	// The token is read once here, so the loader URI carries whatever token was valid when the
    	// fragment was built.
    	final URIHelper.Builder uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_FAVORITE);
    	uriBuilder.addQueryParameter("auth_token", UserInfo.getValidToken());
		final Bundle args = new Bundle();
		args.putParcelable("getfavorites", uriBuilder.build());
		
    	f.setArguments(args);
        return f;
    }
    
    /**
     * Returns this for chaining; null restores the no-op callbacks.
     */
    public Fragment setCallbacks(final Callbacks callbacks) {
        mCallbacks = (callbacks == null ? Callbacks.NULL_CALLBACKS : callbacks);
        return this;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCursorAdapter = new EpisodeAdapter(getActivity(), null);
		mCursorAdapter.setShowFavoriteIcon(false);
		
		mFavoriteMetadataLoaderListener = new FavoriteMetadataLoaderListener(this);
    	// The arguments hold the URI under "getfavorites"; results arrive in onLoadFinished
    	// because the listener was given this fragment as its receiver.
    	getLoaderManager().initLoader(LOADER_ID, getArguments(), mFavoriteMetadataLoaderListener);
    	
    	// A parent fragment that implements Callbacks replaces any callbacks set earlier through
    	// setCallbacks.
    	if (getParentFragment() instanceof Callbacks) {
    		mCallbacks = (Callbacks) getParentFragment();
    	}    	
    	IntentFilter filter = new IntentFilter("com.toongoogles.tv.action.closed.video.fragment");
    	// Registered here and unregistered in onDestroy, so it outlives the view; the receiver
    	// checks for a null list for the time between onDestroyView and onDestroy.
    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshFragmentReciever, filter);
    }
    
    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	((MainActivity)getActivity()).setActivatedShow(new Show("0", "", "", "action", "", "", ""));
		mRootLayout = inflater.inflate(R.layout.fct_episodes_list, container, false);
		
		// Inflating with the container but without attaching gives params built by the container,
		// so this cast expects a FrameLayout parent.
		final FrameLayout.LayoutParams mRootLayoutParams = (FrameLayout.LayoutParams) mRootLayout.getLayoutParams();
		mRootLayoutParams.width  = getResources().getDimensionPixelOffset(R.dimen.mytg_favorite_width);
		mRootLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		mListContentView = (ListView)  mRootLayout.findViewById(R.id.fct_list_episode);
		mProgressView    = (ProgressBar) mRootLayout.findViewById(R.id.fct_progress_list);
		
		mListShown = false;
		if (mListContentView != null) {
			// The footer is added as not selectable, and the key handler bounds moves by the
			// adapter count, so up/down never lands on it.
			mListContentView.addFooterView(inflater.inflate(R.layout.fct_footer_of_toons_list, mListContentView, false), null, false);
			mListContentView.setAdapter(mCursorAdapter);
			mListContentView.setOnItemClickListener(this);
			mListContentView.setOnItemSelectedListener(this);
			mListContentView.setOnKeyListener(this);
			mListContentView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
	        // A transparent selector hides the list's own highlight; the key handler passes the
	        // highlighted row to the adapter through onBeforeToonsSelected.
	        final ShapeDrawable nullSelector = new ShapeDrawable(new RectShape());
	        nullSelector.getPaint().setColor(Color.TRANSPARENT);
			mListContentView.setSelector(nullSelector);
		}
		
        final String title = getString(R.string.mytg_favorites);
        if (!TextUtils.isEmpty(title)) {
        	mTitleTextView = (TextView) mRootLayout.findViewById(R.id.fct_title_list);
        	mTitleTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
        	mTitleTextView.setText(title);
        	mTitleTextView.setVisibility(View.VISIBLE);
        }
		
        refreshListBackground(R.color.action);
        
		mDescLayout = (LinearLayout) mRootLayout.findViewById(R.id.fct_content_description);
		mDescTitle = (TextView) mDescLayout.findViewById(android.R.id.text1);
		mDescDescription = (TextView) mDescLayout.findViewById(android.R.id.text2);
		mDescTitle.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mDescDescription.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		
		mDescDescription.setMovementMethod(new ScrollingMovementMethod());

		return mRootLayout;
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Redraws the rows from the current cursor each time the fragment returns to the
    	// foreground.
    	mCursorAdapter.notifyDataSetChanged();
    	((MainActivity)getActivity()).setVisibleAddFavorites(true);
    	mListContentView.requestFocus();
    }

    @Override
    public void onPause() {
    	super.onPause();
    	
    	((MainActivity)getActivity()).setVisibleAddFavorites(false);
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	mListShown = false;
    	
		// The adapter is only detached, not dropped: it was made in onCreate and is attached again
		// when the view is recreated.
		if (mListContentView != null) {
			mListContentView.setOnItemClickListener(null);
			mListContentView.setOnItemSelectedListener(null);
			mListContentView.setOnKeyListener(null);
			mListContentView.setAdapter(null);
			mListContentView = null;
		}
		mProgressView = null;
		mRootLayout = null;
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshFragmentReciever);
		
    	mCallbacks = Callbacks.NULL_CALLBACKS;
		// The loader is destroyed before the listener is told to forget and released, so no
		// further results are expected.
		getLoaderManager().destroyLoader(LOADER_ID);
		mFavoriteMetadataLoaderListener.forget();
		mFavoriteMetadataLoaderListener = null;
	}
    
	/**
	 * INVALID_POSITION unchecks the previously activated row instead of checking a new one; e.g.
	 * with mActivatedPosition 3, onItem(-1) unchecks row 3 and stores -1.
	 */
	public void onItem(int position) {
		if (mListContentView != null) {
			if (position == ListView.INVALID_POSITION) {
				mListContentView.setItemChecked(mActivatedPosition, false);
			} else {
				mListContentView.setItemChecked(position, true);
			}
		}
		mActivatedPosition = position;
	}
	public void offItem(int position) {
		mActivatedPosition = position;
		if (mListContentView != null) {
			mListContentView.setItemChecked(mActivatedPosition, false);
		}
	}
	
	/**
	 * setBackgroundResource can replace the view's padding with the drawable's own, so the four
	 * paddings are saved first and reapplied.
	 */
	private void refreshListBackground(int bacgroundId){
    	if (mRootLayout != null) {
	    	final int right = mRootLayout.getPaddingRight();
	    	final int bottom = mRootLayout.getPaddingBottom();
	    	final int top = mRootLayout.getPaddingTop();
	    	final int left = mRootLayout.getPaddingLeft();	    	
	    	mRootLayout.setBackgroundResource(bacgroundId);
	    	mRootLayout.setPadding(left, top, right, bottom);
    	}
    }
	
    public void setListShown(final boolean shown) {
        setListShown(shown, true);
    }
    
    public void setListShownNoAnimation(final boolean shown) {
        setListShown(shown, false);
    }

    /**
     * Only the progress bar changes; with animate it fades out or in, otherwise any running
     * animation is cleared before the visibility switch.
     */
    private void setListShown(final boolean shown, final boolean animate) {
    	if (mListShown != shown && mListContentView != null && mProgressView != null) {
    		mListShown = shown;
    		if (shown) {
    			if (animate) {
    				mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
    			} else {
    				mProgressView.clearAnimation();
    			}
    			mProgressView.setVisibility(View.GONE);
    		} else {
    			if (animate) {
    				mProgressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    			} else {
    				mProgressView.clearAnimation();
    			}
    			mProgressView.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Getting the item moves the adapter's cursor to that row, from which the Episode is read;
		// the row is unchecked and EVENT_ACTION_GO sent only if the user may watch the episode.
		final Episode mEpisode = new Episode((Cursor) mCursorAdapter.getItem(position));
		if (UserInfo.getUserInfoItem().canShowEpisodes(mEpisode, getActivity())) {
			offItem(position);
			mCallbacks.onCallback(Callbacks.EVENT_ACTION_GO, 0, position, mEpisode);
		}
	}
	
	BroadcastReceiver refreshFragmentReciever = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mListContentView != null) {
				mListContentView.requestFocus();
			}
		}
		
	};
	
	public void restoreActivatedPosition() {
		mListContentView.requestFocus();
		// Needs a live view; with mActivatedPosition still -1 no earlier row is selected.
		mListContentView.setSelection(mActivatedPosition);
	}

	@Override
	public void onLoadFinished(Cursor cursor) {
		if (mCursorAdapter != null) {
			mCursorAdapter.swapCursor(cursor);
		}
		// A cursor with one column or fewer is not treated as a result, leaving the progress bar
		// shown; an empty result raises EVENT_EMPTY_CONTENT with the no-favorites message.
		if (cursor != null && cursor.getColumnCount() > 1) {
			if (cursor.getCount() <= 0) {
				mCallbacks.onCallback(Callbacks.EVENT_EMPTY_CONTENT, R.string.mytg_no_favorites, 0, null);
			} else {
				restoreActivatedPosition();
			}
			
			// Animates the change only when the fragment is resumed.
			setListShown(true, isResumed());
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// The custom "green" entry must hold a numeric string, since it is parsed on every key
			// down that is neither PROG_GREEN nor F; this branch leaves handled false, so the list
			// still sees the key.
			if (keyCode == KeyEvent.KEYCODE_PROG_GREEN || keyCode == KeyEvent.KEYCODE_F || keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("green"))) {
				mActivatedPosition = mListContentView.getSelectedItemPosition();
				if (mActivatedPosition != ListView.INVALID_POSITION) {
					final Episode mEpisode = new Episode((Cursor) mCursorAdapter.getItem(mActivatedPosition));
					mCallbacks.onCallback(Callbacks.EVENT_ACTION_4, 0, mActivatedPosition, mEpisode);
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// Moves one row up or down within 0..count-1; e.g. at row 0, UP gives -1, which is
				// rejected, but the key is still consumed so the list does not move on its own.
				final int newPos = mListContentView.getSelectedItemPosition() - 1;
				if (newPos >= 0 && newPos < mCursorAdapter.getCount()) {
					onBeforeToonsSelected(newPos);
					mActivatedPosition = newPos;
					mListContentView.setSelection(mActivatedPosition);
				}
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				final int newPos = mListContentView.getSelectedItemPosition() + 1;
				if (newPos >= 0 && newPos < mCursorAdapter.getCount()) {
					onBeforeToonsSelected(newPos);
					mActivatedPosition = newPos;
					mListContentView.setSelection(mActivatedPosition);
				}
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Activates the current row, or row 0 if none, and moves focus to the description,
				// which scrolls through its ScrollingMovementMethod.
				onItem((mActivatedPosition < 0) ? 0 : mActivatedPosition);
				mDescDescription.requestFocus();
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK || keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("back"))) {
				((MainActivity)getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);				
				// Clears the adapter's highlight once focus goes back to the menu.
				mCursorAdapter.setSelectedItemPosition(ListView.INVALID_POSITION);
				handled = true;
			}
		}
		return handled;
	}
	
	/**
	 * Overridable hook called before each up/down move; by default it marks the new row in the
	 * adapter.
	 */
	protected void onBeforeToonsSelected(int newPos) {
		mCursorAdapter.setSelectedItemPosition(newPos);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Snaps the selection back to mActivatedPosition, so the list follows the key handler's
		// position, then fills the description from the row's ViewHolder tag, or hides it for an
		// invalid position.
		mListContentView.setSelection(mActivatedPosition);
		if (position > ListView.INVALID_POSITION) {
			mDescLayout.setVisibility(View.VISIBLE);
			final Object tagView = view.getTag();
			if (tagView instanceof EpisodeAdapter.ViewHolder) {
				EpisodeAdapter.ViewHolder viewHolder = (EpisodeAdapter.ViewHolder) tagView;
				mDescDescription.scrollTo(0, 0);
				mDescDescription.setText(viewHolder.mDescription);
				mDescTitle.setText(viewHolder.mTitle);
				mDescTitle.setTextColor(viewHolder.mColor);
			}
		} else {
			mDescLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
