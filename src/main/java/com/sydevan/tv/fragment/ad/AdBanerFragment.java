/*
 * Forwards ad playback events from a banner child fragment to its parent fragment and provides a
 * once-per-second tick to subclasses. In onCreate the listener is the parent fragment when it
 * implements AdFragmentListener, otherwise a no-op listener, and onDestroy switches back to the
 * no-op listener so later events are dropped. TickTask calls onTick with a growing count, then
 * reposts itself on the fragment's view one second later. The chain stops when the fragment has
 * been collected, has no view, or stopTick removes the pending post.
 */
package com.sydevan.tv.fragment.ad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.View;

import java.lang.ref.WeakReference;

public class AdBanerFragment extends Fragment {

	public interface AdFragmentListener {

		public void onPlayAd();

		public void onPauseAd();

		public void onLeftBeforeEnd(int secondsLeft);

		/**
		 * No-op listener used when the parent does not implement the interface, so the forwarders
		 * never need a null check.
		 */
		AdFragmentListener NULL = new AdFragmentListener() {

			@Override
			public final void onPlayAd() {
			}

			@Override
			public final void onPauseAd() {
			}

			@Override
			public final void onLeftBeforeEnd(int secondsLeft) {
			}
		};
	}

	private AdFragmentListener mListener;

	protected static class TickTask implements Runnable {
		/**
		 * Held weakly so a queued post does not keep a destroyed fragment alive; once cleared, run
		 * does nothing and the chain ends.
		 */
		WeakReference<AdBanerFragment> mReference;
		/**
		 * Ticks delivered so far; the first onTick call receives 0.
		 */
		int seconds = 0;

		TickTask(AdBanerFragment fragment) {
			mReference = new WeakReference<AdBanerFragment>(fragment);
		}

		public void startTick() {
			// The first tick runs at once on the calling thread, not one second later.
			run();
		}

		public void stopTick() {
			// Removes a queued tick only while the fragment and its view still exist.
			AdBanerFragment fragment = mReference.get();
			if (fragment != null) {
				final View view = fragment.getView();
				if (view != null) {
					view.removeCallbacks(this);
				}
			}
		}

		@Override
		public void run() {
			AdBanerFragment fragment = mReference.get();
			if (fragment != null) {
				// Post-increment passes 0, 1, 2, ... to onTick on successive runs.
				fragment.onTick(seconds++);
				final View view = fragment.getView();
				if (view != null) {
					// Reposting on the view keeps ticks on the main thread; with no view the chain
					// stops here.
					view.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
				}
			}
		}
	};

	public AdBanerFragment() {
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AdContentDialogFragment implements AdFragmentListener, so banners hosted in it report to
		// that dialog.
		final Fragment fragment = getParentFragment();
		if (fragment instanceof AdFragmentListener)
			mListener = (AdFragmentListener) fragment;
		else
			mListener = AdFragmentListener.NULL;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mListener = AdFragmentListener.NULL;
	}

	protected final void onPlayAd() {
		mListener.onPlayAd();
	}

	protected final void onPauseAd() {
		mListener.onPauseAd();
	}

	protected final void onLeftBeforeEnd(int secondsLeft) {
		mListener.onLeftBeforeEnd(secondsLeft);
	}

	protected void onTick(int tick) {
	}
}
