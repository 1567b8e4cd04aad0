/*
 * Lists the stored block list in a RecyclerView, or shows a no-data message when it is empty. A
 * floating button opens a popup whose options start either CallLogsForBlockActivity (from call
 * logs or from contacts) or AddCustomNumberToBlockList (plain number, begins-with or contains).
 * When a started screen returns RESULT_OK under requestCode, onActivityResult rereads the JSON
 * preference into the same list the adapter holds and refreshes the views. Because the adapter and
 * blockList share that one ArrayList, it is cleared and refilled rather than replaced.
 */
package com.midedor.track.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midedor.track.R;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.adapter.BlockListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockedContactActivity extends AppCompatActivity {

    private Context context;

    private Toolbar toolbar;
    private LinearLayout noDataLayout;
    private RecyclerView recyclerView;
    private TextView noDataText;
    private FloatingActionButton addButton;

    /**
     * One request code is used for all five launches from the popup, so onActivityResult reloads
     * the same way whichever screen returned.
     */
    private final int requestCode = 1001;

    private BlockListAdapter adapter;
    Type listType = new com.google.gson.reflect.TypeToken<List<PhoneContact>>() {
    }.getType();

    /**
     * This stays null until setupViews assigns it; onActivityResult clears and refills this
     * instance, so it must not be reassigned after the adapter is built.
     */
    private ArrayList<PhoneContact> blockList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blockedcontacts);

        this.context = this;


        setupToolbar();
        setupViews();

    }

    private void setupViews() {

        noDataLayout = (LinearLayout) findViewById(R.id.noDataLinear);
        recyclerView = (RecyclerView) findViewById(R.id.emoji_recylerView);
        noDataText = (TextView) findViewById(R.id.txtNoData);
        noDataText.setText("Seems good that you do not need to block any contacts yet.");
        addButton = (FloatingActionButton) findViewById(R.id.addBlockFab);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // An empty preference or any parse error leaves an empty list, which then selects the
        // no-data view below.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }


        // Exactly one of the two views is visible: the list when it has at least one entry,
        // otherwise the message.
        if (blockList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // The adapter receives this same list instance, so later changes must mutate it in place
        // and then call notifyDataSetChanged.
        adapter = new BlockListAdapter(this, blockList);
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCriteriaPopup();
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                setResult(RESULT_OK);
                finish();
            }
        });
    }


    /**
     * Builds the add-criteria dialog from block_criteria_popup. Each of its five rows starts a
     * screen for a result under requestCode and then closes the dialog.
     */
    private void showCriteriaPopup(){


        final AlertDialog.Builder builder = new AlertDialog.Builder(BlockedContactActivity.this);

        View popupView = LayoutInflater.from(BlockedContactActivity.this).inflate(R.layout.block_criteria_popup,null,false);
        builder.setView(popupView);

        LinearLayout callLogLinear = (LinearLayout) popupView.findViewById(R.id.fromCallsLogLinear);
        LinearLayout contactsLinear = (LinearLayout) popupView.findViewById(R.id.fromContactsLinear);
        LinearLayout inputNumberLinear = (LinearLayout) popupView.findViewById(R.id.inputNumberLinear);

        LinearLayout beginsWithLinear = (LinearLayout) popupView.findViewById(R.id.numberBeginsWith);
        LinearLayout containsLinear = (LinearLayout) popupView.findViewById(R.id.numberContains);



        // The dialog is created before the listeners are set so that each click handler can
        // capture it as a final variable and dismiss it.
        final AlertDialog dialog = builder.create();

        callLogLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BlockedContactActivity.this,CallLogsForBlockActivity.class);
                // Both this row and the contacts row open the same screen; this boolean extra is
                // true here and false for contacts.
                intent.putExtra("isFromCallLogs", true);
                startActivityForResult(intent,requestCode);

                // Any failure while dismissing is only logged; the launch above has already been
                // requested.
                try{dialog.dismiss();}catch (Exception e){e.printStackTrace();}
            }
        });

        contactsLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BlockedContactActivity.this,CallLogsForBlockActivity.class);
                intent.putExtra("isFromCallLogs", false);
                startActivityForResult(intent,requestCode);

                try{dialog.dismiss();}catch (Exception e){e.printStackTrace();}
            }
        });

        inputNumberLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BlockedContactActivity.this,AddCustomNumberToBlockList.class);
                // The "type" extra decides which radio button AddCustomNumberToBlockList checks
                // first; "inputNumber" matches neither, so neither is checked.
                intent.putExtra("type", "inputNumber");
                startActivityForResult(intent,requestCode);

                try{dialog.dismiss();}catch (Exception e){e.printStackTrace();}
            }
        });


        beginsWithLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BlockedContactActivity.this,AddCustomNumberToBlockList.class);
                intent.putExtra("type", "beginsWith");
                startActivityForResult(intent,requestCode);

                try{dialog.dismiss();}catch (Exception e){e.printStackTrace();}
            }
        });

        containsLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BlockedContactActivity.this,AddCustomNumberToBlockList.class);
                intent.putExtra("type", "contains");
                startActivityForResult(intent,requestCode);

                try{dialog.dismiss();}catch (Exception e){e.printStackTrace();}
            }
        });


        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // A reload happens only for this request code, an OK result and a non-empty
            // preference; in every other case the list and the views keep their current state.
            if (requestCode == this.requestCode && resultCode == RESULT_OK
                    && !PreferenceManager.getBlockedContacts().equals("")){

                // Parsing happens before clear(), so a parse error is caught below and leaves the
                // shown list untouched.
                ArrayList<PhoneContact> list = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
                // The list is refilled in place because the adapter holds this exact object.
                blockList.clear();
                blockList.addAll(list);

                if (blockList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else{
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // Redraws the rows after the in-place change; the visibility has already been
                // switched to match the new size.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
