/*
 * Shows one message with an OK button, and can swap in a progress bar instead. newInstance stores
 * the message in the arguments bundle. onCreateView reads it back, builds the view and starts in
 * message mode with the button focused. Pressing OK sends EVENT_BACK to the parent fragment when
 * that parent implements Callbacks. setVisibleContent switches between message and progress modes,
 * and only while the view exists.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;

/**
 * Utility Fragment to display pop up messages
 */
public class PopUpFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key for the message text; onCreateView reads it both to fill the text view and to
     * compare it with the no-favourites string.
     */
    public static final String ARG_MSG = "msg";

    /* CHECKSTYLE:OFF */
    private Button mButtonOK;
    private TextView mBoardTextView;
    private ProgressBar mProgressBar;
    /* CHECKSTYLE:ON */
    private View mEmptyContentLayout;

    /**
     * The message travels in the arguments rather than a constructor parameter, so the framework
     * can recreate the fragment with the same text.
     */
    public static PopUpFragment newInstance(String msg) {
        PopUpFragment fragment = new PopUpFragment();

        Bundle args = new Bundle(1);
        args.putString(ARG_MSG, msg);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.fct_empty_content_action:
                // If the fragment sits directly in the activity, or its parent does not implement
                // Callbacks, the click is silently ignored.
                if (getParentFragment() instanceof Callbacks) {
                    Callbacks listener = ((Callbacks) getParentFragment());
                    listener.onCallback(Callbacks.EVENT_BACK, 0, 0, this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        mEmptyContentLayout = inflater.inflate(R.layout.fct_empty_content_with_button, container,
                false);

        mBoardTextView = (TextView) mEmptyContentLayout
                .findViewById(R.id.fct_empty_content_text);
        mBoardTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
        mBoardTextView.setText(getArguments().getString(ARG_MSG));
        // Only the no-favourites message gets the action background colour; any other text,
        // including a null message, keeps the layout's default.
        if(TextUtils.equals(getString(R.string.mytg_no_favorites), getArguments().getString(ARG_MSG))) {
            mEmptyContentLayout.setBackgroundColor(getResources().getColor(R.color.action));
        }
        ((MainActivity) getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);

        mButtonOK = (Button) mEmptyContentLayout.findViewById(R.id.fct_empty_content_action);

        mButtonOK.setOnClickListener(this);
        mButtonOK.requestFocus();

        mProgressBar = (ProgressBar) mEmptyContentLayout.findViewById(R.id.fct_empty_content_progress);

        // set default to be just a message
        setVisibleContent(0);

        return mEmptyContentLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBoardTextView = null;
        // setVisibleContent checks mEmptyContentLayout, so nulling it below turns later calls into
        // no-ops even though mProgressBar keeps its reference.
        mButtonOK.setOnClickListener(null);
        mButtonOK = null;
        mEmptyContentLayout = null;
    }

    /**
     * Type 0 shows text and button and refocuses the button; type 1 shows only the progress bar;
     * any other value changes nothing, as does any call before onCreateView or after
     * onDestroyView.
     */
    public void setVisibleContent(int type) {
        if (mEmptyContentLayout != null && mProgressBar != null) {
            switch (type) {
                // message with button
                case 0:
                    mBoardTextView.setVisibility(View.VISIBLE);
                    mButtonOK.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mButtonOK.requestFocus();
                    break;

                // progress only
                case 1:
                    // INVISIBLE rather than GONE keeps the space of the text and button, so the
                    // layout does not resize while progress shows.
                    mBoardTextView.setVisibility(View.INVISIBLE);
                    mButtonOK.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }
}
