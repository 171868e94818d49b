/*
 * Holds a Thrift struct of a hashed secret, a nonce and optional verified data, and moves it to
 * and from a TProtocol with field ids 1, 2 and 3. The String fields count as present when
 * non-null. The primitive nonce carries a separate isset flag: setNonce, the two-argument
 * constructor and read raise it, while clear and unsetNonce lower it. compareTo, equals and
 * hashCode each walk the fields in id order, and deepCopy relies on the copy constructor.
 */
package com.amazon.whisperlink.service;

import support.base.buffer.helpers.StringConcatHelper;
import support.order.compare.helpers.Comparison;

import java.io.Serializable;

import o.a.a.a;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

@SuppressWarnings("serial")
public class AuthToken implements TBase, Serializable {
    private static final TField HASHED_SECRET_FIELD_DESC = new TField("hashedSecret", (byte) 11, (short) 1);
    private static final TField NONCE_FIELD_DESC = new TField("nonce", (byte) 10, (short) 2);
    private static final TField VERIFIED_DATA_FIELD_DESC = new TField("verifiedData", (byte) 11, (short) 3);
    public String hashedSecret;
    public long nonce;
    public String verifiedData;
    private static final int __NONCE_ISSET_ID = 0;
    /**
     * Presence flag for nonce at index 0, needed because a long cannot be null.
     */
    private boolean[] __isset_vector = new boolean[1];

    public AuthToken() {
    }

    /**
     * verifiedData stays null, so such a token writes only fields 1 and 2 until it is set.
     */
    public AuthToken(String hashedSecret, long nonce) {
        this();
        this.hashedSecret = hashedSecret;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Copies the isset flags first so an unset nonce stays unset in the copy; Strings are
     * immutable, so sharing their references cannot tie the two tokens together.
     */
    public AuthToken(AuthToken other) {
        boolean[] otherIsset = other.__isset_vector;
        System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
        if (other.hashedSecret != null) {
            this.hashedSecret = other.hashedSecret;
        }
        this.nonce = other.nonce;
        if (other.verifiedData != null) {
            this.verifiedData = other.verifiedData;
        }
    }

    public void clear() {
        this.hashedSecret = null;
        setNonceIsSet(false);
        this.nonce = 0;
        this.verifiedData = null;
    }

    /**
     * Orders tokens field by field in id order, comparing presence before values, so a token
     * lacking a field is placed against one that has it without looking at values. Nonces are
     * compared only when both are set. Objects of another class are ordered by class name, and a
     * null argument throws NullPointerException from getClass.
     */
    public int compareTo(Object obj) {
        if (getClass().equals(obj.getClass())) {
            AuthToken other = (AuthToken) obj;
            int lastComparison = Comparison.compareBoolean(this.hashedSecret != null, other.hashedSecret != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.hashedSecret != null) {
                lastComparison = this.hashedSecret.compareTo(other.hashedSecret);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Comparison.compareBoolean(isSetNonce(), other.isSetNonce());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetNonce()) {
                lastComparison = Comparison.compareLong(this.nonce, other.nonce);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Comparison.compareBoolean(this.verifiedData != null, other.verifiedData != null);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.verifiedData == null) {
                return 0;
            }
            lastComparison = this.verifiedData.compareTo(other.verifiedData);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(obj.getClass().getName());
    }

    public AuthToken deepCopy() {
        return new AuthToken(this);
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof AuthToken) {
            return equals((AuthToken) that);
        }
        return false;
    }

    /**
     * Two absent Strings count as equal, and an absent one never equals a present one. Nonce
     * values are compared directly whatever their isset flags, unlike in compareTo.
     */
    public boolean equals(AuthToken that) {
        if (that == null) {
            return false;
        }
        boolean this_present_hashedSecret = this.hashedSecret != null;
        boolean that_present_hashedSecret = that.hashedSecret != null;
        if (this_present_hashedSecret || that_present_hashedSecret) {
            if (!this_present_hashedSecret || !that_present_hashedSecret) {
                return false;
            }
            if (!this.hashedSecret.equals(that.hashedSecret)) {
                return false;
            }
        }
        if (this.nonce != that.nonce) {
            return false;
        }
        boolean this_present_verifiedData = this.verifiedData != null;
        boolean that_present_verifiedData = that.verifiedData != null;
        if (this_present_verifiedData || that_present_verifiedData) {
            if (!this_present_verifiedData || !that_present_verifiedData) {
                return false;
            }
            if (!this.verifiedData.equals(that.verifiedData)) {
                return false;
            }
        }
        return true;
    }

    public String getHashedSecret() {
        return this.hashedSecret;
    }

    public void setHashedSecret(String hashedSecret) {
        this.hashedSecret = hashedSecret;
    }

    public void unsetHashedSecret() {
        this.hashedSecret = null;
    }

    public boolean isSetHashedSecret() {
        return this.hashedSecret != null;
    }

    /**
     * Presence of a String field is its non-null value, so true leaves the field as it is and only
     * false clears it.
     */
    public void setHashedSecretIsSet(boolean value) {
        if (!value) {
            this.hashedSecret = null;
        }
    }

    public long getNonce() {
        return this.nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Lowers only the flag; getNonce still returns the old value and write still sends it.
     */
    public void unsetNonce() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetNonce() {
        return this.__isset_vector[0];
    }

    public void setNonceIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getVerifiedData() {
        return this.verifiedData;
    }

    public void setVerifiedData(String verifiedData) {
        this.verifiedData = verifiedData;
    }

    public void unsetVerifiedData() {
        this.verifiedData = null;
    }

    public boolean isSetVerifiedData() {
        return this.verifiedData != null;
    }

    /**
     * Same rule as setHashedSecretIsSet: only false has an effect.
     */
    public void setVerifiedDataIsSet(boolean value) {
        if (!value) {
            this.verifiedData = null;
        }
    }

    /**
     * Feeds the builder the same inputs that equals compares. Each String field goes in as a
     * presence flag, followed by its value only when non-null; the nonce value always goes in,
     * whatever its isset flag.
     */
    @Override
    public int hashCode() {
        boolean present_hashedSecret;
        boolean present_verifiedData = true;
        a builder = new a();
        if (this.hashedSecret != null) {
            present_hashedSecret = true;
        } else {
            present_hashedSecret = false;
        }
        builder.e(present_hashedSecret);
        if (present_hashedSecret) {
            builder.c(this.hashedSecret);
        }
        builder.e(true);
        builder.b(this.nonce);
        if (this.verifiedData == null) {
            present_verifiedData = false;
        }
        builder.e(present_verifiedData);
        if (present_verifiedData) {
            builder.c(this.verifiedData);
        }
        return builder.a;
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // validate runs first. Fields 1 and 3 go out only when non-null, but the nonce field is
        // always written, so an unset nonce is sent as its current value (0 after clear).
        validate();
        oprot.writeStructBegin(new TStruct("AuthToken"));
        if (this.hashedSecret != null) {
            oprot.writeFieldBegin(HASHED_SECRET_FIELD_DESC);
            oprot.writeString(this.hashedSecret);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        if (!(this.verifiedData == null || this.verifiedData == null)) {
            oprot.writeFieldBegin(VERIFIED_DATA_FIELD_DESC);
            oprot.writeString(this.verifiedData);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        this.hashedSecret = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 2:
                    if (field.type == 10) {
                        this.nonce = iprot.readI64();
                        // Only a nonce actually read from the stream is marked set.
                        setNonceIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                case 3:
                    if (field.type == 11) {
                        this.verifiedData = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = StringConcatHelper.newBuffer("AuthToken(", "hashedSecret:");
        if (this.hashedSecret == null) {
            sb.append("null");
        } else {
            sb.append(this.hashedSecret);
        }
        sb.append(", ");
        sb.append("nonce:");
        sb.append(this.nonce);
        if (this.verifiedData != null) {
            sb.append(", ");
            sb.append("verifiedData:");
            if (this.verifiedData == null) {
                sb.append("null");
            } else {
                sb.append(this.verifiedData);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }
}
