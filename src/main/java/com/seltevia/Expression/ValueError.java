/*
 * Carries an evaluation error message as a value of type Error, so Value.isError is true for it.
 * As a string the message gets an "Error: " prefix, and when printed it is quoted after ERROR.
 */
package com.seltevia.Expression;

public class ValueError extends Value {
    public ValueError(String message) {
        m_message = message;
    }

    public Type type() {
        return Type.Error;
    }    

    public ValueString toValueString() {
        return new ValueString("Error: " + m_message);
    }

    public String toPrintableString() {
        return "ERROR \"" + m_message + "\"";
    }

    private String m_message;
}
