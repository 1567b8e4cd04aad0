/*
 * Binds ContactRecord items into contact rows whose third text column depends on fragmentTag: a
 * call count, a talk time or an incoming time. Each bind fills the name and number lines, then
 * loads getPhotoUri() with Picasso, falling back to a tile from loadLetterAvatar. Tapping a row
 * opens UserProfileActivity with the contact's phone number. getItemViewType() always returns 0,
 * so the contact layout is the one that gets inflated.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.Model.ContactRecord;
import com.midedor.track.R;
import com.midedor.track.calllog.CallLogManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; this class has no method that notifies after changes, so callers who
     * change the list must notify the adapter themselves.
     */
    public ArrayList<ContactRecord> contacts;
    private final Context context;
    /**
     * Fixed at construction and compared ignoring case on every bind.
     */
    private final String fragmentTag;
    /**
     * Shared provider for number tiles; letter tiles use a new provider made on each call.
     */
    private final LetterTileProvider letterTileProvider;
    /**
     * Pixel size from R.dimen.letter_tile_size, used as both width and height of every tile.
     */
    private final int tileSize;


    public ContactStatsAdapter(Context context, ArrayList<ContactRecord> data, String fragmentTag) {
        this.context = context;
        this.contacts = data;
        this.fragmentTag = fragmentTag;
        this.letterTileProvider = new LetterTileProvider(context);
        this.tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Both layouts go into ContactStatsViewHolder. Because getItemViewType() is fixed at 0,
     * most_contact_item is the layout inflated.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            // header view
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.most_contact_item, parent, false);
        }
        return new ContactStatsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        final ContactRecord contact = this.contacts.get(position);
        // Every holder created here is a ContactStatsViewHolder, so this check passes for every
        // row.
        if (viewHolder instanceof ContactStatsViewHolder) {
            final ContactStatsViewHolder holder = (ContactStatsViewHolder) viewHolder;

            String finalName = "";
            // The label fills the name line, with the number below it when one exists. Without a
            // label, the number takes the name line and the second line is hidden. With neither,
            // the name line is empty.
            if (contact.getLabel() != null && !contact.getLabel().equalsIgnoreCase("")) {
                holder.nameText.setText(contact.getLabel());

                if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equalsIgnoreCase("")) {
                    holder.numberText.setText(contact.getPhoneNumber());
                    holder.numberText.setVisibility(View.VISIBLE);
                } else {
                    holder.numberText.setVisibility(View.GONE);
                }
            } else if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equalsIgnoreCase("")) {
                holder.nameText.setText(contact.getPhoneNumber());
                holder.numberText.setVisibility(View.GONE);
            } else {
                holder.nameText.setText("");
                holder.numberText.setVisibility(View.GONE);
            }

            // Tags are matched ignoring case, and any other tag leaves the time column untouched.
            // "mostcontactFragment" shows the size of getCalls(), so 4 entries give "4 Calls".
            if (fragmentTag.equalsIgnoreCase("mostcontactFragment")) {
                if (contact.getCalls() != null && contact.getCalls().size() > 0) {
                    holder.callTimeText.setText(contact.getCalls().size() + " Calls");
                } else {
                    holder.callTimeText.setText("0 Calls");
                }

            } else if (fragmentTag.equalsIgnoreCase("mosttalkingFragment")) {
                // formatDuration receives the value times 1000, so 90 becomes 90000. Zero or
                // negative values show "0s".
                long talkTime = contact.getTalkTime();
                if (talkTime > 0) {
                    holder.callTimeText.setText("" + CallLogManager.formatDuration(talkTime * 1000));
                } else {
                    holder.callTimeText.setText("0s");
                }
            } else if (fragmentTag.equalsIgnoreCase("mostreceivingFragment")) {
                // Incoming talk time gets the same scaling and "0s" fallback as talk time.
                long incomingTime = contact.getIncomingTime();
                if (incomingTime > 0) {
                    holder.callTimeText.setText("" + CallLogManager.formatDuration(incomingTime * 1000));
                } else {
                    holder.callTimeText.setText("0s");
                }
            }

            // The avatar name tries the label, then getName(), then the phone number. The name
            // line never uses getName(), so a row with no label and the name "Jane Doe" shows the
            // number as text but draws a "JD" tile.
            if (contact.getLabel() != null && !contact.getLabel().equalsIgnoreCase("")) {
                finalName = contact.getLabel();
            } else if (contact.getName() != null && !contact.getName().equalsIgnoreCase("")) {
                finalName = contact.getName();
            } else {
                // This may be null, and the null checks below then give the default user icon.
                finalName = contact.getPhoneNumber();
            }


            // getPhotoUri() is used as the avatar image address. When it is empty or missing, the
            // letter avatar is drawn straight away.
            if (contact.getPhotoUri() == null || contact.getPhotoUri().equals("")) {
                // A recycled row may still be loading the photo of the number it showed before.
                Picasso.with(context).cancelRequest(holder.profileImage);
                try {
                    if (finalName != null) {
                        String[] splitAray = finalName.split(" "); // Splitting name
                        loadLetterAvatar(splitAray, position, holder);
                    } else {
                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {

                // Final copy for the callback, which runs after bind with the position and holder
                // captured here.
                final String finalName1 = finalName;
                // Picasso loads into the view. onError() draws the letter avatar from the same name,
                // and onSuccess() does nothing.
                Picasso.with(context).load(contact.getPhotoUri()).into(holder.profileImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        try {
                            if (finalName1 != null) {
                                String[] splitAray = finalName1.split(" "); // Splitting name
                                loadLetterAvatar(splitAray, position, holder);
                            } else {
                                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e) {
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });
            }

            // A new listener is set on each bind, so a recycled row opens the contact it shows
            // now; the phone number is passed even when null or empty.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "CallHistory");
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Follows the same rules as CallHistoryAdapter's version, but the letter bitmap is set on the
     * view directly. An empty first word leaves the view unchanged here.
     */
    private void loadLetterAvatar(String[] splitAray, int position, ContactStatsViewHolder holder) {
        if (splitAray.length > 0) {
            try {
                if ((splitAray[0].length() > 0)) {
                    char firstChar = splitAray[0].charAt(0); // Fetching first character
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        // Set image for number
                        try {
                            Bitmap bitmap = letterTileProvider.drawImageTile(position + "", tileSize, tileSize);
                            holder.profileImage.setImageBitmap(bitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap;
                        if ((splitAray.length >= 2) && (splitAray[0].length() > 0) && (splitAray[1].length() > 0)) {
                            String character = String.valueOf(splitAray[0].charAt(0)) + String.valueOf(splitAray[1].charAt(0));
                            bitmap = tileProvider.drawLetterTile(character, (position + ""), tileSize, tileSize);
                        } else if (splitAray[0] != null && splitAray[0].length() > 0) {
                            String character = String.valueOf(splitAray[0].charAt(0));
                            bitmap = tileProvider.drawLetterTile(character, (position + ""), tileSize, tileSize);
                        } else if (splitAray[1] != null && splitAray[1].length() > 0) {
                            String character = splitAray[1].replaceAll(" ", "");
                            bitmap = tileProvider.drawLetterTile(String.valueOf(splitAray[1].charAt(0)), (position + ""), tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.drawLetterTile("##", (position + ""), tileSize, tileSize);
                        }

                        // The letter tile is set without Picasso; in the no-photo path,
                        // cancelRequest() has already stopped any earlier load that could
                        // overwrite it.
                        holder.profileImage.setImageBitmap(bitmap);
                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Every row uses the contact item view type.
     *
     * @param position The position of the cell
     * @return always 0
     */

    @Override
    public int getItemViewType(int position) {

        return 0;

    }

    @Override
    public int getItemCount() {
        // One row per contact, with no extra ad or header rows.
        return this.contacts.size();
    }

    /**
     * Views are found by id in whichever layout was inflated; findViewById returns null for any id
     * that layout does not have.
     */
    class ContactStatsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView profileImage;
        private TextView nameText;
        private TextView numberText;
        private TextView callTimeText;

        public ContactStatsViewHolder(View view) {
            super(view);
            profileImage = (ImageView) view.findViewById(R.id.ivProfile);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            numberText = (TextView) view.findViewById(R.id.txt_number);
            callTimeText = (TextView) view.findViewById(R.id.txt_call_time);
        }
    }
}
