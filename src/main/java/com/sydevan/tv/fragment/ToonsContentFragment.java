/*
 * Hosts a two-pane screen, a show list and an episode list, as child fragments, and handles events
 * sent up to it through onCallback. Its factories put each pane's arguments under "show_args" and
 * "episode_args". onCreate builds the panes from those keys, but adds them only on a fresh start,
 * holding the show list in place when both exist. Back, lock screens, login and favorites go
 * through the child back stack, whose entries are named by count, so popping "0" inclusively
 * returns to the first pane set. mEpisodePending links the go event and a later login answer to
 * playVideo.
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
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.FavoriteMetadataLoaderListener;
import com.sydevan.tv.util.FlurryWrapper;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

public class ToonsContentFragment extends Fragment implements Callbacks,
        UserInfo.UserInfoListener {

    /**
     * True when the arguments hold "show_args". It decides pane visibility in onCreateView and
     * which branch EVENT_BACK takes.
     */
    private boolean mHasShowsList;
    /**
     * True when the arguments hold "episode_args"; only onCreate uses it.
     */
    private boolean mHasEpisodesList;

    /**
     * Set only by EVENT_ACTION_GO and read by playVideo, either directly or after onResponseToken.
     * It is null before the first go event.
     */
    private Episode mEpisodePending;

    public ToonsContentFragment() {
        super();
        mEpisodePending = null;
    }

    /**
     * A null bundle leaves its key out, which turns that pane off. For example, (showArgs, null)
     * produces a screen with only the show list.
     */
    public static ToonsContentFragment newInstance(Bundle args_show, Bundle args_episode) {
        ToonsContentFragment f = new ToonsContentFragment();
        Bundle args = new Bundle(2);
        if (args_show != null) {
            args.putBundle("show_args", args_show);
        }
        if (args_episode != null) {
            args.putBundle("episode_args", args_episode);
        }
        f.setArguments(args);
        return f;
    }

    /**
     * The caller's bundle is used as it is, so it must be non-null and use the "show_args" and
     * "episode_args" keys that onCreate looks for.
     */
    public static ToonsContentFragment newInstance(Bundle argument) {
        ToonsContentFragment f = new ToonsContentFragment();
        f.setArguments(argument);
        return f;
    }

    /**
     * Sends the current token under "getfavorites". The first call creates the loader; later calls
     * restart it, so a new token is honored instead of the existing loader being reused with its
     * old arguments.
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
        mHasShowsList = args.containsKey("show_args");
        mHasEpisodesList = args.containsKey("episode_args");

        // The show list takes its arguments through its own factory, while the episode list is
        // instantiated by class name.
        if (mHasShowsList) {
            showsFragment = ShowListFragment
                    .newInstance(args.getBundle("show_args"));
        }
        if (mHasEpisodesList) {
            // The same episode list serves with or without shows beside it.
            episodesFragment = Fragment
                    .instantiate(
                            getActivity(),
                            EpisodeListFragment.class.getName(),
                            args.getBundle("episode_args"));
        }

        // A fragment restored from saved state gets its panes back from its child manager.
        if ((mHasShowsList || mHasEpisodesList) && savedInstanceState == null) {
            FragmentTransaction fTransaction = this.getChildFragmentManager().beginTransaction();
            if (showsFragment != null) {
                fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fTransaction.add(R.id.fct_show_list, showsFragment);
            }
            if (episodesFragment != null) {
                fTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fTransaction.add(R.id.fct_episode_list, episodesFragment);
                // With both panes present, the show list is told to hold its position while the
                // episode list sits beside it. EVENT_BACK releases that hold when it removes the
                // episode list.
                if (showsFragment != null) {
                    ((ShowListFragment) showsFragment).switchHoldListOnPosition(true);
                }
            }
            fTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs each time the view is made. Every call after the first restarts the loader
        // with the token in effect at that point.
        initFavoriteLoader();
        View rootView = inflater.inflate(R.layout.fct_toons_content, container, false);
        // The show pane is set to GONE when absent, so it does not reserve space.
        rootView.findViewById(R.id.fct_show_list).setVisibility(
                (mHasShowsList) ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the loader with the same ID used in initFavoriteLoader.
        getLoaderManager().destroyLoader(FavoriteMetadataLoaderListener.FAVORITE_LOADER_ID);
        // A login answer still awaited from action 113 no longer reaches this fragment.
        UserInfo.unregisterObserver(this);
    }

    @Override
    public void onCallback(int action, int arg1, int arg2, Object object) {
        switch (action) {
            case EVENT_EMPTY_CONTENT:
                // Switch Toons Content for Empty Content
                if (arg1 != 0) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment f = EpisodeEmptyContent.newInstance(getString(arg1));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(getId(), f);
                    // The swap is added to the parent's stack only when that stack already has
                    // entries, named by its size (size 1 gives "1"). On an empty stack it cannot
                    // be undone with back.
                    if (fm.getBackStackEntryCount() > 0) {
                        ft.addToBackStack(Integer.toString(fm.getBackStackEntryCount()));
                    }
                    ft.commit();
                }
                break;
            case EVENT_BACK:
                // Return to Main TV Shows Screen.
                if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    this.getChildFragmentManager().popBackStack(
                            "0",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    // With no child entries, a show pane and a sender that is the episode list,
                    // the show list is released and the episode list is removed. This applies
                    // unless the parent is a ShowContentFragment, and leaves only the shows. Every
                    // other case pops the parent stack to "0" inclusive.
                    if (mHasShowsList && object instanceof EpisodeListFragment
                            && !(getParentFragment() instanceof ShowContentFragment)) {
                        ((ShowListFragment) this.getChildFragmentManager().findFragmentById(
                                R.id.fct_show_list)).switchHoldListOnPosition(false);
                        this.getChildFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                                .remove((Fragment) object).commit();
                    } else {
                        getFragmentManager().popBackStack("0",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
                break;
            // Anything but an Episode is ignored, leaving mEpisodePending unchanged.
            case EVENT_ACTION_GO:
                if (!(object instanceof Episode)) {
                    break;
                }
                mEpisodePending = (Episode) object;

                // A missing token is tested before premium status, so logged-out users see the
                // login lock first. Free episodes always fall through to playVideo.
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
            // object must be a Bundle with "episode_args". popBackStackImmediate runs before the
            // lookup below, so the episode slot holds the base pane and not a lock screen that is
            // still showing.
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
                // An existing episode list reloads with the new arguments. Anything else in the
                // slot is replaced by a new list, without a back-stack entry.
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
                // The child stack is cleared only if it has entries, then the host activity opens
                // the user-info page.
                if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    this.getChildFragmentManager().popBackStackImmediate(
                            "0",
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                ((MainActivity) getActivity())
                        .doAction(MainActivity.PAGE_USER_INFO);
                break;
            case EVENT_ACTION_3:
                // Pushes a waiting screen and hands the stored name and password to
                // UserInfo.setNewNameAndPass. The fragment registers as an observer only when the
                // token is still empty afterwards, so onResponseToken can report the outcome.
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
        }
    }

    /**
     * Logged-out users get the login lock with message 5 on the child stack. Logged-in users
     * toggle the favorite.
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
     * A null episode does nothing. The episode ID and token go into the URI, and the cached
     * favorite state of that ID chooses delete or insert. Each path logs its event with the user
     * state before calling the ContentResolver.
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
        // Removing itself first means each registration handles exactly one answer.
        UserInfo.unregisterObserver(this);
        Fragment fragment = this.getChildFragmentManager().findFragmentById(R.id.fct_episode_list);
        // For a premium user the waiting screen is popped (the pop is asynchronous) and the
        // pending episode plays. Otherwise the waiting screen stays and is switched to content
        // index 0.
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
     * The host must be a MainActivity. The pending episode starts with the activated show's
     * slogan, or with null when no show is active.
     */
    private final void playVideo() {
        final Show activatedShow = ((MainActivity) getActivity()).getActivatedShow();
        VideoFragment.startEpisodeVideoFragment(getActivity(), mEpisodePending,
                (activatedShow == null) ? null : activatedShow.slogan);
    }
}
