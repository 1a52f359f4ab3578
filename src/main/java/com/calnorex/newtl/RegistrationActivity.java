/*
 * Collects the sign-up form, checks the required fields and sends them as one GET request with
 * percent-encoded query values through a JSONTask that is given this activity as its
 * AsyncResponse. processFinish reads the JSON reply. On a failure reply or an unreadable reply it
 * brings the register button back and hides the wait animation. On success it opens LoginActivity
 * with the returned email and the incoming "dest" extra, then closes this screen. The view fields
 * found in onCreate are the only state the two methods share, so onCreate must run before any
 * reply arrives.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pl.droidsonroids.gif.GifImageView;

public class RegistrationActivity extends AppCompatActivity implements AsyncResponse{

    EditText name_edtext;
    EditText lastname_edtext;
    EditText email_edtext;
    EditText mobile_edtext;
    EditText password_edtext;
    Button regbut;
    GifImageView waitinggif;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // init
        name_edtext = (EditText) findViewById(R.id.reg_txted_firsttname);
        lastname_edtext = (EditText) findViewById(R.id.reg_txted_lastname);
        email_edtext = (EditText) findViewById(R.id.reg_txted_email);
        mobile_edtext = (EditText) findViewById(R.id.reg_txted_mobile);
        password_edtext = (EditText) findViewById(R.id.reg_txted_password);
        // The wait animation stays hidden until a request is actually in flight.
        waitinggif = (GifImageView) findViewById(R.id.reg_waitinggif); waitinggif.setVisibility(View.INVISIBLE);
        regbut = (Button) findViewById(R.id.reg_btn_Register);
        regbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every check below runs even after one fails, so all empty fields get their error
                // markers at once instead of only the first.
                boolean sendrequest = true;
                if (lastname_edtext.getText().toString().equals(""))
                {
                    sendrequest = false;
                    lastname_edtext.setError("وارد کردن نام خانوادگی الزامی است");
                }
                if (email_edtext.getText().toString().equals(""))
                {
                    sendrequest = false;
                    email_edtext.setError("وارد کردن ایمیل الزامی است");
                }
                if (mobile_edtext.getText().toString().equals(""))
                {
                    sendrequest = false;
                    mobile_edtext.setError("وارد کردن شماره موبایل الزامی است");
                }
                if (password_edtext.getText().toString().equals(""))
                {
                    sendrequest = false;
                    password_edtext.setError("وارد کردن رمز عبور الزامی است");
                }

                // Because of the short-circuit, InternetAvailable, which can show its own toast
                // and contact the server, is called only when every checked field is filled.
                if (sendrequest && TLHelper.InternetAvailable()) {
                    // Swapping the button for the animation stops a second tap from sending a
                    // duplicate request while one is pending; processFinish swaps them back on
                    // failure.
                    waitinggif.setVisibility(View.VISIBLE);
                    regbut.setVisibility(View.INVISIBLE);
                    JSONTask jsonTask = new JSONTask(RegistrationActivity.this);
                    // Each user value passes through encodeParam, so "a&b" goes out as "a%26b" and
                    // a space as "+", and cannot break the query apart; the intromethod value is
                    // fixed.
                    String urlstr = "https://service.calnorex.com/registration?un=" + encodeParam(name_edtext.getText().toString())
                            + "&lastname=" + encodeParam(lastname_edtext.getText().toString()) + "&email=" + encodeParam(email_edtext.getText().toString())
                            + "&mobile=" + encodeParam(mobile_edtext.getText().toString()) + "&password=" + encodeParam(password_edtext.getText().toString()) + "&intromethod=androidapp";
                    // JSONTask was built with this activity, and processFinish below is where the
                    // reply is handled.
                    jsonTask.execute(urlstr);
                }
            }
        });
    }

    // query parameter values must be percent-encoded so characters like '&', '+' or '#' survive
    private static String encodeParam(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback that returns
            // the raw value is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    @Override
    public void processFinish(String output) {
        // output
        // ok --> email
        // Error
        try {
            // The reply carries "stat" as "attention", "Error" or "ok"; for any other value
            // nothing changes and the wait animation stays on. A failed request gives null, which
            // brings the button back as a malformed reply does.
            if (output == null)
                throw new JSONException("no reply");
            JSONObject jsonObject = new JSONObject(output);
            // A reply without "stat" makes getString throw, which lands in the catch and restores
            // the button just like a malformed reply.
            String stat = jsonObject.getString("stat");
            if (stat.equals("attention")) {
                // The server's own "err" text is shown to the user as it is.
                String attention = jsonObject.getString("err");
                Toast.makeText(this, attention, Toast.LENGTH_LONG).show();
                regbut.setVisibility(View.VISIBLE);
                waitinggif.setVisibility(View.INVISIBLE);
            }
            if (stat.equals("Error")) {
                // This branch needs "err" to be present, because otherwise the catch handles it,
                // but the toast always shows the fixed message below.
                String err = jsonObject.getString("err");
                Toast.makeText(RegistrationActivity.this,
                        "\u0628\u0647 \u062f\u0644\u064a\u0644 \u067e\u0627\u0631\u0647 \u0627\u064a \u0627\u0632 \u0645\u0634\u06a9\u0644\u0627\u062a \u062b\u0628\u062a \u0646\u0627\u0645 \u0634\u0645\u0627 \u0645\u064a\u0633\u0631 \u0646\u06af\u0631\u062f\u064a\u062f \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u0641\u0631\u0645\u0627\u064a\u064a\u062f",
                        Toast.LENGTH_LONG).show();
                regbut.setVisibility(View.VISIBLE);
                waitinggif.setVisibility(View.INVISIBLE);
            }
            if (stat.equals("ok")) {
                // Both "email" and "warning" must be present; if either is missing the catch
                // restores the button and no navigation happens.
                String email = jsonObject.getString("email");
                String warning = jsonObject.getString("warning");
                // With "yes" and emailfail false, or with any other warning value, no toast is
                // shown, but the flow still goes on to the login screen.
                if (warning.equals("no"))
                {
                    Toast.makeText(this, "ثبت نام با موفقیت انجام شد!", Toast.LENGTH_LONG).show();
                }
                if (warning.equals("yes"))
                {
                    Boolean emailfail = jsonObject.getBoolean("emailfail");
                    if (emailfail)
                    {
                        Toast.makeText(this, "ثبت نام با موفقیت انجام شد ولی ایمیل شما معتبر نبود!", Toast.LENGTH_LONG).show();
                    }
                }

                Bundle extras = getIntent().getExtras();
                // When the starting intent has no "dest" extra, "home" is forwarded instead.
                String dest = extras.getString("dest", "home");

                Intent loginact = new Intent(this, LoginActivity.class);
                loginact.putExtra("email", email);
                loginact.putExtra("dest", dest);
                startActivity(loginact);
                // Finishing removes the form from the back stack, so Back from the login screen
                // does not return to it.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            regbut.setVisibility(View.VISIBLE);
            waitinggif.setVisibility(View.INVISIBLE);
        }
    }
}
