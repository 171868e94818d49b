/*
 * Turns redirection links into navigation inside the main activity, choosing the action by URI
 * scheme and then by authority. Depending on the link, `navigate` opens a store listing, switches
 * pages, opens a menu item on a page, shows an episode listing, starts video playback or opens a
 * web URL. It reports whether the link was handled. Menu items go through one reusable task that
 * posts to the main looper, so each item opens after `doAction` has switched the page. `release`
 * drops the activity and cancels any pending post.
 */
package com.sydevan.tv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sydevan.tv.R;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.EpisodeListFragment;
import com.sydevan.tv.fragment.MainMenuListFragment;
import com.sydevan.tv.fragment.MenuListFragment;
import com.sydevan.tv.fragment.SuggestedToonsContentFragment;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

import java.util.List;

public class MainRedirectionEngine implements IRedirectionEngine {
    /**
     * Target of every navigation call; set to null by release.
     */
    private MainActivity mActivity;

    /**
     * One shared task, so a new menu request overwrites a pending one's fragment and index, and
     * only the latest request is shown.
     */
    private ShowMenuContentTask mShowMenuContentTask;

    public MainRedirectionEngine(MainActivity activity) {
        if(activity == null) {
            throw new NullPointerException("Context == NULL!");
        }

        mActivity = activity;

        mShowMenuContentTask = new ShowMenuContentTask();
    }

    @Override
    public boolean isExternalLink(String to) {
        // Null or empty input stays false.
        boolean result = false;

        if(!TextUtils.isEmpty(to)) {
            Uri linkUri = Uri.parse(to);
            String sheme = linkUri.getScheme();

            if("app".equals(sheme)
                    || "http".equals(sheme)
                    || "https".equals(sheme)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean navigate(String to, String from) {
        // True means the link was recognised, not necessarily that anything visible happened.
        boolean result = false;

        if(!TextUtils.isEmpty(to)) {
            Uri redirectionUri = Uri.parse(to);

            String sheme = redirectionUri.getScheme();
            String authority = redirectionUri.getAuthority();
            List<String> pathSegments = redirectionUri.getPathSegments();

            if("app".equals(sheme)
                    && !TextUtils.isEmpty(authority)) {
                int listSize;
                Intent openMarketIntent = new Intent(Intent.ACTION_VIEW);

                // Prefer the market app, fall back to the Play Store web page
                openMarketIntent.setData(Uri.parse("market://details?id=" + authority));
                listSize = mActivity.getPackageManager()
                        .queryIntentActivities(openMarketIntent, 0)
                        .size();
                // No activity resolves the market URI, so the same id is tried as a Play Store web
                // page.
                if(listSize == 0) {
                    openMarketIntent.setData(Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + authority));
                    listSize = mActivity.getPackageManager()
                            .queryIntentActivities(openMarketIntent, 0)
                            .size();
                }

                // When neither URI resolves nothing starts, yet the link still counts as handled
                // below.
                if(listSize > 0) {
                    // Required because the intent is started into a separate task.
                    openMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    mActivity.startActivity(openMarketIntent);
                }
                result = true;
            } else if("game".equals(sheme) && (pathSegments != null) && (pathSegments.size() > 1)) {
                // Accepted with no action, but only when at least two path segments are present.
                result = true;
            } else if("nav".equals(sheme)) {
                if("tab".equals(authority) && (pathSegments != null) && (pathSegments.size() > 0)) {
                    switch(Integer.valueOf(pathSegments.get(0))) {
                    case 0:
                        mActivity.doAction(MainActivity.PAGE_HOME);
                        break;
                    case 1:
                        mActivity.doAction(MainActivity.PAGE_USER_INFO);
                        break;
                    case 2:
                        mActivity.doAction(MainActivity.PAGE_MORE_INFO);
                        break;
                    }
                    result = true;
                } else if("home".equals(authority)) {
                    mActivity.doAction(MainActivity.PAGE_HOME);
                    result = true;
                } else if("profile".equals(authority)
                        && !TextUtils.isEmpty(UserInfo.getValidToken())) {

                    // Reached only with a non-empty token. Without one no later branch matches
                    // "profile", so navigate returns false.
                    result = openMenuItem(MainActivity.PAGE_USER_INFO, -1);
                } else if("favorites".equals(authority)) {
                    // The second argument is the menu item index on that page, e.g. favorites
                    // opens item 1 of the user info page.
                    result = openMenuItem(MainActivity.PAGE_USER_INFO, 1);
                } else if("myboomtoons".equals(authority)) {
                    result = openMenuItem(MainActivity.PAGE_USER_INFO, 3);
                } else if("parentalcontrols".equals(authority)) {
                    result = openMenuItem(MainActivity.PAGE_USER_INFO, 4);
                } else if("premium".equals(authority)) {
                    result = openMenuItem(MainActivity.PAGE_USER_INFO, 0);
                } else if("recentlywatched".equals(authority)) {
                    result = openMenuItem(MainActivity.PAGE_USER_INFO, 2);
                } else if("register".equals(authority)) {
                    result = openMenuItem(MainActivity.PAGE_USER_INFO, 6);
                } else if("search".equals(authority)) {
                    result = openMenuItem(MainActivity.PAGE_HOME, 5);
                } else if("toonbox".equals(authority)) {
                    result = true;
                }
            } else if("show".equals(sheme)) {
                result = openEpisodeListing(authority, ((pathSegments != null)
                        && (pathSegments.size() > 0)) ? pathSegments.get(0) : "");
            } else if("video".equals(sheme) && (pathSegments != null)
                    && (pathSegments.size() > 1)) {

                // The slogan is passed only when a show is activated, otherwise null.
                Show activatedShow = mActivity.getActivatedShow();

                // Builds a minimal Episode from the authority and the first two path segments,
                // with the remaining fields set to empty strings, zeros and false.
                VideoFragment.startEpisodeVideoFragment(mActivity,
                        new Episode(authority, "", pathSegments.get(0), "", "", "", "",
                                pathSegments.get(1), "", "", "0", "0", "false", "0", 0, false,
                                "", ""), (activatedShow == null) ? null : activatedShow.slogan);
                result = true;
            } else if(("http".equals(sheme) || "https".equals(sheme))
                    && !TextUtils.isEmpty(authority)) {
                // The full original link is handed over, not just the host.
                mActivity.goToURL(to);
                result = true;
            }
        }
        
        return result;
    }

    /**
     * False when doAction returns no fragment for the page.
     */
    private boolean openMenuItem(int pagerIndex, int indexItemMenu) {
        return mShowMenuContentTask.start(mActivity, pagerIndex, indexItemMenu);
    }

    private boolean openEpisodeListing(String idShow,
            String titleShow) {
        boolean result = false;

        // Switches to the home page first; the listing is shown only if that page's fragment is a
        // MainMenuListFragment, otherwise the result is false.
        MenuListFragment actionFragment = mActivity.doAction(MainActivity.PAGE_HOME);

        if(actionFragment instanceof MainMenuListFragment) {
            URIHelper.Builder uriBuilder
                    = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_BY_SHOW);

            uriBuilder.addQueryParameter("showid", idShow);
            uriBuilder.addQueryParameter("show_meta", "1");
            // May add an empty token when the user is not signed in.
            uriBuilder.addQueryParameter("auth_token", UserInfo.getValidToken());

            Bundle newArgsForEpisodeFragment = new Bundle();

            newArgsForEpisodeFragment.putInt("id", EpisodeListFragment.EPISODE_LIST_ID);
            newArgsForEpisodeFragment.putString("color", "boomgoggles");
            newArgsForEpisodeFragment.putString("title", titleShow);
            newArgsForEpisodeFragment.putParcelable("uri", uriBuilder.build());
            newArgsForEpisodeFragment.putInt("activated_position", 0);
            newArgsForEpisodeFragment.putInt("msg_empty_content", 0);

            // Nests the show arguments and the episode list arguments so the new fragment can
            // build both parts.
            Bundle newArgsForToons = new Bundle(2);
            // A Show with id "-1" whose title fills two fields; activated_position 0 marks its
            // first entry.
            Bundle thisShowArgs = Show.toBundle(new Show("-1", titleShow, "", titleShow,
                    "", "0", "0"));

            thisShowArgs.putInt("activated_position", 0);
            newArgsForToons.putBundle("suggested_show_args",
                    thisShowArgs);
            newArgsForToons.putBundle("episode_args",
                    newArgsForEpisodeFragment);

            SuggestedToonsContentFragment toonsContentFragment
                    = SuggestedToonsContentFragment.newInstance(newArgsForToons);

            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();

            // Back stack entries are named by the current count, e.g. with 2 entries the new one
            // is "2". The commit is asynchronous, so the fragment appears on a later pass.
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(Integer.toString(fragmentManager.getBackStackEntryCount()))
                    .replace(R.id.fct_menu_content, toonsContentFragment)
                    .commit();

            result = true;
        }

        return result;
    }

    /**
     * Cancels a queued menu post so it cannot reach a fragment after teardown.
     */
    public void release() {
        mActivity = null;
        if(mShowMenuContentTask != null) {
            mShowMenuContentTask.release();
            mShowMenuContentTask = null;
        }
    }

    /**
     * Defers showContent to the main looper, after doAction has selected the page.
     */
    private static class ShowMenuContentTask implements Runnable {
        MenuListFragment mMenuFragment;
        int mIndexItemMenu;
        /**
         * Created on first start and bound to the main looper, so run always executes on the UI
         * thread.
         */
        Handler mHandler;

        ShowMenuContentTask() {
        }

        boolean start(MainActivity activity, int pagerIndex, int indexItemMenu) {
            boolean result = false;

            // False when the activity is null or the page has no fragment; nothing is posted then.
            if(activity != null) {
                MenuListFragment menuFragment = activity.doAction(pagerIndex);

                if(menuFragment != null) {
                    if(mHandler == null) {
                        mHandler = new Handler(Looper.getMainLooper());
                    }

                    mIndexItemMenu = indexItemMenu;
                    mMenuFragment = menuFragment;

                    // Posting the same runnable twice queues it twice, but the first run clears
                    // the fields, so the second does nothing.
                    mHandler.post(this);

                    result = true;
                }
            }

            return result;
        }

        @Override
        public void run() {
            // Null once released or already run.
            if(mMenuFragment != null) {
                mMenuFragment.showContent(mIndexItemMenu);
            }

            mMenuFragment = null;
            mIndexItemMenu = -1;
        }

        void release() {
            if(mHandler != null) {
                // Removes every queued run of this task.
                mHandler.removeCallbacks(this);

                mHandler = null;
            }

            mMenuFragment = null;
            mIndexItemMenu = -1;
        }
    }
}
