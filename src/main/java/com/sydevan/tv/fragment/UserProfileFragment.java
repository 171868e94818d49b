/*
 * Lets the user build a three-part screen name and pick an avatar, then either passes both to a
 * RegisterFragment when there is no valid token or sends a profile update through UserInfo.
 * onCreate registers the fragment as a UserInfo observer and creates the pager adapter once.
 * onCreateView builds the views and prefills the names. onResume asks AdditionalProvider for name
 * lists and avatars, which come back through onNamesReceive and onAvatarsReceive. Token and update
 * results arrive in onResponseToken, and showProgress switches between the form and a progress
 * view depending on those callbacks.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.adapter.ImageProfilePagerAdapter;
import com.sydevan.tv.provider.AdditionalProvider;
import com.sydevan.tv.util.AvatarItem;
import com.sydevan.tv.util.HttpAvatarsLoaderTask;
import com.sydevan.tv.util.HttpNamesLoaderTask;
import com.sydevan.tv.widget.ChooseTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UserProfileFragment extends Fragment implements View.OnKeyListener, View.OnClickListener, UserInfo.UserInfoListener, HttpNamesLoaderTask.HttpNamesListener, HttpAvatarsLoaderTask.HttpAvatarsListener, ChooseTextView.ChooseTextViewListener, ViewPager.OnPageChangeListener {
	/**
	 * Set only by replaseProfileImage when the user presses enter on a pager image; it stays null
	 * until then, and isFieldsFilled refuses registration while it is null.
	 */
	private AvatarItem mSelectedAvatarItem;
	private ChooseTextView mNameText_1, mNameText_2, mNameText_3;
	private ChooseTextView mProfilePic;
	private Button mRundomButton, mContinueButton;
	private ImageView mProfileImage;
	private View mProfileView, mProgressContent;
	private ViewPager mPagerPics;
	private ProgressBar mPagerProgres;
	private ImageProfilePagerAdapter mPicPageAdapter;
	/**
	 * Avatar lists keyed by category name, filled by onAvatarsReceive; refreshPager does nothing
	 * while this is null.
	 */
	private Map<String, List<AvatarItem>> mAvatars;
	/**
	 * True from sending a profile update until the next error-free onResponseToken, which then
	 * notifies the parent instead of reloading the avatar image.
	 */
	private boolean isUpdating;
	/**
	 * Once names have arrived, onResponseToken stops keeping the progress view on screen.
	 */
	private boolean namesLoaded;

	public UserProfileFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so token responses keep arriving while the
		// view is torn down and rebuilt; the adapter likewise outlives the view.
		UserInfo.registerObserver(this);
		mPicPageAdapter = new ImageProfilePagerAdapter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A session check is issued only when a token exists; its result comes back through
		// onResponseToken.
		if (!TextUtils.isEmpty(UserInfo.getValidToken())) {
			UserInfo.sidcheck();
		}
		View rootView = inflater.inflate(R.layout.fct_user_profile, container, false);
		mProfileView = rootView.findViewById(R.id.profile_view);
		mProgressContent = rootView.findViewById(R.id.fct_profile_progress);
		TextView title = (TextView) rootView.findViewById(R.id.profile_title);
		title.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		TextView title1 = (TextView) mProfileView.findViewById(R.id.profile_title_choose_name);
		title1.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		TextView title2 = (TextView) mProfileView.findViewById(R.id.profile_title_choose_pic);
		title2.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		mNameText_1 = (ChooseTextView) mProfileView.findViewById(R.id.profile_choose_name_1);
		mNameText_2 = (ChooseTextView) mProfileView.findViewById(R.id.profile_choose_name_2);
		mNameText_3 = (ChooseTextView) mProfileView.findViewById(R.id.profile_choose_name_3);

		mProfilePic = (ChooseTextView) mProfileView.findViewById(R.id.profile_choose_profile_pic);
		mProfilePic.setOnChosenListener(this);
		mRundomButton = (Button) mProfileView.findViewById(R.id.profile_choose_button_random);
		mContinueButton = (Button) mProfileView.findViewById(R.id.profile_choose_button_continue);

		mRundomButton.setOnClickListener(this);
		mContinueButton.setOnClickListener(this);

		mNameText_1.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mNameText_2.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mNameText_3.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mProfilePic.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mRundomButton.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mContinueButton.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mProfileImage = (ImageView) mProfileView.findViewById(R.id.profile_pic_image);

		mPagerPics = (ViewPager) mProfileView.findViewById(R.id.profile_pic_pager);
		mPagerPics.setAdapter(mPicPageAdapter);
		// Keeps up to 8 pages on each side of the current one alive, so nearby avatar images stay
		// loaded while the user scrolls.
		mPagerPics.setOffscreenPageLimit(8);
		mPagerPics.setPageMargin(15);
		mPagerPics.setOnPageChangeListener(this);
		mPagerProgres = (ProgressBar) mProfileView.findViewById(R.id.profile_pic_pager_progress);

		UserInfo.UserInfoItem userInfoItem = UserInfo.getUserInfoItem();

		// The placeholder is shown while loading and also when the user has no avatar URL.
		ImageLoader.getInstance().displayImage(userInfoItem.getAvatarUrl(), mProfileImage, new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showStubImage(R.drawable.profile_placeholder).cacheInMemory().cacheOnDisc().showImageForEmptyUri(R.drawable.profile_placeholder).build());

		// All focusable controls share onKey, so the back key is handled the same way whichever
		// control has focus.
		mNameText_1.setOnKeyListener(this);
		mNameText_2.setOnKeyListener(this);
		mNameText_3.setOnKeyListener(this);
		mProfilePic.setOnKeyListener(this);
		mRundomButton.setOnKeyListener(this);
		mContinueButton.setOnKeyListener(this);

		setScreenName();

		// Index 0 selects the first category, which onResume then uses to request avatars.
		mProfilePic.setList(new ArrayList<CharSequence>(AdditionalProvider.avatarCategories));
		mProfilePic.setIndex(0);

		return rootView;
	}

	/**
	 * Splits the saved screen name on single spaces and puts the first three words into the three
	 * choosers; the default branch stops the loop, so a fourth word and beyond are dropped. "Red
	 * Fast Fox Jr" fills Red, Fast, Fox, while "Red" fills only the first chooser.
	 */
	private void setScreenName() {
		UserInfo.UserInfoItem infoItem = UserInfo.getUserInfoItem();
		String screenName = infoItem.getScreenName();
		if (!TextUtils.isEmpty(screenName)) {
			String[] names = screenName.split(" ");
			for (int i = 0; i < names.length; i++) {
				switch (i) {
				case 0:
					mNameText_1.setText(names[i]);
					break;
				case 1:
					mNameText_2.setText(names[i]);
					break;
				case 2:
					mNameText_3.setText(names[i]);
					break;

				default:
					return;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mNameText_1.requestFocus();
		AdditionalProvider.requestProfileNames(this);
		// When the provider returns false, the map it already holds is applied at once instead of
		// waiting for a callback.
		if(!AdditionalProvider.requestNextProfileAvatars(mProfilePic.getItem(mProfilePic.getIndex()).toString(), this))
			onAvatarsReceive(AdditionalProvider.getProfileAvatars());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners are detached and views released here; showProgress and onResponseToken check
		// mProfileView and mProfileImage for null, so late callbacks do not touch a destroyed
		// view.
		mNameText_1.setOnKeyListener(null);
		mNameText_2.setOnKeyListener(null);
		mNameText_3.setOnKeyListener(null);
		mProfilePic.setOnKeyListener(null);
		mRundomButton.setOnKeyListener(null);
		mContinueButton.setOnKeyListener(null);
		mProfileView = null;
		mNameText_1 = null;
		mNameText_2 = null;
		mNameText_3 = null;
		mRundomButton.setOnClickListener(null);
		mContinueButton.setOnClickListener(null);
		mRundomButton = null;
		mContinueButton = null;
		mProfileImage = null;
		mPagerPics.setOnPageChangeListener(null);
		mPagerPics = null;
		mPagerProgres = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserInfo.unregisterObserver(this);
		mPicPageAdapter = null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Pager image views carry an ImageProfilePagerAdapter.ViewHolder tag. Left on the first
		// page and right on the last page are consumed, so focus does not leave the pager. Enter
		// picks that avatar but still falls through to the back-key check below.
		if (v instanceof ImageView) {
			ImageProfilePagerAdapter.ViewHolder holder = (ImageProfilePagerAdapter.ViewHolder) v.getTag();
			if (holder.mPosition == 0 && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				return true;
			else if (holder.mPosition == mPicPageAdapter.getCount() - 1 && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				return true;
			else if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("enter")))) {
				replaseProfileImage(holder.mAvatarItem);
			}
		}

		boolean result = false;
		// Only the first down event counts, so holding the key does not repeat the action.
		boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		// The custom back key code is parsed from the string stored under "back" in mCustomKeys.
		if (uniqueDown && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("back")))) {
			// Without a token the user came here from another screen on the back stack, so that
			// screen is popped; otherwise focus goes back to the activity menu.
			if (TextUtils.isEmpty(UserInfo.getValidToken()) && getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else
				((MainActivity) getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);
			result = true;
		}
		return result;
	}

	/**
	 * Records the chosen avatar, which updateprofile later sends by id, and previews its thumbnail
	 * in the profile image.
	 */
	private void replaseProfileImage(AvatarItem avatarItem) {
		mSelectedAvatarItem = avatarItem;
		ImageLoader.getInstance().displayImage(mSelectedAvatarItem.thumbnail_url, mProfileImage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_choose_button_continue:
			updateprofile();
			break;
		case R.id.profile_choose_button_random:
			randomName();
			break;

		default:
			break;
		}
	}

	/**
	 * Without a token the choices go to registration; with a token they are sent as an update, and
	 * the reply arrives in onResponseToken.
	 */
	private void updateprofile() {
		if (TextUtils.isEmpty(UserInfo.getValidToken())) {
			if (isFieldsFilled()) {
				Bundle args = new Bundle(2);
				// Names are joined with single spaces, the same format that setScreenName splits.
				args.putString("screen_name", mNameText_1.getText() + " " + mNameText_2.getText() + " " + mNameText_3.getText());
				args.putString("avatar_id", mSelectedAvatarItem.avatar_id);
				// This fragment's own back stack entry is popped first; the new entry is then
				// named after the current stack depth.
				getFragmentManager().popBackStackImmediate();
				Fragment contentFragment = Fragment.instantiate(getActivity(), RegisterFragment.class.getName(), args);
				getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount())).replace(getId(), contentFragment).commit();
			}
		} else {
			showProgress(true);
			// The avatar id is null when no new avatar was picked. isUpdating tells
			// onResponseToken that the next reply answers this update.
			UserInfo.updateprofile(mNameText_1.getText() + " " + mNameText_2.getText() + " " + mNameText_3.getText(), mSelectedAvatarItem == null ? null : mSelectedAvatarItem.avatar_id);
			isUpdating = true;
		}
	}

	/**
	 * Collects every missing choice into one message. With empty names and no avatar, both
	 * warnings appear on separate lines in a PopUpFragment pushed onto the back stack, and false
	 * is returned.
	 */
	private boolean isFieldsFilled() {
		String errorMsg = "";
		if (TextUtils.isEmpty(mNameText_1.getText()) || TextUtils.isEmpty(mNameText_2.getText()) || TextUtils.isEmpty(mNameText_3.getText())) {
			errorMsg = getString(R.string.profile_warning_choose_screen_name) + "\n";
		}
		if (mSelectedAvatarItem == null) {
			errorMsg += getString(R.string.profile_warning_choose_picture);
		}
		if(!TextUtils.isEmpty(errorMsg)) {
			getFragmentManager().beginTransaction().addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount())).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(getId(), PopUpFragment.newInstance(errorMsg)).commit();
			return false;
		} else
			return true;
	}

	/**
	 * Each chooser gets an index in 0 to count minus 1; nextInt rejects zero, so every chooser
	 * must already hold names.
	 */
	private void randomName() {
		Random ran = new Random();
		mNameText_1.setIndex(ran.nextInt(mNameText_1.getCount()));
		mNameText_2.setIndex(ran.nextInt(mNameText_2.getCount()));
		mNameText_3.setIndex(ran.nextInt(mNameText_3.getCount()));
	}

	@Override
	public void onResponseToken(UserInfo.UserInfoItem user, String error) {
		if (!TextUtils.isEmpty(error)) {
			// Errors replace this fragment with a popup without adding a back stack entry.
			getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(getId(), PopUpFragment.newInstance(error)).commit();
		} else {
			if(isUpdating) {
				// After a successful update the parent, when it implements Callbacks, is told to
				// go back.
				if(getParentFragment() instanceof Callbacks)
					((Callbacks) getParentFragment()).onCallback(Callbacks.EVENT_BACK, 0, 0, this);
				isUpdating = false;
			} else if(mProfileImage != null){
			 ImageLoader.getInstance().displayImage(user.getAvatarUrl(), mProfileImage, new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showStubImage(R.drawable.profile_placeholder).cacheInMemory().cacheOnDisc().showImageForEmptyUri(R.drawable.profile_placeholder).build());
			}
			// The progress view stays up until the name lists have loaded.
			showProgress(!namesLoaded);
		}
	}

	@Override
	public void onAvatarsReceive(Map<String, List<AvatarItem>> avatars) {
		// Results that arrive while the fragment is not visible are dropped. The adapter's old
		// count is read before the new items are set, so after the list grows from 10 to 20 the
		// pager lands on position 10, the first new avatar.
		if(isVisible()) {
			mAvatars = avatars;
			mPagerProgres.setVisibility(View.INVISIBLE);
			refreshPager(mProfilePic.getItem(mProfilePic.getIndex()).toString(), mPicPageAdapter.getCount());
		}
	}

	@Override
	public void onNamesReceive(Map<String, List<CharSequence>> names) {
		if(isVisible()) {
			// The provider's map uses the keys first, middle and last for the three choosers.
			mNameText_1.setList(names.get("first"));
			mNameText_2.setList(names.get("middle"));
			mNameText_3.setList(names.get("last"));
			namesLoaded = true;
			showProgress(false);
		}
	}

	@Override
	public void onChosenItem(ChooseTextView chooseTextView, int index, CharSequence item) {
		switch (chooseTextView.getId()) {
		case R.id.profile_choose_profile_pic:
			// Changing the category starts the pager again at its first page.
			refreshPager(item, 0);
			break;
		default:
		}
	}

	/**
	 * A missing or empty category starts a fetch and shows the pager spinner only if the provider
	 * begins a request. The adapter still receives the list, even when it is null, so stale
	 * avatars from another category are cleared.
	 */
	private void refreshPager(CharSequence filter, int position) {
		if (mAvatars != null && mPagerPics != null) {
			List<AvatarItem> avatars = mAvatars.get(filter);
			if ((avatars == null || avatars.size() == 0) && AdditionalProvider.requestNextProfileAvatars(filter.toString(), this)) {
				mPagerProgres.setVisibility(View.VISIBLE);
			}
			mPicPageAdapter.setAvatarItems(avatars);
			mPagerPics.setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("onPageSelected", "position = " + position);
		// Reaching the last page asks for the next batch of the current category, which gives the
		// pager endless paging; results come back through onAvatarsReceive.
		if (position == mPicPageAdapter.getCount() - 1) {
			if (AdditionalProvider.requestNextProfileAvatars(mProfilePic.getItem(mProfilePic.getIndex()).toString(), this)) {
				mPagerProgres.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void showProgress(boolean show) {
		// Both states are skipped after onDestroyView has cleared the view.
		if (mProfileView == null) {
			return;
		}
		if (show) {
			mProfileView.setVisibility(View.INVISIBLE);
			mProgressContent.setVisibility(View.VISIBLE);
			mProgressContent.requestFocus();
		} else {
			// Focus moves to the first name only when the form goes from hidden to shown, so
			// repeated calls do not steal focus from another control.
			boolean justShow = mProfileView.getVisibility() == View.INVISIBLE;
			mProgressContent.setVisibility(View.INVISIBLE);
			mProfileView.setVisibility(View.VISIBLE);

			if (justShow)
				mNameText_1.requestFocus();
		}
	}

}
