/*
 * Holds four values, a string-to-string levels map, a long cnonce, a secret string and a
 * fingerprint string, and moves them to and from the protocol object given to read and write,
 * which can throw Thrift's TException. The three object fields count as present when non-null. The
 * primitive cnonce keeps its presence in a one-slot boolean array, which setCnonce, the
 * four-argument constructor and read turn on. compareTo, equals, hashCode, toString and write all
 * walk the fields in the same order: levels, cnonce, secret, fingerprint. read fills fields as
 * they arrive and calls validate at the end, while write calls validate first.
 */
package com.amazon.whisperlink.service;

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

public class ReturnAuthParameters implements c, Serializable {
    /**
     * The short numbers 1 to 4 in these four constants are the values read switches on, and the
     * byte in each is the type byte read requires in that case; for example, cnonce pairs (byte)
     * 10 with case 2.
     */
    private static final d_2 CNONCE_FIELD_DESC = new d_2("cnonce", (byte) 10, (short) 2);
    private static final int __CNONCE_ISSET_ID = 0;
    private static final d_2 FINGERPRINT_FIELD_DESC = new d_2("fingerprint", (byte) 11, (short) 4);
    private static final d_2 LEVELS_FIELD_DESC = new d_2("levels", (byte) 13, (short) 1);
    private static final d_2 SECRET_FIELD_DESC = new d_2("secret", (byte) 11, (short) 3);
    public long cnonce;
    /**
     * Slot 0, the index named by __CNONCE_ISSET_ID, records whether cnonce was set, because a long
     * cannot be null.
     */
    private boolean[] __isset_vector = new boolean[1];
    public String fingerprint;
    public Map<String, String> levels;
    public String secret;

    public ReturnAuthParameters() {
    }

    /**
     * Marks cnonce as set even when the value passed is 0, so isSetCnonce returns true afterward.
     */
    public ReturnAuthParameters(Map<String, String> levels, long cnonce, String secret, String fingerprint) {
        this();
        this.levels = levels;
        this.cnonce = cnonce;
        setCnonceIsSet(true);
        this.secret = secret;
        this.fingerprint = fingerprint;
    }

    /**
     * Copies the presence flags first, then builds a fresh HashMap from the other's entries, so
     * later puts on either map do not show in the other; the strings are shared references. A null
     * levels, secret or fingerprint on the source leaves that field null here.
     */
    public ReturnAuthParameters(ReturnAuthParameters __this__other) {
        boolean[] otherIsset = __this__other.__isset_vector;
        System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
        if (__this__other.levels != null) {
            HashMap<String, String> __this__levels = new HashMap<>();
            for (Map.Entry<String, String> other_element : __this__other.levels.entrySet()) {
                __this__levels.put(other_element.getKey(), other_element.getValue());
            }
            this.levels = __this__levels;
        }
        this.cnonce = __this__other.cnonce;
        if (__this__other.secret != null) {
            this.secret = __this__other.secret;
        }
        if (__this__other.fingerprint != null) {
            this.fingerprint = __this__other.fingerprint;
        }
    }

    /**
     * Clears the cnonce flag as well as zeroing the value, so isSetCnonce stays false until cnonce
     * is set again.
     */
    public void clear() {
        this.levels = null;
        setCnonceIsSet(false);
        this.cnonce = 0;
        this.secret = null;
        this.fingerprint = null;
    }

    /**
     * Objects of a different class are ordered by class name. Otherwise each field is compared
     * first on presence, then on value only when this object has it, and the first nonzero result
     * is returned. A null argument throws NullPointerException at other.getClass().
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        ReturnAuthParameters typedOther = (ReturnAuthParameters) other;
        int lastComparison = i_2.v(this.levels != null, typedOther.levels != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.levels != null && (lastComparison = i_2.t(this.levels, typedOther.levels)) != 0) {
            return lastComparison;
        }
        // cnonce presence comes from the flag array, not the value: two objects that both hold
        // cnonce 0, one flagged and one not, differ at this step.
        lastComparison = i_2.v(this.__isset_vector[0], typedOther.__isset_vector[0]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[0] && (lastComparison = i_2.q(this.cnonce, typedOther.cnonce)) != 0) {
            return lastComparison;
        }
        lastComparison = i_2.v(this.secret != null, typedOther.secret != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.secret != null && (lastComparison = this.secret.compareTo(typedOther.secret)) != 0) {
            return lastComparison;
        }
        lastComparison = i_2.v(this.fingerprint != null, typedOther.fingerprint != null);
        if (lastComparison != 0) {
            return lastComparison;
        }
        // When this fingerprint is non-null the other one is too, because the presence step above
        // has already returned on a mismatch.
        if (this.fingerprint == null || (lastComparison = this.fingerprint.compareTo(typedOther.fingerprint)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    public ReturnAuthParameters deepCopy() {
        return new ReturnAuthParameters(this);
    }

    /**
     * Unlike compareTo, cnonce is compared by raw value and the flag array is never consulted, so
     * two objects with equal cnonce but different flags are equal here. A field absent from both
     * objects counts as a match.
     */
    public boolean equals(ReturnAuthParameters that) {
        if (that == null) {
            return false;
        }
        boolean this_present_levels = this.levels != null;
        boolean that_present_levels = that.levels != null;
        // Fails when exactly one side has levels, or when both have them and Map.equals returns
        // false.
        if ((this_present_levels || that_present_levels) && (!this_present_levels || !that_present_levels || !this.levels.equals(that.levels))) {
            return false;
        }
        if (this.cnonce != that.cnonce) {
            return false;
        }
        boolean this_present_secret = this.secret != null;
        boolean that_present_secret = that.secret != null;
        if ((this_present_secret || that_present_secret) && (!this_present_secret || !that_present_secret || !this.secret.equals(that.secret))) {
            return false;
        }
        boolean this_present_fingerprint = this.fingerprint != null;
        boolean that_present_fingerprint = that.fingerprint != null;
        if (this_present_fingerprint || that_present_fingerprint) {
            return this_present_fingerprint && that_present_fingerprint && this.fingerprint.equals(that.fingerprint);
        }
        return true;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ReturnAuthParameters) {
            return equals((ReturnAuthParameters) that);
        }
        return false;
    }

    public long getCnonce() {
        return this.cnonce;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }

    public Map<String, String> getLevels() {
        return this.levels;
    }

    public int getLevelsSize() {
        if (this.levels == null) {
            return 0;
        }
        return this.levels.size();
    }

    public String getSecret() {
        return this.secret;
    }

    @Override
    public int hashCode() {
        // Each field feeds a presence flag and then, when present, its value. cnonce is always fed
        // with a true flag and its value, which keeps the hash consistent with equals, which also
        // ignores the cnonce flag.
        a builder = new a();
        boolean present_levels = this.levels != null;
        builder.e(present_levels);
        if (present_levels) {
            builder.c(this.levels);
        }
        builder.e(true);
        builder.b(this.cnonce);
        boolean present_secret = this.secret != null;
        builder.e(present_secret);
        if (present_secret) {
            builder.c(this.secret);
        }
        boolean present_fingerprint = this.fingerprint != null;
        builder.e(present_fingerprint);
        if (present_fingerprint) {
            builder.c(this.fingerprint);
        }
        // The result is read from the builder's field a.
        return builder.a;
    }

    public boolean isSetCnonce() {
        return this.__isset_vector[0];
    }

    public boolean isSetFingerprint() {
        return this.fingerprint != null;
    }

    public boolean isSetLevels() {
        return this.levels != null;
    }

    public boolean isSetSecret() {
        return this.secret != null;
    }

    /**
     * Creates a HashMap on first use, so callers need not call setLevels before adding entries; a
     * repeated key overwrites its earlier value.
     */
    public void putToLevels(String key, String val) {
        if (this.levels == null) {
            this.levels = new HashMap<>();
        }
        this.levels.put(key, val);
    }

    /**
     * Reads field headers until one has type byte 0, then ends the struct and calls validate. A
     * known id with a non-matching type byte, or an unknown id, goes to k_2.b with the protocol
     * and the type byte, and no field is assigned. Fields missing from the input keep their
     * earlier values, because nothing is cleared first.
     */
    @Override
    public void read(o.a.a.m.i_2 iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            d_2 field = iprot.readFieldBegin();
            byte fieldType = field.a;
            if (fieldType == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.b) {
                case 1:
                    if (fieldType != 13) {
                        k_2.b(iprot, fieldType, Integer.MAX_VALUE);
                        break;
                    } else {
                        g_2 _map = iprot.readMapBegin();
                        // Capacity is twice the announced entry count, e.g. 3 entries give an
                        // initial capacity of 6. Each entry is read as a key string and then a
                        // value string.
                        this.levels = new HashMap<>(_map.c * 2);
                        for (int _i = 0; _i < _map.c; _i++) {
                            this.levels.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                        break;
                    }
                case 2:
                    if (fieldType != 10) {
                        k_2.b(iprot, fieldType, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.cnonce = iprot.readI64();
                        // When cnonce is absent from the input, the flag keeps whatever it held
                        // before read.
                        setCnonceIsSet(true);
                        break;
                    }
                case 3:
                    if (fieldType != 11) {
                        k_2.b(iprot, fieldType, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.secret = iprot.readString();
                        break;
                    }
                case 4:
                    if (fieldType != 11) {
                        k_2.b(iprot, fieldType, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.fingerprint = iprot.readString();
                        break;
                    }
                default:
                    k_2.b(iprot, fieldType, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setCnonce(long cnonce) {
        this.cnonce = cnonce;
        setCnonceIsSet(true);
    }

    public void setCnonceIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Passing true does nothing, because presence of an object field is just non-null; only false
     * clears the value. The same holds for the levels and secret variants.
     */
    public void setFingerprintIsSet(boolean value) {
        if (!value) {
            this.fingerprint = null;
        }
    }

    public void setLevels(Map<String, String> levels) {
        this.levels = levels;
    }

    public void setLevelsIsSet(boolean value) {
        if (!value) {
            this.levels = null;
        }
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSecretIsSet(boolean value) {
        if (!value) {
            this.secret = null;
        }
    }

    /**
     * Absent object fields print as null, while cnonce prints its value even when its flag is off.
     */
    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer("ReturnAuthParameters(");
        ret.append("levels:");
        if (this.levels == null) {
            ret.append("null");
        } else {
            ret.append(this.levels);
        }
        ret.append(", ");
        ret.append("cnonce:");
        ret.append(this.cnonce);
        ret.append(", ");
        ret.append("secret:");
        if (this.secret == null) {
            ret.append("null");
        } else {
            ret.append(this.secret);
        }
        ret.append(", ");
        ret.append("fingerprint:");
        if (this.fingerprint == null) {
            ret.append("null");
        } else {
            ret.append(this.fingerprint);
        }
        ret.append(")");
        return ret.toString();
    }

    public void unsetCnonce() {
        this.__isset_vector[0] = false;
    }

    public void unsetFingerprint() {
        this.fingerprint = null;
    }

    public void unsetLevels() {
        this.levels = null;
    }

    public void unsetSecret() {
        this.secret = null;
    }

    /**
     * Has an empty body, so neither read nor write rejects a struct with missing fields.
     */
    public void validate() {
    }

    @Override
    public void write(o.a.a.m.i_2 oprot) throws TException {
        validate();
        oprot.writeStructBegin(new m_2("ReturnAuthParameters"));
        if (this.levels != null) {
            oprot.writeFieldBegin(LEVELS_FIELD_DESC);
            // The header carries the entry count from size(), so levels must not change while the
            // loop below writes the entries.
            oprot.writeMapBegin(new g_2((byte) 11, (byte) 11, this.levels.size()));
            for (Map.Entry<String, String> _iter0 : this.levels.entrySet()) {
                oprot.writeString(_iter0.getKey());
                oprot.writeString(_iter0.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(CNONCE_FIELD_DESC);
        oprot.writeI64(this.cnonce);
        oprot.writeFieldEnd();
        if (this.secret != null) {
            oprot.writeFieldBegin(SECRET_FIELD_DESC);
            oprot.writeString(this.secret);
            oprot.writeFieldEnd();
        }
        if (this.fingerprint != null) {
            oprot.writeFieldBegin(FINGERPRINT_FIELD_DESC);
            oprot.writeString(this.fingerprint);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
