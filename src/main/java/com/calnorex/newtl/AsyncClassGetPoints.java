package com.calnorex.newtl;

/**
 * Sends its request in the background; the caller reads the body with get() or in onPostExecute.
 */
public class AsyncClassGetPoints extends JSONTask {
    /**
     * Null delegate, so the base onPostExecute hands the body to nobody.
     */
    public AsyncClassGetPoints() {
        super(null);
    }
}
