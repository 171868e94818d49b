/*
 * Sign-in screen with name and password fields and sign-in and register buttons, switched between
 * form, blank and progress states by setVisibleContent. Credentials are captured from editor
 * actions or the sign-in click and passed to loginSing, which hands them to UserInfo and observes
 * it until onResponseToken reports a token or an error. Success and the register button are
 * reported through mCallbacks, taken from a parent fragment that implements Callbacks or else
 * NULL_CALLBACKS. Observer registration made in onCreateView or loginSing is undone in
 * onResponseToken and onDestroyView.
 */
package com.sydevan.tv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.util.FlurryWrapper;

import java.lang.ref.WeakReference;

public class LoginFragment extends Fragment implements TextView.OnEditorActionListener,View.OnClickListener,UserInfo.UserInfoListener,View.OnFocusChangeListener,View.OnKeyListener{

	private Callbacks mCallbacks;
	private View mLoginContent;
	private ProgressBar mProgressBar;
	private String mUserPass;
	private String mUserName;
	
	/**
	 * Set in onCreate and cleared in onDestroyView, so when the view is rebuilt from a kept
	 * fragment, onResume sends focus to the menu instead of the name field.
	 */
	private boolean firstStart;
	private View root;
	/**
	 * Keeps the newest login callback strongly reachable while TaskPerfome holds it only weakly;
	 * each DONE action replaces it.
	 */
	private TaskCallBack mLoginCallBack;
	
	/**
	 * Holds the callback weakly, so a delayed post does not keep the anonymous callback alive by
	 * itself; the fragment keeps it in mLoginCallBack. When the callback is gone, run does nothing.
	 */
	private static class TaskPerfome implements Runnable {
		public CharSequence request;
		
		private WeakReference<TaskCallBack> mTaskCallBack;
		public TaskPerfome(TaskCallBack taskCallBack) {
			this.mTaskCallBack = new WeakReference<LoginFragment.TaskCallBack>(taskCallBack);
		}
		@Override
		public void run() {
			TaskCallBack taskCallBack = mTaskCallBack.get();
			if(taskCallBack!= null){
				taskCallBack.perform(request);
			}
		}
	}
	public interface TaskCallBack {
		public void perform(CharSequence request);
	}
	
	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstStart = true;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.mytg_login, container, false);
		mLoginContent = root.findViewById(R.id.mytg_login_content);
		mProgressBar = (ProgressBar) root.findViewById(R.id.mytg_progress_login);	
		// setVisibleContent needs mLoginContent and mProgressBar, assigned just above. With no
		// token the fragment observes UserInfo and shows the form (0); with a token it shows the
		// progress bar (2).
		if (TextUtils.isEmpty(UserInfo.getValidToken())) {
			UserInfo.registerObserver(this);
			setVisibleContent(0);
		} else {
			setVisibleContent(2);
		}
		
		final EditText userNamEditText = (EditText) mLoginContent.findViewById(R.id.mytg_login_name);
		final EditText userPasEditText = (EditText) mLoginContent.findViewById(R.id.mytg_login_pass);
		userNamEditText.setOnEditorActionListener(this);
		userPasEditText.setOnEditorActionListener(this);
		userPasEditText.setOnFocusChangeListener(this);
		userNamEditText.setOnKeyListener(this);
		userPasEditText.setOnKeyListener(this);
		
		final TextView loginHeadText = (TextView) mLoginContent.findViewById(R.id.mytg_text_login_head);
		loginHeadText.setTypeface(TGApp.FACE_ROCKWELL);
		final TextView loginText = (TextView) mLoginContent.findViewById(R.id.mytg_text_login);
		loginText.setTypeface(TGApp.FACE_ROCKWELL);
		
		final Button loginButton = (Button) mLoginContent.findViewById(R.id.mytg_login_button_sign_in);
		loginButton.setOnClickListener(this);
		loginButton.setTypeface(TGApp.FACE_ROCKWELL);
		loginButton.setOnKeyListener(this);
		
		final Button registerButton = (Button) mLoginContent.findViewById(R.id.mytg_login_button_register);
		registerButton.setOnClickListener(this);
		registerButton.setTypeface(TGApp.FACE_ROCKWELL);
		registerButton.setOnKeyListener(this);
		
    	// setCallback(null) installs NULL_CALLBACKS, so mCallbacks stays non-null.
    	if (getParentFragment() instanceof Callbacks) {
    		setCallback((Callbacks) getParentFragment());
    	} else {
			setCallback(null);
		}
		
		return root;
	}
	
	@Override
    public void onResume(){
    	super.onResume();
    	
    	if (firstStart) {
			requestFocus();
		} else {
			((MainActivity)getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);
		}
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	firstStart = false;
    	// The soft keyboard is hidden for each field still bound to the input method before the
    	// listeners are removed.
    	final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	final EditText userNamEditText = (EditText) mLoginContent.findViewById(R.id.mytg_login_name);
    	final EditText userPasEditText = (EditText) mLoginContent.findViewById(R.id.mytg_login_pass);
    	if (imm != null && imm.isActive(userNamEditText)) {
    		imm.hideSoftInputFromWindow(userNamEditText.getWindowToken(), 0);
    	}
    	if (imm != null && imm.isActive(userPasEditText)) {
    		imm.hideSoftInputFromWindow(userPasEditText.getWindowToken(), 0);
    	}
    	
    	userNamEditText.setOnEditorActionListener(null);
    	userPasEditText.setOnEditorActionListener(null);
    	userPasEditText.setOnFocusChangeListener(null);
    	userNamEditText.setOnKeyListener(null);
    	userPasEditText.setOnKeyListener(null);
    	
    	final Button loginButton = (Button) mLoginContent.findViewById(R.id.mytg_login_button_sign_in);
    	loginButton.setOnClickListener(null);
    	loginButton.setOnKeyListener(null);
    	
    	final Button registerButton = (Button) mLoginContent.findViewById(R.id.mytg_login_button_register);
    	registerButton.setOnClickListener(null);
    	registerButton.setOnKeyListener(null);
    	
		// With these nulled, setVisibleContent does nothing until a new view is created.
		mLoginContent = null;
		mProgressBar = null;
		setCallback(null);
    	root = null;
    	
    	// Also unregistered here for the case where no response arrived while the view existed.
    	UserInfo.unregisterObserver(this);
    }
    
    public void requestFocus(){
		if (isVisible()) {
			final View nameLabel = mLoginContent.findViewById(R.id.mytg_login_name);
			nameLabel.requestFocus();
		}
	}
    
    /**
     * States: 0 shows the form and focuses the name field, 1 hides both, 2 shows only the progress
     * bar; any other id only hides the error text. Every call hides the error text first.
     */
    public void setVisibleContent(int id) {
    	if (mLoginContent != null && mProgressBar != null) {
    		
    		final TextView mTextWrong = (TextView) mLoginContent.findViewById(R.id.mytg_login_text_wrong);
    		mTextWrong.setVisibility(View.GONE);
    		
	    	switch (id) {
			case 0:
				mLoginContent.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				final View nameLabel = mLoginContent.findViewById(R.id.mytg_login_name);
				nameLabel.requestFocus();
				break;
			case 1:
				mLoginContent.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				break;
			case 2:
				mLoginContent.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
    	}
    }
    
    public void loginSing(String userName,String userPass){
    	// Checks the stored fields, not the parameters: if either is empty nothing happens.
    	// Otherwise progress is shown, credentials passed on, and then either the observer waits
    	// for a token or, if one exists already, the blank state (1) is shown.
    	if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserPass)) {
    		FlurryWrapper.logEvent("Login Requested");
    		setVisibleContent(2);
    		UserInfo.setNewNameAndPass(userName, userPass);
    		if (TextUtils.isEmpty(UserInfo.getValidToken())) {
    			UserInfo.registerObserver(this);
    		} else {
    			setVisibleContent(1);
    		}
    	}
    }
    
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Each editor action stores the current text of the field it came from.
		final String text = v.getText().toString();
		switch (v.getId()) {
		case R.id.mytg_login_name:
			mUserName = text;
			break;
		case R.id.mytg_login_pass:
			mUserPass = text;
			break;
		default:
			break;
		}
		// On DONE, login runs 100 ms later through a TaskPerfome posted on the field's view.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			TaskPerfome mTaskPerfome = new TaskPerfome(mLoginCallBack = new TaskCallBack() {
				
				@Override
				public void perform(CharSequence request) {
					loginSing(mUserName, mUserPass);
				}
			});
			v.postDelayed(mTaskPerfome, 100L);
		}
		// Returning true for empty text consumes the action; non-empty text returns false, leaving
		// the default editor handling in place.
		return TextUtils.isEmpty(text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mytg_login_button_sign_in:
			final EditText userNamEditText = (EditText) mLoginContent.findViewById(R.id.mytg_login_name);
	    	final EditText userPasEditText = (EditText) mLoginContent.findViewById(R.id.mytg_login_pass);
			mUserName = userNamEditText.getText().toString();
			mUserPass = userPasEditText.getText().toString();
			loginSing(mUserName, mUserPass);
			break;
		case R.id.mytg_login_button_loguot:
			// Clears the stored credentials in UserInfo, shows the form again and reports
			// EVENT_BACK.
			mUserName = null;
			mUserPass = null;
			UserInfo.setNewNameAndPass(mUserName, mUserPass);	
			setVisibleContent(0);
			mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, null);
			break;
		case R.id.mytg_login_button_register:
			FlurryWrapper.logEvent("Selected Register");
			mCallbacks.onCallback(Callbacks.EVENT_ACTION_1, 0, 0, null);
			break;
		default:
			break;
		}
	}
	
	public Fragment setCallback(final Callbacks callbackListener) {
		if (callbackListener == null) {
			mCallbacks = Callbacks.NULL_CALLBACKS;
		} else {
			mCallbacks = callbackListener;
		}		
		return this;
	}
	
	@Override
	public void onResponseToken(UserInfo.UserInfoItem user, String error) {
		// Unregistering first means each registration gets one response. On error the form is
		// shown before the message, because setVisibleContent(0) hides the error text.
		UserInfo.unregisterObserver(this);
		if (error != null) {
			FlurryWrapper.loginFailure(error);
			setVisibleContent(0);
			final TextView mTextWrong = (TextView) mLoginContent.findViewById(R.id.mytg_login_text_wrong);
			mTextWrong.setTypeface(TGApp.FACE_ROCKWELL);
			mTextWrong.setText(error);
			mTextWrong.setVisibility(View.VISIBLE);
		} else {
			mCallbacks.onCallback(Callbacks.EVENT_BACK, 0, 0, null);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
			// The password field is emptied whenever it gains focus, so returning to it requires
			// typing the password again.
			case R.id.mytg_login_pass:
				((EditText)v).setText(null);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the first down of a press counts (repeat count 0); back or the custom "back" key,
		// which must hold a numeric string, moves focus to the menu and is consumed.
		boolean unique_down = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		boolean handled     = false;
		if (unique_down) {
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == Integer.parseInt(TGApp.getInstance().mCustomKeys.get("back"))){
				((MainActivity)getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);
				handled = true;
			}
		}
		return handled;
	}
}
