/*
 * Binds a list of contact entries to RecyclerView rows that show a name, a number, a photo or
 * generated tile, and a section header letter. rebuildSections maps each upper-cased initial to
 * the index of the first contact with it. onBindViewHolder looks up that index to decide whether a
 * row shows its header, so the map has to be rebuilt whenever the list behind the adapter changes.
 * Each row goes to ContactViewHolder.bind, which starts a Glide photo request and falls back to
 * loadProfileImage to draw a tile from the name when there is no photo or it fails to load. Row
 * taps open the profile activity, place a call, or go to an optional ContactClickListener.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.contacts.ContactEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Contact list adapter with alphabetical sections for the fast scroller.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SectionTitleProvider {

    /**
     * Held by reference, not copied. setContacts swaps it without touching the section map.
     */
    private ArrayList<ContactEntry> contacts;
    /**
     * Draws the image tiles for names that start with a digit or '+'. Other names get a new
     * LetterTileProvider on each loadProfileImage call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile width and height in pixels, read once from the letter_tile_size dimension.
     */
    private final int tileSize;
    private Context context;
    /**
     * While this is null, taps on the detail area do nothing.
     */
    private ContactClickListener listener;

    /**
     * Upper-cased initial mapped to the index of the first contact with it, kept in order of first
     * appearance.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    /**
     * The same initials as the map keys, sorted and copied into an array by rebuildSections.
     */
    private String[] sectionTitleArray;
    private ArrayList<String> sectionTitles;

    public ContactAdapter(Context context, ArrayList<ContactEntry> contacts) {
        this.contacts = contacts;
        this.context = context;
        tileProvider = new LetterTileProvider(this.context);
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Sections must exist before the first bind, because onBindViewHolder reads
        // sectionPositions.
        rebuildSections();
    }

    /**
     * Scans the list once and keeps only the first index for each initial, so only that contact
     * gets a header, wherever other contacts with the same initial sit. For ["Bob", "alice",
     * "Ben"] the map is B→0, A→1 and the sorted titles are ["A", "B"].
     */
    public void rebuildSections() {
        // The map is reused and cleared on later calls, so initials from an earlier list don't
        // remain.
        if (sectionPositions == null) {
            sectionPositions = new LinkedHashMap<>();
        } else {
            sectionPositions.clear();
        }
        // remember the first position of every initial letter
        for (int i = 0; i < contacts.size(); i++) {
            // Display names must be non-null here, because length() is called on them directly.
            String text = contacts.get(i).getDisplayName();
            // Every non-empty name registers its initial, a single-letter name like "A" too.
            if (text.length() > 0) {
                // Upper-casing puts "anna" and "Anna" in one section.
                String firstLetter = text.substring(0, 1).toUpperCase();
                if (!sectionPositions.containsKey(firstLetter)) {
                    sectionPositions.put(firstLetter, i);
                }
            }
        }

        Set<String> keySet = sectionPositions.keySet();
        sectionTitles = new ArrayList<>(keySet);
        // Sorting applies only to the titles. The map keeps list order.
        Collections.sort(sectionTitles);
        sectionTitleArray = new String[sectionTitles.size()];
        sectionTitles.toArray(sectionTitleArray);
    }

    /**
     * Call rebuildSections after this so headers match the new list. This method does not notify
     * the RecyclerView.
     */
    public void setContacts(ArrayList<ContactEntry> contacts) {
        this.contacts = contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same contact_item layout.
        View v = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactEntry contact = getContact(position);
        String initial = initialLetter(contact);

        // The header shows only when this row is the recorded first index of its initial. If the
        // initial is not in the map, get returns null and unboxing throws. The catch then keeps
        // firstPosition at 0, so the header shows only at row 0.
        int firstPosition = 0;
        try {
            firstPosition = sectionPositions.get(initial);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean firstInSection = firstPosition == position ? true : false;
        ((ContactViewHolder) holder).bind(contact, initial, position, firstInSection);
    }

   @Override
   public int getItemViewType(int position) {
      // 2 marks a native ad row
      return contacts.get(position).isNativeAd() ? 2 : 0;
   }

    /**
     * Expects a non-empty display name, because substring(0, 1) throws on an empty one. It gives
     * the same key form that rebuildSections stores.
     */
    private String initialLetter(ContactEntry contact) {
        return contact.getDisplayName().substring(0, 1).toUpperCase();
    }

    private ContactEntry getContact(int pos) {
        return contacts.get(pos);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // Unlike the section keys, this letter is not upper-cased, so "anna" gives "a". A null
        // name gives "...".
        return contacts.get(position).getDisplayName() != null ? contacts.get(position).getDisplayName().substring(0, 1) : "...";
    }

  /**
   * Gets the display name split on single spaces. If the first word starts with a digit or '+',
   * the shared provider draws an image tile. Otherwise the tile shows the first letters of the
   * first two words: "John Smith" gives "JS" and "John" gives "J". An empty first word, as from a
   * leading space, sets nothing and leaves the image that bind cleared. Any exception shows the
   * default user icon instead.
   */
  private void loadProfileImage(String[] names, int position, ContactViewHolder holder) {
    if (names.length > 0) {
      try {
        if (names[0].length() > 0) {
          // The && binds tighter than ||, so this reads: the first character is a digit, or it is
          // '+'.
          if ('0' <= names[0].charAt(0) && names[0].charAt(0) <= '9' || names[0].charAt(0) == '+') {
            try {
              Bitmap bitmap = tileProvider.drawImageTile("" + position, tileSize, tileSize);
              holder.profileImage.setImageBitmap(bitmap);
            } catch (Exception e) {
              e.printStackTrace();
              holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
          } else {

            LetterTileProvider letterTileProvider = new LetterTileProvider(context);
            Bitmap bitmap;
            // Two letters are used only when both of the first two words are non-empty.
            if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
              bitmap = letterTileProvider.drawLetterTile(String.valueOf(names[0].charAt(0)) +
                          String.valueOf(names[1].charAt(0)),
                      "" + position, tileSize, tileSize);

            } else {
              if (names[0] != null && names[0].length() > 0)
                bitmap = letterTileProvider.drawLetterTile(String.valueOf(names[0].charAt(0)),
                        "" + position, tileSize, tileSize);
              else if (names[1] != null && names[1].length() > 0) {
                String separator = names[1].replaceAll(" ", "");
                bitmap =
                        letterTileProvider.drawLetterTile(String.valueOf(names[1].charAt(0)),
                                "" + position, tileSize, tileSize);
              } else {
                bitmap = letterTileProvider.drawLetterTile("##", "" + position, tileSize, tileSize);
              }
            }

            // The letter tile goes through Glide. The image tile above is set on the view
            // directly.
            Glide.with(context).load(bitmap).into(holder.profileImage);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
      }
    } else {
      // An empty array comes, for example, from a name of only spaces, because split drops
      // trailing empty strings.
      holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
    }
  }

    /**
     * Gets the contact's photo URI, national number, display name and the position from the bind.
     */
    public interface ContactClickListener {
        void onContactClick(String url, String number, String name, int position);
    }

    /**
     * Holds one row's views and the pending photo request, which bind cancels before it starts a
     * new one.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView number;
        private final TextView sectionTitle;
        private final ImageView profileImage;
        private final ImageView favoriteIcon;
        private final LinearLayout detailLayout;
        private final ImageView detailIcon;
        private final ImageView callIcon;
        /**
         * The Glide request from the last bind. The next bind uses it to cancel that request
         * before loading another photo.
         */
        private FutureTarget<Drawable> photoLoad;

        public ContactViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.txtName);
            sectionTitle = itemView.findViewById(R.id.section_title);
            number = itemView.findViewById(R.id.txtNumber);
            profileImage = itemView.findViewById(R.id.ivProfile);
            favoriteIcon = itemView.findViewById(R.id.icnFavorite);
            detailLayout = itemView.findViewById(R.id.detailedLayout);
            callIcon = itemView.findViewById(R.id.imgCall);
            detailIcon = itemView.findViewById(R.id.imgDetail);

        }

        /**
         * Binds one row. Here initial is the upper-cased letter, shown as the header only when
         * showSection is true. The click listeners capture position, so it stays the index from
         * this bind.
         */
        public void bind(final ContactEntry contact, String initial, final int position, boolean showSection) {
            name.setText(contact.getDisplayName());
            sectionTitle.setText(initial);
            sectionTitle.setVisibility(showSection ? View.VISIBLE : View.GONE);
            // The starred flag is kept on the header view as the text "true" or "false".
            sectionTitle.setTag(contact.isStarred() + "");
            // The favorite star shows only on the first row, and only when that contact is
            // starred.
            if (position == 0 && contact.isStarred()) {
               this.favoriteIcon.setVisibility(View.VISIBLE);
            }else
                this.favoriteIcon.setVisibility(View.GONE);

            // Uses the formatted number, or the national number when the formatted one is null or
            // empty.
            String number = contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("") ? contact.getFormattedNumber() : contact.getNationalNumber();
            this.number.setText(number);

            // A recycled row drops the image, and the image loads, of the contact it showed before.
            Glide.with(context).clear(photoLoad);
            Glide.with(context).clear(profileImage);
            profileImage.setImageDrawable(null);
            // A non-empty photo URI is loaded here. The else branch below handles a null or empty
            // URI.
            if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {
                String profileUrl = "";
                if (contact.getPhotoUri() != null && contact.getPhotoUri().length() > 0) {
                    profileUrl = contact.getPhotoUri();
                }
                // submit() has no view target, so onResourceReady puts the drawable on the view
                // itself. Returning false lets Glide still complete the future target.
                photoLoad = Glide.with(context).load(profileUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String str = contact.getDisplayName();
                                        final String[] separatedStr = str.split(" ");
                                        loadProfileImage(separatedStr, position, ContactViewHolder.this);
                                    } else {
                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ex) {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                profileImage.setImageDrawable(resource);
                                return false;
                            }
                        })
                        .submit();
            } else {
                // Reached with a null or empty URI. An empty URI still goes to Glide, and its load
                // fails into the name-tile fallback. A null URI draws the tile at once.
                try {
                    if (contact.getPhotoUri() != null) {
                        photoLoad = Glide.with(context).load(contact.getPhotoUri()).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (contact.getDisplayName() != null) {
                                                String str = contact.getDisplayName();
                                                final String[] separatedStr = str.split(" ");
                                                loadProfileImage(separatedStr, position, ContactViewHolder.this);
                                            } else {
                                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception ex) {
                                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        profileImage.setImageDrawable(resource);
                                        return false;
                                    }
                                })
                                .submit();
                    } else {
                        if (contact.getDisplayName() != null) {
                            String str = contact.getDisplayName();
                            final String[] separatedStr = str.split(" ");
                            loadProfileImage(separatedStr, position, ContactViewHolder.this);
                        } else {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }

                } catch (Exception ex) {
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // Passes the contact id, the national number and the bound position. The detail icon
            // below opens the same screen with the same extras.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ContactAdapter.this.context, UserProfileActivity.class);
                    in.putExtra("From", "Contact");
                    in.putExtra("contactID", contact.getContactId());
                    in.putExtra("contactNumber", contact.getNationalNumber());
                    in.putExtra("position", position);
                    ContactAdapter.this.context.startActivity(in);
                }
            });
           detailIcon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                 System.out.println(">>> number is 00::::" + contact.getNationalNumber());
                 Intent in = new Intent(ContactAdapter.this.context, UserProfileActivity.class);
                 in.putExtra("From", "Contact");
                 in.putExtra("contactID", contact.getContactId());
                 in.putExtra("contactNumber", contact.getNationalNumber());
                 in.putExtra("position", position);
                 ContactAdapter.this.context.startActivity(in);
              }
           });
           callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Calls the national number, not the formatted number shown in the
                                // row. A failure is only logged.
                                CallUtils.callNumber(ContactAdapter.this.context, contact.getNationalNumber());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The photo URI passed on may be null or empty.
                        listener.onContactClick(contact.getPhotoUri(),
                                contact.getNationalNumber(), contact.getDisplayName(), position);
                    }
                }
            });
        }
    }
}
