/*
 * Hosts a web game passed as the "param_game" extra in a GameWebView that is scaled and centred to
 * fit the screen, optionally showing ads before play. onCreate configures and sizes the view, then
 * either requests ads for games flagged as from ads or applies the game's orientation. Non-ad
 * games load in onResume, while ad games load in onAdShown. onPause swaps the page out,
 * onBackPressed reports play time, and onDestroy blanks the view and clears the ad listener and
 * the tracked current game. Ad results flow back through onActivityResult into the AdManager,
 * which calls the Listener methods here.
 */
package com.prinorix.ui.game;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prinorix.app.App;
import com.prinorix.ui.video.AdsActivity;
import com.prinorix.ui.view.custom.GameWebView;
import com.sydevan.tv.R;

import app.common.core.AdSettings;
import app.common.managers.AdManager;
import app.common.managers.util.FileUtils;
import app.common.model.Content;
import app.common.model.Game;
import app.common.model.ads.Ad;
import app.common.ui.BaseActivity;
import app.common.ui.game.DoneClickListener;

import java.util.ArrayList;
import java.util.List;

import p.a.a;

/**
 * Launch a seamless Webview with a Game
 */
public class GameActivity extends BaseActivity implements AdManager.Listener {

    public final AdManager adManager = App.instance.services.getAdManager();
    public Game game;
    /**
     * Wall-clock time in milliseconds when the game last started loading; 0 means no timed
     * session, and onBackPressed resets it.
     */
    public long startTime;
    public GameWebView webView;
    public boolean fromAds;
    public Uri gameUri;

    /**
     * A purely numeric last path segment of the URL overrides the requested value, e.g.
     * ".../play/0" gives portrait even when "1" was requested. 1 selects sensor landscape, 0
     * sensor portrait, and any other value leaves the orientation unchanged.
     */
    public final void setOrientation(Uri gameUri, String requestedOrientation) {
        a.d.a("setOrientation: " + requestedOrientation + " " + gameUri);
        int orientation = -1;
        String lastPathSegment = gameUri.getLastPathSegment();
        if (lastPathSegment != null && TextUtils.isDigitsOnly(lastPathSegment)) {
            orientation = Integer.parseInt(lastPathSegment);
        } else if (TextUtils.isDigitsOnly(requestedOrientation)) {
            orientation = Integer.parseInt(requestedOrientation);
        } else a.d.j("Wrong requested orientation %s", requestedOrientation);

        switch (orientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                break;
        }
    }

    /**
     * Prepare UI and load
     */
    public final void startGame() {
        a.d.a("startGame");

        // Loading is skipped when there is no view, for example once onDestroy has cleared it.
        if (webView != null) {

            webView.loadUrl(gameUri.toString());

            startTime = System.currentTimeMillis();
            // The com.prinorix.radio INTERRUPTED broadcast is sent each time a game starts
            // loading.
            sendBroadcast(new Intent("com.prinorix.radio.RadioSettings.INTERRUPTED"));
        }
    }

    @Override
    public void onClickUrlResult(Intent data) {
        String clickUrl = data.getStringExtra("click_url");
        Intent i = new Intent();
        i.putExtra("click_url", clickUrl);
        setResult(1, i);
        finish();
    }

    @Override
    public void showAds(boolean isBanner, List<Ad> listAds) {
        Content gameItem = game;
        String category = getIntent().getStringExtra("category");

        // AdsActivity is started with request code 101; its result returns through
        // onActivityResult to the AdManager. The list must be an ArrayList, or the cast throws.
        Intent intent = new Intent(this, AdsActivity.class);
        intent.putExtra("isFromGame", true);
        intent.putExtra("param_list_ads", (ArrayList<Ad>) listAds);
        if (gameItem != null) {
            intent.putExtra("content", gameItem);
            intent.putExtra("id", gameItem.getId());
            intent.putExtra("category", category);

        }
        startActivityForResult(intent, 101);
    }

    @Override
    public void onAdsFetched(List<Ad> listAds) {

    }

    @Override
    public void onAdsPrepared(List<Ad> listAds) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        GameExitHandler.handle();
        if (game != null) {
            long curTimeMillis = System.currentTimeMillis();

            int duration = 0;
            if (startTime > 0) {
                // The cast applies before the division, e.g. 20,500 ms gives 20 s; sessions longer
                // than 15 s are reported, so exactly 15 s is not.
                duration = (int) (curTimeMillis - startTime) / 1000;
            }

            if (duration > 15) {
                if (App.instance.services != null && App.instance.services.api != null && App.instance.services.api.isReady()) {
                    App.instance.services.api.incrementGameViews(game, duration);
                }
            }
            startTime = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // launch the activity with a configuration; without a game the screen closes at once
        if (null == (this.game = (Game) getIntent().getSerializableExtra("param_game"))) {
            onBackPressed();
            finish();
            return;
        }

        // Cleared again in onDestroy.
        App.instance.services.getGameTracker().setCurrentGame(game);

        // A game without a URL gets a local asset page instead, so Uri.parse always receives a
        // string.
        gameUri = Uri.parse(game.getUrl() == null ? "file:///android_asset/html/nonexistent.html" : game.getUrl());
        fromAds = game.isFromAds();

        // A missing orientation defaults to "1", which the sizing and setOrientation treat as
        // landscape.
        if (game.getOrientation() == null) {
            game.setOrientation("1"); // Force Landscape
        }

        setContentView(R.layout.activity_game);

        ImageView done = findViewById(R.id.btnDone);
        done.setOnClickListener(new DoneClickListener(this));

        done.setImageResource(2131230931);

        webView = findViewById(R.id.game_view);
        setUpWebView();

        // Width and height default independently: orientation "0" gives 320x480, anything else
        // 480x320, while an explicit value from the game replaces only its own side.
        String width = "320";
        if (game.getWidth() != null) {
            width = game.getWidth();
        } else if ("0".equals(game.getOrientation())) {
            width = "320";
        } else {
            width = "480";
        }

        String height = "320";
        if (game.getHeight() != null) {
            height = game.getHeight();
        } else if ("0".equals(game.getOrientation())) {
            height = "480";
        } else {
            height = "320";
        }

        a.d.a("Width: %s", width);
        a.d.a("Height: %s", height);

        Display display = getWindowManager().getDefaultDisplay();

        int fullWidth = 0;
        int fullHeight = 0;

        // fullWidth is the display's x size read after requesting portrait and fullHeight the x
        // size read after requesting landscape; when both match, fullHeight falls back to the y
        // size.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Point ptPort = new Point();
        display.getSize(ptPort);
        fullWidth = ptPort.x;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Point ptLand = new Point();
        display.getSize(ptLand);
        fullHeight = ptLand.x;

        if (fullWidth == fullHeight) { //under the assumption y is smaller
            Point ptLand2point = new Point();
            display.getSize(ptLand2point);
            fullHeight = ptLand2point.y;
        }

        a.d.a("Original Full W: " + fullWidth + " H: " + fullHeight);

        // A width of "0" skips scaling and margins, leaving the view at its layout size.
        if (!width.equals("0")) {
            int buffer_x = 50;
            // Converts 50 dp to pixels with rounding, e.g. density 2.0 gives 100.5, truncated to
            // 100.
            buffer_x = (int) (buffer_x * Resources.getSystem().getDisplayMetrics().density + 0.5);

            float tempUsableWidth = (float) Math.min(fullWidth, fullHeight);
            float tempUsableHeight = (float) Math.max(fullWidth, fullHeight);

            // Portrait games fit the short side as width; orientation "1" swaps so the long side
            // is the width.
            if ("1".equals(game.getOrientation())) {
                tempUsableWidth = (float) Math.max(fullWidth, fullHeight);
                tempUsableHeight = (float) Math.min(fullWidth, fullHeight);
            }

            int statusH = 0;
            int statusBarID = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarID > 0) {
                statusH = getResources().getDimensionPixelSize(statusBarID);
            }
            a.d.a("Status H: %s", statusH);

            // Height loses the button buffer and the status bar height, when the platform defines
            // one.
            tempUsableHeight = tempUsableHeight - buffer_x - statusH;

            a.d.a("Usable Width: " + tempUsableWidth + " Height: " + tempUsableHeight);

            float scaleW = 0;
            float scaleH = 0;
            // A dimension of 0 or less leaves its scale at 0, so the minimum below becomes 0.
            if (Float.parseFloat(width) > 0) {
                scaleW = tempUsableWidth / Float.parseFloat(width);
            }
            if (Float.parseFloat(height) > 0) {
                scaleH = tempUsableHeight / Float.parseFloat(height);
            }
            // Example: usable 1920x932 and a 480x320 game give scaleW 4 and scaleH 2.9125, so the
            // game is drawn at 1398x932 with 261 px side margins, 0 px top and bottom margins and
            // an initial scale of 291 percent.
            float scale = Math.min(scaleW, scaleH);

            float finalWidth = Float.parseFloat(width) * scale;
            float finalHeight = Float.parseFloat(height) * scale;
            a.d.a("Final W: " + finalWidth + " H: " + finalHeight);
            a.d.a("True W: " + tempUsableWidth + " H: " + tempUsableHeight);

            int finalWidth_x = (int) ((tempUsableWidth - finalWidth) * 0.5);
            int finalHeight_y = (int) ((tempUsableHeight - finalHeight) * 0.5);

            a.d.a("Scale: %s", scale);
            a.d.a("Padding W: " + finalWidth_x + " H: " + finalHeight_y);

            webView.setInitialScale((int) (scale * 100));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
            params.setMargins(finalWidth_x, finalHeight_y, finalWidth_x, finalHeight_y);
            webView.setLayoutParams(params);
        }

        // Games flagged as from ads wait for an ad; their orientation and loading happen in
        // onAdShown.
        if (fromAds) {
            Integer adsOrientation = AdSettings.orientation;

            adManager.requestAds(this, false);
        } else {
            setOrientation(gameUri, game.getOrientation());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Blanking the page stops scripts and audio before the view reference is dropped. There is
        // no view when onCreate finished early for a missing game.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView = null;
        }

        // Stops the AdManager, which is shared through App services, from calling back into this
        // finished activity.
        adManager.setListener(null);

        App.instance.services.getGameTracker().setCurrentGame(null);
    }

    /**
     * Enable and setup the webView
     */
    private void setUpWebView() {
        a.d.a("setUpWebView");

        GameWebView webView = this.webView;
        if (webView != null) {
            // Transparent background, no scrollbars and no overscroll so only the game content is
            // visible inside its margins.
            webView.setBackgroundColor(0x00000000);
            webView.setFocusable(false);

            webView.setHorizontalScrollBarEnabled(false);
            webView.setHorizontalScrollbarOverlay(false);

            webView.setVerticalScrollBarEnabled(false);
            webView.setVerticalScrollbarOverlay(false);

            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            // Overview mode with a wide viewport fits the page to the view, and zoom stays enabled
            // without on-screen controls so setInitialScale can apply.
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            settings.setDomStorageEnabled(true);

            settings.setDatabaseEnabled(true);

            // The application cache lives in a "gameWebView/cache" directory resolved by FileUtils
            // under the application context.
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(FileUtils.getDir(webView.getContext().getApplicationContext(),
                    "gameWebView/cache").getAbsolutePath());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen swaps in a local page to stop the game; onResume reloads gameUri for
        // non-ad games, so play restarts from the beginning.
        webView.loadUrl("file:///android_asset/html/nonexistent.html");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ad games are not started here; onAdShown starts them.
        if (fromAds) {
            Integer adsOrientation = AdSettings.orientation;
        } else {
            startGame();
        }
    }

    @Override
    public void onAdFailed() {
        // A failed ad is passed back to the AdManager as result -1.
        adManager.continueAfterAd(-1);
    }

    @Override
    public void onAdsClosed() {

    }

    @Override
    public void onAdShown() {
        // Orientation is applied after any ad is shown, but only games flagged as from ads start
        // loading here.
        if (gameUri != null && game != null) {
            setOrientation(gameUri, game.getOrientation());
            if (fromAds) {
                Integer adsOrientation = AdSettings.orientation;

                startGame();
            }
        }
    }

    @Override
    public void onAdDismissed() {
        // Dismissing the ad is handled like a back press: the session is reported, and the
        // activity is not closed here.
        onBackPressed();
    }

    @Override
    public void onNoAds() {

    }

}
