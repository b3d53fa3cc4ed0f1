package com.melmelin.util;

/**
 * A task that can be asked to stop; the task polls isCancelled().
 */
public interface Cancellable {

    public void cancel();

    public boolean isCancelled();
}
