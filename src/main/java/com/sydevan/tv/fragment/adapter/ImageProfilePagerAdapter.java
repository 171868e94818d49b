/*
 * Shows avatar thumbnails as pages of a pager. Each page is a ViewHolder that inflates an
 * ImageView, adds it to the container, starts the thumbnail load and attaches the key listener
 * given to the adapter. The holder is the page's key object and its image the page view. The page
 * width is recomputed from the container's shape on every instantiation. setAvatarItems replaces
 * the list, and getItemPosition lets the pager drop pages whose item is gone.
 */
package com.sydevan.tv.fragment.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydevan.tv.R;
import com.sydevan.tv.util.AvatarItem;

import java.util.ArrayList;
import java.util.List;

public class ImageProfilePagerAdapter extends PagerAdapter {

	/**
	 * Fraction of the pager width each page takes; 0.10 until the first instantiateItem.
	 */
	private float mPageWidthFactor = 0.10f;

	private List<AvatarItem> mAvatarItems = new ArrayList<AvatarItem>(0);

	private View.OnKeyListener mOnKeyListener;

	public ImageProfilePagerAdapter(View.OnKeyListener onKeyListener) {
		this.mOnKeyListener = onKeyListener;
	}

	public void setAvatarItems(List<AvatarItem> avatarItems) {
		mAvatarItems.clear();
		if (avatarItems != null)
			mAvatarItems.addAll(avatarItems);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView mPicImage;
		public int mPosition;
		public AvatarItem mAvatarItem;

		public ViewHolder(ViewGroup container, AvatarItem item, int position,
				View.OnKeyListener onKeyListener) {
			this.mPosition = position;
			this.mAvatarItem = item;
			this.mPicImage = (ImageView) LayoutInflater.from(
					container.getContext())
					.inflate(R.layout.fct_page_profile_pic, container, false);
			this.mPicImage.setOnKeyListener(onKeyListener);
			// The tag lets a key listener get from the view back to the holder's position and
			// item.
			this.mPicImage.setTag(this);
			ImageLoader.getInstance().displayImage(this.mAvatarItem.thumbnail_url, mPicImage);
			container.addView(mPicImage);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Example: a container 280 high and 1000 wide gives 280 / 1400 = 0.2, so pages take a
		// fifth of the width. A zero width gives infinity or NaN, which setPageWidth rejects,
		// keeping the old factor.
		final float widthFactor = ((float) container.getHeight())
				/ (((float) container.getWidth()) * 1.4f);
		setPageWidth(widthFactor);
		ViewHolder holder = new ViewHolder(container,
				mAvatarItems.get(position), position, this.mOnKeyListener);
		return holder;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		final ImageView imageView = ((ViewHolder) object).mPicImage;
		// The listener is detached before removal so the removed view no longer calls it.
		imageView.setOnKeyListener(null);
		container.removeView(imageView);
	}

	@Override
	public int getCount() {
		return mAvatarItems.size();
	}

	public final void setPageWidth(float width) {
		// Values outside 0 to 1, NaN included, are ignored.
		if (width >= 0 && width <= 1) {
			mPageWidthFactor = width;
		}
	}

	@Override
	public float getPageWidth(int position) {
		return mPageWidthFactor;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == ((ViewHolder) object).mPicImage;
	}

	@Override
	public final int getItemPosition(Object object) {
		// Matching uses AvatarItem's equals; a page whose item left the list gets POSITION_NONE
		// and is destroyed on the next notifyDataSetChanged, and surviving pages move to their new
		// index.
		final int index = mAvatarItems.indexOf(((ViewHolder) object).mAvatarItem);
		return index < 0 ? POSITION_NONE : index;
	}
}
