/*
 * Lists locations named by a state string, mixing header rows, compact native ad rows and plain
 * rows that show a name, a contact count and a letter tile. getItemViewType reads two flags on
 * each LocationData: isExpanded marks an ad row, and selected marks a header row. Tapping a plain
 * row stores that location's contacts in the static sharedContacts just before it starts
 * ContactSubListActivity, so the intent itself carries only the state name. loadProfileTile builds
 * the tile text from the first letters of the words in the state name.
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

import com.bumptech.glide.Glide;
import com.midedor.track.Activity.ContactSubListActivity;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.Model.LocationData;
import com.midedor.track.R;
import com.midedor.track.ads.AdManager;
import com.midedor.track.ads.CompactNativeAdViewHolder;
import com.midedor.track.contacts.ContactEntry;

import java.util.ArrayList;

public class LocationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<LocationData> locations;
    private int tileSize;
    private AdManager adManager;
    /**
     * Holds the contacts of the last tapped row. It is static, so every instance shares it.
     */
    public static ArrayList<ContactEntry> sharedContacts;

    public LocationListAdapter(Context context, ArrayList<LocationData> locations) {
        this.context = context;
        this.locations = locations;
        this.adManager = AdManager.getInstance(context);
        // Tile width and height in pixels, read once from the letter_tile_size dimension.
        this.tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 1 is a header, 2 a compact ad, and anything else a location row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType==2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_ads_item, parent, false);
            holder = new CompactNativeAdViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_line_item, parent, false);
            holder = new LocationViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LocationData location = locations.get(position);
       View rowView = holder.itemView;
        // Checked first because getItemViewType gives ad rows type 2 from this same flag.
        if (locations.get(position).isExpanded()) {
         ((CompactNativeAdViewHolder)holder).bindAd(adManager.getNativeAd());
      } else if (holder.getItemViewType() == 1) {
         ((HeaderViewHolder) holder).title.setText(location.getState() + " (" + location.getCount() + ")");
      } else {
         LocationViewHolder viewHolder = (LocationViewHolder) holder;
         viewHolder.nameText.setText(location.getState());
         // Plain rows show the size of contactDatas, while header rows show getCount.
         viewHolder.countText.setText(location.getContactDatas().size() + "");
         rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                  // The contacts go through the static field, set before startActivity. The intent
                  // holds only the state name.
                  Intent intent = new Intent(context, ContactSubListActivity.class);
                  intent.putExtra("state", location.getState());
                  sharedContacts = location.getContactDatas();
                  context.startActivity(intent);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         });
         // Rows with a null or empty state skip the tile call.
         if (location.getState() != null && !location.getState().equals("")) {
            try {
               if (location.getState() != null) {
                  String str = location.getState();
                  // Splits on single spaces, so "New York" gives ["New", "York"].
                  String[] separatedStr = str.split(" ");
                  loadProfileTile(separatedStr, position, viewHolder);
               } else {
                  Log.d("ContactsListAdapter", "setProfileTile: 0");
                  viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
               }
            } catch (Exception e) {
               e.printStackTrace();
               Log.d("ContactsListAdapter", "setProfileTile: 1");
               viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
         }
      }
    }

   /**
    * Two or more words give two letters, and one word gives its first letter, so "Ohio" gives "O".
    * An empty first word sets nothing. Errors show the default user icon instead.
    */
   private void loadProfileTile(final String[] names, int position, LocationViewHolder holder) {
      if (names.length > 0) {
         try {
            if (names[0].length() > 0) {
               LetterTileProvider letterTileProvider = new LetterTileProvider(context);
               Bitmap bitmap;
               if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                  try {
                     // first letters of the first two non-empty words that start with a letter or digit
                     ArrayList<String> stringList = new ArrayList<>();
                     // Words that are blank after trimming, or that start with something other
                     // than a letter or digit, are skipped. "Rhode & Island" collects "R" and "I".
                     for (int i = 0; i < names.length; i++) {
                        if (stringList.size() < 2) {
                           if (!names[i].trim().equalsIgnoreCase("")) {
                              if (Character.isLetterOrDigit(names[i].trim().charAt(0))) {
                                 stringList.add(String.valueOf(names[i].trim().charAt(0)));
                              }
                           }
                        } else {
                           break;
                        }
                     }
                     // With fewer than two qualifying words, get(1) throws and the catch takes the
                     // first characters of the first two words as they are. "Texas &" collects
                     // only "T", so the tile reads "T&".
                     bitmap = letterTileProvider.drawLetterTile(stringList.get(0) + stringList.get(1),
                             "" + position, tileSize, tileSize);
                  } catch (Exception e) {
                     bitmap = letterTileProvider.drawLetterTile(String.valueOf(names[0].charAt(0)) +
                                     String.valueOf(names[1].charAt(0)),
                             "" + position, tileSize, tileSize);
                  }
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

               // Glide puts the drawn bitmap into the row's image view.
               Glide.with(context).load(bitmap).into(holder.profileImage);
            }
         } catch (Exception e) {
            e.printStackTrace();
            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            Log.d("ContactsListAdapter", "setProfileTile: 2");
         }
      } else {
         Log.d("ContactsListAdapter", "setProfileTile: 3");
         holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
      }
   }

    @Override
    public int getItemViewType(int position) {
        // 2 = native ad, 1 = header, 0 = location row
        int type=0;
         try {
            if(locations.get(position).isExpanded()) {
               type = 2;
            }else {
               // A non-ad row is a header when its selected field is set.
               type = locations.get(position).selected ? 1 : 0;
            }
         }catch (Exception e){
             // Any error, such as an index out of range, makes the row a header.
             type=1;
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
             e.printStackTrace();
         }
        return type;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    class LocationViewHolder extends RecyclerView.ViewHolder{

        private final RelativeLayout rowLayout;
        private final ImageView profileImage;
        private TextView nameText;
        private TextView countText;

        public LocationViewHolder(View view){
            super(view);
            rowLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            profileImage = (ImageView) view.findViewById(R.id.ivProfile);
            nameText = (TextView) view.findViewById(R.id.text);
            countText = (TextView) view.findViewById(R.id.tvCount);
        }

        @Override
        public String toString() {
            // Gives the location name currently shown in the row.
            return nameText.getText().toString();
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView title;

        public HeaderViewHolder(View view){
            super(view);
            title = (TextView) view.findViewById(R.id.text);
        }

        @Override
        public String toString() {
            // Gives the header text currently shown.
            return title.getText().toString();
        }
    }
}
