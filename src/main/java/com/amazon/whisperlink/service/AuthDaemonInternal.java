/*
 * Defines a Thrift RPC service with five operations for checking, revoking and obtaining partner
 * tokens and for listing current authorisations. It also holds the client stub, the server-side
 * dispatcher, and the argument and result structs each call is encoded with. On the client side,
 * each Client method writes a call message holding an *_args struct, flushes, and then reads the
 * reply, turning an exception reply, a mismatched sequence id or a missing result into a
 * TApplicationException. On the server side, Processor reads the method name from the incoming
 * message, decodes the matching *_args struct, invokes the wrapped Iface and writes a *_result
 * struct back under the caller's sequence id. Both sides must agree on the field ids and wire
 * types fixed in the *_FIELD_DESC constants, since every read matches fields by id and skips any
 * whose type differs.
 */
package com.amazon.whisperlink.service;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.transport.EncryptionException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Auth Daemon Internal Service API.
 */
public class AuthDaemonInternal
{
    /**
     * Operations shared by both ends of the wire: Processor calls them on the implementation it
     * wraps, and Client implements them by sending each call to a remote Processor.
     */
    public interface Iface
    {

        /**
         * Validate a partner token from another Device.
         *
         * <p>token : partner token to be validated otherDevice :
         * DeviceIdentifier of the device that has sent the token.
         */
        AuthResult
        checkToken(AuthToken token, String sid, String otherDevice, int serviceVersion)
                throws WPTException, EncryptionException;

        /**
         * Revoke the token given to a partner device.
         *
         * <p>otherDevice : The DeviceIdentifier of the partner device to which the token was previously
         * issued.
         */
        boolean revokeToken(String otherDevice);

        /**
         * Get a partner token for a given service.
         *
         * <p>serviceDescription : Description of a service to which the local process wants to listen
         * authenticator : The authentication mechanism on the remote device
         * useManualApproval : whether manual approval is requested
         */
        AuthToken
        getToken(Description serviceDescription, Device authenticator, boolean useManualApproval)
                throws TException;

        /**
         * Get a partner token for a given service on an internal route.
         *
         * <p>serviceDescription : Description of a service for which routing is requested by local
         * process
         */
        AuthToken
        getTokenForInternalRoute(Description serviceDescription)
                throws TException;

        /**
         * Returns a map from String keys to Integer values. On the wire it travels as a Thrift map
         * of strings to 32-bit integers, so every value must be non-null for
         * getCurrentAuths_result.write to encode it.
         */
        Map<String, Integer> getCurrentAuths();

    }

    /**
     * Blocking client stub: each call writes one request and then waits for its reply on the
     * protocols held here. A reply is matched to its request only through the shared seqid_
     * counter, so two calls on one instance must not overlap, or one may read the other's reply
     * and fail the sequence check.
     */
    public static class Client
            implements TServiceClient, Iface
    {
        /**
         * The two protocols may be the same object; Factory.getClient(TProtocol) passes one
         * protocol for both directions.
         */
        public Client(TProtocol iprot, TProtocol oprot)
        {
            iprot_ = iprot;
            oprot_ = oprot;
        }

        /**
         * The protocols are read directly by every call; the request goes out on oprot_ and the
         * reply is read from iprot_.
         */
        public TProtocol iprot_;
        public TProtocol oprot_;

        /**
         * Sequence id of the most recent request. Each method pre-increments it before writing, so
         * the first call sends 1 and the second sends 2, and each reply must echo the value just
         * sent.
         */
        public int seqid_;

        public TProtocol getInputProtocol()
        {
            return iprot_;
        }

        public TProtocol getOutputProtocol()
        {
            return oprot_;
        }

        /**
         * Sends the four arguments as checkToken_args and returns the decoded AuthResult. Any
         * failure leaves through rethrow unwrapped, including a TException from the transport or a
         * TApplicationException built here, so callers can receive checked exceptions that this
         * signature does not declare.
         */
        public AuthResult checkToken(AuthToken token, String sid, String otherDevice, int serviceVersion)
        {
            try {
                // Message type 1 is Thrift's call type. seqid_ is bumped here, before anything is
                // sent, so the check further down compares against this request's id.
                oprot_.writeMessageBegin(new TMessage("checkToken", (byte) 1, ++seqid_));
                new checkToken_args(token, sid, otherDevice, serviceVersion).write(oprot_);
                oprot_.writeMessageEnd();
                // The flush must come before reading; otherwise the request could still sit in a
                // buffer while this thread blocks waiting for a reply that never comes.
                oprot_.getTransport().flush();
                TMessage msg = iprot_.readMessageBegin();
                // Type 3 marks an exception reply. The server's TApplicationException is decoded
                // and thrown, and the message end is consumed first so the input protocol is
                // positioned at the next message.
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.read(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                // A reply whose seqid differs from the one just sent belongs to another request.
                // The call fails with error type 4 rather than decoding a result for the wrong
                // call.
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4,
                            "checkToken failed: out of sequence response");
                }
                checkToken_result result = new checkToken_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // A null success means the reply struct carried no field 0. That is the case when
                // the server-side handler returned null, because the result's write omits null
                // fields; it is reported as error type 5.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "checkToken failed: unknown result");
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Follows the same request and reply sequence as checkToken, but the primitive boolean
         * result cannot be null-checked. The result is trusted only when revokeToken_result.read
         * raised its isset flag, so a reply lacking field 0 fails with error type 5 instead of
         * silently returning the default false.
         */
        public boolean revokeToken(String otherDevice)
        {
            try {
                oprot_.writeMessageBegin(new TMessage("revokeToken", (byte) 1, ++seqid_));
                new revokeToken_args(otherDevice).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.read(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4,
                            "revokeToken failed: out of sequence response");
                }
                revokeToken_result result = new revokeToken_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.__isset_vector[0]) {
                    return result.success;
                }
                throw new TApplicationException(5, "revokeToken failed: unknown result");
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Sends the service description, the authenticator device and the manual-approval flag as
         * getToken_args. A null AuthToken from the server-side handler arrives as an empty result
         * and is reported here as an unknown result.
         */
        public AuthToken getToken(Description serviceDescription, Device authenticator, boolean useManualApproval)
        {
            try {
                oprot_.writeMessageBegin(new TMessage("getToken", (byte) 1, ++seqid_));
                new getToken_args(serviceDescription, authenticator, useManualApproval).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.read(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getToken failed: out of sequence response");
                }
                getToken_result result = new getToken_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getToken failed: unknown result");
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Single-argument variant of getToken that sends only the service description and expects
         * an AuthToken back under field 0.
         */
        public AuthToken getTokenForInternalRoute(Description serviceDescription)
        {
            try {
                oprot_.writeMessageBegin(new TMessage("getTokenForInternalRoute", (byte) 1, ++seqid_));
                new getTokenForInternalRoute_args(serviceDescription).write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.read(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4, "getTokenForInternalRoute failed: out of sequence response");
                }
                getTokenForInternalRoute_result result = new getTokenForInternalRoute_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getTokenForInternalRoute failed: unknown result");
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Sends an empty getCurrentAuths_args struct, since the call has no parameters, and
         * returns the map rebuilt by getCurrentAuths_result.read. An empty map from the server
         * comes back as an empty map, while a null one fails as an unknown result.
         */
        public Map<String, Integer> getCurrentAuths()
        {
            try {
                oprot_.writeMessageBegin(new TMessage("getCurrentAuths", (byte) 1, ++seqid_));
                new getCurrentAuths_args().write(oprot_);
                oprot_.writeMessageEnd();
                oprot_.getTransport().flush();
                TMessage msg = iprot_.readMessageBegin();
                if (msg.type == 3) {
                    TApplicationException x = TApplicationException.read(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                if (msg.seqid != seqid_) {
                    throw new TApplicationException(4,
                            "getCurrentAuths failed: out of sequence response");
                }
                getCurrentAuths_result result = new getCurrentAuths_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "getCurrentAuths failed: unknown result");
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        // Rethrows any throwable without declaring it as a checked exception.
        private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
                throws T
        {
            // The cast to the type variable T is unchecked and erased at run time, so the
            // throwable leaves exactly as it came in, whether it is checked or not. The
            // RuntimeException return type exists only so call sites can write throw rethrow(t)
            // and end every path with a throw.
            throw (T) throwable;
        }

        /**
         * Builds Client instances for code that creates clients through Thrift's
         * TServiceClientFactory interface.
         */
        public static class Factory
                implements TServiceClientFactory<Client>
        {
            public Factory()
            {
            }

            public Client getClient(TProtocol iprot)
            {
                // Uses one protocol for both reading and writing, for transports that carry
                // requests and replies over the same stream.
                return new Client(iprot, iprot);
            }

            public Client getClient(TProtocol iprot, TProtocol oprot)
            {
                return new Client(iprot, oprot);
            }
        }

    }

    /**
     * Server-side dispatcher: each process call decodes one incoming message, routes it by method
     * name to the wrapped implementation, and writes the matching reply.
     */
    public static class Processor<I extends Iface>
            implements TProcessor
    {
        public Processor(Iface iface)
        {
            iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot)
                throws TException
        {
            // Passing null makes the three-argument overload read the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * Handles exactly one message. msg_opt lets a caller that has already read the header pass
         * it in, so the header is not read twice; when it is null, the header is read here.
         * Returns true after writing a normal or unknown-method reply and false after a protocol
         * error. Any other exception, including one thrown by the implementation, propagates with
         * no reply written.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg_opt)
                throws TException
        {
            TMessage msg = msg_opt;
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // Kept so that every reply, error replies included, echoes the caller's id and passes
            // the client's sequence check.
            int seqid = msg.seqid;
            try {
                // Every branch runs in the same order: decode the arguments, finish the input
                // message, call the implementation, write a type 2 reply under the caller's seqid,
                // and flush. The input message must be fully consumed before replying, so the next
                // process call starts at a fresh header.
                if (msg.name.equals("checkToken")) {
                    checkToken_args args = new checkToken_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    checkToken_result result = new checkToken_result();
                    // If the implementation returns null, success stays null and the reply carries
                    // no field, which the client reports as an unknown result.
                    result.success = iface_.checkToken(args.token, args.sid, args.otherDevice, args.serviceVersion);
                    oprot.writeMessageBegin(new TMessage("checkToken", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("revokeToken")) {
                    revokeToken_args args = new revokeToken_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    revokeToken_result result = new revokeToken_result();
                    result.success = iface_.revokeToken(args.otherDevice);
                    // The primitive result needs its isset flag raised, because
                    // revokeToken_result.write only emits the field when the flag is set. Without
                    // this line the client would see an empty reply and fail every call, even when
                    // the implementation returned true.
                    result.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new TMessage("revokeToken", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getToken")) {
                    getToken_args args = new getToken_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getToken_result result = new getToken_result();
                    result.success = iface_.getToken(args.serviceDescription, args.authenticator, args.useManualApproval);
                    oprot.writeMessageBegin(new TMessage("getToken", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getTokenForInternalRoute")) {
                    getTokenForInternalRoute_args args = new getTokenForInternalRoute_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getTokenForInternalRoute_result result = new getTokenForInternalRoute_result();
                    result.success = iface_.getTokenForInternalRoute(args.serviceDescription);
                    oprot.writeMessageBegin(new TMessage("getTokenForInternalRoute", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                if (msg.name.equals("getCurrentAuths")) {
                    getCurrentAuths_args args = new getCurrentAuths_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getCurrentAuths_result result = new getCurrentAuths_result();
                    // A null map from the implementation is sent as an empty reply, and the client
                    // turns it into an unknown-result error rather than an empty map.
                    result.success = iface_.getCurrentAuths();
                    oprot.writeMessageBegin(new TMessage("getCurrentAuths", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return true;
                }
                // For an unrecognised name, the argument struct is skipped (type 12 is Thrift's
                // struct type) so the input is consumed to the message end. An exception reply of
                // type 3 is then sent with error type 1 and the unknown name quoted, under the
                // caller's seqid. The method still returns true, just as it does for a handled
                // call.
                TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(1,
                        "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            } catch (TProtocolException e) {
                // Reached when argument decoding hits malformed data. The input message is closed
                // and an exception reply with error type 7, carrying the protocol exception's
                // text, goes back to the caller. Returning false reports the failure to whoever
                // drives process.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }

        /**
         * The implementation that every decoded call is delegated to. It is set once by the
         * constructor and never replaced.
         */
        private Iface iface_;
    }

    /**
     * Argument struct for checkToken. Client writes it and Processor reads it, so its field ids
     * and wire types must match on both ends.
     */
    public static final class checkToken_args
            implements Serializable
    {
        public AuthToken token;
        public String sid;
        public String otherDevice;
        public int serviceVersion;
        /**
         * Wire descriptors: token is sent as a struct (type 12) under id 1, sid and otherDevice as
         * strings (type 11) under ids 2 and 3, and serviceVersion as a 32-bit int (type 8) under
         * id 4.
         */
        private static final TField TOKEN_FIELD_DESC = new TField("token", (byte) 12, (short) 1);
        private static final TField SID_FIELD_DESC = new TField("sid", (byte) 11, (short) 2);
        private static final TField OTHER_DEVICE_FIELD_DESC = new TField("otherDevice", (byte) 11, (short) 3);
        private static final TField SERVICE_VERSION_FIELD_DESC = new TField("serviceVersion", (byte) 8, (short) 4);
        /**
         * serviceVersion is a primitive with no null to mark absence, so slot 0 of __isset_vector
         * records whether it was assigned or read.
         */
        private static final int __SERVICEVERSION_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public checkToken_args()
        {
        }

        /**
         * Fills all four fields and marks serviceVersion as set, which is the form Client uses
         * when sending.
         */
        public checkToken_args(AuthToken token, String sid, String otherDevice, int serviceVersion)
        {
            this.token = token;
            this.sid = sid;
            this.otherDevice = otherDevice;
            this.serviceVersion = serviceVersion;
            __isset_vector[0] = true;
        }

        /**
         * Reads fields until the stop marker (type 0), in whatever order they arrive. A field is
         * stored only when both its id and its wire type match; a known id with an unexpected type
         * and any unknown id are skipped, so extra fields from a peer do not break decoding.
         * Missing fields keep their defaults: null for the objects, and 0 for serviceVersion with
         * its flag left false.
         */
        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            // The nested AuthToken decodes itself from the same protocol, leaving
                            // the stream positioned at this struct's next field.
                            token = new AuthToken();
                            token.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    case 2:
                        if (field.type == 11) {
                            sid = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    case 3:
                        if (field.type == 11) {
                            otherDevice = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    case 4:
                        if (field.type == 8) {
                            serviceVersion = iprot.readI32();
                            __isset_vector[0] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Null object fields are left out, so the reader sees them as null. serviceVersion is
         * always written, so a receiver gets 0 when it was never assigned. The stop marker closes
         * the struct.
         */
        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("checkToken_args"));
            if (token != null) {
                oprot.writeFieldBegin(TOKEN_FIELD_DESC);
                token.write(oprot);
                oprot.writeFieldEnd();
            }
            if (sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(sid);
                oprot.writeFieldEnd();
            }
            if (otherDevice != null) {
                oprot.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
                oprot.writeString(otherDevice);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(SERVICE_VERSION_FIELD_DESC);
            oprot.writeI32(serviceVersion);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct for checkToken, whose only field, id 0, holds the AuthResult. When the field is
     * absent, success decodes as null.
     */
    public static final class checkToken_result
            implements Serializable
    {
        public AuthResult success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public checkToken_result()
        {
        }

        public checkToken_result(AuthResult success)
        {
            this.success = success;
        }

        /**
         * Only id 0 with struct type is decoded into a fresh AuthResult. Any other field, or id 0
         * with another type, is skipped and leaves success null.
         */
        public void read(TProtocol iprot)
                throws TException
        {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 12) {
                            success = new AuthResult();
                            success.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * success is written only when non-null, which is how a null result from the
         * implementation reaches the client as an empty reply.
         */
        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("checkToken_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Argument struct for revokeToken with one string field under id 1. A null otherDevice is
     * omitted on write and therefore read back as null.
     */
    public static final class revokeToken_args
            implements Serializable
    {
        public String otherDevice;
        private static final TField OTHER_DEVICE_FIELD_DESC = new TField("otherDevice", (byte) 11, (short) 1);

        public revokeToken_args()
        {
        }

        public revokeToken_args(String otherDevice)
        {
            this.otherDevice = otherDevice;
        }

        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 11) {
                            otherDevice = iprot.readString();
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("revokeToken_args"));
            if (otherDevice != null) {
                oprot.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
                oprot.writeString(otherDevice);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Because success is a primitive boolean, false is also its default value. __isset_vector[0]
     * is what tells a real false reply from a missing one; it is raised by the one-argument
     * constructor, by read when field 0 arrives as a bool (type 2), or by Processor directly.
     */
    public static final class revokeToken_result
            implements Serializable
    {
        public boolean success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 2, (short) 0);
        private static final int __SUCCESS_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public revokeToken_result()
        {
        }

        public revokeToken_result(boolean success)
        {
            this.success = success;
            __isset_vector[0] = true;
        }

        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        // Only a bool-typed field 0 raises the flag. Id 0 with any other type is
                        // skipped, leaving success false and the flag unset, which makes the
                        // client report an unknown result.
                        if (field.type == 2) {
                            success = iprot.readBool();
                            __isset_vector[0] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("revokeToken_result"));
            // Depends on the flag rather than the value, so a result built with the no-argument
            // constructor and never flagged produces an empty struct even though success is false.
            if (__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Argument struct for the parameterless getCurrentAuths call. write emits an empty struct, and
     * read skips every field it finds, so a peer that sends fields anyway is still decoded without
     * error.
     */
    public static final class getCurrentAuths_args
            implements Serializable
    {

        public getCurrentAuths_args()
        {
        }

        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("getCurrentAuths_args"));
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct whose success field travels under id 0 as a Thrift map (type 13) of string keys
     * to 32-bit integer values.
     */
    public static final class getCurrentAuths_result
            implements Serializable
    {
        public Map<String, Integer> success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 13, (short) 0);

        public getCurrentAuths_result()
        {
        }

        public getCurrentAuths_result(Map<String, Integer> success)
        {
            this.success = success;
        }

        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        if (field.type == 13) {
                            // The map header gives the entry count that drives the loop below. The
                            // HashMap is sized at twice that count, so 3 entries give an initial
                            // capacity of 6, which keeps every announced entry under the default
                            // load-factor threshold without a resize.
                            TMap _map = iprot.readMapBegin();
                            success = new HashMap(2 * _map.size);
                            // Reads exactly the announced number of key and value pairs. A
                            // repeated key overwrites the earlier value, so the resulting map can
                            // hold fewer entries than the header announced.
                            for (int _i = 0; _i < _map.size; _i++) {
                                String _key = iprot.readString();
                                int _val = iprot.readI32();
                                success.put(_key, new Integer(_val));
                            }
                            iprot.readMapEnd();
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("getCurrentAuths_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The header declares string keys (type 11) and i32 values (type 8) along with the
                // current size, which the reader uses as its loop count.
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 8, success.size()));
                for (Map.Entry<String, Integer> _iter0 : success.entrySet()) {
                    oprot.writeString(_iter0.getKey());
                    // Each Integer is unboxed to an int here, so every value in the map must be
                    // non-null.
                    oprot.writeI32(_iter0.getValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Argument struct for getToken with field ids 1, 2 and 4; there is no id 3. Because read
     * matches only these ids, a sender must put useManualApproval under id 4 for it to be picked
     * up.
     */
    public static final class getToken_args
            implements Serializable
    {
        public Description serviceDescription;
        public Device authenticator;
        public boolean useManualApproval;
        /**
         * The description and the authenticator device are sent as nested structs (type 12), and
         * the approval flag as a bool (type 2).
         */
        private static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", (byte) 12, (short) 1);
        private static final TField AUTHENTICATOR_FIELD_DESC = new TField("authenticator", (byte) 12, (short) 2);
        private static final TField USE_MANUAL_APPROVAL_FIELD_DESC = new TField("useManualApproval", (byte) 2, (short) 4);
        private static final int __USEMANUALAPPROVAL_ISSET_ID = 0;
        private boolean[] __isset_vector = new boolean[1];

        public getToken_args()
        {
        }

        public getToken_args(Description serviceDescription, Device authenticator, boolean useManualApproval)
        {
            this.serviceDescription = serviceDescription;
            this.authenticator = authenticator;
            this.useManualApproval = useManualApproval;
            // Marks useManualApproval as set, since its false default cannot otherwise be told
            // apart from an unassigned value.
            __isset_vector[0] = true;
        }

        /**
         * Nested Description and Device structs decode themselves from the same protocol. Fields
         * that are missing or mistyped leave the objects null and useManualApproval false with its
         * flag unset.
         */
        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        if (field.type == 12) {
                            serviceDescription = new Description();
                            serviceDescription.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    case 2:
                        if (field.type == 12) {
                            authenticator = new Device();
                            authenticator.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    case 4:
                        if (field.type == 2) {
                            useManualApproval = iprot.readBool();
                            __isset_vector[0] = true;
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * The two object fields are written only when non-null, while useManualApproval is always
         * written, as false when it was never assigned.
         */
        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("getToken_args"));
            if (serviceDescription != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
                serviceDescription.write(oprot);
                oprot.writeFieldEnd();
            }
            if (authenticator != null) {
                oprot.writeFieldBegin(AUTHENTICATOR_FIELD_DESC);
                authenticator.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(USE_MANUAL_APPROVAL_FIELD_DESC);
            oprot.writeBool(useManualApproval);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct for getToken, carrying the AuthToken under id 0; success is null when that
     * field is absent.
     */
    public static final class getToken_result
            implements Serializable
    {
        public AuthToken success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getToken_result()
        {
        }

        public getToken_result(AuthToken success)
        {
            this.success = success;
        }

        public void read(TProtocol iprot)
                throws TException
        {
            TField field;
            iprot.readStructBegin();
            while (true) {
                field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        // The break inside this branch ends the switch early, with the same effect
                        // as the break after the if/else.
                        if (field.type == 12) {
                            success = new AuthToken();
                            success.read(iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * A null token is left out, and the client reads that empty struct as an unknown result.
         */
        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("getToken_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Argument struct for getTokenForInternalRoute with a single struct field, id 1. A null
     * description is omitted on write and stays null on read.
     */
    public static final class getTokenForInternalRoute_args
            implements Serializable
    {
        public Description serviceDescription;
        private static final TField SERVICE_DESCRIPTION_FIELD_DESC = new TField("serviceDescription", (byte) 12, (short) 1);

        public getTokenForInternalRoute_args()
        {
        }

        public getTokenForInternalRoute_args(Description serviceDescription)
        {
            this.serviceDescription = serviceDescription;
        }

        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 1:
                        // Only a struct-typed field 1 is decoded into a new Description; any other
                        // type under that id is skipped.
                        if (field.type == 12) {
                            serviceDescription = new Description();
                            serviceDescription.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("getTokenForInternalRoute_args"));
            if (serviceDescription != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
                serviceDescription.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    /**
     * Reply struct for getTokenForInternalRoute. Its layout matches getToken_result: an AuthToken
     * under id 0, null when the field is absent.
     */
    public static final class getTokenForInternalRoute_result
            implements Serializable
    {
        public AuthToken success;
        private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);

        public getTokenForInternalRoute_result()
        {
        }

        public getTokenForInternalRoute_result(AuthToken success)
        {
            this.success = success;
        }

        public void read(TProtocol iprot)
                throws TException
        {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == 0) {
                    break;
                }
                switch (field.id) {
                    case 0:
                        // Id 0 is decoded only when it arrives as a struct, leaving success null
                        // otherwise so the client reports an unknown result.
                        if (field.type == 12) {
                            success = new AuthToken();
                            success.read(iprot);
                        } else {
                            TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
        }

        /**
         * Emits success only when non-null, followed by the stop marker that ends the struct.
         */
        public void write(TProtocol oprot)
                throws TException
        {
            oprot.writeStructBegin(new TStruct("getTokenForInternalRoute_result"));
            if (success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

}
