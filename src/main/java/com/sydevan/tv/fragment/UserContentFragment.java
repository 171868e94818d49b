/*
 * Hosts the user area inside its own child container, frame_content, and swaps child fragments
 * there according to whether UserInfo holds a valid token. The public show methods are called from
 * outside to install one of several screens: login, favorites, profile, premium information,
 * parental controls, or a list of recent or per-user shows. Child screens report back through
 * onCallback, which swaps screens, toggles favorites through the content resolver, or starts
 * playback. An episode chosen for play is held in mEpisodePending, so playVideo can start it at
 * once or later from onResponseToken after a premium upgrade attempt. Back stack entries pushed
 * here are named by the stack depth at push time, so popping the entry named "0" inclusively
 * returns to the base screen.
 */
package com.sydevan.tv.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.activity.VideoFragment;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.FlurryWrapper;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

/**
 * Implements Callbacks so that child screens can report events here, and UserInfo.UserInfoListener
 * so that it can receive the token answer requested in EVENT_ACTION_3.
 */
public class UserContentFragment extends Fragment implements Callbacks, UserInfo.UserInfoListener {

    public static UserContentFragment newInstance() {
        return new UserContentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a token the first screen is login, otherwise it is favorites. This also changes
        // the menu selection while the fragment is being created. A restored fragment keeps its
        // restored screen.
        if (savedInstanceState == null) {
            // getFragmentForContent runs during onCreate, so the menu fragment fct_menu_list must
            // already be findable in the parent fragment manager at this point.
            getChildFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.frame_content, getFragmentForContent())
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A login answer still awaited from action 113 no longer reaches this fragment.
        UserInfo.unregisterObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set the default activated show in MainActivity.
        ((MainActivity) getActivity()).setActivatedShow(new Show("0", "", "", "boomgoggles", "", "", ""));

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frame_content_layout, container, false);
    }

    /**
     * Picks the base screen from the token and, as a side effect, selects a menu item: 6 without a
     * token and 1 with one. For example, a null or empty token gives a new LoginFragment and
     * onItem(6), because TextUtils.isEmpty treats null as empty.
     */
    public Fragment getFragmentForContent() {
        Fragment contentFragment;

        if (TextUtils.isEmpty(UserInfo.getValidToken())) {
            contentFragment = LoginFragment.newInstance();
            // User not logged in, set Login in menu
            ((MenuListFragment) getFragmentManager().findFragmentById(R.id.fct_menu_list)).onItem(6);
        } else {
            // User logged in, set Favorite in menu
            ((MenuListFragment) getFragmentManager().findFragmentById(R.id.fct_menu_list)).onItem(1);
            contentFragment = FavoriteListFragment.newInstance();
        }
        return contentFragment;
    }

    /**
     * Show the Favorites
     */
    public void showFavorite() {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every child entry, so the
        // replacement below becomes the base screen rather than sitting above lock or profile
        // entries.
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment content = getFragmentForContent();
        // The menu has already been updated by getFragmentForContent. Without a token that
        // fragment is discarded and the login path runs instead.
        if (content instanceof FavoriteListFragment) {
            getChildFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.frame_content, content)
                    .commit();
        } else {
            showLogin();
        }
    }

    /**
     * Show the User Profile
     */
    public void showUserProfile() {
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frame_content);
        // An existing profile is not recreated. If it is resumed, its onResume is called directly
        // so that its resume logic runs again, and a paused one is left to resume through the
        // normal lifecycle.
        if (!(fragment instanceof UserProfileFragment)) {
            // Fragment.instantiate builds the class through its no-argument constructor.
            fragment = Fragment.instantiate(getActivity(), UserProfileFragment.class.getName());
            getChildFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.frame_content, fragment)
                    .commit();
        } else if (fragment.isResumed()) {
            fragment.onResume();
        }
    }

    /**
     * Show TG Premium information
     */
    public void showTGPremium() {
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frame_content);
        if (!(fragment instanceof MoreContentFragment)) {
            MoreContentFragment content = MoreContentFragment.newInstance();
            // The bundled asset page is handed to the new fragment before it is committed.
            content.setMoreContent("file:///android_asset/more/premium.html");
            getChildFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.frame_content, content)
                    .commit();
        } else if (fragment.isResumed()) {
            fragment.onResume();
        }
    }

    /**
     * Show the Parental Controls
     */
    public void showParentalControls() {
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frame_content);
        // Unlike the profile and premium paths, onResume is called here without checking
        // isResumed.
        if (fragment instanceof ParentalControlsFragment) {
            fragment.onResume();
        } else {
            getChildFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.frame_content, Fragment.instantiate(getActivity(), ParentalControlsFragment.class.getName(), null))
                    .commit();
        }
    }

    /**
     * Show the user My Recently Watched Shows. This show all the shows watched from a user and not the shows at all of TG.
     */
    public void showRecent() {
        // Without a token only the menu selection moves, and frame_content keeps its current
        // screen.
        if (!TextUtils.isEmpty(UserInfo.getValidToken())) {

            ((MainActivity) getActivity()).setActivatedShow(new Show("0", "", "", "boomgoggles", "", "", ""));

            // The capacity of 6 matches the six entries put below: uri, color, title, id,
            // activated_position and msg_empty_content.
            Bundle showRecentParams = new Bundle(6);

            // The built URI carries filter=show and the current token as query parameters.
            URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.ShowMetaData.CONTENT_URI_RECENT);
            builder.addQueryParameter("filter", "show");
            builder.addQueryParameter("auth_token", UserInfo.getValidToken());
            showRecentParams.putParcelable("uri", builder.build());
            showRecentParams.putString("color", "recently");
            // The title comes from TGApp.mTitlesMap under the key "recently", not from a string
            // resource as in showShowsForUser.
            showRecentParams.putString("title", TGApp.mTitlesMap.get("recently"));
            showRecentParams.putInt("id", 0);
            showRecentParams.putInt("activated_position", 0);
            showRecentParams.putInt("msg_empty_content", R.string.mytg_no_recent);

            // The show parameters are nested under show_args rather than passed as the fragment's
            // top-level arguments.
            Bundle toonsParams = new Bundle(1);
            toonsParams.putBundle("show_args", showRecentParams);

            ToonsContentFragment mToonsContentFragment = ToonsContentFragment.newInstance(toonsParams);
            // This replacement neither clears the child back stack first nor adds itself to it,
            // unlike the other show methods.
            getChildFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.frame_content, mToonsContentFragment)
                    .commit();
        } else {
            // User not logged in, set Login in menu
            ((MenuListFragment) getFragmentManager().findFragmentById(R.id.fct_menu_list)).onItem(6);
        }
    }

    /**
     * Show the user My TG Tunes, the shows that the user watched.
     */
    public void showShowsForUser() {
        // Builds the same structure as showRecent, but against CONTENT_URI_FOR_USER, with
        // myboomtunes as the color and the title taken from a string resource.
        if (!TextUtils.isEmpty(UserInfo.getValidToken())) {

            ((MainActivity) getActivity()).setActivatedShow(new Show("0", "", "", "myboomtunes", "", "", ""));

            Bundle showRecentParams = new Bundle(6);

            URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.ShowMetaData.CONTENT_URI_FOR_USER);
            builder.addQueryParameter("filter", "show");
            builder.addQueryParameter("auth_token", UserInfo.getValidToken());
            showRecentParams.putParcelable("uri", builder.build());
            showRecentParams.putString("color", "myboomtunes");
            showRecentParams.putString("title", getString(R.string.mytg_recently_my_boom_toons));
            showRecentParams.putInt("id", 0);
            showRecentParams.putInt("activated_position", 0);
            showRecentParams.putInt("msg_empty_content", R.string.mytg_no_my_boom_toons);

            Bundle toonsParams = new Bundle(1);
            toonsParams.putBundle("show_args", showRecentParams);

            ToonsContentFragment mToonsContentFragment = ToonsContentFragment.newInstance(toonsParams);
            getChildFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.frame_content, mToonsContentFragment)
                    .commit();
        } else {
            // User not logged in, set Login in menu
            ((MenuListFragment) getFragmentManager().findFragmentById(R.id.fct_menu_list)).onItem(6);
        }
    }

    /**
     * Show the Login view
     */
    public void showLogin() {
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment content = getChildFragmentManager().findFragmentById(R.id.frame_content);
        // An existing login screen keeps its state and only takes focus. An open RegisterFragment
        // restores its activated position instead of being replaced by login.
        if (content instanceof LoginFragment) {
            ((LoginFragment) content).requestFocus();
        } else if (content instanceof RegisterFragment) {
            ((RegisterFragment) content).restoreActivatedPosition();
        } else {
            ((MainActivity) getActivity()).setActivatedShow(new Show("0", "", "", "boomgoggles", "", "", ""));
            getChildFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .replace(R.id.frame_content, LoginFragment.newInstance())
                    .commit();
        }
    }

    /**
     * The episode awaiting playback. It is set on EVENT_ACTION_GO and read by playVideo, including
     * the later call from onResponseToken, and stays null until the first selection.
     */
    private Episode mEpisodePending = null;

    /**
     * Callback for Login, Register or Favorite.
     */
    @Override
    public void onCallback(int event, int arg1, int arg2, Object mObject) {

        // Event codes come from the Callbacks interface. Any unmatched event is ignored.
        switch (event) {

            // No favorites to show
            case EVENT_EMPTY_CONTENT:
                // This is not added to the back stack, so the empty message becomes the base
                // screen in place of favorites.
                getChildFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.frame_content, EpisodeEmptyContent.newInstance(getString(R.string.mytg_no_favorites)))
                        .commit();
                break;

            // Login state or favorites changed
            case EVENT_BACK:
                // The menu is refreshed first, so that it reflects the new login or favorite state
                // before the content changes.
                Fragment mFragment = getFragmentManager().findFragmentById(R.id.fct_menu_list);
                if (mFragment instanceof MenuListFragment) {
                    ((MenuListFragment) mFragment).notifyDataSetChanged();
                }

                // Entries are named by the stack size when they were pushed, so the first one is
                // "0", and popping it inclusively drops every entry this fragment pushed. For
                // example, with a lock screen "0" and a profile "1" on the stack, both are
                // removed.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStackImmediate(Integer.toString(0), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // After the pop, favorites are shown only if the stack is now empty, the
                    // sender was a RegisterFragment and a token exists. Otherwise the base screen
                    // revealed by the pop stays.
                    if (getChildFragmentManager().getBackStackEntryCount() == 0 && mObject instanceof RegisterFragment && !TextUtils.isEmpty(UserInfo.getValidToken())) {
                        showFavorite();
                    }
                } else {
                    // With nothing on the stack the base screen is rebuilt, and showFavorite falls
                    // back to login when there is no token.
                    showFavorite();
                }
                break;

            // Favorite chosen
            case EVENT_ACTION_4:
                if (mObject instanceof Episode) {
                    changeFavoriteState((Episode) mObject);
                }
                break;

            // Set parental controls
            case EVENT_ACTION_5:
                // An arg1 of 1 turns parental controls on, and any other value turns them off.
                UserInfo.setParentalControls(arg1 == 1);
                break;

            // Episode selected
            case EVENT_ACTION_GO:
                if (mObject instanceof Episode) {
                    mEpisodePending = (Episode) mObject;
                    // The no-token check comes first, so a logged-out user choosing a premium
                    // episode sees the login lock rather than the premium lock.
                    if (TextUtils.isEmpty(UserInfo.getValidToken()) && Boolean.valueOf(mEpisodePending.premium)) {
                        getChildFragmentManager()
                                .beginTransaction()
                                .addToBackStack(Integer.toString(getChildFragmentManager().getBackStackEntryCount()))
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.frame_content, EpisodeLockContent.newInstance(getString(R.string.mytg_lock_content_msg_1), getString(R.string.mytg_login_register)))
                                .commit();
                    } else if (!UserInfo.getUserInfoItem().isPremium() && Boolean.valueOf(mEpisodePending.premium)) {
                        // Lock content premium, show only to premium user.
                        getChildFragmentManager().beginTransaction()
                                .addToBackStack(Integer.toString(getChildFragmentManager().getBackStackEntryCount()))
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .replace(R.id.frame_content, EpisodeLockPremiumContent.newInstance(new Episode(mEpisodePending)))
                                .commit();
                    } else {
                        // Free episodes, and premium episodes for premium users, play at once.
                        playVideo();
                    }
                }
                break;

            // Open the user profile
            case EVENT_ACTION_1:
                // The profile is pushed onto the back stack so that EVENT_BACK can pop it.
                Fragment contentFragment = Fragment.instantiate(getActivity(), UserProfileFragment.class.getName());
                getChildFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(Integer.toString(getChildFragmentManager().getBackStackEntryCount()))
                        .replace(R.id.frame_content, contentFragment)
                        .commit();
                break;

            // User wants to upgrade to premium
            case EVENT_ACTION_3:
                // Set this Fragment to show the loading message, when we arrive in onResponseToken(UserInfoItem user, String error) then we know if the upgrade to premium was
                // a success.
                getChildFragmentManager().beginTransaction()
                        .addToBackStack(Integer.toString(getChildFragmentManager().getBackStackEntryCount()))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.frame_content, EpisodeEmptyContentWithButton.newInstance(getString(R.string.mytg_lock_content_msg_4)))
                        .commit();

                // The current user's name and password are passed back to
                // UserInfo.setNewNameAndPass, and this fragment registers for onResponseToken only
                // if the token is empty after that call.
                UserInfo.UserInfoItem user = UserInfo.getUserInfoItem();
                UserInfo.setNewNameAndPass(user.getUserName(), user.getUserPass());
                if (TextUtils.isEmpty(UserInfo.getValidToken())) {
                    UserInfo.registerObserver(this);
                }
                break;

        }
    }

    /**
     * Without a token, the lock screen is pushed onto the back stack so that EVENT_BACK can pop
     * it. With a token the favorite toggles directly.
     */
    public void changeFavoriteState(Episode episode) {
        // Without a token a lock screen is shown in frame_content.
        if (TextUtils.isEmpty(UserInfo.getValidToken())) {
            getChildFragmentManager().beginTransaction()
                    .addToBackStack(Integer.toString(getChildFragmentManager().getBackStackEntryCount()))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.frame_content, EpisodeLockContent.newInstance(getString(R.string.mytg_lock_content_msg_5), getString(R.string.mytg_login_register)))
                    .commit();
        } else {
            addRemoveFavorite(episode);
        }
    }

    /**
     * A null episode does nothing. Add and remove use the same URI, and Episode.isFavoriteForID
     * decides which direction to take.
     */
    private void addRemoveFavorite(Episode episode) {
        if (episode != null) {
            String userState;
            URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_FAVORITE);
            builder.addQueryParameter("episode_id", episode.episodeId);
            builder.addQueryParameter("auth_token", UserInfo.getValidToken());
            Uri favoriteUri = builder.build();
            userState = UserInfo.getUserInfoItem().getUserState();

            // Integer.valueOf throws NumberFormatException if episodeId is not numeric. For
            // example, with episodeId "42" already a favorite, the "Selected Remove Favorite"
            // event is logged and delete is called on the URI carrying episode_id=42 and the
            // token.
            if (Episode.isFavoriteForID(Integer.valueOf(episode.episodeId))) {
                // Each direction logs its own event through FlurryWrapper, with the user state
                // attached, before changing the provider.
                FlurryWrapper.logEvent("Selected Remove Favorite", "User State", userState);
                getActivity().getContentResolver().delete(favoriteUri, null, null);
            } else {
                FlurryWrapper.logEvent("Selected Add Favorite", "User State", userState);
                getActivity().getContentResolver().insert(favoriteUri, null);
            }
        }
    }

    @Override
    public void onResponseToken(UserInfo.UserInfoItem user, String error) {
        // The observer is removed first, so each registration from EVENT_ACTION_3 handles one
        // answer only.
        UserInfo.unregisterObserver(this);

        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.frame_content);

        // For a premium user the loading screen is cleared by popping "0" inclusively, which uses
        // the asynchronous popBackStack, and then the pending episode plays. For a user who is not
        // premium, the loading screen stays and setVisibleContent(0) is applied to it.
        if (user.isPremium()) {
            if (fragment instanceof EpisodeEmptyContentWithButton) {
                getChildFragmentManager().popBackStack(Integer.toString(0), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            playVideo();
        } else if (fragment instanceof EpisodeEmptyContentWithButton) {
            ((EpisodeEmptyContentWithButton) fragment).setVisibleContent(0);
        }
    }

    private void playVideo() {
        Show activatedShow = ((MainActivity) getActivity()).getActivatedShow();
        // When no show is activated, null is passed in place of the slogan.
        VideoFragment.startEpisodeVideoFragment(getActivity(), mEpisodePending, activatedShow == null ? null : activatedShow.slogan);
    }
}
