/*
 * Binds rows of an episode cursor to thumbnail cells, reading each field by a fixed column index.
 * newView inflates a row and tags it with a ViewHolder, bindView reads that tag back, and both go
 * through configureCell. The image, duration, border and metadata kept on the holder are reloaded
 * only when the row id changes. The favourite heart, lock or play button, watch progress and
 * focused look are recomputed on every bind. The focused row is the one at the position given to
 * setSelectedItemPosition.
 */
package com.sydevan.tv.fragment.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.util.BorderDrawable;
import com.sydevan.tv.util.Episode;
import com.sydevan.tv.util.Watcher;

import java.util.Formatter;
import java.util.Locale;

public class EpisodeAdapter extends CursorAdapter {

	/**
	 * When false, the favourite heart stays invisible on every row whatever the episode's
	 * favourite state.
	 */
	private boolean isShowFavoriteIcon = true;
	/**
	 * Cursor position drawn in the focused style; the first row until setSelectedItemPosition is
	 * called.
	 */
	private int mSelectedItemPosition = 0;
	/**
	 * Static, so each new adapter overwrites the value shared by all instances; used as the
	 * thumbnail inset of the focused cell.
	 */
	private static int THICKNESS;

	private int mRowHeight;

	private StringBuilder mFormatBuilder = new StringBuilder();

	private Formatter mFormatter = new Formatter(mFormatBuilder,
			Locale.getDefault());

	private ImageLoader imageLoader = ImageLoader.getInstance();

	public EpisodeAdapter(Context context, Cursor c) {
		super(context, c, true);
		THICKNESS = context.getResources().getDimensionPixelSize(
				R.dimen.fct_list_inner_stroke_width);
	}

	public void setShowFavoriteIcon(boolean isShowFavoriteIcon) {
		this.isShowFavoriteIcon = isShowFavoriteIcon;
	}

	/**
	 * Caching pattern for potentially expensive view recycling.
	 */
	public static final class ViewHolder {
		/**
		 * Cursor id of the row last loaded into this holder; configureCell compares it to skip
		 * reloading when the same row is bound again.
		 */
		int mID;
		/**
		 * Watch progress on the 0 to 10000 scale of mProgressBar, written by configureCell before
		 * it calls onFocusChange.
		 */
		int mWatched;

		private ProgressBar mProgressBar;
		private ImageView mThumbnailImageView;
		private ImageView mFavoriteImageView;
		private ImageView mButtonImageView;
		private TextView mDurationTextView;
		private RelativeLayout mContent;

		public String mTitle;
		public String mDescription;
		public int mColor;
		public String mShowId;
		public String mShowName;
		public String mShowSlogan;
		public String mShowThumbnailURL;
		public String mCategory;

		ViewHolder(View inflated) {
			mContent = (RelativeLayout) inflated
					.findViewById(R.id.thumbnails_content);
			mProgressBar = (ProgressBar) inflated
					.findViewById(R.id.progressBar1);
			mThumbnailImageView = (ImageView) inflated.findViewById(android.R.id.icon);
			mFavoriteImageView = (ImageView) inflated
					.findViewById(R.id.episode_favorite_heart);
			mButtonImageView = (ImageView) inflated
					.findViewById(R.id.episode_image_button);
			mDurationTextView = (TextView) mContent
					.findViewById(R.id.episode_vidoe_duration);
			mDurationTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);

			// Progress is kept in ten-thousandths, matching the scaling done in configureCell.
			mProgressBar.setMax(10000);
		}

		/**
		 * When focused, the thumbnail is inset by THICKNESS on three sides and 5 pixels at the
		 * bottom, so the border background shows around it. Saved progress appears only when a
		 * token is present and mWatched is positive, otherwise the bar is shown empty. When
		 * unfocused, duration and bar are hidden and the insets removed.
		 */
		public void onFocusChange(boolean hasFcous) {
			if (hasFcous) {
				mDurationTextView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(UserInfo.getValidToken())
						&& mWatched > 0) {
					mProgressBar.setProgress(mWatched);
				} else {
					mProgressBar.setProgress(0);
				}
				mProgressBar.setVisibility(View.VISIBLE);
				((RelativeLayout.LayoutParams) mThumbnailImageView.getLayoutParams())
						.setMargins(THICKNESS, THICKNESS, THICKNESS, 5);
			} else {
				mDurationTextView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);

				((RelativeLayout.LayoutParams) mThumbnailImageView.getLayoutParams())
						.setMargins(0, 0, 0, 0);
			}
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		configureCell(viewHolder, cursor);
	}

	public int getRowHeight() {
		return mRowHeight;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View createdView = LayoutInflater.from(context).inflate(
				R.layout.fct_episode_row, parent, false);
		ViewHolder viewHolder = new ViewHolder(createdView);
		createdView.setTag(viewHolder);
		configureCell(viewHolder, cursor);
		return createdView;
	}

	private final void configureCell(ViewHolder viewHolder, Cursor cursor) {
		final int idItem = cursor.getInt(0);
		// Records the content height of the last configured cell; it is 0 until the
		// view has been laid out.
		mRowHeight = viewHolder.mContent.getHeight();
		// Column 8 holds the length in seconds as text; Integer.valueOf throws
		// NumberFormatException if it is not a number.
		final int episodeLenght = Integer.valueOf(cursor
				.getString(8));
		// The image, texts and metadata only change with the row, so rebinding the same id, as
		// after notifyDataSetChanged, skips the image request.
		if (idItem != viewHolder.mID) {
			viewHolder.mID = idItem;
			imageLoader.displayImage(
					cursor.getString(9),
					viewHolder.mThumbnailImageView);
			viewHolder.mDurationTextView.setText(stringForTime(episodeLenght));
			final String category = cursor.getString(
					5).toLowerCase(Locale.getDefault());
			viewHolder.mContent
					.setBackgroundResource(BorderDrawable.getBorderDrawableForEpisode(category));
			
			viewHolder.mTitle = cursor.getString(4);
			viewHolder.mDescription = cursor.getString(3);
		
			// The lowercased category is the key for both the colour map and the border choice.
			viewHolder.mColor = TGApp.mColorsMap.get(category);
			
			viewHolder.mShowId = cursor.getString(2);
			viewHolder.mShowName = cursor.getString(6);
			viewHolder.mShowSlogan =
					cursor.getString(17);
			viewHolder.mShowThumbnailURL =
					cursor.getString(18);
			viewHolder.mCategory = category;
			
		}

		// Checked outside the id test so a change in favourite state appears on the next rebind of
		// the same row.
		if (isShowFavoriteIcon && Episode.isFavoriteForID(cursor.getInt(0))) {
			viewHolder.mFavoriteImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mFavoriteImageView.setVisibility(View.INVISIBLE);
		}

		// Column 10 holds a boolean as text; Boolean.valueOf gives true only for "true" in any
		// case, and false for null or anything else.
		final boolean premiumToon = Boolean.valueOf(cursor
				.getString(10));

		// A premium episode for a non-premium user shows a lock and no progress.
		if (!UserInfo.getUserInfoItem().isPremium() && premiumToon) {
			viewHolder.mButtonImageView.setImageResource(R.drawable.tg_button_lock_toon);
			viewHolder.mWatched=0;
		} else {
			viewHolder.mButtonImageView.setImageResource(R.drawable.tg_button_play_toon);

			// Watcher's value is preferred; -1 means it has none for this id, so the value from
			// column 11 is used.
			int watched = Watcher.getInfo(idItem);
			if (-1 == watched) {
				watched = Integer.valueOf(cursor
						.getString(11));
				
			}
			// Example: a watched value of 300 with a length of 600 gives 3000000 / 600 = 5000, a
			// half-full bar; a length of 0 divides by 1 instead of throwing.
			final int progress = (watched * 10000);
			viewHolder.mWatched = progress / (episodeLenght == 0 ? 1 : episodeLenght);
		}
		// Focus state follows the selected position, not real view focus, so it must run on every
		// bind, after mWatched is set for this row.
		viewHolder
				.onFocusChange(cursor.getPosition() == mSelectedItemPosition);
	}

	/**
	 * The value is in seconds: 3725 gives "1:02:05" and 65
	 * gives " 1:05".
	 */
	private String stringForTime(int totalSeconds) {
		final int seconds = totalSeconds % 60;
		final int minutes = (totalSeconds / 60) % 60;
		final int hours = totalSeconds / 3600;

		// The Formatter appends into mFormatBuilder, so the builder is emptied first or each
		// result would carry the previous text.
		mFormatBuilder.setLength(0);
		// "%2d" pads single-digit minutes with a space so short durations keep the same width.
		return hours > 0 ? mFormatter
				.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: mFormatter.format("%2d:%02d", minutes, seconds).toString();
	}

	/**
	 * Rebinding every visible row is what moves the focused look, since onFocusChange is driven
	 * from configureCell.
	 */
	public void setSelectedItemPosition(int newPos) {
		mSelectedItemPosition = newPos;
		notifyDataSetChanged();
	}

}
