package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.dummy.MenuContent;
import com.sydevan.tv.fragment.adapter.ShowParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Menu rows 0 to 3 are show tabs (Featured, New, Popular, All Shows), row 4 runs an activity
 * action and row 5 opens search.
 */
public class MainMenuListFragment extends MenuListFragment {

    /**
     * Row to show when onCreate runs; onContentChanged overwrites it with every selected row,
     * including 4 and 5.
     */
    public int position = 0;
    /**
     * Factory method to set the position argument to the Fragment
     */
    public static MainMenuListFragment newInstance() {

        MainMenuListFragment f = new MainMenuListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, 0); // Default position
        f.setArguments(args);
        return f;
    }
    /**
     * Indexed by menu row 0 to 3, so its length must match the tab range checked in
     * onContentChanged.
     */
    private ShowParams[] mShowParams;

    /**
     * Create The Various Shows Filters objects
     */
    public MainMenuListFragment() {
        //Create Array List for this particular tag
        List<String> mShowFilters = new ArrayList<String>(7);


        mShowFilters.add("boys");
        mShowFilters.add("girls");
        mShowFilters.add("action");
        mShowFilters.add("comedy");
        mShowFilters.add("preschool");
        mShowFilters.add("educational");
        mShowFilters.add("boomgoggles");


        //Set the position of the show params mArray
        mShowParams = new ShowParams[4];

        //Set the ShowParams for the other Tabs
        mShowParams[1] = new ShowParams(mShowFilters, "new");
        // Tabs 1 to 3 share one filter list and differ only in the sort or scope string.
        mShowParams[2] = new ShowParams(mShowFilters, "mostpopular");
        mShowParams[3] = new ShowParams(mShowFilters, "all");

        //Set the Featured Show Params
        List<String> featuredFilters = new ArrayList<String>(7);

        featuredFilters.add("featured_boys");
        featuredFilters.add("featured_girls");
        featuredFilters.add("featured_action");
        featuredFilters.add("featured_comedy");
        featuredFilters.add("featured_preschool");
        featuredFilters.add("featured_educational");
        featuredFilters.add("featured_boomgoggles");
        // Featured uses its own "featured_" filters with the same "all" scope as tab 3.
        mShowParams[0] = new ShowParams(featuredFilters, "all");
    }

    @Override
    public List<Map<String, Object>> getMenuContent() {
        return MenuContent.MAIN_MENU_CONTENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so onContentChanged here can only replace the content
        // frame; it also stores the row in the arguments. A restored menu keeps its restored content.
        if (savedInstanceState == null) {
            showContent(position);
        }
        setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.fct_menu_list_divider_height1));
    }

    @Override
    public void onContentChanged(int idContent) {
        position = idContent;
        FragmentManager fManager = getFragmentManager();
        //Get the fragment currently shown in the content frame
        Fragment contentFragment = fManager.findFragmentById(mFrameContentId);
        //Determine if the ID content is between the first four positions.
        if (idContent >= 0 && idContent < 4) {
            //It a position in the tabs
            //The order will be Featured, New, Popular and All Shows
            if (contentFragment instanceof ShowContentFragment) {
                ShowContentFragment mShowContentFragment = (ShowContentFragment) contentFragment;
                // Reuses the shown fragment so a tab switch only changes its parameters and skips
                // a fragment transaction.
                mShowContentFragment.setShowParams(mShowParams[idContent]);
            } else {
                fManager.beginTransaction()
                        .replace(mFrameContentId,
                                ShowContentFragment.newInstance(mShowParams[idContent]))
                        .commit();
            }
        } else if (idContent == 4) {
            ((MainActivity) getActivity()).doAction(MainActivity.PAGE_USER_INFO);
        } else if (idContent == 5) {
            if (contentFragment instanceof SearchContentFragment) {
                SearchContentFragment mSearchContentFragment = (SearchContentFragment) contentFragment;
                // Search is already shown, so only focus moves to it.
                mSearchContentFragment.requestFocus();
            } else {
                fManager.beginTransaction()
                        .replace(mFrameContentId,
                                SearchContentFragment.newInstance()).commit();
            }
        }
    }

    @Override
    protected int getNonActivatedPosition() {
        // Row 4 triggers an action and never becomes the checked row or the last shown content.
        return 4;
    }

}// end MainMenuListFragment
