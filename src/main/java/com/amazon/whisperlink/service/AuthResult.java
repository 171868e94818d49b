/*
 * Holds the outcome of an authentication, an AuthResultCode and an int level, and converts it to
 * and from a Thrift protocol. result counts as present when non-null, while currentHighLevel has a
 * flag in __isset_vector that the constructor, the setter and read set. read turns the wire
 * integer back into a code with AuthResultCode.findByValue and write sends getValue, so the two
 * must map the same numbers.
 */
package com.amazon.whisperlink.service;

import f.b.b.a.StringConcatHelper;
import f.o.a.a.i_2;

import java.io.Serializable;

import o.a.a.c;
import o.a.a.m.d_2;
import o.a.a.m.k_2;
import o.a.a.m.m_2;

import org.apache.thrift.protocol.TProtocolException;

public class AuthResult implements c, Serializable {
    private static final int __CURRENTHIGHLEVEL_ISSET_ID = 0;
    private static final d_2 RESULT_FIELD_DESC = new d_2("result", (byte) 8, (short) 1);
    private static final d_2 CURRENT_HIGH_LEVEL_FIELD_DESC = new d_2("currentHighLevel", (byte) 8, (short) 2);
    public int currentHighLevel;
    public AuthResultCode result;
    private boolean[] __isset_vector = new boolean[1];

    public AuthResult(AuthResultCode result, int currentHighLevel) {
        this();
        this.result = result;
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    /**
     * Copies the flag and the level; the result reference itself is shared with the source.
     */
    public AuthResult(AuthResult __this__src) {
        boolean[] otherIsset = __this__src.__isset_vector;
        System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
        if (__this__src.result != null) {
            this.result = __this__src.result;
        }
        this.currentHighLevel = __this__src.currentHighLevel;
    }

    public AuthResult deepCopy() {
        return new AuthResult(this);
    }

    /**
     * write still emits currentHighLevel as 0 afterwards, because it sends the level whatever its
     * flag says.
     */
    public void clear() {
        this.result = null;
        setCurrentHighLevelIsSet(false);
        this.currentHighLevel = 0;
    }

    public AuthResultCode getResult() {
        return this.result;
    }

    public void setResult(AuthResultCode result) {
        this.result = result;
    }

    public void unsetResult() {
        this.result = null;
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    /**
     * Only false has an effect; presence of result is simply a non-null value.
     */
    public void setResultIsSet(boolean value) {
        if (!value) {
            this.result = null;
        }
    }

    public int getCurrentHighLevel() {
        return this.currentHighLevel;
    }

    public void setCurrentHighLevel(int currentHighLevel) {
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    /**
     * Clears only the flag: the level is still written, hashed and compared by equals, but
     * compareTo treats it as absent.
     */
    public void unsetCurrentHighLevel() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetCurrentHighLevel() {
        return this.__isset_vector[0];
    }

    public void setCurrentHighLevelIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Reads until a zero in field.a; fields 1 and 2 are accepted only with type code 8, and
     * anything else goes to k_2.b. Whatever findByValue returns for a number is stored as is, so
     * its answer for an unrecognized number decides whether result counts as present.
     */
    @Override
    public void read(o.a.a.m.i_2 iprot) throws TProtocolException {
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
                    if (field.a == 8) {
                        this.result = AuthResultCode.findByValue(iprot.readI32());
                    } else {
                        k_2.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.a == 8) {
                        this.currentHighLevel = iprot.readI32();
                        setCurrentHighLevelIsSet(true);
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
     * Field 1 is sent only for a non-null result, as its getValue number, while field 2 is always
     * sent.
     */
    @Override
    public void write(o.a.a.m.i_2 oprot) throws TProtocolException {
        validate();
        oprot.writeStructBegin(new m_2("AuthResult"));
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(CURRENT_HIGH_LEVEL_FIELD_DESC);
        oprot.writeI32(this.currentHighLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuffer sb = StringConcatHelper.newStringBuffer("AuthResult(", "result:");
        if (this.result == null) {
            sb.append("null");
        } else {
            sb.append(this.result);
        }
        sb.append(", ");
        sb.append("currentHighLevel:");
        sb.append(this.currentHighLevel);
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    /**
     * Follows the 17 and 37 builder pattern: each member adds a presence term, 0 when present and
     * 1 when absent, then its value. With result unset and currentHighLevel 3: 17*37+1 = 630, then
     * 630*37 = 23310, and 23310*37+3 = 862473.
     */
    @Override
    public int hashCode() {
        boolean present_result = isSetResult();
        int hash = 17 * 37 + (present_result ? 0 : 1);
        if (present_result) {
            hash = hash * 37 + this.result.getValue();
        }
        // currentHighLevel is always counted as present, which adds 0
        hash = hash * 37;
        return hash * 37 + this.currentHighLevel;
    }

    /**
     * For another class the result is the order of the class names; for AuthResult, presence of
     * result is compared first, then the codes via i_2.r, then the level's flag and value. A null
     * argument throws NullPointerException at getClass.
     */
    public int compareTo(Object other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        AuthResult typedOther = (AuthResult) other;
        int lastComparison = i_2.v(isSetResult(), typedOther.isSetResult());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResult() && (lastComparison = i_2.r(this.result, typedOther.result)) != 0) {
            return lastComparison;
        }
        lastComparison = i_2.v(isSetCurrentHighLevel(), typedOther.isSetCurrentHighLevel());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (!isSetCurrentHighLevel() || (lastComparison = i_2.p(this.currentHighLevel, typedOther.currentHighLevel)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    public AuthResult() {
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof AuthResult) {
            return equals((AuthResult) that);
        }
        return false;
    }

    /**
     * result must be absent on both sides or present and equal; currentHighLevel is compared by
     * value without looking at its flag, which matches hashCode.
     */
    public boolean equals(AuthResult that) {
        if (that == null) {
            return false;
        }
        boolean this_present_result = isSetResult();
        boolean that_present_result = that.isSetResult();
        if (this_present_result || that_present_result) {
            if (!this_present_result || !that_present_result) {
                return false;
            }
            if (!this.result.equals(that.result)) {
                return false;
            }
        }
        if (this.currentHighLevel != that.currentHighLevel) {
            return false;
        }
        return true;
    }
}
