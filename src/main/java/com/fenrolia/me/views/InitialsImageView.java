/*
 * Builds an initials image for the view. setInitials or drawInitialsWithColor store up to two
 * upper-case letters and the colours. draw then looks up a cached drawable by a key built from
 * them and otherwise renders one on a worker thread. The worker stores the finished image in the
 * cache and hands it to the UI thread through the hosting Activity. Until the view is laid out,
 * setSize supplies the width and height used for both the bitmap and the key.
 */
package com.fenrolia.me.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;

/**
 * Draws up to two initials on a coloured square, rendered off the UI thread and cached by the
 * initials text, colours, size and rounding.
 */
public class InitialsImageView extends ImageView {
	/**
	 * Fallback edge length used while getWidth or getHeight returns 0.
	 */
	private int _pxValue;
	private DrawableCache _cache;
	private String _initials;
	private boolean _drawInitials;
	private Thread _worker;
	private boolean _isRoundedCorner = false;
	private int _initialsTextColor;
	private int _initialsBGColor;

	public InitialsImageView(Context context) {
		super(context);
	
	}

	public InitialsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}

	public InitialsImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public void setIDrawableCache(DrawableCache cache) {
		_cache = cache;
	}

	public boolean isRoundedCorner() {
		return _isRoundedCorner;
	}

	public void setRoundedCorner(boolean roundedCorner) {
		_isRoundedCorner = roundedCorner;
	}
	
	/**
	 * A null or empty first name returns early, keeping any earlier initials and flag. E.g. "ann"
	 * and "lee" give "AL", and a missing last name gives one letter.
	 */
	public void setInitials(String firstName, String lastName)
	{
		if (firstName == null || "".equals(firstName)) {
			return;			
		}
		
		_drawInitials = true;

		_initials =  firstName.charAt(0)+"";
		
		if (lastName != null && !"".equals(lastName)) {
			_initials = _initials + lastName.charAt(0);
		}
		
		_initials = _initials.toUpperCase();
	}
	
	/**
	 * A colour of 0 falls back to fenrolia_orange or white when drawing, so 0 cannot be chosen as a
	 * colour.
	 */
	public void drawInitialsWithColor(String firstName,String lastName,int bgColor,int textColor){
		setInitials(firstName, lastName);
		_initialsTextColor = textColor;
		_initialsBGColor = bgColor;
		}
	
	public void draw()
	{
		// Try the memory cache first
		if (_cache != null) {
			// The key combines the initials with the colours, size and rounding, so only views
			// that would draw the same image share one drawable.
			final Drawable drawable = _cache
					.getDrawableFromMemCache(getCacheKey());

			if (drawable != null) {
				setImageDrawable(drawable);
				postInvalidate();
				return;
			}
		}

		// Otherwise render the initials on a worker thread

		setFromLocal();

	}
	private void setFromLocal() {
		// An interrupted previous worker drops its result if it hasn't yet passed the check in
		// setSelectedImage.
		if (_worker != null) {
			_worker.interrupt();
		}

		_worker = new Thread(new Runnable() {
			BitmapDrawable drawable = null;

			@Override
			public void run() {

				// If setInitials never stored initials, the worker does nothing and the image
				// stays as it was.
				if (_drawInitials) {
					drawable = createInitialsDrawable();
					setSelectedImage();

				}
			}

			private void setSelectedImage() {
				// A superseded worker stops here, so its render neither enters the cache nor
				// replaces the image.
				if (drawable == null || Thread.currentThread().isInterrupted())
					return;

				// Only bitmaps with a non-zero size are cached.
				if (_cache != null && drawable.getIntrinsicHeight() >0  && drawable.getIntrinsicWidth() > 0) {
					_cache.addDrawableToMemoryCache(getCacheKey(),
							drawable);
				}
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The hand-off above needs the context to be an Activity. The size
							// check is repeated on the UI thread before the image is set.
							if (drawable.getIntrinsicHeight() >0  && drawable.getIntrinsicWidth() > 0) {
								setImageDrawable(drawable);
								invalidate();
							}
						}
					});


			}
		});

		_worker.start();
	}
	
	private BitmapDrawable createInitialsDrawable()
	{
		
		if (_initials == null || _initials.isEmpty() || Thread.currentThread().isInterrupted()) {
			return null;
		}
		
		// The bitmap uses the laid-out size, or _pxValue for either side that is still 0.
		Bitmap bitMap = Bitmap.createBitmap((getWidth() == 0 ? _pxValue : getWidth()), (getHeight() == 0 ? _pxValue : getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitMap);

        // A colour of 0 means unset: the background falls back to fenrolia_orange and the text to
        // white.
        canvas.drawColor(_initialsBGColor ==0 ? getResources().getColor(R.color.fenrolia_orange) : _initialsBGColor);

		Paint paint = new Paint();
		paint.setTextSize(UiUtils.getPxValue(15));
		
		paint.setTypeface(AppManager.getInstance().getTypeFaceLight());
		
		paint.setColor(_initialsTextColor == 0 ? Color.WHITE : _initialsTextColor);
	    paint.setTextAlign(Paint.Align.CENTER);
	    paint.setAntiAlias(true);

	    Rect txtRect = new Rect();
	    paint.getTextBounds(_initials, 0, _initials.length(), txtRect);

	    int xPos = (0 + ((getWidth() == 0 ? _pxValue : getWidth()) / 2));
	    // CENTER alignment at xPos centres the text horizontally. yPos adds half the height of the
	    // text bounds to the centre, e.g. a 48 px view with 14 px tall glyphs gives a baseline of
	    // 24 + 7 = 31.
	    int yPos = (0 + ((getHeight() == 0 ? _pxValue : getHeight()) / 2)) + ((txtRect.bottom - txtRect.top)/2);

	    canvas.drawText(_initials, 0, _initials.length(), xPos, yPos, paint);


		Bitmap finalBitmap = _isRoundedCorner ? UiUtils.getRoundedCornerBitmap(bitMap) : bitMap; 
		BitmapDrawable drawable = new BitmapDrawable(getResources(), finalBitmap);

		
		
		
		return drawable;
	}

	public void setSize(int length) {
		_pxValue	=length;
		
	}

	/**
	 * E.g. "JD", both colours 0, a 48 px size and square corners give "JD|0|0|48x48|false".
	 */
	private String getCacheKey() {
		int width = getWidth() == 0 ? _pxValue : getWidth();
		int height = getHeight() == 0 ? _pxValue : getHeight();
		return _initials + "|" + _initialsBGColor + "|" + _initialsTextColor + "|" + width + "x"
				+ height + "|" + _isRoundedCorner;
	}

	
}
