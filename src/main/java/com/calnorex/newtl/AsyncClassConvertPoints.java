/*
 * Parses the service's JSON reply on the UI thread. Only when its stat is "ok" does it write the
 * convertible points and their hour equivalent into the two views it was built with.
 */
package com.calnorex.newtl;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends ConvertRecords and shows the convertible points and their hours that the service answers.
 */
public class AsyncClassConvertPoints extends JSONTask {
    private final TextView convertable;
    private final TextView time;

    public AsyncClassConvertPoints(TextView convertable, TextView time) {
        super(null);
        this.convertable = convertable;
        this.time = time;
    }

    @Override
    protected void onPostExecute(String output) {
        // A failed request gives null. The views then keep their text, as they also do on a non-ok
        // stat or on JSON that does not parse.
        if (output == null)
            return;
        try {
            JSONObject obj = new JSONObject(output);
            if (obj.getString("stat").equals("ok")) {
                double points = obj.getDouble("convertable");
                convertable.setText(String.valueOf(TLHelper.round(points, 2)));
                // Ten points make one hour, so 12.5 points show as "1.25 ساعت".
                time.setText(String.valueOf(TLHelper.round(points / 10, 2)) + " ساعت");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
