/*
 * A settings screen for call blocking: one row opens BlockedContactActivity, and a switch shows
 * and updates the PreferenceManager flag for notifications about blocked calls. Each toggle is
 * saved at once, so there is nothing to commit when leaving the screen.
 */
package com.midedor.track.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.midedor.track.R;
import com.midedor.track.Utils.PreferenceManager;

public class BlockSettingsActivity extends AppCompatActivity {

    private RelativeLayout blockedContactsLayout;
    private SwitchCompat notificationSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_block_settings);

        setupToolbar();
        setupViews();
    }

    private void setupViews() {

        blockedContactsLayout = (RelativeLayout) findViewById(R.id.viewBlockedContactsLayout);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switchNotificationForBlockedCalls);

        blockedContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BlockSettingsActivity.this, BlockedContactActivity.class);
                startActivity(intent);
            }
        });


        // The switch gets its stored state before the listener is attached, so this initial
        // setChecked writes nothing back to the preferences.
        notificationSwitch.setChecked(PreferenceManager.isSendBlockedCallNotifications());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every change, in either direction, is written straight through with the new
                // checked value.
                PreferenceManager.setSendBlockedCallNotifications(isChecked);
            }
        });

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An empty title leaves only the up arrow on the toolbar.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The up arrow returns RESULT_OK with no data, just as the system back route would
                // end this screen.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
