package com.calnorex.newtl;

/**
 * Sends its request in the background; the caller reads the body with get().
 */
public class AsyncClassCheckCredit extends JSONTask {
    /**
     * No delegate, so only get() yields the body, blocking until done.
     */
    public AsyncClassCheckCredit() {
        super(null);
    }
}
