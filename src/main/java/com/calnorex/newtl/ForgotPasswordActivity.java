/*
 * Requests a password reset for an email address. The click handler checks the field and
 * connectivity, swaps the button for a waiting animation and sends the encoded email through
 * JSONTask, which reports back to processFinish. That shows the server message and either moves to
 * LoginActivity or brings the button back.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ForgotPasswordActivity extends AppCompatActivity implements AsyncResponse{
EditText emailtxted;
    GifImageView waitgif;
Button but;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        waitgif=(GifImageView)findViewById(R.id.forg_waitinggif);
        waitgif.setVisibility(View.INVISIBLE);
        emailtxted=(EditText)findViewById(R.id.forg_edtxt_email);
        but=(Button)findViewById(R.id.forg_btn_requestnewpass);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // An empty field only gets an error; with text but no connection, the click does
            // nothing visible.
            if(!emailtxted.getText().toString().equals("")) {
                if(TLHelper.InternetAvailable()) {
                    // Hiding the button while the request runs keeps a second request from being
                    // sent until processFinish restores it.
                    but.setVisibility(View.INVISIBLE);
                    waitgif.setVisibility(View.VISIBLE);
                    new JSONTask(ForgotPasswordActivity.this).execute("https://api.audioapp.example/forgotpassword?email=" + Uri.encode(emailtxted.getText().toString()));
                }
            }
            else{
                emailtxted.setError("لطفا ایمیل را وارد نمایید!");
            }
            }
        });
    }

    @Override
    public void processFinish(String output) {
        try {
            // A failed request gives null, which brings the button back as a malformed reply does.
            if (output == null)
                throw new JSONException("no reply");
            JSONObject obj=new JSONObject(output);
            String stat=obj.getString("stat");
            Toast.makeText(this,obj.getString("mes"), Toast.LENGTH_LONG).show();
            // contains is used, so any stat including emailok or mobdone counts as success, and
            // the typed email is passed on to LoginActivity.
            if(stat.contains("emailok") || stat.contains("mobdone")) {
                Intent i=new Intent(this,LoginActivity.class);
                i.putExtra("dest","home");
                i.putExtra("email",emailtxted.getText().toString());
                startActivity(i);
            }
            else if(stat.equals("error")||stat.equals("attention")){
                waitgif.setVisibility(View.INVISIBLE);
                but.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            waitgif.setVisibility(View.INVISIBLE);
            but.setVisibility(View.VISIBLE);
        }
    }
}
