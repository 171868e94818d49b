package com.sydevan.tv.provider;

import android.database.AbstractCursor;
import android.database.ContentObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor over the rows the provider keeps for one request. Values are read by position in the
 * order TGJSONParser lays each row out.
 */
public class TGCursor extends AbstractCursor {

	private final String[] mColumns;
	private final List<List<?>> mRows;
	private final int mMaxItemCount;
	private final int mTotalSelectedItemCount;
	private final boolean mNullCursor;
	/**
	 * Volatile, because onChange and a later registration may run on different threads and the
	 * flag must be seen across them.
	 */
	private volatile boolean mChanged;

	/**
	 * The rows list is copied, so rows added to the cache later do not change this cursor.
	 */
	public TGCursor(String[] columns, List<? extends List<?>> rows, int maxItemCount, int totalSelectedItemCount) {
		this(columns, rows, maxItemCount, totalSelectedItemCount, false);
	}

	private TGCursor(String[] columns, List<? extends List<?>> rows, int maxItemCount, int totalSelectedItemCount, boolean nullCursor) {
		mColumns = columns;
		// Null rows give an empty cursor whose getCount is 0. Otherwise the row list is copied
		// here, but the rows inside it are shared.
		mRows = (rows == null) ? new ArrayList<List<?>>() : new ArrayList<List<?>>(rows);
		mMaxItemCount = maxItemCount;
		mTotalSelectedItemCount = totalSelectedItemCount;
		mNullCursor = nullCursor;
	}

	/**
	 * A new empty cursor with the single column "_id" on every call; it stands for "nothing loaded
	 * yet".
	 */
	public static TGCursor getNullCursor() {
		return new TGCursor(new String[] { "_id" }, null, 0, 0, true);
	}

	/**
	 * An observer registered after the data behind this cursor changed is told at once: the
	 * provider fills its cache on the main thread while a loader registers only once its query
	 * has returned, and that change would otherwise be lost.
	 */
	@Override
	public void registerContentObserver(ContentObserver observer) {
		super.registerContentObserver(observer);
		if (mChanged) {
			observer.dispatchChange(false, null);
		}
	}

	@Override
	protected void onChange(boolean selfChange) {
		// This is set before the change is passed on and is never cleared. From then on, every
		// observer that registers is told once at registration.
		mChanged = true;
		super.onChange(selfChange);
	}

	public boolean isNullCursor() {
		return mNullCursor;
	}

	public int getMaxItemCount() {
		return mMaxItemCount;
	}

	public int getTotalSelectedItemCount() {
		return mTotalSelectedItemCount;
	}

	private Object get(int column) {
		// mPos is the AbstractCursor position, which is -1 before the first move, so reading
		// before a move throws. The column index is not checked against mColumns.
		return mRows.get(mPos).get(column);
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public String[] getColumnNames() {
		return mColumns;
	}

	@Override
	public String getString(int column) {
		Object value = get(column);
		return (value == null) ? null : value.toString();
	}

	@Override
	public short getShort(int column) {
		// Narrowing keeps the low bits, so a stored 70000 reads as 4464.
		return (short) getLong(column);
	}

	@Override
	public int getInt(int column) {
		return (int) getLong(column);
	}

	@Override
	public long getLong(int column) {
		Object value = get(column);
		if (value instanceof Number) {
			// A Double is cut toward zero, so 2.9 reads as 2.
			return ((Number) value).longValue();
		}
		// Null reads as 0. A string that is not a whole number, such as "1.5", throws
		// NumberFormatException.
		return (value == null) ? 0 : Long.parseLong(value.toString());
	}

	@Override
	public float getFloat(int column) {
		return (float) getDouble(column);
	}

	@Override
	public double getDouble(int column) {
		Object value = get(column);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return (value == null) ? 0 : Double.parseDouble(value.toString());
	}

	@Override
	public boolean isNull(int column) {
		return get(column) == null;
	}
}
