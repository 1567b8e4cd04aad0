/*
 * Reads every row of the SIM contacts provider into SimContact objects and hands them to
 * ImportSimAdapter for display and ticking. On the import tap it writes the ticked rows into the
 * contacts provider. The adapter's models list is the shared state: readSimContacts fills it once
 * in onCreate, and importContacts later reads the flags stored on each row. The import runs on the
 * main thread, shows how many rows were written, and then closes the screen whatever the count,
 * even zero.
 */
package com.midedor.track.Activity;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.midedor.track.Model.SimContact;
import com.midedor.track.R;
import com.midedor.track.adapter.ImportSimAdapter;

import java.util.ArrayList;

/**
 * Lists the SIM card's contacts and imports the ticked ones into the phone's contacts.
 */
public class ImportFromSIMActivity extends AppCompatActivity {

    private ImportSimAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_from_sim);

        setupToolbar();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.simContactsRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ImportSimAdapter(this, readSimContacts());
        recyclerView.setAdapter(adapter);

        Button importButton = (Button) findViewById(R.id.btnImport);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, 5 ticked rows with one failed batch give the toast "4 contacts
                // imported.".
                int count = importContacts();
                Toast.makeText(ImportFromSIMActivity.this, count + " contacts imported.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private ArrayList<SimContact> readSimContacts() {
        ArrayList<SimContact> simContacts = new ArrayList<>();
        Cursor cursor = getContentResolver().query(Uri.parse("content://icc/adn"), null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SimContact simContact = new SimContact();
                simContact.setDisplayName(cursor.getString(cursor.getColumnIndex("name")));
                simContact.setPhoneNumber(cursor.getString(cursor.getColumnIndex("number")));
                simContacts.add(simContact);
            }
            cursor.close();
        }
        return simContacts;
    }

    /**
     * Writes each ticked SIM contact as a new raw contact with its name and mobile number.
     */
    private int importContacts() {
        int count = 0;
        // Each contact gets its own batch, so one failed insert loses only that contact and the
        // rest still go in. count grows only after applyBatch returns without throwing.
        for (SimContact simContact : adapter.models) {
            // isVerified is the flag read as ticked, and rows where it is false are skipped.
            if (!simContact.isVerified())
                continue;
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // A null account type and name create a raw contact that is tied to no sync account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
            // withValueBackReference(RAW_CONTACT_ID, 0) fills in the raw contact id returned by
            // the first operation of this same batch, so the raw contact insert must stay first.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, simContact.getDisplayName()).build());
            // The number is stored as TYPE_MOBILE whatever kind of number the SIM held.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, simContact.getPhoneNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            try {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Import from SIM");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
