package com.seltevia.Expression;

/** Thrown when internal error, like unknown operator, occurs. */
public class AppInternalError extends RuntimeException {
    /**
     * Unchecked, so internal faults need no throws clauses along the call chain.
     */
    public AppInternalError(String msg_) {
        super(msg_);
    }
}
