/*
 * Accepts connections on an Android LocalServerSocket bound to a name in the constructor, and
 * wraps each accepted LocalSocket in a server-side TLocalSocket that carries the client timeout.
 * listen is a no-op because binding already happened. close, also used by interrupt, wakes a
 * thread blocked in accept by connecting a throwaway client, then closes the socket and nulls the
 * volatile field. acceptImpl checks that field after accept returns, so a connection arriving
 * during shutdown yields null.
 */
package com.amazon.whisperlink.port.android.transport;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;
import java.util.Objects;

import o.a.a.o.c;

import org.apache.thrift.transport.TTransportException;

public class TLocalServerSocket extends c {

  private static final String TAG = TLocalServerSocket.class.getSimpleName();

  // server socket on which new connections are received
  private volatile LocalServerSocket serverSocket_ = null;

  // client timeout in millis, passed on to accepted sockets
  private int clientTimeout_ = 0;

  /**
   * Creates a local server socket bound to the given service name.
   */
  public TLocalServerSocket(String serviceName, int clientTimeout)
    throws TTransportException {
    Log.debug(TAG, "creating server socket");
    Objects.requireNonNull(serviceName, "service name cannot be null.");
    clientTimeout_ = clientTimeout;
    try {
      serverSocket_ = new LocalServerSocket(serviceName);
    } catch (IOException e) {
      serverSocket_ = null;
      e.printStackTrace();
      throw new TTransportException("Could not create ServerSocket on '"
                                    + serviceName + "'.");
    }
  }

  @Override
  public void listen() {
    // The LocalServerSocket constructor already binds and listens, so nothing remains to do here.
    return;
  }

  @Override
  public void close() {
    if (serverSocket_ != null) {
      try {
        // get local socket address
        LocalSocketAddress socketAddress = serverSocket_.getLocalSocketAddress();

        // new a fake client socket, connect server so a blocked accept returns
        LocalSocket fakeClientSocket = new LocalSocket();
        // The blocked accept cannot be interrupted directly, so a throwaway connection makes it
        // return.
        fakeClientSocket.connect(socketAddress);

        // close fake client socket
        fakeClientSocket.close();

        // close server socket
        if (null != serverSocket_) {
          serverSocket_.close();
        } else {
          Log.error(TAG, "Server socket interrupted, server socket is null");
        }
      } catch (IOException iox) {
        Log.error(TAG, "Could not close server socket.", iox);
      } finally {
        // Clearing the field makes later close calls no-ops and makes acceptImpl throw NOT_OPEN.
        serverSocket_ = null;
      }
    }
  }

  @Override
  public void interrupt() {
    close();
  }

  @Override
  public TLocalSocket acceptImpl() throws TTransportException {
    // A local copy keeps this call working on one socket even if close nulls the field
    // concurrently.
    LocalServerSocket server = serverSocket_;
    if (server == null) {
      throw new TTransportException(TTransportException.NOT_OPEN,
                                    "No underlying server socket.");
    }
    try {
      LocalSocket result = server.accept();
      // A null field here means close ran while accept was blocked, so the woken connection is not
      // handed out.
      if (null == serverSocket_) {
        return null;
      }
      String service = server.getLocalSocketAddress().getName();
      // The three-argument constructor marks the socket as server-side, which configures its
      // streams and sets it open at once.
      TLocalSocket client = new TLocalSocket(service, result,
                                             clientTimeout_);
      return client;
    } catch (IOException iox) {
      throw new TTransportException(iox);
    }
  }
}
