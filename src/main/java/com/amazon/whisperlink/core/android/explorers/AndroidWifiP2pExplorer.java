/*
 * Publishes local services and discovers remote ones as DNS-SD records over Wi-Fi P2P, using the
 * manager and channel held by the connection manager of the "wfd" external channel. start
 * registers the DNS-SD response listeners and a connection listener, then announces each public
 * local service as a local service record. search replaces the single outstanding service request
 * and starts service discovery. TXT records of the explorer's service type become a Device and
 * Description on a small executor, and both are reported to the DescriptionProvider. Each peer
 * list update is compared with the previously seen MAC addresses to report lost devices. Most
 * entry points do nothing until started is set, and P2P calls are skipped whenever the pair is
 * invalid.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.DnsSdServiceResponseListener;
import android.net.wifi.p2p.WifiP2pManager.DnsSdTxtRecordListener;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;

import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.port.android.transport.TWFDSocketFactory;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager.WifiDirectPair;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.TaskExecutor.Task;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;

/**
 * provider, discoveryStore and serviceRequest are set during start and later read by the
 * listeners; the synchronized lifecycle methods serialize on this instance.
 */
public class AndroidWifiP2pExplorer implements Explorer {

    private final static String TAG = "AndroidWifiP2pExplorer";

    // Maximum number of executor threads to spin up for executing explorer
    // tasks
    private final static int MAX_EXECUTOR_THREADS = 3;
    // Time to wait to gracefully shutdown the executor.
    private final static long TIMEOUT_BEFORE_FORCE = 2000;
    /**
     * The hard upper bound passed to executor.shutDown in stop, together with TIMEOUT_BEFORE_FORCE
     * as the graceful part.
     */
    private final static long TOTAL_TIMEOUT = 5000;

    private WifiDirectConnectionManager connectionManager;
    /**
     * The single DNS-SD request currently registered; search removes it before adding a fresh one,
     * and stop removes it as well.
     */
    private WifiP2pDnsSdServiceRequest serviceRequest;
    /**
     * MAC addresses from the latest peer list. It is guarded by its own monitor rather than this,
     * because peer tasks run on executor threads.
     */
    private Set<String> discoveredMacAddrs;
    private TaskExecutor executor;
    private DiscoveryStore discoveryStore;
    private DescriptionProvider provider;
    private boolean started;
    /**
     * Last connection state seen; a change to false triggers a new search in the connection
     * listener.
     */
    private boolean connected;

    // MDNS record limitations in wifi direct discovery
    private static final int MAX_FRIENDLY_NAME_SIZE = 20;

    public AndroidWifiP2pExplorer() {
        // Throws RuntimeException when no "wfd" channel exists. Otherwise it captures the current
        // connection state, so the first connected() callback acts only on a real change. The
        // executor is created here but gets its threads only in start.
        TWFDSocketFactory factory = (TWFDSocketFactory) PlatformCoreManager
                .getPlatform().getExternalChannel("wfd");
        Log.debug(TAG, "wfd factory=" + factory);
        if (factory == null) {
            throw new RuntimeException("Wifi direct channel not setup.");
        }
        this.connectionManager = factory.getCommunicationManager();
        this.connected = this.connectionManager.isConnected();
        this.discoveredMacAddrs = new HashSet<String>();
        this.executor = new TaskExecutor(TAG);
        this.started = false;
        Log.debug(TAG, "wfd connected? =" + connected);
    }

    /**
     * Looks up a non-public setDeviceName on the manager's runtime class by reflection and invokes
     * it with the channel, the local friendly name and a logging listener; every reflection
     * exception is logged and swallowed.
     */
    private void setDeviceName(WifiP2pManager manager,
            Channel channel) {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        Class<? extends WifiP2pManager> wifiManagerClass = manager.getClass();
        Method method;
        try {
            method = wifiManagerClass.getDeclaredMethod("setDeviceName");
            method.setAccessible(true);
            method.invoke(manager, channel,
                    localDevice.getFriendlyName(),
                    new EmptyActionListener("Success in setting device name",
                            "Fail to set device name"));
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Fail to set device name", e);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "Fail to set device name", e);
        } catch (InvocationTargetException e) {
            Log.error(TAG, "Fail to set device name", e);
        } catch (SecurityException e) {
            Log.error(TAG, "Fail to set device name", e);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "Fail to set device name", e);
        }

    }

    /**
     * Builds the TXT record for one local service, with the service's sid as the instance name.
     * removeDiscoveryRecord rebuilds the record from the same description to name the record it
     * removes.
     */
    private WifiP2pDnsSdServiceInfo createServiceInfo(Description description) {
        final Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        Map<String, String> fields = new HashMap<String, String>(6);
        int len = localDevice.getFriendlyName().length();
        // Truncates long names: a 25-character friendly name gives len 20 and substring(0, 20),
        // while an 8-character name is kept whole.
        len = len > MAX_FRIENDLY_NAME_SIZE ? MAX_FRIENDLY_NAME_SIZE : len;
        fields.put("n", localDevice.getFriendlyName().substring(0, len));
        fields.put("u", localDevice.getUuid());
        fields.put("t", String.valueOf(localDevice.getDeviceType()));
        fields.put("a", String.valueOf(description.getAccessLevel()));
        fields.put("v", String.valueOf(description.getVersion()));
        fields.put("dpv",
                String.valueOf(1));
        Log.debug(TAG, "device record pairs=" + fields.values());

        return WifiP2pDnsSdServiceInfo.newInstance(description.getSid(),
                "_amzn-wplay._tcp", fields);
    }

    /**
     * Idempotent under this lock: a second call only logs. Only the first call stores the provider
     * and its discovery store, which later callbacks and onNetworkConnected reuse.
     */
    @Override
    public synchronized void start(DescriptionProvider provider,
            Registrar.Iface localRegistrar,
            ServiceUpdate serviceUpdate) {
        Log.debug(TAG, "starting AndroidWifiP2pExplorer");
        if (!started) {
            this.provider = provider;
            // Initialized before any listener is registered, since TXT-record and peer callbacks
            // queue their work on this executor.
            executor.initialize(MAX_EXECUTOR_THREADS);
            discoveryStore = provider.getDiscoveryStore();
            WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                pair.manager.setDnsSdResponseListeners(pair.channel,
                        servListener, txtListener);
            } else {
                Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair="
                        + pair);
            }
            connectionManager.addListener(mWFDListener);
            // Must be set before the announce below, because announceDiscoveryRecords and
            // addDiscoveryRecord return early while started is false.
            started = true;
            announceDiscoveryRecords(serviceUpdate);
        } else {
            Log.debug(TAG, "already started, skip");
        }
    }

    /**
     * Undoes start in reverse. Removing the connection listener first stops new peer tasks from
     * being queued. Then it clears local services, unregisters the DNS-SD listeners, removes the
     * outstanding request and shuts down the executor.
     */
    @Override
    public synchronized void stop(boolean clear) {
        if (started) {
            connectionManager.removeListener(mWFDListener);
            WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                pair.manager.clearLocalServices(pair.channel,
                        new EmptyActionListener("success, clear local services",
                                "failure, clear local services"));
                pair.manager.setDnsSdResponseListeners(pair.channel, null, null);
                if (serviceRequest != null) {
                    pair.manager.removeServiceRequest(pair.channel,
                            serviceRequest,
                            new EmptyActionListener(
                                    "success, remove service request",
                                    "failure, remove service request"));
                }
            } else {
                Log.debug(TAG,"Invalid wifi direct pair="+pair);
            }
            // Waits up to TIMEOUT_BEFORE_FORCE (2000 ms) for a graceful stop, within TOTAL_TIMEOUT
            // (5000 ms) overall.
            executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
            started = false;
        } else {
            Log.debug(TAG, "already stopped, skip");
        }
    }

    @Override
    public void makeDiscoverable() {
    }

    @Override
    public void stopDiscoverable() {
    }

    /**
     * Replaces any outstanding request instead of stacking a second one, then asks the framework
     * to discover services; results arrive later through txtListener. Does nothing before start.
     */
    @Override
    public synchronized void search(boolean onlyIfChanged) {
        if (started) {
            Log.info(TAG, "starting wifi p2p searching");
            WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                if (serviceRequest != null) {
                    pair.manager.removeServiceRequest(pair.channel,
                            serviceRequest,
                            new EmptyActionListener(
                                    "success, remove service request",
                                    "failure, remove service request"));
                }
                serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
                pair.manager.addServiceRequest(pair.channel, this.serviceRequest,
                        new EmptyActionListener(
                                "success, add service request",
                                "failure, add service request"));
                pair.manager.discoverServices(pair.channel,
                        new EmptyActionListener("success, discover services",
                                "failure, discover services"));
            } else {
                Log.debug(TAG,"Invalid wifi p2p manager or channel, wifi p2p pair="+pair);
            }
        }
    }

    /**
     * Clears every service request and reports search completion to the provider, but only when
     * the pair is valid; otherwise the provider gets no completion call.
     */
    @Override
    public synchronized void stopSearch() {
        if (started) {
            WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                pair.manager.clearServiceRequests(pair.channel,
                        new EmptyActionListener(
                                "success, clear service requests",
                                "failure, clear service requests"));
                provider.searchComplete(this);
            } else {
                Log.debug(TAG,"Invalid wifi p2p manager or channel, wifi p2p pair="+pair);
            }
        }
    }

    @Override
    public boolean isExplorerPrivate() {
        return false;
    }

    @Override
    public String getExplorerIdentifier() {
        return "wfd";
    }

    @Override
    public String[] getAssociatedTransportIdentifiers() {
        return new String[] { "wfd" };
    }

    @Override
    public boolean isDiscoverable() {
        return connectionManager.isDiscoveryStarted();
    }

    @Override
    public boolean isEnabled() {
        return connectionManager.isEnabled();
    }

    @Override
    public void clearDiscoveredCache() {
        // Uses the same monitor as the peer-list task, so a clear cannot interleave with a diff.
        synchronized (discoveredMacAddrs) {
            discoveredMacAddrs.clear();
        }
    }

    /**
     * Matches lost MAC addresses against the "wfd" route hardware address of each known device.
     * For example, if the lost set holds X and a known device's wfd route has hardwareAddr X, that
     * device is reported lost. Devices without routes, without a wfd route or with an empty
     * address are skipped, and the method returns silently when there is no registrar.
     */
    private void devicesLost(Set<String> lostDevices) {
        Log.debug(TAG, "devices lost=" + lostDevices);
        RegistrarService registrar = PlatformCoreManager.getPlatform()
                .getRegistrar();
        if (registrar == null) {
            return;
        }
        try {
            List<Device> list = registrar.getKnownDevices(null);
            for (Device dev : list) {
                Map<String, Route> routes = dev.routes;
                if (routes != null) {
                    Route route = routes.get("wfd");
                    if (route != null) {
                        String macAddr = route.hardwareAddr;
                        if (!StringUtil.isEmpty(macAddr)
                                && lostDevices.contains(macAddr)) {
                            provider.deviceLost(this, dev);
                        }
                    }
                }
            }
        } catch (TException e) {
            Log.error(TAG, "Can't find known devices", e);
        }
    }

    /**
     * Holding this lock makes the started check and the restart atomic. The restart reuses the
     * provider saved by the earlier start and passes null for the registrar and service update.
     */
    @Override
    public void onNetworkConnected(String identifier) {
        Log.debug(TAG, "network connected");
        synchronized (this) {
            if (!started) {
                try {
                    this.start(provider, null, null);
                } catch (NotSupportedException e) {
                    Log.error(TAG, "Fail to start wifi p2p explorer", e);
                }
            }
        }
    }

    /**
     * Reports every known non-local device as lost, whatever transport found it, because this loop
     * does not check routes.
     */
    @Override
    public void onNetworkDisconnected(String identifier) {
        Log.debug(TAG, "network disconnected");
        RegistrarService registrar = PlatformCoreManager.getPlatform()
                .getRegistrar();
        List<Device> list;
        try {
            list = registrar.getKnownDevices(null);
            for (Device dev : list) {
                if (!WhisperLinkUtil.isLocalDevice(dev)) {
                    provider.deviceLost(this, dev);
                }
            }
        } catch (TException e) {
            Log.warning(TAG,
                    "Exception when connecting to registrar for searching", e);
        }
    }

    /**
     * Listens for wifi direct state, connection and peer list changes.
     */
    private final WifiDirectConnectionManager.WFDListener mWFDListener = new WifiDirectConnectionManager.WFDListener() {

        @Override
        public void deviceUpdated(WifiP2pDevice changedDevice) {

        }

        @Override
        public void peersAvailable(final WifiP2pDeviceList peers) {
            // The diff runs on the executor, off the framework callback thread.
            executor.execute(new Task() {

                @Override
                public void doRun() {
                    HashSet<String> all = new HashSet<String>();
                    for (WifiP2pDevice peer : peers.getDeviceList()) {
                        all.add(peer.deviceAddress);
                    }
                    Log.debug(TAG, "all peers=" + all);

                    final Set<String> devsPassedTimeout = new HashSet<String>();

                    // Example: previous set {A, B} and new peers {B, C} give lost {A}, and the set
                    // becomes {B, C}.
                    synchronized (discoveredMacAddrs) {
                        for (String addr : discoveredMacAddrs) {
                            if (!all.contains(addr)) {
                                devsPassedTimeout.add(addr);
                            }
                        }
                        discoveredMacAddrs.clear();
                        discoveredMacAddrs.addAll(all);
                    }

                    Log.debug(TAG, "lost peers=" + devsPassedTimeout);

                    // Runs after the set's lock is released, so registrar calls do not block
                    // clearDiscoveredCache or other peer tasks.
                    if (!devsPassedTimeout.isEmpty())
                        devicesLost(devsPassedTimeout);

                }
            });
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Enabling restarts the explorer if needed; disabling reports known remote devices
            // lost.
            if(enabled){
                AndroidWifiP2pExplorer.this.onNetworkConnected("wfd");
            }else{
                AndroidWifiP2pExplorer.this.onNetworkDisconnected("wfd");
            }
        }

        // Acts only on a change of state, and a disconnect triggers a new search. This method
        // locks the listener object, while search locks the explorer.
        @Override
        public synchronized void connected(boolean connected, String externalId) {
            Log.debug(TAG, "old connected=" + AndroidWifiP2pExplorer.this.connected + ", new connected="+ connected);
            if (AndroidWifiP2pExplorer.this.connected != connected) {
                if (!connected) {
                    AndroidWifiP2pExplorer.this.search(false);
                }
                AndroidWifiP2pExplorer.this.connected = connected;
            }
        }
    };

    private final DnsSdTxtRecordListener txtListener = new DnsSdTxtRecordListener() {

        @Override
        public void onDnsSdTxtRecordAvailable(final String fullDomain,
                final Map<String, String> record,
                final WifiP2pDevice p2pDevice) {
            Log.debug(TAG, "full domain=" + fullDomain + ", record="
                    + record.values() + ", device=" + p2pDevice.deviceAddress);
            // Filters by service type before queueing any work, so other services' records never
            // reach the executor.
            if (!fullDomain.contains("_amzn-wplay._tcp")) {
                // we only want our service type
                return;
            }
            executor.execute(new Task() {

                @Override
                public void doRun() {
                    // The sid is the text before the first dot. For example, "abc.<type>.local."
                    // gives "abc". The type check above guarantees that a dot exists, because the
                    // service type contains one.
                    int index = fullDomain.indexOf(".");
                    String sid = fullDomain.substring(0, index);
                    Log.debug(TAG, "sid=" + sid);
                    AndroidMdnsRecord mdnsRecord = new AndroidMdnsRecord(sid);
                    // The route carries the peer's MAC address, which devicesLost later matches
                    // against lost peers.
                    Route route = RouteUtil.createRouteWithMacAddr(p2pDevice.deviceAddress);
                    Device dev = AndroidMdnsUtil.populateDevice(record,
                            "wfd", route, mdnsRecord);
                    // A record that cannot produce a Device or a Description is dropped entirely,
                    // so nothing is reported for it.
                    if (dev == null) {
                        Log.info(TAG,
                                "Unable to create Device from text record, bailing.");
                        return;
                    }
                    Description desc = AndroidMdnsUtil.populateService(record,
                            mdnsRecord);
                    if (desc == null) {
                        Log.info(TAG,
                                "Unable to create Description from text record, bailing.");
                        return;
                    }

                    Log.debug(TAG, "created device="
                            + WhisperLinkUtil.printDeviceUuid(dev)
                            + ", description=" + desc);

                    // The device is reported before the service that belongs to it.
                    provider.deviceFound(AndroidWifiP2pExplorer.this, dev);
                    provider.serviceFound(AndroidWifiP2pExplorer.this, desc,
                            dev);
                }
            });
        }
    };

    /**
     * Only logs: all device and service data is taken from the TXT records handled by txtListener.
     */
    private final DnsSdServiceResponseListener servListener = new DnsSdServiceResponseListener() {
        @Override
        public void onDnsSdServiceAvailable(String instanceName,
                String registrationType, WifiP2pDevice p2pDevice) {
            Log.debug(TAG, "sid=" + instanceName
                    + "type=" + registrationType + "device="
                    + p2pDevice.deviceAddress);
        }
    };

    /**
     * Logs the outcome of an asynchronous P2P call; onFailure receives the framework's reason
     * code.
     */
    public static class EmptyActionListener implements
            WifiP2pManager.ActionListener {
        private final String successLog;
        private final String failureLog;

        public EmptyActionListener(String success, String failure) {
            successLog = success;
            failureLog = failure;
        }

        @Override
        public void onFailure(int reason) {
            Log.debug(TAG, failureLog + ". Reason :" + reason);
        }

        @Override
        public void onSuccess() {
            Log.debug(TAG, successLog);
        }
    }

    /**
     * Publishes the service as a local DNS-SD record that peers can find during their own
     * discovery; ignored before start.
     */
    @Override
    public synchronized void addDiscoveryRecord(
            final Description serviceDescription) {
        if (started) {
            Log.debug(TAG, "add discovery record=" + serviceDescription.getSid());
            WifiP2pDnsSdServiceInfo serviceInfo = createServiceInfo(serviceDescription);
            WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                pair.manager.addLocalService(pair.channel, serviceInfo,
                        new EmptyActionListener("succsss, add local service="
                                + serviceDescription,
                                "failure, add local service="
                                        + serviceDescription));
            } else {
                Log.debug(TAG,
                        "Invalid wifi p2p manager or channel, wifi p2p pair="
                                + pair);
            }
        }
    }

    /**
     * Removes the record that createServiceInfo rebuilds from the same description; ignored before
     * start.
     */
    @Override
    public synchronized void removeDiscoveryRecord(
            final Description serviceDescription) {
        if (started) {
            WifiP2pDnsSdServiceInfo serviceInfo = createServiceInfo(serviceDescription);
            WifiDirectPair pair = connectionManager.getWifiDirectPair();
            if (pair.isValid()) {
                pair.manager.removeLocalService(pair.channel, serviceInfo,
                        new EmptyActionListener(
                                "success: remove local service :"
                                        + serviceDescription,
                                "Failed to remove local service="
                                        + serviceDescription));
            } else {
                Log.debug(TAG,
                        "Invalid wifi p2p manager or channel, wifi p2p pair="
                                + pair);
            }

        }
    }

    @Override
    public synchronized void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean searchAlso) {

    }

    /**
     * Publishes each public service on the local device, using the discovery store captured in
     * start; does nothing before start.
     */
    @Override
    public synchronized void announceDiscoveryRecords(ServiceUpdate update) {
        if (started) {
            List<Description> records = discoveryStore.getPublicServicesOnLocalDevice();
            for (Description curRec : records) {
                addDiscoveryRecord(curRec);
            }
        }
    }
}
