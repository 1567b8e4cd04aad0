/*
 * Lists saved search history from AppDatabase and lets the user clear it. onCreate loads the list
 * once, folds matching entries with removeDuplicates and shows either the list or a no-data
 * layout. The history list is shared by onCreate, the options menu and the clear dialog. The clear
 * item appears only when history is non-empty; confirming the dialog empties the database and the
 * list and hides the item.
 */
package com.midedor.track.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midedor.track.Model.AppSettings;
import com.midedor.track.R;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.adapter.NotificationAdapter;
import com.midedor.track.database.AppDatabase;

import java.util.ArrayList;

public class SearchHistoryActivity extends AppCompatActivity  {


    private RecyclerView recyclerView;
    private AppDatabase historyDatabase;
    private NotificationAdapter historyAdapter;
    private ArrayList<AppSettings> history;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_history);


        setupToolbar();

        recyclerView = findViewById(R.id.notificationsList);
        noDataLayout = findViewById(R.id.noDataLinear);
        noDataText = findViewById(R.id.txtNoData);
        noDataText.setTypeface(PreferenceManager.fontRegular);


        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(recyclerView.getContext(),
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerDecoration);

        historyDatabase = AppDatabase.getInstance(this);
        history = historyDatabase.getSearchHistory();

        noDataText.setText("No search history found.");
        // historyAdapter is made only in this branch; with no history the menu is not shown, so
        // the dialog that uses the adapter cannot be opened.
        if (history.size() > 0) {

            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Runs before the adapter is made, so the adapter gets the pruned list with the merged
            // flags already set.
            removeDuplicates(history);
            historyAdapter = new NotificationAdapter(this, history);
            recyclerView.setAdapter(historyAdapter);

        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }


    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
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

    // Drops an entry of status 0 with type 4 when a status 1 entry has the same number, marking the latter
    private void removeDuplicates(ArrayList<AppSettings> entries) {

        // Walking backwards lets entries.remove(i) drop an entry without shifting any index still
        // to be visited. The inner scan covers the whole list and stops at the first match, so
        // each type 0 entry is removed at most once.
        for (int i = entries.size() - 1; i >= 0; i--) {

            // Example: a status 1 entry with number "ab" at index 0 and a status 0, type 4 entry
            // with "AB" at index 1: at i = 1 the scan matches j = 0, which is marked merged, and
            // index 1 is removed. A status 0 entry of any other type is kept.
            if (entries.get(i).getStatus() == 0) {
                for (int j = 0; j < entries.size(); j++) {

                    // An entry with a null number is never removed. i and j never name the same
                    // entry, because their statuses differ.
                    if (entries.get(i).getNumber() != null && entries.get(i).getNumber().equalsIgnoreCase(entries.get(j).getNumber()) && entries.get(j).getStatus() == 1 && entries.get(i).getType() == 4) {
                        entries.get(j).setMerged(true);
                        entries.remove(i);
                        break;
                    }
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // optionsMenu is kept so the dialog can hide the clear item later.
        getMenuInflater().inflate(R.menu.menu_clear_history, menu);
        optionsMenu = menu;
        // Returning false keeps the menu from being shown; this is checked when the menu is made,
        // so the dialog hides the item itself after a clear.
        return history != null && history.size() != 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.clearHistory:
                showClearDialog();
                break;
        }
        // Every item, clear included, still goes to the superclass.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Asks before clearing. On confirm the database is cleared first, then the menu item, the
     * no-data layout, the list and the adapter are updated.
     */
    private void showClearDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Clear History");
        alert.setMessage("Are you sure you want to clear history?");
        alert.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                historyDatabase.clearSearchHistory();
                if (optionsMenu != null) {
                    optionsMenu.findItem(R.id.clearHistory).setVisible(false);
                }
                noDataLayout.setVisibility(View.VISIBLE);
                history.clear();
                // The list is cleared before the adapter is notified, so the redraw sees the empty
                // list.
                historyAdapter.notifyDataSetChanged();
                Toast.makeText(SearchHistoryActivity.this, "History cleared.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        // A dialog shown while the activity is finishing has no live window to attach to.
        if (!isFinishing())
            alert.create().show();

    }



    @Override
    protected void onResume() {
        super.onResume();

    }
}
