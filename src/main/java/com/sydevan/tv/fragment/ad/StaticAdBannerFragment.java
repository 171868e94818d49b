/*
 * Shows a static image banner and counts down the ad's duration for the parent dialog. The
 * ImageView is sized from the ad's width and height, scaled by a dimension resource, and the
 * teaser image is loaded into it. The tick starts only once the image has loaded, and each tick
 * reports duration minus elapsed seconds through onLeftBeforeEnd. A failed or cancelled load
 * reports 0 so the parent moves to the next zone.
 */
package com.sydevan.tv.fragment.ad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydevan.tv.R;
import com.sydevan.tv.ads.Ad;
import com.sydevan.tv.app.TGApp;

public class StaticAdBannerFragment extends AdBanerFragment implements
		ImageLoadingListener {
	private ImageView mImageBanerView;

	private Ad mAdItem;
	private TickTask mTickTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog passes the ad under "adItem1".
		mAdItem = getArguments().getParcelable("adItem1");
		// Created here but started only in onLoadingComplete.
		mTickTask = new TickTask(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View mRootView = inflater.inflate(R.layout.fct_dialog_ad_static,
				container, false);
		mImageBanerView = (ImageView) mRootView.findViewById(R.id.frg_ad_baner);
		// Must run after inflation, because it changes the layout params the inflater set from the
		// container.
		setImageSize(mImageBanerView, TGApp.getInstance().getDisplayMetrics(), mAdItem);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// fetch the image
		ImageLoader.getInstance().displayImage(mAdItem.getTeaserUrl(),
				mImageBanerView, this);
	}

	private static void setImageSize(ImageView imageView,  DisplayMetrics metrics, Ad mAdItem) {
		// Scales the ad's size by the resource value: a 300 by 250 ad with a ratio of 2.0 becomes
		// 600 by 500 pixels, and the casts drop any fraction.
		float magicRatio = imageView.getResources().getDimension(R.dimen.fct_ad_magic_ratio);
		
		int width = (int) ( mAdItem.getWidth() * magicRatio);
		int height = (int) ( mAdItem.getHeight() * magicRatio);
		
		final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		
		lp.width = width;
		lp.height = height;
		// Applies the changed params.
		imageView.requestLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("StaticAdBannerFragment", "onDestroy");
		mImageBanerView = null;

		// Stops the tick before clearing the field, so onLoadingComplete does nothing after
		// destroy.
		mTickTask.stopTick();
		mTickTask = null;
	}

	@Override
	protected void onTick(int seconds) {
		// With a 10-second duration, tick 0 reports 10 and tick 9 reports 1, which the dialog
		// treats as the end.
		onLeftBeforeEnd(mAdItem.getDuration() - seconds);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
		// Reporting 0 makes the parent move on without showing this banner.
		onLeftBeforeEnd(0);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (mTickTask != null) {
			mTickTask.startTick();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		onLeftBeforeEnd(0);
	}

}
