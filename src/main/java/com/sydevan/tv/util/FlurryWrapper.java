/*
 * Routes app analytics to FlurryAgent. Session start/end and plain events pass through only while
 * FLURRY_ENABLED is set. The varargs logEvent turns an event name plus alternating key/value
 * strings into the parameter map Flurry takes. The video, login and registration helpers read the
 * current user from UserInfo, bucket raw numbers into coarse range labels and build those argument
 * lists, so each parameterized event goes through that one varargs method. Login and registration
 * success set the Flurry user id to the user name, and logOut clears it.
 */
package com.sydevan.tv.util;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.sydevan.tv.app.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper {

	/**
	 * Gates onStartSession, onEndSession and both logEvent overloads. logOut, and the setUserId
	 * and plain logEvent calls in the login and registration helpers, go to FlurryAgent without
	 * this check.
	 */
	public final static boolean FLURRY_ENABLED = true;

	public final static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Event names for callers to pass as the first argument of logEvent; the ARG_ constants below
	 * are parameter keys.
	 */
	public static final String LOGEVENT_LOCKED = "Locked Alert";
	public static final String LOGEVENT_LOGIN_REQUESTED = "Login Requested";
	public static final String LOGEVENT_REGISTRATION_REQUESTED = "Registration Requested";
	public static final String LOGEVENT_REGISTER = "Selected Register";
	public static final String LOGEVENT_ADD_FAVORITE = "Selected Add Favorite";
	public static final String LOGEVENT_DEL_FAVORITE = "Selected Remove Favorite";

	
	public static final String ARG_ALERT = "Alert";
	public static final String ARG_USER_STATE = "User State";


	public static void onStartSession(Context context) {
		if (FLURRY_ENABLED) {
			FlurryAgent.onStartSession(context, FLURRY_KEY);
		}
	}

	public static void onEndSession(Context context) {
		if (FLURRY_ENABLED) {
			FlurryAgent.onEndSession(context);
		}
	}
	
	/**
	 * A call with exactly one string resolves to this overload rather than the varargs one, so a
	 * bare event name is sent with no parameter map.
	 */
	public static void logEvent(final String event){
		if (FLURRY_ENABLED) {
			FlurryAgent.logEvent(event);
		}
	}
	
	/**
	 * 
	 * @param analytics - event name followed by String args pairs for Key-Value
	 */
	public static void logEvent(final String... analytics) {
		if (FLURRY_ENABLED) {
			// Requires an odd length: the name plus whole key/value pairs. Length 0 gives (0-1)%2
			// = -1 and length 4 gives 3%2 = 1, so both drop the event without logging; length 5
			// passes.
			if(analytics == null || (analytics.length-1)%2 != 0){
				return;
			}else{
				final Map<String, String> analyticsHashMap = new HashMap<String, String>((analytics.length-1)/2);
				// Walks the pairs from index 1, so (name, k1, v1, k2, v2) puts k1→v1 and k2→v2; a
				// repeated key keeps the later value.
				for (int i = 1;i <analytics.length;i+=2){
						final String key = analytics[i];
						final String value = analytics[i+1];
						analyticsHashMap.put(key, value);
				}
				Log.d("Flurry", "Event: " + analytics[0] +" Hash: " + analyticsHashMap);
				FlurryAgent.logEvent(analytics[0], analyticsHashMap);
				return;
			}
		}
	}
	
	public static void logEventPlayingVideo(final String videoURL, final int currentEpisodeIndex){
		
		String playIndex = null;
		
		// Buckets the episode index: 7 becomes "4-10", 25 becomes "21-30", anything from 31 up
		// becomes "31-Max", and zero or negative becomes "N/A".
		if(currentEpisodeIndex == 1){
			playIndex = "1";
			
		}else if(currentEpisodeIndex == 2){
			playIndex = "2";
		
		}else if(currentEpisodeIndex == 3){
			playIndex = "3";
			
		}else if(currentEpisodeIndex >= 4 && currentEpisodeIndex <= 10){
			playIndex = "4-10";
			
		}else if(currentEpisodeIndex >= 11 && currentEpisodeIndex <= 20){
			playIndex = "11-20";
		
		}else if(currentEpisodeIndex >= 21 && currentEpisodeIndex <= 30){
			playIndex = "21-30";
			
		}else if(currentEpisodeIndex >= 31){
			playIndex = "31-Max";
			
		}else{
			playIndex = "N/A";
		}

		final UserInfo.UserInfoItem user = UserInfo.getUserInfoItem();
		logEvent("Play Video", "Index", playIndex, ARG_USER_STATE, user.getUserState());
	}
	
	public static void logEventIncrementViews(int seconds, int duration){
		
		String secondsLog = null;
		String completed = null;
		
			
		// Buckets watch time the same way: 45 seconds becomes "31-60", 4000 becomes "> 3000", and
		// zero or negative becomes "N/A".
		if(seconds >= 1 && seconds <= 10){
			secondsLog = "1-10";
		}else if(seconds >= 11 && seconds <= 30){
			secondsLog = "11-30";
		}else if(seconds >= 31 && seconds <= 60){
			secondsLog = "31-60";
		}else if(seconds >= 61 && seconds <= 300){
			secondsLog = "61-300";
		}else if(seconds >= 301 && seconds <= 600){
			secondsLog = "301-600";
		}else if(seconds >= 601 && seconds <= 3000){
			secondsLog = "601-3000";
		}else if(seconds >= 3001){
			secondsLog = "> 3000";
		}else{
			secondsLog = "N/A";
		}
		
		// Counts the video as completed once seconds reaches duration: 120 watched of 120 gives
		// "Yes", 45 of 120 gives "No".
		if(duration - seconds <= 0){
			completed = "Yes";
		}else{
			completed = "No";
		}
		
		final UserInfo.UserInfoItem user = UserInfo.getUserInfoItem();
		logEvent("Finished Watching Video", "Time Watched in Seconds", secondsLog, "Completed Video", completed, ARG_USER_STATE, user.getUserState());
	}
	
	
	public static void logOut(){
		FlurryAgent.setUserId(null);
		FlurryAgent.logEvent("Logged Out");
	}
	
	public static void loginSuccessful(){
		final UserInfo.UserInfoItem user = UserInfo.getUserInfoItem();
		// Ties later events to the user name before the success event is logged.
		FlurryAgent.setUserId(user.getUserName());
		logEvent("Login Successful", ARG_USER_STATE, user.getUserState());
	}
	
	public static void loginFailure(String error){
		logEvent("Login Failure", "Error", error);
	}
	
	public static void registrationSuccessful(){
		final UserInfo.UserInfoItem user = UserInfo.getUserInfoItem();
		FlurryAgent.setUserId(user.getUserName());
		FlurryAgent.logEvent("Registration Successful");
	}
	
	public static void registrationFailure(String error){
		logEvent("Registration Failure", "Error", error);
	}

}
