/*
 * Holds an integer of unbounded size as a BigInteger and implements the integer operators. Every
 * operation returns a new instance, and the operands' values are not modified. Division and
 * remainder by zero are turned into EvalException, and the unsigned right shift always throws.
 */
package com.seltevia.Expression;

import java.math.BigInteger;

public class ValueBigInt extends Value {
    public ValueBigInt(long l) {
        m_value = BigInteger.valueOf(l);
    }
    
    public ValueBigInt(BigInteger value) {
        m_value = value;
    }

    public Type type() {
        return Type.Integer;
    }

    public BigInteger getValue() {
        return m_value;
    }

    public ValueBigInt add(ValueBigInt arg) {
        return new ValueBigInt(m_value.add(arg.getValue()));
    }

    public ValueBigInt substract(ValueBigInt arg) {
        return new ValueBigInt(m_value.subtract(arg.getValue()));
    }

    public ValueBigInt multiply(ValueBigInt arg) {
        return new ValueBigInt(m_value.multiply(arg.getValue()));
    }

    /**
     * BigInteger division truncates toward zero, so -7 / 2 gives -3. The remainder takes the
     * dividend's sign, so -7 % 2 gives -1.
     */
    public ValueBigInt divide(ValueBigInt arg) throws EvalException {
        try {
            BigInteger v = m_value.divide(arg.getValue());
            return new ValueBigInt(v);
        } catch (ArithmeticException e) {
            throw new EvalException("Attempt to divide by zero.", 2);
        }
    }

    public ValueBigInt remainder(ValueBigInt arg) throws EvalException {
        try {
            BigInteger v = m_value.remainder(arg.getValue());
            return new ValueBigInt(v);
        } catch (ArithmeticException e) {
            throw new EvalException("Attempt to divide by zero.", 2);
        }
    }

    public ValueBigInt negation() {
        return new ValueBigInt(m_value.negate());
    }

    public ValueBigInt bitComplement() {
        return new ValueBigInt(m_value.not());
    }

    /**
     * The shift count is the long value cast to int, so only its low 32 bits count. A negative
     * count shifts the other way: a count of -2 makes shiftLeft shift right by 2.
     */
    public ValueBigInt lshift(ValueBigInt arg) {
        BigInteger v = arg.getValue();
        int i = (int) v.longValue();
        return new ValueBigInt(m_value.shiftLeft(i));
    }

    public ValueBigInt rshift(ValueBigInt arg) {
        BigInteger v = arg.getValue();
        int i = (int) v.longValue();
        return new ValueBigInt(m_value.shiftRight(i));
    }

    public ValueBigInt urshift(ValueBigInt arg) throws EvalException {
        throw new EvalException("unsigned right shift operation not allowed.", 2);
    }

    public ValueBigInt and(ValueBigInt arg) {
        return new ValueBigInt(m_value.and(arg.getValue()));
    }

    public ValueBigInt or(ValueBigInt arg) {
        return new ValueBigInt(m_value.or(arg.getValue()));
    }

    public ValueBigInt xor(ValueBigInt arg) {
        return new ValueBigInt(m_value.xor(arg.getValue()));
    }

    /**
     * Returns a negative, zero or positive int as this value is less than, equal to or greater
     * than rhs.
     */
    public int compareTo(ValueBigInt rhs) {
        return m_value.compareTo(rhs.getValue());        
    }

    public ValueString toValueString() {
        return new ValueString(m_value.toString());
    }

    /**
     * Tagged with its type name, so 42 prints as BIGINTEGER 42, whereas toValueString gives just
     * the digits.
     */
    public String toPrintableString() {
        return "BIGINTEGER " + m_value.toString();
    }

    private BigInteger m_value;
}
