/*
 * Registration form with a name, two password fields, an email and a birth-date picker.
 * onCreateView wires the views and tracks the picked date in three fields. It takes the parent
 * fragment as callback, or a no-op when the parent does not implement Callbacks, then shows the
 * form. Pressing register validates the input. Errors appear in the message panel; valid data goes
 * to UserInfo with this fragment registered as observer while progress shows. onResponseToken
 * unregisters and either sends EVENT_BACK or shows the error. The three panels are numbered 0
 * form, 1 message, 2 progress in setVisibleContent.
 */
package com.sydevan.tv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.util.FlurryWrapper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment allowing the user to register as an user.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, UserInfo.UserInfoListener {
    /* CHECKSTYLE:OFF */
    private EditText userNamEditText;
    private EditText userPasEditText1;
    private EditText userPasEditText2;
    private EditText userEmailEditText;
    /* CHECKSTYLE:ON */
    private int mDay;
    /**
     * Picked date, initialised to today; mMonth is zero-based as Calendar and DatePicker use it,
     * so January is 0.
     */
    private int mMonth;
    private int mYear;
    /**
     * The three panels that setVisibleContent shows one at a time; they are nulled in
     * onDestroyView, which makes setVisibleContent and onResponseToken do nothing afterwards.
     */
    private View mRegisterContent;
    private View mInvalidContent;
    private ProgressBar mProgressBar;
    // callbacks to parent/activity if any
    private Callbacks mCallbacks;
    /**
     * Kept so restoreActivatedPosition has somewhere to put focus when neither panel is visible.
     */
    private View root;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.mytg_register, container, false);
        mRegisterContent = root.findViewById(R.id.mytg_register_content);
        mInvalidContent = root.findViewById(R.id.mytg_register_invalid);

        mProgressBar = (ProgressBar) root.findViewById(R.id.mytg_progress_login);

        // OK in the message panel either returns to the form or leaves, depending on the token
        // check in onClick.
        Button okButton = (Button) mInvalidContent.findViewById(R.id.mytg_register_ok);
        okButton.setOnClickListener(this);

        userNamEditText = (EditText) mRegisterContent.findViewById(R.id.mytg_register_name);
        userPasEditText1 = (EditText) mRegisterContent.findViewById(R.id.mytg_register_pass_1);
        userPasEditText2 = (EditText) mRegisterContent
                .findViewById(R.id.mytg_register_retype_pass);
        userEmailEditText = (EditText) mRegisterContent.findViewById(R.id.mytg_register_email);

        DatePicker userDatePicker = (DatePicker) mRegisterContent.findViewById(R.id.datePicker1);
        Calendar c = Calendar.getInstance();

        // Starting at today means an untouched picker counts as no birth date, because onClick
        // sends a date only when it is strictly before today.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Initialize with current date


        userDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(final DatePicker view, final int year, final int monthOfYear,
                    final int dayOfMonth) {
                // Keeps the fields current on every change, so onClick reads them instead of
                // querying the picker.
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });

        Button registerButton = (Button) mRegisterContent
                .findViewById(R.id.mytg_register_button_register);
        registerButton.setOnClickListener(this);
        registerButton.setTypeface(TGApp.FACE_ROCKWELL);

        ((TextView) mRegisterContent.findViewById(R.id.mytg_text_register_head))
                .setTypeface(TGApp.FACE_ROCKWELL);
        ((TextView) mRegisterContent.findViewById(R.id.mytg_register_text_login))
                .setTypeface(TGApp.FACE_ROCKWELL);
        ((TextView) mRegisterContent.findViewById(R.id.mytg_register_text_pass_1))
                .setTypeface(TGApp.FACE_ROCKWELL);
        ((TextView) mRegisterContent.findViewById(R.id.mytg_register_text_retype_pass))
                .setTypeface(TGApp.FACE_ROCKWELL);
        ((TextView) mRegisterContent.findViewById(R.id.mytg_register_text_email))
                .setTypeface(TGApp.FACE_ROCKWELL);
        ((TextView) mRegisterContent.findViewById(R.id.mytg_register_text_date))
                .setTypeface(TGApp.FACE_ROCKWELL);
        ((TextView) mRegisterContent.findViewById(R.id.mytg_register_terms))
                .setTypeface(TGApp.FACE_ROCKWELL);

        // setCallback replaces null with NULL_CALLBACKS, so onClick and onResponseToken can call
        // mCallbacks without a null check.
        if (getParentFragment() instanceof Callbacks) {
            setCallback((Callbacks) getParentFragment());
        } else {
            setCallback(null);
        }

        setVisibleContent(0);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Buttons are looked up again because only their panels are kept as fields; this must run
        // before those fields are nulled below.
        Button okButton = (Button) mInvalidContent.findViewById(R.id.mytg_register_ok);
        okButton.setOnClickListener(null);

        Button registerButton = (Button) mRegisterContent.findViewById(R.id.mytg_register_button_register);
        registerButton.setOnClickListener(null);

        mRegisterContent = null;
        mInvalidContent = null;
        mProgressBar = null;

        // Hides the soft keyboard for whichever of the four edit texts holds it, before their
        // references are dropped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(userNamEditText)) {
                imm.hideSoftInputFromWindow(userNamEditText.getWindowToken(), 0);
            }
            if (imm.isActive(userPasEditText1)) {
                imm.hideSoftInputFromWindow(userPasEditText1.getWindowToken(), 0);
            }
            if (imm.isActive(userPasEditText2)) {
                imm.hideSoftInputFromWindow(userPasEditText2.getWindowToken(), 0);
            }
            if (imm.isActive(userEmailEditText)) {
                imm.hideSoftInputFromWindow(userEmailEditText.getWindowToken(), 0);
            }
        }

        userNamEditText = null;
        userPasEditText1 = null;
        userPasEditText2 = null;
        userEmailEditText = null;
        // remove callbacks
        setCallback(null);

        root = null;
    }

    /**
     * 0 shows the form and focuses the name field, 1 shows the message and focuses OK, 2 shows
     * only progress; other values change nothing, and every call does nothing once the views are
     * destroyed.
     */
    public void setVisibleContent(final int contetType) {
        if (mRegisterContent != null && mInvalidContent != null && mProgressBar != null) {
            switch (contetType) {
                // registration form
                case 0:
                    mRegisterContent.setVisibility(View.VISIBLE);
                    mInvalidContent.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mRegisterContent.findViewById(R.id.mytg_register_name).requestFocus();
                    break;

                // message
                case 1:
                    mRegisterContent.setVisibility(View.GONE);
                    mInvalidContent.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mInvalidContent.findViewById(R.id.mytg_register_ok).requestFocus();
                    break;

                // progress
                case 2:
                    mRegisterContent.setVisibility(View.GONE);
                    mInvalidContent.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.mytg_register_ok:
                // With no valid token from UserInfo, OK returns to the form so the input can be
                // corrected; once a token exists, EVENT_BACK goes to the callback.
                if (TextUtils.isEmpty(UserInfo.getValidToken())) {
                    setVisibleContent(0);
                } else {
                    mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, this);
                }
                break;

            case R.id.mytg_register_button_register:

                // Today's date is read at click time, so the past-date test below uses the current
                // day, not the day the view was created.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                String date = null;
                // A birth date is sent only when the picked date is before today; otherwise null
                // is passed.
                if (mYear * 10000 + mMonth * 100 + mDay < year * 10000 + month * 100 + day) {
                    // With mMonth 2 and mDay 5, the packed key is mYear*10000+205 and the text
                    // starts "03/05/", because the month is made one-based; Locale.US keeps the
                    // digits ASCII.
                    date = String.format(Locale.US, "%02d/%02d/%04d", mMonth + 1, mDay, mYear);
                }


                // The date may be null here, which register passes on unchanged to UserInfo.
                register(userNamEditText.getText().toString(), userPasEditText1.getText().toString(),
                        userPasEditText2.getText().toString(), userEmailEditText.getText().toString(),
                        date);
                break;

            default:
                break;
        }
    }

    /**
     * Validation runs first; the retyped password is used only for the match check and is not
     * passed to UserInfo.
     */
    public void register(final String mUserName, final String mUserPass1, final String mUserPass2,
            final String mUserEmail, final String mUserDate) {
        String errorFillingData = checkUserData(mUserName, mUserPass1, mUserPass2, mUserEmail);
        if (TextUtils.isEmpty(errorFillingData)) {
        	// The observer is registered before the data is handed to UserInfo, so onResponseToken
        	// would receive an answer even if UserInfo replied during setNewUserData.
        	setVisibleContent(2);
        	UserInfo.registerObserver(this);
        	UserInfo.setNewUserData(mUserName, mUserPass1, mUserEmail, mUserDate, 
        			getArguments().getString("screen_name"), getArguments().getString("avatar_id"));
            FlurryWrapper.logEvent("Registration Requested");
        } else {
            TextView mTextWrong = (TextView) mInvalidContent
                    .findViewById(R.id.mytg_register_text_wrong);
            // The shown text is the generic wrong-data string followed by the list from
            // checkUserData, which already begins with a space.
            mTextWrong.setText(new StringBuilder(getString(R.string.tg_register_text_wrong))
                    .append(errorFillingData).toString());

            setVisibleContent(1);
        }
    }

    /**
     * Returns an empty string when all checks pass. Each failure is appended, the first after a
     * space and later ones after ", ". For example, an empty name and mismatched passwords give "
     * <name error>, <password error>". The email is checked only for being empty.
     */
    private String checkUserData(final String mUserName, final String mUserPass1, final String mUserPass2,
            final String mUserEmail) {
        String error = "";

        if (TextUtils.isEmpty(mUserName)) {
            error = new StringBuilder(error).append(" ")
                    .append(getString(R.string.tg_register_text_wrong_name)).toString();
        }

        if (TextUtils.isEmpty(mUserEmail)) {
            error = new StringBuilder(error).append(TextUtils.isEmpty(error) ? " " : ", ")
                    .append(getString(R.string.tg_register_text_wrong_email)).toString();
        }

        // An empty first password and a mismatch with the retyped one give the same single
        // password error.
        if (TextUtils.isEmpty(mUserPass1) || !TextUtils.equals(mUserPass1, mUserPass2)) {
            error = new StringBuilder(error).append(TextUtils.isEmpty(error) ? " " : ", ")
                    .append(getString(R.string.tg_register_text_wrong_password)).toString();
        }

        return error;
    }

    /**
     * Null becomes NULL_CALLBACKS so mCallbacks is never null; returns this for chaining.
     */
    public Fragment setCallback(final Callbacks callbackListener) {
        if (callbackListener == null) {
            mCallbacks = Callbacks.NULL_CALLBACKS;
        } else {
            mCallbacks = callbackListener;
        }
        return this;
    }

	@Override
	public void onResponseToken(final UserInfo.UserInfoItem user, final String error) {
		// Unregistering first means each register call gets exactly one response handled here; a
		// new attempt registers again in register.
		UserInfo.unregisterObserver(RegisterFragment.this);
		// check if not already detached from the fragment
        if (mInvalidContent != null) {
            TextView mTextWrong = (TextView) mInvalidContent
                    .findViewById(R.id.mytg_register_text_wrong);
            if (error == null) {
                FlurryWrapper.registrationSuccessful();
                // The success text goes into the message panel, but the panel is not shown; the
                // parent handles EVENT_BACK instead.
                mTextWrong.setText(getString(R.string.tg_login_progres_msg_4));
                mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, this);
            } else {
                FlurryWrapper.registrationFailure(error);
                mTextWrong.setText(error);
                setVisibleContent(1);
            }
        }
	}

	/**
	 * Uses the panels without null checks, so it may only be called while the view exists.
	 */
	public void restoreActivatedPosition() {
        // check the state of the content of the fragment
        // and restore focus to a node
        if (mRegisterContent.getVisibility() == View.VISIBLE) {
            mRegisterContent.findViewById(R.id.mytg_register_name).requestFocus();
        } else if(mInvalidContent.getVisibility() == View.VISIBLE) {
            mInvalidContent.findViewById(R.id.mytg_register_ok).requestFocus();
        } else {
            // request focus from root view
            root.requestFocus();
        }
    }
}
