/*
 * Hosts the TV app's main screen, with a menu-list fragment slot and a content fragment slot, a
 * side profile panel and a show slogan bar. doAction and openSuggestedEpisodeList switch menus by
 * running fragment transactions on named back-stack entries, and onBackPressed unwinds child
 * stacks before the activity stack. UserInfo is initialised and observed while the activity lives,
 * and its token responses show or hide the profile panel. A connectivity receiver, active between
 * onStart and onStop, and onResume both run the network check, which can block the screen with an
 * exit-only dialog. Navigation calls go through a shared redirection engine that is released in
 * onDestroy.
 */
package com.sydevan.tv.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.MainMenuListFragment;
import com.sydevan.tv.fragment.MenuListFragment;
import com.sydevan.tv.fragment.MoreMenuListFragment;
import com.sydevan.tv.fragment.MyTGMenuListFragment;
import com.sydevan.tv.fragment.SuggestedToonsContentFragment;
import com.sydevan.tv.util.FlurryWrapper;
import com.sydevan.tv.util.Show;

import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements UserInfo.UserInfoListener,IRedirectionEngine,FragmentManager.OnBackStackChangedListener{
	

	/**
	 * Request code for starting the episode video activity for a result.
	 */
	public static final int RESULT_REQUEST_EPISODE_VIDEO_ACTIVITY = 1;
	

	/**
	 * Back-stack names: FRAGMENT_BACKSTACK_ROOT tags the transaction that leaves the main menu,
	 * and FRAGMENT_BACKSTACK_MYTG tags the one that leaves the MyTG menu.
	 */
	public static final String FRAGMENT_BACKSTACK_ROOT = "f_b_root";
	public static final String FRAGMENT_BACKSTACK_MYTG = "f_b_mytg";
	public static final String FRAGMENT_BACKSTACK_MORE = "f_b_more";
	
	/**
	 * Action ids accepted by doAction.
	 */
	public static final int PAGE_HOME = 0;
	public static final int PAGE_USER_INFO = 1;
	public static final int PAGE_MORE_INFO = 2;
	public static final int REQUEST_FOCUS_MENU = 3;
    
	private View mSideProfileView; 
	private Button mButtonAddFav;
	private ImageView mAvatarImage;
	private TextView mScreenName;
	private TextView mShowSloganTextView;
	private TextView mTextAddFavorites;
	private Show mActivatedShow;	
	
    /**
     * Created on first use by navigate or isExternalLink, then reused until onDestroy releases it.
     */
    private MainRedirectionEngine mRedirectionEngine;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("MainActivity","onCreate");

		// Picks an alternate layout when the partnerName string resource matches a fixed value,
		// ignoring case.
		if (TGApp.getInstance().getResources().getString(R.string.partnerName).equalsIgnoreCase("ouya"))
			setContentView(R.layout.fragment_content_toons_ouya);
		else
			setContentView(R.layout.fragment_content_toons);

		mSideProfileView = findViewById(R.id.side_profile_content);
		mAvatarImage = (ImageView) mSideProfileView.findViewById(R.id.fct_menu_avatar);
		mScreenName = (TextView) mSideProfileView.findViewById(R.id.fct_menu_sreen_name);
	
		
		// The observer is registered before sidcheck so that the check's response can reach
		// onResponseToken.
		UserInfo.init(this);
		UserInfo.registerObserver(this);
		
		if (!TextUtils.isEmpty(UserInfo.getValidToken())){
			UserInfo.sidcheck();
		}
		else{	
			// Without a stored token there is no profile to show, so the panel stays hidden until
			// onResponseToken reports a valid user.
			mSideProfileView.setVisibility(View.INVISIBLE);
		}
		
		mButtonAddFav = (Button)findViewById(R.id.fct_button_add_fav);
		mTextAddFavorites = (TextView)findViewById(R.id.fct_text_add_favorites);		
		mTextAddFavorites.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		
		// favorites are hidden
		setVisibleAddFavorites(false);
		
		
		mShowSloganTextView = (TextView)findViewById(R.id.fct_text_show_slogan);
		mShowSloganTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		mShowSloganTextView.setBackgroundColor(getResources().getColor(R.color.boys));
		
		mScreenName.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		
				
		TextView remoteText = (TextView)findViewById(R.id.fct_menu_remote_text_1);
		remoteText.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		remoteText = (TextView)findViewById(R.id.fct_menu_remote_text_2);
		remoteText.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		
		
		// On recreation the fragment manager restores the menu fragment itself, so the main menu
		// is added only on a fresh start and only if the slot is empty.
		if (savedInstanceState == null) {
			
			// Add the initial fragment
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fct_menu_list);
			
			if (fragment == null){
				fragment = MainMenuListFragment.newInstance();
				getSupportFragmentManager().beginTransaction().add(R.id.fct_menu_list, fragment).commit();
			}		 
		}
	
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		checkNetworkConnection();
	}


	/**
	 * Returns silently when the views are null, as they are after onDestroy. INVISIBLE keeps the
	 * views' layout space.
	 */
	public void setVisibleAddFavorites( boolean value){
		
		if ((mButtonAddFav!= null) && (mTextAddFavorites !=null)){
			if (value){
				mButtonAddFav.setVisibility(View.VISIBLE);
				mTextAddFavorites.setVisibility(View.VISIBLE);
			}
			else{
				mButtonAddFav.setVisibility(View.INVISIBLE);
				mTextAddFavorites.setVisibility(View.INVISIBLE);
			}	
		}
	}

	/**
	 * Switches the menu slot and returns the menu fragment that should now be current. An unknown
	 * id changes nothing and returns the fragment already in the slot, which may be null.
	 */
	public MenuListFragment  doAction(int idAction){
		
		MenuListFragment fragment = (MenuListFragment) getSupportFragmentManager().findFragmentById(R.id.fct_menu_list);
		
		switch (idAction) {			
			case PAGE_HOME : {
				if (!(fragment instanceof MainMenuListFragment)){
					// The immediate inclusive pop undoes the ROOT-tagged transaction and
					// everything above it. From the More menu, for example, the stack [ROOT, MYTG]
					// pops entirely and the main menu returns. Because the pop is synchronous, the
					// lookup that follows sees the restored fragment.
					getSupportFragmentManager().popBackStackImmediate(FRAGMENT_BACKSTACK_ROOT,FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fragment = (MenuListFragment) getSupportFragmentManager().findFragmentById(R.id.fct_menu_list);
				}
			}
			break;
			
			case PAGE_USER_INFO :{
				if (!(fragment instanceof MyTGMenuListFragment)){
					
					MyTGMenuListFragment mytgListFragment =  MyTGMenuListFragment.newInstance();
					
					// A single transaction replaces both the menu and the content slot, so one
					// back press restores both. commit() is asynchronous, so the new instance is
					// returned directly because a lookup would still find the old fragment.
					getSupportFragmentManager().beginTransaction().addToBackStack(FRAGMENT_BACKSTACK_ROOT).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fct_menu_list, mytgListFragment).replace(R.id.fct_menu_content, mytgListFragment.getFragmentForContent()).commit();
					fragment = mytgListFragment;
				}	
			}
			break;
			
			case PAGE_MORE_INFO :{
				if (!(fragment instanceof MoreMenuListFragment)){
					
					MoreMenuListFragment moreListFragment =  MoreMenuListFragment.newInstance();
					
					// Tagged MYTG because it is pushed on top of the MyTG menu. A later PAGE_HOME
					// pops it together with the ROOT entry.
					getSupportFragmentManager().beginTransaction().addToBackStack(FRAGMENT_BACKSTACK_MYTG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fct_menu_list, moreListFragment).replace(R.id.fct_menu_content, moreListFragment.getFragmentForContent()).commit();
					fragment = moreListFragment;
				}	
			}
			break;
			
			case REQUEST_FOCUS_MENU : {
				Log.i("MainActivity","requestFocus");
						
				// The instanceof test also skips a null fragment when the slot is empty.
				if (fragment instanceof MenuListFragment){
					fragment.requestFocus();
				}
			}
			break;		
		}
		
		return fragment;
	}
	

	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
			// View references are cleared, and the null checks in setVisibleAddFavorites,
			// setActivatedShow and onResponseToken turn any late callbacks into no-ops.
			mButtonAddFav = null;
			mShowSloganTextView=null;
			mScreenName=null;
			mTextAddFavorites=null;
			mAvatarImage=null;
				
		if (mRedirectionEngine != null){
			mRedirectionEngine.release();
			mRedirectionEngine=null;			
		}
		
		// Pairs with the UserInfo.init and registerObserver calls made in onCreate.
		UserInfo.unregisterObserver(this);
		UserInfo.close();
	}
	
	
	
	/**
	 * Records the show only while the slogan view exists. A null show clears the text and sets the
	 * overlay color.
	 */
	public void setActivatedShow(Show show){
		if (mShowSloganTextView != null){
			mActivatedShow = show;
			
			if (show == null){
				mShowSloganTextView.setText(null);
				mShowSloganTextView.setBackgroundColor(getResources().getColor(R.color.black_overlay));
			}
			else{
				mShowSloganTextView.setText(show.slogan);
				String colorKey = show.category.toLowerCase(Locale.getDefault());
				
				// A category with no entry in the color map makes the Integer unboxing throw
				// NullPointerException. That is caught, so the previous background color stays.
				try{
					mShowSloganTextView.setBackgroundColor(TGApp.mColorsMap.get(colorKey));
				}catch (NullPointerException e) {
					Log.e("","");
				}	
			}
		}
	}

	
	public Show getActivatedShow(){
		return mActivatedShow;
	}

	
	/**
	 * Starts the VIEW intent only if some resolving activity's filter declares both VIEW and
	 * BROWSABLE. Otherwise, or for an empty URL, nothing happens. The break keeps it to one start
	 * even when several activities match.
	 */
	public final void goToURL(String pUrl) {
		

		Log.i("MainActivity","go to Url");
		if (!TextUtils.isEmpty(pUrl)){
			
			PackageManager packMan = getPackageManager();
			Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
			
			List<ResolveInfo> resInfoList = packMan.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
			
			//find the activity
			for (ResolveInfo resolveInfo : resInfoList) {
				IntentFilter filter = resolveInfo.filter;
				if (filter != null) {
					if ( filter.hasAction(Intent.ACTION_VIEW) && filter.hasCategory(Intent.CATEGORY_BROWSABLE)) {
						startActivity(intent);
						break;
					}
				}
			}
		}
		
	}
	
	
	@Override
	public void onBackPressed(){
		
		Fragment fragment_content = getSupportFragmentManager().findFragmentById(R.id.fct_menu_content);
		// A popBackStackImmediate with a null name and the inclusive flag empties the content
		// fragment's whole child stack in one press before the activity stack is touched.
		if (fragment_content !=null && (fragment_content.getChildFragmentManager().getBackStackEntryCount() > 0)){
			fragment_content.getChildFragmentManager().popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		else{
			
			if (getSupportFragmentManager().getBackStackEntryCount() > 0 ){
				super.onBackPressed();
			}
			else
				doExit();
		}
	}
	
	
	private void doExit(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();  
			}  			
		});  
		alertDialog.setNegativeButton(getString(android.R.string.no), null);  
		alertDialog.setMessage(getString(R.string.mytg_exit));
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.show();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryWrapper.onStartSession(this);		
		// Registered here and unregistered in onStop, so connectivity changes are only handled
		// while the activity is visible.
		registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.onEndSession(this);
		unregisterReceiver(mConnReceiver);
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}
	
	
	/**
	 * Guards against stacking dialogs, since both onResume and the connectivity receiver call
	 * checkNetworkConnection.
	 */
	private boolean mIsShowingDialog;
	
	private void checkNetworkConnection(){
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		
		if (connectivityManager != null){
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			
			// A missing active network counts as disconnected, the same as one that is not
			// connected.
			if (activeNetInfo == null || !activeNetInfo.isConnected()){
				
				if ( !mIsShowingDialog){
					mIsShowingDialog=true;
					
					Log.e("Connection", "Network connection lost");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// The dialog cannot be cancelled, so its only way out is Exit, which finishes
					// the activity and resets the flag.
					builder.setMessage("No Network Connection or Connection Lost! Sorry, Toon Goggles requires an internet connection.")
						.setCancelable(false)
						.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							MainActivity.this.finish();
							mIsShowingDialog = false;
						}
				});
						
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.d("Connection", "Network type: "
							+ activeNetInfo.getTypeName() + " Network subtype: "
							+ activeNetInfo.getSubtypeName());
			}
		}
	}
	
	

	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetworkConnection();
		}
	};
	
	
	@Override
	public void onResponseToken(UserInfo.UserInfoItem user, String err) {

		// The profile is shown only for a non-null user with a non-empty auth token and no error,
		// and only while the views are still set. Any other response hides the panel.
		if ((user != null) && (mAvatarImage != null) && (mScreenName != null) && (err == null) && (!TextUtils.isEmpty(user.getAuthToken())) ){								
			ImageLoader.getInstance().displayImage(user.getAvatarUrl(),mAvatarImage, new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showStubImage(R.drawable.profile_placeholder).cacheInMemory().cacheOnDisc().showImageForEmptyUri(R.drawable.profile_placeholder).build());
			mScreenName.setText(user.getScreenName());
			mSideProfileView.setVisibility(View.VISIBLE);
		}
		else{
			mSideProfileView.setVisibility(View.INVISIBLE);
		}
		
	}
	

	@Override
	public boolean navigate(String uri, String referer) {

		
		if (mRedirectionEngine == null){
			mRedirectionEngine = new MainRedirectionEngine(this);			
		}
		
		return mRedirectionEngine.navigate(uri, referer);
	}


	@Override
	public boolean isExternalLink(String uri) {

		if (mRedirectionEngine == null){
			mRedirectionEngine = new MainRedirectionEngine(this);			
		}
		
		return mRedirectionEngine.isExternalLink(uri);
	}

	
	/**
	 * Returns to the main menu first. The suggested list opens only if that menu is in place, and
	 * its back-stack entry is named after the current count, so 0 entries gives "0".
	 */
	public void openSuggestedEpisodeList(Bundle args) {

		
		MenuListFragment fragment =  doAction(MainActivity.PAGE_HOME);

		if (fragment instanceof MainMenuListFragment){
			
			SuggestedToonsContentFragment toonsContentFragment = SuggestedToonsContentFragment.newInstance(args);
		
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
									.addToBackStack(Integer.toString(fragmentManager.getBackStackEntryCount()))
										.replace(R.id.fct_menu_content, toonsContentFragment)
											.commit();		
		}
	}

	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		
		// Acts only on the first down event, so holding the key does not repeat navigation.
		final boolean isFirstDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

		if (isFirstDown && (keyCode == KeyEvent.KEYCODE_B || keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("blue")))){
            navigate(IRedirectionEngine.SHEME_NAV + "://" + IRedirectionEngine.AUTHORITY_PROFILE, null);
            handled = true;
        } 
        else {
            handled = super.onKeyDown(keyCode, event);
        }
		
		return handled;
	}

	@Override
	public void onBackStackChanged() {
		
		Log.i("","BackStack Count: "+getSupportFragmentManager().getBackStackEntryCount());
			
	}
}
