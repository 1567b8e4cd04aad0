/*
 * Shows a read-only list built from the static LocationListAdapter.sharedContacts, which is read
 * once in onCreate, so the caller must fill that field before starting this screen. The toolbar
 * arrow closes it with RESULT_OK, while the system back key leaves the default RESULT_CANCELED.
 */
package com.midedor.track.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.midedor.track.R;
import com.midedor.track.adapter.ContactListAdapter;
import com.midedor.track.adapter.LocationListAdapter;

/**
 * Lists the contacts of one place: the list LocationListAdapter hands over in sharedContacts, under
 * the "state" extra as title.
 */
public class ContactSubListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_sub_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("state"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contactSubListRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The static list is taken as it stands when the screen is created, and nothing here
        // reloads it if it changes later.
        recyclerView.setAdapter(new ContactListAdapter(this, LocationListAdapter.sharedContacts));
    }
}
