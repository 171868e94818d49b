/*
 * Shows a list of Show objects as rows with thumbnail, name and a border from BorderDrawable's
 * other set. The list passed to the constructor is used directly, and addAll, add and clear change
 * it in place. getView reuses a recycled row through its ViewHolder tag, or inflates a new one.
 * configureCell rebinds a row only when the show id differs from the one it last showed.
 */
package com.sydevan.tv.fragment.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydevan.tv.R;
import com.sydevan.tv.util.BorderDrawable;
import com.sydevan.tv.util.Show;

import java.util.List;
import java.util.Locale;

public class SuggestedShowAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy, so changes made here are seen by the caller and the
	 * other way round.
	 */
	private final List<Show> mItems;

	private ImageLoader imageLoader;

	/**
	 * Caching pattern for potentially expensive view recycling.
	 */
	private static final class ViewHolder {
		/**
		 * Show id last bound; compared with TextUtils.equals, which treats two nulls as equal.
		 */
		String mID;
		View mRowView;
		View mThumbnailContainerView;
		ImageView mThumbnailImageView;
		TextView mTextView;

		ViewHolder(View inflated) {
			mRowView = inflated;
			mThumbnailContainerView = inflated.findViewById(R.id.fct_show_image_cover);
			mThumbnailImageView = (ImageView) inflated.findViewById(R.id.fct_show_thumbnail);
			mTextView = ((TextView) inflated.findViewById(android.R.id.text1));
			// The row tags itself so getView can recover the holder from convertView.
			mRowView.setTag(this);
		}
	}

	public SuggestedShowAdapter(List<Show> items) {
		mItems = items;

		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a holder tag is not reused; a new row is inflated instead.
		ViewHolder viewHolder = convertView == null ? null : (ViewHolder) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fct_show_row, parent, false));
		}
		configureCell(viewHolder, position);
		return viewHolder.mRowView;
	}

	private final void configureCell(ViewHolder viewHolder, int position) {
		Show show = mItems.get(position);
		// Image, name and border are all inside the id check, so they always change together.
		if (!TextUtils.equals(show.showId, viewHolder.mID)) {
			viewHolder.mID = show.showId;
			imageLoader.displayImage(show.thumbnailURL, viewHolder.mThumbnailImageView);
			viewHolder.mTextView.setText(show.name);
			// show.category must not be null, or toLowerCase throws NullPointerException.
			final String category = show.category.toLowerCase(Locale.getDefault());
			viewHolder.mThumbnailContainerView.setBackgroundResource(BorderDrawable.getTheOtherBorderDrawableForShow(category));
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Show getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay with a show when the list changes.
		return position;
	}

	public void addAll(List<Show> items) {
		// Replaces the contents; null leaves the list empty.
		mItems.clear();
		if (null != items) 
			mItems.addAll(items);
		
		notifyDataSetChanged();
	}

	public void add(Show show) {
		if (show != null) {
			// A null show is skipped, but observers are still notified.
			mItems.add(show);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		// Unlike addAll and add, this does not call notifyDataSetChanged.
		mItems.clear();
	}
}
