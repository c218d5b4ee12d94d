/*
 * Wraps a boolean as an expression value, and each operator returns a new ValueBool. and and or
 * apply the non-short-circuit operators to two values that are already computed.
 */
package com.seltevia.Expression;

public class ValueBool extends Value {
    public ValueBool(boolean value) {
        m_value = value;
    }

    public Type type() {
        return Type.Boolean;
    }

    public boolean getValue() {
        return m_value;
    }

    public ValueBool negation() {
        return new ValueBool(!m_value);
    }

    public ValueBool and(ValueBool arg) {
        return new ValueBool(m_value & arg.getValue());           
    }

    public ValueBool or(ValueBool arg) {
        return new ValueBool(m_value | arg.getValue());
    }

    public ValueBool xor(ValueBool arg) {
        return new ValueBool(m_value ^ arg.getValue());            
    }

    /**
     * Overloads rather than overrides Object.equals, because its parameter is a ValueBool, and it
     * returns a ValueBool instead of a boolean.
     */
    public ValueBool equals(ValueBool arg) {
        return new ValueBool(m_value == arg.getValue());            
    }

    public ValueBool notEquals(ValueBool arg) {
        return new ValueBool(m_value != arg.getValue());
    }

    public ValueString toValueString() {
        String b = m_value ? "true" : "false";
        return new ValueString(b);
    }

    public String toPrintableString() {
        return "BOOLEAN " + (m_value ? "true" : "false");       
    }

    private boolean m_value;
}
