/*
 * Lets the user type a number and a match mode, turns them into a pattern, appends it as a
 * PhoneContact to the block list kept as JSON in PreferenceManager, and finishes with RESULT_OK.
 * The "type" extra preselects a radio button. The stored list is loaded in setupViews, before any
 * click can append to it. The done button is shown only while the input holds non-blank text. The
 * toolbar's up arrow finishes with RESULT_CANCELED and saves nothing.
 */
package com.midedor.track.Activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.midedor.track.R;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.Utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {

    private EditText numberInput;
    private RadioButton beginsWithRadio, containsRadio;
    private FloatingActionButton doneButton;

    private ArrayList<PhoneContact> blockList;

    /**
     * Gson needs this token to rebuild a List<PhoneContact>, because the element type is erased at
     * runtime.
     */
    Type listType = new com.google.gson.reflect.TypeToken<List<PhoneContact>>() {
    }.getType();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_custom_number_to_block_list);

        setupToolbar();
        setupViews();

    }


    private void setupViews() {

        numberInput = (EditText) findViewById(R.id.edtNumber);
        beginsWithRadio = (RadioButton) findViewById(R.id.chkBeginsWith);
        containsRadio = (RadioButton) findViewById(R.id.chkContains);

        doneButton = (FloatingActionButton) findViewById(R.id.fabDone);

        //get intent extra
        String criteriaType = "inputNumber";
        // With no extras, getExtras() returns null and the call throws; the catch keeps
        // "inputNumber", which matches neither branch below, so no radio button is checked.
        try {
            criteriaType = getIntent().getExtras().getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (criteriaType.equalsIgnoreCase("beginsWith")) {
            beginsWithRadio.setChecked(true);
        } else if (criteriaType.equalsIgnoreCase("contains")) {
            containsRadio.setChecked(true);
        }


        // An empty preference or a parse failure both yield an empty list, so the click handler
        // has a list to append to.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }


        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text counts as empty, matching the trim done before saving in
                // the click handler.
                if (charSequence == null || charSequence.toString().trim().length() == 0) {
                    doneButton.setVisibility(View.GONE);
                } else {
                    doneButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String inputNumber = numberInput.getText().toString().trim();

                // The % sign works as a wildcard: for input "555", begins-with gives "555%",
                // contains gives "%555%", and with neither checked the plain "555" is kept.
                String criteria = inputNumber;

                if (beginsWithRadio.isChecked()) {
                    criteria = criteria + "%";
                } else if (containsRadio.isChecked()) {
                    criteria = "%" + criteria + "%";
                }

                // The pattern goes into the address field and the name and number fields stay
                // empty; the favorite flag records begins-with and the blocked flag records
                // contains, so both false marks a plain number.
                PhoneContact contact = new PhoneContact();
                contact.setLastName("");
                contact.setAddress(criteria);
                contact.setFirstName("");
                contact.setPhoneNumber("");
                contact.setFavorite(beginsWithRadio.isChecked());
                contact.setBlocked(containsRadio.isChecked());

                blockList.add(contact);

                // The whole list, including entries loaded earlier, is written back as JSON and
                // replaces the previous preference value.
                String json = new Gson().toJson(blockList);
                PreferenceManager.setBlockedContacts(json);

                // RESULT_OK tells the caller the stored list changed, so it can reread it.
                setResult(RESULT_OK);
                finish();

            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add to block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
