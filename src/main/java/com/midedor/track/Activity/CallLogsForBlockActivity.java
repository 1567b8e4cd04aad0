package com.midedor.track.Activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midedor.track.R;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.adapter.CallLogAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the numbers of the call log (extra "isFromCallLogs" true) or of the contacts (false) to
 * tick several at once. Done adds the ticked ones to the stored block list and returns RESULT_OK,
 * so BlockedContactActivity reloads.
 */
public class CallLogsForBlockActivity extends AppCompatActivity {

    private ArrayList<PhoneContact> entries = new ArrayList<>();
    private CallLogAdapter adapter;

    Type listType = new com.google.gson.reflect.TypeToken<List<PhoneContact>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_logs_for_block);

        boolean isFromCallLogs = getIntent().getBooleanExtra("isFromCallLogs", true);
        setupToolbar(isFromCallLogs ? "Call logs" : "Contacts");

        if (isFromCallLogs) {
            loadEntries(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.CACHED_PHOTO_URI, CallLog.Calls.DATE + " DESC");
        } else {
            loadEntries(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        }

        TextView selectedLabel = (TextView) findViewById(R.id.txtSelected);
        FloatingActionButton doneButton = (FloatingActionButton) findViewById(R.id.fabDone);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.callLogsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter filters its own copy, so entries stays indexed like its selected[].
        adapter = new CallLogAdapter(this, new ArrayList<>(entries), selectedLabel, doneButton);
        recyclerView.setAdapter(adapter);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelected();
            }
        });
    }

    /**
     * One entry per number, first row first, built as UserProfileActivity blocks a contact:
     * address = digits only (national ones for "+" numbers), lastName = the number as stored,
     * phoneNumber = photo URI, email = name.
     */
    private void loadEntries(Uri uri, String numberColumn, String nameColumn, String photoColumn, String sortOrder) {
        Cursor cursor = getContentResolver().query(uri, new String[]{numberColumn, nameColumn, photoColumn}, null, null, sortOrder);
        if (cursor == null)
            return;

        HashSet<String> seen = new HashSet<>();
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            // Calls reach the block check as CallEventReceiver gives them, without the country code.
            String address = number == null ? "" : PhoneContact.national(number);
            if (address.equals("") || !seen.add(address))
                continue;

            PhoneContact contact = new PhoneContact();
            contact.setAddress(address);
            contact.setLastName(number);
            contact.setPhoneNumber(cursor.getString(2) == null ? "" : cursor.getString(2));
            contact.setEmail(cursor.getString(1) == null ? "" : cursor.getString(1));
            entries.add(contact);
        }
        cursor.close();
    }

    // Ticked entries already in the block list are not added twice.
    private void saveSelected() {
        ArrayList<PhoneContact> blockList;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }

        for (int i = 0; i < entries.size(); i++) {
            if (adapter.selected[i] && !blockList.contains(entries.get(i)))
                blockList.add(entries.get(i));
        }

        PreferenceManager.setBlockedContacts(new Gson().toJson(blockList));
        setResult(RESULT_OK);
        finish();
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
