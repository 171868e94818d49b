/*
 * Search bar with a show/episode toggle, a text field and a button. The editor's search action and
 * the button both start performSearch, and both ignore empty text. performSearch builds a search
 * URI with the key, a thumbnail size and a filter. It wraps the URI in arguments for
 * ToonsContentFragment and replaces this fragment with it in the same container, on the back
 * stack. The root and all three controls share one key listener: back moves focus to the menu, and
 * left or right on the toggle flips it.
 */
package com.sydevan.tv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.SerachCallBack;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

/**
 * Search for toons
 */
public class SearchShowFragment extends Fragment implements TextView.OnEditorActionListener, SerachCallBack,
        View.OnClickListener, View.OnKeyListener {
    /**
     * Checked means show search, unchecked episode search; onCreateView starts it checked.
     */
    private ToggleButton mSearchTypeToggle;
    private EditText editSearchText;
    private Button searchButton;

    public static SearchShowFragment newInstance() {
        return new SearchShowFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fct_search_bar, container, false);
        rootView.setOnKeyListener(this);
        // toggle between show and episode search
        mSearchTypeToggle = (ToggleButton) rootView.findViewById(R.id.fct_search_type);
        mSearchTypeToggle.setTypeface(TGApp.FACE_ROCKWELLBOLD);
        mSearchTypeToggle.setChecked(true);
        mSearchTypeToggle.setOnKeyListener(this);

        editSearchText = (EditText) rootView.findViewById(R.id.fct_search_edit_text);
        editSearchText.setOnEditorActionListener(this);
        editSearchText.setTypeface(TGApp.FACE_ROCKWELLBOLD);
        editSearchText.setOnKeyListener(this);

        searchButton = (Button) rootView.findViewById(R.id.fct_search_button);
        searchButton.setOnClickListener(this);
        searchButton.setOnKeyListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Hides the keyboard if the text field holds it, before the references are dropped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(editSearchText)) {
                imm.hideSoftInputFromWindow(editSearchText.getWindowToken(), 0);
            }
        }

        mSearchTypeToggle.setOnKeyListener(null);
        mSearchTypeToggle = null;
        editSearchText.setOnEditorActionListener(null);
        editSearchText.setOnKeyListener(null);
        editSearchText = null;
        searchButton.setOnClickListener(null);
        searchButton.setOnKeyListener(null);
        searchButton = null;
    }

    /**
     * Returns true only for a search action on empty text, which swallows it; a search on
     * non-empty text runs and still returns false, and other actions return false.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean consumed = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (TextUtils.isEmpty(v.getText())) {
                consumed = true;
            } else {
                performSearch(v.getText());
            }
        }

        return consumed;
    }

    @Override
    public void onResume() {
        // Each resume tells MainActivity that a Show with id "0" and the "search" key is active.
        super.onResume();
        ((MainActivity) getActivity()).setActivatedShow(new Show("0", "", "", "search", "", "", ""));
    }

    @Override
    public void performSearch(final CharSequence request) {

        String searchText = request.toString();
        URIHelper.Builder uriBuilder = new URIHelper.Builder(
                ToonsProviderMetaData.ShowMetaData.CONTENT_URI_SEARCH);
        uriBuilder.addQueryParameter("key", searchText);
        uriBuilder.addQueryParameter("thumbnail_size","228");
        // The two branches build arguments of different shapes: show results nest them under
        // "show_args" and use the one-argument newInstance, while episode results use the
        // two-argument form with a null first argument.
        if (mSearchTypeToggle.isChecked()) {
           //search for shows
            uriBuilder.addQueryParameter("filter", "show");
            Bundle showSearchParams = new Bundle(6);
            showSearchParams.putParcelable("uri", uriBuilder.build());
            showSearchParams.putString("color","search");
            showSearchParams.putString("title", "\"" + searchText + "\"");
            showSearchParams.putInt("id", 0);
            showSearchParams.putInt("activated_position", 0);
            showSearchParams.putInt("msg_empty_content", R.string.mytg_no_search_results);

            Bundle toonsParams = new Bundle(1);
            toonsParams.putBundle("show_args", showSearchParams);
            ToonsContentFragment mToonsContentFragment = ToonsContentFragment
                    .newInstance(toonsParams);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The entry name is the stack size before the push, so the first results screen is
            // named "0", the entry SearchContentFragment pops back to.
            transaction.addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount()));
            // Replacing the container named by getId() swaps this fragment out in place, and
            // back-stack popping brings it back.
            transaction.replace((getId()), mToonsContentFragment).commit();
        } else {
            //search for episodes
            uriBuilder.addQueryParameter("filter","episode");
            Bundle newArgsForEpisodeFragment = new Bundle();
            newArgsForEpisodeFragment.putInt("id", EpisodeListFragment.EPISODE_LIST_ID);
            newArgsForEpisodeFragment.putString("color", "boomgoggles");
            newArgsForEpisodeFragment.putString("title", "\"" + searchText + "\"");
            newArgsForEpisodeFragment.putParcelable("uri", uriBuilder.build());
            newArgsForEpisodeFragment.putInt("activated_position", 0);
            newArgsForEpisodeFragment.putInt("msg_empty_content", R.string.mytg_no_search_results);

            ToonsContentFragment mToonsContentFragment = ToonsContentFragment
                    .newInstance(null, newArgsForEpisodeFragment);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount()));
            transaction.replace((getId()), mToonsContentFragment).commit();
        }
    }

    @Override
    public void onClick(final View view) {
        // An empty field makes the button do nothing.
        if (!TextUtils.isEmpty(editSearchText.getText())) {
            performSearch(editSearchText.getText());
        }
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean consumed = false;

        // Only the first down event counts, so a held key does not repeat the action and up events
        // pass through unconsumed.
        final boolean uniqueDown = (event.getRepeatCount() == 0)
                && (event.getAction() == KeyEvent.ACTION_DOWN);
        if (uniqueDown) {
            // The mapped "back" value must be a numeric string, since it is parsed with
            // Integer.parseInt on every unique key press.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == Integer
                    .parseInt(TGApp.getInstance().mCustomKeys.get("back"))) {
                ((MainActivity) getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);
                consumed = true;
                return consumed;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Left or right flips only the toggle; on other views they stay unconsumed so
                // focus moves normally.
                if (v == mSearchTypeToggle) {
                    mSearchTypeToggle.setChecked(!mSearchTypeToggle.isChecked());
                    consumed = true;
                    return consumed;
                }
            }
        }

        return consumed;
    }

    /**
     * The null check covers calls before the view exists or after onDestroyView.
     */
    public void requestFocus() {
        if (editSearchText != null) {
            editSearchText.requestFocus();
        }
    }
}
