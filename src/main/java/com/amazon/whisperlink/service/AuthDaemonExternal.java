/*
 * Carries one remote call, authDevice, over Thrift protocol objects in both directions. A Client
 * writes an authDevice_args struct inside a call message and flushes it, then reads the reply and
 * decodes either an authDevice_result or an application exception. A Processor on the other side
 * reads the same args, hands them to an Iface implementation and writes the result back under the
 * caller's sequence id. The args and result classes each write their non-null members and rebuild
 * them by reading fields until a stop marker, so both ends must agree on the field numbers in
 * their descriptors.
 */
package com.amazon.whisperlink.service;

import f.b.b.a.StringConcatHelper;

import java.io.Serializable;

import o.a.a.h_2;
import o.a.a.l_2;
import o.a.a.m.d_2;
import o.a.a.m.i_2;
import o.a.a.m.k_2;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;

public class AuthDaemonExternal {
    /**
     * Request body for authDevice; either member may be null, in which case write omits its field
     * and a reader leaves that member null.
     */
    public static final class authDevice_args implements Serializable {
        private static final d_2 PARAMS_FIELD_DESC = new d_2("params", (byte) 12, (short) 1);
        private static final d_2 OTHER_DEVICE_FIELD_DESC = new d_2("otherDevice", (byte) 12, (short) 2);
        public AuthParameters params = null;
        public Device otherDevice = null;

        public authDevice_args() {
        }

        /**
         * Loops over incoming fields until one whose a is 0 ends the struct. Field 1 or 2 arriving
         * with type code 12 gets a fresh nested object that reads itself; a wrong type or any
         * other field number is passed to k_2.b instead, and the member keeps its previous value.
         */
        public void read(i_2 iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 1:
                        if (field.a == 12) {
                            this.params = new AuthParameters();
                            this.params.read(iprot);
                            break;
                        } else {
                            k_2.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (field.a == 12) {
                            this.otherDevice = new Device();
                            this.otherDevice.read(iprot);
                            break;
                        } else {
                            k_2.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k_2.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Fields go out in descriptor order, 1 then 2, and the stop marker must follow the last
         * field so the reader's loop can end.
         */
        public void write(i_2 oprot) throws TException {
            StringConcatHelper.writeStructBegin("authDevice_args", oprot);
            if (this.params != null) {
                oprot.writeFieldBegin(PARAMS_FIELD_DESC);
                this.params.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.otherDevice != null) {
                oprot.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
                this.otherDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        public authDevice_args(AuthParameters params, Device otherDevice) {
            this.params = params;
            this.otherDevice = otherDevice;
        }
    }

    /**
     * Reply body for authDevice; the return value travels as field 0, and a null success is
     * written as a struct with no fields, which the Client reports as an unknown result.
     */
    public static final class authDevice_result implements Serializable {
        private static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 12, (short) 0);
        public ReturnAuthParameters success = null;

        public authDevice_result() {
        }

        public void read(i_2 iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 0:
                        if (field.a == 12) {
                            this.success = new ReturnAuthParameters();
                            this.success.read(iprot);
                            break;
                        } else {
                            k_2.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k_2.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(i_2 oprot) throws TException {
            StringConcatHelper.writeStructBegin("authDevice_result", oprot);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        public authDevice_result(ReturnAuthParameters success) {
            this.success = success;
        }
    }

    public interface Iface {
        ReturnAuthParameters authDevice(AuthParameters authParameters, Device device) throws TException;
    }

    public static class Processor<I extends Iface> implements h_2 {
        private Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(i_2 iprot, i_2 oprot) throws TException {
            // Passing null makes the three-argument form read the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * A non-null msg lets a caller that has already read the header hand it in, so it is not
         * read twice. Returns true after any reply, the invalid-method reply included, and false
         * only when a TProtocolException is thrown inside the try; other exceptions thrown by the
         * Iface escape without any reply being written.
         */
        public boolean process(i_2 iprot, i_2 oprot, o.a.a.m.h_2 msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            // The sequence id is captured before dispatch so every reply, normal or error, echoes
            // the caller's id and the Client can match it.
            int seqid = msg.c;
            try {
                if (msg.a.equals("authDevice")) {
                    authDevice_args args = new authDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    authDevice_result result = new authDevice_result();
                    // The request is fully consumed before the handler runs; the handler's return
                    // value, possibly null, becomes the success field.
                    result.success = this.iface_.authDevice(args.params, args.otherDevice);
                    // Byte 2 marks a normal reply; the Client tests only for 3 and otherwise
                    // matches on the sequence id.
                    oprot.writeMessageBegin(new o.a.a.m.h_2("authDevice", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // For an unknown method name the body is still passed to k_2.b as a struct and
                    // the message end is read before the error reply, in the same order as a
                    // successful call.
                    k_2.b(iprot, (byte) 12, Integer.MAX_VALUE);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.a + "'");
                    oprot.writeMessageBegin(new o.a.a.m.h_2(msg.a, (byte) 3, msg.c));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e) {
                // On a protocol failure the message end is still read, then an application
                // exception carrying the failure text is sent under the original id, and false is
                // returned to the caller.
                iprot.readMessageEnd();
                TApplicationException x = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new o.a.a.m.h_2(msg.a, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * The sequence counter and the two protocols are plain fields with no locking, so calls on one
     * instance must not overlap.
     */
    public static class Client implements o.a.a.k_2, Iface {
        public i_2 iprot_;
        public i_2 oprot_;
        public int seqid_;

        public Client(i_2 iprot, i_2 oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        @Override
        public i_2 getInputProtocol() {
            return this.iprot_;
        }

        @Override
        public i_2 getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public ReturnAuthParameters authDevice(AuthParameters params, Device otherDevice) {
            try {
                // Pre-increment means the first call sends sequence id 1, the next 2, and so on;
                // the reply's id is compared against this same value below.
                this.oprot_.writeMessageBegin(new o.a.a.m.h_2("authDevice", (byte) 1, ++this.seqid_));
                new authDevice_args(params, otherDevice).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                o.a.a.m.h_2 msg = this.iprot_.readMessageBegin();
                // Type 3 means the server sent an application exception instead of a result; it is
                // decoded, the message is closed and then the exception is thrown.
                if (msg.b == 3) {
                    TApplicationException x = TApplicationException.a(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                } else if (msg.c == this.seqid_) {
                    authDevice_result result = new authDevice_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // A reply with no success field, as when the server handler returned null,
                    // becomes an unknown-result exception rather than a null return.
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(5, "authDevice failed: unknown result");
                } else {
                    throw new TApplicationException(4, "authDevice failed: out of sequence response");
                }
            } catch (Throwable undeclared) {
                // This override declares no checked exceptions, so sneakyThrow rethrows TException
                // and every other throwable unchanged instead of wrapping it.
                throw sneakyThrow(undeclared);
            }
        }

        // Rethrows any throwable, checked ones included, without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static class Factory implements l_2<Client> {
            /**
             * The one-argument form uses the same protocol object for both reading and writing.
             */
            @Override
            public Client getClient(i_2 prot) {
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(i_2 iprot, i_2 oprot) {
                return new Client(iprot, oprot);
            }
        }
    }
}
