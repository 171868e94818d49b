/*
 * Shows two ad teasers side by side for the user to pick from. onCreate reads the two Ad
 * parcelables from the arguments and takes the listener from the parent fragment. onCreateView
 * sizes each thumbnail from the ad's teaser dimensions and loads both images. When an image
 * finishes loading, the inherited onPlayAd is triggered. A click on either thumbnail reports the
 * matching ad to the listener.
 */
package com.sydevan.tv.fragment.ad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydevan.tv.R;
import com.sydevan.tv.ads.Ad;
import com.sydevan.tv.app.TGApp;

public class VidOpAdBannerFragment extends AdBanerFragment implements
		ImageLoadingListener, View.OnClickListener {

	private ImageView mBanerView1;
	private ImageView mBanerView2;
	private VidOpAdBannerListener mListener;
	private Ad mAdItem1;
	private Ad mAdItem2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("VidOpAdBannerFragment", "onCreate");

		Fragment parent = getParentFragment();
		// A parent that does not implement the listener gets the no-op listener, so clicks are
		// silently ignored.
		if (parent instanceof VidOpAdBannerListener)
			mListener = (VidOpAdBannerListener) parent;
		else
			mListener = VidOpAdBannerListener.NULL;

		// Both "adItem1" and "adItem2" must be in the arguments; onCreateView reads each without a
		// null check.
		mAdItem1 = getArguments().getParcelable("adItem1");
		mAdItem2 = getArguments().getParcelable("adItem2");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("VidOpAdBannerFragment", "onCreateView");

		TextView optionText1;
		TextView optionText2;
		View mRootView = inflater.inflate(R.layout.fct_dialog_ad_vidop,
				container, false);
		mBanerView1 = (ImageView) mRootView.findViewById(R.id.thumbnails_1);
		mBanerView2 = (ImageView) mRootView.findViewById(R.id.thumbnails_2);
		optionText1 = (TextView) mRootView.findViewById(R.id.frg_ad_option_1);
		optionText2 = (TextView) mRootView.findViewById(R.id.frg_ad_option_2);

		mBanerView1.setOnClickListener(this);
		mBanerView2.setOnClickListener(this);
		setImageSize(mBanerView1, mAdItem1);
		setImageSize(mBanerView2, mAdItem2);
		// This fragment is the loading listener for both images, so onLoadingComplete can fire
		// once per image.
		ImageLoader.getInstance().displayImage(mAdItem1.getTeaserUrl(), mBanerView1, this);
		ImageLoader.getInstance().displayImage(mAdItem2.getTeaserUrl(), mBanerView2,
				this);
		optionText1.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		optionText2.setTypeface(TGApp.FACE_ROCKWELLBOLD);

		optionText1.setText(mAdItem1.getTeaserTitle());
		optionText2.setText(mAdItem2.getTeaserTitle());
		
		return mRootView;
	}
	
	/**
	 * Scales the teaser size by 1.5 and by the float dimension resource, truncating to whole
	 * pixels. For example, width 200 with ratio 0.5 gives 200 × 1.5 × 0.5 = 150.
	 */
	private static void setImageSize(ImageView banerView, Ad adItem){
		final float ratio = banerView.getResources().getDimension(R.dimen.fct_ad_magic_ratio);
		final int widthTeaser = (int) (Integer.valueOf(adItem.getTeaserWidth()) * 1.5 * ratio);
		final int heightTeaser = (int) (Integer.valueOf(adItem.getTeaserHeight()) * 1.5 * ratio);
		
		
		ViewGroup.LayoutParams lp = banerView.getLayoutParams();
		lp.width = widthTeaser;
		lp.height = heightTeaser;
		
		banerView.requestLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("VidOpAdBannerFragment", "onResume");
		// The first teaser gets focus on every resume.
		mBanerView1.requestFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("VidOpAdBannerFragment", "onDestroy");
		mListener = VidOpAdBannerListener.NULL;
		mAdItem1 = null;
		mAdItem2 = null;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Failed or cancelled loads do nothing, so onPlayAd only follows a successful load.
		onPlayAd();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	public void onClick(View v) {
		// Thumbnails are matched by view id, so each image reports its own ad.
		switch (v.getId()) {
		case R.id.thumbnails_2:
			mListener.onChosenAd(mAdItem2);
			break;
		case R.id.thumbnails_1:
			mListener.onChosenAd(mAdItem1);
			break;

		default:
			break;
		}
	}

	public interface VidOpAdBannerListener {
		public void onChosenAd(Ad adItem);

		public static VidOpAdBannerListener NULL = new VidOpAdBannerListener() {

			@Override
			public final void onChosenAd(Ad adItem) {
			}
		};
	}

}
