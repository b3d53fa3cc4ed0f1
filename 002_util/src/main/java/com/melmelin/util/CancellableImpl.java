/*
 * A one-way cancel flag, volatile so a polling thread sees another thread's cancel().
 */
package com.melmelin.util;

public class CancellableImpl implements Cancellable {

    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
