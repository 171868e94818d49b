/*
 * Shows a full-screen, frameless dialog that plays a queue of ad zones one at a time, with one
 * banner child fragment at a time, and reports the outcome to a listener. showAdZones puts the
 * zones, the zone type and an episode id into the arguments, sets the listener and shows the
 * dialog. onResume sizes the dialog to the display and starts the first zone, whose type picks a
 * static, video or opt-in video child. The child reports a countdown through onLeftBeforeEnd; at
 * one second or less the dialog takes the next zone from the head of the list, and an empty list
 * ends the dialog with onDialogEnd. Keys and clicks send learn-more and premium actions to the
 * listener and record click events; cancelling records an impression.
 */
package com.sydevan.tv.fragment.ad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.ads.Ad;
import com.sydevan.tv.ads.AdZone;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.provider.AdditionalProvider;

import java.util.ArrayList;

public class AdContentDialogFragment extends DialogFragment implements
		DialogInterface.OnKeyListener, View.OnClickListener, AdBanerFragment.AdFragmentListener,
		VidOpAdBannerFragment.VidOpAdBannerListener {

	/**
	 * Host callbacks: end of all zones, which carries the "typeAdZones" argument, cancel, and a
	 * URL chosen by the viewer.
	 */
	public static interface AdZoneContentListener {
		void onDialogEnd(String adZoneType);

		void onDialogCancel();

		void onDialogClickUrl(String clickUrl);

		/**
		 * No-op listener used as the default and after destroy, so callers never check for null.
		 */
		AdZoneContentListener NULL = new AdZoneContentListener() {

			@Override
			public final void onDialogEnd(String adZoneType) {

			}

			@Override
			public final void onDialogCancel() {

			}

			@Override
			public void onDialogClickUrl(String clickUrl) {

			}
		};

	}

	/**
	 * Argument key under which the zone list is stored and read back in onCreate.
	 */
	public static final String KEY_ADZONES = "key_adzones";

	private TextView mLoadingText;

	private TextView mChronometer;

	private ViewGroup mRootView;

	private TextView mLearnMoreText;

	/**
	 * @Argument FragmentActivity activity (activity)
	 * @Argument AdZoneContentListener listener (listener)
	 * @Argument ArrayList<AdZone> adZonesList (Required Args) "key_adzones"
	 * @Argument String typeAdZones (Required Args) "typeAdZones"
	 * @Argument String episodeId (Required Args) "episodeId"
	 */
	public static AdContentDialogFragment showAdZones(
			FragmentActivity activity, AdZoneContentListener listener,
			ArrayList<AdZone> adZonesList, String typeAdZones, String episodeId) {
		// The 3 is only a capacity hint; exactly three values are stored.
		final Bundle args = new Bundle(3);
		args.putString("episodeId", episodeId);
		args.putString("typeAdZones", typeAdZones);
		args.putParcelableArrayList(KEY_ADZONES, adZonesList);

		// instantiate builds the fragment with the no-arg constructor and attaches these
		// arguments.
		final AdContentDialogFragment adsFragment = (AdContentDialogFragment) Fragment
				.instantiate(activity,
						AdContentDialogFragment.class.getName(), args);

		// The listener lives only in a field, not in the arguments.
		adsFragment.setListener(listener);
		adsFragment.show(activity.getSupportFragmentManager(),
				"AdContentDialogFragment");

		return adsFragment;
	}

	// Add listeners for ad events on closed and end
	private AdZoneContentListener mListener = AdZoneContentListener.NULL;

	public AdContentDialogFragment() {
		// Retains the instance across configuration changes, so the zone queue and the current
		// zone survive.
		setRetainInstance(true);
	}

	// the current ad zone that is parsed
	private AdZone mCurrentAdZone;

	// the list of ad zones that are going to be parsed
	private ArrayList<AdZone> mAdZonesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show the dialog without a frame
		setStyle(STYLE_NO_FRAME, 0);
		// showNextAdZone removes zones from the head of this list as they play.
		mAdZonesList = getArguments().getParcelableArrayList(KEY_ADZONES);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The partner name resource, compared case-insensitively, chooses which layout to inflate.
		if (TGApp.getInstance().getResources().getString(R.string.partnerName)
				.equalsIgnoreCase("ouya")) {
			mRootView = (ViewGroup) inflater.inflate(
					R.layout.fct_dialog_ad_content_ouya, container, false);
		} else {
			mRootView = (ViewGroup) inflater.inflate(
					R.layout.fct_dialog_ad_content, container, false);
		}

		// Registered on the dialog so that remote and keyboard keys reach onKey.
		getDialog().setOnKeyListener(this);

		mLoadingText = (TextView) mRootView
				.findViewById(R.id.frg_ad_loading_text);
		mLoadingText.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		mChronometer = (TextView) mRootView
				.findViewById(R.id.frg_ad_chronometer);
		mChronometer.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		mLearnMoreText = (TextView) mRootView
				.findViewById(R.id.frg_ad_press_enter);
		mLearnMoreText.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		// The learn-more text and the premium button both go to onClick, which tells them apart by
		// view id.
		mLearnMoreText.setOnClickListener(this);

		final TextView title = (TextView) mRootView
				.findViewById(R.id.frg_ad_title);
		title.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		// Premium Button
		final TextView openPremium = (TextView) mRootView
				.findViewById(R.id.frg_ad_green_button);
		openPremium.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		openPremium.setOnClickListener(this);
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("AdContentDialogFragment", "onDestroyView");

		// Views are dropped once the view is destroyed; startAd, setupLearnText and
		// onLeftBeforeEnd check these fields for null.
		mChronometer = null;

		mLearnMoreText = null;

		mLoadingText = null;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Callbacks that arrive after destroy go to the no-op listener.
		mListener = AdZoneContentListener.NULL;
	}

	@Override
	public void onResume() {
		super.onResume();
		setDialogSize();
		// Runs on every resume; the guard in startAd keeps a resume from restarting a zone already
		// under way.
		startAd();
	}

	private final void startAd() {
		Log.i("AdContentDialogFragment", "stertAd");
		// mCurrentAdZone is set when a zone starts and cleared only by playAd, so a second resume
		// does nothing; a null list shows nothing.
		if (mCurrentAdZone == null && mAdZonesList != null) {

			// hide the loading text
			if (mLoadingText != null) {
				mLoadingText.setVisibility(View.GONE);
			}

			// Fetch the zones one by one
			showNextAdZone();
		}
	}

	private final void showNextAdZone() {
		Log.i("AdContentDialogFragment", "showAdNextZone");
		if (mAdZonesList != null && mAdZonesList.size() > 0) {

			// get next ad zone in the list and parse this zone
			mCurrentAdZone = mAdZonesList.get(0);
			// The head zone is shown first and then removed. With the list [A, B], A plays and [B]
			// remains; when A ends, B plays and [] remains; the next call ends the dialog.
			showNextAd(mCurrentAdZone);
			// remove from the list after
			mAdZonesList.remove(0);

		} else {
			// A null or empty list ends the dialog, reporting the zone type held in the arguments.
			mListener.onDialogEnd(getArguments().getString("typeAdZones"));
			dismiss();
		}

	}

	private final void showNextAd(AdZone currentAdZone) {
		// "static" and "vid" use the first ad of the package, "op_vid" uses the first two, and any
		// other type value adds no child.
		final ArrayList<Ad> adPackages = currentAdZone.getPackage();

		// show the banner matching the zone type
		if ("static".equals(currentAdZone.getType())) {
			showStaticBaner(adPackages.get(0));
		} else if ("vid".equals(currentAdZone.getType())) {
			showVideoBaner(adPackages.get(0));
		} else if ("op_vid".equals(currentAdZone.getType())) {
			showOpBaner(adPackages.get(0), adPackages.get(1));
		}

	}

	private void setupLearnText(String clickUrl) {
		// The visibility and tag set here are what onKey and onClick rely on: a visible text means
		// Enter is active, and the tag is the URL sent to the listener.
		if (mLearnMoreText != null) {
			if (TextUtils.isEmpty(clickUrl)) {
				mLearnMoreText.setVisibility(View.INVISIBLE);
				mLearnMoreText.setTag(null);
			} else {
				if (clickUrl.startsWith("show://")) {
					mLearnMoreText.setText(R.string.txt_learn_more_watch_now);
					mLearnMoreText.setTag(clickUrl);
					mLearnMoreText.setVisibility(View.VISIBLE);
				} else if (clickUrl.startsWith("game://")) {
					mLearnMoreText.setTag(null);
					mLearnMoreText.setVisibility(View.INVISIBLE);
				} else {
					mLearnMoreText.setText(R.string.txt_learn_more);
					mLearnMoreText.setTag(clickUrl);
					mLearnMoreText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The ad currently on screen, whose ping-back key is used for impression, watched_full and
	 * click events; it is null while the opt-in choice is shown, so no events are recorded then.
	 */
	private Ad mCurrentAdItem;

	public final void showStaticBaner(Ad adItem) {
		mCurrentAdItem = adItem;
		// set learn more text here
		setupLearnText(adItem.getClickUrl());

		final Bundle args = new Bundle(1);
		// Banner children read their ad from the "adItem1" argument.
		args.putParcelable("adItem1", adItem);
		final Fragment adBanerFragment = Fragment.instantiate(getActivity(),
				StaticAdBannerFragment.class.getName(), args);

		// replace swaps out whatever banner was in the container, tagged with the zone type.
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.frg_ad_child_content, adBanerFragment,
						"static").commit();
	}

	public final void showVideoBaner(Ad adItem) {
		mCurrentAdItem = adItem;

		// set learn more text here
		setupLearnText(adItem.getClickUrl());

		final Bundle args = new Bundle(1);
		args.putParcelable("adItem1", adItem);
		final Fragment adBanerFragment = Fragment.instantiate(getActivity(),
				VideoAdBannerFragment.class.getName(), args);

		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.frg_ad_child_content, adBanerFragment,
						"vid").commit();
	}

	public final void showOpBaner(Ad adItem1, Ad adItem2) {
		// No single ad is current until the viewer chooses one; onChosenAd then shows the chosen
		// ad.
		mCurrentAdItem = null;

		// set learn more text here
		setupLearnText(null);

		// Capacity hint only; two ads are stored.
		final Bundle args = new Bundle(1);
		args.putParcelable("adItem1", adItem1);
		args.putParcelable("adItem2", adItem2);
		final Fragment adBanerFragment = Fragment.instantiate(getActivity(),
				VidOpAdBannerFragment.class.getName(), args);

		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.frg_ad_child_content, adBanerFragment,
						"op_vid").commit();
	}

	private final void setDialogSize() {
		// Called from onResume, after onCreateView, and sets the root's layout params to the
		// display's full pixel width and height.
		final ViewGroup.LayoutParams lp = getView().getLayoutParams();

		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		lp.height = displaymetrics.heightPixels;
		lp.width = displaymetrics.widthPixels;
	}

	public void playAd(ArrayList<AdZone> adZonesList, String typeAdZones) {
		Log.i("AdContentDialogFragment", "playAd");

		// Updating the arguments makes onDialogEnd report the new zone type.
		final Bundle args = getArguments();
		args.putString("typeAdZones", typeAdZones);
		args.putParcelableArrayList(KEY_ADZONES, adZonesList);

		mAdZonesList = adZonesList;
		// Clearing the current zone lets startAd pass its guard and start the new list.
		mCurrentAdZone = null;

		startAd();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.i("AdContentDialogFragment", "onCancel");
		// Cancelling, for example with Back, records an "impression" for the ad on screen rather
		// than "watched_full".
		if (mCurrentAdItem != null) {
			AdditionalProvider.requestRegisterAdEvent(
					mCurrentAdItem.getPingBackKey(),
					"impression",
					getArguments().getString("episodeId"));
		}
		mListener.onDialogCancel();
	}

	public void setListener(AdZoneContentListener listener) {
		// A null listener is replaced by the no-op listener.
		if (listener == null) {
			mListener = AdZoneContentListener.NULL;
		} else {
			mListener = listener;
		}
	}

	@Override
	public void onPlayAd() {
	}

	@Override
	public void onPauseAd() {
	}

	/**
	 * Receives each countdown tick from the banner child. For a 15-second static ad, ticks 0 to 14
	 * show 15 down to 1, and at 1 the next zone starts. A failed image load sends 0 and advances
	 * at once.
	 */
	@Override
	public void onLeftBeforeEnd(int secondsLeft) {
		if (mChronometer != null) {
			mChronometer.setText(Integer.toString(secondsLeft));
		}
		if (secondsLeft <= 1) {
			if (mCurrentAdItem != null) {
				AdditionalProvider.requestRegisterAdEvent(
						mCurrentAdItem.getPingBackKey(),
						"watched_full",
						getArguments().getString("episodeId"));
			}
			showNextAdZone();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean actionHandled = false;

		// Only the first ACTION_DOWN counts, so holding a key does not fire it again.
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (uniqueDown) {
			// Enter, D-pad centre or the app's custom "enter" key code work only while the
			// learn-more text is visible.
			if (mLearnMoreText.getVisibility() == View.VISIBLE
					&& (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == Integer.parseInt(TGApp
										.getInstance().mCustomKeys.get("enter")))) {
				mListener.onDialogClickUrl((String) mLearnMoreText.getTag());
				if (mCurrentAdItem != null) {
					AdditionalProvider.requestRegisterAdEvent(
							mCurrentAdItem.getPingBackKey(),
							"click",
							getArguments().getString("episodeId"));
				}
				actionHandled = true;
			} else if (keyCode == KeyEvent.KEYCODE_G
					|| keyCode == KeyEvent.KEYCODE_PROG_GREEN
					|| keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("green"))) {
				mListener.onDialogClickUrl("nav://premium");
				actionHandled = true;
			}
		}
		// Returning false leaves every other key, Back included, to the dialog.
		return actionHandled;
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses the dialog first; dismiss does not go through onCancel, so no
		// impression is recorded here.
		dismiss();
		switch (v.getId()) {
		case R.id.frg_ad_green_button:
			// activate premium
			mListener.onDialogClickUrl("nav://premium");
			break;
		case R.id.frg_ad_press_enter:
			mListener.onDialogClickUrl((String) mLearnMoreText.getTag());
			if (mCurrentAdItem != null) {
				AdditionalProvider.requestRegisterAdEvent(
						mCurrentAdItem.getPingBackKey(),
						"click",
						getArguments().getString("episodeId"));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onChosenAd(Ad adItem) {
		if ("static".equals(adItem.mType)) {
			showStaticBaner(adItem);
		} else if ("vid".equals(adItem.mType)) {
			showVideoBaner(adItem);
		}
	}

}
