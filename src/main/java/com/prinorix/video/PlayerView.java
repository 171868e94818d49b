/*
 * Hosts video playback on screen. It inflates the player layout, wires in a controller chosen by
 * configuration, attaches one video surface to whichever player bindPlayer receives, and reacts to
 * player callbacks through the inner PlayerListener to switch loading, buffering, pause, rating
 * and shutter views. Configuration flags are read once in the constructor into final fields that
 * steer layout, fonts and overlays for the view's lifetime. Surface callbacks record the new
 * surface and pass it to the bound player on the main thread, and gesture callbacks are forwarded
 * to the surface. While playback is ready, a one-thread executor runs PositionPoller every 10 ms
 * and reports rounded position changes to a timeline listener.
 */
package com.prinorix.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.app.App;
import com.prinorix.config.ConfigRepository;
import com.prinorix.config.data.AppConfig;
import com.prinorix.config.data.DataUtils;
import com.prinorix.config.data.UserConfig;
import com.prinorix.live.LiveManager;
import com.prinorix.manager.EventManager;
import com.prinorix.model.ContentType;
import com.prinorix.model.MediaItem;
import com.prinorix.model.Video;
import com.prinorix.player.GestureTracker;
import com.prinorix.player.PositionRequest;
import com.prinorix.player.VisibilityMapper;
import com.prinorix.player.WatermarkFilter;
import com.prinorix.player.surface.DefaultVideoSurface;
import com.prinorix.player.surface.ImmersiveVideoSurface;
import com.prinorix.player.surface.VideoSurface;
import com.prinorix.playback.InteractionLayout;
import com.prinorix.tracking.VideoTracker;
import com.prinorix.ui.controls.CompactControllerView;
import com.prinorix.ui.controls.DefaultControllerView;
import com.prinorix.ui.controls.PlaybackControllerView;
import com.prinorix.ui.screen.PlayerScreen;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.UiUtils;
import com.prinorix.utils.ViewUtils;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.sydevan.tv.R;

import f.h.b.b.l1;
import f.h.b.b.n2.l_2;
import f.h.b.b.r2.b0;
import f.h.b.b.x1;

import h.a.s;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import p.a.a;

/**
 * Acts as the listener for its own surface, gestures and controller, so the constructor and
 * bindPlayer register this instance with each of them instead of creating separate listener
 * objects.
 */
public final class PlayerView extends FrameLayout implements VideoSurface.SurfaceListener, GestureTracker.GestureListener, PlaybackControllerView.AspectListener, PlaybackControllerView.PlayPauseListener, View.OnClickListener, PlaybackControllerView.VisibilityListener, PlaybackControllerView.ResetOrientationListener, VideoSurface.SingleTouchListener {
    public static final int ZERO_VALUE = 0;

    /**
     * Currently bound player, or null when nothing is bound; most callbacks return early or skip
     * work while it is null.
     */
    public x1 player;

    public HomeActionListener homeActionListener;
    public PlayerTimelineListener timelineListener;

    /**
     * At most one executor exists at a time, because startPositionUpdates always shuts down the
     * previous one before creating a new one.
     */
    public ScheduledThreadPoolExecutor positionExecutor;

    public final AspectRatioFrameLayout contentLayout;
    public final ImageView coverView;
    public final TextView contentNameView;
    public final PlaybackControllerView controller;
    public final ImageView homeButton;
    public final View loadingContainer;
    public final View loadingLayout;
    public final ImageView bufferingIndicator;
    public final ImageView overlayImageView;
    public final ImageView watermarkView;
    public final TextView episodeTitleView;
    public final TextView showTitleView;
    public final InteractionLayout interactionLayout;
    public final PlayerListener playerListener;
    public final TextView parentNameView;
    public final ImageView shutterView;
    public final View dimView;
    public final View pauseOverlayView;
    public final View pauseShadowView;
    public final SubtitleView subtitleView;
    /**
     * Stays null when ratings are disabled in the app config, so every use below checks it first.
     */
    public PlayerRatingView ratingView;

    /**
     * Created lazily on the first bindPlayer with a non-null player and reused for every later
     * binding.
     */
    public VideoSurface surfaceView;
    /**
     * Last surface reported by onSurfaceCreated; onSurfaceDestroyed compares it with the player's
     * w field.
     */
    public Surface surface;
    public Video video;
    /**
     * Starts at 2, a value that PlayerListener.D treats specially by not showing the controller
     * when playback becomes ready.
     */
    public int videoSizeFormat = 2;
    public boolean showCaseMode = false;
    /**
     * Set for two seconds by flashPauseOverlay so that updatePauseOverlay leaves the overlay alone
     * during that window.
     */
    public boolean suppressPauseOverlay = false;

    public final s<AppConfig> settings = ConfigRepository.appConfig();
    public final s<UserConfig> userSettings = ConfigRepository.userConfig();
    public final boolean showLoadingOnIdle;
    public final boolean bufferingEnabled;
    public final int bufferingIndicatorMargin;
    public final boolean useAlternateHomeIcon;
        public final boolean swapTitles;
    public final boolean pauseOverlayEnabled;
    public final boolean useAltTypeface;
    public final boolean coverAspectEnabled;
        public final boolean showTitleOverlay;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Assigned explicitly because the ratings-disabled branch below never sets it.
        this.ratingView = null;

        // extract settings
        this.showLoadingOnIdle = this.settings.f(AppConfig::getShowLoadingOnIdle).j(false);
        // Each flag is read once here into a final field, so later config changes do not reach an
        // existing view.
        this.bufferingEnabled = this.settings.f(AppConfig::getBufferingEnabled).j(false);
        this.useAlternateHomeIcon = this.settings.f(AppConfig::getUseAlternateHomeIcon).j(false);
        this.bufferingIndicatorMargin = this.settings.f(AppConfig::getBufferingIndicatorMargin).j(0);
        this.swapTitles = this.settings.f(AppConfig::getSwapTitles).j(false);
        this.pauseOverlayEnabled = this.settings.f(AppConfig::getPauseOverlayEnabled).j(false);
        this.useAltTypeface = this.settings.f(AppConfig::getUseAltTypeface).j(false);
        this.coverAspectEnabled = this.userSettings.f(UserConfig::getCoverAspectEnabled).j(false);
                this.showTitleOverlay = this.settings.f(AppConfig::getShowTitleOverlay).j(false);

        // Inflation must come first, because every findViewById below resolves against the
        // inflated children of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_player_view, this);
        playerListener = new PlayerListener();

        // The player view itself takes focus only when none of its descendants wants it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        contentLayout = findViewById(R.id.player_content_layout);
        // Fit is only the starting mode; initEpisodeData switches to fill for immersive videos or
        // to the controller's resize mode otherwise.
        contentLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        shutterView = findViewById(R.id.exo_shutter);

        // To display rating overlay
        if (!this.settings.f(AppConfig::getRatingDisabled).j(false)) {
            this.ratingView = findViewById(R.id.playerRatingLayout);
        }

        bufferingIndicator = findViewById(R.id.view_buffering_indicator);
        // Applied before any drawable is chosen so the indicator position does not depend on which
        // image ends up shown.
        ViewUtils.setBottomMargin(bufferingIndicator, bufferingIndicatorMargin);
        Drawable bufferingDrawable = UiUtils.getDrawableByName(getContext(), "buffering_indicator");
        // When no drawable with that name is found, the image defined in the layout is kept.
        if (bufferingDrawable != null) {
            bufferingIndicator.setImageDrawable(bufferingDrawable);
        }

        watermarkView = findViewById(R.id.view_watermark);

        loadingLayout = findViewById(R.id.ui_loading_layout);
        // Hidden until showLoading runs; PlayerListener hides it again once playback reaches the
        // ready state.
        loadingLayout.setVisibility(View.GONE);

        homeButton = findViewById(R.id.button_home);
        homeButton.setImageResource(2131230931);

        // With showLoadingOnIdle the button sits below the status bar, 16 dp from the left and
        // half transparent; otherwise it uses the dedicated playback top margin at full opacity.
        if (showLoadingOnIdle) {
            ViewUtils.setTopMargin(homeButton, homeButton.getResources().getDimensionPixelSize(R.dimen.status_bar_height));
            ViewUtils.setLeftMargin(homeButton, UiUtils.dpToPx(16));
            homeButton.setAlpha(0.5f);
        } else {
            ViewUtils.setTopMargin(homeButton, homeButton.getResources().getDimensionPixelSize(R.dimen.btn_playback_home_top_margin));
            homeButton.setAlpha(1.0f);
        }

        if (useAlternateHomeIcon) {
            homeButton.setImageResource(2131230811);
        } else {
            homeButton.setImageResource(2131230931);
        }

        homeButton.setOnClickListener(this);

        showTitleView = findViewById(R.id.showTitle_text);
        episodeTitleView = findViewById(R.id.episodeTitle_text);

        dimView = findViewById(R.id.view_dim);

        View loadingView = findViewById(R.id.loading_ring);
        // The ring animation starts once here and keeps running; the ring is shown or hidden only
        // through its containing layout.
        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim));

        loadingContainer = findViewById(R.id.container_loading);

        pauseShadowView = findViewById(R.id.view_pause_shadow);
        pauseOverlayView = findViewById(R.id.layout_pause_overlay);
        // The configured overlay colour is applied only in the swapped-title layout; otherwise the
        // layout's own background stays.
        if (swapTitles) {
            pauseOverlayView.setBackgroundColor(this.settings.f(AppConfig::getPauseOverlayColor).j(0));
        }

        coverView = findViewById(R.id.image_episode_cover);

        parentNameView = findViewById(R.id.text_info_parent_name);
        contentNameView = findViewById(R.id.text_info_content_name);
        overlayImageView = findViewById(R.id.overlay_image);

        interactionLayout = findViewById(R.id.interactionLayout);
        subtitleView = findViewById(R.id.exo_subtitles);
        // The layout may lack a subtitle view, so this and the cue callback both guard against
        // null.
        if (subtitleView != null) {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }

        FontManager fonts = App.instance.services.fontManager();
        FontManager.Font fontParent;
        FontManager.Font fontContent;
        // With swapped titles the parent name takes the primary font and the content name the
        // secondary one; without swapping they trade fonts, while show and episode titles always
        // use the primary family.
        if (swapTitles) {
            fontParent = useAltTypeface ? fonts.primaryAltFont() : fonts.primaryFont();
            fontContent = useAltTypeface ? fonts.secondaryAltFont() : fonts.secondaryFont();
        } else {
            fontParent = useAltTypeface ? fonts.secondaryAltFont() : fonts.secondaryFont();
            fontContent = useAltTypeface ? fonts.primaryAltFont() : fonts.primaryFont();
        }
        FontManager.Font fontEpisode = useAltTypeface ? fonts.primaryAltFont() : fonts.primaryFont();
        showTitleView.setTypeface(fontEpisode.typeface);
        episodeTitleView.setTypeface(fontEpisode.typeface);
        UiUtils.applyFontWithLineSpacing(parentNameView, fontParent, 0.5f);
        UiUtils.applyFont(contentNameView, fontContent);

        // Four lines leave room for the description that the content name shows when titles are
        // swapped, against two lines for an episode title.
        contentNameView.setLines(swapTitles ? 4 : 2);

        // Controller
        ViewGroup controllerContainer = findViewById(R.id.playback_control_container);
        final Context context_ = getContext();
        // Reads the same flag as showLoadingOnIdle, so the compact controller goes together with
        // the status-bar home button layout above.
        if (ConfigRepository.appConfig().f(AppConfig::getShowLoadingOnIdle).j(false)) {
            controller = new CompactControllerView(context_);
        } else {
            controller = new DefaultControllerView(context_);
        }
        controller.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controllerContainer.addView(controller);
        // The controller reports aspect, orientation-reset, visibility and play/pause events back
        // to this view; setControllerVisibilityListener later replaces only the visibility
        // listener.
        controller.setAspectListener(this);
        controller.setResetOrientationListener(this);
        controller.setVisibilityListener(this);
        controller.setPlayPauseListener(this);

        // Runs last because it needs the cover, parent-name and content-name views already looked
        // up.
        updateLayoutSizes();
    }

    // The home button is always hidden, whatever is requested.
    private void setHomeButtonVisible(boolean visible) {
        homeButton.setVisibility(View.GONE);
    }

    /**
     * Shadow and overlay are always switched together so they never show in different states.
     */
    private void setPauseOverlayVisibility(int visibility) {
        pauseShadowView.setVisibility(visibility);
        pauseOverlayView.setVisibility(visibility);
    }

    // --- GestureTracker.GestureListener

    @Override
    public void onGestureMove(float distance, float x, float y) {
        // Gestures arriving before any surface exists are dropped.
        if (surfaceView != null) {
            surfaceView.onGestureMove(distance, x, y);
        }
    }

    @Override
    public void onGestureScale(float distance, float x, float y) {
        if (surfaceView != null) {
            surfaceView.onGestureScale(distance, x, y);
        }
    }

    @Override
    public void onGestureEnd() {
        if (surfaceView != null) {
            surfaceView.onGestureEnd();
        }
    }

    // --- PlayerView

    public void stopPositionUpdates() {
        // Uses shutdown rather than shutdownNow, so a poll that is already running is allowed to
        // finish.
        if (positionExecutor != null) {
            positionExecutor.shutdown();
            positionExecutor = null;
        }
    }

    /**
     * Restarting binds a new PositionPoller to the current player and timeline listener, so it
     * must be called again whenever either field changes; the first poll runs immediately with no
     * delay.
     */
    public void startPositionUpdates() {
        stopPositionUpdates();

        positionExecutor = new ScheduledThreadPoolExecutor(1);
        positionExecutor.scheduleAtFixedRate(new PositionPoller(player, timelineListener),
                0, 10, TimeUnit.MILLISECONDS);
    }

    /**
     * A null or empty user token counts as logged out; the caller gets false and the user sees a
     * toast.
     */
    public final boolean ensureLoggedIn() {
        if (TextUtils.isEmpty(App.instance.getUserToken())) {
      Objects.requireNonNull((EventManager) App.instance.services.eventManager());

            DataUtils.showToast(getContext(), R.string.favorite_mark_description);
            return false;
        }

        return true;
    }

    /**
     * True only when the video exists, is of type "linear" and the live manager is active;
     * PlayerListener then skips the loading screen for non-ready states.
     */
    public final boolean isLinearContent() {
        return video != null && video.isOfType("linear") && LiveManager.INSTANCE.isActive();
    }

    public int getVideoSizeFormat() {
        return videoSizeFormat;
    }

    /**
     * The controller is shown only outside showcase mode, for a format DataUtils.isLargeFormat
     * accepts, with a player bound and the loading layout not visible.
     */
    public final void showControllerIfNeeded() {
        if (showCaseMode) {
            return;
        }

        if (!DataUtils.isLargeFormat(videoSizeFormat)) {
            return;
        }

        if (player != null && loadingLayout.getVisibility() != VISIBLE) {
            controller.show();
        }
    }

    /**
     * Opening the pause overlay also hides the rating badge so the two do not overlap.
     */
    public void showPauseOverlay() {
        if (!showCaseMode) {
            setPauseOverlayVisibility(View.VISIBLE);
            if(ratingView != null) {
                ratingView.setRatingVisible(false);
            }
        }
    }

    public void hidePauseOverlay() {
        setPauseOverlayVisibility(View.GONE);
    }

    @Override
    public void onSurfaceChanged(int width, int height, boolean isVideoSurface) {
        a.d.a("onSurfaceChanged %dx%d aspect: %b", width, height, isVideoSurface);
    }

    /**
     * The player is read again inside the posted runnable, because a rebinding or unbinding can
     * happen before the main thread runs it.
     */
    @Override
    public void onSurfaceCreated(final Surface surface, boolean isVideoSurface) {
        a.d.a("onSurfaceCreated aspect: %b %s", isVideoSurface, surface);

        this.surface = surface;

        // When no player is bound yet the surface is only remembered; bindPlayer passes the
        // existing surface to a player bound later.
        if (player != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.n0(surface);
                    }
                }
            });
        }
    }

    /**
     * Position polling stops first, so no poll works against a player whose surface is going away.
     */
    @Override
    public void onSurfaceDestroyed() {
        a.d.a("onSurfaceDestroyed %s player %s", surface, player);

        stopPositionUpdates();

        if (player != null) {
            // The surface field is copied before q0 is called so the later comparison with
            // player.w uses the value held when destruction began.
            Surface surf = surface;
            player.q0();

            // the surface wasn't replaced from onSurfaceCreated
            if (surf != null && surf == player.w) {
                player.e0();
            }
        }
    }

    /**
     * Has no effect while the loading layout is showing.
     */
    public void updateHomeButton(int state) {
        if (loadingLayout.getVisibility() == GONE) {
            setHomeButtonVisible(state == View.VISIBLE);
        }
    }

    /**
     * homeActionListener must be a PlayerScreen, because HomeActionListener declares no methods
     * and onActionHome is reached only through this cast.
     */
    @Override
    public void onClick(View v) {
        if (v == homeButton) {
      Objects.requireNonNull((EventManager) App.instance.services.eventManager());

            if (homeActionListener != null) {
                PlayerScreen host = (PlayerScreen) homeActionListener;
                a.d.a("onActionHome");
                host.onActionHome();
            }
        }
    }

    /**
     * On ACTION_DOWN a visible controller is hidden; returning true in showcase mode keeps the
     * rest of the gesture coming to this view, while returning false outside showcase mode lets
     * the touch pass on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        a.d.a("Events: %s", event.getActionMasked());

        if (player == null) {
            return false;
        }

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            if (controller.isShowing()) {
                controller.hide();
            }

            return showCaseMode;
        }

        return false;
    }

    /**
     * Any trackball event with a player bound is consumed and may bring up the controller.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (player == null) {
            return false;
        }

        showControllerIfNeeded();
        return true;
    }

    /**
     * Binding order matters: the video and its titles are applied first, the outgoing player is
     * detached, the new player stored, and only a non-null video leads on to the controller,
     * shutter, surface, listeners and watermark.
     */
    public void bindPlayer(x1 player, Video video) {
        a.d.a("setPlayer %s, video %s", player, video);

        this.video = video;

        // Runs before the player field changes, so it depends only on the new video and the
        // current size format.
        initEpisodeData();

        // The outgoing player gets both listeners through s and null through n0 before the field
        // is overwritten, since no reference to it remains here afterwards.
        if (this.player != null) {
            this.player.s(playerListener);
            this.player.s(controller.getListener());

            this.player.n0(null);
        }

        this.player = player;

        // A null video leaves the new player stored but skips controller setup, surface
        // attachment, listener registration and the watermark update.
        if (video == null) {
            return;
        }

        controller.setPlayer(player, video);
        if (shutterView != null) {
            // Only an audio-type item supplies an overlay URL here; for other content the shutter
            // keeps its current image but is still made visible.
            String overlayImageUrl = s.h(video)
                                            .a(item -> ContentType.AUDIO.matches(item))
                    .f(MediaItem::getOverlayImageUrl)
                    .j(null);

            if (overlayImageUrl != null) {
                App.instance.services.imageLoader().load(overlayImageUrl, shutterView);
            }

            shutterView.setVisibility(View.VISIBLE);
        }

        if (player != null) {
            a.d.a("attachSurfaceView");

            // The surface class is fixed by whichever video first binds a player here; later
            // immersive or non-immersive videos reuse it.
            if (surfaceView == null) {
                a.d.f("Surface isn't exists; creating new one");

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final Context context = getContext();
                surfaceView = video.isImmersive() ? new ImmersiveVideoSurface(context) : new DefaultVideoSurface(context);

                surfaceView.getView().setLayoutParams(params);
                surfaceView.setSurfaceListener(this);
                surfaceView.setSingleTouchListener(this);

                // Index 0 places the surface beneath the other children of the content layout, so
                // overlays drawn later stay on top.
                contentLayout.addView(surfaceView.getView(), 0);
            } else if (player != null && surfaceView.getSurface() != null && surfaceView.getSurface().isValid()) {
                a.d.f("Surface is already exists; attaching previous one");
                player.n0(surfaceView.getSurface());
            }

            // The new player gets both listeners through B, the same two that a later rebinding
            // hands back through s.
            player.B(playerListener);
            player.B(controller.getListener());

            if (player != null && shutterView != null) {
                shutterView.setVisibility(View.VISIBLE);
            }
        } else {
            a.d.a("hideController");

            controller.hide();
        }

        updateWatermark();
    }

    /**
     * Small formats hide show and episode titles and halve the loading graphics; large formats
     * fill every title field, taking parent and content names from episode title and description
     * or from show and episode title depending on swapTitles.
     */
    private void initEpisodeData() {
        a.d.a("initEpisodeData %s", video);

        if (video != null) {
            if (!DataUtils.isLargeFormat(videoSizeFormat)) {
                showTitleView.setVisibility(View.GONE);
                episodeTitleView.setVisibility(View.GONE);

                ViewUtils.setScale(loadingContainer, 0.5f);
            } else {
                ViewUtils.setScale(loadingContainer, 1f);

                setTextOrHide(showTitleView, video.getShowTitle());
                setTextOrHide(episodeTitleView, video.getEpisodeTitle());
                setTextOrHide(parentNameView, swapTitles ? video.getEpisodeTitle() : video.getShowTitle());
                setTextOrHide(contentNameView, swapTitles ? video.getDescription() : video.getEpisodeTitle());
            }

            if (video.isImmersive()) {
                contentLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else {
                contentLayout.setResizeMode(controller.getResizeMode());
            }

            if (!DataUtils.isBlank(video.getCoverUrl())) {
                App.instance.services.imageLoader().load(video.getCoverUrl(), coverView);
            }

            // The format check ignores case, so "Audio" and "AUDIO" also count; every other format
            // hides the overlay image.
            if ("audio".equalsIgnoreCase(video.getFormat())) {
                MediaItem info = video;
                if (info == null || overlayImageView == null || DataUtils.isBlank(info.getOverlayImageUrl())) {
                    if (overlayImageView != null) {
                        overlayImageView.setVisibility(View.GONE);
                    }
                } else {
                    String overlayImageUrl = video.getOverlayImageUrl();
                    App.instance.services.imageLoader().load(overlayImageUrl, overlayImageView);
                    overlayImageView.setVisibility(View.VISIBLE);
                }
            } else {
                if (overlayImageView != null) {
                    overlayImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so a missing title keeps its space and the surrounding
     * layout does not shift; null and empty text both count as missing.
     */
    public final void setTextOrHide(TextView view, String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
        view.setText(text);
    }

    /**
     * A new animation is loaded each time and shortened to 500 ms; hiding clears it so it stops
     * running while the indicator is gone.
     */
    public final void setBufferingVisible(boolean visible) {
        if (visible) {
            bufferingIndicator.setVisibility(VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim);
            anim.setDuration(500L);
            bufferingIndicator.startAnimation(anim);
        } else {
            bufferingIndicator.clearAnimation();
            bufferingIndicator.setVisibility(GONE);
        }
    }

    // Public API

    public void showLoading() {
        // Showcase mode shows only the small buffering indicator; the full mode shows the loading
        // layout and dim view and hides the controller at once.
        if (showCaseMode) {
            setBufferingVisible(true);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            dimView.setVisibility(VISIBLE);

            if (controller.isShowing()) {
                controller.hideNow();
            }
        }
    }

    public void setControllerVisibilityListener(PlaybackControllerView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setControlsListener(PlaybackControllerView.ControlsListener listener) {
        controller.setControlsListener(listener);
    }

    public void setHomeActionListener(HomeActionListener listener) {
        homeActionListener = listener;
    }

    /**
     * Polling restarts with the new listener only when the controller has a timeline; otherwise it
     * stays stopped until playback next reaches the ready state.
     */
    public void setPlayerTimelineListener(PlayerTimelineListener listener) {
        timelineListener = listener;

        stopPositionUpdates();

        if (controller.isTimelineEnabled()) {
            startPositionUpdates();
        }
    }

    public void setSeekDispatcher(PlaybackControllerView.SeekDispatcher dispatcher) {
        controller.setSeekDispatcher(dispatcher);
    }

    /**
     * Only entering showcase mode centres the buffering indicator; leaving it keeps whatever
     * gravity was last set.
     */
    public void setShowCaseMode(boolean showCaseMode) {
        this.showCaseMode = showCaseMode;

        if (showCaseMode) {
            ((FrameLayout.LayoutParams)bufferingIndicator.getLayoutParams()).gravity = Gravity.CENTER;
        }
    }

    /**
     * Shows the pause overlay for two seconds; the suppress flag keeps updatePauseOverlay from
     * changing it until the delayed task hides it again and clears the flag.
     */
    public void flashPauseOverlay() {
        if (pauseOverlayEnabled) {
      VideoTracker.track(video);

            suppressPauseOverlay = true;
            setPauseOverlayVisibility(View.VISIBLE);

            postDelayed(() -> {
                setPauseOverlayVisibility(View.GONE);
                suppressPauseOverlay = false;
            }, TimeUnit.SECONDS.toMillis(2));
        }
    }

    /**
     * The cover is 400 dp wide with a 16:9 height, for example 400 dp wide gives 400 / (16 / 9) =
     * 225 dp high, and it gets margins of 20 dp and 10 dp, where 10 dp is also the bottom margin
     * under both name views.
     */
    public final void updateLayoutSizes() {
        // Format 1 makes the parent name INVISIBLE, keeping its space; every other format shows
        // it.
        int parentNameVisibility = videoSizeFormat != 1 ? View.VISIBLE : View.INVISIBLE;

        if (parentNameView != null) {
            parentNameView.setVisibility(parentNameVisibility);
        }
        VideoTracker.track(video);
        if (contentNameView != null) {
            contentNameView.setVisibility(View.VISIBLE);
        }

        int coverWidth = UiUtils.dpToPx(400);
        coverView.getLayoutParams().width = coverWidth;
        coverView.getLayoutParams().height = (int)((float)coverWidth / (16f / 9f ));

        int coverMargin = UiUtils.dpToPx(10);

        ViewUtils.setMargins(coverView, coverMargin * 2, coverMargin, coverMargin * 2, coverMargin);

        ViewUtils.setBottomMargin(parentNameView, coverMargin);
        ViewUtils.setBottomMargin(contentNameView, coverMargin);
    }

    public final void updatePauseOverlay() {
        // 3 is the ready playback state
        if (!suppressPauseOverlay && player != null && player.f() == 3 && !showCaseMode) {
            // Once suppression is off, the player is bound and outside showcase mode, the overlay
            // is shown when m returns false and hidden when it returns true.
            setPauseOverlayVisibility(!player.m() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The new format is pushed to the controller, watermark, rating view, layout sizes and pause
     * overlay in that order, so each update sees the stored value.
     */
    public void setVideoSizeFormat(int videoSizeFormat) {
        this.videoSizeFormat = videoSizeFormat;
        if(controller != null)
            controller.setVideoSizeFormat(videoSizeFormat);

        updateWatermark();

        if(ratingView != null)
            ratingView.setVideoSizeFormat(this.videoSizeFormat);

        updateLayoutSizes();
        updatePauseOverlay();

        setHomeButtonVisible(homeButton.getVisibility() == VISIBLE);
    }

    /**
     * Visibility comes from the watermark setting passed through WatermarkFilter and
     * VisibilityMapper; opacity comes from config unless the video marks its watermark
     * transparent, which forces alpha 0 while the view can stay visible.
     */
    public final void updateWatermark() {
        int watermarkVisibility = settings.f(AppConfig::getWatermarkSetting)
                .f(new WatermarkFilter(this))
                .f(VisibilityMapper.INSTANCE)
                .j(0);
        float opacity = settings.f(AppConfig::getWatermarkOpacity).j(0.25f);

        if ( video != null && video.isWatermarkTransparent() ) {
            opacity = 0;
        }

        watermarkView.setVisibility(watermarkVisibility);

        if (watermarkVisibility == View.VISIBLE && video != null) {
            Resources res = getResources();

            // The bundled watermark bitmap sets the size for a remote watermark, so a downloaded
            // image is resized to match the local one.
            BitmapDrawable bmp = (BitmapDrawable)res.getDrawable(2131231263);
            final int watermarkHeight = bmp.getBitmap().getHeight();
            final int watermarkWidth = bmp.getBitmap().getWidth();

            watermarkView.setAlpha(opacity);

            if (ContentType.VIDEO.matches(video) && !TextUtils.isEmpty(video.getWatermarkUrl())) {
                App.instance.services.imageLoader().loadResized(video.getWatermarkUrl(), watermarkView, watermarkWidth, watermarkHeight);
            } else {
                if (video.isImmersive()) {
                    watermarkView.setImageResource(2131231264);
                } else {
                    watermarkView.setImageResource(2131231263);
                }
            }
        }

        // Format 0 shrinks the watermark to 70 percent; every other format keeps full size,
        // whether or not the watermark is visible.
        if (videoSizeFormat == 0) {
            ViewUtils.setScale(watermarkView, 0.7f);
        } else {
            ViewUtils.setScale(watermarkView, 1.0f);
        }
    }

    // --- Nested classes

    public interface HomeActionListener {
    }

    /**
     * onPositionChanged is called on the poller's executor thread, not the main thread, with the
     * position in milliseconds rounded to 20 ms steps.
     */
    public interface PlayerTimelineListener {
        void onPositionChanged(long position);
    }

    /**
     * Holds the player and listener weakly, so a running poll never keeps either alive; once the
     * player is collected, each later run does nothing.
     */
    public static class PositionPoller implements Runnable {
        public final WeakReference<l1> playerRef;
        public final WeakReference<PlayerTimelineListener> listenerRef;
        /**
         * Starts at -1 so the first non-negative rounded position is always reported; after that
         * only changes are passed on.
         */
        public long lastPosition = -1;
        public final Handler mainHandler;

        public PositionPoller(l1 player, PlayerTimelineListener listener) {
            playerRef = new WeakReference<>(player);
            listenerRef = new WeakReference<>(listener);
            mainHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            l1 player = playerRef.get();
            PlayerTimelineListener listener = listenerRef.get();

            if (player != null) {
                try {
                    h.a.h0.a position = new h.a.h0.a();

                    // read position in main thread
                    mainHandler.post(new PositionRequest(position, player));

                    // The poller thread waits in get until the main-thread request completes, and
                    // the fixed-rate schedule starts no new run while this one is still waiting.
                    long ms = (Long) position.get();
                    float seconds = ms / 1000.0f;

                    // rounded to 50 fps
                    long posRounded = (long)(Math.round(seconds*50) / 50.0f * 1000);
                    // Negative rounded positions are never reported, and an unchanged position
                    // sends no callback even though polls run every 10 ms.
                    if (posRounded >= 0 && lastPosition != posRounded) {
                        lastPosition = posRounded;

                        if (listener != null) {
                            listener.onPositionChanged(posRounded);
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final class PlayerListener implements l1.e_2 {
        @Override
        public void D(boolean playWhenReady, int playbackState) {
            a.d.a("On player state changed %d", playbackState);

            // playback states: 2 buffering, 3 ready, 4 ended
            if (playbackState == 3) {
                startPositionUpdates();

                if (showCaseMode) {
                    setBufferingVisible(false);
                } else {
                    loadingLayout.setVisibility(GONE);
                    dimView.setVisibility(GONE);

                    // The default format 2 keeps the controller hidden when playback becomes
                    // ready; the ended state below still offers it through showControllerIfNeeded.
                    if (videoSizeFormat != 2) {
                        showControllerIfNeeded();
                    }
                }

                // When ready but not playing, the pause overlay is left as it is and the rating
                // badge is hidden.
                if (playWhenReady) {
                    updatePauseOverlay();
                } else {
                    if (ratingView != null) {
                        ratingView.setRatingVisible(false);
                    }
                }
            } else if (playbackState == 4) {
                showControllerIfNeeded();
                stopPositionUpdates();
            } else {
                // All states other than ready and ended bring up the loading screen, except with
                // showLoadingOnIdle or for active linear content.
                if (!showLoadingOnIdle && !isLinearContent()) {
                    showLoading();
                }
            }

            // With buffering enabled this runs after the state branches, so it can hide an
            // indicator that showLoading just showed in showcase mode for a non-buffering state.
            if (bufferingEnabled)
                setBufferingVisible(playbackState == 2);
        }

        @Override
        public void o(PlaybackException error) {
            a.d.d(error, "onPlayerError");
        }

        @Override
        public void c(b0 videoSize) {
            // A b of 0 would divide by zero, so the ratio falls back to 1.
            float aspectRatio = videoSize.b == 0 ? 1 : (videoSize.a * videoSize.d) / videoSize.b;
            contentLayout.setAspectRatio(aspectRatio);
        }

        @Override
        public void l(boolean isLoading) {
            a.d.a("OnLoading changed %b", isLoading);
        }

        /**
         * Hands the rating view the current video and format before showing it, then hides the
         * shutter so the picture underneath is visible.
         */
        @Override
        public void J() {
                        if (ratingView != null) {
                                ratingView.video = video;
                                ratingView.videoSizeFormat = videoSizeFormat;
                                ratingView.setRatingVisible(true);
                        }

            if (shutterView != null) {
                shutterView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Shows the shutter again whenever this callback arrives while a player is bound.
         */
        @Override
        public void X(f.h.b.b.l2.s0 trackGroups, l_2 trackSelections) {
            if (player != null && shutterView != null) {
                shutterView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Cues go straight to the subtitle view when the layout provides one; otherwise they are
         * dropped.
         */
        @Override
        public void M(List<f.h.b.b.m2.b> cues) {
            if (subtitleView != null) {
                subtitleView.setCues(cues);
            }
        }
    }
}
