/*
 * Provides the "wfd" communication channel: it opens client sockets to a peer route's hardware
 * address, opens TCP server sockets and records their ports, and reports the local route built
 * from the p2p0 interface MAC. It listens to a WifiDirectConnectionManager as a WFDListener. On
 * each connection change, connected() asks the framework for connection and group info and
 * resolves every registered ConnectedListener to an IP address or a failure. ConnListener holds
 * the result for one target MAC; its synchronized setters call notifyAll so a thread waiting on
 * its monitor wakes. initialize must run before start, stop or listener registration, because it
 * creates mManager and the listener list.
 */
package com.amazon.whisperlink.port.android.transport;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.os.Build;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager.WFDListener;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.transport.TransportOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TransportUtil;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import o.a.a.o.b;
import o.a.a.o.c;
import o.a.a.o.e_2;

import org.apache.thrift.transport.TTransportException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TWFDSocketFactory implements TExternalCommunicationChannelFactory,
        WFDListener {
    /**
     * Returned by getCommunicationChannelId as this factory's channel identifier.
     */
    public static final String COMM_CHANNEL_ID = "wfd";

    private static final String CONN_LISTENER = "_ConnListener";

    /**
     * Copied into the lazily built TransportFeatures; compareTo orders factories by those
     * features.
     */
    private static final int PRIORITY = 2;

    /**
     * Only this name passes supportInterface, compared case-insensitively, so only this interface
     * is scanned for the local MAC.
     */
    public static final String P2P0_INTERFACE = "p2p0";

    public static final String P2P_P2P0_INTERFACE = "p2p-p2p0";

    /**
     * Passed to DeviceUtil.getWFDClientIpAddrFromMacAddr when a client's IP must be resolved from
     * its MAC.
     */
    private static final int RETRIES = 4;

    private static final String TAG = "TWFDSocketFactory";

    public WifiDirectConnectionManager mManager;

    private TransportFeatures mFeatures;

    /**
     * Cached local route. Once set it is never rebuilt, so the ports it carries are those recorded
     * at the first successful getLocalConnInfo call.
     */
    private Route deviceAddress;

    /**
     * -1 until getSecureServerTransport records the port of the server socket it opened.
     */
    private int secureServerSocketPort = -1;

    /**
     * -1 until getServerTransport records the port of the server socket it opened.
     */
    private int serverSocketPort = -1;

    /**
     * start and stop set this flag while holding mManager's monitor; it makes a repeated start a
     * no-op.
     */
    private volatile boolean mSocketFactoryStarted = false;

    /**
     * Created in initialize and guarded by this factory's monitor. Every entry receives a
     * connected or connectionFailed call on each connection change.
     */
    public List<ConnectedListener> connectedListeners;

    private PasswordProvider serverPasswordProvider;

    /**
     * Callback contract used by connected(): getMacAddress picks the matching peer, and exactly
     * one of connected or connectionFailed is called per resolution.
     */
    public interface ConnectedListener {
        String getMacAddress();

        void connected(String ipAddress);

        void connectionFailed();

        String getTargetIpAddr();
    }

    /**
     * Tracks one connection attempt to mTargetMacAddr. It also serves as the framework callback
     * for connect, connection info and group info, so the result can be set from either the
     * factory's fan-out or its own query chain.
     */
    public static class ConnListener implements
            WifiP2pManager.ActionListener, ConnectedListener,
            GroupInfoListener, ConnectionInfoListener {

        private final String mTargetMacAddr;

        /**
         * Written only under this object's monitor, and read through the synchronized isConnected.
         */
        private boolean connected;

        private String mTargetIpAddr;

        /**
         * Saved in onConnectionInfoAvailable and used in onGroupInfoAvailable when the target
         * turns out to be the group owner.
         */
        private String mGroupOwnerIpAddr;

        private final WifiDirectConnectionManager manager;

        public ConnListener(String targetMacAddr,
                            WifiDirectConnectionManager manager) {
            this.mTargetMacAddr = targetMacAddr;
            this.manager = manager;
            connected = false;
            this.mTargetIpAddr = null;
        }

        @Override
        public synchronized void connected(String ipAddress) {
            this.mTargetIpAddr = ipAddress;
            connected = true;
            notifyAll();
        }

        @Override
        public synchronized void connectionFailed() {
            connected = false;
            notifyAll();
        }

        @Override
        public String getMacAddress() {
            return mTargetMacAddr;
        }

        @Override
        public String getTargetIpAddr() {
            return mTargetIpAddr;
        }

        public synchronized boolean isConnected() {
            return connected;
        }

        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo info) {
            Log.debug(TAG + CONN_LISTENER,
                    "conenctionInfoAvailable: groupOwner=" +
                            info.groupOwnerAddress + "isOwner=" +
                            info.isGroupOwner);

            WifiP2pManager manager;
            Channel channel;
            synchronized (this.manager) {
                manager = this.manager.getManager();
                channel = this.manager.getChannel();
            }

            synchronized (this) {
                if (info.groupFormed) {
                    mGroupOwnerIpAddr = info.groupOwnerAddress.getHostAddress();
                    manager.requestGroupInfo(channel, this);
                } else {
                    connected = false;
                    notifyAll();
                }
            }
        }

        @Override
        public synchronized void onFailure(int reason) {
            connected = false;
            notifyAll();
        }

        /**
         * As group owner, it searches the client list for the target MAC and resolves the client's
         * IP. It calls notifyAll whether or not the target is found, leaving connected unchanged
         * on a miss. As a client, it succeeds only when the target is the owner, and uses
         * mGroupOwnerIpAddr, which is set only if onConnectionInfoAvailable ran first. When the
         * owner MAC does not match, it neither changes the state nor notifies.
         */
        @Override
        public synchronized void onGroupInfoAvailable(WifiP2pGroup group) {
            if (group.isGroupOwner()) {
                Log.debug(TWFDSocketFactory.TAG, "current device is group owner");
                Collection<WifiP2pDevice> devs = group.getClientList();
                for (WifiP2pDevice dev : devs) {
                    Log.debug(TWFDSocketFactory.TAG, "device mac=" + dev.deviceAddress);
                    if (mTargetMacAddr.equals(dev.deviceAddress)) {
                        mTargetIpAddr = DeviceUtil.getWFDClientIpAddrFromMacAddr(mTargetMacAddr, TWFDSocketFactory.RETRIES);
                        Log.debug(TWFDSocketFactory.TAG, "found target device=" + mTargetMacAddr + ", target ip address=" + mTargetIpAddr);
                        connected = true;
                        break;
                    }
                }
                notifyAll();
            } else {
                Log.debug(TWFDSocketFactory.TAG, "current device is not group owner, target mac=" +
                        mTargetIpAddr + ", group ownerMac=" +
                        group.getOwner().deviceAddress);
                if (mTargetMacAddr.equals(group.getOwner().deviceAddress)) {
                    Log.debug(TWFDSocketFactory.TAG, "target mac is group owner mac=" + mTargetIpAddr);
                    mTargetIpAddr = mGroupOwnerIpAddr;
                    connected = true;
                    notifyAll();
                }
            }
        }

        @Override
        public synchronized void onSuccess() {
            // Do nothing here, we should wait for onGroupInfoAvailable or connectionFailed notification.
        }
    }

    /**
     * The caller chooses the port: getSecureTransport passes the route's secure port and
     * getTransport passes the unsecure one.
     */
    private TWFDSocket getSocket(Route device, int connectTimeout, int readTimeout, int port) {
        Log.debug(TAG, "device route for socket=" + device);
        return new TWFDSocket(device.getHardwareAddr(), port, this,
                connectTimeout, readTimeout);
    }

    /**
     * Ignores null and entries already present; contains uses equals, which ConnListener inherits
     * from Object, so entries are compared by identity.
     */
    public synchronized void addConnectedListener(ConnListener listener) {
        if (listener == null) {
            return;
        }
        if (!connectedListeners.contains(listener)) {
            connectedListeners.add(listener);
        }
    }

    @Override
    public synchronized void connected(boolean connected, String ipAddress) {
        if (connectedListeners.size() == 0) {
            return;
        }

        WifiP2pManager manager;
        Channel channel;
        synchronized (mManager) {
            manager = mManager.getManager();
            channel = mManager.getChannel();
        }

        manager.requestConnectionInfo(channel, new ConnectionInfoListener() {

            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                if (info.groupFormed) {
                    final String groupOwnerIpAddr = info.groupOwnerAddress.getHostAddress();
                    Log.debug(TAG, "group owner ip address=" + groupOwnerIpAddr);
                    manager.requestGroupInfo(channel, new GroupInfoListener() {
                        @Override
                        public void onGroupInfoAvailable(WifiP2pGroup group) {
                            if (!group.isGroupOwner()) {
                                Log.debug(TAG, "current device is not group owner, group owner=" + group.getOwner().deviceAddress);
                                String targetMac = group.getOwner().deviceAddress;
                                synchronized (TWFDSocketFactory.this) {
                                    for (ConnectedListener connected : connectedListeners) {
                                        // As a client, only a listener whose MAC equals the group
                                        // owner's MAC gets the owner IP; every other listener, or
                                        // all of them if the owner MAC is empty, gets
                                        // connectionFailed.
                                        if (StringUtil.isEmpty(targetMac) || !targetMac.equals(connected.getMacAddress())) {
                                            connected.connectionFailed();
                                        } else {
                                            connected.connected(groupOwnerIpAddr);
                                        }
                                    }
                                }
                            } else {
                                Log.debug(TAG, "current device is group owner");
                                Collection<WifiP2pDevice> devs = group.getClientList();
                                // Client MACs are collected into a set. For example, with clients
                                // {A, B}, listeners for A and B are resolved to IPs and a listener
                                // for C fails.
                                Set<String> clientMacs = new HashSet<String>();
                                for (WifiP2pDevice dev : devs) {
                                    clientMacs.add(dev.deviceAddress);
                                }
                                Log.debug(TAG, "group members=" + clientMacs);
                                synchronized (TWFDSocketFactory.this) {
                                    for (ConnectedListener connected : connectedListeners) {
                                        if (clientMacs.isEmpty() || !clientMacs.contains(connected.getMacAddress())) {
                                            connected.connectionFailed();
                                        } else {
                                            connected.connected(DeviceUtil.getWFDClientIpAddrFromMacAddr(connected.getMacAddress(), RETRIES));
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // No group has formed, so every registered listener is told the connection
                    // failed.
                    synchronized (TWFDSocketFactory.this) {
                        for (ConnectedListener connected : connectedListeners) {
                            connected.connectionFailed();
                        }
                    }
                }
            }
        });
    }

    public WifiDirectConnectionManager getCommunicationManager() {
        return this.mManager;
    }

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    @Override
    public String getConnectionMetadata(Route route) {
        return null;
    }

    @Override
    public Route getLocalConnInfo() {
        if (this.deviceAddress == null) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                        .getNetworkInterfaces());
                for (NetworkInterface networkInterface : interfaces) {
                    String name = networkInterface.getName();
                    if (supportInterface(name)) {
                        Log.debug(TAG, "interface name=" + name);
                        byte[] mac = networkInterface.getHardwareAddress();
                        String macAddr = DeviceUtil.getMacAddress(mac);
                        if (!StringUtil.isEmpty(macAddr)) {
                            this.deviceAddress = RouteUtil.createRouteWithMacAddr(macAddr);
                            this.deviceAddress.setSecurePort(this.secureServerSocketPort);
                            this.deviceAddress.setUnsecurePort(this.serverSocketPort);
                            return this.deviceAddress;
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, "Can't find local address", e);
            }
        }
        return this.deviceAddress;
    }

    @Override
    public String getLocalTransportConnInfo(e_2 transport) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    @Override
    public c getSecureServerTransport() {
        secureServerSocketPort = -1;
        b serverSocket = TransportUtil.getTCPServerSocket(0, 0, null, serverPasswordProvider);
        secureServerSocketPort = serverSocket.a_4.getLocalPort();
        return serverSocket;
    }

    @Override
    public e_2 getSecureTransport(TransportOptions options) throws TTransportException {
        // Both client factories require connection info in the options and throw
        // TTransportException otherwise.
        if (options == null || options.getConnInfo() == null) {
            throw new TTransportException("No transport options specified");
        }
        return getSocket(options.getConnInfo(), options.getConnectTimeout(), options.getReadTimeout(), options.getConnInfo().getSecurePort());
    }

    @Override
    public SSLKeys getPublicKeys(e_2 transport) {
        return null;
    }

    @Override
    public c getServerTransport() {
        serverSocketPort = -1;
        b serverSocket = TransportUtil.getTCPServerSocket(0);
        serverSocketPort = serverSocket.a_4.getLocalPort();
        return serverSocket;
    }

    @Override
    public Route getRouteFromConnectionMetadata(String metadata, e_2 transport) {
        return null;
    }

    @Override
    public e_2 getTransport(TransportOptions options) throws TTransportException {
        if (options == null || options.getConnInfo() == null) {
            throw new TTransportException("No transport options specified");
        }
        return getSocket(options.getConnInfo(), options.getConnectTimeout(), options.getReadTimeout(), options.getConnInfo().getUnsecurePort());
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Built on first use and reused afterwards; compareTo relies on it through
        // getTransportFeatures.
        if (this.mFeatures == null) {
            this.mFeatures = new TransportFeatures();
            this.mFeatures.setPriority(PRIORITY);
        }
        return this.mFeatures;
    }

    @Override
    public void initialize(Object ctx, PasswordProvider passwordProvider)
            throws InstantiationException {
        this.mManager = new WifiDirectConnectionManager((Context) ctx);

        this.mManager.addListener(this);

        this.connectedListeners = new ArrayList<>();
        this.serverPasswordProvider = passwordProvider;
    }

    @Override
    public boolean isAvailableOnSleep() {
        return false;
    }

    @Override
    public boolean isChannelReady() {
        return false;
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    /**
     * Network connectivity events map directly onto start and stop.
     */
    @Override
    public void onNetworkConnected() {
        this.start();
    }

    @Override
    public void onNetworkDisconnected() {
        this.stop();
    }

    @Override
    public void peersAvailable(WifiP2pDeviceList peers) {
    }

    @Override
    public Route parseRoute(String routeString) throws TTransportException {
        throw new TTransportException("Operation not yet implemented");
    }

    public synchronized void removeConnectedListenner(ConnListener listener) {
        connectedListeners.remove(listener);
    }

    @Override
    public synchronized void setEnabled(boolean enabled) {
        if (enabled) {
            this.start();
        } else {
            this.stop();
        }
    }

    @Override
    public void start() {
        synchronized (mManager) {
            if (mSocketFactoryStarted) {
                return;
            }

            mManager.start();
            mSocketFactoryStarted = true;
        }
    }

    @Override
    public void stop() {
        synchronized (mManager) {
            mManager.stop();
            mSocketFactoryStarted = false;
        }
    }

    @Override
    public boolean supportInterface(String name) {
        return StringUtil.isEmpty(name) ? false : name.equalsIgnoreCase(P2P0_INTERFACE);
    }

    @Override
    public void deviceUpdated(WifiP2pDevice device) {
        // Device updates are not used here.
    }

    @Override
    public int compareTo(TCommunicationChannelFactory other) {
        return this.getTransportFeatures().compareTo(other.getTransportFeatures());
    }

}
