/*
 * Callback taking the character sequence to search with.
 */
package com.sydevan.tv.util;

public interface SerachCallBack {
	public void performSearch(CharSequence ch);
}
