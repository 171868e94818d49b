/*
 * Plays the Video passed as param_video inside a PlaybackFragment, choosing window size 3 when
 * param_orientation is sensor portrait and 4 otherwise. A PlaybackPresenter made in onCreate is
 * paused in onPause, pointed at this activity and resumed in onResume, and dropped in onDestroy,
 * which also releases the app-wide player manager. Back presses go to the hosted PlaybackFragment
 * when there is one.
 */
package com.prinorix.playback;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.prinorix.app.App;
import com.sydevan.tv.R;

import e.n.b.b0;

import core.common.model.Video;
import core.common.playback.PlaybackFragment;
import core.common.playback.PlaybackPresenter;
import core.common.presentation.presenter.Presenters;
import core.common.ui.BaseActivity;

import h.a.s;

public class PlaybackActivity extends BaseActivity {

    /**
     * Sensor landscape is also the fallback when the intent carries no param_orientation.
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public PlaybackPresenter playbackPresenter;

    public final void updateOrientation(int newOrientation) {
        p.a.a.d.a("updateOrientation %s",  newOrientation);
        p.a.a.d.a("updateOrientation on TV currentOrientation %s",  getRequestedOrientation());
    }

    /**
     * Returns the playback fragment shown in the playback container, if any.
     */
    public final s<PlaybackFragment> currentPlayback() {
        s<PlaybackFragment> playback = s.h(G()
                .H(R.id.playbackContainer))
                .a(c -> c instanceof PlaybackFragment)
                .f(PlaybackFragment.class::cast);
        if (!playback.e()) {
            playback = (s<PlaybackFragment>) s.b;
        }
        return playback;
    }

    @Override
    public void onBackPressed() {
        p.a.a.d.a("onBackPressed");
        s<PlaybackFragment> active = currentPlayback();
        // With no playback fragment the press is ignored, and super.onBackPressed is never called,
        // so back does not finish the activity here.
        if (active.a != null) {
            PlaybackFragment oFragment = (PlaybackFragment) active.a;
            oFragment.handleBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        p.a.a.d.a("onCreate");

        playbackPresenter = new PlaybackPresenter();

        // The presenter and orientation are set up before super.onCreate runs.
        orientation = getIntent().getIntExtra(
                "param_orientation",
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        );

        updateOrientation(orientation);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback_fullscreen);

        int videoWindowSize;
        // Only SENSOR_PORTRAIT selects 3; every other value, including the landscape default,
        // selects 4.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            videoWindowSize = 3;
        } else {
            videoWindowSize = 4;
        }

        // This is null when the intent has no param_video, and it is passed on to the fragment as
        // is.
        Video video = (Video)
                getIntent().getSerializableExtra("param_video");
        // The fragment, tagged SimplePlaybackFragment, is added only on a fresh start, so
        // recreation does not stack a second one.
        if (savedInstanceState == null) {
            b0 fm = G();
            e.n.b.a transaction = new e.n.b.a(fm);
            transaction.h(R.id.playbackContainer,
                    PlaybackFragment.newInstance(video, videoWindowSize),
                    "SimplePlaybackFragment",
                    1);

            transaction.f ();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        p.a.a.d.a("onDestroy");

        // The player is released on every destroy, so nothing keeps playing after this activity
        // goes away.
        App.instance.managers.getPlayerManager().release();
        playbackPresenter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        p.a.a.d.a("onPause");

        updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (playbackPresenter != null) {
            playbackPresenter.pause();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        p.a.a.d.a("onResume");

        updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (playbackPresenter != null) {
            // The view is set to this instance on each resume, before Presenters.resume runs, so
            // the presenter works with the current activity.
            playbackPresenter.view = this;
            Presenters.resume(playbackPresenter);
        }
    }
}
