/*
 * Shows a text box and a send button. A tap builds a mailto: SENDTO intent that carries the typed
 * text and a subject made from the app name, and offers it through a chooser. No recipient is
 * filled in, so the user enters one in the mail app. The toolbar arrow closes the screen with
 * RESULT_OK.
 */
package com.midedor.track.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midedor.track.R;

/**
 * Feedback screen: the text typed here is handed to an e-mail app, as CallUtils.sendEmail does.
 */
public class FeedbackActivity extends AppCompatActivity {

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setupToolbar();

        feedbackText = (EditText) findViewById(R.id.edtFeedback);
        Button sendButton = (Button) findViewById(R.id.btnSendFeedback);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is tapped and is sent even when it is empty.
                sendFeedback(feedbackText.getText().toString());
            }
        });
    }

    private void sendFeedback(String feedback) {
        // A SENDTO intent with a mailto: URI matches only apps that handle e-mail. For example,
        // the subject becomes the app name followed by " feedback".
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);
        try {
            startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Feedback");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
