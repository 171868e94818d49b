/*
 * Pages show fragments through a ShowDelegate: the page count and each fragment come from the
 * delegate, and the delegate is told when a page is destroyed. FragmentStatePagerAdapter keeps and
 * restores fragment state. Every page reports the same width factor. After destroy() the adapter
 * reports no pages.
 */
package com.sydevan.tv.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class ShowPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * getSizeItems gives the page count, getItem builds the fragment for a position, and
	 * destroyItem is called after the pager has removed that page.
	 */
	public interface ShowDelegate {
		public Fragment getItem(int position);

		public int getSizeItems();

		public void destroyItem(int position);
	}

	private float mPageWidthFactor = 0.4f;

	private ShowDelegate mShowDelegate;

	public ShowPagerAdapter(FragmentManager fm, ShowDelegate showDelegate) {
		super(fm);
		// A null delegate is rejected here, so mShowDelegate is null only after destroy().
		if (null == showDelegate) {
			throw new NullPointerException("mShowDelegate must not be NULL");
		}
		mShowDelegate = showDelegate;
	}

	@Override
	public Fragment getItem(int position) {
		return mShowDelegate != null ? mShowDelegate.getItem(position) : null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The superclass removes the fragment first; the delegate is told afterwards.
		super.destroyItem(container, position, object);
		if (null != mShowDelegate) {
			mShowDelegate.destroyItem(position);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Forces pages to be recreated on notifyDataSetChanged()
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mShowDelegate != null ? mShowDelegate.getSizeItems() : 0;
	}

	public void setPageWidth(float width) {
		// Equal or out-of-range values leave the factor unchanged.
		if (mPageWidthFactor != width && width >= 0 && width <= 1) {
			mPageWidthFactor = width;
		}
	}

	@Override
	public float getPageWidth(int position) {
		return mPageWidthFactor;
	}

	/**
	 * Drops the delegate; getCount then returns 0 and getItem returns null.
	 */
	public void destroy() {
		mShowDelegate = null;
	}
}
