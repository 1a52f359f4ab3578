/*
 * Shows a user's point balance and lets them convert it. On create it reads the stored id,
 * requests the points with AsyncClassGetPoints and fills three text views from the JSON reply. The
 * convert button opens DialogConvertCredit, whose buttons call back into onUserSelectValue, and
 * only a true answer sends the conversion request. Back always returns to HomeActivity.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertPointsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_points);
        final Button convertButton = (Button)findViewById(R.id.conv_convertbut);
        TextView totalPointsTxtv = (TextView)findViewById(R.id.conv_totalPoints);
        TextView convertableTxtv = (TextView)findViewById(R.id.conv_convertable);
        TextView timeTxtv = (TextView)findViewById(R.id.conv_time);
        SharedPreferences pref = getSharedPreferences("MyPref",MODE_PRIVATE);
        // With no stored id this is -1, and the request below is still sent with id=-1.
        long id=pref.getLong("id",-1);
        // The points are shown when they arrive, so the screen draws without waiting for them.
        AsyncClassGetPoints pointsTask=new AsyncClassGetPoints() {
            @Override
            protected void onPostExecute(String js) {
                // A null result leaves the three views showing their layout text.
                if (js == null)
                    return;
                try {
                    JSONObject obj=new JSONObject(js);
                    // Any stat other than ok leaves the views unchanged; a missing key throws
                    // JSONException, which is only logged.
                    if(obj.getString("stat").equals("ok"))
                    {
                        double totalpoints=obj.getDouble("totalpoints");
                        double convertable=obj.getDouble("convertable");
                        totalPointsTxtv.setText(String.valueOf(TLHelper.round(totalpoints,2)));
                        convertableTxtv.setText(String.valueOf(TLHelper.round(convertable,2)));
                        // The time figure is convertable divided by 10 with a unit suffix, so 25
                        // convertable points give 2.5 before rounding.
                        timeTxtv.setText(String.valueOf(TLHelper.round(convertable/10,2)) + " ساعت");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        pointsTask.execute("https://api.audioapp.example/GetPoints?id="+id);
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConvertCredit con=new DialogConvertCredit();
                con.show(getSupportFragmentManager(),"convert");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts HomeActivity and finishes this screen, so it never returns to whatever
        // opened it.
        Intent i=new Intent(this,HomeActivity.class);
        startActivity(i);
        finish();
    }
/**
 * DialogConvertCredit calls this with true for its ok button and false for dismiss; false does
 * nothing. The views are looked up again because onCreate kept them only as locals. With no
 * connection, no request is sent.
 */
public void onUserSelectValue(boolean response) {
    if(response) {
        SharedPreferences pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        long id = pref.getLong("id", -1);
        TextView convertableTxtv = (TextView) findViewById(R.id.conv_convertable);
        TextView timeTxtv = (TextView) findViewById(R.id.conv_time);

        if(TLHelper.InternetAvailable()) {
            new AsyncClassConvertPoints(convertableTxtv, timeTxtv).execute("https://api.audioapp.example/ConvertRecords?id=" + id);
        }
    }
}

}
