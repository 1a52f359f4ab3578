/*
 * Sells time packages: after a 300 ms delay it lays out the page and requests the package list,
 * which processFinish turns into list rows holding a name, id and price. Tapping a row only does
 * something when a user code is stored in the "MyPref" preferences. The service then encodes that
 * code, the coupon text and the package id, and the returned payment address opens in
 * WebBrowsingActivity. Failures on either path are only printed, so the page stays as it was.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCreditActivity extends AppCompatActivity implements AsyncResponse {

    SharedPreferences pref;
    ArrayList<StructureClassTimePackages> packgeslist;
    AdapterTimePackages adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No waiting layout is set first, so the window is empty for the 300 ms before this layout
        // appears.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
        setContentView(R.layout.activity_buy_credit);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);

        ListView lst_h = (ListView) findViewById(R.id.buycredit_list);
        lst_h.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                String code = pref.getString("code","no code");
                // "no code" is the fallback when no code is stored, and in that case a tap does
                // nothing.
                if(!code.equals("no code")) {
                    StructureClassTimePackages item= (StructureClassTimePackages) adapter.getItem(i);
                    AsyncClassEncoder key = new AsyncClassEncoder();
                    // The four parts are joined with commas and the whole string is URI-encoded,
                    // e.g. code A1, coupon X and package 3 give "A1,X,3,application".
                    String param=code+","
                            +((TextView) findViewById(R.id.buycredit_coupon)).getText().toString()+","
                            +item.Id+","
                            +"application";
                    key.execute("https://service.audiolearn.example/encoder?content=" + Uri.encode(param));
                    String result = null;
                    try {
                        // get() waits for the encoder task to finish, so the handler only goes on
                        // once the reply or an error has come in.
                        result = key.get();
                        // A failed request gives null, which is dropped as a malformed reply is.
                        if (result == null)
                            throw new JSONException("no reply");
                        JSONObject jObj = new JSONObject(result);
                        // The "res" value is appended as it comes to the payment address.
                        param = jObj.getString("res");
                        String addres = "https://audiolearn.example/takein.aspx?content="+param;
                        Intent intent = new Intent(BuyCreditActivity.this, WebBrowsingActivity.class);
                        intent.putExtra("url", addres);
                        BuyCreditActivity.this.startActivity(intent);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        JSONTask asyncGetPackages = new JSONTask(BuyCreditActivity.this);
        asyncGetPackages.execute("https://service.audiolearn.example/GetTimePackages");
            }
        }, 300);
    }

    //It Process packages and create a package list
    @Override
    public void processFinish(String output){
        try {
            // If parsing fails, no adapter is set, so the list keeps whatever it showed before,
            // which is empty on the first load.
            packgeslist = new ArrayList<>();
            // A failed request gives null, which is dropped as a malformed reply is.
            if (output == null)
                throw new JSONException("no reply");
            JSONObject jObj_main=new JSONObject(output);
            JSONArray jsonArray_items = jObj_main.getJSONArray("items");
            for (int i = 0; i < jsonArray_items.length(); i++) {
                JSONObject JObj_item = jsonArray_items.getJSONObject(i);
                StructureClassTimePackages item = new StructureClassTimePackages();
                item.Name = JObj_item.getString("name");
                item.Id = JObj_item.getLong("id");
                item.Price = JObj_item.getInt("price");
                packgeslist.add(item);
            }
            ListView list = (ListView) findViewById(R.id.buycredit_list);
            adapter = new AdapterTimePackages(BuyCreditActivity.this,packgeslist);
            list.setAdapter(adapter);
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }
}
