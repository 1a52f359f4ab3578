/*
 * Shows the page named by the starting intent's "url" extra in a WebView, with JavaScript enabled
 * and file access turned off. A WebChromeClient reports load progress to the window's progress
 * indicator, and myWebViewClient keeps link clicks inside this view and reports load errors.
 */
package com.calnorex.newtl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class WebBrowsingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browsing);

        // The anonymous client below needs a final reference to the activity in order to set its
        // progress.
        final Activity activity = this;

        WebView webview = (WebView) findViewById(R.id.webv);
        webview.setWebViewClient(new myWebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // The window progress scale runs from 0 to 10000, so the WebView's 0 to 100 is
                // multiplied by 100.
                activity.setProgress(progress * 100);
            }
        });

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a "url" string, because the extras are read without a
        // null check.
        String url = extras.getString("url");
        webview.loadUrl(url);

    }




    /**
     * Loads every link in this same view and shows its address in the URL text field; a load error
     * gives a toast.
     */
    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the URL here and returning true below means the WebView does not also start
            // its own load of the same link.
            view.loadUrl(url);
            TextView tvurl = (TextView) findViewById(R.id.webbrowse_url);
            // The address field is updated only for clicked links, not for the first page loaded
            // in onCreate.
            tvurl.setText(url);

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(WebBrowsingActivity.this, "Error Occured! " + description, Toast.LENGTH_SHORT).show();
        }
    }

}
