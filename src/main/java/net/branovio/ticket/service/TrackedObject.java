/*
 * Base class that records its runtime class name at construction and logs a warning when the
 * object is finalized.
 */
package net.branovio.ticket.service;

import com.orhanobut.logger.Logger;

public class TrackedObject {
    public boolean VERBOSE = false;
    protected final String className;

    public TrackedObject() {
        this.className = this.getClass().getName();

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.w("call finalize");
    }
}
