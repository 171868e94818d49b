/*
 * Hosts a ViewPager of ShowListFragment pages whose count and filters come from ShowParams.
 * ShowPagerAdapter calls back through ShowDelegate: getItem creates a page for a position and
 * caches it in mMapShowsListFragment, destroyItem drops that entry, and getSizeItems gives the
 * page count. onCallback takes the bundle that ShowListFragment.onItemClick builds and swaps this
 * fragment for a ToonsContentFragment on the back stack. The instance is retained, so mShowParams
 * and the page cache outlive view recreation, while the pager and its adapter are rebuilt in
 * onCreateView and released in onDestroyView and onDestroy.
 */
package com.sydevan.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.fragment.adapter.ShowPagerAdapter;
import com.sydevan.tv.fragment.adapter.ShowParams;
import com.sydevan.tv.provider.ToonsProviderMetaData;
import com.sydevan.tv.util.FlurryWrapper;
import com.sydevan.tv.util.URIHelper;

public class ShowPagerFragment extends Fragment implements ShowPagerAdapter.ShowDelegate, Callbacks {

    private ViewPager showPager;
    private ShowPagerAdapter mAdapter;
    private ShowParams mShowParams;

    /**
     * Keys are page positions; the capacity of 7 only sets the initial size.
     */
    SparseArray<ShowListFragment> mMapShowsListFragment = new SparseArray<ShowListFragment>(7);

    public static ShowPagerFragment newInstance(ShowParams showParams) {
        Log.i("ShowPagerFragment","new Instance");
        ShowPagerFragment pagerFragment = new ShowPagerFragment();
        pagerFragment.mShowParams = showParams;
        // mShowParams is a plain field rather than an argument, so retaining the instance is what
        // keeps it across recreation.
        pagerFragment.setRetainInstance(true);
        return  pagerFragment;
    }


    public int getCurrentPosition(){
        Log.i("ShowPagerFragment","getCurrentPosition " + showPager.getCurrentItem());
        return showPager.getCurrentItem();
    }

    public void refreshShowsWithNewParams(ShowParams newShowParams){

        Log.i("ShowPagerFragment","refresh with new params");

        // This compares references. Passing the same ShowParams object only restores the current
        // page's activated row; a different object replaces the params and asks the adapter to
        // refresh its pages.
        if (newShowParams != null && (mShowParams != newShowParams)) {
            mShowParams = newShowParams;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // The event name is built from the show type; for example, type "movie" gives
            // "Selected movie Show".
            FlurryWrapper.logEvent("Selected " + mShowParams.getShowType() + " Show");
        }else {
            ShowListFragment showListFragment = mMapShowsListFragment.get(showPager.getCurrentItem());
            showListFragment.restoreActivatedPosition();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i("ShowPagerFragment","createView");

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fct_show_content, container, false);
        showPager = (ViewPager) root.findViewById(R.id.fct_view_pager_container);

        mAdapter = new ShowPagerAdapter(getChildFragmentManager(), this);
        mAdapter.setPageWidth(getResources().getDimension(R.dimen.fct_content_list_width_factor));

        showPager.setAdapter(mAdapter);
        // Up to 3 pages on each side stay alive, so their cached fragments remain in use.
        showPager.setOffscreenPageLimit(3);
        showPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.fct_content_show_list_range));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("ShowPagerFragment","onResume");
        // The result is null when the current page has not been created yet.
        ShowListFragment showListFragment = mMapShowsListFragment.get(showPager.getCurrentItem());
        if (showListFragment != null) {
            showListFragment.restoreActivatedPosition();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.i("ShowPagerFragment","onDestroyView");
        // The pager leaves the window first: the screen stays attached while its exit transition
        // runs, and a scroll ending then must not ask the destroyed adapter for pages.
        ((ViewGroup) showPager.getParent()).removeView(showPager);
        // The adapter is destroyed only after the pager has been detached.
        mAdapter.destroy();
        // From here until the next onCreateView, getCurrentPosition and setCurrentPageFragment
        // must not be called, because both read showPager.
        showPager = null;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("ShowPagerFragment","onDestroy");
        // The adapter field is cleared only when the fragment itself goes, not when its view is
        // destroyed.
        mAdapter = null;
    }


    // //////////////////////////////////////////////////////////////
    //                ShowDelegate Implementation
    // //////////////////////////////////////////////////////////////
    @Override
    public Fragment getItem(int position) {

        // A cached page is reused, so new arguments are built only on the first request for a
        // position or after destroyItem.
        ShowListFragment sFragment = mMapShowsListFragment.get(position);

        if (sFragment == null) {

            // The filter also serves as the page's colour and as the key for its title.
            String filter = mShowParams.getShowFilterForIndex(position);
            URIHelper.Builder uriBuilder = new URIHelper.Builder(ToonsProviderMetaData.ShowMetaData.CONTENT_URI);

            uriBuilder.addQueryParameter("filter", filter);
            uriBuilder.addQueryParameter("type", mShowParams.getShowType());

            Bundle newArgs = new Bundle(6);
            newArgs.putParcelable("uri", uriBuilder.build());
            newArgs.putString("color", filter);
            newArgs.putString("title", TGApp.mTitlesMap.get(filter));
            newArgs.putInt("id", position);
            // Only the page currently on screen starts with row 0 active. For example, with
            // current item 1, getItem(2) stores INVALID_POSITION (-1).
            newArgs.putInt("activated_position", (showPager.getCurrentItem() == position) ? 0 : ListView.INVALID_POSITION);
            newArgs.putInt("msg_empty_content", 0);

            sFragment = ShowListFragment.newInstance(newArgs);
            mMapShowsListFragment.put(position, sFragment);
        }

        return sFragment;
    }

    @Override
    public void destroyItem(int position){
        // Once the entry is removed, the next getItem for this position builds a fresh page with
        // fresh arguments.
        mMapShowsListFragment.remove(position);
    }

    @Override
    public int getSizeItems(){
        int size = 0;
        // The pager shows zero pages until ShowParams has been set.
        if (mShowParams != null) size = mShowParams.getItemsSize();
        return size;
    }

    // //////////////////////////////////////////////////////////////
    //                      Callback Realization
    // //////////////////////////////////////////////////////////////
    @Override
    public void onCallback(int event,int arg1,int arg2, Object obj){
        // The event and both integers are ignored; any Bundle is accepted.
        if (obj != null && obj instanceof Bundle) {

            ToonsContentFragment mToonsContentFragment;
            Bundle newArgsForToonsFragment = (Bundle) obj;
            // Nested bundles are read with getParcelable because Bundle is Parcelable; the keys
            // match the ones ShowListFragment.onItemClick writes.
            mToonsContentFragment = ToonsContentFragment.newInstance(
                    (Bundle) newArgsForToonsFragment.getParcelable(ShowListFragment.ARG_BUNDLE_FOR_SHOW_LIST),
                    (Bundle) newArgsForToonsFragment.getParcelable("episode_args"));

            // This replaces the container that holds this fragment (getId). The back-stack name is
            // the entry count before adding, for example "0" for the first entry.
            getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(getId(), mToonsContentFragment)
                    .addToBackStack(Integer.toString(getFragmentManager().getBackStackEntryCount()))
                    .commit();

        }

    }

    public void setCurrentPageFragment(int item){
        // Scrolls to the page with animation; this needs the view to exist.
        showPager.setCurrentItem(item,true);
    }

}
