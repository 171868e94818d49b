/*
 * Connects to a device found by MultiScreenDiscoveryProvider and exchanges "command" messages with
 * it. connect reads the d0 stored as the description's device, calls j(true, ...) on the current a
 * when switching to a different device, and then launchApplication builds a new a from the static
 * applicationID and channelID. launchApplication installs connect, disconnect and error callbacks
 * that keep the connected flag and the DeviceService listener in step, registers a handler for
 * "command" events, schedules a 30 second timeout and sends an HTTP request to the channel URL.
 * sendTVCommand queues a payload for broadcast, and incoming "command" events reach the listener
 * from the latest sendTVCommand call as an AppInfo.
 */
package com.connectsdk.service;

import android.net.Uri;
import android.util.Log;

import com.connectsdk.Utility;
import com.connectsdk.core.AppInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import f.k.a.e0.e_2;
import f.k.a.f_2;
import f.n.a.a;
import f.n.a.b;
import f.n.a.c;
import f.n.a.d0;
import f.n.a.e0.d_2;
import f.n.a.h_2;
import f.n.a.i_2;
import f.n.a.l_2;
import f.n.a.n_2;
import f.n.a.v;
import f.n.a.w;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MultiScreen Service
 *
 * A class to handle available capabilities and method calls for a given device.
 */
public class MultiScreenService extends DeviceService implements Launcher {
    /**
     * Used both as the service ID of the discovery filter and as the service ID the provider
     * stamps on every description.
     */
    public static final String ID = "MultiScreen";

    private boolean isExisting = false;

    /**
     * Static, so every instance connects with the same values; they start empty and must be set
     * before launchApplication, which throws on null but accepts empty strings.
     */
    public static String applicationID = "";
    public static String channelID = "";

    private a mMultiscreenApp;
    private ServiceDescription serviceDescription;
    /**
     * Set only by updateServiceAndConnect and cleared by disconnect; each connect compares it with
     * the description's device.
     */
    private d0 service;
    /**
     * Overwritten by every sendTVCommand call, even when nothing was sent, and read by
     * onCommandListener.
     */
    private Launcher.AppInfoListener appInfoListener;

    public MultiScreenService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);

        this.serviceDescription = serviceDescription;
    }

    public static void setApplicationID(String applicationID) {
        MultiScreenService.applicationID = applicationID;
    }

    public static void setChannelID(String channelID) {
        MultiScreenService.channelID = channelID;
    }

    public static String getApplicationID() {
        return applicationID;
    }

    public static String getChannelID() {
        return channelID;
    }

    @Override
    public void updateCapabilities() {
        // All MediaPlayer capabilities plus the two launcher strings.
        List<String> capabilities = new ArrayList<String>();

        for (String capability : MediaPlayer.Capabilities) {
            capabilities.add(capability);
        }

        capabilities.add("Launcher.App.Close");
        capabilities.add("Launcher.MSF");

        setCapabilities(capabilities);
    }

    public static DiscoveryFilter discoveryFilter() {
        // Pairs ID with the DIAL multiscreen service type.
        return new DiscoveryFilter(ID, "urn:dial-multiscreen-org:service:dial:1");
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public void connect() {
        // Same device as before: relaunch only when n() returns false. Different device: when n()
        // returns true, call j(true, ...) first and switch from either callback, so an error there
        // does not block the switch. No earlier device: switch at once.
        d0 newService = (d0) serviceDescription.getDevice();
        if (service != null) {
            if (service.equals(newService)) {
                if (!mMultiscreenApp.n()) {
                    launchApplication();
                }
            } else {
                if (mMultiscreenApp != null && mMultiscreenApp.n()) {
                    mMultiscreenApp.j(true, new w<l_2>() {
                        @Override
                        public void onSuccess(l_2 response) {
                            updateServiceAndConnect(newService);
                        }

                        @Override
                        public void onError(n_2 error) {
                            Utility.e("disconnect onError: " + error.c);
                            updateServiceAndConnect(newService);
                        }
                    });
                } else {
                    updateServiceAndConnect(newService);
                }
            }
        } else {
            updateServiceAndConnect(newService);
        }
    }

    /**
     * A null device leaves service null and launches nothing, so connected stays false.
     */
    private void updateServiceAndConnect(d0 newService) {
        service = newService;
        if (service != null) {
            launchApplication();
        }
    }

    @Override
    public void disconnect() {
        // Returns at once when not connected, so a repeated disconnect notifies the listener only
        // once.
        if (!connected)
            return;

        // j is called only while isTVConnected holds; service and connected are cleared either
        // way, and because connected is false the callbacks set in launchApplication do not notify
        // the listener again if they fire afterwards.
        if (isTVConnected()) {
            mMultiscreenApp.j(true, null);
        }

        service = null;
        connected = false;

        if (mServiceReachability != null)
            mServiceReachability.stop();

        Util.runOnUI(new Runnable() {

            @Override
            public void run() {
                if (listener != null)
                    listener.onDisconnect(MultiScreenService.this, null);
            }
        });
    }

    public d0 getDevice() {
        return service;
    }

    @Override
    public Launcher getLauncher() {
        return null;
    }

    @Override
    public CapabilityPriorityLevel getLauncherCapabilityLevel() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * True only with a device, an a object and n() returning true.
     */
    public boolean isTVConnected() {
        if (service == null || mMultiscreenApp == null || !mMultiscreenApp.n())
            return false;

        return true;
    }

    /**
     * Connect to remote TV
     */
    public void launchApplication() {
        if (service == null)
            return;

        // Null IDs throw before any object is built.
        if (applicationID == null || channelID == null)
            throw new NullPointerException();

        // A new object is built on each call; switching devices goes through connect, which calls
        // j on the old one first.
        mMultiscreenApp = new a(service, Uri.parse(applicationID), channelID, null);
        // ping interval in milliseconds
        mMultiscreenApp.l.a_4 = 20000;
        if (mMultiscreenApp.g()) {
            mMultiscreenApp.l.b();
        }

        // connected is set before reportConnected, so isConnected already returns true when
        // listeners are called.
        mMultiscreenApp.p = new h_2.h_3() {
            @Override
            public void onConnect(l_2 respond) {
                connected = true;
                reportConnected(true);
            }
        };
        mMultiscreenApp.f_4 = new h_2.i_2() {
            @Override
            public void onDisconnect(l_2 respond) {
                // A null response is ignored; otherwise the listener is told only when connected
                // goes from true to false, so a disconnect after an error or after disconnect() is
                // not reported twice.
                if (null != respond) {
                    if (connected) {
                        Util.runOnUI(new Runnable() {

                            @Override
                            public void run() {
                                if (getListener() != null)
                                    getListener().onDisconnect(MultiScreenService.this, null);
                            }
                        });
                    }
                    connected = false;
                }
            }
        };

        // Same true-to-false rule as the disconnect callback, so an error followed by a disconnect
        // yields a single onDisconnect.
        mMultiscreenApp.g = new h_2.j_2() {
            @Override
            public void onError(n_2 error) {
                Log.e("CONNECTSDK", "setOnErrorListener: " + error.toString());
                if (connected) {
                    Util.runOnUI(new Runnable() {

                        @Override
                        public void run() {
                            if (getListener() != null)
                                getListener().onDisconnect(MultiScreenService.this, null);
                        }
                    });
                }
                connected = false;
            }
        };

        // register the listener for "command" events
        List<h_2.k_2> commandListeners = mMultiscreenApp.h.get("command");
        // The "command" list is created when absent; since a new a is built on each call,
        // onCommandListener is added once per object.
        if (commandListeners == null) {
            commandListeners = new CopyOnWriteArrayList<>();
            mMultiscreenApp.h.put("command", commandListeners);
        }
        commandListeners.add(onCommandListener);

        // Success is ignored and errors are only logged here; listeners hear of failures through
        // the error callback above.
        w<l_2> connectListener = new w<l_2>() {

            @Override
            public void onSuccess(l_2 object) {
            }

            @Override
            public void onError(n_2 error) {
                Log.e("CONNECTSDK", "connect onError: " + error.toString());
            }
        };

        // A single-thread scheduler using d_2.b as its thread factory, shared by b, c and the
        // timeout task.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1, d_2.b);
        b resultCallback = new b(mMultiscreenApp, connectListener, executor);
        c connectCallback = new c(mMultiscreenApp, connectListener, resultCallback, executor);
        // give up on the connection after 30 seconds
        executor.schedule(new f.n.a.d_2(mMultiscreenApp, connectCallback, resultCallback), 30000, TimeUnit.MILLISECONDS);
        // The id from c() is registered with connectCallback through i, then passed either to d
        // with an "Already Connected" error when g() returns true, or to i_2 for the request.
        String callbackId = mMultiscreenApp.c();
        mMultiscreenApp.i(callbackId, connectCallback);
        if (mMultiscreenApp.g()) {
            mMultiscreenApp.d(callbackId, n_2.c("Already Connected"));
        } else {
            i_2 responseCallback = new i_2(mMultiscreenApp, callbackId, connectCallback);
            String channelUrl = mMultiscreenApp.a_4.e.buildUpon().appendPath("channels").appendPath(mMultiscreenApp.c).build()
                    .toString();
            // Created with f_2.e on first use and reused for all later requests.
            if (f.k.a.e0.a.c == null) {
                f.k.a.e0.a.c = new f.k.a.e0.a(f_2.e);
            }
            f.k.a.e0.a httpClient = f.k.a.e0.a.c;
            f.k.a.e0.h_2 request = new e_2(channelUrl.replace("ws://", "http://").replace("wss://", "https://"));
            // 30000, the same number as the delay of the scheduled task above.
            request.f_4 = 30000;
            httpClient.h(request, null, responseCallback);
        }
    }

    @Override
    public void getAppList(AppListListener listener) {

    }

    @Override
    public ServiceSubscription<AppInfoListener> subscribeRunningApp(AppInfoListener listener) {
        return null;
    }

    @Override
    public void getAppState(LaunchSession launchSession, AppStateListener listener) {

    }

    @Override
    public void getRunningApp(AppInfoListener listener) {

    }

    @Override
    public ServiceSubscription<AppStateListener> subscribeAppState(LaunchSession launchSession, AppStateListener listener) {
        return null;
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {

    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, AppLaunchListener listener) {

    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener) {

    }

    @Override
    public void closeApp(LaunchSession launchSession, ResponseListener<Object> listener) {

    }

    @Override
    public void launchBrowser(String url, AppLaunchListener listener) {

    }

    @Override
    public void launchYouTube(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchYouTube(String contentId, float startTime, AppLaunchListener listener) {

    }

    @Override
    public void launchHulu(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchNetflix(String contentId, AppLaunchListener listener) {

    }

    @Override
    public void launchAppStore(String appId, AppLaunchListener listener) {

    }

    public void sendTVCommand(Object jsonObject, AppInfoListener appInfoListener) {
        // Nothing is queued unless n() returns true; h receives "ms.channel.emit", "command", the
        // payload and "broadcast", and its result goes through l0 to form the queued string.
        if (mMultiscreenApp != null && mMultiscreenApp.n()) {
            h_2.l_2 priority = h_2.l_2.Low;
            String command = f.o.a.a.i_2.l0(mMultiscreenApp.h("ms.channel.emit", "command", jsonObject, "broadcast"));
            // When g() returns false, d gets a null id and a "Not Connected" error in place of the
            // message.
            if (!mMultiscreenApp.g()) {
                mMultiscreenApp.d(null, n_2.c("Not Connected"));
            } else {
                // The message has Low priority and null for its last two arguments, and is passed
                // to m.a.
                h_2.e_2 message = mMultiscreenApp.new e_2(priority, command, null, null);
                mMultiscreenApp.m.a(message);
            }
        }

        // Stored even when nothing was sent, so replies to an earlier command go to the latest
        // listener.
        this.appInfoListener = appInfoListener;
    }

    private h_2.k_2 onCommandListener = new h_2.k_2() {

        @Override
        public void onMessage(v event) {
            try {
                // Events without data are skipped without calling the listener.
                if (event != null && event.c != null) {
                    JSONObject jsonObject = new JSONObject(event.c.toString());
                    // Id and name are the fixed strings "id" and "name"; the listener must read
                    // the parsed JSON from the raw data.
                    AppInfo appInfo = new AppInfo() {{
                        setId("id");
                        setName("name");
                        setRawData(jsonObject);
                    }};
                    Util.postSuccess(appInfoListener, appInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure reaches the same listener as an error with code 0 and the
                // parser's message.
                Util.postError(appInfoListener, new ServiceCommandError(0, e.getMessage(), null));
            }
        }
    };
}
