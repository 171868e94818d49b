/*
 * Content screen with two toggles, one for disabling links and one for parental controls, both
 * read from UserInfo when the view is built. The links toggle writes its new state straight to
 * UserInfo, while the parental toggle only reports its state to the parent fragment through
 * Callbacks, which decides what to do with it. The parental toggle takes focus on creation and on
 * each resume, and Back moves focus to the next view on the left.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;

public class ParentalControlsFragment extends Fragment implements
        View.OnClickListener, View.OnKeyListener {
    private RelativeLayout mRootView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(
                R.layout.fct_parental_controls_content, container, false);
        // Parental Controls TextView Text
        TextView textControls = (TextView) mRootView.findViewById(R.id.fct_parental_controls_text); 
        textControls.setTypeface(TGApp.FACE_ROCKWELLBOLD);
        // Parental Controls TextView Text
        TextView textControls2 = (TextView) mRootView.findViewById(R.id.fct_parental_controls_text_2); 
        textControls2.setTypeface(TGApp.FACE_ROCKWELLBOLD);
        /*
         * Disable Links Toggle Button
         */
        ToggleButton linksButton = (ToggleButton) mRootView
                .findViewById(R.id.fct_parental_action_2);
        // Initial state comes from the stored user settings each time the view is built.
        linksButton.setChecked(UserInfo.getUserInfoItem().isDisableLinks());
        linksButton.setOnClickListener(this);
        linksButton.setOnKeyListener(this);
        linksButton.setTypeface(TGApp.FACE_ROCKWELL);
        /*
         * Parental Controls Toggle Button
         */
        ToggleButton parentalButton = (ToggleButton) mRootView
                .findViewById(R.id.fct_parental_action);
        parentalButton.setChecked(UserInfo.getUserInfoItem()
                .isParentalControls());
        parentalButton.setOnClickListener(this);
        parentalButton.setOnKeyListener(this);
        parentalButton.setTypeface(TGApp.FACE_ROCKWELL);
        // Focus starts on the parental toggle; onResume repeats this when the fragment comes back.
        parentalButton.requestFocus();
        return mRootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mRootView != null) {
            ToggleButton parentalButton = (ToggleButton) mRootView
                    .findViewById(R.id.fct_parental_action);
            if (parentalButton != null) {
                parentalButton.requestFocus();
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before the view is dropped so the buttons no longer call into this
        // fragment.
        ToggleButton parentalButton = (ToggleButton) mRootView
                .findViewById(R.id.fct_parental_action);
        parentalButton.setOnClickListener(null);
        parentalButton.setOnKeyListener(null);
        mRootView = null;
    }
    
    @Override
    public void onClick(View v) {
        // Clicks do nothing unless the parent fragment implements Callbacks, even for the links
        // toggle, which writes UserInfo directly.
        if (getParentFragment() instanceof Callbacks) {
            Callbacks mCallbacks = (Callbacks) getParentFragment();
            boolean check = false;
            switch (v.getId()) {
            case R.id.fct_parental_action_2:
                // A ToggleButton flips its state before the click listener runs, so isChecked
                // returns the new value.
                check = ((ToggleButton) v).isChecked();
                UserInfo.setDisableLink(check);
                break;
            case R.id.fct_parental_action:
                check = ((ToggleButton) v).isChecked();
                // The parental setting is not stored here; the parent receives EVENT_ACTION_5 with
                // arg1 set to 1 for on and 0 for off.
                mCallbacks.onCallback(Callbacks.EVENT_ACTION_5,
                        check ? 1 : 0, 0, null);
                break;
            }
        }
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean actionHandled = false;
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back, or the app-configured back key, moves focus leftwards out of the toggles
                // and is consumed.
                v.focusSearch(View.FOCUS_LEFT).requestFocus();
                actionHandled = true;
                break;
            }
            default: {
                if (keyCode == Integer.parseInt(TGApp.getInstance()
                        .mCustomKeys.get("back"))) {
                    v.focusSearch(View.FOCUS_LEFT).requestFocus();
                    actionHandled = true;
                    break;
                }
                // Other down keys go to the activity; up events are never handled here.
                actionHandled = getActivity().onKeyDown(keyCode, event);
                break;
            }
            }
        
        default:
            break;
        }
        return actionHandled;
    }
}// end ParentalControlsFragment
