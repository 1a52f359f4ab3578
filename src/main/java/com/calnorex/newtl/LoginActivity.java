/*
 * Checks the two fields, then sends the email and password as an encoded query through a JSONTask.
 * The reply is handled in processFinish on the UI thread. The button is hidden while a request is
 * out and shown again whatever the reply. Only an "ok" reply writes the user to "MyPref" and
 * leaves this screen, and the dest read in onCreate picks where it goes.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in, keeps the user in the "MyPref" preferences that the other screens read, then
 * opens the "dest" screen: BuyCreditActivity for "buycredit", HomeActivity otherwise.
 */
public class LoginActivity extends AppCompatActivity implements AsyncResponse {

    EditText email_edtext;
    EditText password_edtext;
    Button loginbut;
    /**
     * Read once in onCreate. It is "home" unless the intent carries another value, and it is
     * passed on to registration.
     */
    String dest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email_edtext = (EditText) findViewById(R.id.login_txted_email);
        password_edtext = (EditText) findViewById(R.id.login_txted_password);
        loginbut = (Button) findViewById(R.id.login_btn_login);

        // ProfileActivity starts this screen without extras.
        Bundle extras = getIntent().getExtras();
        dest = extras == null ? "home" : extras.getString("dest", "home");
        // RegistrationActivity passes the email it registered, so the user only has to type the
        // password.
        if (extras != null && extras.getString("email") != null)
            email_edtext.setText(extras.getString("email"));

        loginbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked before deciding, so an empty email and an empty password
                // each show their error at once.
                boolean sendrequest = true;
                if (email_edtext.getText().toString().equals("")) {
                    sendrequest = false;
                    email_edtext.setError("وارد کردن ایمیل الزامی است");
                }
                if (password_edtext.getText().toString().equals("")) {
                    sendrequest = false;
                    password_edtext.setError("وارد کردن رمز عبور الزامی است");
                }
                // Nothing is sent when TLHelper reports no connection.
                if (sendrequest && TLHelper.InternetAvailable()) {
                    // Hiding the button blocks a second request until processFinish shows it
                    // again.
                    loginbut.setVisibility(View.INVISIBLE);
                    // Uri.encode keeps characters such as & and = in the password from splitting
                    // the query, so "p&ss=1" goes out as "p%26ss%3D1".
                    new JSONTask(LoginActivity.this).execute("https://service.calnorex.com/login?email="
                            + Uri.encode(email_edtext.getText().toString())
                            + "&password=" + Uri.encode(password_edtext.getText().toString()));
                }
            }
        });
        findViewById(R.id.login_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RegistrationActivity.class);
                // Passing dest through lets registration lead back to the same destination after
                // its own login step.
                i.putExtra("dest", dest);
                startActivity(i);
            }
        });
        findViewById(R.id.login_btn_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    @Override
    public void processFinish(String output) {
        // The button is shown before parsing, so it returns on every outcome, including a null or
        // malformed reply.
        loginbut.setVisibility(View.VISIBLE);
        try {
            // A failed request gives null, which is dropped as a malformed reply is.
            if (output == null)
                throw new JSONException("no reply");
            JSONObject obj = new JSONObject(output);
            if (!obj.getString("stat").equals("ok")) {
                Toast.makeText(this, obj.getString("mes"), Toast.LENGTH_LONG).show();
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
            editor.putLong("id", obj.getLong("id"));
            editor.putString("name", obj.getString("name"));
            editor.putString("lastname", obj.getString("lastname"));
            editor.putString("email", obj.getString("email"));
            editor.putString("mobile", obj.getString("mobile"));
            // The password comes from the field, not from the reply.
            editor.putString("password", password_edtext.getText().toString());
            editor.putString("code", obj.getString("code"));
            editor.putBoolean("logged", true);
            // commit writes synchronously, so the next screen reads the new values.
            editor.commit();

            Intent i = new Intent(this, dest.equals("buycredit") ? BuyCreditActivity.class : HomeActivity.class);
            startActivity(i);
            // Finishing removes the login screen, so pressing Back at the destination does not
            // return to it.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
