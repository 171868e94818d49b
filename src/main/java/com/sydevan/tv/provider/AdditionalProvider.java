/*
 * Builds request URIs for ads, end-of-episode suggestions and ad-event pingbacks, then hands each
 * one to its HTTP loader task, which reports to the caller's listener. Avatar and profile-name
 * requests go straight to their loader tasks. The class holds only static members and is abstract,
 * so it is never instantiated.
 */
package com.sydevan.tv.provider;

import android.text.TextUtils;

import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.util.AvatarItem;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.HttpAdsLoaderTask;
import com.sydevan.tv.util.HttpAvatarsLoaderTask;
import com.sydevan.tv.util.HttpFinishViewLoaderTask;
import com.sydevan.tv.util.HttpNamesLoaderTask;
import com.sydevan.tv.util.URIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AdditionalProvider {
	/**
	 * Fixed category labels, seven entries in this order; the leading space in the first entry is
	 * part of the stored value.
	 */
	public static List<String> avatarCategories = new ArrayList<String>(7);
	static {
		avatarCategories.add(" All");
		avatarCategories.add("Action");
		avatarCategories.add("Boys");
		avatarCategories.add("Comedy");
		avatarCategories.add("Educational");
		avatarCategories.add("Girls");
		avatarCategories.add("Preschool");
	}

	/**
	 * The ads request always carries the given id plus a fixed thumbnail size of 500 and a wifi
	 * connection tag; results reach the listener through HttpAdsLoaderTask.
	 */
	public static void requestAds(String id, HttpAdsLoaderTask.HttpAdsListener listener) {
		URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.AdsMetaData.CONTENT_URI_ADS);
		builder.addQueryParameter("id", id);
		builder.addQueryParameter("thumbnail_size", "500");
		builder.addQueryParameter("connection", "wifi");
		HttpAdsLoaderTask.run(listener, builder.build());
	}

	/**
	 * The episode's id, last-watched seconds and category become query parameters. auth_token is
	 * appended only when UserInfo returns a non-empty token, so a signed-out user sends no
	 * auth_token parameter at all.
	 */
	public static void requestFinishView(Episode episode, HttpFinishViewLoaderTask.HttpFinishViewListener listener) {
		URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.AdsMetaData.CONTENT_URI_FINISH_VIEW);
		builder.addQueryParameter("id", episode.episodeId);
		builder.addQueryParameter("seconds_watched", episode.lastWatched);
		builder.addQueryParameter("force_cat", episode.category);
		builder.addQueryParameter("sthumbnail_size", "3");
		builder.addQueryParameter("thumbnail_size", "640");
		builder.addQueryParameter("smax", "4");
		String token = UserInfo.getValidToken();
		if (!TextUtils.isEmpty(token)) {
			builder.addQueryParameter("auth_token", token);
		}
		HttpFinishViewLoaderTask.run(listener, builder.build());
	}

	/**
	 * Builds the same style of URI as requestFinishView but for the statistics endpoint, with type
	 * fixed to show. It passes a null listener to HttpFinishViewLoaderTask, so no result is
	 * delivered to any caller.
	 */
	public static void requestRegisterAdEvent(String pingbackkey, String event, String episodeID) {
		URIHelper.Builder builder = new URIHelper.Builder(ToonsProviderMetaData.AdsMetaData.CONTENT_URI_ADS_STATISTIC);
		builder.addQueryParameter("id", episodeID);
		builder.addQueryParameter("pingback_key", pingbackkey);
		builder.addQueryParameter("event", event);
		builder.addQueryParameter("type", "show");
		String token = UserInfo.getValidToken();
		if (!TextUtils.isEmpty(token)) {
			builder.addQueryParameter("auth_token", token);
		}
		builder.addQueryParameter("connection", "wifi");
		HttpFinishViewLoaderTask.run(null, builder.build());
	}

	/**
	 * Returns whatever boolean HttpAvatarsLoaderTask.run reports for this category request.
	 */
	public static boolean requestNextProfileAvatars(String category, HttpAvatarsLoaderTask.HttpAvatarsListener listener) {
		return HttpAvatarsLoaderTask.run(category, listener);
	}

	/**
	 * Gives access to the avatar map kept by HttpAvatarsLoaderTask, keyed by category.
	 */
	public static Map<String, List<AvatarItem>> getProfileAvatars() {
		return HttpAvatarsLoaderTask.getProfileAvatars();
	}

	public static void requestProfileNames(HttpNamesLoaderTask.HttpNamesListener listener) {
		HttpNamesLoaderTask.run(listener);
	}
}
