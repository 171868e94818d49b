/*
 * User menu whose rows drive a UserContentFragment in the content frame. getMenuContent picks one
 * of two row sets by whether UserInfo has a valid token, and logout clears the credentials and
 * reloads the rows so the set is chosen again. Starting at INVALID_POSITION leaves no row checked,
 * and onContentChanged with that value shows the user profile; rows 0 to 4 switch the fragment's
 * section, row 5 runs a page action without being checked, and row 7 pops the back stack.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.dummy.MenuContent;

import java.util.List;
import java.util.Map;

public class MyTGMenuListFragment extends MenuListFragment {

    private UserContentFragment mUserContentFragment;

    public static MyTGMenuListFragment newInstance() {
        MyTGMenuListFragment f = new MyTGMenuListFragment();

        Bundle args = new Bundle();
        // INVALID_POSITION here makes onViewCreated skip the arguments, so no row starts checked.
        args.putInt(ARG_POSITION, ListView.INVALID_POSITION);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MyTGMenuListFragment", "onCreate");
        setDividerHeight(getResources().getDimensionPixelSize(
                R.dimen.fct_menu_list_divider_height2));
    }

    @Override
    public List<Map<String, Object>> getMenuContent() {
        // A null or empty token selects the first row set.
        return TextUtils.isEmpty(UserInfo.getValidToken()) ? MenuContent.MY_TG_MENU_CONTENT_1
                : MenuContent.MY_TG_MENU_CONTENT_2;
    }

    public Fragment getFragmentForContent() {
        // Created once and reused until onDestroy drops it, so repeated calls return the same
        // fragment.
        if (mUserContentFragment == null) {
            mUserContentFragment = UserContentFragment.newInstance();
        }
        return mUserContentFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUserContentFragment = null;
    }

    @Override
    public void onContentChanged(int position) {

        Fragment content = getFragmentManager().findFragmentById(
                mFrameContentId);
        switch (position) {
            // These handlers act only when the frame holds a UserContentFragment; otherwise the
            // row does nothing.
            case ListView.INVALID_POSITION:
                // User Profile
                if (content instanceof UserContentFragment) {
                    ((UserContentFragment) content).showUserProfile();
                }
                break;
            case 0:
                // Premium
                if (content instanceof UserContentFragment) {
                    ((UserContentFragment) content).showTGPremium();
                }
                break;
            case 1:
                // Favorites
                if (content instanceof UserContentFragment) {
                    ((UserContentFragment) content).showFavorite();
                }
                break;
            case 2:
                // Recent
                if (content instanceof UserContentFragment) {
                    ((UserContentFragment) content).showRecent();
                }
                break;
            case 3:
                // Your Shows
                if (content instanceof UserContentFragment) {
                    ((UserContentFragment) content).showShowsForUser();
                }
                break;
            case 4:
                // Parental Controls
                if (content instanceof UserContentFragment) {
                    ((UserContentFragment) content).showParentalControls();
                }
                break;
            case 5:
                // Redeem Code
                ((MainActivity) getActivity()).doAction(MainActivity.PAGE_MORE_INFO);
                break;
            case 6:
                // Logout
                // Clear the stored credentials
                UserInfo.setNewNameAndPass(null, null);
                // Update menu options
                notifyDataSetChanged();
                // Update content
                if (content instanceof UserContentFragment) {
                    ((UserContentFragment) content).showLogin();
                }
                break;
            case 7: {
                // Pops back to and including the entry named "f_b_root", removing it and
                // everything added after it.
                getFragmentManager().popBackStackImmediate("f_b_root", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

    }

    @Override
    protected int getNonActivatedPosition() {
        return 5;
    }

}// end MyTGMenuListFragment
