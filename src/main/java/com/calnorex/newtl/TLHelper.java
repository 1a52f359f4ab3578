/*
 * Static helpers for server checks, number rounding, fonts and plain HTTP fetching. HasPoint,
 * CheckCredit and PackageSent each start an AsyncTask and then block on get() until its result
 * arrives, so the calling thread waits for the network. Every exception is printed and turned into
 * a false result. InternetAvailable chains the device network check with PackageSent and shows a
 * toast through the shared G.context for whichever step fails. GetUrl fetches synchronously on the
 * calling thread and returns null on failure.
 */
package com.calnorex.newtl;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TLHelper {
    /**
     * Returns true only when the reply's "stat" is "ok" and its "convertable" value is above zero;
     * any other status, a parse error or an interrupted or failed task gives false.
     */
    public static Boolean HasPoint(long id)
    {
        AsyncClassGetPoints asyncClassGetPoints = new AsyncClassGetPoints();
        asyncClassGetPoints.execute("https://service.calnorex.com/GetPoints?id=" + id);
        try {
            // get() blocks until the background task finishes and rethrows its failure as
            // ExecutionException.
            String output = asyncClassGetPoints.get();

            try {
                JSONObject jsonObject = new JSONObject(output);
                String stat = jsonObject.getString("stat");
                if (stat.equals("ok")) {
                    double credit = jsonObject.getDouble("convertable");
                    if (credit > 0)
                        return true;
                    else
                        return false;
                }
                else
                {
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions.
        return false;
    }

    @NonNull
    public static Boolean CheckCredit(long Id) {
        AsyncClassCheckCredit asyncClassCheckCredit = new AsyncClassCheckCredit();
        asyncClassCheckCredit.execute("https://service.calnorex.com/CheckCredit?uid=" + Id);
        // Starting at false keeps the @NonNull promise: any exception or a status other than "ok"
        // leaves false in place.
        Boolean res = false;
        String result = "";
        try {
            result = asyncClassCheckCredit.get();

            JSONObject jsonObject = new JSONObject(result);
            String stat = jsonObject.getString("stat");
            if (stat.equals("ok")) {
                res = jsonObject.getBoolean("res");
            } else {
                res = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Rounds half up at the given number of decimals by scaling, rounding to a long and scaling
     * back. Example: round(2.3456, 2) gives 234.56, which rounds to 235 and returns 2.35. A
     * negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static void SetFont(TextView tv, Context context)
    {
        // A new Typeface is created from the asset on every call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/BYekan.ttf");
        tv.setTypeface(typeface);
    }

    /**
     * Returns true only if there is an active network, that network is connected, and PackageSent
     * reaches the server. The checks run in that order, so the server is contacted only when the
     * device reports a connection.
     */
    public static boolean InternetAvailable()
    {
        boolean res = true;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network at all there is no info object to ask, so this case has to be
        // checked before isConnected.
        if (activeNetworkInfo == null) {
            Toast.makeText(G.context, "اتصال به اینترنت برقرار نیست لطفا مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            res = false;
        }
        else if (!activeNetworkInfo.isConnected())
        {
            Toast.makeText(G.context, "اتصال به اینترنت برقرار نیست لطفا مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            res = false;
        }
        else if (!PackageSent())
        {
            Toast.makeText(G.context, "اتصال به سرور برقرار نشد لطفا مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            res = false;
        }

        return res;
    }

    public static boolean PackageSent() {
        Boolean flag = false;
        try {
            URL url = new URL("https://service.calnorex.com/connect");
            AsyncClassConnection ack = new AsyncClassConnection();
            AsyncTask<URL, Void, Boolean> task = ack.execute(url);
            // Blocks until the task's result is ready; if any exception is caught, flag stays
            // false.
            Boolean result = task.get();
            flag = result;

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Fetches the address with a GET and returns the body as UTF-8 text, or null when the request
     * fails. When the system property newtl.server is set, for example to http://127.0.0.1:8080,
     * it takes the place of the address's scheme and host, and the path and query stay as they are.
     */
    public static String GetUrl(String address) {
        try {
            URL url = new URL(address);
            String server = System.getProperty("newtl.server");
            if (server != null)
                url = new URL(server + url.getFile());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Any status other than 200 returns null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return null;
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, and each chunk of up to 4096 bytes is appended
                // in order.
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                return body.toString("UTF-8");
            } finally {
                // Runs on every path out of the inner try, including the early null return and a
                // read failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
