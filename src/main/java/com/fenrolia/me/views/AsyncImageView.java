/*
 * An image view that shows a picture from a remote URL in stages: an optional placeholder
 * resource, then a memory cache keyed by a local file path, then that file on disk, and only then
 * a download queued on HTTPQueue. The download thread reports back through _handler, which either
 * sets the bitmap directly or decodes the saved file via setFromLocal. Decoding runs on a
 * background worker that downsamples the image, can round its corners and can fall back to drawn
 * initials; it then fills the cache and posts the result to the UI thread. Setters such as
 * setRemoteURI, setDrawInitials and setSampleSize must be called before loadImage, which reads
 * them.
 */
package com.fenrolia.me.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenrolia.me.R;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.ui.DrawableCache;
import com.fenrolia.me.ui.UiUtils;
import com.fenrolia.me.ui.asyncimageview.HTTPQueue;
import com.fenrolia.me.ui.asyncimageview.ImageHTTPThread;

import java.io.File;

public class AsyncImageView extends ImageView {

	/**
	 * Fired with the decoded bitmap: from the worker thread after a file decode, or from the
	 * loadImage caller on a memory-cache hit.
	 */
	public interface IImageReady {
		void onImageReady(Bitmap bitmap);
	}

	/**
	 * Message codes for _handler: BITMAP_ARRIVED carries a Bitmap in obj, LOAD_DRAWBALE is
	 * ignored, and any other code triggers a decode of _local.
	 */
	protected final int BITMAP_ARRIVED = 123;
	protected final int LOAD_DRAWBALE = 321;
	private String _remote;
	private String _local;
	private IImageReady _listener;
	private Handler _handler;
	private boolean _useOriginalSize;
	private ImageHTTPThread _thread;
	private Thread _worker;
	private ProgressBar _progressBar;
	/**
	 * -1 means no placeholder is shown before loading.
	 */
	private int _defaultImageRes = -1;
	private boolean _isRoundedCorner = false;
	private DrawableCache _cache;
	/**
	 * Target size in pixels passed to calculateInSampleSize when _useOriginalSize is false.
	 */
	private int _sampleSize;
	private boolean _drawInitials;
	private String _initials;
	private int _initialsBGColor;
	private int _initialsTextColor;

	public AsyncImageView(Context context) {
		super(context);

		// The Handler binds to the constructing thread's looper, so messages from the download
		// thread are handled on that thread.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == BITMAP_ARRIVED) {
					setImageBitmap((Bitmap) msg.obj);
				}
				else if (msg.what != LOAD_DRAWBALE) {
					setFromLocal();
				}
			}
		};
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Same dispatch as the single-argument constructor; the two-argument constructor also ends
		// up here.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == BITMAP_ARRIVED) {
					setImageBitmap((Bitmap) msg.obj);
				}
				else if (msg.what != LOAD_DRAWBALE) {
					setFromLocal();
				}
			}
		};
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setImageReadyListener(IImageReady listener) {
		_listener = listener;
	}

	public void setLocalURI(String local) {
		_local = local;
	}

	public void setIDrawableCache(DrawableCache cache) {
		_cache = cache;
	}

	public void setDefualImageRes(int defaultImageRes) {
		_defaultImageRes = defaultImageRes;
	}

	public boolean isRoundedCorner() {
		return _isRoundedCorner;
	}

	public void setRoundedCorner(boolean isRoundedCorner) {
		_isRoundedCorner = isRoundedCorner;
	}

	public void setSampleSize(int sampleSize) {
		_sampleSize = sampleSize;
	}

	/**
	 * Keeps the uppercased first letter of each non-empty name, e.g. "alpha" and "beta" give "AB";
	 * a null or empty first name leaves the earlier initials state unchanged.
	 */
	public void setDrawInitials(String firstName, String lastName) {
		if ((firstName != null) && !"".equals(firstName)) {
			_drawInitials = true;
			_initials = "" + firstName.charAt(0);
			if ((lastName != null) && !"".equals(lastName)) {
				_initials += lastName.charAt(0);
			}
			_initials = _initials.toUpperCase();
		}
	}

	public void setDrawInitialsWithColor(String firstName, String lastName, int bgColor,
									  int textColor) {
		setDrawInitials(firstName, lastName);
		_initialsTextColor = textColor;
		_initialsBGColor = bgColor;
	}

	public void setRemoteURI(String remote) {
		// Only values starting with "http" replace _remote; anything else, including null, keeps
		// the previous value, unlike setForceRemoteURI.
		if ((remote != null) && remote.startsWith("http")) {
			_remote = remote;
		}
	}

	public void setForceRemoteURI(String remote) {
		_remote = remote;
	}

	public String getRemoteURI() {
		return _remote;
	}

	public void loadImage() {
		if (_defaultImageRes != -1) {
			setImageDrawable(getResources().getDrawable(_defaultImageRes));
		}

		if (_remote != null) {

			// The disk path, which also serves as the memory-cache key, is built from the URL's
			// hashCode, so the same URL maps to the same file.
			_local = getContext().getCacheDir() + "/images/"
					+ _remote.hashCode() + ".png";

			if (_cache != null) {
				Drawable drawable = _cache.getDrawableFromMemCache(_local);
				if (drawable != null) {

					if (_progressBar != null) {
						_progressBar.setVisibility(View.GONE);
					}

					setImageDrawable(drawable);
					postInvalidate();
					if (_listener != null) {
						_listener.onImageReady(((BitmapDrawable) drawable)
								.getBitmap());
					}
					return;
				}
			}

			File file = new File(_local);
			// A file of 144 bytes or less counts as absent and is downloaded again.
			if (file.exists() && file.length() > 144) {
				setFromLocal();
			} else {

				if (_progressBar != null) {
					_progressBar.setVisibility(View.VISIBLE);
				}

				// The images directory may not exist yet, and the download thread writes into it.
				file.getParentFile().mkdirs();

				queue();
			}
		}
	}

	/**
	 * When the view is collected, a download still held in _thread is taken off the shared queue.
	 */
	public void finalize() {
		if (_thread != null) {
			HTTPQueue.getInstance().dequeue(_thread);
		}
	}

	private void queue() {
		// At most one download per view is queued; setFromLocal clears _thread so a later
		// loadImage can queue again.
		if (_thread == null) {
			_thread = new ImageHTTPThread(_remote, _local, _handler);
			HTTPQueue.getInstance().enqueue(_thread, 1);

		}
	}

	private void setFromLocal() {

		if (_progressBar != null) {
			_progressBar.setVisibility(View.GONE);
		}

		_thread = null;

		// Interrupting the previous worker makes its remaining interrupt checks skip decoding,
		// caching and posting.
		if (_worker != null) {
			_worker.interrupt();
		}

		_worker = new Thread(new Runnable() {
			private BitmapDrawable drawable = null;
			// Captures the path at start so the result can be matched against _local when it
			// reaches the UI thread.
			private final String local = _local;

			@Override
			public void run() {
				try {
					createBitmap();
				} catch (Exception e) {
					Log.e(getClass().getName(),"Loacl path = " + _local + ", " + e.getMessage(), e);
					e.printStackTrace();
				}

				if (drawable != null) {
					setSelectedImage();
				} else if (_drawInitials) {
					drawable = createInitialsDrawable();
					setSelectedImage();
				}
			}

			// Runs on the worker, and getContext must be an Activity because the result is posted
			// with runOnUiThread.
			private void setSelectedImage() {
				if (drawable != null
						&& !(Thread.currentThread().isInterrupted())) {

					if (_cache != null) {
						// Drawables with no size, such as one wrapping a failed decode, are kept
						// out of the cache.
						if ((drawable.getIntrinsicHeight() > 0) && (drawable.getIntrinsicWidth() > 0)) {
							_cache.addDrawableToMemoryCache(local, drawable);
						}
					}

					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Drops the result if the view was pointed at another path in the
							// meantime.
							if ((local == null ? _local == null : local.equals(_local))
									&& (drawable.getIntrinsicHeight() > 0) && (drawable.getIntrinsicWidth() > 0)) {
								setImageDrawable(drawable);
								invalidate();
							}
						}
					});
				}
			}

			private void createBitmap() {
				if (!Thread.currentThread().isInterrupted()) {
					BitmapFactory.Options options = new BitmapFactory.Options();

					if (!_useOriginalSize) {
						// This first pass only reads the dimensions into outWidth and outHeight,
						// without allocating pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(local, options);

						options.inSampleSize = calculateInSampleSize(options,
								_sampleSize);
						options.inJustDecodeBounds = false;
					}

					// When _useOriginalSize is true the options are left untouched, so the
					// full-size bitmap is decoded.
					Bitmap bitmap = BitmapFactory.decodeFile(local, options);

					if (_isRoundedCorner) {
						drawable = new BitmapDrawable(getResources(),
								UiUtils.getRoundedCornerBitmap(bitmap));
					} else {
						drawable = new BitmapDrawable(getResources(), bitmap);
					}

					if ((drawable == null || drawable.getIntrinsicHeight() <= 0 || drawable.getIntrinsicWidth() <= 0) && _drawInitials) {
						drawable = createInitialsDrawable();
					}

					// Called on the worker thread, even when the decode produced null.
					if (_listener != null) {
						_listener.onImageReady(bitmap);
					}
				}
			}
		});

		_worker.start();
	}

	private int calculateInSampleSize(BitmapFactory.Options options,
									  int actSize) {
		// The interrupt flag stays set. The 8 keeps an abandoned decode small.
		if (Thread.currentThread().isInterrupted()) {
			return 8;
		}

		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Doubles the factor until both halved dimensions drop below actSize: 1000x800 with
		// actSize 200 goes to 500x400, then 250x200, then 125 and 100 are both under 200, so 4 is
		// returned and the decode is 250x200.
		while (true) {
			if ((width / 2 < actSize) && (height / 2 < actSize)) {
				break;
			}

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			inSampleSize *= 2;
			width /= 2;
			height /= 2;
		}

		return inSampleSize;
	}

	public void setProgressBar(ProgressBar prgBar) {
		_progressBar = prgBar;
	}

	public ProgressBar getProgressBar() {
		return _progressBar;
	}

	public boolean isUseOriginalSize() {
		return _useOriginalSize;
	}

	public void setUseOriginalSize(boolean useOriginalSize) {
		_useOriginalSize = useOriginalSize;
	}

	@Override
	public void setImageURI(Uri uri) {

		// Paths that exist on disk go through the async decode with downsampling and initials;
		// other URIs use ImageView's own loading.
		if (new File(uri.getPath()).exists()) {
			_local = uri.getPath();
			setFromLocal();
		} else {
			super.setImageURI(uri);
		}
	}

	private BitmapDrawable createInitialsDrawable() {

		// Needs a laid-out view; before layout getWidth is 0 and null is returned.
		if ((_initials != null) && !_initials.isEmpty()
				&& !(Thread.currentThread().isInterrupted()) && (getWidth() != 0)) {

			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);

			canvas.drawColor((_initialsBGColor == 0) ? getResources().getColor(
					R.color.fenrolia_orange) : _initialsBGColor);
			Paint paint = new Paint();

			paint.setTextSize(UiUtils.getPxValue(14));
			paint.setTypeface(AppManager.getInstance().getTypeFaceLight());
			paint.setColor(_initialsTextColor == 0 ? Color.WHITE
					: _initialsTextColor);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);

			Rect bounds = new Rect();
			paint.getTextBounds(_initials, 0, _initials.length(), bounds);

			// With CENTER alignment x is the middle, and the baseline sits half the text height
			// below the vertical middle so the letters appear centered.
			canvas.drawText(_initials, 0, _initials.length(), getWidth() / 2,
					getHeight() / 2
					+ (bounds.bottom - bounds.top) / 2, paint);

			Bitmap rimage = bitmap;
			if (isRoundedCorner()) {
				rimage = UiUtils.getRoundedCornerBitmap(bitmap);
			}
			return new BitmapDrawable(getResources(), rimage);
		}
		return null;
	}
}
