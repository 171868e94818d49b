/*
 * Hosts a two-pane screen, a suggested-show list and an episode list, as child fragments, and acts
 * on events sent up to it through onCallback. onCreate picks the panes from the argument keys and
 * adds them in one child transaction. onCreateView starts the favorites loader and hides the show
 * pane when there is none. Playback, lock screens and favorite toggling branch on the login token
 * and premium flag from UserInfo. mEpisodePending carries the episode chosen by EVENT_ACTION_GO to
 * playVideo, which may run at once or later from onResponseToken. Screens pushed onto the child
 * back stack are named "0", "1", …, so popping "0" inclusively restores the original episode pane.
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
import com.sydevan.tv.util.FavoriteMetadataLoaderListener;
import com.sydevan.tv.util.FlurryWrapper;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

/**
 * Receives child events through Callbacks and login results through UserInfo.UserInfoListener; it
 * gets the latter only while registered in EVENT_ACTION_3.
 */
public class SuggestedToonsContentFragment extends Fragment implements Callbacks,
        UserInfo.UserInfoListener {

    /**
     * Set in onCreate from whether the arguments hold "suggested_show_args". onCreateView later
     * reads it to show or hide the show pane.
     */
    private boolean mHasShowsList;
    /**
     * Set from whether the arguments hold "episode_args"; only onCreate reads it.
     */
    private boolean mHasEpisodesList;

    /**
     * The episode last chosen through EVENT_ACTION_GO; it stays null until then. playVideo reads
     * it, possibly well after the event, when onResponseToken reports a premium user.
     */
    private Episode mEpisodePending;

    public SuggestedToonsContentFragment() {
        super();
        mEpisodePending = null;
    }

    /**
     * The bundle must not be null, because onCreate calls containsKey on getArguments() directly.
     * Its "suggested_show_args" and "episode_args" keys decide which panes exist.
     */
    public static SuggestedToonsContentFragment newInstance(Bundle arguments) {
        SuggestedToonsContentFragment f = new SuggestedToonsContentFragment();
        f.setArguments(arguments);
        return f;
    }

    /**
     * Builds the favorites URI with the current auth_token and passes it under "getfavorites". If
     * no loader has this ID yet it is created; otherwise it is restarted, so a token that has
     * since changed leads to a fresh query instead of the old loader's data.
     */
    public void initFavoriteLoader() {
        final URIHelper.Builder uriBuilder = new URIHelper.Builder(
                ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_FAVORITE);
        uriBuilder.addQueryParameter("auth_token", UserInfo.getValidToken());
        final Bundle bundle = new Bundle();
        bundle.putParcelable("getfavorites",
                uriBuilder.build());
        if (getLoaderManager().getLoader(FavoriteMetadataLoaderListener.FAVORITE_LOADER_ID) == null) {
            getLoaderManager().initLoader(FavoriteMetadataLoaderListener.FAVORITE_LOADER_ID, bundle,
                    new FavoriteMetadataLoaderListener(null));
        } else {
            getLoaderManager().restartLoader(FavoriteMetadataLoaderListener.FAVORITE_LOADER_ID, bundle,
                    new FavoriteMetadataLoaderListener(null));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Fragment showsFragment = null;
        Fragment episodesFragment = null;
        // Only the presence of a key counts, not its value. Missing both keys leaves the fragment
        // with no children.
        mHasShowsList = args.containsKey("suggested_show_args");
        mHasEpisodesList = args.containsKey("episode_args");

        Show show = null;
        if (mHasShowsList) {
            showsFragment = Fragment
                    .instantiate(getActivity(), SuggestedShowListFragment.class.getName());
            // The show comes from the nested bundle, and its own category is passed as the list's
            // second argument. changeShow passes a title looked up by that category instead.
            show = Show.fromBundle(args
                    .getBundle("suggested_show_args"));
            ((SuggestedShowListFragment) showsFragment).setShows(show, show.category);
            ((SuggestedShowListFragment) showsFragment).isListInDialog = false;
        }
        if (mHasEpisodesList) {
            // The same episode list serves with or without shows beside it.
            episodesFragment = Fragment
                    .instantiate(
                            getActivity(),
                            EpisodeListFragment.class.getName(),
                            args.getBundle("episode_args"));
        }
        // Both panes go into one transaction so they appear together. Nothing is committed when
        // neither pane exists.
        if (mHasShowsList || mHasEpisodesList) {
            FragmentTransaction fTransaction = this.getChildFragmentManager().beginTransaction();
            if (showsFragment != null) {
                fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fTransaction.add(R.id.fct_show_list, showsFragment);
            }
            if (episodesFragment != null) {
                fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fTransaction.add(R.id.fct_episode_list, episodesFragment);
            }
            fTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs on every view creation. After the first time the loader already exists, so
        // later calls restart it with the token in effect at that moment.
        initFavoriteLoader();
        View rootView = inflater.inflate(R.layout.fct_toons_content, container, false);
        // The show pane is set to GONE rather than INVISIBLE when absent, so it takes no space in
        // the layout.
        rootView.findViewById(R.id.fct_show_list).setVisibility(
                (mHasShowsList) ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the loader under the same ID that initFavoriteLoader created or restarted.
        getLoaderManager().destroyLoader(FavoriteMetadataLoaderListener.FAVORITE_LOADER_ID);
        // A login answer still awaited from action 113 no longer reaches this fragment.
        UserInfo.unregisterObserver(this);
    }

    @Override
    public void onCallback(int action, int arg1, int arg2, Object object) {
        switch (action) {
            // arg1 is a string resource ID, and 0 means there is no message, so nothing happens.
            // Otherwise this whole fragment is replaced in its parent's container (getId()) by the
            // message screen.
            case EVENT_EMPTY_CONTENT:
                // Switch Toons Content for Empty Content
                if (arg1 != 0) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment f = EpisodeEmptyContent.newInstance(getString(arg1));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(getId(), f);
                    // The replacement goes on the parent's back stack only when that stack already
                    // has entries, named by its count; with 2 entries the new one is "2". On an
                    // empty stack the swap cannot be undone with back.
                    if (fm.getBackStackEntryCount() > 0) {
                        ft.addToBackStack(Integer.toString(fm.getBackStackEntryCount()));
                    }
                    ft.commit();
                }
                break;
            // Pops the parent's back stack down to and including the entry named "0", which clears
            // everything this screen and its siblings pushed there.
            case EVENT_BACK:
                // Return to Main TV Shows Screen.
                getFragmentManager().popBackStack("0",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            // Events whose object is not an Episode are ignored, and mEpisodePending keeps its old
            // value.
            case EVENT_ACTION_GO:
                if (!(object instanceof Episode)) {
                    break;
                }
                mEpisodePending = (Episode) object;

                // The token check comes first, so a logged-out user gets the login lock before
                // isPremium is consulted. A non-premium episode skips both locks and plays
                // directly.
                if (TextUtils.isEmpty(UserInfo.getValidToken())
                        && Boolean.valueOf(mEpisodePending.premium)) {
                    // User not logged
                    this.getChildFragmentManager().beginTransaction()
                            .addToBackStack(
                                    Integer.toString(this.getChildFragmentManager()
                                            .getBackStackEntryCount()))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.fct_episode_list,
                                    EpisodeLockContent.newInstance(
                                            getString(R.string.mytg_lock_content_msg_1),
                                            getString(R.string.mytg_login_register)))
                            .commit();
                } else if (!UserInfo.getUserInfoItem().isPremium()
                        && Boolean.valueOf(mEpisodePending.premium)) {
                    // User don't paid subscription
                    this.getChildFragmentManager().beginTransaction()
                            .addToBackStack(
                                    Integer.toString(this.getChildFragmentManager()
                                            .getBackStackEntryCount()))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.fct_episode_list,
                                    EpisodeLockPremiumContent.newInstance(new Episode(
                                            mEpisodePending)))
                            .commit();
                } else {
                    playVideo();
                }
                break;
            // object must be a Bundle holding "episode_args". The show list is held on its
            // position first. The child stack is then popped immediately, so that findFragmentById
            // below sees the original episode pane rather than a lock screen still on top.
            case EVENT_ACTION_1:
                ShowListFragment showListFragment = (ShowListFragment) this.getChildFragmentManager()
                        .findFragmentById(R.id.fct_show_list);
                showListFragment.switchHoldListOnPosition(true);
                this.getChildFragmentManager().popBackStackImmediate(
                        "0",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);

                Fragment episodeFragment = this.getChildFragmentManager().findFragmentById(
                        R.id.fct_episode_list);

                Bundle newArgsForEpisodeFragment = ((Bundle) object)
                        .getBundle("episode_args");
                // An existing episode list is refreshed in place. Any other fragment in that slot
                // is replaced by a new list without a back-stack entry.
                if (episodeFragment instanceof EpisodeListFragment) {
                    ((EpisodeListFragment) episodeFragment).refreshData(newArgsForEpisodeFragment);
                } else {
                    this.getChildFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(
                                    R.id.fct_episode_list,
                                    EpisodeListFragment.newInstance(newArgsForEpisodeFragment))
                            .commit();
                }
                break;
            case EVENT_ACTION_2:
                // The child stack is cleared only when it has entries, before the activity is
                // asked to open the user-info page.
                if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    this.getChildFragmentManager().popBackStackImmediate(
                            "0",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                ((MainActivity) getActivity())
                        .doAction(MainActivity.PAGE_USER_INFO);
                break;
            // Shows a waiting screen over the episode pane, then passes the stored user name and
            // password back to UserInfo.setNewNameAndPass. Only if no token is available right
            // after that does the fragment register, so that onResponseToken delivers the result.
            case EVENT_ACTION_3:
                this.getChildFragmentManager().beginTransaction()
                        .addToBackStack(
                                Integer.toString(this.getChildFragmentManager()
                                        .getBackStackEntryCount()))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.fct_episode_list,
                                EpisodeEmptyContentWithButton.newInstance(
                                        getString(R.string.mytg_lock_content_msg_4)))
                        .commit();
                UserInfo.UserInfoItem user = UserInfo.getUserInfoItem();
                UserInfo.setNewNameAndPass(user.getUserName(), user.getUserPass());
                if (TextUtils.isEmpty(UserInfo.getValidToken())) {
                    UserInfo.registerObserver(this);
                }
                break;
            case EVENT_ACTION_4:
                if (!(object instanceof Episode)) {
                    break;
                }
                changeFavoriteState((Episode) object);
                break;
            // Only Show objects are handled; any other object is ignored.
            case EVENT_ACTION_5:
                if (!(object instanceof Show)) {
                    break;
                }
                changeShow((Show) object);
                break;
        }
    }

    /**
     * Does nothing when there is no show pane. The list's second argument is the title that
     * TGApp.mTitlesMap maps to the show's category, which may be null if the category is not
     * mapped.
     */
    private void changeShow(Show show) {
        SuggestedShowListFragment mFragment = (SuggestedShowListFragment)
                getChildFragmentManager().findFragmentById(R.id.fct_show_list);
        if (mFragment != null) {
            mFragment.setShows(show, TGApp.mTitlesMap.get(show.category));
        }
    }

    /**
     * Without a token the episode pane is replaced by the login lock (message 5) on the child
     * stack, so back returns to the list. With a token the favorite is toggled directly.
     */
    public void changeFavoriteState(Episode episode) {
        if (TextUtils.isEmpty(UserInfo.getValidToken())) {
            this.getChildFragmentManager().beginTransaction()
                    .addToBackStack(
                            Integer.toString(this.getChildFragmentManager()
                                    .getBackStackEntryCount()))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fct_episode_list,
                            EpisodeLockContent.newInstance(
                                    getString(R.string.mytg_lock_content_msg_5),
                                    getString(R.string.mytg_login_register)))
                    .commit();
        } else {
            addRemoveFavorite(episode);
        }
    }

    /**
     * A null episode is ignored. The URI carries both the episode ID and the token. The cached
     * favorite state of that ID picks the operation: delete if it is already a favorite, insert if
     * not. Each branch logs its own event with the user's state before calling the
     * ContentResolver.
     */
    private void addRemoveFavorite(Episode episode) {
        if (episode != null) {
            URIHelper.Builder uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_FAVORITE);
            uriBuilder.addQueryParameter("episode_id", episode.episodeId);
            uriBuilder.addQueryParameter("auth_token", UserInfo.getValidToken());
            final Uri favoriteUri = uriBuilder.build();

            String userState = UserInfo.getUserInfoItem().getUserState();
            // Add or remove the episode from the favorites
            if (Episode.isFavoriteForID(Integer.valueOf(episode.episodeId))) {
                FlurryWrapper.logEvent("Selected Remove Favorite",
                        "User State", userState);
                getActivity().getContentResolver().delete(favoriteUri, null, null);
            } else {
                FlurryWrapper.logEvent("Selected Add Favorite",
                        "User State", userState);
                getActivity().getContentResolver().insert(favoriteUri, null);
            }
        }
    }

    @Override
    public void onResponseToken(UserInfo.UserInfoItem user, String message) {
        // Unregisters first, so only one answer is handled per registration.
        UserInfo.unregisterObserver(this);
        Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.fct_episode_list);
        // A premium user gets the waiting screen popped (without waiting for the pop to finish)
        // and the pending episode played. A non-premium user keeps the waiting screen, which is
        // switched to content index 0.
        if (user.isPremium()) {
            if (fragment instanceof EpisodeEmptyContentWithButton) {
                this.getChildFragmentManager().popBackStack(
                        "0",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            playVideo();
        } else if (fragment instanceof EpisodeEmptyContentWithButton) {
            ((EpisodeEmptyContentWithButton) fragment).setVisibleContent(0);
        }
    }

    /**
     * The host must be a MainActivity. The activated show's slogan goes with the pending episode,
     * or null when no show is active.
     */
    private final void playVideo() {
        final Show activatedShow = ((MainActivity) getActivity()).getActivatedShow();
        VideoFragment.startEpisodeVideoFragment(getActivity(), mEpisodePending,
                (activatedShow == null) ? null : activatedShow.slogan);
    }
}
