package com.calnorex.newtl;

/**
 * Implemented by the screens that start a JSONTask; receives the body of the answer.
 */
public interface AsyncResponse {
    /**
     * Called on the UI thread; output is null when the request failed.
     */
    void processFinish(String output);
}
