/*
 * Keeps a playback notification and a media session in step with whatever playback the app
 * currently has active, as a service that clients start or bind. The player is never cached:
 * getPlayer asks the app's playback manager each time, and isPlaying and updateNotification build
 * on it. updateNotification runs whenever the app lifecycle reports resume or background, through
 * the listener that onCreate registers and onDestroy removes. It fills session metadata, ensures a
 * silent channel, builds play, pause and seek actions, and posts the result under one fixed id,
 * going foreground on Android O and later. onStartCommand hands an incoming intent's payload,
 * action and data to separate handler objects, each bound to this service.
 */
package com.prinorix.playback.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.prinorix.app.App;
import com.prinorix.config.Config;
import com.prinorix.entity.Content;
import com.prinorix.playback.utils.PlaybackUtils;
import com.prinorix.ui.player.PlaybackMapper;
import com.prinorix.utils.Utils;
import com.sydevan.tv.R;

import e.h.c.l_2;
import e.t.d.b;

import h.a.i0.g_2;
import h.a.s;

import java.util.ArrayList;

public class PlaybackServiceImpl extends Service implements PlayerHelper.Listener, AppStateListener {


    /**
     * Shared by every update: updateNotification picks this or playingState by isPlaying. Both
     * report position 0, speed 1.0 and the same action set, and their update time is read from
     * elapsedRealtime once, when the class loads.
     */
    public static final PlaybackStateCompat pausedState = new PlaybackStateCompat(
            PlaybackStateCompat.STATE_PAUSED, 0L, 0L, 1.0F,
            PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_REWIND |
                    PlaybackStateCompat.ACTION_FAST_FORWARD |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE,
            0, null, SystemClock.elapsedRealtime(), new ArrayList<>(), -1L, null);
    public static final PlaybackStateCompat playingState = new PlaybackStateCompat(
            PlaybackStateCompat.STATE_PLAYING, 0L, 0L, 1.0F,
            PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_REWIND |
                    PlaybackStateCompat.ACTION_FAST_FORWARD |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE,
            0, null, SystemClock.elapsedRealtime(), new ArrayList<>(), -1L, null);

    /**
     * Stays null until onStartCommand or updateNotification creates it, which is why onDestroy
     * checks for null first.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Returned from every onBind; LocalBinder declares no members, so a bound client gets no
     * methods through it.
     */
    public IBinder binder = new LocalBinder();

    /**
     * A null context is skipped silently and the connection is never called back. BIND_AUTO_CREATE
     * creates the service if it is not running, so onCreate runs and registers the lifecycle
     * listener.
     */
    public static void bindPlaybackService(Context context, ServiceConnection connection) {
        p.a.a.d.a("bindPlaying %s", context);
        if (context != null) context.bindService(playbackIntent(context), connection, BIND_AUTO_CREATE);
    }

    public static Intent playbackIntent(Context context) {
        return new Intent(context, PlaybackServiceImpl.class);
    }

    /**
     * Looked up afresh on each call from the app-wide playback manager, then mapped through
     * PlaybackMapper.toController and ToPlayerHelper, so the result follows whichever playback is
     * active at that moment.
     */
    public final s<PlayerHelper> getPlayer() {
        return s.h(App.instance.managers.getPlaybackManager().getActivePlayback())
                .f(PlaybackMapper::toController).f(ToPlayerHelper.INSTANCE);
    }

    /**
     * Yields false when no active player can be resolved.
     */
    public final boolean isPlaying() {
        return getPlayer().f(PlayerHelper::isPlaying).j(false);
    }

    /**
     * Does nothing when no current content resolves. If content exists but its notification is
     * disabled, it only calls stopForeground(true) on O and later, removing the notification.
     * Otherwise it refreshes the session and reposts the notification.
     */
    public void updateNotification() {
        p.a.a.d.a("updateNotification");
        Content content = (Content) getPlayer().f(ToCurrentContent.INSTANCE).j(null);
        if (content != null) {
            if (PlaybackUtils.isNotificationEnabled(content)) {
                // A service that was only bound has no session from onStartCommand, so it is
                // created here. The session is activated once and left active; onDestroy
                // deactivates it.
                if (mediaSession == null) mediaSession = new MediaSessionCompat(getApplicationContext(), "PlaybackSession");
                if (!mediaSession.d()) {
                    mediaSession.e(true);
                }

                // Content is resolved a second time here; the metadata uses this lookup, while the
                // notification below uses the content from the first lookup.
                Content current = (Content) getPlayer().f(ToCurrentContent.INSTANCE).j(null);
                p.a.a.d.a("updateState %s", current);
                if (current != null) {
                    MediaMetadataCompat.b metadata = new MediaMetadataCompat.b();
                    metadata.a(MediaMetadataCompat.METADATA_KEY_TITLE, current.getTitle());
                    metadata.a(MediaMetadataCompat.METADATA_KEY_ALBUM, current.getSubtitle());
                    metadata.a(MediaMetadataCompat.METADATA_KEY_ARTIST, current.getId());
                    metadata.a(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, current.getNumber() + "");
                    metadata.a(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, current.getTitle());
                    metadata.a(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, current.getSubtitle());
                    // The session was created above if onStartCommand had not created it.
                    mediaSession.a_4.g(new MediaMetadataCompat(metadata.a_4));
                    //noinspection ConstantConditions
                    mediaSession.a_4.k(isPlaying() ? playingState : pausedState);
                    mediaSession.a_4.c(Utils.getContentIntent(getApplicationContext()));
                    // A new MediaSessionCallback bound to this service is set on every refresh
                    // that has content.
                    mediaSession.f(new MediaSessionCallback(this), null);
                }

                Context context = getApplicationContext();
                // Read once, so the play or pause action and the compact indices below agree with
                // each other.
                boolean playing = isPlaying();
                // Decides whether a stop action is added and which actions the compact view keeps.
                boolean compactControls = App.instance.lifecycle.compactControls;
                // Channels exist only from O; the channel is prepared on every refresh with its
                // sound cleared, under the same id the builder below uses.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager == null) {
                        p.a.a.d.b("Error at creating channel. NotificationManager is null");
                    } else {
                        NotificationChannel channel = Utils.createNotificationChannel(context, manager,
                                "com.sydevan.tv_foreground");
                        if (channel != null) {
                            channel.setSound(null, null);
                            manager.createNotificationChannel(channel);
                            p.a.a.d.a("created foreground notification channel: %s", "com.sydevan.tv_foreground");
                        }
                    }
                }

                // Seeking is unavailable for live content and, when configured, for linear content
                boolean seekEnabled = !content.isLive() && (!content.isType("linear") || !Config.instance.isLinearSeekDisabled());

                // Builder on the channel id prepared above.
                l_2 builder = new l_2(context, "com.sydevan.tv_foreground");
                builder.f(2, true);
                builder.k = false;
                builder.p = 1;
                builder.t.icon = android.R.drawable.ic_media_play;
                builder.g(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
                builder.e(content.getTitle());
                builder.d(content.getSubtitle());
                builder.g = Utils.getContentIntent(context);
                builder.o = Color.BLACK;
                // Actions are added in a fixed order: optional rewind, then play or pause, then
                // optional fast-forward, then optional stop. The compact indices below count
                // positions in this order.
                if (seekEnabled) {
                    builder.a(Utils.createNotificationAction(context, android.R.drawable.ic_media_rew,
                            R.string.notification_title_rewind, "com.prinorix.playback.fast_backward"));
                }
                if (playing) {
                    builder.a(Utils.createNotificationAction(context, android.R.drawable.ic_media_pause,
                            R.string.notification_title_pause, "com.prinorix.playback.pause"));
                } else {
                    builder.a(Utils.createNotificationAction(context, android.R.drawable.ic_media_play,
                            R.string.notification_title_play, "com.prinorix.playback.play"));
                }
                if (seekEnabled) {
                    builder.a(Utils.createNotificationAction(context, android.R.drawable.ic_media_ff,
                            R.string.notification_title_fast_forward, "com.prinorix.playback.fast_forward"));
                }
                if (!compactControls) {
                    builder.a(Utils.createNotificationAction(context, 2131231063,
                            R.string.notification_title_stop, "com.prinorix.playback.stop"));
                }

                // Indices of the added actions shown in the compact view
                int[] compactActions;
                // Worked cases: seek on and not compact gives rewind 0, pause 1, fast-forward 2,
                // stop 3, so {1, 3} keeps play/pause and stop. Seek off and not compact gives
                // play/pause 0 and stop 1, so {0, 1}. Compact with seek gives rewind 0, play/pause
                // 1, fast-forward 2, so {1}. Compact without seek leaves only play/pause 0.
                if (compactControls) {
                    compactActions = new int[]{seekEnabled ? 1 : 0};
                } else if (seekEnabled) {
                    compactActions = new int[]{1, 3};
                } else {
                    compactActions = new int[]{0, 1};
                }
                b style = new b();
                // mediaSession is non-null here because this branch created it above if needed.
                style.c = mediaSession.b();
                style.b = compactActions;
                if (builder.l != style) {
                    builder.l = style;
                    style.f(builder);
                }
                // Posted under the fixed id 7556756, the same id passed to startForeground and
                // cancelled in onDestroy, so each refresh replaces the previous notification.
                Notification notification = builder.b();
                Object manager = Utils.getNotificationManager(context).a;
                if (manager != null) {
                    ((NotificationManager) manager).notify(7556756, notification);
                }
                // Below O only the plain notify above runs and the service is not promoted to
                // foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForeground(7556756, notification);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
        }
    }

    @Override
    public void onAppResumed() {
        p.a.a.d.a("The Application resumes from the background");
        updateNotification();
    }

    @Override
    public void onAppBackgrounded() {
        p.a.a.d.a("The Application goes into the background");
        updateNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        p.a.a.d.a("onBind %s", intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        p.a.a.d.a("onCreate");
        App.instance.lifecycle.addListener(this);
        Object player = getPlayer().a;
        if (player != null) {
            ((PlayerHelper) player).listener = s.h(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        p.a.a.d.a("onDestroy");
        App.instance.lifecycle.removeListener(this);
        p.a.a.d.a("removeNotification");
        Object manager = Utils.getNotificationManager(getApplicationContext()).a;
        if (manager != null) {
            ((NotificationManager) manager).cancel(7556756);
        }
        if (mediaSession != null && mediaSession.d()) {
            mediaSession.e(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        p.a.a.d.a("onStartCommand %s", intent);
        // The media session is created lazily on the first start command or notification update
        // and reused afterwards.
        if (mediaSession == null) mediaSession = new MediaSessionCompat(getApplicationContext(), "PlaybackSession");
        s intentOptional = s.h(intent);
        p.a.a.d.a("handleIntent %s", intentOptional);

        s payload = intentOptional.f(IntentPayloadFunction.INSTANCE);
        IntentPayloadHandler payloadHandler = new IntentPayloadHandler(this);
        Object payloadValue = payload.a;
        if (payloadValue != null) {
            payloadHandler.accept(payloadValue);
        }

        // The cast selects the function type that the method reference must match.
        s action = intentOptional.f((g_2<Intent, String>) Intent::getAction);
        IntentActionHandler actionHandler = new IntentActionHandler(this);
        Object actionValue = action.a;
        if (actionValue != null) {
            actionHandler.accept(actionValue);
        }

        s data = intentOptional.f(IntentDataFunction.INSTANCE).f(IntentDataValueFunction.INSTANCE);
        IntentDataValueHandler dataHandler = new IntentDataValueHandler(this);
        Object dataValue = data.a;
        if (dataValue != null) {
            dataHandler.accept(dataValue);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class LocalBinder extends Binder {

    }
}
