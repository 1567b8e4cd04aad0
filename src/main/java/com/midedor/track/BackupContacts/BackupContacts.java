/*
 * A tap on the button runs backupContacts on the main thread. It queries every contact's id and
 * name, and for each contact runs a second query for its phone numbers. Each contact is written as
 * a vCard 3.0 block with CRLF line ends. The file sits in the app's own external files folder
 * under a fixed name, so each run overwrites the previous backup. The outcome, either a count with
 * the path or the IOException message, is shown in backupText.
 */
package com.midedor.track.BackupContacts;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midedor.track.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Backs up the device's contacts to one vCard file (name and phone numbers of each contact) and
 * shows where the file went.
 */
public class BackupContacts extends AppCompatActivity {

    private TextView backupText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_contacts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Backup Contacts");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        backupText = (TextView) findViewById(R.id.txtBackupPath);
        Button backupButton = (Button) findViewById(R.id.btnBackup);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupContacts();
            }
        });
    }

    private void backupContacts() {
        File file = new File(getExternalFilesDir(null), "contacts_backup.vcf");
        int count = 0;
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        try {
            FileWriter writer = new FileWriter(file);
            // Each contact costs one extra query, so n contacts make n + 1 queries.
            while (contacts.moveToNext()) {
                writer.write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + contacts.getString(1) + "\r\n");
                // Phone rows are matched by CONTACT_ID against this contact's _ID, which is read
                // as a string for the selection argument.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contacts.getString(0)}, null);
                while (phones.moveToNext()) {
                    writer.write("TEL:" + phones.getString(0) + "\r\n");
                }
                phones.close();
                writer.write("END:VCARD\r\n");
                // A contact with no phone is still counted and gets a card with only FN, so 3
                // contacts with one lacking numbers still report 3.
                count++;
            }
            writer.close();
            backupText.setText(count + " contacts backed up to " + file.getAbsolutePath());
        } catch (IOException e) {
            backupText.setText("Backup failed: " + e.getMessage());
        } finally {
            // The contacts cursor is closed here both on success and after an IOException.
            contacts.close();
        }
    }
}
