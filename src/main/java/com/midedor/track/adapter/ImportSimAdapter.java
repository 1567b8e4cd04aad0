/*
 * Lists SIM contacts with a checkbox each, using every SimContact's verified flag as its selection
 * state. Each row shows the display name with the number beneath it, or the number alone in the
 * name slot when there is no name. Tapping the checkbox or anywhere on the row flips that entry's
 * flag in the models list and rebinds the whole list, so the checkbox is redrawn from the flag.
 * setModels swaps the list reference without any notification, so a caller must trigger a refresh
 * afterwards.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midedor.track.Model.SimContact;
import com.midedor.track.R;

import java.util.ArrayList;

/**
 * import sim adapter
 */
public class ImportSimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Public and mutated in place: taps change the verified flag of its entries, so a caller
     * reading it afterwards sees the selection.
     */
    public ArrayList<SimContact> models;

    public ImportSimAdapter(Context context, ArrayList<SimContact> contacts) {
        this.context = context;
        this.models = contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = null;
        ImportSimViewHolder viewHolder = null;
        if (viewType == 1)       // Header
        {
            row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
        } else {
            row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.import_sim_item, parent, false);
        }
        // Both layouts are wrapped in the same holder, which looks up the name, number and
        // checkbox views by id.
        viewHolder = new ImportSimViewHolder(row);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        SimContact contact = models.get(position);
        if (holder instanceof ImportSimViewHolder) {
            final ImportSimViewHolder viewHolder = (ImportSimViewHolder) holder;

            View item = viewHolder.itemView;

            // Update items start

            if (contact.getDisplayName() != null && !contact.getDisplayName().equalsIgnoreCase("")) {
                viewHolder.nameText.setText(contact.getDisplayName());
                if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equalsIgnoreCase("")) {
                    viewHolder.numberText.setText(contact.getPhoneNumber());
                    viewHolder.numberText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.numberText.setVisibility(View.GONE);
                }
            } else {
                if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equalsIgnoreCase("")) {
                    viewHolder.nameText.setText(contact.getPhoneNumber());
                    viewHolder.numberText.setVisibility(View.GONE);
                }else {
                    viewHolder.nameText.setText("");
                    viewHolder.numberText.setVisibility(View.GONE);
                }
            }
            // The checked state follows the verified flag in both directions so a recycled holder
            // does not keep its previous row's tick.
            if (models.get(position).isVerified()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            // Flips the flag at the position captured at bind time and rebinds the whole list
            // rather than changing the box directly.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = models.get(position).isVerified();
                    models.get(position).setVerified(!selected);
                    notifyDataSetChanged();
                }
            });

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the checkbox. Any exception, e.g. the position no longer
                    // existing after setModels swapped in a shorter list, is printed and the tap
                    // ignored.
                    try {
                        boolean selected = models.get(position).isVerified();
                        models.get(position).setVerified(!selected);
                        notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Update item ends


        }
    }

    /**
     * Only replaces the reference; the item count and rows change on screen once the caller
     * notifies the adapter.
     */
    public void setModels(ArrayList<SimContact> list){
        models = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so all rows inflate the import_sim_item layout.
        return 0;
    }

    @Override
    public int getItemCount() {
        // One row per entry in the current models list.
        return models.size();
    }

    class ImportSimViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView numberText;
        private CheckBox checkBox;


        public ImportSimViewHolder(View v) {
            super(v);


            nameText = (TextView) v.findViewById(R.id.txt_name);
            numberText = (TextView) v.findViewById(R.id.txt_number);
            checkBox = (CheckBox) v.findViewById(R.id.chk_contact);

        }
    }

}
