/*
 * Shows a group of contacts, each row with its number, its name (or the number when the name is
 * empty), a checkbox and an avatar. The checkbox reflects each ContactEntry's selected flag.
 * Checkbox taps flip that flag in the caller's list and then tell the DataChangedListener. Row
 * taps open the contact's profile screen. The avatar is the contact's photo loaded by Picasso, or
 * a tile built from the shown name by setProfileTile when there is no photo or it fails to load.
 * The checkbox is hidden for groups of two or fewer contacts.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.R;
import com.midedor.track.contacts.ContactEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * this is the adapter for showing the list of similar contacts by the app
 */
public class DuplicateContactAdapter2 extends RecyclerView.Adapter {

    /**
     * The caller's list itself, not a copy, so selection flags set on its entries by checkbox taps
     * are visible to whoever else holds it.
     */
    private final ArrayList<ContactEntry> contacts;
    private final Context context;
    /**
     * Told after every checkbox toggle so the owner can react to the changed selection; its type
     * is declared on DuplicateContactAdapter.
     */
    private final DuplicateContactAdapter.DataChangedListener listener;
    /**
     * Shared provider used only for the image tile drawn when a name starts with a digit or '+';
     * letter tiles use a fresh provider made inside setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from the letter_tile_size dimension and passed as both width and height of
     * every generated tile.
     */
    private final int tileSize;


    public DuplicateContactAdapter2(Context context, ArrayList<ContactEntry> similarContacts, DuplicateContactAdapter.DataChangedListener listener) {
        this.context = context;
        contacts = similarContacts;
        this.listener = listener;
        tileProvider = new LetterTileProvider(context);

        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row layout, so viewType is ignored and every holder is a
        // DuplicateContactViewHolder, which is what lets the cast in onBindViewHolder succeed.
        return createContactViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((DuplicateContactViewHolder) holder, position);
    }

    public DuplicateContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.duplicate_contact_subitem, parent, false);

        DuplicateContactViewHolder vh = new DuplicateContactViewHolder(v);
        return vh;
    }

    /**
     * Fills one row: the number, the name with its fallback, checkbox state from the entry's
     * selected flag and the two click handlers, then the avatar, which is the photo or a tile
     * built from the shown name.
     */
    public void bindContact(final DuplicateContactViewHolder holder, final int position) {

        final ContactEntry contact = contacts.get(position);
        View item = holder.itemView;

        holder.numberText.setText(contact.getFormattedNumber());
        String name = "";
        // An empty display name falls back to the formatted number, which then also feeds the
        // avatar; e.g. name "" and number "+1 555 0100" shows "+1 555 0100" and, because it starts
        // with '+', gets an image tile rather than letters.
        if(!contact.getDisplayName().equalsIgnoreCase(""))
        {
            holder.nameText.setText(contact.getDisplayName());
            name = contact.getDisplayName();
        }
        else
        {
            name = contact.getFormattedNumber();
            holder.nameText.setText(name);
        }
        // Both branches set the box explicitly because a recycled holder still shows the check
        // state of the row it bound before.
        if (contacts.get(position).isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Toggles from the entry's stored flag rather than from the checkbox's own state, keeps
        // box and flag in step, then notifies the listener; the position used is the one captured
        // at bind time.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!contacts.get(position).isSelected()) {
                    holder.checkBox.setChecked(true);
                    contacts.get(position).setSelected(true);
                } else {
                    holder.checkBox.setChecked(false);
                    contacts.get(position).setSelected(false);
                }

                listener.onDataChanged();
            }
        });
        // Tapping elsewhere on the row opens UserProfileActivity with "From" set to "Contact",
        // plus the contact id and formatted number as extras.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserProfileActivity.class);
                intent.putExtra("From", "Contact");
                intent.putExtra("contactID", contact.getContactId());
                intent.putExtra("contactNumber", contact.getFormattedNumber());
                context.startActivity(intent);
            }
        });
        // Final copy of the shown name so the Picasso callback below can read it.
        final String tileName = name;

        // With a photo URI, Picasso loads it into the avatar; only on a load error does the row
        // fall back to a tile, so onSuccess needs nothing more.
        if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {

            Picasso.with(context).load(contact.getPhotoUri()).into(holder.profileImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    try {
                        if (tileName != null) {
                            String[] nameArray = tileName.split(" ");
                            setProfileTile(nameArray, position, holder);
                        } else {
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } catch (Exception ex) {
                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            });
        } else {
            // With no photo the tile is built straight away, and any exception while doing so
            // leaves the white default icon.
            try {
                if (tileName != null) {
                    String[] nameArray = tileName.split(" ");
                    setProfileTile(nameArray, position, holder);
                } else {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }

            } catch (Exception ex) {
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }
    }

    /**
     * Chooses the avatar from the space-split words of the name, passing the position string to
     * the provider with each tile. A first character that is a digit or '+' gets an image tile,
     * and anything else gets a letter tile of initials. If the first word is empty, as for a name
     * starting with a space, the image is left as it was.
     */
    private void setProfileTile(String[] nameArray, int position, DuplicateContactViewHolder holder) {

        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char c = nameArray[0].charAt(0);
                    // A leading digit or '+' means the shown name is really a number, so no
                    // initials are drawn.
                    if ((('0' <= c && c <= '9') || c == '+')) {
                        try {
                            Bitmap letterTile = tileProvider.drawImageTile("" + position,
                                    tileSize, tileSize);
                            holder.profileImage.setImageBitmap(letterTile);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // This local provider shadows the field for the letter-tile branches
                        // below.
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap letterTile;
                        // Two non-empty words give two initials, e.g. "Jane Doe" gives "JD". A
                        // single word, or a double space that leaves the second word empty, falls
                        // to the next branch and uses one initial, e.g. "Jane" gives "J".
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            String displayName = String.valueOf(nameArray[0].charAt(0))
                                    + String.valueOf(nameArray[1].charAt(0));
                            letterTile = tileProvider.drawLetterTile(
                                    displayName, ("" + position),
                                    tileSize, tileSize);
                        } else if (nameArray[0] != null && nameArray[0].length() > 0) {
                            char cha = nameArray[0].charAt(0);
                            letterTile = tileProvider.drawLetterTile(
                                    String.valueOf(cha), ("" + position),
                                    tileSize, tileSize);
                        } else if (nameArray[1] != null && nameArray[1].length() > 0) {
                            nameArray[1].replaceAll(" ", "");
                            char cha = nameArray[1].charAt(0);
                            letterTile = tileProvider.drawLetterTile(
                                    String.valueOf(cha), ("" + position),
                                    tileSize, tileSize);
                        } else {
                            letterTile = tileProvider.drawLetterTile(
                                    "##", ("" + position),
                                    tileSize, tileSize);
                        }

                        holder.profileImage.setImageBitmap(letterTile);

                    }
                }
            } catch (Exception ex) {
                // Any failure while choosing or drawing a tile leaves the white default icon.
                ex.printStackTrace();
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemCount() {
        // One row per entry in the shared list.
        return contacts.size();
    }

    /**
     * Caches the row's views; it is an inner class so its constructor can read the adapter's
     * contacts list.
     */
    class DuplicateContactViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private TextView nameText;
        private CheckBox checkBox;
        private ImageView profileImage;
        private final LinearLayout itemLayout;


        public DuplicateContactViewHolder(View v) {
            super(v);

            profileImage = (ImageView) v.findViewById(R.id.ivProfile);
            checkBox = (CheckBox) v.findViewById(R.id.itemCheckBox);
            numberText = (TextView) v.findViewById(R.id.txt_number);
            nameText = (TextView) v.findViewById(R.id.txt_name);
            itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);

            // Selection is hidden when the group has two or fewer contacts. This is decided once
            // when the holder is created, so a later change in list size does not update existing
            // holders.
            if (contacts.size() <= 2) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

}
