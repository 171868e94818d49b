/*
 * Declares a fragment with no members, so it behaves as a plain Fragment.
 */
package com.sydevan.tv.fragment;

import android.support.v4.app.Fragment;

public class EpisodePlayNextFragment extends Fragment {
}
