/*
 * Shows an image with a progress spinner beside it, and swaps the spinner for the image once a
 * drawable is ready. The drawable either comes from a URL, downloaded on a background thread, or
 * is passed in. Both paths end in a message to imageLoadedHandler, which updates the views. A
 * downloaded drawable is kept in _thumbDrawable, so a later setImageLocalDrawable call reuses it
 * instead of downloading again. instantiate creates _image and _spinner, and the other methods
 * expect both to exist.
 */
package com.vallerel.pivot.mogapgp.customcontrols;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.vallerel.pivot.mogapgp.R;
import com.vallerel.pivot.mogapgp.core.GameDetails;
import com.vallerel.pivot.mogapgp.utils.ImageDownloader;
import com.vallerel.pivot.mogapgp.utils.Logger;

import java.io.IOException;
import java.net.MalformedURLException;

public class LoaderImageView extends LinearLayout {

	private Context _context = null;
	private Drawable _thumbDrawable = null;
	private ProgressBar _spinner = null;
	private ImageView _image = null;
	private String _imageUrl = null;
	/**
	 * Default icon edge in dp, which getscale converts to pixels when no attributes are given.
	 */
	private static final int DEFAULT_SIZE = 70;
	/**
	 * Message codes for imageLoadedHandler; FAILED carries no drawable.
	 */
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;

	public LoaderImageView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		instantiate(context, attrSet);
	}

	public LoaderImageView(Context context, Drawable drawable) {
		super(context);
		this._thumbDrawable = drawable;
		instantiate(context, null);
	}

	public LoaderImageView(Context context, String imageUrl) {
		super(context);
		_imageUrl = imageUrl;
		instantiate(context, null);
	}

	/**
	 * The listener goes on the inner image, not on this layout, so only taps on the image count as
	 * clicks.
	 */
	public void setClickListener(OnClickListener listener) {
		_image.setTag("LoaderImageView");
		_image.setClickable(true);
		_image.setOnClickListener(listener);
	}

	/**
	 * Converts dp to pixels by screen density, truncating the result: 70 dp at density 1.5 gives
	 * 105 px.
	 */
	private int getscale(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density);

	}

	/**
	 * common instantiation code
	 *
	 * @param context
	 */
	private void instantiate(Context context, AttributeSet attrset) {

		this._context = context;

		int height = getscale(DEFAULT_SIZE);
		int width = getscale(DEFAULT_SIZE);
		// When built from XML, the "size" attribute picks an icon-size resource by name. Any other
		// value, or none, falls back to 45 dp.
		if (attrset != null) {

			String widthHeight = attrset.getAttributeValue(null, "size");
			int size = 45;

			if (widthHeight != null && widthHeight.contains("gamelist_iconsize")) {
				size = this.getResources().getInteger(R.integer.gamelist_iconsize);
			} else if (widthHeight != null && widthHeight.contains("gamedetails_iconsize")) {
				size = this.getResources().getInteger(R.integer.gamedetails_iconsize);
			}

			height = getscale(size);
			width = getscale(size);
		}

		try {
			LayoutParams imgLayoutParams = new LayoutParams(width, height);

			_image = new ImageView(_context, attrset);
			_image.setId(R.id.COL1_ID);
			_image.setLayoutParams(imgLayoutParams);
			_spinner = new ProgressBar(_context, attrset);
			_spinner.setId(R.id.COL2_ID);
			addView(_spinner);
			addView(_image);

			// Only the URL constructor sets _imageUrl before this point, so only that constructor
			// starts a download here. setImageLocalDrawable then posts any drawable given to the
			// Drawable constructor.
			if (_imageUrl != null) {
				setImageDrawable(_imageUrl, null);
			}
			setImageLocalDrawable();

		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.writeException("LoaderImageView instantiate", ex);
			Logger.write(Logger.LogLevel.ERR, "Exception in :: " + ex.toString());
		}
	}

	public void setImageDrawable(String imageUrl, GameDetails detailsObj) {
		this._imageUrl = imageUrl;
		// A null or empty URL returns before touching the views, so the spinner and image stay as
		// they were.
		if (_imageUrl == null || _imageUrl.length() == 0) {
			return;
		}
		_spinner.setVisibility(ProgressBar.VISIBLE);
		_image.setVisibility(ImageView.GONE);

		// Each call starts its own thread, and the result reaches the views through
		// imageLoadedHandler.
		new ImageLoaderThread(detailsObj, _imageUrl).start();
	}
	
	public void setImageDrawable(Drawable drawable) {
		// Goes through the handler instead of setting the view directly as setImage does, so the
		// update runs on the handler's thread.
		Message message = imageLoadedHandler.obtainMessage(COMPLETE,drawable);
		imageLoadedHandler.sendMessage(message);
	}

	/**
	 * Built without a Looper, so it binds to the looper of the thread that creates this view.
	 * Messages sent from ImageLoaderThread are handled on that thread.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case FAILED:
				// A failed download shows the placeholder icon, as an empty one does, through
				// the COMPLETE case below.
				msg.obj = getResources().getDrawable(R.drawable.games_no_icon);
			case COMPLETE:
				_image.setImageDrawable((Drawable) msg.obj);
				_image.setVisibility(ImageView.VISIBLE);
				_spinner.setVisibility(ProgressBar.GONE);
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	public void setImage(Drawable drawable) {
		_spinner.setVisibility(ProgressBar.GONE);
		_image.setImageDrawable(drawable);
		_image.setVisibility(ImageView.VISIBLE);
	}
	
	public void setBorder() {
		_image.setBackgroundColor(_context.getResources().getColor(R.color.orange));
		_image.setPadding(2, 2, 2, 2);
	}

	private final class ImageLoaderThread extends Thread {

		private GameDetails detailObj = null;
		private String imageUrl = "";

		public ImageLoaderThread(GameDetails gameDetailsObj, String imageUrl) {
			this.detailObj = gameDetailsObj;
			this.imageUrl = imageUrl;
		}

		@Override
		public void run() {

			try {

				Drawable drawable = getDrawableFromUrl(imageUrl);
				// A null download result falls back to the placeholder. If loading the placeholder
				// also fails, a null drawable is still posted as COMPLETE.
				if (drawable == null) {
					try {
						drawable = LoaderImageView.this.getResources().getDrawable(
								R.drawable.games_no_icon);
					} catch (Exception ex) {
					}
				}
				if (detailObj != null) {
					// Also stores the result on the game details object, before the views are
					// updated.
					detailObj.setDrawable(drawable);
				}
				Message message = imageLoadedHandler.obtainMessage(COMPLETE,drawable);
				imageLoadedHandler.sendMessage(message);
			} catch (MalformedURLException e) {
				// Download errors post FAILED, which shows the placeholder; detailObj is not
				// updated in this case.
				imageLoadedHandler.sendEmptyMessage(FAILED);
			} catch (IOException e) {
				imageLoadedHandler.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * Draws the view and deflates the loading spinner
	 */
	public void setImageLocalDrawable() {
		if (this._thumbDrawable != null) {
			setImageDrawable(_thumbDrawable);
		}
	}

	/**
	 * Draws the view and deflates the loading spinner
	 */
	public void setImageLocalDrawable(String imageUrl) {
		if (this._thumbDrawable != null) {
			setImageDrawable(_thumbDrawable);
		} else {
			setImageDrawable(imageUrl, null);
		}
	}

	private Drawable getDrawableFromUrl(String imgUrl)
			throws IOException, MalformedURLException {

		// Cleared first, so a download that throws leaves no earlier drawable behind.
		this._thumbDrawable = null;
		_thumbDrawable = ImageDownloader.downloadImage_Synchronous(imgUrl);
		return _thumbDrawable;
	}

	/**
	 * Detaches callbacks from the drawables of this layout, the image and the spinner. It also
	 * drops the kept drawable, so setImageLocalDrawable no longer reuses it.
	 */
	public void recycle() {
		Drawable d = null;
		d = getBackground();
		if (d != null) {
			d.setCallback(null);
		}
		d = _image.getBackground();
		if (d != null) {
			d.setCallback(null);
		}
		d = _image.getDrawable();
		if (d != null) {
			d.setCallback(null);
		}

		if (_thumbDrawable != null) {

			((BitmapDrawable) _thumbDrawable).getBitmap();
		}
		if (_thumbDrawable != null) {
			_thumbDrawable.setCallback(null);
			_thumbDrawable = null;
		}

		d = _spinner.getBackground();
		if (d != null) {
			d.setCallback(null);
		}
		d = _spinner.getIndeterminateDrawable();
		if (d != null) {
			d.setCallback(null);
		}
	}
}
