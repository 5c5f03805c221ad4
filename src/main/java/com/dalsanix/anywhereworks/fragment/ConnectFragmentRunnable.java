/*
 * Runnable that, when run, calls connect on the connect helper reached through the wrapped
 * callback's outer reference.
 */
package com.dalsanix.anywhereworks.fragment;

public final class ConnectFragmentRunnable implements Runnable {
    public final ConnectFragmentNew.ConnectFragmentNewCallback task;
    public ConnectFragmentRunnable(ConnectFragmentNew.ConnectFragmentNewCallback task) {
        this.task = task;
    }
    @Override
    public final void run() {
        task.outer.connectHelper.connect();
    }
}
