/*
 * Hosts a PlaybackFragment in the playbackContainer slot, handing it param_video_size set to 2.
 * Key events go first to an optional KeyInterceptor, and back presses go only to the hosted
 * fragment.
 */
package com.prinorix.playback;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.sydevan.tv.R;

import e.n.b.b0;

import core.common.playback.PlaybackBaseActivity;
import core.common.playback.PlaybackFragment;
import core.common.state.SharedState;

public class FullScreenPlaybackActivity extends PlaybackBaseActivity {

    public interface KeyInterceptor {
        boolean interceptKey(KeyEvent event);
    }

    public KeyInterceptor keyInterceptor;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The || short-circuits: when the interceptor returns true, the activity's own dispatch is
        // skipped and true is reported; otherwise normal dispatch decides the result.
        if (keyInterceptor != null) {
            return keyInterceptor.interceptKey(event)
                    || super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback_fullscreen);

        Integer storedValue = SharedState.storedValue;

        p.a.a.d.a("onCreate");

        // The fragment is added only on a fresh start; after recreation savedInstanceState is
        // non-null, so this step is skipped and no second fragment is stacked.
        if (savedInstanceState == null) {

            b0 fm = G();
            e.n.b.a transaction = new e.n.b.a(fm);

            Fragment playback = new PlaybackFragment();
            Bundle args = new Bundle();
            args.putInt("param_video_size", 2);
            playback.o1(args);

            transaction.j(R.id.playbackContainer, playback, null);
            transaction.e();
        }
    }

    @Override
    public void onBackPressed() {

        // Give the fragments a chance to intercept this event
        Fragment playbackFragment = G()
                .H(R.id.playbackContainer);
        // super.onBackPressed is never called, so back never closes this activity here; if the
        // container holds no PlaybackFragment the press is ignored.
        if (playbackFragment instanceof PlaybackFragment) {
            ((PlaybackFragment) playbackFragment)
                    .handleBackPressed();
        }
    }
}
