/*
 * Menu of information pages that opens each one in the MoreContentFragment held by the content
 * frame. The constructor maps rows 0 to 4 to page addresses in mMoreMapContent, parallel to the
 * labels in MORE_ROWS that name the logged events. Row 2 opens the website through MainActivity
 * instead and, as the non-activated row, leaves the check on the last page shown; row 5 pops the
 * back stack.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.dummy.MenuContent;
import com.sydevan.tv.util.FlurryWrapper;

import java.util.List;
import java.util.Map;

public class MoreMenuListFragment extends MenuListFragment {

    public static final String URL_TO_FAQ = "http://static.kidsvideo.example/sites/default/files/html/faq.html";
    public static final String URL_TO_ABOUT = "http://static.kidsvideo.example/sites/default/files/html/about.html";
    public static final String URL_TO_PRIVACY = "http://static.kidsvideo.example/sites/default/files/html/privacy.html";
    public static final String URL_TO_TERMS = "http://static.kidsvideo.example/sites/default/files/html/terms.html";
    public static final String URL_TO_PREMIUM = "http://static.kidsvideo.example/sites/default/files/html/premium.html";
    /**
     * Labels indexed like the menu rows; used only to name the event logged when a row is chosen.
     */
    private static String[] MORE_ROWS = { "FAQ", "About", "KidsVideo.example",
            "Terms of Use", "Privacy Policy" };
    /**
     * Row index to page address; row 2 has an entry here although onContentChanged opens that row
     * through MainActivity.
     */
    private SparseArray<String> mMoreMapContent = new SparseArray<String>();

    public MoreMenuListFragment() {
        int index = 0;
        mMoreMapContent.put(index++, URL_TO_FAQ);
        mMoreMapContent.put(index++, URL_TO_ABOUT);
        mMoreMapContent.put(index++, "http://kidsvideo.example");
        mMoreMapContent.put(index++, URL_TO_TERMS);
        mMoreMapContent.put(index++, URL_TO_PRIVACY);
    }

    public static MoreMenuListFragment newInstance() {
        MoreMenuListFragment f = new MoreMenuListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, 0);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.fct_menu_list_divider_height3));
    }

    @Override
    public List<Map<String, Object>> getMenuContent() {
        return MenuContent.MORE_MENU_CONTENT;
    }

    /**
     * Builds the initial content fragment preloaded with row 0's page, matching the row 0 that
     * newInstance puts in the arguments.
     */
    public Fragment getFragmentForContent() {
        MoreContentFragment moreContentFragment = MoreContentFragment
                .newInstance();
        moreContentFragment.setMoreContent(mMoreMapContent.get(0));
        return moreContentFragment;
    }

    @Override
    public void onCallback(int event, int arg1, int arg2, Object mObject) {
        // Do nothing.
    }

    @Override
    public void onContentChanged(int position) {
        // Rows past the labels, such as 5, log nothing.
        if (position < MORE_ROWS.length) {
            FlurryWrapper.logEvent("Selected " + MORE_ROWS[position]);
        }
        FragmentManager fragmentManager = getFragmentManager();
        // These rows reuse the content fragment already in the frame, which must be a
        // MoreContentFragment for the cast to succeed.
        if (position == 0 || position == 1 || position == 3 || position == 4) {
            // All pages except position 2, which opens the website.
            MoreContentFragment moreContentFragment = (MoreContentFragment) fragmentManager
                    .findFragmentById(mFrameContentId);
            moreContentFragment.setMoreContent(mMoreMapContent.get(position));
        } else if (position == 2) {
            ((MainActivity) getActivity()).goToURL("http://kidsvideo.example");
        } else if (position == 5) {
            // Pops back to and including the entry named "f_b_mytg", removing it and everything
            // added after it.
            fragmentManager.popBackStackImmediate("f_b_mytg",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    @Override
    protected int getNonActivatedPosition() {
        return 2;
    }

}// end MoreMenuListFragment
