/*
 * A TextView that steps through a list of text items with the D-pad left and right keys, showing
 * the chosen item as its text and passing each new choice to a listener. setList swaps the items
 * and clears the choice to -1 without changing the shown text. setIndex jumps straight to an
 * index, while the key handler moves one step at a time.
 */
package com.sydevan.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class ChooseTextView extends TextView {

    private List<CharSequence> values;

    /**
     * -1 means nothing is chosen yet, so the first right press selects item 0.
     */
    private int mCurrentIndex;
    private ChooseTextViewListener mListener;

    public ChooseTextView(Context context) {
        this(context, null);
    }

    public ChooseTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnChosenListener(ChooseTextViewListener listener) {
        // A null listener is replaced with the no-op, so the other methods can call onChosenItem
        // without checking.
        if (listener == null) {
            mListener = ChooseTextViewListener.NULL;
        } else {
            mListener = listener;
        }
    }

    private void init() {
        values = Collections.emptyList();
        mCurrentIndex = -1;
        mListener = ChooseTextViewListener.NULL;
    }

    public void setList(List<CharSequence> list) {
        if (list == null) {
            values = Collections.emptyList();
        } else {
            values = list;
        }
        // The text from the old list stays on screen until the next choice is made.
        mCurrentIndex = -1;
    }

    public int getCount() {
        return values.size();
    }

    public int getIndex() {
        return mCurrentIndex;
    }

    public void setIndex(int index) {
        // An index outside the list is ignored, with no text change and no listener call.
        if (index >= 0 && index < values.size()) {
            mCurrentIndex = index;
            CharSequence item = values.get(mCurrentIndex);
            setText(item);
            mListener.onChosenItem(this, mCurrentIndex, item);
        }
    }

    public CharSequence getItem(int position) {
        CharSequence sequence = null;
        try {
            // A bad position, or a list that throws, gives null instead of an exception.
            sequence = values.get(position);
        } catch (Exception e) {
        }
        return sequence;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only react to the initial press, not to auto-repeat
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (uniqueDown) {
            // Returning false at either end of the list reports the key as unhandled.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return showPrevious();
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return showNext();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean showNext() {
        // For three items, the index goes -1, 0, 1, 2 and then stops, because 2 < 2 fails.
        if (-1 <= mCurrentIndex && mCurrentIndex < values.size() - 1) {
            mCurrentIndex++;
            CharSequence item = values.get(mCurrentIndex);
            setText(item);
            mListener.onChosenItem(this, mCurrentIndex, item);
            return true;
        } else {
            return false;
        }
    }

    private boolean showPrevious() {
        // At index 0 or -1 this does nothing, so a left press can never make the first choice.
        if (mCurrentIndex > 0 && mCurrentIndex < values.size()) {
            mCurrentIndex--;
            CharSequence item = values.get(mCurrentIndex);
            setText(item);
            mListener.onChosenItem(this, mCurrentIndex, item);
            return true;
        } else {
            return false;
        }
    }

    public interface ChooseTextViewListener {
        void onChosenItem(ChooseTextView view, int index, CharSequence str);

        // No-op listener used when none is set
        ChooseTextViewListener NULL = new ChooseTextViewListener() {
            @Override
            public void onChosenItem(ChooseTextView view, int index, CharSequence str) {}
        };
    }

}
