/*
 * Base for menu fragments that show a single-choice ListView of image rows and change what appears
 * in a separate content frame. Subclasses supply the rows through getMenuContent, name the row
 * that only triggers an action through getNonActivatedPosition, and react to a chosen row in
 * onContentChanged. A click, or Enter, D-pad center or right on the list, goes through
 * showContent, which records the row in the arguments, calls onContentChanged and then re-checks a
 * row; D-pad up and down only move the checked row. The checked position lives in
 * mActivatedPosition, survives view destruction through the arguments and survives a restart
 * through the saved state.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MenuListFragment extends Fragment implements
        AdapterView.OnItemClickListener, Callbacks, View.OnKeyListener {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    protected static final String ARG_POSITION = "position";
    public static final int MENU_LIST_ID = 142168339;
    /**
     * The current activated item position.
     */
    protected int mActivatedPosition = ListView.INVALID_POSITION;
    protected int mPreviousActivatedPosition = ListView.INVALID_POSITION;
    /**
     * Id of the frame where content fragments are shown.
     */
    protected int mFrameContentId = R.id.fct_menu_content;
    private ListView menuListView;
    /**
     * Backing list handed to the SimpleAdapter; it is refilled in place from getMenuContent rather
     * than replaced, so the adapter keeps pointing at the same list.
     */
    private List<Map<String, Object>> mListMenuContent = new ArrayList<Map<String, Object>>(
            0);
    /**
     * Applied only when the view is inflated, so subclasses set it in onCreate, which runs before
     * onCreateView; a later change does not reach an existing list.
     */
    private int mDividerHeight;

    /**
     * Set when focus is asked for while no list view exists, or after the view is torn down;
     * onResume then calls requestFocus.
     */
    protected boolean shouldRequestFocus;
    /**
     * Last row whose content was shown; never set to the non-activated row, so the check returns
     * here after that row's action.
     */
    protected int mLastShowContentId = ListView.INVALID_POSITION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MenuListFragment", "onCreate");
        shouldRequestFocus = false;
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
    }

    public abstract List<Map<String, Object>> getMenuContent();

    public int getDividerHeight() {
        return mDividerHeight;
    }

    public void setDividerHeight(int mDividerHeight) {
        this.mDividerHeight = mDividerHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("MenuListFragment", "onCreateView");
        // Inflate the layout containing a title and body text.
        menuListView = (ListView) inflater.inflate(R.layout.fct_menu_list,
                container, false);
        menuListView.setDividerHeight(mDividerHeight);
        // Rows are reloaded each time the view is rebuilt, so a subclass whose rows depend on
        // state shows the current set.
        mListMenuContent.clear();
        mListMenuContent.addAll(getMenuContent());
        // Each row map's "image" value is bound to the row's image view; other keys in the map are
        // not shown by this adapter.
        menuListView.setAdapter(new SimpleAdapter(getActivity(),
                mListMenuContent, R.layout.fct_menu_row,
                new String[]{"image"}, new int[]{R.id.image_menu}));
        menuListView.setOnKeyListener(this);
        // Return the menuListView
        return menuListView;
    }

    /**
     * Only usable while the view exists, because it casts the adapter of menuListView, which is
     * null before onCreateView and after onDestroyView.
     */
    public void notifyDataSetChanged() {
        Log.i("MenuListFragment", "notifyDataSetChanged");
        mListMenuContent.clear();
        mListMenuContent.addAll(getMenuContent());
        ((SimpleAdapter) menuListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("MenuListFragment", "onDestroyView");
        // Stores the checked row so onViewCreated can restore it from the arguments when the view
        // is rebuilt, for example when the fragment comes back from the back stack.
        getArguments().putInt(ARG_POSITION, mActivatedPosition);
        menuListView.setOnItemClickListener(null);
        menuListView.setOnKeyListener(null);
        menuListView = null;
        // The next onResume moves focus back to the rebuilt list.
        shouldRequestFocus = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("MenuListFragment", "onViewCreated");

        menuListView.setOnItemClickListener(this);
        menuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Restore order is the saved state first, then the arguments unless they hold
        // INVALID_POSITION, then the position still in the field; with none of these no row is
        // checked.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(ARG_POSITION)) {
            Log.d("Position", "On Create 1");
            setActivatedPosition(savedInstanceState.getInt(ARG_POSITION));
        } else if (getArguments().containsKey(ARG_POSITION)
                && getArguments().getInt(ARG_POSITION) != ListView.INVALID_POSITION) {
            Log.d("Position", "On Create 2");
            setActivatedPosition(getArguments().getInt(ARG_POSITION));
        } else if (mActivatedPosition != ListView.INVALID_POSITION) {
            Log.d("Position", "On Create Not Invalid");
            setActivatedPosition(mActivatedPosition);
        }

        // Keeps the last-shown row in step with the restored check, so a later action-only row
        // falls back to it.
        mLastShowContentId = mActivatedPosition;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("MenuListFragment", "onResume");
        if (shouldRequestFocus) {
            requestFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("MenuListFragment", "onActivityCreated");
        // Let me know the content side fragment id was not set.
        if (mFrameContentId <= 0) {
            throw new IllegalArgumentException(
                    "First you need to setIdMenuFrameContent(int idMenuFrameContent)");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("MenuListFragment", "onSaveInstanceState");
        // INVALID_POSITION is not written, so a later restore falls through to the arguments.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(ARG_POSITION, mActivatedPosition);
        }
    }

    /**
     * Activates the menu list position
     */
    private void setActivatedPosition(int position) {
        Log.d("MenuListFragment", "Set Activated: " + position);
        // Without a view only the field changes; onViewCreated applies it to the list later.
        if (menuListView != null) {
            // INVALID_POSITION unchecks the row that was checked before, since setItemChecked
            // needs a real index.
            if (position == ListView.INVALID_POSITION) {
                menuListView.setItemChecked(mActivatedPosition, false);
            } else {
                menuListView.setItemChecked(position, true);
            }
        }
        mActivatedPosition = position;
    }

    /**
     * call this method to have the listview in the menu panel of MainFragment
     * get user focus.
     */
    public void requestFocus() {
        Log.i("MenuListFragment", "requestFocus");
        // Focusing the list with no activated row checks row 0 by default.
        if (menuListView != null) {
            menuListView.requestFocus();
            if (mActivatedPosition == ListView.INVALID_POSITION) {
                setActivatedPosition(0);
            }
            shouldRequestFocus = false;
        } else {
            // No view yet, so the request is kept for onResume.
            shouldRequestFocus = true;
        }

    }

    /**
     * Current item
     */
    public void onItem(int position) {
        Log.d("Position", "On Item");
        // Selecting the action-only row neither checks it nor changes the last shown row.
        if (getNonActivatedPosition() != position) {
            mLastShowContentId = position;
            setActivatedPosition(position);
        }
    }

    @Override
    public void onCallback(int event, int arg1, int arg2, Object mObject) {
        // Do nothing.
    }

    /**
     * Example with non-activated row 4 and last shown row 2: showContent(4) keeps
     * mLastShowContentId at 2, stores 2 in the arguments, runs onContentChanged(4) for its action,
     * then re-checks row 2. For any other row, such as 1, all three steps use 1.
     */
    public void showContent(int position) {
        if (getNonActivatedPosition() != position) {
            mLastShowContentId = position;
        }
        Log.d("Position", "Show Content: " + position);
        // Written before onContentChanged, so the position is already in the arguments even when
        // this runs before the view exists.
        getArguments().putInt(ARG_POSITION, mLastShowContentId);
        onContentChanged(position);
        setActivatedPosition(mLastShowContentId);
    }

    protected abstract int getNonActivatedPosition();

    public abstract void onContentChanged(int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        showContent(position);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean actionHandled = false;
        // Only key-down events act; key-up events are left unhandled.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:

                break;

            case KeyEvent.ACTION_DOWN:

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        // Up and down move only the checked row, not the shown content, and are
                        // consumed even at the list ends, so the list's own navigation does not
                        // run.
                        int newPos = mActivatedPosition - 1;
                        if (newPos >= 0 && newPos < menuListView.getCount()) {
                            setActivatedPosition(newPos);
                        }
                        actionHandled = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        int nextPos = mActivatedPosition == ListView.INVALID_POSITION ? 1
                                : mActivatedPosition + 1;
                        if (nextPos >= 0 && nextPos < menuListView.getCount()) {
                            setActivatedPosition(nextPos);
                        }
                        actionHandled = true;
                        break;
                    }
                    // Left is not consumed, so the default focus handling can act on it.
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        break;
                    }
                    // Enter, center and right show the content of the checked row.
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        showContent(mActivatedPosition);
                        actionHandled = true;
                        break;
                    }
                    default: {
                        // Also accepts an app-configured enter key code; the mapped value must
                        // parse as an int.
                        if (keyCode == Integer.parseInt(TGApp
                                .getInstance().mCustomKeys
                                .get("enter"))) {
                            showContent(mActivatedPosition);
                            actionHandled = true;
                            break;
                        }

                        break;
                    }
                }

                break;

        }
        return actionHandled;
    }
}// end MenuListFragment
