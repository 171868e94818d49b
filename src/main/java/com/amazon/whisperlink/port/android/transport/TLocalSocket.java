package com.amazon.whisperlink.port.android.transport;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.util.Log;

import java.io.IOException;

import lombok.SneakyThrows;

import o.a.a.o.a;

import org.apache.thrift.transport.TTransportException;

/**
 * Unix domain socket implementation.
 */
public class TLocalSocket extends a {

  private static final String TAG = TLocalSocket.class.getSimpleName();
  private static final int RECEIVE_BUFFER_SIZE = 64 * 1024; // 64KB
  private static final int SEND_BUFFER_SIZE = 64 * 1024; // 64KB

  // underlying socket object
  public LocalSocket socket_ = null;

  // millis to wait on input
  public static final int DEFAULT_TIMEOUT_BLOCK = 500; // millis

  // number of times to try and read the socket
  public int numReads = 0;

  // boolean as to whether the socket is opened or not
  private volatile boolean open = false;

  // name of the local socket address to connect to
  public String service = "";

  // boolean to identify whether this socket was open by a client
  public boolean isClient = false;

  // Client-side constructor
  public TLocalSocket(String service, int timeout)
    throws TTransportException {
    this(service, new LocalSocket(), timeout, true);
  }

  public TLocalSocket(String service, LocalSocket socket, int timeout)
    throws TTransportException {
    this(service, socket, timeout, false);
  }

  public TLocalSocket(String service, LocalSocket socket, int timeout,
                      boolean isClient) throws TTransportException {
    socket_ = socket;
    // Timeout is spread over 500 ms read blocks. For example 5000 ms gives 10 retries. A timeout
    // under 500 gives 0, which the read and write loops treat as unlimited retries.
    numReads = timeout / DEFAULT_TIMEOUT_BLOCK;
    this.service = service;
    this.isClient = isClient;
    // Server-side sockets arrive already connected, so their streams are set up at once. Client
    // sockets wait for open().
    if (!this.isClient) {
      // initialize the socket
      init();
      // mark this socket open since it was initialized and not closed
      open = true;
    } else {
      open = false;
    }
  }

  private void init() throws TTransportException {
    // set some defaults
    try {
      // The short read timeout is what produces the "Try again" errors that read() retries.
      socket_.setSoTimeout(DEFAULT_TIMEOUT_BLOCK);
      socket_.setSendBufferSize(SEND_BUFFER_SIZE);
      socket_.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
    } catch (IOException iox) {
      // Configuration failure is not fatal. The socket is still usable with default settings.
      Log.warning(TAG, "Could not configure socket.", iox);
    }

    // initialize the read/write streams
    try {
      inputStream_ = socket_.getInputStream();
      outputStream_ = socket_.getOutputStream();
    } catch (IOException e) {
      // Closing here releases the socket before the failure is reported.
      close();
      throw new TTransportException(TTransportException.NOT_OPEN, e);
    }
  }

  /**
   * Closes the underlying socket, read stream, and write stream
   */
  @Override
  public void close() {
    // we no longer have an open socket
    open = false;

    // first flush the stream if it is not
    try {
      // The open flag was cleared just above, so !open is always true here and only the null check
      // matters.
      if ((outputStream_ != null) && (!open)) {
        flush();
      }
    } catch (TTransportException tx) {
      Log.warning(TAG, "Failed to flush stream", tx);
    }

    // now close the read/write stream (if an exception, nothing can be done
    // anyways)
    super.close();

    // now close the socket
    if (socket_ != null) {
      try {
        socket_.close();
      } catch (IOException iox) {
        Log.warning(TAG, "Could not close socket.", iox);
      }
    }
  }

  @Override
  public String getPeerAppId() {
    String appId = null;
    try {
      String pkgName[] = PlatformManager.getPlatformManager()
        .getFeature(AndroidApplicationContext.class)
        .getAndroidContext().getPackageManager()
        .getPackagesForUid(socket_.getPeerCredentials()
                           .getUid());
      if (pkgName != null && pkgName.length > 0) {
        appId = pkgName[0];
      } else {
        Log.error(TAG, "Unable to get peer package name on LocalSocket");
      }
    } catch (Exception e) {
      Log.error(TAG,
                "Unable to get peer credentials or name for uid on LocalSocket", e);
    }
    // Returns null whenever the package cannot be resolved, so callers must handle null.
    return appId;
  }

  @Override
  public boolean isOpen() {
    return open;
  }

  /**
   * Opens the underlying socket & initializes the read/write streams. An
   * exception will occur if you call this method on an already opened socket.
   */
  @Override
  public void open() throws TTransportException {
    if (open) {
      throw new TTransportException(TTransportException.ALREADY_OPEN,
                                    "Socket already connected.");
    }

    try {
      socket_.connect(new LocalSocketAddress(service));
      // If connect returns but reports no connection, the socket is closed before throwing so it
      // does not leak.
      open = socket_.isConnected();
      if (open == false) {
        close();
        throw new TTransportException(TTransportException.NOT_OPEN,
                                      "Unable to connect to client socket");
      }

      // initialize the read/write streams
      init();
    } catch (IOException e) {
      close();
      throw new TTransportException(TTransportException.NOT_OPEN, e);
    }
  }

  /**
   * Reads from the underlying socket's input stream.
   * <p>
   * A "Try again" error is retried up to numReads times before an
   * end-of-file exception is thrown.
   */
  @Override
  public int read(byte[] buf, int off, int len) throws TTransportException {
    if (inputStream_ == null) {
      // A null stream after close is reported as END_OF_FILE rather than NOT_OPEN, so callers see
      // a closed connection.
      if (open == false) {
        throw new TTransportException(TTransportException.END_OF_FILE,
                                      "Socket was closed already");
      }
      throw new TTransportException(TTransportException.NOT_OPEN,
                                    "Cannot read from null inputStream");
    }

    // read the stream
    for (int i = 0; true;) {
      try {
        // A 0 return is passed back to the caller; only a negative value means the peer closed the
        // socket.
        int val = inputStream_.read(buf, off, len);
        if (val < 0) {
          // socket has been closed, throw exception
          throw new TTransportException(TTransportException.END_OF_FILE);
        }
        return val;
      } catch (java.io.IOException iox) {
        // if we have exceeded the number of reads or this IOException is not a
        // Try again, throw
        if (((numReads != 0) && (i >= numReads))
            || !iox.getMessage().trim().equals("Try again")) {
          Log.debug(TAG, "EOF reached after reading " + numReads
                    + " times.");
          throw new TTransportException(TTransportException.END_OF_FILE,
                                        iox.getMessage(), iox);
        }
        // increment counter
        i++;
      } catch (NullPointerException e) {
        Log.error(TAG, "TLocalSocket is closed, and input stream is null");

        // throw Connection closed exception
        throw new TTransportException(TTransportException.END_OF_FILE);
      }
    }
  }

  /**
   * Writes to the underlying socket's output stream.
   * <p>
   * A "Try again" error is retried up to numReads times before an
   * exception is thrown.
   */
  @Override
  @SneakyThrows
  public void write(byte[] buf, int off, int len) {
    if (outputStream_ == null) {
      throw new TTransportException(TTransportException.NOT_OPEN,
                                    "Cannot write to null outputStream");
    }

    // write the stream
    for (int i = 0; true;) {
      try {
        outputStream_.write(buf, off, len);
        return;
      } catch (java.io.IOException iox) {
        // if we have exceeded the number of writes or this IOException is
        // not a Try again, throw
        if (((numReads != 0) && (i >= numReads))
            || !iox.getMessage().equals("Try again")) {
          throw new TTransportException(TTransportException.NOT_OPEN,
                                        iox);
        }
        // increment counter
        i++;
      } catch (NullPointerException e) {
        Log.error(TAG,
                  "TLocalSocket is closed, and output stream is null");

        // throw connection closed exception
        throw new TTransportException(TTransportException.NOT_OPEN);
      }
    }
  }
}
