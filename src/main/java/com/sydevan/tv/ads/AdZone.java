/*
 * Groups a list of Ad objects under a zone type and an integer seek value, and passes the group
 * through Parcel. The public constructor parses seek from a string, while the Parcel form writes
 * the list size and then each Ad so the private constructor can rebuild the list in order.
 */
package com.sydevan.tv.ads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AdZone implements Parcelable {
	private String mType;
	public int mSeek;
	private ArrayList<Ad> mPackage;

	public static final String TYPE_STATIC = "static";

	public static final String TYPE_OPVIDEO = "op_vid";

	public static final String TYPE_VIDEO = "vid";

	public static final String KEY_TYPE = "type";

	public static final String KEY_SEEK = "seek";

	public static final String KEY_PACKAGE = "package";

	// Preset keys for ad types
	public static final String KEY_ADS_PRE_ROLL = "pre_roll";
	public static final String KEY_ADS_MID_ROLL = "mid_roll";
	public static final String KEY_ADS_POST_ROLL = "post_roll";

	/**
	 * seek must be a decimal integer string: 30 gives 30, while null or 30s throws
	 * NumberFormatException. The list is stored as given, not copied.
	 */
	public AdZone(String type, String seek, ArrayList<Ad> arrayPackage) {
		mType = type;
		mSeek = Integer.parseInt(seek);
		mPackage = arrayPackage;
	}

	public String getType() {
		return mType; 
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this zone.
	 */
	public ArrayList<Ad> getPackage() { 
		return mPackage;
	}

	public int getSeek() {
		return mSeek;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType);
		dest.writeInt(mSeek);
		// The count goes first so the reader knows how many Ads follow; a null package throws
		// NullPointerException here.
		dest.writeInt(mPackage.size());
		for(Ad ad : mPackage) {
			dest.writeParcelable(ad, flags);
		}
	}

    public static final Parcelable.Creator<AdZone> CREATOR = new Parcelable.Creator<AdZone>() {
		public AdZone createFromParcel(Parcel in) {
			return new AdZone(in);
		}

		public AdZone[] newArray(int size) {
			return new AdZone[size];
		}
    };

	private AdZone(Parcel parcel) {
		mType = parcel.readString();
		mSeek = parcel.readInt();
		int size = parcel.readInt();
		mPackage = new ArrayList<Ad>(size);
		for(int i = 0; i < size; i++) {
			mPackage.add((Ad) parcel.readParcelable(Ad.class.getClassLoader()));
		}
	}

	@Override
	public String toString() {
		return "AdZone [mType=" + mType + ", mSeek=" + mSeek + ", mPackage="
				+ mPackage + "]";
	}

}
