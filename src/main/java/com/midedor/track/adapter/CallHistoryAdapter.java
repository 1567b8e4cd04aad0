/*
 * Binds a RecyclerView over a list of CallLogItem entries that mixes native-ad rows, date-header
 * rows and call rows. getItemViewType picks the kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the row. For call rows, binding resolves a display name,
 * draws up to three call-type icons, colours the text and loads an avatar with Glide, falling back
 * to a tile from loadLetterAvatar. The searched-contacts JSON is read at construction and read
 * again only when reloadContactsJson() is called. setItems() and setHeadersVisible() are the ways
 * callers trigger a redraw.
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
import com.facebook.ads.NativeAd;
import com.midedor.track.Activity.UserProfileActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.R;
import com.midedor.track.Utils.CallUtils;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.ads.AdManager;
import com.midedor.track.ads.CompactNativeAdViewHolder;
import com.midedor.track.calllog.CallLogItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists call-history rows built from CallLogItem items. isAdRow() marks a native-ad row, dateHeader
 * marks a header row, and every other item is a call row. Names come from the item itself first,
 * then from the searched-contacts JSON keyed by getNumber(), then from getFormattedNumber() or
 * getNumber().
 */
public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Searched-contacts JSON keyed by phone number; each entry's "name" and optional "image" feed
     * the row. It is replaced only by the constructor and reloadContactsJson(), so new lookups
     * appear only after that call and a rebind.
     */
    public JSONObject contactsJson;
    /**
     * Shared provider used for the number tile; letter tiles are drawn with a new provider made on
     * each call.
     */
    private final LetterTileProvider letterTileProvider;
    /**
     * Pixel size from R.dimen.letter_tile_size, used as both width and height of every tile.
     */
    private final int tileSize;
    private boolean headersVisible;
    /**
     * Held by reference rather than copied; binding writes setAdLoaded() back into these items.
     */
    private ArrayList<CallLogItem> calls;
    /**
     * Binding asks this manager for a native ad each time an ad row is bound.
     */
    private AdManager adManager;

    /**
     * Reads the searched-contacts JSON once here; later changes need reloadContactsJson().
     */
    public CallHistoryAdapter(Context context, int i, ArrayList<CallLogItem> calls) {
        this.context = context;
        this.calls = calls;
        this.adManager = AdManager.getInstance(context);
        this.contactsJson = PreferenceManager.getSearchedContacts();
        this.letterTileProvider = new LetterTileProvider(context);
        this.tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Only swaps the JSON and does not notify, so rows on screen keep their old names until
     * something rebinds them.
     */
    public void reloadContactsJson() {
        this.contactsJson = PreferenceManager.getSearchedContacts();
    }

    /**
     * Replaces the list reference and redraws every row, because no per-item changes are computed.
     */
    public void setItems(ArrayList<CallLogItem> calls) {
        this.calls = calls;
        notifyDataSetChanged();
    }

    /**
     * Used for both header rows (list_header_item) and call rows; the three call-type icons show
     * the first three entries of getCallTypes().
     */
    class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView callTypeIcon1, callTypeIcon2, callTypeIcon3;
        private TextView nameText;
        private TextView searchFlagText;
        private TextView callCountText;
        private TextView callTimeText;
        private ImageView verifiedIcon;
        private ImageView profileImage;
        private LinearLayout detailLayout;
        // The avatar load last started for this row.
        private FutureTarget<Drawable> avatarLoad;

        public CallHistoryViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.text);
            searchFlagText = view.findViewById(R.id.search_flag);
            callCountText = view.findViewById(R.id.txtCallCount);
            callTimeText = view.findViewById(R.id.txtCallTime);
            profileImage = view.findViewById(R.id.ivProfile);
            detailLayout = view.findViewById(R.id.detailLayout);
            callTypeIcon1 = view.findViewById(R.id.ivCallType);
            callTypeIcon2 = view.findViewById(R.id.ivCallType1);
            callTypeIcon3 = view.findViewById(R.id.ivCallType2);
            verifiedIcon = view.findViewById(R.id.imgVerified);
        }

        /**
         * Returns the name currently shown, so it reflects the last bind of this holder.
         */
        @Override
        public String toString() {
            return this.nameText.getText().toString();
        }
    }

    /**
     * View types come from getItemViewType(): 1 gives a header, 2 an ad, and anything else a call
     * row. Header and call rows share CallHistoryViewHolder so the cast in onBindViewHolder works
     * for both, while ad rows need CompactNativeAdViewHolder for bindAd().
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Check the view type of the new view
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_header_item, viewGroup, false);
            viewHolder = new CallHistoryViewHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fb_native_ads_item, viewGroup, false);
            viewHolder = new CompactNativeAdViewHolder(view);

        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.callhistorylist_line_item, viewGroup, false);
            viewHolder = new CallHistoryViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Ad rows return early after recording through setAdLoaded whether an ad was bound. Header
     * rows get only their text. Call rows get name, click handling, call-type icons, colours and
     * avatar.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {

        if (i <= calls.size()) {
            // Ad rows get a native ad bound when one is available.
            if (calls.get(i).isAdRow()) {
                // Each bind asks the manager for an ad. When none is available the row records
                // setAdLoaded(false) and clears what an earlier ad left in its views.
                final NativeAd nativeAd = adManager.getNativeAd();

                if (nativeAd == null) {
                    ((CompactNativeAdViewHolder) viewHolder).bindAd(null);
                    calls.get(i).setAdLoaded(false);
                    return;
                } else {
                    ((CompactNativeAdViewHolder) viewHolder).bindAd(nativeAd);
                    this.calls.get(i).setAdLoaded(true);
                }

                return;
            }

            // Header rows also reach this point; they go through the name logic but skip the
            // clicks, icons and avatar work below.
            final CallLogItem call = this.calls.get(i);
            final CallHistoryViewHolder holder = (CallHistoryViewHolder) viewHolder;
            final int position = i;

            // Both start empty. Only the JSON lookup sets imagePath, and later imagePath decides
            // between the letter avatar and a Glide load.
            String name = "";
            String imagePath = "";

            // A non-empty item name wins over any looked-up contact name, and such rows never
            // show the verified mark.
            if (call.getName() != null && !call.getName().equalsIgnoreCase("")) {


                name = call.getName();

                // The verified mark is changed only on call rows.
                if (!call.dateHeader) {
                    holder.verifiedIcon.setVisibility(View.GONE);
                }

            } else if (contactsJson.has(call.getNumber())) {
                // A missing "name" throws, and the catch then uses the formatted number, or the
                // number when that is empty. A missing "image" leaves imagePath empty.
                try {
                    name = contactsJson.getJSONObject(call.getNumber()).getString("name");
                    imagePath = contactsJson.getJSONObject(call.getNumber()).optString("image");

                    // An empty looked-up name leaves the mark as it was, and the final check below
                    // then hides it.
                    if (!call.dateHeader && (name != null && !name.equalsIgnoreCase(""))) {
                        holder.verifiedIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (call.getFormattedNumber() != null && !call.getFormattedNumber().equalsIgnoreCase("")) {
                        name = call.getFormattedNumber();
                    } else {
                        name = call.getNumber();
                    }
                }
            } else {
                // With no item name and no lookup, the formatted number wins over the raw number
                // whenever it is non-empty.
                if (call.getFormattedNumber() != null && !call.getFormattedNumber().equalsIgnoreCase("")) {
                    name = call.getFormattedNumber();
                } else {
                    name = call.getNumber();
                }

                if (!call.dateHeader) {
                    holder.verifiedIcon.setVisibility(View.GONE);
                }
            }

            // Last guard for every path: an empty result, or the literal text "null", is replaced
            // by the formatted or raw number, and the verified mark is hidden.
            if (name == null || name.equalsIgnoreCase("") || name.equalsIgnoreCase("null")) {
                holder.verifiedIcon.setVisibility(View.GONE);
                if (call.getFormattedNumber() != null && !call.getFormattedNumber().equalsIgnoreCase("")) {
                    name = call.getFormattedNumber();
                } else {
                    name = call.getNumber();
                }
            }

            holder.nameText.setText(name);
            // Header rows get text size 16 and nothing else; everything that follows applies to
            // call rows only.
            if (call.dateHeader) {
                holder.nameText.setTextSize(16);
            } else {

                // The row tap follows the user's preference: it either opens the profile screen or
                // dials getNumber() directly. The avatar tap below always opens the profile.
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PreferenceManager.isOpenProfileOnCallHistoryTap()) {
                            Intent intent = new Intent(CallHistoryAdapter.this.context, UserProfileActivity.class);
                            intent.putExtra("From", "CallHistory");
                            intent.putExtra("contactNumber", call.getNumber());
                            CallHistoryAdapter.this.context.startActivity(intent);
                        } else {
                            CallUtils.callNumber(CallHistoryAdapter.this.context, call.getNumber());
                        }

                    }
                });

                holder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(CallHistoryAdapter.this.context, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", call.getNumber());
                        CallHistoryAdapter.this.context.startActivity(intent);
                    }
                });

                // The empty string clears any time a recycled row left behind.
                if (call.getTimeAgo() != null && !call.getTimeAgo().equalsIgnoreCase("")) {
                    holder.callTimeText.setText(call.getTimeAgo());
                } else {
                    holder.callTimeText.setText("");
                }
                // Any exception in the icon and colour work is caught, and the icons and colours
                // then stay as they were before.
                try {
                    // getCallTypes() holds one call-type string per call. The count appears only
                    // above three, so five calls show "(5),".
                    if (call.getCallTypes().size() > 3) {
                        holder.callCountText.setVisibility(View.VISIBLE);
                        holder.callCountText.setText("(" + call.getCallTypes().size() + "),");
                    } else {
                        holder.callCountText.setVisibility(View.GONE);
                    }

                    // The first entry sets this only when it is missed, and the second and third
                    // entries overwrite it. It ends up describing the last of the first three
                    // entries: ["Outgoing","Missed"] leaves it true, and ["Missed","Outgoing"]
                    // leaves it false.
                    boolean isAllMissedCall = false;

                    // With an empty list the loop never runs, and the icons keep whatever
                    // visibility the recycled view had.
                    for (int itemPosition = 0; itemPosition < call.getCallTypes().size(); itemPosition++) {
                        // Only the first three entries are drawn; later ones show up only in the
                        // "(n)," count.
                        if (itemPosition < 3) {

                            // Any type other than "Outgoing" or "Incoming" is drawn with the
                            // missed-call icon.
                            if (itemPosition == 0) {
                                if (call.getCallTypes().get(itemPosition).equals("Outgoing")) {
                                    holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (call.getCallTypes().get(itemPosition).equals("Incoming")) {
                                    holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_misscalled);
                                    isAllMissedCall = true;
                                }
                                holder.callTypeIcon1.setVisibility(View.VISIBLE);

                            } else {
                                // Each pass hides the icons its position does not own, and the
                                // branches below show them again. The last pass therefore leaves
                                // min(size, 3) icons visible. With two types, pass 1 first hides
                                // all three and then shows icon1 and icon2.
                                holder.callTypeIcon2.setVisibility(View.GONE);
                                holder.callTypeIcon3.setVisibility(View.GONE);
                                holder.callTypeIcon1.setVisibility(View.GONE);
                            }

                            if (itemPosition == 1) {
                                if (call.getCallTypes().get(itemPosition).equals("Outgoing")) {
                                    holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    isAllMissedCall = false;
                                } else if (call.getCallTypes().get(itemPosition).equals("Incoming")) {
                                    holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_incomingcall);
                                    isAllMissedCall = false;
                                } else {
                                    holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_misscalled);
                                    isAllMissedCall = true;
                                }

                                holder.callTypeIcon1.setVisibility(View.VISIBLE);
                                holder.callTypeIcon2.setVisibility(View.VISIBLE);

                            } else {
                                holder.callTypeIcon3.setVisibility(View.GONE);
                                holder.callTypeIcon2.setVisibility(View.GONE);
                            }

                            if (itemPosition == 2) {
                                if (call.getCallTypes().get(itemPosition).equals("Outgoing")) {
                                    holder.callTypeIcon3.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    isAllMissedCall = false;
                                } else if (call.getCallTypes().get(itemPosition).equals("Incoming")) {
                                    holder.callTypeIcon3.setBackgroundResource(R.drawable.iv_incomingcall);
                                    isAllMissedCall = false;
                                } else {
                                    holder.callTypeIcon3.setBackgroundResource(R.drawable.iv_misscalled);
                                    isAllMissedCall = true;
                                }
                                holder.callTypeIcon1.setVisibility(View.VISIBLE);
                                holder.callTypeIcon2.setVisibility(View.VISIBLE);
                                holder.callTypeIcon3.setVisibility(View.VISIBLE);
                            } else {
                                holder.callTypeIcon3.setVisibility(View.GONE);
                            }


                            if (call.getNumber().contains("5550100000")) {
                                System.out.println(">>> are All missed calls 2:::" + isAllMissedCall);
                            }


                        }
                    }

                    // Name, time and count switch between R.color.block and the normal colours on
                    // every bind, so a recycled row never keeps the colour of a missed-call row.
                    if (isAllMissedCall) {
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.block));
                        holder.callTimeText.setTextColor(context.getResources().getColor(R.color.block));
                        holder.callCountText.setTextColor(context.getResources().getColor(R.color.block));
                    } else {
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                        holder.callTimeText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                        holder.callCountText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    }
                } catch (Exception e) {

                }


                // Loads still running for the row this holder showed before would land on this
                // one. The view lets go of their picture first, as Glide takes it back.
                holder.profileImage.setImageDrawable(null);
                // The submitted FutureTarget is not attached to the view, so clearing only the
                // view would leave it running; both are cleared.
                Glide.with(context).clear(holder.avatarLoad);
                Glide.with(context).clear(holder.profileImage);

                // With no image URI and no looked-up image, the call log's cached photo
                // (getPhotoUri()) is tried as the avatar source. A failed load, or a missing value,
                // falls back to the letter avatar built from the name.
                if ((call.getImageUri() == null || call.getImageUri().toString().equals("")) && (imagePath == null || imagePath.length() == 0)) {
                    try {

                        // With no photo URI either, the letter avatar is drawn straight away.
                        if (call.getPhotoUri() != null) {
                            // The name is copied into a final local because the listener runs
                            // after this bind returns, along with the position and holder captured
                            // here.
                            final String finalName1 = name;
                            // submit() loads apart from the view, so onResourceReady sets the
                            // drawable on profileImage itself. Returning false keeps Glide's
                            // normal handling of the result.
                            holder.avatarLoad = Glide.with(context)
                                    .load(call.getPhotoUri())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                            try {
                                                if (finalName1 != null) {
                                                    String[] splitAray = finalName1.split(" "); // Splitting name
                                                    loadLetterAvatar(splitAray, position, holder);
                                                } else {
                                                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception ex) {
                                                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                            holder.profileImage.setImageDrawable(drawable);
                                            return false;
                                        }
                                    }).submit();
                        } else {
                            if (name != null) {
                                String[] splitAray = name.split(" "); // Splitting name
                                loadLetterAvatar(splitAray, position, holder);
                            } else {
                                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    } catch (Exception e) {
                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                } else {
                    // Only reached when the image URI or the looked-up path is set. The URI wins
                    // whenever it is non-empty, so the JSON "image" is used only for rows that
                    // have no URI.
                    String image="";
                    if ((call.getImageUri() == null || call.getImageUri().toString().length() <= 0) && imagePath != null && imagePath.length() != 0) {
                        image = imagePath;
                    } else {
                        image = call.getImageUri().toString();
                    }

                    final String finalName = name;
                    // Same listener shape as the photo load: success sets the drawable, and
                    // failure draws the letter avatar from the final name.
                    holder.avatarLoad = Glide.with(context)
                            .load(image)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    try {
                                        if (finalName != null) {
                                            String[] splitAray = finalName.split(" "); // Splitting name
                                            loadLetterAvatar(splitAray, position, holder);
                                        } else {
                                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception ex) {
                                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    holder.profileImage.setImageDrawable(drawable);
                                    return false;
                                }
                            }).submit();
                }
            }
        }
    }

    /**
     * Draws the fallback avatar from the words of a name. A first word starting with a digit or
     * '+' is taken as a phone number and gets the image tile. Otherwise the initials of the first
     * two words are drawn: "Jane Doe" gives "JD" and "Jane" gives "J". Every tile is keyed by the
     * row position as a string. An empty array, or an empty first word as from a leading space,
     * gives the default user icon.
     */
    private void loadLetterAvatar(String[] splitAray, int position, CallHistoryViewHolder holder) {

        if (splitAray.length > 0) {
            try {
                if ((splitAray[0].length() > 0)) {
                    char firstChar = splitAray[0].charAt(0); // Fetching first character
                    // Names that look like numbers, such as "+1 555", get the image tile instead
                    // of letters.
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        // Set image for number
                        try {
                            // The tile is keyed by the row position as a string, for example "7"
                            // for row 7.
                            Bitmap bitmap = letterTileProvider.drawImageTile(position + "", tileSize, tileSize);
                            holder.profileImage.setImageBitmap(bitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap;
                        // Splitting on single spaces means "Jane  Doe" gives ["Jane","","Doe"];
                        // the second word is empty, so only "J" is drawn.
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
                        // The letter bitmap goes through Glide into the view, which replaces any
                        // Glide request still attached to profileImage; the number tile is set
                        // directly.
                        Glide.with(context)
                                .load(bitmap)
                                .into(holder.profileImage);
                    }


                } else {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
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
     * Determine the view type of the cell at the given position.
     *
     * @param position The position of the cell
     * @return 2 for an ad row, 1 for a header row, 0 for a call row
     */

    @Override
    public int getItemViewType(int position) {

        // The ad check comes first, so an item that is both an ad row and a date header is treated
        // as an ad.
        return calls.get(position).isAdRow() ? 2 : calls.get(position).dateHeader ? 1 : 0;
    }


    @Override
    public int getItemCount() {
        // The count includes ad and header rows, not only calls.
        return this.calls.size();
    }

    /**
     * Stores whether headers are shown and refreshes the header rows.
     *
     * @param visible true to show headers, false to hide
     */

    public void setHeadersVisible(boolean visible) {

        headersVisible = visible;

        // Only header rows are redrawn; ad and call rows are left alone.
        notifyFlaggedItems();
    }

    /**
     * Walks the whole list and notifies each dateHeader index one by one.
     */
    private void notifyFlaggedItems() {
        for (int i = 0; i < this.calls.size(); i++) {
            if (calls.get(i).dateHeader)
                notifyItemChanged(i);
        }
    }
}
