/*
 * onCreate sets the layout, sets up the toolbar and then binds the views. Each switch mirrors one
 * boolean in PreferenceManager: the value is loaded when the screen opens and written back on
 * every change, with no separate save step. The account and block rows start SettingsActivity and
 * BlockSettingsActivity without waiting for a result. Leaving sets a result for the caller: the
 * toolbar arrow returns RESULT_OK with no data, the exit row returns RESULT_OK with the "exit"
 * extra, and the system back key leaves the default RESULT_CANCELED.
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

/**
 * The app's settings screen, opened from the drawer for a result: caller-card and call-history
 * switches, rows to the account and block settings, and an exit that closes the main screen.
 */
public class MainSettingsActivity extends AppCompatActivity {

    private SwitchCompat unknownCallerSwitch, phonebookContactsSwitch, openProfileSwitch;
    private RelativeLayout accountLayout, blockSettingsLayout, exitLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_settings);

        setupToolbar();
        // Both setup calls must follow setContentView, because they look their views up in that
        // layout.
        setupViews();
    }

    private void setupViews() {
        // Each cast assumes the view type in the layout, and a mismatch throws ClassCastException
        // as soon as the screen opens.
        unknownCallerSwitch = (SwitchCompat) findViewById(R.id.switchShowUnknownCaller);
        phonebookContactsSwitch = (SwitchCompat) findViewById(R.id.switchShowPhonebookContacts);
        openProfileSwitch = (SwitchCompat) findViewById(R.id.switchOpenProfileOnTap);
        accountLayout = (RelativeLayout) findViewById(R.id.accountSettingsLayout);
        blockSettingsLayout = (RelativeLayout) findViewById(R.id.blockSettingsLayout);
        exitLayout = (RelativeLayout) findViewById(R.id.exitLayout);

        // Each state is set before its listener, so loading it does not write the preference back.
        unknownCallerSwitch.setChecked(PreferenceManager.isShowUnknownCaller());
        unknownCallerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The preference is written at the moment of the tap, so leaving the screen by any
                // route keeps the change.
                PreferenceManager.setShowUnknownCaller(isChecked);
            }
        });
        phonebookContactsSwitch.setChecked(PreferenceManager.isShowPhonebookContacts());
        phonebookContactsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceManager.setShowPhonebookContacts(isChecked);
            }
        });
        openProfileSwitch.setChecked(PreferenceManager.isOpenProfileOnCallHistoryTap());
        openProfileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceManager.setOpenProfileOnCallHistoryTap(isChecked);
            }
        });

        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started without asking for a result, so returning from it leaves
                // this screen open as it was.
                startActivity(new Intent(MainSettingsActivity.this, SettingsActivity.class));
            }
        });
        blockSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The block settings screen opens on top of this one in the same way.
                startActivity(new Intent(MainSettingsActivity.this, BlockSettingsActivity.class));
            }
        });
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity finishes on RESULT_OK with "exit" true.
                Intent data = new Intent();
                data.putExtra("exit", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Settings");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No data intent is attached here, so the caller finds no "exit" extra.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
