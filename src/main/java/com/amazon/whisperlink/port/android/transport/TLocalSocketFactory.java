/*
 * Creates local-socket transports for the "unx" channel: TLocalServerSocket for servers and
 * TLocalSocket for clients, with the name passed straight through. The secure variants append
 * ".secure" to the name, so secure and plain servers bind different socket names and a client must
 * use the matching variant. start and stop hold no state. Transport features are built lazily with
 * priority 0, and compareTo orders factories by those features.
 */
package com.amazon.whisperlink.port.android.transport;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;

import o.a.a.o.c;
import o.a.a.o.e_2;

import org.apache.thrift.transport.TTransportException;

/**
 * Factory for the UNX (UNIX socket) communication channel.
 */
public class TLocalSocketFactory implements TInternalCommunicationChannelFactory {

  public static final String COMM_CHANNEL_ID = "unx";

  /**
   * For example, service "svc" gives the secure name "svc.secure".
   */
  private static final String SECURE_ID = ".secure";

  // the priority of the communication channel
  private static final int PRIORITY = 0;

  // transport properties of the unx factory
  private TransportFeatures features;

  public TLocalSocketFactory() {
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  @Override
  public boolean isDiscoverable() {
    return true;
  }

  @Override
  public c getSecureServerTransport(String service,
                                    int clientTimeout) throws TTransportException {
    return new TLocalServerSocket(service + SECURE_ID, clientTimeout);
  }

  @Override
  public e_2 getSecureTransport(String ip, int clientTimeout)
    throws TTransportException {
    // Despite the parameter name, ip is used only as the local socket name, with the suffix added.
    return new TLocalSocket(ip + SECURE_ID, clientTimeout);
  }

  @Override
  public c getServerTransport(String ip, int clientTimeout)
    throws TTransportException {
    return new TLocalServerSocket(ip, clientTimeout);
  }

  @Override
  public e_2 getTransport(String ip, int clientTimeout)
    throws TTransportException {
    return new TLocalSocket(ip, clientTimeout);
  }

  @Override
  public String getCommunicationChannelId() {
    return COMM_CHANNEL_ID;
  }

  @Override
  public TransportFeatures getTransportFeatures() {
    // The features are created on first use and then reused, and compareTo reaches them through
    // this method.
    if (features == null) {
      // initialize the transport features object to its default capabilities
      features = new TransportFeatures();
      features.setPriority(PRIORITY);
    }
    return features;
  }

  @Override
  public int compareTo(TCommunicationChannelFactory another) {
    // Ordering is delegated entirely to TransportFeatures.compareTo on both factories' features.
    return this.getTransportFeatures().compareTo(another
                                                 .getTransportFeatures());
  }
}
