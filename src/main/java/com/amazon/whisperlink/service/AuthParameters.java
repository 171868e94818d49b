/*
 * Holds the request data for an authentication call: a string-to-string map of levels, a 64-bit
 * nonce and an optional manual-approval flag, and converts them to and from a Thrift protocol. The
 * map counts as present when it is non-null, while the two primitives track presence in
 * __isset_vector, which the setters, read and the constructors update. write, equals, hashCode,
 * compareTo and toString each consult some of these presence markers, so code that assigns the
 * public fields directly must also set the matching flag for the value to count as present.
 */
package com.amazon.whisperlink.service;

import f.b.b.a.StringConcatHelper;
import f.o.a.a.i_2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import o.a.a.a;
import o.a.a.c;
import o.a.a.m.d_2;
import o.a.a.m.g_2;
import o.a.a.m.k_2;
import o.a.a.m.m_2;

import org.apache.thrift.TException;

public class AuthParameters implements c, Serializable {
    /**
     * Indexes into __isset_vector, 0 for nonce and 1 for useManualApproval; the accessors below
     * index the array with these literal numbers.
     */
    private static final int __NONCE_ISSET_ID = 0;
    private static final int __USEMANUALAPPROVAL_ISSET_ID = 1;
    private static final d_2 LEVELS_FIELD_DESC = new d_2("levels", (byte) 13, (short) 1);
    private static final d_2 NONCE_FIELD_DESC = new d_2("nonce", (byte) 10, (short) 2);
    private static final d_2 USE_MANUAL_APPROVAL_FIELD_DESC = new d_2("useManualApproval", (byte) 2, (short) 3);
    public Map<String, String> levels;
    public long nonce;
    public boolean useManualApproval;
    /**
     * Only the two primitive fields need flags, because a primitive has no null to mark absence.
     */
    private boolean[] __isset_vector = new boolean[2];

    /**
     * Marks nonce as set but leaves useManualApproval unset, so write omits that field until
     * setUseManualApproval is called.
     */
    public AuthParameters(Map<String, String> levels, long nonce) {
        this();
        this.levels = levels;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Copies the presence flags and builds a new HashMap with the same entries, so later puts on
     * either object do not affect the other; the String keys and values themselves are shared.
     */
    public AuthParameters(AuthParameters __this__src) {
        boolean[] otherIsset = __this__src.__isset_vector;
        System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
        if (__this__src.levels != null) {
            Map<String, String> __this__levels = new HashMap<>();
            for (Map.Entry<String, String> other_element : __this__src.levels.entrySet()) {
                __this__levels.put(other_element.getKey(), other_element.getValue());
            }
            this.levels = __this__levels;
        }
        this.nonce = __this__src.nonce;
        this.useManualApproval = __this__src.useManualApproval;
    }

    public AuthParameters deepCopy() {
        return new AuthParameters(this);
    }

    /**
     * Resets all three members to absent and to their defaults; write still emits nonce as 0
     * afterwards, because it sends nonce whatever its flag says.
     */
    public void clear() {
        this.levels = null;
        setNonceIsSet(false);
        this.nonce = 0L;
        setUseManualApprovalIsSet(false);
        this.useManualApproval = false;
    }

    public int getLevelsSize() {
        if (this.levels == null) {
            return 0;
        }
        return this.levels.size();
    }

    /**
     * Creates the map lazily on the first put, so calling this on a cleared object makes levels
     * present again.
     */
    public void putToLevels(String key, String val) {
        if (this.levels == null) {
            this.levels = new HashMap<>();
        }
        this.levels.put(key, val);
    }

    public Map<String, String> getLevels() {
        return this.levels;
    }

    public void setLevels(Map<String, String> levels) {
        this.levels = levels;
    }

    public void unsetLevels() {
        this.levels = null;
    }

    public boolean isSetLevels() {
        return this.levels != null;
    }

    /**
     * Passing true does nothing, since presence of levels is just a non-null map; only false has
     * an effect.
     */
    public void setLevelsIsSet(boolean value) {
        if (!value) {
            this.levels = null;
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
     * Clears only the flag; the stored value stays and is still written, compared by equals and
     * hashed.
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

    public boolean isUseManualApproval() {
        return this.useManualApproval;
    }

    public void setUseManualApproval(boolean useManualApproval) {
        this.useManualApproval = useManualApproval;
        setUseManualApprovalIsSet(true);
    }

    /**
     * Unlike unsetNonce, clearing this flag drops the field from write, toString, equals and
     * hashCode.
     */
    public void unsetUseManualApproval() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetUseManualApproval() {
        return this.__isset_vector[1];
    }

    public void setUseManualApprovalIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Reads fields until a zero in field.a; each known field number is accepted only with its
     * expected type code, 13 for the map, 10 for the nonce and 2 for the flag, and anything else
     * goes to k_2.b and leaves the member untouched. A field absent from the input keeps whatever
     * value and flag this object already had.
     */
    @Override
    public void read(o.a.a.m.i_2 iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            d_2 field = iprot.readFieldBegin();
            if (field.a == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.b) {
                case 1:
                    if (field.a == 13) {
                        g_2 map = iprot.readMapBegin();
                        // map.c is the entry count used as the loop bound; an initial capacity of
                        // twice that keeps the HashMap from resizing while it is filled, and a
                        // duplicate key in the input keeps the later value.
                        this.levels = new HashMap<>(map.c * 2);
                        for (int i = 0; i < map.c; i++) {
                            String key = iprot.readString();
                            String val = iprot.readString();
                            this.levels.put(key, val);
                        }
                        iprot.readMapEnd();
                    } else {
                        k_2.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.a == 10) {
                        this.nonce = iprot.readI64();
                        setNonceIsSet(true);
                    } else {
                        k_2.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.a == 2) {
                        this.useManualApproval = iprot.readBool();
                        setUseManualApprovalIsSet(true);
                    } else {
                        k_2.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    k_2.b(iprot, field.a, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes fields in number order: levels only when non-null, nonce always, useManualApproval
     * only when flagged. Map entries go out as string pairs, preceded by the entry count, in the
     * map's own iteration order.
     */
    @Override
    public void write(o.a.a.m.i_2 oprot) throws TException {
        validate();
        oprot.writeStructBegin(new m_2("AuthParameters"));
        if (this.levels != null) {
            oprot.writeFieldBegin(LEVELS_FIELD_DESC);
            oprot.writeMapBegin(new g_2((byte) 11, (byte) 11, this.levels.size()));
            for (Map.Entry<String, String> _iter0 : this.levels.entrySet()) {
                oprot.writeString(_iter0.getKey());
                oprot.writeString(_iter0.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        if (this.__isset_vector[1]) {
            oprot.writeFieldBegin(USE_MANUAL_APPROVAL_FIELD_DESC);
            oprot.writeBool(this.useManualApproval);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * A null map prints as null, nonce is always printed, and useManualApproval appears only when
     * its flag is set.
     */
    @Override
    public String toString() {
        StringBuffer sb = StringConcatHelper.newStringBuffer("AuthParameters(", "levels:");
        if (this.levels == null) {
            sb.append("null");
        } else {
            sb.append(this.levels);
        }
        sb.append(", ");
        sb.append("nonce:");
        sb.append(this.nonce);
        if (isSetUseManualApproval()) {
            sb.append(", ");
            sb.append("useManualApproval:");
            sb.append(this.useManualApproval);
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    /**
     * Feeds presence and then value for each member into the builder in field order; nonce is
     * always fed as present, so two objects differing only in the nonce flag hash alike, matching
     * equals, which also compares nonce without its flag.
     */
    @Override
    public int hashCode() {
        a builder = new a();
        boolean present_levels = isSetLevels();
        builder.e(present_levels);
        if (present_levels) {
            builder.c(this.levels);
        }
        builder.e(true);
        builder.b(this.nonce);
        boolean present_useManualApproval = isSetUseManualApproval();
        builder.e(present_useManualApproval);
        if (present_useManualApproval) {
            builder.e(this.useManualApproval);
        }
        return builder.a;
    }

    /**
     * For another class the result is the order of the class names; for AuthParameters each member
     * compares presence flags first and then values where present, and here the nonce flag is
     * checked before the nonces. A null argument throws NullPointerException at getClass.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        AuthParameters typedOther = (AuthParameters) other;
        int lastComparison = i_2.v(isSetLevels(), typedOther.isSetLevels());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLevels() && (lastComparison = i_2.t(this.levels, typedOther.levels)) != 0) {
            return lastComparison;
        }
        lastComparison = i_2.v(isSetNonce(), typedOther.isSetNonce());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNonce() && (lastComparison = i_2.q(this.nonce, typedOther.nonce)) != 0) {
            return lastComparison;
        }
        lastComparison = i_2.v(isSetUseManualApproval(), typedOther.isSetUseManualApproval());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (!isSetUseManualApproval() || (lastComparison = i_2.v(this.useManualApproval, typedOther.useManualApproval)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    public AuthParameters() {
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof AuthParameters) {
            return equals((AuthParameters) that);
        }
        return false;
    }

    /**
     * Levels must be absent on both sides or present and equal by Map.equals; nonce is compared by
     * value even when unset; useManualApproval matters only if at least one side has it flagged,
     * and then both must have it with the same value.
     */
    public boolean equals(AuthParameters that) {
        if (that == null) {
            return false;
        }
        boolean this_present_levels = isSetLevels();
        boolean that_present_levels = that.isSetLevels();
        if (this_present_levels || that_present_levels) {
            if (!this_present_levels || !that_present_levels) {
                return false;
            }
            if (!this.levels.equals(that.levels)) {
                return false;
            }
        }
        if (this.nonce != that.nonce) {
            return false;
        }
        boolean this_present_useManualApproval = isSetUseManualApproval();
        boolean that_present_useManualApproval = that.isSetUseManualApproval();
        if (this_present_useManualApproval || that_present_useManualApproval) {
            if (!this_present_useManualApproval || !that_present_useManualApproval) {
                return false;
            }
            if (this.useManualApproval != that.useManualApproval) {
                return false;
            }
        }
        return true;
    }
}
