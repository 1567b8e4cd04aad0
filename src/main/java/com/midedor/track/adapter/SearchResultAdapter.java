/*
 * Shows contacts that match a search query in a RecyclerView, with the matched part of each name
 * and national number coloured. items is the list passed in and is what the rows show, while
 * allItems is a copy of its starting contents that filter searches. filter lowercases the query,
 * stores it in searchQuery, refills items from allItems and redraws. bindItem then runs each name
 * and number through highlight, which wraps matches in a font tag that Html.fromHtml renders.
 * Avatars come from a Picasso photo, an icon tile for built-in action rows, or a tile that
 * loadAvatar draws from the name.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.R;
import com.midedor.track.contacts.ContactEntry;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Resources resources;
    /**
     * Colour palette from the letter_tile_colors array; loadActionAvatar takes index 6 for the
     * known action rows and index 0 otherwise.
     */
    private final TypedArray letterTileColors;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private final Context context;
    /**
     * Current lowercased filter text; highlight reads this field as well as its keyword argument,
     * so it must be set before rows are bound.
     */
    private String searchQuery = "";

    /**
     * items is the same list object the caller passed in, so filter's clear and add change the
     * caller's list in place; allItems is a separate copy filled once at construction.
     */
    private ArrayList<ContactEntry> items, allItems;

    public SearchResultAdapter(Context context, ArrayList<ContactEntry> contacts)
    {
        this.context = context;
        this.items = contacts;

        //copy initial contacts object
        allItems = new ArrayList<>();
        // Copied before any filtering, so an empty query can restore every starting entry even
        // after items has been cleared.
        allItems.addAll(contacts);


        resources = this.context.getResources();
        letterTileColors = this.context.getResources().obtainTypedArray(R.array.letter_tile_colors);

        tileProvider = new LetterTileProvider(this.context);
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return this.inflateViewHolder(parent, viewType); }

    public SearchResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Headers use the header layout and all other rows use the search line layout, but both
        // get the same holder, which looks up the number, name and avatar views by id.
        if(viewType == 1) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
        }
        else
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_contact_line_item, parent, false);
        }

        return new SearchResultViewHolder(v);
    }

    /**
     * The cast holds because inflateViewHolder only ever builds SearchResultViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { this.bindItem((SearchResultViewHolder) holder, position); }

    /**
     * Fills one row with the highlighted name and number, then picks the avatar source: an action
     * icon, a Picasso photo, or a drawn name tile.
     */
    public void bindItem(final SearchResultViewHolder searchHolder, final int position) {
        final ContactEntry contact = items.get(position);
        View v = searchHolder.itemView;

        // A null name is replaced by "" on the entry itself, so the lowercasing and highlighting
        // below never meet null.
        if (contact.displayName == null) {
            contact.displayName = "";
        }
        if (searchQuery == null) {
            searchQuery = "";
        }

        // Both sides are lowercased before highlighting, so the name is shown in lowercase; with
        // the name "Ann Lee" and the query "an", the leading "an" is wrapped in the green font tag
        // and "n lee" follows unchanged.
        String nameFormat = highlight(contact.displayName.toLowerCase(), searchQuery.toLowerCase());
        searchHolder.nameView.setText(Html.fromHtml(nameFormat));
        // A null national number leaves the number line blank instead of being highlighted.
        if (contact.getNationalNumber() != null) {
            String numberFormat = highlight(contact.getNationalNumber().toLowerCase(), searchQuery.toLowerCase());
            searchHolder.numberView.setText(Html.fromHtml(numberFormat));
        } else {
            searchHolder.numberView.setText("");
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // A photo still loading for the row this holder showed before would land on this one.
        Picasso.with(context).cancelRequest(searchHolder.avatarView);
        // built-in action rows get an icon tile instead of a contact avatar
        if (contact.getContactType() != null && contact.getContactType().equalsIgnoreCase("DefaultOptions")) {
            if (contact.getDisplayName().equals("Create new contact")) {
                loadActionAvatar(searchHolder.avatarView, "Create new contact");

            } else if (contact.getDisplayName().equals("Add to contact")) {
                loadActionAvatar(searchHolder.avatarView, "Add to contact");

            } else if (contact.getDisplayName().equals("Send SMS")) {
                loadActionAvatar(searchHolder.avatarView, "Send SMS");
            }
        } else if (contact.getPhotoUri() != null && !contact.getPhotoUri().equals("")) {

            // If the photo fails to load, the name tile is drawn instead; a null name or a drawing
            // error gives the white default icon.
            Picasso.with(context)
                    .load(contact.getPhotoUri())
                    .into(searchHolder.avatarView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            try {
                                if (contact.getDisplayName() != null) {
                                    String[] name = contact.getDisplayName().split(" ");
                                    loadAvatar(name, position, searchHolder);
                                } else
                                    searchHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                            } catch (Exception e) {
                                searchHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });

        } else {
            // Without a photo, a null name or an exception while drawing gives the blue default
            // icon, not the white one used when a photo load fails.
            try {
                if (contact.getDisplayName() != null) {
                    String[] name = contact.getDisplayName().split(" ");
                    loadAvatar(name, position, searchHolder);
                } else
                    searchHolder.avatarView.setImageResource(R.drawable.ic_user_default_blue);
            } catch (Exception e) {
                searchHolder.avatarView.setImageResource(R.drawable.ic_user_default_blue);
            }
        }
    }

    /**
     * Returns inputText with every literal occurrence of the lowercased keyword replaced by the
     * query wrapped in a green font tag. The tag is added only when the stored searchQuery is
     * non-empty and the lowercased inputText contains the keyword; otherwise the text comes back
     * unchanged, and an empty inputText gives "". The replacement matches case against inputText
     * itself, so callers pass lowercased text, as bindItem does.
     */
    public String highlight(String inputText, String keyword) {

        if (keyword == null) {
            keyword = "";
        }

        if (inputText == null) {
            inputText = "";
        }

        StringBuilder highlightedText = new StringBuilder(inputText.toCharArray().length);

        if (inputText.length() > 0) {
            if (searchQuery.toLowerCase().length() > 0) {
                if (inputText.toLowerCase().indexOf(keyword.toLowerCase()) != -1) {

                    // The coloured text comes from the searchQuery field, not from keyword;
                    // bindItem passes the lowercased field as keyword, so the two agree there.
                    String coloredSearchQuery = highlightFormat("#00C853", searchQuery);
                    if (coloredSearchQuery != null) {
                        highlightedText.append(inputText.replace(keyword.toLowerCase(), coloredSearchQuery.toLowerCase()));
                    }
                } else {
                    highlightedText.append(inputText);//Search keyword not found
                }
            } else {
                highlightedText.append(inputText); //Search query is blank
            }
        }

        return highlightedText.toString();
    }

    /**
     * Fills the colour and then the message into the font tag, in that order, so "#00C853" and
     * "an" give "an" coloured green.
     */
    public String highlightFormat(String color, String message) {
        String highlightedFormat = "<font color='%s'>%s</font>";
        return String.format(highlightedFormat, color, message);
    }

    private void loadActionAvatar(ImageView view, String type) {
        try {
            Bitmap bitmap = null;
            int colorIndex = 0;
            // Each of the three known action labels gets its own icon over palette colour 6, and
            // any other label gets the user thumbnail over colour 0.
            switch (type) {
                case "Create new contact":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_create_contacts);
                    colorIndex = 6;
                    break;
                case "Add to contact":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_add_contact);
                    colorIndex = 6;
                    break;
                case "Send SMS":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_message);
                    colorIndex = 6;
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    colorIndex = 0;
                    break;

            }
            // If the palette has no colour at that index, the lightgrey resource colour is used;
            // the icon is drawn onto a square tile tileSize pixels wide.
            Bitmap letterTile = tileProvider.drawBitmapTile(tileSize, tileSize,
                    letterTileColors.getColor(colorIndex, context.getResources().getColor(R.color.lightgrey)), bitmap
            );
            view.setImageBitmap(letterTile);

        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * A first character that is a digit or '+' gets an image tile, anything else gets initials.
     * The colour key is the row position as text, so row 3 passes "3" and the colour follows the
     * row, not the contact. An empty array, or an empty first word, gets the white default icon.
     */
    private void loadAvatar(String[] name, int position, SearchResultViewHolder holder) {

        if(name.length>0) {
            try {
                if (name[0].length() > 0) {
                    char ch = name[0].charAt(0);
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
                } else {
                    holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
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

    class SearchResultViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView;
        private TextView nameView;
        private ImageView avatarView;

        public SearchResultViewHolder(View v) {
            super(v);
            numberView = (TextView) v.findViewById(R.id.textNumber);
            nameView = (TextView) v.findViewById(R.id.text);
            avatarView = (ImageView) v.findViewById(R.id.ivProfile);
        }

        public String toString() {
            return nameView.getText().toString();
        }
    }

    /**
     * This overrides the adapter's method even without the annotation; section headers are type 1
     * and every other entry is type 0.
     */
    public int getItemViewType(int position) {
        if(items.get(position).sectionHeader)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getItemCount() {return items.size(); }

    // Filters the contacts by number or name
    public void filter(String charText) {

        // A null query is ignored, so items, searchQuery and the display all stay as they were.
        if(charText != null) {

            // Lowercased with the default locale and stored, so bindItem highlights the same text
            // that filtering matched.
            charText = charText.toLowerCase(Locale.getDefault());
            searchQuery = charText;

            items.clear();
            // An empty query puts back every entry from allItems in its starting order.
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                // An entry matches when its lowercased national number or display name contains
                // the query, so "lee" matches "Ann Lee". Matches keep the order of allItems, and a
                // section header stays only if its own name or number contains the query.
                for (ContactEntry contact : allItems) {
                    if ((contact.getNationalNumber() != null && contact.getNationalNumber().toLowerCase(Locale.getDefault()).contains(charText)) ||
                        (contact.getDisplayName() != null && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText)))
                    {
                        // The query is also recorded on each matching entry before it is added.
                        contact.setSearchText(charText);
                        items.add(contact);
                    }
                }
            }

            //After change in contacts refresh the list
            notifyDataSetChanged();

        }
    }
}
