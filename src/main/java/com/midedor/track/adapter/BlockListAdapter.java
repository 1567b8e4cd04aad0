/*
 * Lists blocked entries in a RecyclerView and lets the user unblock them. Each row shows lastName
 * or address, an optional email line and an avatar. Entries flagged favorite or blocked get a
 * fixed icon; the others get a Picasso photo from phoneNumber with a letter-tile fallback, or the
 * tile directly. Unblocking removes the entry from the JSON list kept in PreferenceManager, saves
 * it and reloads items from what was saved, so items is expected to mirror that stored list in
 * order.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.CustomViews.RoundedImageView;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.R;
import com.midedor.track.Utils.PreferenceManager;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter
{
	private final Context context;
	private ArrayList<PhoneContact> items;
	private final LetterTileProvider letterTileGenerator;
	private final int tileSize;
	/**
	 * Gson needs this token to rebuild a List<PhoneContact> from JSON, since the generic type is
	 * erased at runtime.
	 */
	Type listType = new com.google.gson.reflect.TypeToken<List<PhoneContact>>(){}.getType();


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return this.createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
		this.bindItem((BlockListHolder) holder, position);
	}


	public BlockListAdapter(Context context, ArrayList<PhoneContact> items)
	{
		this.context = context;
		this.items = items;
		letterTileGenerator = new LetterTileProvider(context);
		tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
	}

	public BlockListHolder createHolder(final ViewGroup parent, int viewType)
	{
		View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocklist_select_item, parent, false);

		BlockListHolder holder = new BlockListHolder(convertView);
		return holder;
	}

	public void bindItem(final BlockListHolder holder, final int position)
	{
		final PhoneContact contact = items.get(position);
		View view = holder.itemView;
		String displayName = "";
		if(contact.getLastName() != null && !contact.getLastName().equalsIgnoreCase("")) {
			holder.numberText.setText(contact.getLastName());
		} else {
			// Entries flagged favorite or blocked show their address with each "%" turned into
			// "?", so "12%" displays as "12?".
			if (contact.isFavorite() || contact.isBlocked()) {
				holder.numberText.setText(contact.getAddress().replaceAll("%", "?"));
			} else {
				holder.numberText.setText(contact.getAddress());
			}
		}

		// The email, when present, becomes the second line and the source of the tile initials;
		// otherwise the line is hidden and lastName, possibly null or empty, is used.
		if(contact.getEmail() != null && !contact.getEmail().equalsIgnoreCase("")){
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(contact.getEmail());
			displayName = contact.getEmail();

		}
		else{
			holder.nameText.setVisibility(View.GONE);
			displayName = contact.getLastName();
		}

		// position is fixed at bind time and indexes the stored list in removeAt;
		// notifyDataSetChanged there rebinds every row, refreshing these positions.
		holder.unblockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeAt(position);
			}
		});


		if((contact.isFavorite() || contact.isBlocked())) {
			if(contact.isFavorite()) {
				holder.avatar.setImageResource(R.drawable.icn_number_begins_with);
			} else if(contact.isBlocked()) {
				holder.avatar.setImageResource(R.drawable.icn_number_contains);
			}
			// Only the icon rows get a border; photo and tile rows set it to 0.
			holder.avatar.setBorderWidth(1);
		} else {
			if (contact.getPhoneNumber() != null && !contact.getPhoneNumber().equals("")) {
				holder.avatar.setBorderWidth(0);
				// Copied into a final local so the Picasso callback can read it.
				final String fallbackName = displayName;
				// onError() draws a fallback tile from the display name; onSuccess() does nothing.
				Picasso.with(context).load(contact.getPhoneNumber())
						.into(holder.avatar, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError() {
								try {

									if (fallbackName != null) {
										String[] parts = fallbackName.split(" ");
										loadAvatar(parts, position, holder);
									} else {
										holder.avatar.setImageResource(R.drawable.ic_user_default_white);
									}
								} catch (Exception e) {
									holder.avatar.setImageResource(R.drawable.ic_user_default_white);
								}

							}
						});

			} else {
				try {
					if (displayName != null) {
						String[] parts = displayName.split(" ");
						loadAvatar(parts, position, holder);
					} else {
						holder.avatar.setImageResource(R.drawable.ic_user_default_white);
					}
				} catch (Exception e) {
					holder.avatar.setImageResource(R.drawable.ic_user_default_white);
				}
				holder.avatar.setBorderWidth(0);
			}
		}
	}

	/**
	 * Builds the avatar from the words of the display name: "Jane Doe" gives the tile "JD" and
	 * "Jane" gives "J". A first word starting with a digit or "+", such as "+1555", gets an image
	 * tile instead of letters. Each tile call receives the row position as a string. An empty
	 * array, or any exception, falls back to the default icon.
	 */
	private void loadAvatar(String[] parts, int position, BlockListHolder holder) {
		if(parts.length>0) {
			try{
				if (parts[0].length() > 0) {
					char ch = parts[0].charAt(0);
					if (('0' <= ch && ch <= '9') || (ch=='+')) {
						try {
							// set generic photo placeholder on contact's image pane
							Bitmap image = letterTileGenerator.drawImageTile("" + position, tileSize, tileSize);
							holder.avatar.setImageBitmap(image);

						} catch (Exception e) {
							e.printStackTrace();
							holder.avatar.setImageResource(R.drawable.ic_user_default_white);
						}
					} else {

						LetterTileProvider tileProvider = new LetterTileProvider(context);
						Bitmap image;
						if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
							image = tileProvider.drawLetterTile(String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0)), String.valueOf(position), tileSize, tileSize);
						} else if (parts[0] != null && parts[0].length() > 0) {
							image = tileProvider.drawLetterTile(String.valueOf(parts[0].charAt(0)), String.valueOf(position), tileSize, tileSize);
						} else if (parts[1] != null && parts[1].length() > 0) {
							parts[1].replaceAll(" ", "");
							image = tileProvider.drawLetterTile(String.valueOf(parts[1].charAt(0)), String.valueOf(position), tileSize, tileSize);
						} else {
							image = tileProvider.drawLetterTile("##", String.valueOf(position), tileSize, tileSize);
						}

						holder.avatar.setImageBitmap(image);
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
				holder.avatar.setImageResource(R.drawable.ic_user_default_white);
			}
		}else {
			holder.avatar.setImageResource(R.drawable.ic_user_default_white);
		}
	}


	/**
	 * Works on the stored JSON, not on items. An empty or unreadable store yields an empty list,
	 * from which remove(position) throws IndexOutOfBoundsException.
	 */
	public void removeAt(int position) {
		ArrayList<PhoneContact> mBlockedList = null;
		try{
			if(!PreferenceManager.getBlockedContacts().equals("")){
				mBlockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);

			}
			else{
				mBlockedList = new ArrayList<>();
			}
		}
		catch (Exception e){
			mBlockedList = new ArrayList<>();
		}

		mBlockedList.remove(position);

		if (mBlockedList.size() >= 0) {
			// The shortened list is written back as JSON before the view is refreshed.
			PreferenceManager.setBlockedContacts(new Gson().toJson(mBlockedList));
		}
		// items is refilled in place from the saved list, so the adapter keeps showing the same
		// list instance it was given.
		items.clear();
		items.addAll(mBlockedList);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Holds the views of one blocklist_select_item row, found once when the row is inflated.
	 */
	class BlockListHolder extends RecyclerView.ViewHolder
	{
		private RoundedImageView avatar;

		private TextView numberText;
		private TextView nameText;

		private TextView unblockButton;


		public BlockListHolder(View view)
		{
			super(view);

			this.avatar = (RoundedImageView) view.findViewById(R.id.ivProfile);

			this.numberText = (TextView) view.findViewById(R.id.txt_number);
			this.nameText = (TextView) view.findViewById(R.id.txt_name);

			// The unblock control is a TextView with a click listener, not a Button.
			this.unblockButton = (TextView) view.findViewById(R.id.unblock);

		}
	}
}
