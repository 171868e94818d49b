/*
 * Shows a splash screen while app start-up completes, records any incoming deep link, then chooses
 * between a launch screen and the main screen. On a cold start onCreate binds
 * InitializationService; onServiceConnected submits the initialization task, and
 * onInitializationFinished unbinds and asks the config manager to load the initial config. When
 * the app is already initialized, onCreate prepares local data and requests the config itself. The
 * resulting InitialConfigEvent reaches onInitialConfigLoaded, which runs either
 * LaunchScreenRunnable or openMainActivity. The initialized and serviceBound flags are shared
 * between the service callback path and the lifecycle methods.
 */
package com.prinorix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prinorix.app.App;
import com.prinorix.init.InitializationService;
import com.sydevan.tv.R;

import app.common.events.InitialConfigEvent;
import app.common.events.SplashClosedEvent;
import app.common.managers.LaunchScreenConfig;
import app.common.managers.PermissionMapper;
import app.common.managers.device.DeviceHelper;
import app.common.managers.routing.DeepLinkRouter;
import app.common.prefs.ContextMapType;
import app.common.prefs.Preferences;
import app.common.startup.InitializationTask;
import app.common.ui.BaseActivity;
import app.common.ui.LaunchScreenRunnable;
import app.common.ui.SplashKeepCondition;

import f.o.a.a.i_2;

import h.a.j0.d0;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import o.b.a.l_2;

import p.a.a;

/**
 * A simple splash activity that runs some initialization service
 * and then redirects the user to the main activity
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity implements ServiceConnection,
        InitializationService.Listener {

    /**
     * keeps track whether data initialization is complete
     */
    public final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * keeps track whether the initialization service is still bound, so it is unbound only once
     */
    public final AtomicBoolean serviceBound = new AtomicBoolean();
    /**
     * keeps track whether the main screen has already launched
     */
    public boolean mainLaunched;
    /**
     * Read from the "restart" extra in onCreate; when true, the main activity is started with
     * FLAG_ACTIVITY_CLEAR_TOP in addition to FLAG_ACTIVITY_NEW_TASK.
     */
    public boolean restartRequested = false;
    public e.h.j.c initializer;
    public ImageView splashImage;
    public ProgressBar progressBar;
    public boolean hasDeepLink = false;

    /**
     * Returns false and starts nothing when the activity is null.
     */
    public static boolean launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SplashActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public void onInitializationFinished() {
        a.d.f("initialization finished");
        // Marked before the config load is requested, so the openMainActivity call that follows
        // the config event finds initialization complete.
        initialized.set(true);
        // getAndSet lets exactly one of this method and onDestroy unbind, whichever runs first.
        if (serviceBound.getAndSet(false)) unbindService(this);

        App.instance.services.getConfigManager().loadInitialConfig();
    }

    /**
     * Launch the main activity
     */
    public final void openMainActivity() {
        a.d.a("openMainActivity");

        // Only the main screen is started when the splash was opened from a launcher category,
        // carries a data URI, runs on a device for which DeviceHelper requests the TCL channel, or
        // has the Amazon DIAL URL extra.
        hasDeepLink = false;
        Boolean isTCL = DeviceHelper.getInstance().shouldLaunchTCLChannel();

        if ((getIntent().getCategories() != null && (getIntent().getCategories().contains("android.intent.category.LAUNCHER") || getIntent().getCategories().contains("android.intent.category.LEANBACK_LAUNCHER")) || getIntent().getData() != null) || isTCL || (getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.amazon.extra.DIAL_ADDITIONAL_DATA_URL"))) {
            // While initialization is unfinished nothing happens and the splash stays open;
            // mainLaunched is reset in onResume, so a splash that comes back to the foreground can
            // launch again.
            if (!mainLaunched && initialized.get()) { // make sure we launch only once
                Intent launch = new Intent(getApplicationContext(), CODESMainActivity.class);
                launch.setFlags(restartRequested ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(launch);
                mainLaunched = true;
                finish();
            }
        } else {
            // A splash opened any other way closes without starting the main screen, after passing
            // on a SplashClosedEvent.
            o.b.a.c.b().g(new SplashClosedEvent());
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializer = new e.h.j.c(this, null);
        initializer.a_4.a();
        setContentView(R.layout.activity_splash);

        initializer.a_4.b(SplashKeepCondition.INSTANCE);

        splashImage = findViewById(R.id.iv_splash);
        splashImage.setImageResource(2131231402);
        splashImage.setBackgroundColor(0xff000000);

        progressBar = findViewById(R.id.progress);
        if (progressBar != null) {
            // LightingColorFilter multiplies each RGB channel by the mul colour and then adds the
            // add colour; a mul of 0xFF000000 zeroes every channel and an add of 0x00FFFFFF fills
            // them, so the spinner is drawn white with its alpha kept.
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0x00FFFFFF));
        }

        if (!o.b.a.c.b().f(this))
            o.b.a.c.b().k(this);

        restartRequested = getIntent().getBooleanExtra("restart", false);

        // The intent's data URI is preferred; the "redirect" extra is parsed as a URI only when
        // there is no data.
        Uri link = getIntent().getData();
        if (link == null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("redirect")) {
            link = Uri.parse(getIntent().getExtras().getString("redirect"));
        }
        a.d.a("checkRoutingLink %s", link);

        // Links containing "af_deeplink" are skipped entirely: no pending link is stored and the
        // splash image is kept.
        if (link != null && !link.toString().contains("af_deeplink")) {
            ((ImageView) findViewById(R.id.iv_splash)).setImageResource(R.drawable.empty);
            String path = link.toString();
            String prefix = App.instance.services.getConfigManager().getConfig().getLinks().getDeepLinkPrefix();
            if (prefix != null)
                path = path.replace(App.instance.services.getConfigManager().getConfig().getLinks().getDeepLinkPrefix(), "");
            try {
                // Decoding turns escapes such as "%2F" into "/" and "+" into a space; UTF-8 is
                // supported on every Java platform, so the empty-path fallback only guards the
                // checked exception.
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
                path = "";
            }
            // A partner tag after the route is split off, e.g. "game/12&partner=abc" stores
            // partner "abc" and keeps path "game/12"; with several tags only the text between the
            // first and second is used.
            if (path != null && path.indexOf("&partner=") > -1) {
                String[] params = path.split("&partner=");
                if (params != null && params.length > 1) {
                    if (App.instance != null) {
                        App.instance.partner = params[1];
                    }
                    path = params[0];
                }
            }

            if (path != null && !path.equalsIgnoreCase("section://0")) {
                hasDeepLink = true;
            }

            DeepLinkRouter.setPendingLink(path);
        }
        if (!App.instance.initialized.get()) {
            Intent serviceIntent = new Intent(this, InitializationService.class);
            initialized.set(false);
            // Flagged before binding so onDestroy unbinds even when the connection callback never
            // arrives.
            serviceBound.set(true);
            bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        } else {
            // Already-initialized path: local caches and content are prepared here on the calling
            // thread instead of in the service, and the flag is set before the config request for
            // the same reason as in onInitializationFinished.
            App.instance.services.cache.init();
            App.instance.services.localContent.cleanupLocalContent();
            initialized.set(true);
            App.instance.services.getConfigManager().loadInitialConfig();
        }
    }

    @l_2
    public void onInitialConfigLoaded(final InitialConfigEvent event) {
        // Without a config the main screen opens without the one-second delay used below; posting
        // still runs it after the current event handling returns.
        if (event.config == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                openMainActivity();
            }, 0);
        } else {

            HashMap<String, Object> properties = LaunchScreenConfig.getProperties();
            // The launch screen is considered only when LaunchScreenConfig has properties; the
            // checks below can each veto it.
            boolean shouldLaunch = properties != null && !properties.isEmpty();
            if (shouldLaunch) {
                if (properties.containsKey("bypass_permissions")) {
                    // The "bypass_permissions" names are mapped through PermissionMapper, and
                    // holding any one of them skips the launch screen.
                    if (App.instance.services.getPermissions().hasAny((Set) i_2.h0((ArrayList<String>) properties.get("bypass_permissions"))
                            .E(PermissionMapper.INSTANCE)
                            .f(d0.d())))
                        shouldLaunch = false;
                }

                boolean isFirstLaunch = Preferences.isFirstLaunch();

                if (properties.containsKey("first_launch")) {
                    // A "first_launch" value of "0" keeps the launch screen away on the app's
                    // first launch.
                    if (properties.get("first_launch").equals("0") && isFirstLaunch)
                        shouldLaunch = false;
                }

                // A "context" key limits how often the launch screen appears for that context, at
                // most "iterations" times (default 1), with counts kept as a JSON map in the
                // "launchScreen_context" preference.
                if (properties.containsKey("context")) {
                    int iterations = 1;

                    if (properties.containsKey("iterations"))
                        iterations = Integer.parseInt(properties.get("iterations").toString());

                    String cotext = properties.get("context").toString();
                    Map contextMap = new HashMap();
                    String json = Preferences.getPrefs().getString("launchScreen_context", "{}");

                    f.h.e.k_2 gson = Preferences.gson;
                    contextMap = (Map) gson.e(json, new ContextMapType().b);

                    // A missing or empty stored map starts a fresh count.
                    if (contextMap == null || contextMap.isEmpty())
                        contextMap = new HashMap();

                    int launches = 1;

                    // count this launch while the context is below its iteration limit
                    if (contextMap.containsKey(cotext)) {
                        // Example with iterations 3: a stored count of "2" becomes 3 and the
                        // screen is shown; next time 3 is not below 3, so it is vetoed. A context
                        // not yet in the map is shown and stored as 1.
                        launches = Integer.parseInt(contextMap.get(cotext).toString());
                        if (launches < iterations)
                            launches++;
                        else
                            shouldLaunch = false;
                    }

                    // The count is saved only when the screen will show, so a launch vetoed by an
                    // earlier check does not use up an iteration.
                    if (shouldLaunch) {
                        contextMap.put(cotext, String.valueOf(launches));
                        Preferences.getPrefs().edit()
                                .putString("launchScreen_context", gson.i(contextMap))
                                .apply();
                    }
                }
            }

            // A deep link always wins over the launch screen; both paths wait one second before
            // continuing.
            if (shouldLaunch && !hasDeepLink) {
                new Handler(Looper.getMainLooper()).postDelayed(new LaunchScreenRunnable(this), 1000);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    openMainActivity();
                }, 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        o.b.a.c.b().m(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        a.d.a("onResume");
        if (!o.b.a.c.b().f(this))
            o.b.a.c.b().k(this);
        // Cleared on every resume so openMainActivity may start the main screen again after the
        // user returns here.
        mainLaunched = false;
        progressBar.animate();
        // Records on the application object that the splash has been shown.
        App.instance.splashShown = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash closed before initialization finished still holds the service binding.
        if (serviceBound.getAndSet(false)) unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        a.d.f("connected to initialization service");
        InitializationService svc = ((InitializationService.LocalBinder) binder).getInitializationService();
        // Initialization runs on the service's executor, not the main thread. It later calls back
        // onInitializationFinished, which unbinds unless onDestroy already did.
        svc.executor.submit(new InitializationTask(svc, this));
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only logged; serviceBound stays set, so the binding is still released in
        // onInitializationFinished or onDestroy.
        a.d.b("lost connection to initialization service");
    }
}
