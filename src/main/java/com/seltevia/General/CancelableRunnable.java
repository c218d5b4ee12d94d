package com.seltevia.General;

/**
 * A CancelableRunnable is a thread object that can be canceled
 * by calling the "cancel()" method.
 */
public interface CancelableRunnable extends Runnable {
    /**
     * This method is called to cancel the thread
     */
    public void cancel();
}
