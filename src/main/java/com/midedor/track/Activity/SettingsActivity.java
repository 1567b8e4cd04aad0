/*
 * A settings screen with sign-out, delete-account and about-us rows under a toolbar whose back
 * arrow ends the screen with RESULT_OK. All three rows share the activity as their click listener,
 * and onClick tells them apart by comparing the clicked view with each stored row.
 */
package com.midedor.track.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.midedor.track.R;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {


    private Toolbar toolbar;
    private LinearLayout signOutLayout, deleteAccountLayout, aboutUsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();
        setupLayouts();
    }


    /**
     * The rows must be assigned before onClick runs, since it compares the clicked view with these
     * fields.
     */
    private void setupLayouts() {
        signOutLayout = (LinearLayout) findViewById(R.id.signOutLayout);
        deleteAccountLayout = (LinearLayout) findViewById(R.id.deleteAccountLayout);
        aboutUsLayout = (LinearLayout) findViewById(R.id.aboutUsLayout);
        signOutLayout.setOnClickListener(this);
        deleteAccountLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
    }


    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The views are compared by reference; the condition is true only for the about-us row,
        // which opens AboutUsActivity.
        if (v != signOutLayout && v == aboutUsLayout) {
            startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
        }
    }
}
