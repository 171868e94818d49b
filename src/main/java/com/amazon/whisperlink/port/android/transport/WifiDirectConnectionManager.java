/*
 * Wraps Android's WifiP2pManager. start creates a handler thread, opens a P2P channel on that
 * thread's looper and registers a broadcast receiver for five Wi-Fi P2P actions; stop unregisters
 * the receiver and drops the thread, channel and handler. Each broadcast enters handleBroadcast,
 * which dispatches by action to handlers that update the enabled, connected and discovery flags
 * and fan events out to registered WFDListeners. Peer-list requests are posted to the handler
 * thread. The constructor calls initialize, which fails when the P2P service is absent, and
 * getChannel returns null until start runs.
 */
package com.amazon.whisperlink.port.android.transport;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.PeerListListener;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Android implementation for wifi direct connection
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WifiDirectConnectionManager implements ChannelListener {

	/**
	 * Forwards every intent to handleBroadcast. Because that method is synchronized, broadcast
	 * handling is serialized with the manager's other synchronized methods.
	 */
	public static class WFDBroadcastReceiver extends BroadcastReceiver {

		public WifiDirectConnectionManager mgr;

		public WFDBroadcastReceiver(WifiDirectConnectionManager mgr) {
			this.mgr = mgr;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			mgr.handleBroadcast(context, intent);
		}

	}

	/*
	 * WFD connection manager listener
	 */
	public static interface WFDListener {
		/**
		 * ipAddress is the local Wi-Fi Direct address when connected is true and null otherwise;
		 * it is sent on every connection broadcast, even when the state is unchanged.
		 */
		void connected(boolean connected, String ipAddress);

		void deviceUpdated(WifiP2pDevice device);

		void peersAvailable(WifiP2pDeviceList peers);

		void setEnabled(boolean enabled);
	}

	/*
	 * WFD pair container, contains manager and channel
	 */
	public static class WifiDirectPair {
		public Channel channel;

		public WifiP2pManager manager;

		public WifiDirectPair(WifiP2pManager manager, Channel channel) {
			this.channel = channel;
			this.manager = manager;
		}

		/**
		 * False after stop, since stop nulls the channel; a pair taken at that point cannot be
		 * used for framework calls.
		 */
		public boolean isValid() {
			return channel != null && manager != null;
		}

		@Override
		public String toString() {
			return "channel=" + this.channel + ", manager=" + this.manager;
		}
	}

	/**
	 * Delay before asking for peers after P2P turns back on while discovery is not running.
	 */
	private static final long DELAY_BEFORE_REQUEST_PEERS_AFTER_WIFI_ENABLED = 2000;// 2 s

	private static final String TAG = "WifiDirectConnectionManager";

	private Context ctx;

	/**
	 * Set from discovery broadcasts and cleared when P2P is disabled; it decides whether
	 * re-enabling triggers a delayed peer request.
	 */
	private boolean discoveryStarted;

	private Handler handler;

	private HandlerThread handlerThread;

	private boolean isConnected;

	private boolean isEnabled;

	/**
	 * HashSet, so adding the same listener twice keeps a single entry.
	 */
	private Set<WFDListener> listeners;

	private WFDBroadcastReceiver receiver;

	private boolean started;

	private Channel wifiP2pChannel;

	private WifiP2pManager wifiP2pManager;

	public WifiDirectConnectionManager(Context ctx)
			throws InstantiationException {
		this.initialize(ctx);
	}

	private IntentFilter buildWifiP2pIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		intentFilter
				.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
		return intentFilter;
	}

	private void deviceUpdated(WifiP2pDevice device) {
		for (WFDListener listener : this.listeners) {
			listener.deviceUpdated(device);
		}
	}

	/**
	 * Builds a push-button WPS connect request; a groupOwnerIntent of 0 is the lowest value in
	 * Android's 0 to 15 range, asking for this device to be a client rather than the group owner.
	 */
	public static WifiP2pConfig getConfig(String targetMac) {
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = targetMac;
		config.wps.setup = WpsInfo.PBC;
		config.groupOwnerIntent = 0;
		return config;
	}

	private void handleConnectionChange(Intent intent) {
		Log.debug(TAG, "connection changed");

		NetworkInfo networkInfo = intent
				.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

		setConnected(networkInfo);
	}

	private void handleDeviceChange(Intent intent) {
		Log.debug(TAG, "this device changed");

		WifiP2pDevice device = intent
				.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);

		deviceUpdated(device);
	}

	private void handleDiscoveryChange(Intent intent) {
		Log.debug(TAG, "discovery changed");
		// A missing extra is treated as stopped; any other state value leaves the flag unchanged.
		int state = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE,
				WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
		if (state == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
			Log.debug(TAG, "discovery started");
			this.discoveryStarted = true;
		} else if (state == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
			Log.debug(TAG, "discovery stoppped");
			this.discoveryStarted = false;
		}
	}

	private void handlePeersChange(Intent intent) {
		Log.debug(TAG, "peer list changed");

		requestPeers(0);
	}

	private void handleStateChange(Intent intent) {
		// A missing extra is treated as disabled, and any value other than disabled counts as
		// enabled.
		int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE,
				WifiP2pManager.WIFI_P2P_STATE_DISABLED);
		Log.debug(TAG, "wifi p2p state changed=" + state);
		if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
			setEnabled(false);
			this.discoveryStarted = false;
		} else {
			setEnabled(true);
			if (!this.discoveryStarted) {
				Log.debug(TAG, "Wifi is back but we are not discovering.");
				requestPeers(DELAY_BEFORE_REQUEST_PEERS_AFTER_WIFI_ENABLED);
			}
		}
	}

	/**
	 * Runs on the handler thread from the peer callback, outside handleBroadcast's lock, so it
	 * takes the monitor itself to iterate the listeners.
	 */
	private synchronized void peersAvailable(WifiP2pDeviceList peers) {
		for (WFDListener listener : this.listeners) {
			listener.peersAvailable(peers);
		}
	}

	/**
	 * The channel is read when the Runnable runs, not when it is posted. Peer-change broadcasts
	 * post with delay 0, and re-enabling posts with a 2000 ms delay.
	 */
	private void requestPeers(long delayInMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				wifiP2pManager.requestPeers(wifiP2pChannel,
						new PeerListListener() {
							@Override
							public void onPeersAvailable(WifiP2pDeviceList peers) {
								peersAvailable(peers);
							}
						});
			}
		}, delayInMillis);
	}

	private void setConnected(NetworkInfo networkInfo) {
		String ipAddress = null;
		// A null NetworkInfo counts as disconnected.
		if (networkInfo != null && networkInfo.isConnected()) {
			Log.debug(TAG, "Set connected=" + networkInfo.isConnected());
			this.isConnected = true;
			ipAddress = DeviceUtil.getLocalWFDIPAddress();
		} else {
			Log.debug(TAG, "Set connected=false");
			this.isConnected = false;
		}

		for (WFDListener listener : this.listeners) {
			listener.connected(this.isConnected, ipAddress);
		}
	}

	/**
	 * Notifies listeners only on an actual change. Because isEnabled starts false, a first
	 * "disabled" broadcast is silent.
	 */
	private void setEnabled(boolean enabled) {
		if (this.isEnabled == enabled) {
			return;
		}

		this.isEnabled = enabled;

		for (WFDListener listener : this.listeners) {
			listener.setEnabled(this.isEnabled);
		}
	}

	public synchronized void addListener(WFDListener listener) {
		this.listeners.add(listener);
	}

	public synchronized Channel getChannel() {
		return this.wifiP2pChannel;
	}

	public synchronized WifiP2pManager getManager() {
		return this.wifiP2pManager;
	}

	public synchronized WifiDirectPair getWifiDirectPair() {
		return new WifiDirectPair(this.wifiP2pManager, this.wifiP2pChannel);
	}

	public synchronized void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		Log.debug(TAG, "intent received=" + action);

		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			this.handleStateChange(intent);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			this.handlePeersChange(intent);
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION
				.equals(action)) {
			this.handleConnectionChange(intent);
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION
				.equals(action)) {
			this.handleDeviceChange(intent);
		} else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION
				.equals(action)) {
			this.handleDiscoveryChange(intent);
		}
	}

	/**
	 * Resets the flags and replaces the listener set, so calling it again drops every listener
	 * registered so far.
	 */
	public synchronized void initialize(Context ctx)
			throws InstantiationException {
		this.ctx = ctx;
		this.wifiP2pManager = (WifiP2pManager) ctx
				.getSystemService(Context.WIFI_P2P_SERVICE);
		if (this.wifiP2pManager == null) {
			throw new InstantiationException("Fail to get wifi p2p service");
		}

		this.isEnabled = false;
		this.isConnected = false;

		this.listeners = new HashSet<WFDListener>();

		this.receiver = new WFDBroadcastReceiver(this);
	}

	public synchronized boolean isConnected() {
		return this.isConnected;
	}

	public synchronized boolean isDiscoveryStarted() {
		return this.discoveryStarted;
	}

	public synchronized boolean isEnabled() {
		return this.isEnabled;
	}

	@Override
	public synchronized void onChannelDisconnected() {
		Log.info(TAG, "Wifi P2P Channel disconnected");
		// Recreates the channel on the same handler thread's looper, again with this object as the
		// channel listener, so a later disconnect is handled the same way.
		wifiP2pChannel = wifiP2pManager.initialize(ctx, handlerThread.getLooper(), WifiDirectConnectionManager.this);
	}

	public synchronized boolean removeListener(WFDListener listener) {
		return this.listeners.remove(listener);
	}

	public synchronized void start() {
		if (started) {
			// Already started
			return;
		}
		if (this.handlerThread != null) {
			// Quits any thread left from an earlier run before a new one replaces it.
			this.handlerThread.quit();
		}
		this.handlerThread = new HandlerThread("WFD Connection Mgr Handler");
		this.handlerThread.start();

		// This object is the channel listener, so a disconnected channel is recreated in
		// onChannelDisconnected.
		this.wifiP2pChannel = this.wifiP2pManager.initialize(this.ctx,
				this.handlerThread.getLooper(), this);

		// Peer requests are posted to the dedicated handler thread.
		this.handler = new Handler(this.handlerThread.getLooper());

		ctx.registerReceiver(this.receiver, buildWifiP2pIntentFilter());
		started = true;
	}

	public synchronized void stop() {
		Log.info(TAG, "WifiDirectConnectionManager stop.");

		// Only a started manager has a registered receiver, so unregistering is limited to that
		// case. Quitting the thread stops its looper, which also ends pending peer requests.
		if (started) {
			ctx.unregisterReceiver(this.receiver);
			handlerThread.interrupt();
			handlerThread.quit();
			handlerThread = null;
			wifiP2pChannel = null;
			handler = null;
			started = false;
		}
	}
}
