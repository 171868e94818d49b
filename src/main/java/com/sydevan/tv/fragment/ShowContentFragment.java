/*
 * Retained container holding a ShowPagerFragment built from ShowParams. newInstance stores the
 * params in a field and retains the instance, so the field lives across activity re-creation.
 * onCreate places a pager for those params in frame_content. setShowParams updates the field and,
 * when attached, pops one child back-stack entry and passes the new params to the pager in
 * frame_content.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.fragment.adapter.ShowParams;
import com.sydevan.tv.util.Show;

/**
 * A fragment holding the categories of a show.
 */
public class ShowContentFragment extends Fragment {
    private ShowParams mShowParams;

    public static ShowContentFragment newInstance(final ShowParams mShowParams) {
        ShowContentFragment fragment = new ShowContentFragment();

        // Kept in a field rather than in the arguments; setRetainInstance keeps this object, and
        // so the field, when the activity is recreated.
        fragment.mShowParams = mShowParams;
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment gets onCreate only once, so the pager is added once, not again after
        // a configuration change.
        ShowPagerFragment mMainContentFragment = ShowPagerFragment.newInstance(mShowParams);

        // Add the fragment to the 'frame_content' FrameLayout
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_content, mMainContentFragment).commit();
    }

    /**
     * Each time the view is created, MainActivity is told that a Show with the "boys" key is
     * active.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivatedShow(new Show("0", "", "", "boys", "", "", ""));
        return inflater.inflate(R.layout.frame_content_layout, container, false);
    }

    /**
     * Store the show parameters and, if added, refresh the content pager
     * with them.
     *
     * @param params show parameters
     */
    public void setShowParams(final ShowParams params) {
        mShowParams = params;
        // Before the fragment is added the params are only stored, and onCreate then builds the
        // pager from them.
        if (isAdded()) {
            // back to start
            getChildFragmentManager().popBackStackImmediate();

            // reset shows viewers
            Fragment contentFragment = getChildFragmentManager().findFragmentById(
                    R.id.frame_content);
            // popBackStackImmediate removes only the top entry. If frame_content then holds
            // something other than a ShowPagerFragment, the new params are stored but nothing is
            // refreshed.
            if (contentFragment instanceof ShowPagerFragment) {
                ShowPagerFragment mShowPagerFragment = (ShowPagerFragment) contentFragment;
                mShowPagerFragment.refreshShowsWithNewParams(params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
