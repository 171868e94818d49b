/*
 * Keeps one process-wide account record in memory and mirrors most of it in a private
 * SharedPreferences file named "UserInfo". The record holds the credentials, the auth token and
 * its expiry, the premium flag, the avatar and screen name, and two local switches for parental
 * controls and disabled links. init must attach a FragmentActivity before any call that starts a
 * loader. Authentication, registration, SID check and profile update each become a URI in a
 * Bundle, sent to one shared loader id. Results come back through onResponse, which copies the row
 * into the record, saves it and notifies the registered listeners. close destroys that loader,
 * detaches the activity and drops every listener.
 */
package com.sydevan.tv.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.sydevan.tv.R;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.AuthenticateLoaderListener;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.FlurryWrapper;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;
import com.sydevan.tv.util.Watcher;

import java.util.ArrayList;
import java.util.List;

public class UserInfo implements AuthenticateLoaderListener.AuthenticateListener {

	public static final String TOKEN_ERROR = "Authentication Error";
	/**
	 * Created eagerly; every static method works on this one object.
	 */
	private static final UserInfo instance = new UserInfo();
	/**
	 * Survives init and close; only its fields are replaced, never the object itself.
	 */
	private UserInfoItem mUserItem;
	/**
	 * Created on the first loader start and reused for every later request.
	 */
	private AuthenticateLoaderListener mAuthenticateLoaderListener;
	/**
	 * Null until init and again after close; startLoader and getContextForAuthenticate dereference
	 * it.
	 */
	private FragmentActivity mFragmentActivity;
	/**
	 * Listeners kept in registration order; registerObserver skips an observer that is already in
	 * the list.
	 */
	private List<UserInfoListener> mObservers = new ArrayList<UserInfoListener>(5);

	private UserInfo() {
		super();
		mUserItem = new UserInfoItem();
	}

	/**
	 * Method for initializing a singleton of class {@link UserInfo}.
	 * @param fragmentActivity can not be NULL
	 */
	public static void init(final FragmentActivity fragmentActivity) {
		if (fragmentActivity == null) {
			throw new NullPointerException(
					"FragmentActivity should not be NULL");
		}
		// Stored values are reloaded only when a different activity arrives. Calling init again
		// with the same activity keeps in-memory fields such as mAvatarUrl and mScreenName, which
		// are never persisted.
		if (instance.mFragmentActivity != fragmentActivity) {
			instance.mFragmentActivity = fragmentActivity;
			instance.mUserItem
					.refreshInfoFromSharedPreferences(instance.getSharedPreferences());
		}
	}

	/**
	 * Destroys the authentication loader, detaches the activity and clears
	 * all registered observers.
	 */
	public static void close() {
		// Does nothing if init was never called or close already ran; observers are cleared only
		// inside this branch.
		if (instance.mFragmentActivity != null) {
			LoaderManager lManager = instance.mFragmentActivity
					.getSupportLoaderManager();
			lManager.destroyLoader(AuthenticateLoaderListener.LOADER_ID);
			instance.mFragmentActivity = null;
			instance.mObservers.clear();
		}
	}

	private void startLoader(final Bundle request) {
		if (mAuthenticateLoaderListener == null) {
			mAuthenticateLoaderListener = new AuthenticateLoaderListener(
					instance);
		}
		LoaderManager manager = mFragmentActivity.getSupportLoaderManager();
		Loader<Object> loader = manager.getLoader(AuthenticateLoaderListener.LOADER_ID);
		// initLoader is used on first use. Later requests use restartLoader, because initLoader
		// would reuse the existing loader and ignore the new request bundle.
		if (loader == null) {
			manager.initLoader(AuthenticateLoaderListener.LOADER_ID, request,
					mAuthenticateLoaderListener);
		} else {
			manager.restartLoader(AuthenticateLoaderListener.LOADER_ID, request,
					mAuthenticateLoaderListener);
		}
	}

	public static void setNewNameAndPass(String name, String pass) {
		// A null name or password counts as signing out, so FlurryWrapper.logOut runs before the
		// state is reset.
		if (name == null || pass == null) {
			FlurryWrapper.logOut();
		}
		Watcher.clearAll();
		// reset clears the token, expiry, premium flag, avatar URL and screen name but keeps the
		// avatar id and both switches. The new credentials are saved, and listeners are told with
		// a null error.
		instance.mUserItem.reset().setUserNamePass(name, pass)
				.saveInfo(instance.getSharedPreferences());
		instance.notifyObservers(instance.mUserItem, null);
	}

	/**
	 * Gets a valid token for the current user. If token is invalid, this method
	 * starts authentication using username and password in the background.
	 * 
	 * @return current auth token, or null if the token is invalid.
	 */
	public static String getValidToken() {
		String ret = null;
		UserInfoItem info = instance.mUserItem;
		// isTokenValid also clears an expired token, so when a loader is started here the method
		// returns null. The new token reaches callers only through the listeners' onResponseToken.
		if (!info.isTokenValid()) {
			// With no stored credentials nothing can be requested, so null is returned without
			// starting a loader.
			if (TextUtils.isEmpty(info.mUserName)
					|| TextUtils.isEmpty(info.mUserPass)) {
				return ret;
			}
			instance.startLoader(createUriBundle(info.mUserName, info.mUserPass,
					null, null, null, null, null));
		}
		ret = info.mAuthToken;
		return ret;
	}

	/**
	 * SID check - updates user information (e.g. user's avatar, premium flag and screenname).
	 * 
	 * @return true if SID AuthToken is available
	 */
	public static boolean sidcheck() {
		UserInfoItem info = instance.mUserItem;
		if (info.isTokenValid()) {
			instance.startLoader(createSidecheckUriBundle(info.mAuthToken));
			return true;
		}
		return false;
	}

	public static boolean updateprofile(String screenname, String avatar) {
		UserInfoItem info = instance.mUserItem;
		if (info.isTokenValid()) {
			// An empty argument falls back to the current value, so a caller can change only the
			// screen name or only the avatar.
			String avatarToSend = TextUtils.isEmpty(avatar) ? info.mAvatarID : avatar;
			String screennameToSend = TextUtils.isEmpty(screenname) ? info.mScreenName : screenname;
			instance.startLoader(createUpdateprofileUriBundle(info.mAuthToken, screennameToSend, avatarToSend));
			return true;
		}
		return false;
	}

	public static UserInfoItem getUserInfoItem() {
		return instance.mUserItem;
	}

	private static Bundle createUriBundle(String username, String password,
			String usernameemail, String date, String newsletter,
			String screenname, String avatar) {
		URIHelper.Builder builder = null;
		// An empty usernameemail selects the authenticate URI. Otherwise the register URI is used,
		// with the email, birth date, screen name and avatar added.
		if (TextUtils.isEmpty(usernameemail)) {
			builder = new URIHelper.Builder(
					ToonsProviderMetaData.Authenticate.CONTENT_URI_AUTHENTICATE);

		} else {
			builder = new URIHelper.Builder(
					ToonsProviderMetaData.Authenticate.CONTENT_URI_REGISTER);

			builder.addQueryParameter("usernameemail", usernameemail);
			builder.addQueryParameter("userdateofbirth", date);
			builder.addQueryParameter("screenname", screenname);
			builder.addQueryParameter("avatar", avatar);
		}
		builder.addQueryParameter("username", username);
		builder.addQueryParameter("password", password);
		builder.addQueryParameter("thumbnail_size", "2");

		// The built URI travels as the loader's argument under the key "loader_uri"; the other two
		// bundle builders use the same key.
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("loader_uri", builder.build());
		return bundle;
	}

	private static Bundle createSidecheckUriBundle(String token) {
		URIHelper.Builder builder = new URIHelper.Builder(
				ToonsProviderMetaData.Authenticate.CONTENT_URI_SIDCHECK);
		builder.addQueryParameter("sid", token);
		builder.addQueryParameter("thumbnail_size", "2");
		
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("loader_uri", builder.build());
		return bundle;
	}

	private static Bundle createUpdateprofileUriBundle(String token, String screenname, String avatar) {
		URIHelper.Builder builder = new URIHelper.Builder(
				ToonsProviderMetaData.Authenticate.CONTENT_URI_UPDATA);
		
		builder.addQueryParameter("auth_token", token);
		builder.addQueryParameter("thumbnail_size", "2");
		builder.addQueryParameter("screenname", screenname);
		builder.addQueryParameter("avatar", avatar);
		builder.addQueryParameter("connection", "wifi");
		
		Bundle bundle = new Bundle(1);
		bundle.putParcelable("loader_uri", builder.build());
		return bundle;
	}

	private final SharedPreferences getSharedPreferences() {
		TGApp app = TGApp.getInstance();
		// Every save and load in this class goes through this one private preferences file.
		return app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	public static interface UserInfoListener {
		public void onResponseToken(UserInfoItem item, String errorMsg);
	}

	public static void registerObserver(UserInfoListener observer) {
		if (instance == null) {
			return;
		}
		// A repeat registration is ignored, with equality decided by the listener's equals.
		if (instance.mObservers.indexOf(observer) != -1) {
			return;
		}
		instance.mObservers.add(observer);
	}

	public static void unregisterObserver(UserInfoListener observer) {
		if (instance == null) {
			return;
		}
		if (instance.mObservers.indexOf(observer) == -1) {
			return;
		}
		instance.mObservers.remove(observer);
	}

	/**
	 * Listeners are called from a copy of the list, so a listener can register or unregister
	 * during its callback without disturbing the loop.
	 */
	private void notifyObservers(UserInfoItem item, String errorMsg) {
		List<UserInfoListener> list = new ArrayList<UserInfo.UserInfoListener>(
				mObservers);
		for (UserInfoListener observer : list) {
			if (observer == null) {
				continue;
			}
			observer.onResponseToken(item, errorMsg);
		}
	}

	@Override
	public void onResponse(Cursor c) {
		// Column 6 carries the error message, and null means success. On success columns 1 to 5
		// and 7 to 9 are copied; on error the record is reset. Either way it is saved and
		// listeners receive the error.
		String error = c.getString(6);
		mUserItem.refreshInfoFromCursor(c, error);
		mUserItem.saveInfo(getSharedPreferences());
		notifyObservers(mUserItem, error);
	}

	@Override
	public Context getContextForAuthenticate() {
		// Needs an activity attached by init.
		return mFragmentActivity.getApplicationContext();
	}

	public static void setNewUserData(String name, String pass, String email,
			String date, String screenname, String avatar) {
		// newsletter is passed as null. If email is empty, createUriBundle sends a plain
		// authentication instead of a registration.
		instance.startLoader(createUriBundle(name, pass, email, date, null,
				screenname, avatar));
	}

	public static void setParentalControls(boolean state) {
		// Writes only the parental-controls key; other fields of the record are left as they are.
		instance.mUserItem.setParentalControls(state, instance.getSharedPreferences());
	}

	public static void setDisableLink(boolean state) {
		instance.mUserItem.setDisableLink(state, instance.getSharedPreferences());
	}

	/**
	 * The account state itself; only UserInfo can change the credentials, the token or the expiry.
	 */
	public static class UserInfoItem {
		private String mUserName;
		private String mUserPass;
		private String mAuthToken;
		private String mAvatarUrl;
		private String mScreenName;
		private String mAvatarID;
		private long mExpires;
		private boolean mIsPremium;
		private boolean mIsParentalControl;
		private boolean mIsDisableLink;

		public String getAvatarID() {
			return mAvatarID;
		}

		public long getExpires() {
			return mExpires;
		}

		public String getAvatarUrl() {
			return mAvatarUrl;
		}

		public String getScreenName() {
			return mScreenName;
		}

		private UserInfoItem() {
			super();
		}

		public String getUserName() {
			return mUserName;
		}

		public String getUserPass() {
			return mUserPass;
		}

		private UserInfoItem setUserNamePass(String username, String userpass) {
			mUserName = username;
			mUserPass = userpass;
			return this;
		}

		/**
		 * Check, is token valid or not and then returns user authentication
		 * token
		 * 
		 * @return user authentication token
		 */
		public String getAuthToken() {
			// Called for its side effect: an expired token is cleared first, so null is returned
			// rather than a stale token.
			isTokenValid();
			return mAuthToken;
		}

		public boolean isPremium() {
			return mIsPremium;
		}

		public boolean showIsAvailable(Show show) {
			return show.isAvailable(mIsParentalControl);
		}

		public boolean canShowEpisodes(Episode episode, FragmentActivity a) {
			boolean isAvailable = episode.isAvailable(mIsParentalControl);
			// The dialog is shown only when the episode is unavailable; the caller still gets
			// false and decides what to do next.
			if (isAvailable == false) {
				showParentalDialog(a,R.string.dialog_parent_control_message_episode);				
			}
			return isAvailable;
		}

		public boolean canShowEpisodesByShow(Show show, FragmentActivity a) {
			boolean isAvailable = show.isAvailable(mIsParentalControl);
			if (isAvailable == false) {
				showParentalDialog(a,R.string.dialog_parent_control_message_show);				
			}
			return isAvailable;
		}

		public boolean isParentalControls() {
			return mIsParentalControl;
		}

		public boolean isDisableLinks() {
			return mIsDisableLink;
		}

		private void showParentalDialog(FragmentActivity a, int txt) {
			AlertDialog.Builder builder = new AlertDialog.Builder(a);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setMessage(txt);
			builder.setTitle(R.string.dialog_parent_control_caption);
			builder.show();
		}

		private UserInfoItem reset() {
			mUserName = null;
			mUserPass = null;
			mAuthToken = null;
			// An expiry of -1 always fails the check in isTokenValid, so a reset record has no
			// valid token.
			mExpires = -1;
			mIsPremium = false;
			mAvatarUrl = null;
			mScreenName = null;
			return this;
		}

		private void saveInfo(SharedPreferences sPreferences) {
			SharedPreferences.Editor e = sPreferences.edit();
			// Nulls are stored as empty strings. On reload they come back as "", which
			// TextUtils.isEmpty treats like null. The avatar URL and screen name are not saved, so
			// after a fresh load they stay null until a response arrives.
			e.putString("user_name", mUserName == null ? "" : mUserName);
			e.putString("password", mUserPass == null ? "" : mUserPass);
			e.putString("avatar_id", mAvatarID == null ? "" : mAvatarID);
			e.putString("auth_token", mAuthToken == null ? "" : mAuthToken);
			e.putBoolean("user_permission", mIsPremium);
			e.putBoolean("parental_controls", mIsParentalControl);
			e.putBoolean("is_disable_link", mIsDisableLink);
			e.putLong("expires", mExpires);
			e.commit();
		}

		private void refreshInfoFromSharedPreferences(
				SharedPreferences sPreferences) {
			mUserName = sPreferences.getString("user_name", null);
			mUserPass = sPreferences.getString("password", null);
			mAuthToken = sPreferences.getString("auth_token", null);
			mAvatarID = sPreferences.getString("avatar_id", null);
			mIsPremium = sPreferences.getBoolean("user_permission", false);
			mIsParentalControl = sPreferences.getBoolean("parental_controls", false);
			mIsDisableLink = sPreferences.getBoolean("is_disable_link", false);
			mExpires = sPreferences.getLong("expires", -1);
			// A token found expired is cleared in memory by isTokenValid, and saving writes that
			// cleared state back.
			if (!isTokenValid()) {
				saveInfo(sPreferences);
			}
		}

		private void refreshInfoFromCursor(Cursor c, String errorMsg) {
			if (errorMsg == null) {
				mUserName = c.getString(1);
				String pass = c.getString(2);
				mAuthToken = c.getString(3);
				String premium = c.getString(4);
				// Boolean.valueOf gives true only for "true" in any letter case, so a value such
				// as "1" leaves the user non-premium.
				mIsPremium = TextUtils.isEmpty(premium) ? false : Boolean
						.valueOf(premium);
				// A row with an empty password column keeps the stored password and expiry; only
				// the token, name, premium flag and profile fields change.
				if (!(TextUtils.isEmpty(pass))) {
					mUserPass = pass;
					mExpires = c.getLong(5);
				}
				mAvatarUrl = c.getString(7);
				mScreenName = c.getString(8);
				mAvatarID = c.getString(9);
			} else {
				reset();
			}
		}

		// 1h = 3600sec
		private boolean isTokenValid() {
			// Time is in seconds, so mExpires is read as Unix seconds. With mExpires = 10000, the
			// token counts as expired once now passes 6400, an hour before the stored expiry.
			long currentTime = System.currentTimeMillis() / 1000;
			if (currentTime > (mExpires - 3600)
					|| TextUtils.isEmpty(mAuthToken)) {
				// Clears the token and expiry in memory only; they are persisted later by
				// whichever saveInfo runs next.
				mExpires = -1;
				mAuthToken = null;
				return false;
			}
			return true;
		}

		public String getUserState() {
			// "Anonymous" is returned whenever the token is invalid, even if a username and
			// password are stored.
			return isTokenValid() ? (mIsPremium ? "Premium" : "Non-Premium")
					: "Anonymous";
		}

		public void setParentalControls(boolean state, SharedPreferences sPreferences) {
			mIsParentalControl = state;
			SharedPreferences.Editor e = sPreferences.edit();
			// Writes just this key, so other unsaved in-memory changes are not persisted by this
			// call.
			e.putBoolean("parental_controls", mIsParentalControl);
			e.commit();
		}

		public void setDisableLink(boolean state, SharedPreferences sPreferences) {
			mIsDisableLink = state;
			SharedPreferences.Editor e = sPreferences.edit();
			e.putBoolean("is_disable_link", mIsDisableLink);
			e.commit();			
		}
	}

}
