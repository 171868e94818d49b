/*
 * Binds a show cursor to rows of thumbnail, name and category border, reading columns by index: 0
 * id, 1 name, 3 category, 4 thumbnail URL. newView inflates a row, tags it with a ViewHolder and
 * sets the typeface once, and both newView and bindView go through configureCell. Image and name
 * are reloaded only when the row id changes. The border is set on every bind from one of two
 * BorderDrawable sets, picked by setTheOtherBackground.
 */
package com.sydevan.tv.fragment.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.util.BorderDrawable;

import java.util.Locale;

public class ShowAdapter extends CursorAdapter {

	/**
	 * Read on every bind, so rows already on screen keep their old border until they are bound
	 * again.
	 */
	private boolean mIsTheOtherBackground = false;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	
	
	public ShowAdapter(Context context, Cursor c) {
		super(context, c, true);
	}
	public void setTheOtherBackground(boolean isTheOtherBackground) {
		this.mIsTheOtherBackground = isTheOtherBackground;
	}
	
	/**
	 * Caching pattern for potentially expensive view recycling.
	 */
	private static final class ViewHolder {
		/**
		 * Cursor id last shown; the image and name are reloaded only when a different id is bound.
		 */
		int mID;
		View mThumbnailContainerView;
		ImageView mThumbnailImageView;
		TextView mTextView;
		

		ViewHolder(View inflated) {
			mThumbnailContainerView = inflated.findViewById(R.id.fct_show_image_cover);
			mThumbnailImageView = (ImageView) inflated.findViewById(R.id.fct_show_thumbnail);
			mTextView = (TextView) inflated.findViewById(android.R.id.text1);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		configureCell(viewHolder, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View rowView = LayoutInflater.from(context).inflate(R.layout.fct_show_row, parent, false);
		final ViewHolder viewHolder = new ViewHolder(rowView);
		viewHolder.mTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
		rowView.setTag(viewHolder);
		configureCell(viewHolder, cursor);
		return rowView;
	}

	private final void configureCell(ViewHolder viewHolder, Cursor cursor) {

		final int idItem = cursor.getInt(0);
		// Lowercased with the default locale, so the value passed to BorderDrawable is always
		// lower case.
		final String category = cursor.getString(3).toLowerCase(Locale.getDefault());
		if (idItem != viewHolder.mID) {
			viewHolder.mID = idItem;
			
			imageLoader.displayImage(cursor.getString(4), viewHolder.mThumbnailImageView);
			
			viewHolder.mTextView.setText(cursor.getString(1));
		}
		// Set outside the id check so a change of setTheOtherBackground reaches rows rebound with
		// the same id.
		viewHolder.mThumbnailContainerView.setBackgroundResource(mIsTheOtherBackground ? BorderDrawable.getTheOtherBorderDrawableForShow(category) : BorderDrawable.getBorderDrawableForShow(category));
	}
}
