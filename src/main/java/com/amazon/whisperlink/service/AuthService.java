/*
 * Exposes one remote call, authorize, over Apache Thrift. On the caller's side, Client packs a
 * Device and a Description into an authorize_args struct, sends it as a call message and reads
 * back an authorize_result. On the server's side, Processor decodes the arguments, hands them to
 * an Iface implementation and writes the returned AuthResult as a reply. The two ends must agree
 * on three things: the method name string, the sequence id echoed from call to reply, and the
 * field ids (1 and 2 for the arguments, 0 for the result).
 */
package com.amazon.whisperlink.service;

import support.base.buffer.helpers.StringConcatHelper;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * Thrift service that decides whether a calling {@link Device} is authorized for a {@link Description}.
 */
public class AuthService {

  /**
   * Authorize a {@link Device} for the given input {@link Description}.
   */
  public interface Iface {
    /**
     * @return the authorization result for the caller {@link Device}
     */
    AuthResult authorize(Device caller, Description callee);
  }

  /**
   * Holds the two protocols it was given plus a sequence id that grows by one per call; the reply
   * read right after each request must carry that same id.
   */
  @SuppressWarnings("serial")
  public static class Client implements TServiceClient, Iface {
    public Client(TProtocol iprot, TProtocol oprot) {
      iprot_ = iprot;
      oprot_ = oprot;
    }

    public TProtocol iprot_;
    public TProtocol oprot_;

    public int seqid_;

    @Override
    public TProtocol getInputProtocol() {
      return this.iprot_;
    }

    @Override
    public TProtocol getOutputProtocol() {
      return this.oprot_;
    }

    @Override
    public AuthResult authorize(Device from, Description to) {
      try {
        // Type 1 marks a Thrift call message; the id is pre-incremented, so the first call on a
        // new client sends 1.
        oprot_.writeMessageBegin(new TMessage("authorize", (byte) 1,
            ++seqid_));
        authorize_args args = new authorize_args();
        args.from = from;
        args.to = to;
        args.write(oprot_);
        oprot_.writeMessageEnd();

        // Without the flush, the request could stay buffered and the blocking read below would
        // wait for a reply to a call the server never received.
        oprot_.getTransport().flush();

        TMessage msg = iprot_.readMessageBegin();
        // Type 3 is an exception reply; its body is read and the message ended before throwing, so
        // the input is left after this message.
        if (msg.type == 3) {
          org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
          iprot_.readMessageEnd();
          throw x;
        }
        // Example: if this call sent id 4 and the reply carries 3, the reply belongs to another
        // exchange and is rejected with BAD_SEQUENCE_ID.
        if (msg.seqid != seqid_) {
          throw new org.apache.thrift.TApplicationException(
              org.apache.thrift.TApplicationException.BAD_SEQUENCE_ID,
              "authorize failed: out of sequence response");
        }
        authorize_result result = new authorize_result();
        result.read(iprot_);
        iprot_.readMessageEnd();
        // A reply without a success field leaves it null; authorize never returns null and reports
        // MISSING_RESULT instead.
        if (result.success != null) {
          return result.success;
        }
        throw new org.apache.thrift.TApplicationException(
            org.apache.thrift.TApplicationException.MISSING_RESULT,
            "authorize failed: unknown result");
      } catch (Throwable undeclared) {
        throw sneakyThrow(undeclared);
      }
    }

    // Rethrows checked exceptions that Iface.authorize does not declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The generic cast is unchecked and erased, so the original throwable is rethrown unchanged;
      // the RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
    }

    public static class Factory implements TServiceClientFactory<Client> {
      public Factory() {
      }

      @Override
      public Client getClient(TProtocol prot) {
        // A single protocol serves for both reading and writing.
        return new Client(prot, prot);
      }

      @Override
      public Client getClient(TProtocol iprot, TProtocol oprot) {
        return new Client(iprot, oprot);
      }
    }

  }

  public static class Processor<I extends Iface>
      implements TProcessor {
    private Iface iface_;

    public Processor(Iface iface) {
      iface_ = iface;
    }

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws
        org.apache.thrift.TException {
      return process(iprot, oprot, null);
    }

    /**
     * A non-null msg means the caller has already read the message header; with null it is read
     * here. Returns true after any reply, including an unknown-method error, and false only after
     * reporting a protocol error. Other exceptions, including ones from the Iface that are not
     * TProtocolException, propagate to the caller.
     */
    public boolean process(TProtocol iprot, TProtocol oprot,
        TMessage msg) throws org.apache.thrift.TException {
      if (msg == null) {
        msg = iprot.readMessageBegin();
      }
      int seqid = msg.seqid;
      try {
        if (msg.name.equals("authorize")) {
          authorize_args args = new authorize_args();
          args.read(iprot);
          iprot.readMessageEnd();
          authorize_result result = new authorize_result();
          result.success = iface_.authorize(args.from, args.to);
          // Type 2 marks a reply; reusing the incoming seqid lets the client match it to its call.
          oprot.writeMessageBegin(new TMessage("authorize",
              (byte) 2, seqid));
          result.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        } else {
          // The arguments of an unknown method are still consumed, skipped as one struct, so the
          // input stays aligned; the answer is a type 3 message carrying UNKNOWN_METHOD.
          TProtocolUtil.skip(iprot, org.apache.thrift.protocol.TType.STRUCT,
              Integer.MAX_VALUE);
          iprot.readMessageEnd();
          org.apache.thrift.TApplicationException x = new org.apache.thrift.TApplicationException(
              org.apache.thrift.TApplicationException.UNKNOWN_METHOD,
              "Invalid method name: '"
                  + msg.name + "'");
          oprot.writeMessageBegin(new TMessage(msg.name,
              (byte) 3, msg.seqid));
          x.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        }
        return true;
      } catch (TProtocolException e) {
        // Ends the incoming message, then answers with a PROTOCOL_ERROR exception carrying the
        // parse failure's message.
        iprot.readMessageEnd();
        org.apache.thrift.TApplicationException x =
            new org.apache.thrift.TApplicationException(
                org.apache.thrift.TApplicationException.PROTOCOL_ERROR, e.getMessage());
        oprot.writeMessageBegin(new TMessage(msg.name,
            (byte) 3, seqid));
        x.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return false;
      }
    }
  }

  @SuppressWarnings("serial")
  public static final class authorize_args implements Serializable {
    public Device from;
    public Description to;

    public authorize_args() {
    }

    public authorize_args(
        Device from,
        Description to
    ) {
      this();
      this.from = from;
      this.to = to;
    }

    /**
     * Both arguments use Thrift type 12, a nested struct.
     */
    private static final TField FROM_FIELD_DESC = new TField(
        "from",
        (byte) 12,
        (short) 1
    );
    private static final TField TO_FIELD_DESC = new TField(
        "to",
        (byte) 12,
        (short) 2
    );

    public void write(
        TProtocol oprot) throws org.apache.thrift.TException {
      StringConcatHelper.writeStructBegin("authorize_args", oprot);
      // A null argument is left out rather than written empty, so the receiving read leaves that
      // field null.
      if (this.from != null) {
        oprot.writeFieldBegin(FROM_FIELD_DESC);
        this.from.write(oprot);
        oprot.writeFieldEnd();
      }
      if (this.to != null) {
        oprot.writeFieldBegin(TO_FIELD_DESC);
        this.to.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    /**
     * Loops until the stop field (type 0). A known id of a type other than struct, or an unknown
     * id, is skipped and leaves the field null; a repeated id replaces the earlier value.
     */
    public void read(
        TProtocol iprot) throws org.apache.thrift.TException {
      iprot.readStructBegin();
      while (true) {
        TField field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id) {
          case 1:
            if (field.type == 12) {
              this.from = new Device();
              this.from.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, field.type,
                  Integer.MAX_VALUE);
            }
            break;
          case 2:
            if (field.type == 12) {
              this.to = new Description();
              this.to.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, field.type,
                  Integer.MAX_VALUE);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type,
                Integer.MAX_VALUE);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }
  }

  @SuppressWarnings("serial")
  public static final class authorize_result implements Serializable {
    public AuthResult success;

    public authorize_result() {
    }

    public authorize_result(
        AuthResult success
    ) {
      this();
      this.success = success;
    }

    private static final TField SUCCESS_FIELD_DESC = new TField(
        "success",
        (byte) 12,
        (short) 0
    );

    public void write(
        TProtocol oprot) throws TProtocolException {
      StringConcatHelper.writeStructBegin("authorize_result", oprot);
      // A null success writes a struct with only the stop field, which Client.authorize reports as
      // MISSING_RESULT.
      if (this.success != null) {
        oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
        this.success.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

    /**
     * Same loop as authorize_args.read; only field 0 of struct type is kept.
     */
    public void read(
        TProtocol iprot) throws TProtocolException {
      iprot.readStructBegin();
      while (true) {
        TField field = iprot.readFieldBegin();
        if (field.type == 0) {
          break;
        }
        switch (field.id) {
          case 0:
            if (field.type == 12) {
              this.success = new AuthResult();
              this.success.read(iprot);
            } else {
              TProtocolUtil.skip(iprot, field.type,
                  Integer.MAX_VALUE);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, field.type,
                Integer.MAX_VALUE);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
    }
  }
}
