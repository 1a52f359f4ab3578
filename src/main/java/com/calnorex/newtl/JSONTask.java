package com.calnorex.newtl;

import android.os.AsyncTask;

/**
 * Fetches the address given to execute in the background and hands the body, null when the request
 * fails, to the delegate's processFinish on the UI thread. The AsyncClass tasks extend it without a
 * delegate, and their callers read the body with get().
 */
public class JSONTask extends AsyncTask<String, Void, String> {
    private final AsyncResponse delegate;

    public JSONTask(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first address is fetched; extra ones are ignored.
        return TLHelper.GetUrl(urls[0]);
    }

    @Override
    protected void onPostExecute(String output) {
        // Runs on the UI thread; subclasses that override this skip the delegate.
        if (delegate != null)
            delegate.processFinish(output);
    }
}
