/*
 * Base for runtime values. Each subclass reports one Type instance from type(), and the is- tests
 * compare that instance by identity, which works because Type's instances are fixed.
 */
package com.seltevia.Expression;

public abstract class Value {
    public abstract Type type();
    
    public boolean isError() {
        return type() == Type.Error;
    }

    public boolean isInteger() {
        return type() == Type.Integer;
    }

    public boolean isString() {
        return type() == Type.String;
    }
    
    public boolean isBoolean() {
        return type() == Type.Boolean;
    }

    public abstract ValueString toValueString();
    public abstract String toPrintableString();   
}
