/*
 * Shows call-log contacts as a searchable, multi-select list. items is the caller's list and is
 * what the RecyclerView shows; the constructor copies it into allItems, and filter() clears and
 * refills items from that copy. Selection flags live in selected, indexed by position in allItems,
 * and each toggle updates selectedCount, the "N selected" label and whether the floating button
 * shows. Names come from email, then the searched-contacts JSON keyed by address, then lastName,
 * then the address; avatars load through Glide with a letter-tile fallback.
 */
package com.midedor.track.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.midedor.track.CustomViews.CustomTextView;
import com.midedor.track.CustomViews.LetterTileProvider;
import com.midedor.track.CustomViews.RoundedImageView;
import com.midedor.track.Model.PhoneContact;
import com.midedor.track.R;
import com.midedor.track.Utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogAdapter extends RecyclerView.Adapter
{
	private Context context;
	private TextView selectedLabel;
	private FloatingActionButton fab;
	private ArrayList<PhoneContact> items;
	private ArrayList<PhoneContact> allItems;
	/**
	 * Read once in the constructor; keys are contact addresses, and values are objects with "name"
	 * and an optional "image".
	 */
	private JSONObject contactsJson;
	private final LetterTileProvider tileGenerator;
	private final int tileSize;
	/**
	 * Counts flags turned on through toggleSelection; it never goes below 0.
	 */
	private int selectedCount = 0;
	/**
	 * Indexed like allItems, the initial list, so a flag stays with its contact when filter()
	 * changes items.
	 */
	public boolean[] selected;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		return this.createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
		this.bindItem((CallLogHolder) holder, position);
	}

	public CallLogAdapter(Context context, ArrayList<PhoneContact> items, TextView selectedLabel, FloatingActionButton fab)
	{
		this.context = context;
		this.items = items;
		this.selectedLabel=selectedLabel;
		this.fab=fab;
		this.contactsJson = PreferenceManager.getSearchedContacts();
		allItems=new ArrayList<>();
		allItems.addAll(items);
		// Sized from the initial list; all flags start false.
		selected=new boolean[items.size()];
		tileGenerator = new LetterTileProvider(context);
		tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

	}

	public CallLogHolder createHolder(final ViewGroup parent, int viewType)
	{
		View convertView = LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item, parent, false);

		CallLogHolder holder = new CallLogHolder(convertView);
		return holder;
	}

	public void bindItem(final CallLogHolder holder, final int position)
	{
		final PhoneContact contact = items.get(position);

		String name = "";
		// Set only from the cached search result, and used only when the contact has no photo of
		// its own.
		String image="";
		// Name priority: own field, then cached search result, then stored name, then the raw address
		if(contact.getEmail() != null && !contact.getEmail().equalsIgnoreCase("")) {
			name = contact.getEmail();
		} else if(contactsJson.has(contact.getAddress())) {
			try {
				// An entry without "name" throws, and the catch then uses lastName or the address.
				// An entry without "image" leaves image empty.
				name = contactsJson.getJSONObject(contact.getAddress()).getString("name");
				image = contactsJson.getJSONObject(contact.getAddress()).optString("image");
			} catch (JSONException e) {
				e.printStackTrace();
				if (contact.getLastName() != null && !contact.getLastName().equalsIgnoreCase("")) {
					name = contact.getLastName();
				} else {
					name = contact.getAddress();
				}
			}
		} else if(contact.getLastName() != null && !contact.getLastName().equalsIgnoreCase("")) {
			name = contact.getLastName();
		} else{
			name = contact.getAddress();
		}


		holder.nameText.setText(name);
		// indexOf finds the first contact in allItems equal to this one, so the flag follows the
		// contact whatever filter shows; contacts equal under equals() share one flag.
		if(selected[allItems.indexOf(contact)]) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// A load still running for the row this holder showed before would land on this one.
		Glide.with(context).clear(holder.avatarLoad);
		// Clears what the view itself was loading, such as a letter tile that loadAvatar sent
		// through into() for the previous row.
		Glide.with(context).clear(holder.avatar);
		// The own photo (phoneNumber) is loaded when there is one, else the cached search image.
		if ((contact.getPhoneNumber() != null && !contact.getPhoneNumber().equals("")) || (image != null && image.length() > 0)) {
			String urlStr = "";
			// The outer check guarantees that phoneNumber or image is non-empty, so whichever
			// branch runs, urlStr is never empty.
			if((contact.getPhoneNumber() != null && contact.getPhoneNumber().length()>0) || image==null || image.length() ==0){
				urlStr = contact.getPhoneNumber();
			} else {
				urlStr = image;
			}
			final String fallbackName = name;
			// submit() sends the result to a FutureTarget, not to the view, so the listener sets
			// the drawable itself; the handle is kept so the next bind can clear it.
			holder.avatarLoad = Glide.with(context).load(urlStr)
					.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							try {

								if (fallbackName != null) {
									String[] parts = fallbackName.split(" ");
									loadAvatar(parts, position, holder);
								} else {
									holder.avatar.setImageResource(R.drawable.ic_user_default_white);
								}
							} catch (Exception exc) {
								holder.avatar.setImageResource(R.drawable.ic_user_default_white);
							}
							// Returning false lets Glide still pass the failure on to the target.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							holder.avatar.setImageDrawable(resource);
							// Returning false keeps Glide's normal delivery to the target as well.
							return false;
						}
					}).submit();

		} else {
			try {
				if (name != null) {
					String[] parts = name.split(" ");
					loadAvatar(parts, position, holder);
				} else {
					holder.avatar.setImageResource(R.drawable.ic_user_default_white);
				}
			} catch (Exception e) {
				holder.avatar.setImageResource(R.drawable.ic_user_default_white);
			}
		}

		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the checkbox and the whole row toggle the same flag.
				toggleSelection(position, holder);
			}
		});
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelection(position, holder);
			}
		});
	}

	/**
	 * Maps the shown position back to allItems before flipping the flag. Example: with two flags
	 * set, deselecting one leaves selectedCount at 1, the label "1 selected" and the button
	 * visible; deselecting the last one makes it 0 and hides the button.
	 */
	private void toggleSelection(int position, CallLogHolder holder) {
		int index = allItems.indexOf(items.get(position));
		selected[index]=!selected[index];
		if(selected[index]) {
			selectedCount++;
		} else {
			if(selectedCount>0)
				selectedCount--;
		}

		if(selectedCount > 0) {
			fab.setVisibility(View.VISIBLE);
		} else {
			fab.setVisibility(View.GONE);
		}
		selectedLabel.setText(selectedCount+" "+"selected");

		// Rebinding the row sets the checkbox from the flag, so it matches even after a checkbox
		// click has already toggled it.
		notifyItemChanged(position);
	}

	/**
	 * Same rules as the block list avatar, except that the letter tile is loaded into the view
	 * through Glide and an empty first word gets the default icon.
	 */
	private void loadAvatar(String[] parts, int position, CallLogHolder holder) {
		if(parts.length>0) {
			try{
				if (parts[0].length() > 0) {
					char ch = parts[0].charAt(0);
					if (('0' <= ch && ch <= '9') || (ch=='+')) {
						try {
							// set generic photo placeholder on contact's image pane
							Bitmap image = tileGenerator.drawImageTile("" + position, tileSize, tileSize);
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

						// The tile goes through Glide so Glide tracks it like a photo load, and
						// the clear at the next bind cancels it.
						Glide.with(context).load(image).into(holder.avatar);
					}
				} else {
					holder.avatar.setImageResource(R.drawable.ic_user_default_white);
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
	 * A null text changes nothing. The text is lowercased with the default locale. An empty text
	 * restores every contact; otherwise a contact is kept, once and in allItems order, when its
	 * lastName, email or address contains the text, so "jo" keeps a contact whose lastName is
	 * "John". The name taken from the cached search results is not matched.
	 */
	public void filter(String charText) {
		if(charText != null) {
			charText = charText.toLowerCase(Locale.getDefault());
			items.clear();
			if (charText.length() == 0) {
				items.addAll(allItems);
			}
			else
			{
				for (PhoneContact contact : allItems)
				{
					if (contact.getLastName() != null && contact.getLastName().toLowerCase(Locale.getDefault()).contains(charText)) {
						items.add(contact);
					} else if (contact.getEmail() != null && contact.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
						items.add(contact);
					} else if (contact.getAddress() != null && contact.getAddress().toLowerCase(Locale.getDefault()).contains(charText)) {
						items.add(contact);
					} else if (contact.getEmail() != null && contact.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
						items.add(contact);
					}
				}
			}
			// A full refresh makes every row rebind, giving its click listeners its new position.
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Holds the views of one call_log_for_block_item row.
	 */
	class CallLogHolder extends RecyclerView.ViewHolder
	{
		RoundedImageView avatar;

		CustomTextView nameText;

		/**
		 * The whole row is a click target for toggling, as well as the checkbox.
		 */
		RelativeLayout rootLayout;

		CheckBox checkBox;

		// The avatar load last started for this row.
		FutureTarget<Drawable> avatarLoad;

		public CallLogHolder(View view)
		{
			super(view);

			rootLayout=(RelativeLayout) view.findViewById(R.id.mainLayout);
			avatar = (RoundedImageView) view.findViewById(R.id.ivProfile);

			nameText = (CustomTextView) view.findViewById(R.id.txtNameOrNumber);

			checkBox=(CheckBox)view.findViewById(R.id.chk_contact);

		}
	}
}
