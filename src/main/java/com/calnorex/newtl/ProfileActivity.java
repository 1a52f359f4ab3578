/*
 * Shows the signed-in user's profile from the "MyPref" shared preferences behind a 300 ms waiting
 * screen, lets the user edit and save it, and loads payment history and points from the network.
 * The delayed runnable binds every view, fills the fields, and starts two requests keyed by the
 * stored user id. The payment request is given this activity as its AsyncResponse, and its reply
 * is rendered in processFinish. The points request is rendered in its own inline onPostExecute.
 * processFinish calls findViewById, so it relies on activity_profile being set before that request
 * starts, which the runnable's order ensures.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements AsyncResponse {
    /**
     * Read from preferences inside the delayed runnable and put into every request URL; it stays
     * -1 when no "id" is stored.
     */
    long userId;
    /**
     * These view fields are only assigned inside the delayed runnable, so they are null during the
     * first 300 ms after onCreate.
     */
    TextView codeText;
    TextView emailText;
    EditText nameText;
    EditText lastnameText;
    EditText mobiletext;
    EditText passwordText;
    TextView totpointstxtv;
    TextView convetabletxtv;
    TextView convetimetxtv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The placeholder layout stays up until the runnable below swaps in the real profile
        // layout.
        setContentView(R.layout.waiting);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                setContentView(R.layout.activity_profile);
                codeText = (TextView) findViewById(R.id.prof_txt_Code);
                emailText = (TextView) findViewById(R.id.prof_txt_email);
                nameText = (EditText) findViewById(R.id.prof_txt_Name);
                lastnameText = (EditText) findViewById(R.id.prof_txted_lastname);
                mobiletext = (EditText) findViewById(R.id.prof_mobile);
                passwordText = (EditText) findViewById(R.id.prof_txted_password);

                SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
                // A missing key yields the supplied default values, so an absent id becomes -1 and
                // an absent email becomes the "No Email" literal.
                userId = pref.getLong("id", -1);
                String name = pref.getString("name", "No Name");
                String email = pref.getString("email", "No Email");
                String lastname=pref.getString("lastname","No last name");
                String mobile=pref.getString("mobile","No mobile");
                String password=pref.getString("password","no password");
                String code = pref.getString("code", "No Code");

                // getString returns the very default object it was given, so this reference
                // comparison matches when no email is stored and the user is sent to login. Even
                // then, execution continues and the fields below are still wired up.
                if (email == "No Email") {
                    Intent i = new Intent(ProfileActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    emailText.setText(email);
                    codeText.setText(code);
                    nameText.setText(name);
                    lastnameText.setText(lastname);
                    mobiletext.setText(mobile);
                    passwordText.setText(password);
                }
                ListView listView=(ListView)findViewById(R.id.prof_list_onlinepays);
                // The list sits inside a scrolling parent. Asking the parent not to intercept lets
                // the list scroll on its own. Returning false still lets the ListView handle the
                // event itself.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Disallow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                // This activity is passed in as the AsyncResponse, and processFinish turns the
                // "orders" reply into the list rows.
                JSONTask jsonTask = new JSONTask(ProfileActivity.this);
                String url = "https://service.example/OnlinePayments?uid=" + userId;
                jsonTask.execute(url);


                Button savebutton = (Button) findViewById(R.id.prof_savebut);
                savebutton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // Every check runs rather than stopping at the first failure, so all empty
                        // fields show their error at once. The first-name field is not checked and
                        // may be sent empty.
                        boolean valid = true;
                        if (lastnameText.getText().toString().equals("")) {
                            lastnameText.setError("وارد کردن نام خانوادگی الزامی است");
                            valid = false;
                        }
                        if (mobiletext.getText().toString().equals("")) {
                            mobiletext.setError("وارد کردن شماره موبایل الزامی است");
                            valid = false;
                        }
                        if (passwordText.getText().toString().equals("")) {
                            passwordText.setError("وارد کردن رمز عبور الزامی است");
                            valid = false;
                        }
                        if (valid) {
                            // With no connection, nothing is sent or stored and no message is
                            // shown.
                            if (TLHelper.InternetAvailable()) {
                                String queryurl;
                                try {
                                    // Each text value is URL-encoded so spaces, '&' or non-ASCII
                                    // letters cannot break the query string.
                                    queryurl = "https://service.example/SaveProfile?id=" + userId
                                            + "&name=" + URLEncoder.encode(nameText.getText().toString(), "UTF-8")
                                            + "&lastname=" + URLEncoder.encode(lastnameText.getText().toString(), "UTF-8")
                                            + "&mobile=" + URLEncoder.encode(mobiletext.getText().toString(), "UTF-8")
                                            + "&password=" + URLEncoder.encode(passwordText.getText().toString(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    // If encoding fails, the save is abandoned before any request
                                    // or preference write.
                                    return;
                                }

                                AsyncClassSaveProfile networkTask = new AsyncClassSaveProfile();

                                networkTask.execute(queryurl);

                                // Preferences are updated right after the request is queued,
                                // without waiting for its outcome, so local values change even if
                                // the server rejects the save.
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("name", nameText.getText().toString());
                                editor.putString("lastname",lastnameText.getText().toString());
                                editor.putString("mobile",mobiletext.getText().toString());
                                editor.putString("password",passwordText.getText().toString());
                                editor.commit();
                            }

                        }
                    }
                });

                totpointstxtv=(TextView)findViewById(R.id.prof_totalPoints);
                convetabletxtv=(TextView)findViewById(R.id.prof_convertable);
                convetimetxtv=(TextView)findViewById(R.id.prof_conv_time);


                // The points are shown when they arrive, so the screen draws without waiting for them.
                AsyncClassGetPoints networkTask = new AsyncClassGetPoints() {
                    @Override
                    protected void onPostExecute(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                String status = jsonResult.getString("stat");
                                // Any status other than "ok" leaves the three point labels as they
                                // were.
                                if (status.equals("ok")) {
                                    double totalpoints=jsonResult.getDouble("totalpoints");
                                    double convertablepoints=jsonResult.getDouble("convertable");

                                    totpointstxtv.setText(String.valueOf(TLHelper.round(totalpoints,2)));
                                    convetabletxtv.setText(String.valueOf(TLHelper.round(convertablepoints,2)));
                                    // The time label is convertible points divided by 10, rounded
                                    // the same way. For example, 25 convertible points is shown as
                                    // 2.5 followed by the suffix.
                                    convetimetxtv.setText(String.valueOf(TLHelper.round(convertablepoints/10,2))+" ساعت");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Started after the payment request, so the two replies may arrive in either
                // order. Each updates separate views.
                String url1 = "https://service.example/GetPoints?id="+userId;
                networkTask.execute(url1);

                Button convertbutton = (Button) findViewById(R.id.prof_convertbut);
                convertbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(ProfileActivity.this, ConvertPointsActivity.class);
                        startActivity(i);

                    }
                });



            }
        }, 300);
    }

    @Override
    public void processFinish(String output) {


        // A null reply leaves the list without an adapter.
        if (output != null) {
            try {
                JSONObject jsonResult = new JSONObject(output);
                JSONArray orders = jsonResult.getJSONArray("orders");

                StructureClassPayment record;
                ArrayList<StructureClassPayment> paylist = new ArrayList<StructureClassPayment>();
                // The first row holds column titles, so it shows as a header above the payment
                // rows.
                record = new StructureClassPayment();
                record.PackName = "نوع بسته";
                record.PackPrice = "مبلغ پرداختی";
                record.PackDate = "تاریخ پرداخت";
                record.PackRefId = "شماره تراکنش";
                paylist.add(record);

                // A bad order only skips that row, because of the inner catch. A missing "orders"
                // array hits the outer catch, and then no adapter is set.
                for (int i = 0; i < orders.length(); i++) {
                    try {
                        JSONObject jsonObject = orders.getJSONObject(i);
                        StructureClassPayment classObj = new StructureClassPayment();
                        classObj.PackName = jsonObject.getString("packagename");
                        classObj.PackPrice = jsonObject.getString("price");
                        // Only the text before the first '-' is kept. For example, "a-b" gives
                        // "a", and a date with no '-' is kept whole.
                        String[] date = jsonObject.getString("orderdate").split("-");
                        classObj.PackDate = date[0];
                        // The reference id is read as a long and turned into a string by
                        // concatenation, so a non-numeric refid drops the row.
                        classObj.PackRefId = jsonObject.getLong("refid")+"";
                        paylist.add(classObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AdapterPayment myAppAdapter = new AdapterPayment(ProfileActivity.this, paylist);
                ListView lv = (ListView) findViewById(R.id.prof_list_onlinepays);
                lv.setAdapter(myAppAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
