/*
 * Lists AppSettings items in the reverse of the order given, drawing each as a location-request
 * notification row or a searched-contact row depending on its status. Both kinds of row show a
 * profile picture, loaded by Glide from the item's URL, or a letter tile built from the name's
 * initials when there is no URL. Notification rows use the firstName field as a message template
 * and the countryCode field as the issue time, from which they derive an "ago" label. Fresh type 2
 * requests also show accept and decline buttons. Pressing a button changes the item's type and
 * message, acts on the request, saves the item through AppDatabase and redraws that row.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.CustomViews.RoundedImageView;
import com.midedor.track.Model.AppSettings;
import com.midedor.track.R;
import com.midedor.track.Utils.LocationTracker;
import com.midedor.track.Utils.NotificationSender;
import com.midedor.track.Utils.NotificationTypes;
import com.midedor.track.Utils.PreferenceManager;
import com.midedor.track.database.AppDatabase;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows location-request notifications and searched-contact entries in one list. The row type
 * comes from each item's status.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes returned by getItemViewType and tested in onCreateViewHolder. The two values
     * must stay distinct.
     */
    private final int viewTypeAction = 0, viewTypeData = 1;
    /**
     * Holds the caller's own list, already reversed by the constructor, so positions here match
     * the rows on screen.
     */
    ArrayList<AppSettings> notifications;
    private Context context;
    /**
     * Used by the button handlers to save an item after its type and message change.
     */
    private AppDatabase database;

    public NotificationAdapter(Context context, ArrayList<AppSettings> notifications) {
        // Collections.reverse works in place, so the list the caller passed is reversed too. That
        // same list is kept by reference, not copied.
        Collections.reverse(notifications);
        this.notifications = notifications;
        this.context = context;
        database = AppDatabase.getInstance(context);
    }

    @Override
    public int getItemViewType(int position) {
        // status 0 picks the notification row. Any other value picks the searched-data row.
        return (this.notifications.get(position).getStatus() == 0) ? viewTypeAction : viewTypeData;
    }

    /**
     * onBindViewHolder repeats the status test to choose its cast. getItemViewType and
     * onBindViewHolder must keep the same rule, or the cast fails.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == viewTypeAction) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notifications_list_item, parent, false);
            holder = new NotificationViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.searched_data_item, parent, false);
            holder = new SearchedViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderBase, final int position) {

        // A non-zero status marks a searched-contact row, matching the type chosen in
        // getItemViewType.
        if (this.notifications.get(position).getStatus() != 0) {

            final SearchedViewHolder holder = (SearchedViewHolder) holderBase;

            System.out.println(">>>>> profile pic...:::" + notifications.get(position).getImageUrl());
            // imageUrl holds the picture URL. Null, empty or the literal text "null" (any case)
            // falls back to initials drawn from the name.
            if (notifications.get(position).getImageUrl() == null || notifications.get(position).getImageUrl().equalsIgnoreCase("")
                    || notifications.get(position).getImageUrl().equalsIgnoreCase("null")) {
                try {
                    System.out.println(">>>>> profile pic set user image...:::" + notifications.get(position).getImageUrl());

                    // A picture still loading for the row this holder showed before would cover the tile.
                    Glide.with(context).clear(holder.profileImage);
                    String strNameArray[] = notifications.get(position).getName().split(" ");
                    loadLetterTile(strNameArray, position, holder.profileImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {
                System.out.println(">>>>> profile pic set glide image...:::" + notifications.get(position).getImageUrl());
                // Glide tracks requests per view, so starting this load also replaces any earlier
                // load into the recycled holder's image.
                Glide.with(context)
                        .load(notifications.get(position).getImageUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // A failed URL load falls back to the letter tile. Any error while
                                // building the tile falls back to the default user icon.
                                try {

                                    String strNameArray[] = notifications.get(position).getName().split(" ");
                                    loadLetterTile(strNameArray, position, holder.profileImage);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {

                                // Returning false lets Glide put the loaded drawable into the view
                                // itself.
                                return false;
                            }

                        })
                        .into(holder.profileImage);
            }


            // Both branches set visibility here and for location below, because holders are
            // reused. Otherwise a row could keep a label from the row it showed before.
            if (notifications.get(position).isMerged())
                holder.requestedText.setVisibility(View.VISIBLE);
            else {
                holder.requestedText.setVisibility(View.GONE);
            }


            holder.nameText.setText(notifications.get(position).getName());
            // Builds text such as "(+1) - 5550100" from countryCode 1 and that number. In these
            // rows countryCode is a dialing code, while notification rows keep a timestamp in the
            // same field.
            holder.phoneText.setText("(+" + notifications.get(position).getCountryCode() + ") - " + notifications.get(position).getNumber());

            // Location is hidden when it is null or empty.
            if (notifications.get(position).getLocation() != null && !notifications.get(position).getLocation().equalsIgnoreCase(""))
            {
                holder.locationText.setText(notifications.get(position).getLocation());
                holder.locationText.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.locationText.setVisibility(View.GONE);
            }
            holder.simCardText.setText(notifications.get(position).getCarrier());

        } else {

            final NotificationViewHolder holder = (NotificationViewHolder) holderBase;

            if (notifications.get(position).getImageUrl() == null || notifications.get(position).getImageUrl().equalsIgnoreCase("")
                    || notifications.get(position).getImageUrl().equalsIgnoreCase("null")) {
                try {
                    Glide.with(context).clear(holder.profileImage);
                    String strNameArray[] = notifications.get(position).getName().split(" ");
                    loadLetterTile(strNameArray, position, holder.profileImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {
                Glide.with(context)
                        .load(notifications.get(position).getImageUrl())
                        .into(holder.profileImage);
            }

            // The firstName field carries a template in which every "{}" becomes the name. So "You
            // accepted {} request to track your location." with the name Ana reads "You accepted
            // Ana request to track your location.".
            String messageText = notifications.get(position).getFirstName().replace("{}", notifications.get(position).getName());
            holder.messageText.setText(messageText);

            // countryCode must hold epoch milliseconds as decimal digits here. Any other text
            // makes Long.parseLong throw NumberFormatException out of this bind.
            long issueTime = Long.parseLong(notifications.get(position).getCountryCode());
            long timeInterval = System.currentTimeMillis() - issueTime;

            // Each division truncates, so 5,400,000 ms becomes 5400 s, 90 minutes, 1 hour and 0
            // days. An issue time in the future gives negative values.
            timeInterval = timeInterval / 1000;
            long timeIntervalInSecs = timeInterval;
            long timeIntervalInMinutes = timeInterval / 60;

            long timeIntervalInHours = timeIntervalInMinutes / 60;
            long timeIntervalInDays = timeIntervalInHours / 24;

            // Captured as final so both click handlers below change this same item object.
            final AppSettings notification = notifications.get(position);

            // For type 2 (a pending request), the buttons stay only while under 30 whole minutes have passed. After
            // that the message text is replaced, so the raw template no longer shows.
            if (notification.getType() == 2 && timeIntervalInDays == 0 && timeIntervalInHours == 0 && timeIntervalInMinutes < 30)
                holder.actionButtons.setVisibility(View.VISIBLE);
            else {
                holder.actionButtons.setVisibility(View.GONE);

                if (notification.getType() == 2)
                    holder.messageText.setText("You didn't respond to the request of " + notification.getName() + "'s to get your location.");
            }

            String timeText;
            // Picks the largest unit above zero and uses the singular only for exactly 1, so the
            // 90-minute example above reads "1 hour ago". Zero or negative seconds read "a moment
            // ago".
            if (timeIntervalInDays > 0) {
                if (timeIntervalInDays > 1)
                    timeText = timeIntervalInDays + " days ago";
                else
                    timeText = timeIntervalInDays + " day ago";
            } else if (timeIntervalInHours > 0) {
                if (timeIntervalInHours > 1)
                    timeText = timeIntervalInHours + " hours ago";
                else
                    timeText = timeIntervalInHours + " hour ago";
            } else if (timeIntervalInMinutes > 0) {
                if (timeIntervalInMinutes > 1)
                    timeText = timeIntervalInMinutes + " minutes ago";
                else
                    timeText = timeIntervalInMinutes + " minute ago";
            } else if (timeIntervalInSecs > 0) {
                if (timeIntervalInSecs > 1)
                    timeText = timeIntervalInSecs + " seconds ago";
                else
                    timeText = timeIntervalInSecs + " second ago";
            } else {
                timeText = "a moment ago";
            }

            // Both handlers are set again on every bind, replacing the ones a recycled holder had
            // for its previous row.
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>>> button pressed.......ACCEPT");

                    // Type 1 with the accepted template means the next bind hides the buttons and
                    // shows the accepted message. notifyItemChanged triggers that bind after the
                    // item is saved.
                    notification.setType(1);
                    notification.setFirstName("You accepted {} request to track your location.");

                    LocationTracker.requestLocation(PreferenceManager.appContext, notification.getPhone());
                    database.updateNotification(notification);
                    notifyItemChanged(position);
                }
            });

            holder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Follows the same path as accept. Instead of requesting a location, it sends
                    // a decline response to the id from getPhone.
                    notification.setType(3);
                    notification.setFirstName("You declined {} request to track your location.");

                    sendDecline(notification.getPhone());
                    database.updateNotification(notification);
                    notifyItemChanged(position);
                }
            });

            holder.timeText.setText(timeText);
        }

    }

    // Sending the decline response
    private void sendDecline(String deviceId) {

        // Arguments go in this order: the location-request response type, the literal "decline",
        // then the target device id.
        new NotificationSender().execute(

                NotificationTypes.locationReqResponseType,
                "decline",
                deviceId
        );
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    // Loading Default Letter Tile
    private void loadLetterTile(String[] strArr, int nPos, ImageView profileImage) {
        // The tile is square, its side taken from the letter_tile_size dimension. An empty array,
        // which split gives for a name made only of spaces, gets the default user icon.
        int width = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        int height = width;
        try {
            if (strArr.length > 0) {
                LetterTileProvider tileProvider = new LetterTileProvider(context);
                Bitmap letterBmp;

                // With two non-empty leading parts, the initials come from the first two parts
                // whose trimmed first character is a letter or digit. For example, "Ana Maria
                // Lopez" gives "AM".
                if (strArr.length >= 2 && strArr[0].length() > 0 && strArr[1].length() > 0) {

                    try {

                        ArrayList<String> nameStrings = new ArrayList<>();
                        for (int k = 0; k < strArr.length; k++) {
                            if (!strArr[k].trim().equalsIgnoreCase("")) {
                                if (Character.isLetterOrDigit(strArr[k].trim().charAt(0))) {
                                    if (nameStrings.size() < 2) {
                                        nameStrings.add("" + String.valueOf(strArr[k].trim().charAt(0)));
                                    } else {
                                        break;
                                    }
                                }

                            }
                        }

                        // Fewer than two such parts, as in "Ana -x", make get(1) throw. The catch
                        // then uses the first characters of the first two parts, giving "A-".
                        letterBmp = tileProvider.drawLetterTile(
                                nameStrings.get(0) + nameStrings.get(1), "" + nPos,
                                width, height);

                    } catch (Exception ex) {
                        letterBmp = tileProvider.drawLetterTile(
                                "" + String.valueOf(strArr[0].charAt(0))
                                        + String.valueOf(strArr[1].charAt(0)), "" + nPos,
                                width, height);
                    }

                } else if (strArr[0] != null && strArr[0].length() > 0) {

                    // Reached with one part, or when the second part is empty. For example, "Ana"
                    // or "Ana  Lopez" with two spaces gives "A".
                    letterBmp = tileProvider.drawLetterTile(
                            "" + String.valueOf(strArr[0].charAt(0)), "" + nPos,
                            width, height);
                } else if (strArr[1] != null && strArr[1].length() > 0) {

                    strArr[1].replaceAll(" ", "");
                    // Reached when the first part is empty: " Bob" splits to "" and "Bob", giving
                    // "B". An empty name splits to a single empty part with no second element, so
                    // the outer catch shows the default icon.
                    letterBmp = tileProvider.drawLetterTile(
                            "" + String.valueOf(strArr[1].charAt(0)), "" + nPos,
                            width, height);
                } else {

                    // Reached when both leading parts are empty, e.g. "  Bob" splits to "", "" and
                    // "Bob". It draws "##" with "0" in place of the position.
                    letterBmp = tileProvider.drawLetterTile("##", "0",
                            width, height);
                }

                profileImage.setImageBitmap(letterBmp);
            } else {
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Holds the notification row's views. It scales the image, icon and text sizes through
     * PreferenceManager once, when the holder is created, so rebinding does not redo the scaling.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView messageText, timeText;
        RoundedImageView profileImage;
        Button acceptButton, declineButton;
        ImageView statusIcon;
        LinearLayout actionButtons;

        public NotificationViewHolder(View view) {
            super(view);

            actionButtons = view.findViewById(R.id.actionButtonsLinear);

            profileImage = view.findViewById(R.id.imgProfile);
            statusIcon = view.findViewById(R.id.imgStatus);
            acceptButton = view.findViewById(R.id.btnAccept);
            declineButton = view.findViewById(R.id.btnDecline);

            messageText = view.findViewById(R.id.txtMessage);
            timeText = view.findViewById(R.id.txtTime);

            // Setting type faces
            messageText.setTypeface(PreferenceManager.fontLight);
            timeText.setTypeface(PreferenceManager.fontLight);

            // Setting height and width of profile image and status icon
            LinearLayout.LayoutParams profileImageParams = (LinearLayout.LayoutParams) profileImage.getLayoutParams();
            profileImageParams.height = PreferenceManager.scaleWidth(110);

            LinearLayout.LayoutParams statusIconParams = (LinearLayout.LayoutParams) statusIcon.getLayoutParams();
            // The chained assignment gives the status icon equal width and height, both scaled
            // from 20. The profile image above gets only a height.
            statusIconParams.width = (statusIconParams.height = PreferenceManager.scaleWidth(20));

            // Set texts size
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleWidthAsFloat(34));
            // Sizes are given in pixels, so the scaled values are used with no density conversion.
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleWidthAsFloat(22));

        }
    }

    /**
     * Holds the searched-contact row's views. Unlike the notification row, it applies no font or
     * size scaling.
     */
    public class SearchedViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileImage;
        TextView nameText, phoneText, simCardText, locationText, requestedText;


        public SearchedViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.imgProfile);
            nameText = view.findViewById(R.id.txtName);
            phoneText = view.findViewById(R.id.txtPhoneNumber);
            locationText = view.findViewById(R.id.txtLocation);
            simCardText = view.findViewById(R.id.txtSimCardName);
            requestedText = view.findViewById(R.id.txtRequested);
        }
    }

}
