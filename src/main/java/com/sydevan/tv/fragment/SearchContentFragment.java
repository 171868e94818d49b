/*
 * Container for the search screen. The search bar lives in frame_content through the child
 * fragment manager. SearchShowFragment opens each results screen in this same manager and names
 * the back-stack entries by count, so the first is "0". EVENT_BACK and requestFocus both pop back
 * to entry "0" inclusive, which removes every results screen and shows the bar again.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydevan.tv.R;

/**
 * A fragment holding the search content.
 */
public class SearchContentFragment extends Fragment implements Callbacks {

    public static SearchContentFragment newInstance() {
        return new SearchContentFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Add the fragment to the 'frame_content' FrameLayout, unless the restored one is there.
        if (savedInstanceState == null) {
            SearchShowFragment searchShowFragment = SearchShowFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.frame_content, searchShowFragment)
                    .commit();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frame_content_layout, container, false);
    }

    @Override
    public void onCallback(final int callbackEventType, final int arg1, final int arg2,
            final Object obj) {
        switch (callbackEventType) {

            case EVENT_BACK:
                // Popping "0" inclusive clears every results screen at once; the pop is queued,
                // not immediate.
                getChildFragmentManager().popBackStack("0", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;

            default:
                break;
        }
    }

    public void requestFocus() {
        FragmentManager fManager = getChildFragmentManager();
        // With results open, focus handling means going straight back to the bar, so the stack is
        // popped immediately; otherwise focus is forwarded to the bar's text field.
        if (fManager.getBackStackEntryCount() > 0) {
            // clear the whole stack
            getChildFragmentManager().popBackStackImmediate("0", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            Fragment contentFragment = fManager.findFragmentById(R.id.frame_content);
            if (contentFragment instanceof SearchShowFragment) {
                ((SearchShowFragment) contentFragment).requestFocus();
            }
        }
    }
}
