/*
 * Shows an in-memory list of Show objects, not loaded from a cursor, inside a dialog or an
 * embedded panel, with a background colour taken from its category and a title from mTitle. Shows
 * arrive through setShows, either appended as a list or as a single replacement item; the
 * single-item form also repaints the view and, when attached, marks the show active in
 * MainActivity. D-pad up and down move the selection by hand and report each new show to
 * MainActivity, while left and right are consumed only under SuggestedToonsContentFragment. A
 * permitted click either hands the episode-screen bundles to a parent implementing
 * SuggestedShowListener or, under SuggestedToonsContentFragment, only unchecks the row. Because
 * the instance is retained, the adapter and its items survive view recreation.
 */
package com.sydevan.tv.fragment;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.adapter.SuggestedShowAdapter;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SuggestedShowListFragment extends Fragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnKeyListener {

    public interface SuggestedShowListener{

        /**
         * A do-nothing listener that a caller can hold instead of null.
         */
        SuggestedShowListener NULL = new SuggestedShowListener() {
            @Override
            public void onShowEpisodes(Bundle newArgsForToonsFragment) {/*Null Object*/}
        };

        void onShowEpisodes(Bundle newArgsForToonsFragment);
    }

    /**
     * This uses the same key string, "activated_position", that ShowListFragment writes into its
     * arguments.
     */
    public static final String ARG_POSITION = "activated_position";
    public static final String ARG_BUNDLE_FOR_SUGGESTED_SHOW_LIST = "suggested_show_args";

    protected RelativeLayout mRootLayout;
    protected ListView mListContentView;
    protected TextView mTitleTextView;

    protected SuggestedShowAdapter mListAdapter;

    protected int mActivatedPosition = ListView.INVALID_POSITION;
    /**
     * When true (the default), no row is activated on view creation; when false, onViewCreated
     * activates row 0.
     */
    public boolean isListInDialog = true;

    private String mTitle;
    private String mCategory;

    public SuggestedShowListFragment() {
        // Retaining the instance from the constructor keeps the adapter created here, and its
        // items, across view recreation.
        this.setRetainInstance(true);

        mListAdapter = new SuggestedShowAdapter(new ArrayList<Show>());
    }

    public void setShows(List<Show> items, String title, String category){
        mTitle = title;
        mCategory = category;
        // Items are appended without clearing, so a second call adds to the first. The title and
        // colour are applied only on the next view creation.
        mListAdapter.addAll(items);
    }

    public void setShows(Show item, String title){
        // Replaces the contents with one show and takes its colour from that show's category.
        mListAdapter.clear();
        mTitle = title;
        mCategory = item.category;
        mListAdapter.add(item);
        setupBackground();
        refreshListBackground(mCategory);
        // MainActivity is told about the show only while the fragment is attached; the cast
        // requires a MainActivity host.
        if (isAdded()){
            ((MainActivity)getActivity()).setActivatedShow(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An invalid position is not saved, so a restore falls back to the default branch in
        // onViewCreated.
        if (mActivatedPosition != ListView.INVALID_POSITION){
            outState.putInt(ARG_POSITION, mActivatedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootLayout = (RelativeLayout) inflater.inflate(R.layout.fct_shows_list, container, false);
        mListContentView = (ListView) mRootLayout.findViewById(R.id.fct_list);

        ProgressBar p = (ProgressBar)mRootLayout.findViewById(R.id.fct_progress_list);
        // Nothing loads here, so the progress bar is hidden at once.
        p.setVisibility(View.GONE);

        // A transparent selector hides the ListView's default highlight.
        ShapeDrawable nullSelector = new ShapeDrawable(new RectShape());
        nullSelector.getPaint().setColor(Color.TRANSPARENT);
        mListContentView.setSelector(nullSelector);

        if (mListContentView != null) {

            // The footer is added before setAdapter, which older ListView versions require. It is
            // not selectable, and the adapter count used for the d-pad bounds does not include it.
            mListContentView.addFooterView(
                    inflater.inflate(R.layout.fct_footer_of_toons_list, mListContentView, false),
                    null,
                    false
            );

            mListContentView.setAdapter(mListAdapter);
            mListContentView.setOnItemClickListener(this);
            mListContentView.setOnItemSelectedListener(this);
            mListContentView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListContentView.setOnKeyListener(this);
        }

        setupBackground();

        return mRootLayout;
    }

    private void setupBackground(){
        // Does nothing without a view or a title.
        if (mRootLayout != null && !TextUtils.isEmpty(mTitle)) {
            mTitleTextView = (TextView) mRootLayout.findViewById(R.id.fct_title_list);
            // The size is only adjusted when the title differs from the category. For example, a
            // 16-character title gets text_size_1 and a 15-character title gets text_size_0;
            // otherwise the layout's size is kept.
            if (!TextUtils.equals(mTitle, mCategory)) {
                if (mTitle.length() > 15) {
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mytg_login_text_size_1));
                } else {
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mytg_login_text_size_0));
                }
            }
            mTitleTextView.setTypeface(TGApp.FACE_ROCKWELLBOLD);
            mTitleTextView.setText(mTitle);
            mTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstance){
        super.onViewCreated(view, savedInstance);
        // The retained fragment gets a new root view each time, so its colour has to be painted
        // again here.
        refreshListBackground(mCategory);

        // A saved position wins; otherwise row 0 is activated only when the list is not shown in a
        // dialog.
        if (savedInstance != null && savedInstance.containsKey(ARG_POSITION)){
            onItem(savedInstance.getInt(ARG_POSITION));
        }else{
            if (!isListInDialog) onItem(0);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView(){
        // Listeners and the adapter are detached so the discarded ListView no longer calls back
        // into this retained instance.
        super.onDestroyView();
        if (mListContentView != null) {
            mListContentView.setOnItemClickListener(null);
            mListContentView.setOnItemSelectedListener(null);
            mListContentView.setAdapter(null);
            mListContentView.setOnKeyListener(null);
            mListContentView = null;
        }


        mTitleTextView = null;
        mRootLayout = null;
    }

    private void refreshListBackground(String filter){
        if (mRootLayout!= null) {
            // Unknown categories, and a null filter, fall back to the "boomgoggles" colour.
            String colorName = filter == null ? null : filter.toLowerCase(Locale.getDefault());
            Integer color = TGApp.mColorsMap.get(colorName);
            if (color == null) {
                mRootLayout.setBackgroundColor(TGApp.mColorsMap.get("boomgoggles").intValue());
            } else {
                mRootLayout.setBackgroundColor(color);
            }
        }
    }

    public void onItem(final int position) {
        if (mListContentView != null){
            // INVALID_POSITION unchecks the previously active row before the field is set to -1.
            // The field is updated even without a view, so onSaveInstanceState still sees the new
            // value.
            if (position == ListView.INVALID_POSITION) {
                mListContentView.setItemChecked(mActivatedPosition, false);
            } else {
                mListContentView.setItemChecked(position, true);
            }
        }
        mActivatedPosition = position;
    }

    public void onToonsSelected(int position){
        ((MainActivity)getActivity()).setActivatedShow(mListAdapter.getItem(position));
    }

    private void onScrollToEndOflist(){
    }

    @Override
    public boolean onKey(final View view, int keyCode, KeyEvent event){

        boolean actionHandled = false;

        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Moves are based on the ListView's own selected index. For example, with row
                    // 0 selected newPos is -1, so nothing moves, yet the key is still consumed.
                    int newPos = mListContentView.getSelectedItemPosition() - 1;
                    if (newPos >= 0 && newPos < mListAdapter.getCount()) {
                        mActivatedPosition = newPos;
                        mListContentView.setSelection(mActivatedPosition);
                        onToonsSelected(newPos);
                    }
                    actionHandled = true;
                    break;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                    // For example, with 4 items and row 3 selected, newPos 4 is out of range and
                    // is ignored; with row 2 selected, newPos 3 is the last row and also triggers
                    // onScrollToEndOflist.
                    int newPos = mListContentView.getSelectedItemPosition() + 1;
                    int totalItemCount = mListAdapter.getCount();

                    if (newPos >= 0 && newPos < totalItemCount) {
                        mActivatedPosition = newPos;
                        mListContentView.setSelection(mActivatedPosition);
                        onToonsSelected(newPos);

                        if (newPos == totalItemCount - 1) {
                            onScrollToEndOflist();
                        }

                    }
                    actionHandled = true;
                    break;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Left and right are consumed only when the parent is a
                    // SuggestedToonsContentFragment, so that parent's panel keeps focus.
                    actionHandled = this.getParentFragment() instanceof SuggestedToonsContentFragment;
                    break;

                }
            // Other keys on ACTION_DOWN fall through into this case; they are not left or right,
            // so they end unhandled.
            case KeyEvent.ACTION_UP:

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    actionHandled = this.getParentFragment() instanceof SuggestedToonsContentFragment;
                    break;
                }
        }
        return actionHandled;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        // Any selection the ListView makes by itself is pulled back to mActivatedPosition, which
        // only the key handler moves.
        mListContentView.setSelection(mActivatedPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){
    }

    public void offItem(int position){
        // The position is recorded as active while its row is unchecked.
        mActivatedPosition = position;
        if (mListContentView != null)mListContentView.setItemChecked(mActivatedPosition, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        final Show show = mListAdapter.getItem(position);
        boolean canShow = UserInfo.getUserInfoItem().canShowEpisodesByShow(show, getActivity());

        if (canShow){

            // This check comes first, so a parent that is both a listener and a
            // SuggestedToonsContentFragment takes the listener path.
            if (getParentFragment() instanceof SuggestedShowListener) {

                URIHelper.Builder uriBuilder;

                uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_BY_SHOW);

                uriBuilder.addQueryParameter("showid", show.showId);
                uriBuilder.addQueryParameter("auth_token", UserInfo.getValidToken());

                Bundle newArgsForEpisodeFragment = new Bundle();
                newArgsForEpisodeFragment.putInt("id", EpisodeListFragment.EPISODE_LIST_ID);
                newArgsForEpisodeFragment.putString("color", show.category);
                newArgsForEpisodeFragment.putString("title", show.name);
                newArgsForEpisodeFragment.putParcelable("uri", uriBuilder.build());
                newArgsForEpisodeFragment.putInt(ARG_POSITION, 0);
                newArgsForEpisodeFragment.putInt("msg_empty_content", 0);

                Bundle newArgsForToons = new Bundle(2);

                // Unlike ShowListFragment, the outgoing list bundle is built from the show itself,
                // always with position 0.
                Bundle thisShowArgs = Show.toBundle(show);
                thisShowArgs.putInt(ARG_POSITION, 0);
                newArgsForToons.putBundle(ARG_BUNDLE_FOR_SUGGESTED_SHOW_LIST, thisShowArgs);
                newArgsForToons.putBundle("episode_args", newArgsForEpisodeFragment);

                ((SuggestedShowListener) getParentFragment()).onShowEpisodes(newArgsForToons);

            }else if (getParentFragment() instanceof SuggestedToonsContentFragment){

                // Under SuggestedToonsContentFragment a click opens nothing; it only records the
                // row and unchecks it.
                offItem(position);
            }
        }
    }
}
