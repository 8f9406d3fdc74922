/*
 * Binds game entries into the columns of a row, one GameDetails per column. On a column's first
 * bind, updateColumnView finds its views and sets the name, genre and publisher. It then picks a
 * price label and arrow from the HID, PAK and purchase flags, loads the icon, and attaches click
 * and touch listeners. Later binds that pass an existing holder only reload the icon. Each
 * position is reported as its own view type.
 */
package com.vallerel.pivot.mogapgp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.customcontrols.LoaderImageView;
import com.vallerel.pivot.mogapgp.ui.main.GamepadMain;
import com.vallerel.pivot.mogapgp.utils.ImageDownloader;
import com.vallerel.pivot.mogapgp.utils.TextFonts;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class GameListAdapter extends CustomAdapter {
	/**
	 * Null until a subclass assigns it; updateColumnView and the click handler both read it.
	 */
	protected ArrayList<GameDetails> _listItems = null;
	protected int _leftMargin = 1;

	public GameListAdapter(Context context, ArrayList<GameDetails> listdata,
			boolean donotSort, int orientation) {
		super(context, listdata, orientation);
	}

	protected void updateColumnView(View linearView, View columnView,
			GameListAdapter.ViewHolder holder, int pos, int index) {
		// If empty put nothing
		if (pos >= _listItems.size()) {
			// INVISIBLE keeps the column's space, so for example pos 5 of a 5-item list shows a
			// blank cell of normal size.
			columnView.setVisibility(View.INVISIBLE);
		} else {
			GameDetails obj = _listItems.get(pos);

			if (holder == null) {
				holder = new GameListAdapter.ViewHolder();
				holder.name = (TextView) columnView.findViewById(R.id.tv_name_id);
				TextFonts.BoldText(holder.name);
				holder.arrowicon = (ImageView) columnView.findViewById(R.id.iv_orange_arrows);
				holder.icon = (LoaderImageView) columnView.findViewById(R.id.iv_icon_id);
				holder.price = (TextView) columnView.findViewById(R.id.tv_price_id);
				TextFonts.NormalText(holder.price);
				holder.publisherName = (TextView) columnView.findViewById(R.id.tv_pname_id);
				TextFonts.NormalText(holder.publisherName);
				holder.genre = (TextView) columnView.findViewById(R.id.tv_genre_id);
				TextFonts.BoldItalicText(holder.genre);
				holder.mogaMode = (ImageView) columnView.findViewById(R.id.iv_moga_mode_id);
				holder.mogaMode.setVisibility(View.GONE);
				// The holder goes on linearView under key index, which View.setTag(int, Object)
				// requires to be a resource id; passing that holder back skips this setup.
				linearView.setTag(index, holder);
				
				if (obj.is_HIDgame()) {
					holder.arrowicon.setImageResource(R.drawable.orange_arrows);
				} else {
					holder.arrowicon.setImageResource(R.drawable.green_arrows);
				}

				// The price label follows the flags. A non-PAK game shows empty text when
				// unpurchased and play when purchased. A PAK game shows play when purchased; when
				// unpurchased it shows download and switches to download_arrows, overriding the
				// HID arrow.
				if (obj.is_PAKGame() == false) {
					if (obj.is_isPurchased() == false) {
						holder.price.setText("");
					} else if (obj.is_IMEgame()) {
						holder.price.setText(_context.getString(R.string.play_text));
					} else {
						holder.price.setText(_context.getString(R.string.play_text));
					}
				} else if (obj.is_isPurchased()) {
					holder.price.setText(_context.getString(R.string.play_text));
				} else {
					holder.price.setText(_context.getString(R.string.download_text));
					holder.arrowicon.setImageResource(R.drawable.download_arrows);
				}

				holder.name.setText(obj.get_name());
				holder.genre.setText(obj.get_genre());
				
				// The icon is taken from the first of these that works: the cached drawable, an
				// http URL loaded by LoaderImageView, get_icon(), an asset named by the URL, and
				// finally games_no_icon if opening or decoding the asset throws.
				Drawable dr = obj.getDrawable();
				if (dr == null) {
					String iconUrl = obj.get_iconUrl();
					
					if ((iconUrl != null) && iconUrl.startsWith("http")) {
						holder.icon.setImageDrawable(obj.get_iconUrl(), obj);
					} else {
						dr = obj.get_icon();
						if(dr == null) {
							try {
								InputStream asset = _context.getResources().getAssets().open(obj.get_iconUrl());
								try {
								Bitmap bm = BitmapFactory.decodeStream(asset);
								holder.icon.setImage(new BitmapDrawable(bm));
								} finally {
									asset.close();
								}
							} catch (Exception e) {
								holder.icon.setImage(_context.getResources()
										.getDrawable(R.drawable.games_no_icon));
							}
						}
						else {
							holder.icon.setImage(obj.get_icon());
						}
					}
				} else {
					holder.icon.setImage(dr);
				}


				if (holder.publisherName != null) {
					holder.publisherName.setText(obj.getPublisherName());
				}

				final int position = pos;
				columnView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Checked again at click time because _listItems may have changed since
						// binding; _context must be a GamepadMain, or the cast throws.
						if (_listItems != null
								&& position < _listItems.size()
								&& _listItems.get(position) != null) {
							((GamepadMain) _context)
									.notifyListItemClick(_listItems
											.get(position));
						}
					}
				});
				columnView.setOnTouchListener(_touchClickListener);
			} else {
				// An existing holder keeps its text and listeners; a null local image leaves the
				// current icon.
				Drawable dr = ImageDownloader.loadImageFromLocal(obj.get_iconUrl());
				if(dr != null) {
					holder.icon.setImage(dr);
				}
			}

			// Runs on every bind. A purchased, incompatible non-PAK game greys out and disables
			// its own cell.
			if (obj.is_PAKGame() == false && obj.is_isPurchased() == true
					&& obj.is_isCompaibleGame() == false) {
				columnView.setBackgroundColor(_context.getResources().getColor(
						R.color.light_gray));
				columnView.setEnabled(false);
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// one view type per row, since each row keeps its own cached view
		return getCount();
	}

	@Override
	public int getItemViewType(int position) {
		// With 5 items, position 3 is type 3 and position 5 is ignored, so one position's view is
		// never handed to another.
		return position >= getCount() ? IGNORE_ITEM_VIEW_TYPE : position;
	}

	public abstract void recycleAll();
	public abstract void setList(ArrayList<GameDetails> list);
	
	public static class ViewHolder {
		TextView name;
		LoaderImageView icon;
		TextView price;
		TextView publisherName;
		TextView genre;
		ImageView mogaMode;
		ImageView arrowicon;
		int position;
	}
}
