/*
 * Feeds a RecyclerView with a mixed list of contact entries, each shown as a section header, a
 * native ad slot or a contact row. getItemViewType maps each entry to 1, 2 or 0,
 * onCreateViewHolder inflates the layout for that number and onBindViewHolder fills it, so all
 * three must agree on the numbering. A contact row shows its photo through Picasso when the entry
 * has a photo URI. When there is no URI or the load fails, loadAvatar draws a tile from the
 * display name instead. Tapping a contact row opens the profile screen for that entry, and
 * setContacts swaps the whole list and redraws.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.R;
import com.midedor.track.ads.AdManager;
import com.midedor.track.ads.CompactNativeAdViewHolder;
import com.midedor.track.contacts.ContactEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LetterTileProvider tileProvider;
    /**
     * Tile edge in pixels, read once from the letter_tile_size dimension; loadAvatar draws square
     * tiles of this size on each side.
     */
    private final int tileSize;
    /**
     * Positions handed to the binding methods index straight into this list, which setContacts
     * replaces as a whole.
     */
    private ArrayList<ContactEntry> contacts;
    /**
     * Shared instance from AdManager.getInstance; each ad row binds whatever getNativeAd returns
     * at the moment it is bound.
     */
    private AdManager adManager;

    public ContactListAdapter(Context context, ArrayList<ContactEntry> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.adManager = AdManager.getInstance(context);

        this.tileProvider = new LetterTileProvider(this.context);
        this.tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holderObject;
        View v;
        // Type 1 is a header and type 2 a native ad; any other number, in practice 0, becomes a
        // contact row, matching the values getItemViewType returns.
        if(viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
            holderObject =  new HeaderViewHolder(v);
        }
        else if(viewType == 2)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fb_native_ads_item, parent, false);
            holderObject =  new CompactNativeAdViewHolder(v);
        }
        else
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_line_item, parent, false);
            holderObject =  new ContactViewHolder(v);
        }
        return holderObject;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ContactEntry contact = contacts.get(position);
        View v = holder.itemView;
        // This tests the entry's ad flag rather than the holder's type; getItemViewType checks the
        // same flag before anything else, so an ad entry arrives with a CompactNativeAdViewHolder.
        if(contacts.get(position).isNativeAd())
        {
            ((CompactNativeAdViewHolder) holder).bindAd(adManager.getNativeAd());
        }
        else if(holder.getItemViewType() == 1)
            ((HeaderViewHolder) holder).headerView.setText(contact.getDisplayName());
        else {
            // Rows that are neither ads nor type 1 reach this cast, and onCreateViewHolder builds
            // a ContactViewHolder for every such type.
            final ContactViewHolder contactHolder = (ContactViewHolder) holder;
            //Load contact data
            contactHolder.nameView.setText(contact.getDisplayName());
            // The listener is set again on each bind and captures this entry, so a recycled row
            // opens the contact it shows now, not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The profile screen receives the entry's contact id and formatted number as
                    // extras under the keys shown here.
                    Intent userProfile = new Intent(context, UserProfileActivity.class);
                    userProfile.putExtra("From", "Contact");  // screen the profile was opened from
                    userProfile.putExtra("contactID", contact.getContactId());
                    userProfile.putExtra("contactNumber", contact.getFormattedNumber());
                    context.startActivity(userProfile);

                }
            });

            // A null or empty photo URI skips Picasso entirely; otherwise a failed load falls back
            // to the same name tile used when there is no photo.
            if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {
                final String name = contact.getDisplayName();
                Picasso.with(context)
                        .load(contact.getPhotoUri())
                        .into(contactHolder.avatarView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // Splitting on single spaces turns "Ann Lee" into two words, while
                                // a leading space yields an empty first word; a null name or any
                                // exception gives the white default icon.
                                try {
                                    if (name != null) {
                                        String[] nameParts = name.split(" ");
                                        loadAvatar(nameParts, position, contactHolder);
                                    } else
                                        contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                                } catch (Exception e) {
                                    contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                        });

            } else {
                // A recycled row may still be loading the photo of the contact it showed before.
                Picasso.with(context).cancelRequest(contactHolder.avatarView);
                try {
                    if (contact.getDisplayName() != null) {
                        String[] name = contact.getDisplayName().split(" ");
                        loadAvatar(name, position, contactHolder);
                    } else
                        contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                } catch (Exception e) {
                    contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }
    }

    /**
     * Builds the avatar from the words of the display name. A first character that is a digit or
     * '+' gets an image tile, any other first character gets a letter tile, and an empty array
     * gets the white default icon. The colour key is the row position as text, so row 5 passes "5"
     * and the colour belongs to the row rather than the contact. Any exception while drawing falls
     * back to the white default icon.
     */
    private void loadAvatar(String[] name, int position, ContactViewHolder holder) {

        if(name.length>0) {
            try {
                if (name[0].length() > 0) {
                    char ch = name[0].charAt(0);
                    // Number-like names such as "+1 555" or "0412" have no useful initials, so
                    // they get the image tile instead of letters.
                    if (('0' <= ch && ch <= '9') || (ch == '+')) {
                        try {
                            // draw the image tile
                            String color = "" + position;
                            Bitmap imageTile = tileProvider.drawImageTile(color, tileSize, tileSize);
                            holder.avatarView.setImageBitmap(imageTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // A fresh provider is created on every call here instead of reusing the
                        // field.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap = null;


                        String color = "" + position;
                        // Two non-empty words give two initials, so "Ann Lee" draws "AL"; a single
                        // word such as "Ann" goes to the next branch and draws "A".
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            bitmap = tileProvider.drawLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), color, tileSize, tileSize);
                        } else if (name[0] != null && name[0].length() > 0) {
                            bitmap = tileProvider.drawLetterTile(String.valueOf(name[0].charAt(0)), color, tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");
                            bitmap = tileProvider.drawLetterTile(String.valueOf(name[1].charAt(0)), color, tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.drawLetterTile("##", color, tileSize, tileSize);
                        }

                        holder.avatarView.setImageBitmap(bitmap);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        else
            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
    }

    // Holder for the section header rows
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerView;

        public HeaderViewHolder(View v) {
            super(v);
            headerView = (TextView) v.findViewById(R.id.text);
        }

        /**
         * Printing a holder shows the header text it currently displays.
         */
        public String toString() {
            return headerView.getText().toString();
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout mainLayout;
        private final ImageView avatarView;
        private TextView nameView;
        private TextView countView;

        public ContactViewHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
            avatarView = (ImageView) v.findViewById(R.id.ivProfile);
            nameView = (TextView) v.findViewById(R.id.text);
            countView = (TextView) v.findViewById(R.id.tvCount);
        }

        public String toString() {
            return nameView.getText().toString();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An entry is a contact row (0) unless flagged; the native-ad flag is checked first, so it
        // wins over sectionHeader when both are set.
        int returnVal = 0;
        try
        {
            if(contacts.get(position).isNativeAd())
            {
                returnVal = 2;
            }
            else if(contacts.get(position).sectionHeader)
            {
                returnVal = 1;
            }
        }
        catch(Exception ex)
        {
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
            ex.printStackTrace();
            // If reading the entry throws, the failure is logged and the row is reported as a
            // header.
            returnVal =  1;
        }
        return returnVal;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * Keeps the passed list object itself rather than a copy, then redraws every row.
     */
    public void setContacts(ArrayList<ContactEntry> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }
}
