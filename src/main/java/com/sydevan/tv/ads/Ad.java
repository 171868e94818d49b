/*
 * Holds one ad's data as strings and moves it between Android components through Parcel. The
 * public constructor filters the click URL, so getClickUrl can return null, while the numeric
 * getters parse their stored strings on each call. writeToParcel and the private Parcel
 * constructor must keep the same field order, since CREATOR rebuilds an Ad by reading the strings
 * back in sequence.
 */
package com.sydevan.tv.ads;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Ad implements Parcelable {

	/**
	 * Null when the constructor rejected the click URL, so callers of getClickUrl must handle
	 * null.
	 */
	private String mClickUrl;

	public static final String EVENT_CLICK = "click";

	public static final String EVENT_IMPRESSION = "impression";

	public static final String EVENT_WATCHED_FULL = "watched_full";

	private String mUrl;

	private String mPingBackKey;

	private String mDuration;

	private String mDelivery;

	private String mWidth;

	private String mHeight;

	private String mTeaserWidth;

	private String mTeaserHeight;

	private String mTeaserUrl;

	private String mTeaserTitle;

	public String mType;

	public static final String KEY_CLICK_URL = "click_url";

	public static final String KEY_URL = "url";

	public static final String KEY_PINGBACKKEY = "pingback_key";

	public static final String KEY_DURATION = "duration";

	public static final String KEY_DELIVERY = "delivery";

	public static final String KEY_WIDTH = "width";

	public static final String KEY_HEIGHT = "height";

	public static final String KEY_TEASER_IMAGE_URL = "image_url";

	public static final String KEY_TEASER_TITLE = "title";

	/**
	 * Every value is stored as given except click_url, which is filtered first; a null click_url
	 * fails with a NullPointerException, since it is parsed and then dereferenced.
	 */
	public Ad(String click_url, String url, String pingback_key, String duration, String delivery, String width, String height, String teaser_width, String teaser_height, String teaser_image_url, String teaser_title, String ad_type) {
		// Validate ad click url.
		Uri uri = Uri.parse(click_url);
		String scheme = uri.getScheme();
		List<String> pathSegments = uri.getPathSegments();

		if( ("game".equals(scheme)) ||
				("show".equals(scheme) && (pathSegments == null || pathSegments.size() == 0)) ) {
			// Game links and show links without a path are not kept.
		} else if( click_url.startsWith("nav://tab")) {
			// Tab navigation links are not kept.
		} else {
			// Save only correct ones.
			mClickUrl = click_url;
		}

		mType = ad_type;
		mUrl = url;
		mPingBackKey = pingback_key;
		mDuration = duration;
		mDelivery = delivery;
		mWidth = width;
		mHeight = height;
		mTeaserWidth = teaser_width;
		mTeaserHeight = teaser_height;
		mTeaserUrl = teaser_image_url;
		mTeaserTitle = teaser_title;
	}

	public String getUrl() { 
		return mUrl;
	}

	/**
	 * Parses on every call: 640 returns 640, while a null or non-numeric value such as 640px
	 * throws NumberFormatException. getHeight and getDuration follow the same rule.
	 */
	public int getWidth() {
		return Integer.parseInt(mWidth);
	}

	public int getHeight() {
		return Integer.parseInt(mHeight); 
	}

	public int getDuration() { 
		return Integer.parseInt(mDuration);
	}

	public String getPingBackKey() {
		return mPingBackKey;
	}

	public String getClickUrl() {
		return mClickUrl;
	}

	public String getTeaserTitle() {
		return mTeaserTitle;
	}

	public String getTeaserUrl() {
		return mTeaserUrl;
	}

	public String getTeaserWidth() {
		return mTeaserWidth;
	}

	public String getTeaserHeight() {
		return mTeaserHeight;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here, starting with mType, is the contract the private Parcel constructor
	 * reads back; a new field must be added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType);
		dest.writeString(mClickUrl);
		dest.writeString(mUrl);
		dest.writeString(mPingBackKey);
		dest.writeString(mDuration);
		dest.writeString(mDelivery);
		dest.writeString(mWidth);
		dest.writeString(mHeight);
		dest.writeString(mTeaserWidth);
		dest.writeString(mTeaserHeight);
		dest.writeString(mTeaserUrl);
		dest.writeString(mTeaserTitle);
	}

    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
		public Ad createFromParcel(Parcel in) {
			return new Ad(in);
		}

		public Ad[] newArray(int size) {
			return new Ad[size];
		}
    };

	/**
	 * The public constructor's click URL filtering is skipped here, so the restored value is
	 * exactly what was written, which was already filtered when the first Ad was built.
	 */
	private Ad(Parcel parcel) {
		mType = parcel.readString();
		mClickUrl = parcel.readString();
		mUrl = parcel.readString();
		mPingBackKey = parcel.readString();
		mDuration = parcel.readString();
		mDelivery = parcel.readString();
		mWidth = parcel.readString();
		mHeight = parcel.readString();
		mTeaserWidth = parcel.readString();
		mTeaserHeight = parcel.readString();
		mTeaserUrl = parcel.readString();
		mTeaserTitle = parcel.readString();
	}

	@Override
	public String toString() {
		return "Ad [mClickUrl=" + mClickUrl + ", mUrl=" + mUrl
				+ ", mPingBackKey=" + mPingBackKey + ", mDuration="
				+ mDuration + ", mDelivery=" + mDelivery + ", mWidth="
				+ mWidth + ", mHeight=" + mHeight + ", mTeaserWidth="
				+ mTeaserWidth + ", mTeaserHeight=" + mTeaserHeight
				+ ", mTeaserUrl=" + mTeaserUrl + ", mTeaserTitle="
				+ mTeaserTitle + ", mType=" + mType + "]";
	}


}
