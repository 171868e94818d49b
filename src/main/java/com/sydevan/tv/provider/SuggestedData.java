/*
 * Carries one result of suggested shows, the next episode and ads grouped by string key. isSuccess
 * and slogan are set after construction and default to false and null.
 */
package com.sydevan.tv.provider;

import com.sydevan.tv.ads.AdZone;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.Show;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuggestedData {

	public SuggestedData(List<Show> shows, Episode episode, Map<String, ArrayList<AdZone>> ads) {
		mShows = shows;
		mNextEpisode = episode;
		mAds = ads;
	}

	public List<Show> mShows;
	public Episode mNextEpisode;
	public Map<String, ArrayList<AdZone>> mAds;
	public boolean isSuccess;
	public CharSequence slogan;
}
