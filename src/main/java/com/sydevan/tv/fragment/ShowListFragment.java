/*
 * Shows a list of shows backed by a CursorLoader, either as a page inside ShowPagerFragment or on
 * its own. getCursorloader keeps the "uri" argument as the content URI and packs paging options
 * into a second URI, whose string becomes the single selection argument. A permitted row click
 * builds two bundles and sends both out through mCallbacks as EVENT_ACTION_1: this list's own
 * arguments with its activated row, and the arguments for an episode list. onItem and offItem
 * switch the adapter's alternate background only for the "recently" and "search" lists, and
 * getNewCursorAdapter starts those lists with that background.
 */
package com.sydevan.tv.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.UserInfo;
import com.sydevan.tv.fragment.adapter.ShowAdapter;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.Show;
import com.sydevan.tv.util.URIHelper;

public class ShowListFragment extends ContentListFragment {

    /**
     * ShowPagerFragment.onCallback uses this same key to read back the list arguments that
     * onItemClick stores.
     */
    public static final String ARG_BUNDLE_FOR_SHOW_LIST = "show_args";


    /**
     * The caller supplies the whole argument bundle (uri, color, title, id, activated_position,
     * msg_empty_content), in the form that ShowPagerFragment.getItem builds it.
     */
    public static ShowListFragment newInstance(Bundle newArgs){
        ShowListFragment fragment = new ShowListFragment();
        fragment.setNewParams(newArgs);
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // offItem runs before the permission check, so the row is unchecked even when the show
        // cannot be opened.
        super.offItem(position);
        Show show = new Show((Cursor)mCursorAdapter.getItem(position));

        boolean canShow = UserInfo.getUserInfoItem().canShowEpisodesByShow(show, getActivity());
        if (canShow){
            ((MainActivity) getActivity()).setActivatedShow(show);

            URIHelper.Builder uriBuilder;

            // Only the "myboomtunes" list queries episodes through the per-user URI; every other
            // colour uses the general by-show URI.
            if (TextUtils.equals(getArguments().getString("color"), "myboomtunes")) {
                uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_BY_SHOW_FOR_USER);
            }else{
                uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.EpisodeMetaData.CONTENT_URI_BY_SHOW);
            }

            uriBuilder.addQueryParameter("showid", show.showId);
            uriBuilder.addQueryParameter("auth_token", UserInfo.getValidToken());

            Bundle newArgsForEpisodeFragment = new Bundle();
            newArgsForEpisodeFragment.putInt("id", EpisodeListFragment.EPISODE_LIST_ID);
            // The episode list takes the show's own category as its colour, not this list's
            // colour.
            newArgsForEpisodeFragment.putString("color", show.category);
            newArgsForEpisodeFragment.putString("title", show.name);
            newArgsForEpisodeFragment.putParcelable("uri", uriBuilder.build());
            newArgsForEpisodeFragment.putInt("activated_position", 0);
            newArgsForEpisodeFragment.putInt("msg_empty_content", 0);

            Bundle newArgsForToons = new Bundle(2);

            // getArguments returns this fragment's own bundle, so activated_position is written
            // into it, and that same object is then handed on to the receiver.
            Bundle thisShowArgs = getArguments();
            thisShowArgs.putInt("activated_position", mActivatedPosition);
            newArgsForToons.putBundle(ARG_BUNDLE_FOR_SHOW_LIST, thisShowArgs);
            newArgsForToons.putBundle("episode_args", newArgsForEpisodeFragment);

            // The last two integer arguments are sent as 0 and carry nothing; all the data travels
            // in the bundle.
            mCallbacks.onCallback(Callbacks.EVENT_ACTION_1, 0, 0, newArgsForToons);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Inside the pager, ShowPagerFragment restores the activated row on its own resume, so
        // only a standalone list re-applies it here.
        if (!(getParentFragment() instanceof ShowPagerFragment)){
            onItem(mActivatedPosition);
        }
    }

    @Override
    public void onItem(int position){
        super.onItem(position);

        // The null check covers calls made before the adapter exists; lists other than "recently"
        // and "search" keep their background unchanged.
        if (mCursorAdapter != null &&
            (TextUtils.equals(getArguments().getString("color"), "recently") ||
             TextUtils.equals(getArguments().getString("color"), "search") )){
            ((ShowAdapter)mCursorAdapter).setTheOtherBackground(false);
            mCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void offItem(int position){
        super.offItem(position);

        // This mirrors onItem. For example, a click in the "search" list goes through offItem and
        // turns the alternate background back on.
        if (mCursorAdapter != null &&
            (TextUtils.equals(getArguments().getString("color"), "recently") ||
            TextUtils.equals(getArguments().getString("color"), "search") )){
            ((ShowAdapter)mCursorAdapter).setTheOtherBackground(true);
            mCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Cursor> getCursorloader(int idCursor,Bundle bundleCursor){
        Uri uriRequest = (Uri) bundleCursor.getParcelable("uri");
        URIHelper.Builder uriBuilder = new URIHelper.Builder("tg://param/");
        uriBuilder.addQueryParameter("order", "asc");

        String filterUri = uriRequest.getQueryParameter("filter");
        // Branches are tried in order and the first match wins. A filter containing "featured"
        // always gets start=0 and max=5 and stores limit 5, even when the bundle has a "start".
        if (filterUri != null && filterUri.contains("featured") ){
            uriBuilder.addQueryParameter("start", "0");
            uriBuilder.addQueryParameter("max", "5");
            getArguments().putInt("limit", 5);
        }else if ((bundleCursor != null) && bundleCursor.containsKey("start")){
            uriBuilder.addQueryParameter("start", bundleCursor.getString("start"));
        }else if ( TextUtils.equals("getrecentshows",uriRequest.getLastPathSegment())){
            getActivity().getContentResolver().delete(ToonsProviderMetaData.ShowMetaData.CONTENT_URI_RECENT, null, null);
            uriBuilder.addQueryParameter("start", "0");
            uriBuilder.addQueryParameter("max", "20");
            getArguments().putInt("limit", 20);
        }

        // When no branch matches, the options URI carries only order=asc.
        String[] selectionArgs = new String[1];
        selectionArgs[0] = uriBuilder.build().toString();

        return new CursorLoader(getActivity(),
                uriRequest,
                ToonsProviderMetaData.ShowMetaData.COLUMNS,
                null,
                selectionArgs,
                null);
    }

    @Override
    public void onToonsSelected(int position){
        // Skips empty lists and INVALID_POSITION, so getItem is only reached with a position that
        // has a row.
        if (mCursorAdapter != null && mCursorAdapter.getCount() > 0 && position != AdapterView.INVALID_POSITION){
            Show show;
            show = new Show((Cursor) mCursorAdapter.getItem(position));
            // The grandparent fragment decides the category: it becomes "search" or "boomgoggles"
            // there, and otherwise the show keeps its own category before it reaches MainActivity.
            if (getParentFragment().getParentFragment() instanceof SearchContentFragment){
                show.category = "search";
            }else if (getParentFragment().getParentFragment() instanceof UserContentFragment){
                show.category = "boomgoggles";
            }
            ((MainActivity)getActivity()).setActivatedShow(show);
        }

    }

    @Override
    public CursorAdapter getNewCursorAdapter() {
        ShowAdapter adapter = new ShowAdapter(getActivity(),null);
        // Pager pages and the "recently" and "search" lists start with the alternate background;
        // all other lists start with the default one.
        if (getParentFragment() instanceof ShowPagerFragment ||
            TextUtils.equals(getArguments().getString("color"), "recently") ||
            TextUtils.equals(getArguments().getString("color"), "search")
           ){
            adapter.setTheOtherBackground(true);
        }
        return adapter;
    }


}
