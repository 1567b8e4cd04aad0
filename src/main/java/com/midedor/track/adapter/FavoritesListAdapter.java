/*
 * Binds a favorites list that mixes three kinds of entries in one ContactEntry list: native-ad
 * placeholders, section headers and contacts. getItemViewType marks ad entries as type 2, which
 * onCreateViewHolder turns into a NativeAdViewHolder filled with the AdManager's current native
 * ad; every other entry uses the favorites line layout. Header entries show their label in larger
 * text with tap and avatar cleared. Contact entries call the number when tapped and show a
 * Picasso-loaded photo or a generated tile. setSelectedPosition and setMultiSelect store their
 * value and rebind only the header rows.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.ads.AdManager;
import com.midedor.track.ads.NativeAdViewHolder;
import com.midedor.track.contacts.ContactEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * this is adapter to show whole line items in the list
 */
public class FavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Replaced wholesale by setItems; each entry is a native-ad placeholder, a section header or a
     * contact.
     */
    private ArrayList<ContactEntry> items;
    /**
     * Shared provider used for the image tile drawn when a name starts with a digit or '+'; letter
     * tiles use a fresh provider made inside setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from the letter_tile_size dimension and used as both width and height of
     * generated tiles.
     */
    private final int tileSize;
    /**
     * Stored by setSelectedPosition, which then rebinds the header rows.
     */
    int selectedPosition;
    private boolean multiSelect;
    /**
     * Obtained from AdManager.getInstance in the constructor; supplies the native ad bound into
     * each ad row.
     */
    private AdManager adManager;


    public FavoritesListAdapter(Context context, ArrayList<ContactEntry> items) {
        this.context = context;
        this.items = items;
        adManager = AdManager.getInstance(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Swaps in a new list and rebinds everything, since row count and view types may both change.
     */
    public void setItems(ArrayList<ContactEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 rows get the native ad layout and holder, and all others get a
        // FavoritesViewHolder. The cast in onBindViewHolder depends on getItemViewType and this
        // method agreeing on which entries are ads.
        RecyclerView.ViewHolder vh;
        View v1;
        if (viewType == 1)       // Header
        {
            v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);

            vh = new FavoritesViewHolder(v1);
        } else if (viewType == 2) { // Native ad

            v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);

            vh = new NativeAdViewHolder(v1);
        } else {
            v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favoriteslist_line_item, parent, false);

            vh = new FavoritesViewHolder(v1);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ContactEntry contact = items.get(position);
        System.out.println(">>>> item type:::::" + contact.isNativeAd());
        // Uses the same isNativeAd test as getItemViewType, so ad entries arrive with a
        // NativeAdViewHolder.
        if (items.get(position).isNativeAd()) {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            adHolder.bindAd(adManager.getNativeAd());
        } else {
            final FavoritesViewHolder viewHolder = (FavoritesViewHolder) holder;

            // The label field is shown for headers and contacts alike.
            viewHolder.textView.setText(contact.label);
            if (contact.sectionHeader) {
                // TextView.setTextSize with a bare number uses scaled pixels, so headers show at
                // 16sp.
                viewHolder.textView.setTextSize(16);
                // A holder recycled from a contact row drops that row's tap, photo load and avatar.
                viewHolder.itemView.setOnClickListener(null);
                Picasso.with(context).cancelRequest(viewHolder.profileImage);
                viewHolder.profileImage.setImageDrawable(null);
            } else {
                // Tapping a contact row places a call to its formatted number through CallUtils.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallUtils.callNumber(context, contact.getFormattedNumber());
                    }
                });

                // A photo URI is loaded by Picasso. On a load error the tile is built from the
                // display name, with the white default icon when the name is null or tile building
                // throws.
                if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {

                    Picasso.with(context).load(contact.getPhotoUri()).into(viewHolder.profileImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            try {
                                if (contact.getDisplayName() != null) {
                                    String[] nameArray = contact.getDisplayName().split(" ");
                                    setProfileTile(nameArray, position, viewHolder);
                                } else {
                                    viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }

                            } catch (Exception ex) {
                                viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });
                } else {
                    // A recycled row may still be loading the photo of the contact it showed before.
                    Picasso.with(context).cancelRequest(viewHolder.profileImage);
                    // Without a photo the tile comes from the display name; a null name or an
                    // exception gives the blue default icon, unlike the white one used after a
                    // failed photo load.
                    try {
                        if (contact.getDisplayName() != null) {
                            String[] nameArray = contact.getDisplayName().split(" ");
                            setProfileTile(nameArray, position, viewHolder);
                        } else {
                            viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_blue);
                        }

                    } catch (Exception ex) {
                        viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_blue);
                    }
                }
            }
        }
    }

    /**
     * Chooses the avatar from the space-split words of the display name: a first character that is
     * a digit or '+' gets an image tile with the position string, and any other gets a letter
     * tile. An empty first word, as for a name starting with a space, leaves the image unchanged.
     */
    private void setProfileTile(String[] nameArray, int position, FavoritesViewHolder holder) {

        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char c = nameArray[0].charAt(0);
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
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap letterTile;
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            // Collects up to two initials, skipping blank words; each word gives
                            // its first character if that is a letter or digit, otherwise its
                            // second. E.g. "(Jo) Smith" gives "J" then "S", so "JS", and "Mary Ann
                            // Lee" stops after two and gives "MA".
                            try {
                                ArrayList<String> list = new ArrayList<>();
                                for (int i=0;i<nameArray.length;i++){
                                    if(list.size()<2){
                                        if(!nameArray[i].trim().equalsIgnoreCase("")) {
                                            if (Character.isLetterOrDigit(nameArray[i].trim().charAt(0))) {
                                                list.add(String.valueOf(nameArray[i].trim().charAt(0)));
                                            } else if (Character.isLetterOrDigit(nameArray[i].trim().charAt(1))) {
                                                list.add(String.valueOf(nameArray[i].trim().charAt(1)));
                                                Log.d("FavoritesListAdapter", "setProfileTile: "+nameArray[i].trim().charAt(1));
                                            }
                                        }
                                    }
                                }
                                String displayName = list.get(0) + list.get(1);
                                letterTile = tileProvider.drawLetterTile(
                                        displayName, ("" + position),
                                        tileSize, tileSize);
                            } catch (Exception ex) {
                                String displayName = String.valueOf(nameArray[0].charAt(0))
                                        + String.valueOf(nameArray[1].charAt(0));
                                letterTile = tileProvider.drawLetterTile(
                                        displayName, ("" + position),
                                        tileSize, tileSize);
                            }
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
                // Any failure while choosing or drawing the tile falls back to the white default
                // icon.
                ex.printStackTrace();
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position) {
        System.out.println(">>> ");
        // Ad entries are type 2, and everything else, headers included, is type 0.
        return items.get(position).isNativeAd() ? 2 : 0;
    }

    @Override
    public int getItemCount() {
        // One row per entry, ads and headers included.
        return items.size();
    }


    /**
     * Holds the label and avatar views for both header and contact rows; toString returns the text
     * currently shown.
     */
    class FavoritesViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView profileImage;


        public FavoritesViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.text);
            profileImage = (ImageView) v.findViewById(R.id.ivProfile);
        }

        @Override
        public String toString() {
            return textView.getText().toString();

        }
    }

    /**
     * Stores the value and rebinds only header rows, leaving contact and ad rows untouched.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyHeaderItems();
    }

    /**
     * Same header-only rebind as setSelectedPosition.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        notifyHeaderItems();
    }

    /**
     * Refreshes every header row.
     */
    private void notifyHeaderItems() {
        // Scans the whole list and issues one change notification per header index, so the cost
        // grows with the list length.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).sectionHeader) {
                notifyItemChanged(i);
            }
        }
    }
}
