package com.sydevan.tv.fragment;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.provider.TGCursor;

import java.util.Locale;

/**
 * Definisce un elemento generico di displaying di elementi in una TV List.
 * 
 * @note Tutti i fragments che estendono ContentListFragment devono implementare
 *       il compounding di un {@link CursorAdapter} al fine di adattare
 *       l'aggiornamento del conteunto da esibire.
 *       {@link ContentListFragment#getNewCursorAdapter()} ritorna un'istanza
 *       dell'adapter.</br></br> I dati vengono caricati tramite il
 *       {@link CursorLoaderListener}, per cui ogni Fragment deve
 *       implementare il metodo astratto
 *       {@link ContentListFragment#getCursorloader(int, Bundle)}
 */
public abstract class ContentListFragment extends Fragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnKeyListener {

	/** Tag per l'identificazione della classe per i messaggi di log */
	private static final String TAG = "ContentListFragment";
	
	/** Argument keys. */
	public static final String ARG_POSITION = "activated_position",
			ARG_ID = "id", ARG_TITLE = "title", ARG_URI = "uri",
			ARG_MSG_EMPTY_CONTENT = "msg_empty_content",
			ARG_LIMIT = "limit",
			ARG_COLOR = "color";

	protected RelativeLayout mRootLayout;
	protected TextView mTitleTextView;
	protected ListView mListContentView;
	protected CursorAdapter mCursorAdapter; // Adapter for List

	protected int mActivatedPosition; // Posizione Attivata
	protected CursorLoaderListener mCursorLoaderListener; // Listener dell'update dei CursorLoader
	protected Callbacks mCallbacks; 	// È il Fragment interlocutore di riferimento contenitore
	
	private int mPreviousColorBackground;
	private int msgIdForEmptyContent; // id dell'attributo stringa di errore;
	private ProgressBar mProgressView;
	private int idDrowableSelector;
	private boolean mListShown;
	
	private int mMaxItemCount; // The number of all available items
	private int mTotalSelectedItemCount;
	
	
	/** Starts with no activated item and no-op callbacks. */
	public ContentListFragment() {
		// -1 equals ListView.INVALID_POSITION, so nothing is checked and onSaveInstanceState skips
		// the position until an item is activated.
		mActivatedPosition = ListView.INVALID_POSITION;
		// The no-op callbacks let key and loader handlers call mCallbacks before onViewCreated
		// binds the parent fragment, and again after onDestroyView.
		mCallbacks = Callbacks.NULL_CALLBACKS;
		
		// Both counts at 0 keep onScrollToEndOflist from paging until the first non-empty cursor
		// reports real totals.
		mMaxItemCount = 0;
		mTotalSelectedItemCount = 0;
	}
	/**
	 * Setting up the arguments
	 * 
	 * @param newArgs
	 *            argments to set
	 */
	public void setNewParams(Bundle newArgs) {
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle(newArgs);
			setArguments(args);
		} else {
			// The existing Bundle is cleared and refilled rather than replaced, because a
			// Fragment's arguments cannot be set again once it is attached.
			args.clear();
			args.putAll(newArgs);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		mCursorAdapter = getNewCursorAdapter();
		
		msgIdForEmptyContent = getArguments().getInt(ARG_MSG_EMPTY_CONTENT, 0);
		// ARG_ID is used as the loader id; it must be unique among the fragments sharing the
		// parent's LoaderManager, or two lists would share one loader.
		mCursorLoaderListener = new CursorLoaderListener(getArguments().getInt(ARG_ID), this);
		getCursorLoaderManager().initLoader(mCursorLoaderListener.getLoaderId(), getArguments(), mCursorLoaderListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// Inflate the list_fragment layout
		if(this instanceof EpisodeListFragment) {
			Log.i(TAG, "onCreateView Episode Fragment");
			mRootLayout = (RelativeLayout) inflater.inflate(
					R.layout.fct_episodes_list, container, false);
			mListContentView = (ListView) mRootLayout.findViewById(R.id.fct_list_episode);
		} else {
			mRootLayout = (RelativeLayout) inflater.inflate(
					R.layout.fct_shows_list, container, false);
			mListContentView = (ListView) mRootLayout.findViewById(R.id.fct_list);
		}
		// A selector set through setDrowableSelector takes effect only if it was set before this
		// view was created.
		if (idDrowableSelector != 0) {
			mListContentView.setDrawSelectorOnTop(true);
			mListContentView.setSelector(idDrowableSelector);
		} else {
			// Transparent selector
			ShapeDrawable nullSelector = new ShapeDrawable(new RectShape());
			nullSelector.getPaint().setColor(Color.TRANSPARENT);
			mListContentView.setSelector(nullSelector);
		}
		
		mProgressView = (ProgressBar) mRootLayout
				.findViewById(R.id.fct_progress_list);
		
		mListShown = false;
		if (mListContentView != null) {
			// The footer is added before setAdapter, which older ListView versions require. It is
			// not selectable, so D-pad movement stays within the adapter's rows.
			mListContentView.addFooterView(inflater.inflate(
					R.layout.fct_footer_of_toons_list, mListContentView,
					false), null, false);
			mListContentView.setAdapter(mCursorAdapter);
			mListContentView.setOnItemClickListener(this);
			mListContentView.setOnItemSelectedListener(this);
			mListContentView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			mListContentView.setOnKeyListener(this);
		}
		
		String title = getArguments().getString(ARG_TITLE);
		if (!TextUtils.isEmpty(title)) {
			mTitleTextView = (TextView) mRootLayout
					.findViewById(R.id.fct_title_list);
			mTitleTextView.setTypeface(
					TGApp.FACE_ROCKWELLBOLD);
			mTitleTextView.setText(title);

			mTitleTextView.setVisibility(View.VISIBLE);
		}
		return (mRootLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		
		// On resume the host is told the current activation again; it may be -1 when nothing is
		// activated.
		onToonsSelected(mActivatedPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");

		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(ARG_POSITION, mActivatedPosition);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i(TAG, "onViewCreated");

		refreshListBackground(getArguments().getString(ARG_COLOR));
		// Restoring the previously activated item
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(ARG_POSITION))
			onItem(savedInstanceState.getInt(ARG_POSITION));
		// A parent fragment that implements Callbacks is required; hosting this list directly in
		// an Activity throws here.
		if (!(getParentFragment() instanceof Callbacks)) {
			throw new IllegalStateException(
					"ParentFragment must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) getParentFragment();
		
		// If the adapter kept its rows across a view recreation, onLoadFinished may not fire
		// again, so the list is revealed at once.
		if(mCursorAdapter.getCount() > 0) {
			setListShownNoAnimation(true);
		}
	}

	/**
	 * Sostituisce il Drawable statico per muoversi nella ListShot
	 * 
	 * @param resouseId
	 *            drawable resource id; 0 is ignored
	 */
	public void setDrowableSelector(int resouseId) {
		if (resouseId != 0)
			idDrowableSelector = resouseId;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");

		// Resetting the cached color makes the next refreshListBackground repaint the newly
		// inflated root, even when the color is the same.
		mPreviousColorBackground = Color.TRANSPARENT;
		mCallbacks = Callbacks.NULL_CALLBACKS;
		
		mListShown = false;
		if (mListContentView != null) {
			mListContentView.setOnItemClickListener(null);
			mListContentView.setOnItemSelectedListener(null);
			mListContentView.setAdapter(null);
			mListContentView.setOnKeyListener(null);
			
			mListContentView = null;
		}
		mTitleTextView = null;
		mProgressView = null;
		mRootLayout = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		// Clean memory from the support current content
		getCursorLoaderManager().destroyLoader(mCursorLoaderListener.getLoaderId());
		// The listener can outlive this fragment in the parent's LoaderManager, so its back
		// reference is dropped to stop late callbacks reaching a destroyed fragment.
		mCursorLoaderListener.forgotten();
		mCursorLoaderListener = null;
		
		mCursorAdapter = null;
	}
	
	public void setCallbacks(Callbacks mCallbacks) {
		this.mCallbacks = (mCallbacks == null ? Callbacks.NULL_CALLBACKS
				: mCallbacks);
	}

	/**
	 * Turn off the Activation.
	 * 
	 * @param position
	 *            The position off activated at
	 */
	public void offItem(int position) {
		mActivatedPosition = position;
		if (mListContentView != null) {
			mListContentView.setItemChecked(mActivatedPosition, false);
		}
	}
	
	/**
	 * Turn on the Activation.
	 * 
	 * @param position
	 *            The position activated at
	 */
	public void onItem(int position) {
		if (mListContentView != null) {
			if (position == ListView.INVALID_POSITION) {
				// To clear the activation, the previously activated row is unchecked, since
				// INVALID_POSITION itself is not a row.
				mListContentView.setItemChecked(mActivatedPosition, false);
			} else {
				mListContentView.setItemChecked(position, true);
			}
		}
		mActivatedPosition = position;
	}
	
	/** Restore the current activation state of Items */
	public void restoreActivatedPosition() {
		// A missing ARG_POSITION reads as 0. The value is written by onScrollToEndOflist before
		// paging, so a reload returns to the row the user was on.
		int previousPosition = getArguments().getInt(ARG_POSITION);
		// Inside the pager, only the page whose ARG_ID matches the pager's current position takes
		// focus, so off-screen pages do not steal it.
		if (getParentFragment() instanceof ShowPagerFragment) {
			ShowPagerFragment sFragment = (ShowPagerFragment) getParentFragment();
			if (sFragment.getCurrentPosition() == getArguments().getInt(ARG_ID)) {
				if (mListContentView != null)
					mListContentView.requestFocus();
				onToonsSelected(previousPosition);
			}
		} else {
			if (mListContentView != null) {
				// While held, the list keeps its activation but does not take focus.
				if (!mIsHolding)
					mListContentView.requestFocus();
				mListContentView.setSelection(previousPosition);
				onToonsSelected(previousPosition);
			}
		}
		if (mIsHolding)
			onItem(previousPosition);

	}
	
	/** Mappa i {@link Color colors} per il List Background */
	public final void refreshListBackground(String filter) {
		// filter must be non-null and present in mColorsMap. A missing key unboxes null and throws
		// NullPointerException.
		final int color = TGApp.mColorsMap.get(filter.toLowerCase(Locale
				.getDefault()));
		refreshListBackground(color);
	}

	public final void refreshListBackground(final int color) {
		// Repeated calls with the same color do nothing; before the view exists the call is
		// ignored and the cached color is left unchanged.
		if (mRootLayout != null && mPreviousColorBackground != color) {
			mRootLayout.setBackgroundColor(color);
			mPreviousColorBackground = color;
		}
	}

	/**
	 * Loads the next items once the end of the list has been reached
	 */
	private void onScrollToEndOflist() {
		Bundle args = getArguments();
		if (args != null) {
			int limit = args.getInt(ARG_LIMIT, Integer.MAX_VALUE);
			// Paging stops at whichever is smaller, the server total or ARG_LIMIT. For example,
			// with a total of 50, a limit of 30 and 20 rows loaded, the next request starts at 20;
			// once 30 rows are loaded, paging stops.
			if (mTotalSelectedItemCount < mMaxItemCount
					&& mTotalSelectedItemCount < limit) {
				args.putInt(ARG_POSITION, mActivatedPosition);
				// "start" is the offset of the next page, which equals the number of rows already
				// loaded.
				args.putString("start",
						String.valueOf(mTotalSelectedItemCount));
				restartLoader(args);
			}
		}
	}

	/**
	 * @return The Loader Manager of current fragment.
	 */
	public LoaderManager getCursorLoaderManager() {
		// Using the parent's LoaderManager keeps loaders alive across recreation of this child,
		// and it is why loader ids must be distinct among siblings.
		return (getParentFragment() == null ? getLoaderManager()
				: getParentFragment().getLoaderManager());
	}

	/**
	 * A factory method to create a {@link Cursor Cursor's Loader}
	 * @param idCursor 	id of cutom Cursor that will be return
	 * @param bundleCursor arguments got by Cursor
	 * @return the requested {@link Loader} to load data
	 */
	public abstract Loader<Cursor> getCursorloader(int idCursor, Bundle bundleCursor);

	/** 
	 * A factory method to create a {@link CursorAdapter}
	 * @return the new {@link CursorAdapter} to work with data loaded
	 */
	public abstract CursorAdapter getNewCursorAdapter();

	/**
	 * Replaces the current arguments with the given ones and reloads the
	 * data through the loader.
	 * 
	 * @param params {@link Bundle} of parameters
	 */
	public void refreshData(Bundle params) {
		Log.i(TAG, "refreshData");
		if (mListContentView != null) {
			// A data refresh always starts again at the top row.
			mActivatedPosition = 0;
			mListContentView.setSelection(mActivatedPosition);
		}
		
		setNewParams(params);
		if (mTitleTextView != null)
			mTitleTextView.setText(params.getString(ARG_TITLE));
		
		refreshListBackground(params.getString(ARG_COLOR));
		// getArguments() is passed rather than params because setNewParams may have copied params
		// into a new Bundle.
		restartLoader(getArguments());
	}

	/**
	 * This method restarts the cursor loader with the params stored in
	 * {@link Bundle}
	 * @param bundle {@link Bundle} of associated params
	 */
	public void restartLoader(Bundle bundle) {
		getCursorLoaderManager().restartLoader(mCursorLoaderListener.getLoaderId(), bundle, mCursorLoaderListener);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Any selection change made by ListView itself is snapped back to the activated row, so
		// only onKey moves the selection.
		mListContentView.setSelection(mActivatedPosition);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onToonsSelected(int position) {
		// overriding .....
	}
	
	private boolean mIsHolding = false;

	public void switchHoldListOnPosition(boolean isHolding) {
		mIsHolding = isHolding;
		if (mIsHolding)
			onItem(mActivatedPosition);
		else {
			offItem(mActivatedPosition);
			if (mListContentView != null) {
				mListContentView.requestFocus();
			}
		}
	}

	/**
	 * View.OnKeysListener
	 * <p>
	 * Handles the TV remote navigation keys on the list.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.i(TAG, "onKey code: " + keyCode + " event " + event.getAction());
		boolean isConsumed = true;

		if (mIsHolding) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// The custom back code comes from mCustomKeys as a string; a missing or
				// non-numeric entry throws when the key is pressed.
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("back")))
					mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0,
							ContentListFragment.this);
			}
		} else
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("back"))) {
					// Back on a ShowListFragment with an empty back stack is handled here;
					// otherwise it is left unconsumed so the system handles it.
					if (this instanceof ShowListFragment) {
						if (getParentFragment().getFragmentManager()
								.getBackStackEntryCount() == 0) {
							onToonsSelected(ListView.INVALID_POSITION);
							((MainActivity) getActivity())
									.doAction(MainActivity.REQUEST_FOCUS_MENU);
							break;
						}
					}
					isConsumed = false;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					int position = mListContentView.getSelectedItemPosition();
					position -= 1;
					// This bound check stops at the first row. Moving onto the footer is also
					// prevented, because getCount excludes it.
					if (position >= 0 && position < mCursorAdapter.getCount()) {
						onBeforeToonsSelected(position);
						mActivatedPosition = position;
						mListContentView.setSelection(mActivatedPosition);
						onToonsSelected(position);
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					int position = mListContentView.getSelectedItemPosition();
					position += 1;
					int itemSize = mCursorAdapter.getCount();
					if (position >= 0 && position < itemSize) {
						onBeforeToonsSelected(position);
						mActivatedPosition = position;
						mListContentView.setSelection(mActivatedPosition);
						onToonsSelected(position);
						// Last item reached: load the next ones
						if (position == itemSize - 1) {
							onScrollToEndOflist();
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (getParentFragment() instanceof ShowPagerFragment) {
						onToonsSelected(ListView.INVALID_POSITION);
						/** get the pagerFragment */
						ShowPagerFragment sFragment = (ShowPagerFragment) getParentFragment();
						// LEFT on the first page wraps to the last page; other pages let the pager
						// handle the key.
						if (getArguments().getInt(ARG_ID) == 0)
							sFragment.setCurrentPageFragment(sFragment
									.getSizeItems() - 1);
						else
							isConsumed = false;
					} else {
						mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0,
								ContentListFragment.this);
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (getParentFragment() instanceof ShowPagerFragment) {
						ShowPagerFragment sFragment = (ShowPagerFragment) getParentFragment();
						onToonsSelected(ListView.INVALID_POSITION);
						// RIGHT on the last page wraps to page 0.
						if (getArguments().getInt(ARG_ID) == sFragment
								.getSizeItems() - 1)
							sFragment.setCurrentPageFragment(0);

						else
							isConsumed = false;
					} else {
						// With nothing activated, RIGHT opens the first row.
						int position = (mActivatedPosition != ListView.INVALID_POSITION ? mActivatedPosition
								: 0);
						if (mCursorAdapter.getCount() > 0) {
							// Simulo il pressArgs di un elemento
							mListContentView.performItemClick(
									mCursorAdapter.getView(position, null, null), position,
									mCursorAdapter.getItemId(position));
						} else
							isConsumed = false;
						break;
					}
				} else
					isConsumed = false;
				break;
			case KeyEvent.ACTION_UP:
				// On key-up after a page switch, the newly visible page re-activates its row, or
				// row 0 if none.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					int position = (mActivatedPosition != ListView.INVALID_POSITION ? mActivatedPosition
							: 0);
					if (position >= 0 && position < mCursorAdapter.getCount()) {
						mActivatedPosition = position;
						mListContentView.setSelection(mActivatedPosition);
						onToonsSelected(position);
					}
				} else
					isConsumed = false;

				break;
			default:
				isConsumed = false;
				break;
			}
		return isConsumed;
	}

	protected void onBeforeToonsSelected(int position) {
		// overriding .....
	}

	/**
	 * Control whether the list is being displayed. You can make it not
	 * displayed if you are waiting for the initial data to show in it. During
	 * this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param shown
	 *            If true, the list view is shown; if false, the progress
	 *            indicator.
	 */
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	/**
	 * Like {@link #setListShown(boolean)}, but no animation is used when
	 * transitioning from the previous state.
	 */
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	/**
	 * Control whether the list is being displayed. You can make it not
	 * displayed if you are waiting for the initial data to show in it. During
	 * this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param shown
	 *            If true, the list view is shown; if false, the progress
	 *            indicator.
	 * @param animate
	 *            If true, an animation will be used to transition to the new
	 *            state.
	 */
	private void setListShown(boolean shown, boolean animate) {
		// The call does nothing until both views exist or when the state already matches, so
		// repeated calls cannot restart the fade.
		if (mListShown != shown && mListContentView != null
				&& mProgressView != null) {
			mListShown = shown;
			if (shown) {
				if (animate) {
					mProgressView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
				} else {
					mProgressView.clearAnimation();
				}
				mProgressView.setVisibility(View.GONE);
			} else {
				if (animate) {
					mProgressView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
				} else {
					mProgressView.clearAnimation();
				}
				mProgressView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * An implementation of the {@link LoaderManager.LoaderCallbacks} that manages the cursor loader
	 */
	private static class CursorLoaderListener implements LoaderManager.LoaderCallbacks<Cursor> {
		private final int mLoader_id;
		private ContentListFragment sListFragment;

		public CursorLoaderListener(int loader_id, ContentListFragment sListFragment) {
			this.sListFragment = sListFragment;
			mLoader_id = loader_id;
		}
		
		public int getLoaderId() {
			return mLoader_id;
		}
		
		public void forgotten() {
			sListFragment = null;
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int idCursor, Bundle bundleCursor) {
			// If the fragment has already been destroyed, no loader is created.
			if (sListFragment == null)
				return null;
			sListFragment.setListShown(false);
			return sListFragment.getCursorloader(idCursor, bundleCursor);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
			if (sListFragment != null && sListFragment.mCursorAdapter != null) {
				// The loader is expected to deliver a CursorWrapper; any other cursor type throws
				// ClassCastException here.
				CursorWrapper cursorWrapper = (CursorWrapper) cursor;
				if (cursorWrapper.getWrappedCursor() instanceof TGCursor) {
					TGCursor tgCursor = (TGCursor) cursorWrapper.getWrappedCursor();
					
					// A null-marked TGCursor is ignored, leaving the old rows and the progress
					// state as they were.
					if(!tgCursor.isNullCursor()) {
						// The list should now be shown
						final int previousCount = sListFragment.mCursorAdapter.getCount();
						
						sListFragment.mCursorAdapter.swapCursor(tgCursor);
						if (tgCursor.getCount() > 0) {
							// miglioro il lazy load
							sListFragment.mMaxItemCount = tgCursor.getMaxItemCount();
							sListFragment.mTotalSelectedItemCount = tgCursor.getTotalSelectedItemCount();
							
							// Animation is used only when the fragment is resumed, so a restore
							// shows the list instantly.
							sListFragment.setListShown(true, sListFragment.isResumed());
							// The restore runs only when the row count changed, such as after a
							// new page or new data, not on a same-size reload.
							if(previousCount != tgCursor.getCount()) {
								sListFragment.restoreActivatedPosition();
							}
						} else {
							// An empty result is reported to the host as code 100, along with the
							// string id for the empty message.
							sListFragment.mCallbacks.onCallback(Callbacks.EVENT_EMPTY_CONTENT,
									sListFragment.msgIdForEmptyContent, 0, null);
						}
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> cursorLoader) {
			// The cursor is released on reset so the adapter does not hold a closed one.
			if (sListFragment != null && sListFragment.mCursorAdapter != null) {
				sListFragment.mCursorAdapter.swapCursor(null);
			}
		}
	}

}
