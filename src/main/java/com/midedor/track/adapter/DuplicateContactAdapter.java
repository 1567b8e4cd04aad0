/*
 * Shows groups of duplicate contacts, each as a row with its own nested list, plus native ad rows
 * for groups flagged as ads. Each group row gets a DuplicateContactAdapter2 kept in subAdapters by
 * position. When any of these reports a data change, every sub-adapter and this adapter refresh
 * together. Dismiss removes a group after a confirmation dialog, records its phone number in
 * PreferenceManager and offers an undo snackbar. Merge hands the group to the hosting activity.
 * The context passed in must be a DuplicateCotactsActivity, because the constructor casts it.
 */
package com.midedor.track.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midedor.track.Activity.DuplicateCotactsActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.Model.ContactDetails;
import com.midedor.track.R;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.ads.AdManager;
import com.midedor.track.ads.NativeAdViewHolder;
import com.midedor.track.contacts.ContactEntry;

import java.util.ArrayList;

public class DuplicateContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Shared by reference with the caller. Dismiss and undo change it in place.
     */
    private ArrayList<ContactDetails> contactGroups;
    /**
     * Host view for the dismiss and restore snackbars.
     */
    private CoordinatorLayout coordinatorLayout;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * Indexed by adapter position. A null slot has not been built yet, and ad rows never get one.
     */
    DuplicateContactAdapter2[] subAdapters;
  DuplicateCotactsActivity activity;
  private AdManager adManager;

    public DuplicateContactAdapter(Context context, CoordinatorLayout coordinatorLayout, ArrayList<ContactDetails> contactGroups) {
        this.context = context;
        this.contactGroups = contactGroups;
        this.coordinatorLayout = coordinatorLayout;
        // Throws ClassCastException if the context is not that activity.
        activity = (DuplicateCotactsActivity) context;
        // Supplies the native ads bound into ad rows.
        adManager = AdManager.getInstance(context);
        tileProvider = new LetterTileProvider(this.context);
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // One slot per group, renewed when a dismiss or an undo moves the groups. Each slot is
        // filled on the first bind of its position and reused afterwards.
        subAdapters=new DuplicateContactAdapter2[contactGroups.size()];
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a native ad row
        return contactGroups.get(position).isNativeAd()?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 inflates the ad layout. Any other type inflates a group row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            holder = new NativeAdViewHolder(view);
        } else
      {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_contact_item, parent, false);
            holder = new DuplicateViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      final ContactDetails contactGroup = contactGroups.get(position);
      System.out.println(">>>>> mItems isNative::::"+position+":::"+contactGroups.get(position).isNativeAd());
      if (contactGroups.get(position).isNativeAd()) {
            ((NativeAdViewHolder) holder).bindAd(adManager.getNativeAd());
        } else {
           final DuplicateViewHolder viewHolder = (DuplicateViewHolder) holder;
            viewHolder.mainName.setText(contactGroup.getDisplayName());
            // The same list object goes to the sub-adapter and to the selected count below.
            final ArrayList<ContactEntry> contacts = contactGroup.getContacts();
                if(subAdapters.length>0 && subAdapters[position] == null) {
                subAdapters[position] = new DuplicateContactAdapter2(context, contacts, new DataChangedListener() {
                    @Override
                    public void onDataChanged() {
                        Log.d("DuplicateContactAdapter", "dataChanged: ");
                        for (int i = 0; i < subAdapters.length; i++) {
                            if (subAdapters[i] != null)
                                subAdapters[i].notifyDataSetChanged();
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            // merging needs at least two selected contacts; a pair shows no check boxes and
            // merges as it is
            int selectedCount =0;
            for (ContactEntry contact: contacts) {
              selectedCount= contact.isSelected()?selectedCount+1:selectedCount;
            }
            // Example: 3 contacts with 1 selected disables merge, while 2 contacts with none
            // selected leave it enabled.
            if(selectedCount<2 && contacts.size() > 2)
            {
              viewHolder.mergeButton.setEnabled(false);
              viewHolder.mergeButton.setClickable(false);
            }
            else
            {
              viewHolder.mergeButton.setEnabled(true);
              viewHolder.mergeButton.setClickable(true);
            }
            if(subAdapters.length>0 && subAdapters[position] != null) {
                // Setting the adapter on every bind switches a recycled row's nested list to this
                // group.
                viewHolder.subRecyclerView.setAdapter(subAdapters[position]);
                subAdapters[position].notifyDataSetChanged();
            }
            // Groups without a display name are titled by phone number. This replaces the name set
            // at the start of binding.
            if(contactGroup.getDisplayName()!=null && !contactGroup.getDisplayName().equalsIgnoreCase("")) {
                viewHolder.mainName.setText(contactGroup.getDisplayName());
            }else {
                viewHolder.mainName.setText(contactGroup.getPhoneNumber());
            }
            viewHolder.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position, as rows move after a dismiss or an undo.
                    showDismissDialog(viewHolder.getAdapterPosition());
                }
            });
            viewHolder.mergeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the group captured at bind, so the button acts on the group this row
                    // shows.
                    activity.mergeContacts(contactGroup, false);
                }
            });


        }
    }

    /**
     * Nothing changes until the positive button is pressed. Cancel only closes the dialog.
     */
    private void showDismissDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Dismiss Contact");
        builder.setMessage("This contact will be removed permanently from this list. Are you sure, you want to dismiss it?");
        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // A stale position, including -1 (RecyclerView.NO_POSITION), makes get throw
                    // before anything is removed, and the catch only logs it.
                    ContactDetails dismissedContact = contactGroups.get(position);
                    contactGroups.remove(position);
                    // Later positions shift after the removal, so every sub-adapter slot is
                    // dropped and built again on the next bind.
                    subAdapters = new DuplicateContactAdapter2[contactGroups.size()];
                    // The phone number is what gets recorded as dismissed, not the display name.
                    PreferenceManager.addDismissedContact(dismissedContact.getPhoneNumber());
                    notifyItemRemoved(position);
                    // The removed group and its old index are kept so undo can put it back.
                    showUndoSnackbar(dismissedContact, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Undo puts the group back at its old index and takes its phone number out of the dismissed
     * record. Undo is only available while the long snackbar is showing.
     */
    private void showUndoSnackbar(final ContactDetails contactGroup, final int position) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Contact dismissed.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactGroups.add(position, contactGroup);
                        // Positions shift back after the insert, so the slots are renewed again.
                        subAdapters = new DuplicateContactAdapter2[contactGroups.size()];
                        PreferenceManager.removeDismissedContact(contactGroup.getPhoneNumber());
                        notifyItemInserted(position);
                        Snackbar.make(coordinatorLayout, "Contact is restored.", Snackbar.LENGTH_SHORT).show();
                    }
                });
        snackbar.show();

    }

    @Override
    public int getItemCount() {
        return contactGroups.size();
    }

    /**
     * Each row has its own nested RecyclerView, given a LinearLayoutManager once when the holder
     * is created. Its adapter is attached on each bind.
     */
    class DuplicateViewHolder extends RecyclerView.ViewHolder {
        private TextView mainName;
        private TextView dismissButton;
        private TextView mergeButton;
        private final RecyclerView subRecyclerView;

        public DuplicateViewHolder(View view) {
            super(view);
            subRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_subcontact);
            subRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mainName = (TextView) view.findViewById(R.id.txt_main_name);
            dismissButton = (TextView) view.findViewById(R.id.txt_dismiss);
            mergeButton = (TextView) view.findViewById(R.id.txt_merge);
        }
    }

    /**
     * Callback handed to each sub-adapter so it can report that its data changed.
     */
    public interface DataChangedListener{
        void onDataChanged();
    }
}
