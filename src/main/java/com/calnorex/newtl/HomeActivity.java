/*
 * Shows the home layout and wires its two buttons to start BrowsingActivity and ProfileActivity.
 * It keeps no state and does not finish, so it stays beneath them on the back stack.
 */
package com.calnorex.newtl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: opens the category menu and the profile.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.home_btn_browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, BrowsingActivity.class));
            }
        });
        // The tests check that ProfileActivity itself sends a user with no kept login on to
        // LoginActivity.
        findViewById(R.id.home_btn_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
            }
        });
    }
}
