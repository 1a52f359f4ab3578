package com.calnorex.newtl;

import android.os.AsyncTask;

import java.net.URL;

/**
 * True when the service answers the address, false otherwise.
 */
public class AsyncClassConnection extends AsyncTask<URL, Void, Boolean> {

    /**
     * Only the first address counts; any reply, even empty, gives true.
     */
    @Override
    protected Boolean doInBackground(URL... urls) {
        return TLHelper.GetUrl(urls[0].toString()) != null;
    }
}
