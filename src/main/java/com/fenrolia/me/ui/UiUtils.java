/*
 * Static helpers for the app's screens: dp-to-pixel conversion; decoding, sampling, cropping,
 * rounding and blurring bitmaps; picking category artwork and header images; building category,
 * location, address and opening-hours text; and opening profile or detail fragments on a
 * BaseActivity. Most helpers keep lazily filled static state, shared across calls: a dp-to-pixel
 * table, the current user's avatar bitmaps, parallel arrays and a key map of category drawable
 * ids, and a shared DrawableCache. buildCategoriesImages must run before the index-based category
 * lookups. resetAvatar must be called after the user's image changes so the avatar bitmaps are
 * rebuilt on next use.
 */
package com.fenrolia.me.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.Pair;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrolia.me.FenroliaApplication;
import com.fenrolia.me.R;
import com.fenrolia.me.activities.BaseActivity;
import com.fenrolia.me.communication.network.items.ServiceProviderOpeningHours;
import com.fenrolia.me.communication.network.items.server.FenroliaLocation;
import com.fenrolia.me.communication.network.items.server.Broadcast;
import com.fenrolia.me.communication.network.items.server.CategoryFirstLevel;
import com.fenrolia.me.communication.network.items.server.CategoryHeading;
import com.fenrolia.me.communication.network.items.server.ServiceProvider;
import com.fenrolia.me.communication.network.items.server.User;
import com.fenrolia.me.fragments.ExternalUrlWebViewFragment;
import com.fenrolia.me.fragments.LiveBroadcastDetailsFragment;
import com.fenrolia.me.fragments.ServiceProviderProfileFragment;
import com.fenrolia.me.fragments.UserProfileFragment;
import com.fenrolia.me.logic.AppManager;
import com.fenrolia.me.logic.Consts;
import com.fenrolia.me.views.AsyncImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtils {

	private static SparseIntArray _values = new SparseIntArray(); // mapping dpi to pxvalue
	/**
	 * Full-size user avatar, decoded once by getUserAvatar and kept until resetAvatar clears it.
	 */
	private static Bitmap _avatar;
	/**
	 * Grayscale, rounded avatar built by getUserBWAvatar; its size is fixed by the arguments of
	 * the first call after a reset.
	 */
	private static Bitmap _avatarBW;
	/**
	 * Round avatar built by getRoundedUserAvatar; cleared together with the other two by
	 * resetAvatar.
	 */
	private static Bitmap _roundedAvatar;
	private static DrawableCache _cache;
	/**
	 * Drawable resource ids under "cat_<letters-only lowercase name>" and "cat_<first-level id>"
	 * keys from buildCategoriesImages and getCategoryImageByName, plus raw resource names added by
	 * getResourceByName.
	 */
	private static HashMap<String, Integer> _categoriesAssets = new HashMap<String, Integer>();
	/**
	 * One Random shared by the three random pickers, created on first use by whichever runs first.
	 */
	private static Random _randomGenerator;
	private static ArrayList<String> _sentences;
	private static ArrayList<Integer> _colors;
	private static ArrayList<Integer> _defaultAvatars;

	/**
	 * Converts dp to whole pixels with the display density and memoizes the result per dp value;
	 * for example 16 dp at density 3.0 gives 48, and the cast truncates fractions.
	 * SparseIntArray.get returns 0 for a missing key, so a dp value that converts to 0 px is
	 * recomputed on every call.
	 */
	public static int getPxValue(int dpi) {
		initValues();
		Integer ret = _values.get(dpi);
		if (ret == null || ret == 0) {
			ret = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dpi,
					FenroliaApplication._context.getResources().getDisplayMetrics());
			_values.put(dpi, ret);
		}
		return ret;
	}

	private static void initValues() {
		if (_values == null) {
			_values = new SparseIntArray();
		}
	}

	/**
	 * Center-crops to a square, then masks it to a circle. For a 400x300 input the crop starts at
	 * x = 200 - 150 = 50 and is 300x300. A null input, or any exception during drawing, returns
	 * the input as given (possibly already cropped) instead of a new bitmap.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				/// force square
				if (bitmap.getWidth() >= bitmap.getHeight()){
					bitmap = Bitmap.createBitmap(
							bitmap,
							bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
							0,
							bitmap.getHeight(),
							bitmap.getHeight());
				}else{
					bitmap = Bitmap.createBitmap(
							bitmap,
							0,
							bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
							bitmap.getWidth(),
							bitmap.getWidth());
				}
				Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
						.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				final int color = 0xff424242;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				// A corner radius of half the side turns the rounded rectangle into a full circle.
				final float roundPx = bitmap.getWidth() / 2;

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, bitmap.getHeight() / 2, paint);

				// SRC_IN keeps the photo's pixels only where the opaque gray circle was drawn, so
				// everything outside the circle stays transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);

				return output;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
		return bitmap;
	}

	/**
	 * Matches by substring, ignoring case, so both MIME types such as "image/png" and names or
	 * extensions containing "jpg", "jpeg", "png" or "gif" count as images.
	 */
	public static boolean isImageFileType(String fType) {
		return fType.toLowerCase().contains("image") ||
				fType.toLowerCase().contains("png") ||
				fType.toLowerCase().contains("jpg") ||
				fType.toLowerCase().contains("jpeg") ||
				fType.toLowerCase().contains("gif");
	}

	/**
	 * The result is cached, so width and height only matter on the first call after resetAvatar;
	 * later calls return the cached bitmap whatever size is asked.
	 */
	public static Bitmap getUserBWAvatar(int width, int height) {

		if (_avatarBW != null)
			return _avatarBW;

		getUserAvatar(); //make sure its initialized
		// Takes the middle half of the avatar (a quarter inset on each side) and scales it to the
		// requested size plus 3 dp in each direction.
		Bitmap avatar = Bitmap.createScaledBitmap(Bitmap.createBitmap(_avatar, _avatar.getWidth() / 4, _avatar.getHeight() / 4, _avatar.getWidth() / 2, _avatar.getHeight() / 2), width + getPxValue(3), height + getPxValue(3), false);
		_avatarBW = Bitmap.createBitmap(width + getPxValue(3), height + getPxValue(3), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(_avatarBW);
		Paint paint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns the color matrix into a grayscale filter for the draw below.
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		paint.setColorFilter(filter);
		canvas.drawBitmap(avatar, 0, 0, paint);

		_avatarBW = getRoundedCornerBitmap(_avatarBW);

		return _avatarBW;
	}

	public static Bitmap getUserAvatar() {
		if (_avatar != null) {
			return _avatar;
		}

		if (AppManager.getInstance().hasUserImage()) {

			// Two-pass decode: the first pass with inJustDecodeBounds only fills
			// outWidth/outHeight, which calculateInSampleSize uses to pick a power-of-two sample
			// near 60 dp before the real decode.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(AppManager.getInstance().getUserImagePath(),
					options);

			options.inSampleSize = calculateInSampleSize(options, getPxValue(60));
			options.inJustDecodeBounds = false;
			_avatar = BitmapFactory.decodeFile(
					AppManager.getInstance().getUserImagePath(), options);
			// An unreadable or missing file decodes to null, so the bundled default avatar is used
			// instead.
			if (_avatar == null) {
				_avatar = BitmapFactory.decodeResource(
						FenroliaApplication._context.getResources(), R.drawable.default_avatar);
			}
		} else {
			_avatar = BitmapFactory.decodeResource(
					FenroliaApplication._context.getResources(), R.drawable.default_avatar);
		}

		return _avatar;
	}

	public static Bitmap getRoundedUserAvatar() {
		if (_roundedAvatar != null) {
			return _roundedAvatar;
		}

		// Only a real user photo is rounded here; without one, a separate bundled profile image is
		// returned as decoded, with no rounding applied.
		if (AppManager.getInstance().hasUserImage()) {
			_roundedAvatar = getRoundedCornerBitmap(getUserAvatar());
		} else {
			_roundedAvatar = BitmapFactory.decodeResource(
					FenroliaApplication._context.getResources(), R.drawable.profileimg_default);
		}
		return _roundedAvatar;
	}

	/**
	 * Must be called when the user's photo changes; otherwise the three getters keep returning the
	 * old bitmaps.
	 */
	public static void resetAvatar() {
		_avatar = null;
		_avatarBW = null;
		_roundedAvatar = null;
	}

	/**
	 * Shows a dialog built from the live hint layout with most of its items hidden, leaving a
	 * title, a message (text, or a built-in message when text is null), a badge, an OK button that
	 * only dismisses, and a second button that opens the rules page in ExternalUrlWebViewFragment
	 * before dismissing.
	 */
	public static void showPointsPopup(int points, String text, final BaseActivity activity) {

		if (activity == null)
			return;
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.live_hint_dialog_layout, null);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		TextView title = (TextView) layout.findViewById(R.id.title_text);
		title.setTypeface(AppManager.getInstance().getTypeFaceLight());
		title.setText("Way to go!");

		TextView upvoteText = (TextView) layout.findViewById(R.id.upvote_text);
		upvoteText.setTypeface(AppManager.getInstance().getTypeFaceLight());
		upvoteText.setText(text == null ? "That was easy! Every time you interact with Townly you're rewarded. How cool is this?!" : text);

		upvoteText.setPadding(0, getPxValue(12), 0, 0);

		upvoteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		TextView pointsText = (TextView) layout.findViewById(R.id.points_text);
		pointsText.setVisibility(View.GONE);
		layout.findViewById(R.id.third_item).setVisibility(View.GONE);
		layout.findViewById(R.id.second_item).setVisibility(View.GONE);

		layout.findViewById(R.id.points_image1).setVisibility(View.GONE);
		Button okButton = (Button) layout.findViewById(R.id.ok_button);
		Button notNowButton = (Button) layout.findViewById(R.id.not_now_button);

		AsyncImageView badge = (AsyncImageView) layout.findViewById(R.id.badge);
		badge.setImageResource(R.drawable.points_badge);

		okButton.setTypeface(AppManager.getInstance().getTypeFaceBold());
		notNowButton.setTypeface(AppManager.getInstance().getTypeFaceLight());
		notNowButton.setText(R.string.live_hint_popup_notnow_text_1);
		// The second button reads as two strings joined by a space, the second one colored and
		// bold via paintAndBoldText.
		notNowButton.append(" ");
		notNowButton
				.append(paintAndBoldText(
						activity.getString(R.string.live_hint_popup_notnow_text_2),
						Consts.FENROLIA_ORANGE_COLOR));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss
				dialog.dismiss();
			}
		});

		notNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					Bundle extras = new Bundle();
					extras.putString("EXTRA_URL", "https://appsite.example/rules.html");
					extras.putString("EXTRA_URL_TITLE", activity.getString(R.string.rulez_title));
					activity.replaceFragmentContent(ExternalUrlWebViewFragment.class, extras);
				}
				dialog.dismiss();
			}
		});

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		// Back still cancels the dialog (setCancelable true), but touches outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The window size is applied after show(), making the dialog 86% of the screen width; for
		// a 1080 px screen, 1080 * 0.86 = 928.8 is cast to 928 px. Height wraps the content and
		// the background behind is dimmed to 0.6.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (FenroliaApplication._screenWidth * .86d);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.6f;

		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Removes the user's cached profile images, both from the disk cache and from DrawableCache.
	 * Cached files are named "<cacheDir>/images/<hashCode of source string>.png", so the same
	 * hashing is applied here to both the formatted PROFILE_PICTURE_PREFIX strings and the photo
	 * URLs from the user details.
	 */
	public static void deleteOldImages() {

		try {
			String pathSmall = String.format(Consts.PROFILE_PICTURE_PREFIX, AppManager.getInstance().getUserDetails().getUserId(), "Small");
			String pathOriginal = String.format(Consts.PROFILE_PICTURE_PREFIX, AppManager.getInstance().getUserDetails().getUserId(), "Original");

			String pathSmall1 = FenroliaApplication._context.getCacheDir() + "/images/" + pathSmall.hashCode() + ".png";
			String pathOriginal1 = FenroliaApplication._context.getCacheDir() + "/images/" + pathOriginal.hashCode() + ".png";

			new File(pathSmall1).delete();
			new File(pathOriginal1).delete();

			DrawableCache.getInstance().removeDrawableFromMemCache(pathSmall1);
			DrawableCache.getInstance().removeDrawableFromMemCache(pathOriginal1);

			pathSmall = AppManager.getInstance().getUserDetails().getUserPhoto().getSmallPhoto();
			pathOriginal = AppManager.getInstance().getUserDetails().getUserPhoto().getLargePhoto();

			pathSmall1 = FenroliaApplication._context.getCacheDir() + "/images/" + pathSmall.hashCode() + ".png";
			pathOriginal1 = FenroliaApplication._context.getCacheDir() + "/images/" + pathOriginal.hashCode() + ".png";

			new File(pathSmall1).delete();
			new File(pathOriginal1).delete();

			DrawableCache.getInstance().removeDrawableFromMemCache(pathSmall1);
			DrawableCache.getInstance().removeDrawableFromMemCache(pathOriginal1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Doubles the sample size until halving both current dimensions would drop them below reqSize,
	 * then steps back one power of two. Example: 400x300 with reqSize 60 gives 200x150 (2), then
	 * 100x75 (4), then 50 and 37 are both under 60 so the loop stops at 4, and the method returns
	 * 2, decoding at 200x150.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// If the bounds pass failed, BitmapFactory leaves outWidth/outHeight at -1, so with a
		// positive reqSize the first check breaks at once and 1 is returned.
		while (true) {
			if (width / 2 < reqSize && height / 2 < reqSize) {
				break;
			}
			inSampleSize *= 2;
			height /= 2;
			width /= 2;
		}

		if (inSampleSize >= 2)
			inSampleSize /= 2;

		return inSampleSize;
	}

	/**
	 * Same two-pass decode as getUserAvatar but for any file path; returns null when the file
	 * cannot be decoded.
	 */
	public static Bitmap getBitmap(String path, int reqSize) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,
				options);

		options.inSampleSize = calculateInSampleSize(options, reqSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmap(int id, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(FenroliaApplication._context.getResources(),
				id, options);

		options.inSampleSize = calculateInSampleSize(options, reqSize);
		options.inJustDecodeBounds = false;
		// The decoded resource is copied into a mutable ARGB_8888 bitmap, so callers can crop or
		// draw on it.
		return BitmapFactory.decodeResource(FenroliaApplication._context.getResources(),
				id, options).copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Reads the image behind a content URI and writes it as JPEG (quality 70) to the path in name,
	 * replacing any existing file and creating parent folders. It writes the center-cropped
	 * reqSize x reqSize2 thumbnail, or the full decoded image when keepOriginal is true. Returns
	 * the absolute path, or null after any failure.
	 */
	public static String decodeUri(Uri uri, String name, int reqSize, int reqSize2, boolean keepOriginal) {
		try {

			InputStream inputStream = FenroliaApplication._context.getContentResolver()
					.openInputStream(uri);
			// The whole image is decoded at full size with no sampling; the thumbnail is derived
			// from that bitmap.
			Bitmap origin = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			Bitmap rawBitmap = ThumbnailUtils.extractThumbnail(origin,
					reqSize, reqSize2);

			File file = new File(name);
			if (file.exists()) {
				file.delete();
			}

			file.getParentFile().mkdirs();
			file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file);
			if (!keepOriginal) {
				origin = rawBitmap;
			}
			origin.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
			outputStream.flush();
			outputStream.close();

			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@SuppressWarnings("deprecation")
	public static Drawable createRoundDrawableWithShadow(String color) {
		OvalShape oval = new OvalShape();
		ShapeDrawable bg = new ShapeDrawable(oval);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
		// callers must pass a valid color such as "#RRGGBB".
		bg.getPaint().setColor(Color.parseColor(color));
		Drawable shadow = FenroliaApplication._context.getResources().getDrawable(
				R.drawable.shadow_mini);
		Drawable[] layers = new Drawable[2];
		layers[0] = shadow;
		layers[1] = bg;

		// Layer 0 is the shadow drawable, and layer 1 is the colored oval drawn over it.
		LayerDrawable stateListDrawable = new LayerDrawable(layers);
		int shadowSize = FenroliaApplication._context.getResources().getDimensionPixelSize(
				R.dimen.fab_shadow_size);
		// inset the colored oval inside the shadow layer
		stateListDrawable.setLayerInset(1, shadowSize, shadowSize, shadowSize, shadowSize);

		return stateListDrawable;
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	private static int[] _backgrounds;
	/**
	 * Parallel to _backgrounds: both arrays are indexed by the position of the category in the
	 * list passed to buildCategoriesImages.
	 */
	private static int[] _images;

	/**
	 * Builds the category drawable tables once. It only runs while some table is missing or empty,
	 * and the list is non-empty and longer than the current arrays. Each category name is
	 * lowercased with non-letters removed and looked up as the drawable "cat_<name>". For example
	 * "Home & Garden" becomes "cat_homegarden". A match is stored in both arrays and in the map
	 * under the name key and "cat_<id>". No match leaves both array slots as the app icon and adds
	 * no map entry.
	 */
	public static void buildCategoriesImages(ArrayList<CategoryFirstLevel> categories) {

		if (_cache == null || _backgrounds == null || _backgrounds.length == 0
				|| _images == null || _images.length == 0 || _categoriesAssets == null || _categoriesAssets.isEmpty()) {
			if (categories != null && !categories.isEmpty()) {
				if (_backgrounds == null || _backgrounds.length < categories.size()) {
					_cache = DrawableCache.getInstance();

					Log.i("UiUtils", "Building images arrays");
					_backgrounds = new int[categories.size()];
					_images = new int[categories.size()];

					Resources resources = FenroliaApplication._context.getResources();
					final String PACKAGE_NAME = FenroliaApplication._context.getPackageName();

					int index = 0;
					for (CategoryFirstLevel category : categories) {

						String parsedName = category.getCategoryFirstLevelName().toLowerCase().replaceAll("[^a-zA-Z]", "");
						int res = resources.getIdentifier("cat_" + parsedName, "drawable", PACKAGE_NAME);
						if (res == 0) {
							_backgrounds[index] = R.drawable.icon;
						}
						if (res != 0) {
							_backgrounds[index] = res;
							_images[index] = res;
							_categoriesAssets.put("cat_" + parsedName, res);
							_categoriesAssets.put("cat_" + category.getCategoryFirstLevelId(), res);
						} else {
							_images[index] = R.drawable.icon;
						}

						index++;
					}
				}
			}
		}
	}

	/**
	 * Requires an index within the list last given to buildCategoriesImages; before that call, or
	 * with empty arrays, it returns the app icon.
	 */
	public static int getCategoryImageByIndex(int index) {
		return (_images != null && _images.length != 0) ? _images[index] : R.drawable.icon;
	}

	/**
	 * Needs buildCategoriesImages to have filled _backgrounds, since the index reads it directly.
	 * The decoded drawable is sampled toward 1/8 of the screen width and cached under the index as
	 * a string.
	 */
	public static Drawable getCategoryBackgroundByIndex(int index) {
		Drawable d = getCache().getDrawableFromMemCache("" + index);
		if (d != null) {
			return d;
		}
		Resources resources = FenroliaApplication._context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, _backgrounds[index], options);
		options.inSampleSize = calculateInSampleSize(options, FenroliaApplication._screenWidth / 8);
		options.inJustDecodeBounds = false;
		@SuppressWarnings("deprecation")
		BitmapDrawable bg = new BitmapDrawable(resources,
				BitmapFactory.decodeResource(resources, _backgrounds[index], options));
		getCache().addDrawableToMemoryCache("" + index, bg);
		return bg != null && bg.getBitmap() != null ? bg : FenroliaApplication._context.getResources().getDrawable(_backgrounds[index]);
	}

	/**
	 * Resolution order: memory cache keyed by the raw name; then the "cat_" map entry for the
	 * letters-only lowercase name, decoded toward a quarter of the screen width and cached; then a
	 * drawable named after the normalized name without the "cat_" prefix; finally the app icon.
	 */
	public static Drawable getCategoryBackgroundByName(String name) {
		if (name == null) {
			return FenroliaApplication._context.getResources().getDrawable(R.drawable.icon);
		}
		Drawable d = getCache().getDrawableFromMemCache(name);
		if (d != null) {
			return d;
		}
		Integer imageRes = _categoriesAssets != null ? _categoriesAssets.get("cat_" + name.toLowerCase().replaceAll("[^a-zA-Z]", "")) : null;
		if (imageRes != null) {
			Resources resources = FenroliaApplication._context.getResources();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(resources, imageRes, options);
			options.inSampleSize = calculateInSampleSize(options, FenroliaApplication._screenWidth / 4);
			options.inJustDecodeBounds = false;
			BitmapDrawable bg = new BitmapDrawable(resources,
					BitmapFactory.decodeResource(resources, imageRes, options));
			if (bg != null && bg.getBitmap() != null) {
				getCache().addDrawableToMemoryCache("" + name, bg);
				return bg;
			}
		}
		String parsedName = name.toLowerCase().replaceAll("[^a-zA-Z]", "");
		int res = FenroliaApplication._context.getResources().getIdentifier(parsedName, "drawable",
				FenroliaApplication._context.getPackageName());
		if (res == 0)
			res = R.drawable.icon;
		Drawable background = FenroliaApplication._context.getResources().getDrawable(res);
		return background;
	}

	/**
	 * Tries the map with "cat_" plus the name exactly as given (which matches numeric ids stored
	 * as "cat_<id>"), then the normalized "cat_<letters>" drawable. A found normalized id is added
	 * to the map for next time.
	 */
	public static int getCategoryImageByName(String name) {
		if (name == null) {
			return R.drawable.icon;
		}
		Integer image = _categoriesAssets != null ? _categoriesAssets.get("cat_" + name) : null;
		if (image != null && image != 0) {
			return image;
		}
		String parsedName = name.toLowerCase().replaceAll("[^a-zA-Z]", "");
		final int res = FenroliaApplication._context.getResources().getIdentifier("cat_" + parsedName, "drawable",
				FenroliaApplication._context.getPackageName());
		if (res != 0) {
			_categoriesAssets.put("cat_" + parsedName, res);
			return res;
		} else
			return R.drawable.icon;
	}

	/**
	 * Only consults the map filled by buildCategoriesImages; ids it did not register get the app
	 * icon. The put stores the same value again and returns the previous one, which is that same
	 * id.
	 */
	public static int getCategoryImageById(Integer id) {
		if (id == null) {
			return R.drawable.icon;
		}
		Integer image = _categoriesAssets != null ? _categoriesAssets.get("cat_" + id) : null;
		if (image != null && image != 0) {
			return _categoriesAssets.put("cat_" + id, image);
		}
		return R.drawable.icon;
	}

	@SuppressLint("NewApi")
	public static Bitmap blurImage(Bitmap image) {
		return blurImage(image, 8.2f);
	}

	@SuppressLint("NewApi")
	public static Bitmap blurImage(Bitmap image, float radius) {
		if (Build.VERSION.SDK_INT < 17) {
			return null;
		}
		final RenderScript rs = RenderScript.create(FenroliaApplication._context);
		final Allocation input = Allocation.createFromBitmap(rs, image,
				Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		final Allocation output = Allocation.createTyped(rs, input.getType());

		final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));
		// 0 < radius <= 25
		script.setRadius(radius);
		script.setInput(input);
		script.forEach(output);

		Bitmap blurredBitmap = Bitmap.createBitmap(image.getWidth(),
				image.getHeight(), Bitmap.Config.ARGB_8888);
		output.copyTo(blurredBitmap);
		// The RenderScript context and its allocations and script are destroyed only after the
		// output has been copied into the bitmap.
		input.destroy();
		output.destroy();
		script.destroy();
		rs.destroy();

		return blurredBitmap;
	}

	/**
	 * Highlights query words inside text as gray bold HTML. The query is split on single spaces.
	 * With several words, only words longer than 2 characters are highlighted, and then the whole
	 * query is tried as one phrase against the already rewritten text. Matching ignores case, but
	 * the inserted text is the query's own word with its first letter capitalized. Example: query
	 * "pi" on "Pizza place" yields bold gray "Pi" followed by "zza place".
	 */
	public static void emphasizeSearchQueryForTextView(String query, String text,
			TextView textView) {
		final String[] splittedQuery = query != null ? query.split(" ") : null;

		if (query != null && !query.isEmpty()) {
			String temp = null;
			temp = text;
			for (String q : splittedQuery) {
				if (temp != null && temp.toLowerCase().contains(q.toLowerCase())) {
					if (splittedQuery.length == 1 || (splittedQuery.length > 1 && q.length() > 2)) {
						// Pattern.quote makes regex characters in the query literal, and
						// quoteReplacement keeps any $ or \ in it from being read as group
						// references.
						temp = temp.replaceAll(
								"(?i)" + Pattern.quote(q),
								Matcher.quoteReplacement("<font color='gray'>"
										+ ("<b>" + Character.toUpperCase(q.charAt(0))
												+ q.substring(1) + "</b>") + "</font>"));
					}
				}
				// The view is refreshed after every word, so the last assignment in the loop holds
				// the text with all matching words highlighted.
				textView.setText(Html.fromHtml(temp));
			}
			if (splittedQuery.length > 1) {
				if (temp != null && temp.toLowerCase().contains(query.toLowerCase())) {
					temp = temp.replaceAll(
							"(?i)" + Pattern.quote(query),
							Matcher.quoteReplacement("<font color='gray'>"
									+ ("<b>" + Character.toUpperCase(query.charAt(0))
											+ query.substring(1) + "</b>") + "</font>"));
					textView.setText(Html.fromHtml(temp));
				}
			}
		} else {
			textView.setText(text);
		}
	}

	/**
	 * Fills avatar slots with the provider's friends. Slot k (child k) shows friend k or is hidden
	 * when there are fewer friends. The last child is never touched, so with 4 children and 2
	 * friends, children 0 and 1 show, child 2 is hidden, and child 3 keeps its state. With no
	 * friends, the whole layout is hidden.
	 */
	public static void buildFriendsAvatarsLayoutForProvider(ViewGroup layout,
			ServiceProvider sp, final DrawableCache cache) {
		layout.setVisibility(View.VISIBLE);
		if (sp.getServiceProviderUserFriends() != null && !sp.getServiceProviderUserFriends().isEmpty()) {
			for (int i = 1; i < layout.getChildCount(); i++) {
				AsyncImageView imageView = (AsyncImageView) layout.getChildAt(i - 1);
				if (imageView != null) {
					User friend = null;
					if (sp.getServiceProviderUserFriends().size() >= i) {
						friend = sp.getServiceProviderUserFriends().get(i - 1);
					}
					if (friend != null && imageView != null) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setRemoteURI(friend.getUserPhoto().getSmallPhoto());
						imageView.setDefualImageRes(R.drawable.default_avatar);
						imageView.setRoundedCorner(true);
						imageView.setUseOriginalSize(false);
						imageView
								.setDrawInitials(friend.getUserFirstName(),
										friend.getUserLastName());
						imageView.setSampleSize(UiUtils.getPxValue(40));
						if (cache != null) {
							imageView.setIDrawableCache(cache);
						}
						imageView.loadImage();
					} else {
						imageView.setVisibility(View.GONE);
					}
				}
			}
		} else {
			layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the header image for a screen, choosing by the category string's prefix. null gives a
	 * fixed orange color. "user" gives the blurred, cropped user avatar. "resource"/"default"
	 * gives the top slice of the default avatar. "http" gives the cached downloaded image.
	 * "custom" gives the fixed dynamic image file. Anything else gives the blurred top slice of
	 * that category's background. i is the wanted header height in pixels, and results are cached
	 * under "EXTRA_CATEGORY_NAME_FIRST" plus the category.
	 */
	public static Drawable getActionBarBlurredImage(String category,
			DrawableCache drawableCache, int i) {
		try {
			final Drawable fDrawable;
			if (category == null) {
				return new ColorDrawable(Color.parseColor("#FF684C"));
			} else if (category != null && category.startsWith("user")) {
				// profile image
				if (drawableCache != null && drawableCache
						.getDrawableFromMemCache("EXTRA_CATEGORY_NAME_FIRST" + category) != null) {
					return drawableCache
							.getDrawableFromMemCache("EXTRA_CATEGORY_NAME_FIRST"
									+ category);
				} else {
					Bitmap result = crop(i, UiUtils.getUserAvatar());
					fDrawable = new BitmapDrawable(
							FenroliaApplication._context.getResources(), result);
					if (drawableCache != null) {
						drawableCache.addDrawableToMemoryCache(
								"EXTRA_CATEGORY_NAME_FIRST" + category,
								fDrawable);
					}
					return fDrawable;
				}
			} else if (category != null
					&& (category.startsWith("resource") || category
							.startsWith("default"))) {
				// default avatar

				if (drawableCache != null && drawableCache
						.getDrawableFromMemCache("EXTRA_CATEGORY_NAME_FIRST" + category) != null) {
					return drawableCache
							.getDrawableFromMemCache("EXTRA_CATEGORY_NAME_FIRST"
									+ category);
				} else {
					// The slice keeps the fraction i / 290 dp of the bitmap's height, not blurred.
					// With 290 dp = 870 px and i = 435, the top half is kept.
					Bitmap bitmap = UiUtils.getBitmap(R.drawable.default_avatar,
							FenroliaApplication._screenWidth / 4);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							(int) ((i / (double) UiUtils.getPxValue(290)) * bitmap
									.getHeight()));

					fDrawable = new BitmapDrawable(
							FenroliaApplication._context.getResources(), bitmap);
					if (drawableCache != null) {
						drawableCache.addDrawableToMemoryCache(
								"EXTRA_CATEGORY_NAME_FIRST" + category,
								fDrawable);
					}
					return fDrawable;
				}
			} else if (category != null && category.startsWith("http")) {
				// location image
				final String path = FenroliaApplication._context.getCacheDir()
						+ "/images/" + category.hashCode() + ".png";
				return getActionBarBlurredLocationImage(path, drawableCache,
						i);
			} else if (category != null && category.startsWith("custom")) {
				// location image
				final String path = Consts.FILES_DIR
						+ Consts.DYNAMIC_IMAGE_PATH;
				return getActionBarBlurredLocationImage(path, drawableCache,
						i);

			} else {
				if (drawableCache != null && drawableCache
						.getDrawableFromMemCache("EXTRA_CATEGORY_NAME_FIRST" + category) != null) {
					return drawableCache
							.getDrawableFromMemCache("EXTRA_CATEGORY_NAME_FIRST"
									+ category);
				} else {
					// The cast throws when the background is not a BitmapDrawable, which ends in
					// the orange fallback below.
					Bitmap bitmap = ((BitmapDrawable) UiUtils
							.getCategoryBackgroundByName(category)).getBitmap();
					// Keeps the top fraction i / 160 dp of the background's height before blurring
					// with radius 5.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							(int) ((i / (double) UiUtils.getPxValue(160)) * bitmap
									.getHeight()));
					bitmap = UiUtils.blurImage(bitmap, 5f);

					fDrawable = bitmap.getHeight() <= 0 ? new ColorDrawable(
							Color.parseColor("#FF684C")) : new BitmapDrawable(
							FenroliaApplication._context.getResources(), bitmap);
					if (drawableCache != null) {
						drawableCache.addDrawableToMemoryCache(
								"EXTRA_CATEGORY_NAME_FIRST" + category,
								fDrawable);
					}
					return fDrawable;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ColorDrawable(Color.parseColor("#FF684C"));
	}

	/**
	 * Height of the search layout, set through setSearchLayoutHeight; crop uses half of it to
	 * shift the crop window.
	 */
	private static int _searchlayoutHeight = 0;

	/**
	 * Crops the horizontal band of the avatar that would show in a header i pixels tall if the
	 * avatar were scaled to the screen width, then blurs it with radius 15. Example: a 1080 px
	 * screen and a 540x540 avatar give ratio 2. With a 200 px search layout and 20 dp = 60 px,
	 * offset = (540 - 160) / 2 = 190. Then i = 300 crops rows 190 to 340.
	 */
	private static Bitmap crop(int i, Bitmap avatar) {
		final double ratio = (double) FenroliaApplication._screenWidth
				/ (double) avatar.getWidth();
		int offset = (int) ((((ratio * avatar.getHeight()) / 2d) - ((double) (_searchlayoutHeight / 2) + getPxValue(20))) / ratio);

		Bitmap bitmap = Bitmap.createBitmap(avatar, 0, offset,
				avatar.getWidth(), (int) (i / ratio));
		bitmap = UiUtils.blurImage(bitmap, 15f);
		return bitmap;
	}

	/**
	 * Uses two cache entries. path + "_" holds the finished cropped and blurred header. path
	 * itself may hold the source image already decoded elsewhere, which avoids decoding the file
	 * again toward a quarter of the screen width.
	 */
	private static Drawable getActionBarBlurredLocationImage(String path,
			DrawableCache cache, int height) {
		try {
			if (cache != null && cache.getDrawableFromMemCache(path + "_") != null) {
				return cache.getDrawableFromMemCache(path + "_");
			} else {
				Bitmap bitmap = null;
				if (cache != null && cache.getDrawableFromMemCache(path) != null) {
					bitmap = ((BitmapDrawable) cache.getDrawableFromMemCache(path))
							.getBitmap();
				}
				bitmap = bitmap == null ? UiUtils.getBitmap(path,
						FenroliaApplication._screenWidth / 4) : bitmap;
				bitmap = crop(height, bitmap);
				// A crop of zero height falls back to the orange color instead of an empty bitmap
				// drawable.
				final Drawable fDrawable = bitmap.getHeight() <= 0 ? new ColorDrawable(
						Color.parseColor("#FF684C")) : new BitmapDrawable(
						FenroliaApplication._context.getResources(), bitmap);
				if (cache != null) {
					cache.addDrawableToMemoryCache(path + "_", fDrawable);
				}
				return fDrawable;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ColorDrawable(Color.parseColor("#FF684C"));
	}

	public static String getCategoryNameFromBroadcast(Broadcast b) {
		return getCategoryNameFromHeading(b.getBroadcastCategoryHeading());
	}

	/**
	 * Picks the most specific category name that does not start with "Non ": third level, then
	 * second, then first; the result is empty when nothing applies. Under the first-level
	 * "Restaurants" the name is then adjusted by second-level data. Ids of 743 and above are left
	 * as is. "Pizza" becomes "Pizza Places". "Other" becomes "Restaurants". Other named second
	 * levels with a nonzero id, except the five listed kinds, get " Restaurants" appended, so
	 * "Italian" becomes "Italian Restaurants".
	 */
	public static String getCategoryNameFromHeading(CategoryHeading cH) {
		String ret = "";
		if (cH != null && cH.getCategoryThirdLevel() != null && cH.getCategoryThirdLevel().getCategoryThirdLevelName() != null
				&& !cH.getCategoryThirdLevel().getCategoryThirdLevelName().startsWith("Non ")) {
			ret = cH.getCategoryThirdLevel().getCategoryThirdLevelName();
		} else if (cH != null && cH.getCategorySecondLevel() != null
				&& cH.getCategorySecondLevel().getCategorySecondLevelName() != null
				&& !cH.getCategorySecondLevel().getCategorySecondLevelName().startsWith("Non ")) {
			ret = cH.getCategorySecondLevel().getCategorySecondLevelName();
		} else if (cH != null && cH.getCategoryFirstLevel() != null) {
			ret = cH.getCategoryFirstLevel().getCategoryFirstLevelName();
		}

		if (cH != null && cH.getCategoryFirstLevel() != null &&
				"Restaurants".equalsIgnoreCase(cH.getCategoryFirstLevel().getCategoryFirstLevelName())) {
			if (cH != null && cH.getCategorySecondLevel() != null && cH.getCategorySecondLevel().getCategorySecondLevelId() != 0 &&
					cH.getCategorySecondLevel().getCategorySecondLevelId() >= 743) {
				// keep the name unchanged
			} else if (cH != null && cH.getCategorySecondLevel() != null
					&& cH.getCategorySecondLevel().getCategorySecondLevelId() != 0
					&& "Pizza".equals(cH.getCategorySecondLevel().getCategorySecondLevelName())) {
				ret += " Places";
			} else if (cH != null && cH.getCategorySecondLevel() != null && "Other".equals(cH.getCategorySecondLevel().getCategorySecondLevelName())) {
				ret = "Restaurants";
			} else if (cH != null && cH.getCategorySecondLevel() != null &&
					cH.getCategorySecondLevel().getCategorySecondLevelId() != 0 &&
					!"Sushi Bars".equals(cH.getCategorySecondLevel().getCategorySecondLevelName()) &&
					!"Steakhouses".equals(cH.getCategorySecondLevel().getCategorySecondLevelName()) &&
					!"Delis".equals(cH.getCategorySecondLevel().getCategorySecondLevelName()) &&
					!"Diners".equals(cH.getCategorySecondLevel().getCategorySecondLevelName()) &&
					!"Burgers".equals(cH.getCategorySecondLevel().getCategorySecondLevelName())) {
				ret += " Restaurants";
			}
		}

		return ret;
	}

	/**
	 * Colors the whole text; null becomes an empty spannable instead of throwing.
	 */
	public static Spannable paintText(String text, int color) {
		if (text == null) {
			text = "";
		}

		Spannable spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	/**
	 * RelativeSizeSpan scales the text size by f, for example 1.5f for half again as large.
	 * INCLUSIVE_INCLUSIVE lets the span grow over text later inserted at either end.
	 */
	public static Spannable setTextSize(String text, float f) {
		if (text == null) {
			text = "";
		}

		Spannable spannable = new SpannableString(text);
		spannable.setSpan(new RelativeSizeSpan(f), 0, spannable.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return spannable;
	}

	public static Spannable paintAndBoldText(String text, int color) {
		// The literal strings "null" and "null " are also treated as empty, which covers values
		// built by concatenating a null.
		if (text == null || "null".equals(text) || "null ".equals(text)) {
			text = "";
		}

		Spannable spannable = new SpannableString(text);
		spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The bold look comes from a font file applied through TypefaceSpan, not from a style
		// span.
		spannable.setSpan(new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Bold.ttf"), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	public static void setSearchLayoutHeight(int height) {
		_searchlayoutHeight = height;
	}

	/**
	 * Lazily binds the shared DrawableCache singleton; buildCategoriesImages may also set the same
	 * field.
	 */
	private static DrawableCache getCache() {
		if (_cache == null) {
			_cache = DrawableCache.getInstance();
		}
		return _cache;
	}

	/**
	 * Shows a short snackbar with bold text at 1.15x size. Null input returns quietly.
	 * Snackbar.make throws when it finds no suitable parent view, and that exception is caught and
	 * printed.
	 */
	public static void showStyledSnackBar(String text, View container) {
		if (container == null || container.getContext() == null || text == null) {
			return;
		}

		Spannable spannableText = new SpannableString(text);
		spannableText.setSpan(new TypefaceSpan(FenroliaApplication._context, "ProximaNova-Bold.ttf"),
				0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableText.setSpan(new RelativeSizeSpan(1.15f), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		try {
			Snackbar.make(container, spannableText, Snackbar.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups days that share the same open/close pair into one line, "<first day> - <last day>
	 * <open> - <close>", or a single day name when both ends are the same day. Times are
	 * milliseconds from midnight: 34,200,000 gives 9 h and 30 min. Day numbers are 0-based and
	 * shifted by one into Calendar.DAY_OF_WEEK, so 0 is Sunday. Only the smallest and largest day
	 * of a group are shown, so days 0, 2 and 4 print as a Sunday-to-Thursday range. Lines follow
	 * HashMap order, which is not defined.
	 */
	public static String createOpeningHoursString(
			ArrayList<ServiceProviderOpeningHours> openingHours) {
		HashMap<Pair<Long, Long>, ArrayList<Long>> map = new HashMap<>();
		for (ServiceProviderOpeningHours item : openingHours) {

			Pair<Long, Long> key = new Pair<>(
					item.getServiceProviderOpeningHoursOpen(),
					item.getServiceProviderOpeningHoursClose());
			if (map.containsKey(key)) {
				ArrayList<Long> days = map.get(key);
				days.add(Long.valueOf(item.getServiceProviderOpeningHoursDay()));
			} else {
				ArrayList<Long> days = new ArrayList<Long>();
				days.add(Long.valueOf(item.getServiceProviderOpeningHoursDay()));
				map.put(key, days);
			}
		}

		StringBuilder bigSB = new StringBuilder();

		Iterator<Map.Entry<Pair<Long, Long>, ArrayList<Long>>> it = map.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<Pair<Long, Long>, ArrayList<Long>> entry = it.next();
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				continue;
			}
			// Sorting puts the group's smallest day first and its largest day last, which the
			// range text relies on.
			Collections.sort(entry.getValue());
			int minDay = entry.getValue().get(0).intValue() + 1;
			int maxDay = entry.getValue().get(entry.getValue().size() - 1).intValue() + 1;

			// One calendar is reused: its weekday and then its hour and minute are overwritten
			// before each formatting call.
			Calendar c = Calendar.getInstance();

			c.set(Calendar.DAY_OF_WEEK, minDay);
			String minDayText = DateUtils.getDay(c.getTime());

			c.set(Calendar.DAY_OF_WEEK, maxDay);
			String maxDayText = DateUtils.getDay(c.getTime());

			String dayString = null;

			long hour = entry.getKey().first / 1000 / 60 / 60;
			c.set(Calendar.HOUR_OF_DAY, (int) hour);
			double minFromMillis2 = entry.getKey().first / 1000 / 60 % 60;
			c.set(Calendar.MINUTE, (int) minFromMillis2);
			String firstString = DateUtils.getHourString(c.getTime());

			hour = entry.getKey().second / 1000 / 60 / 60;
			c.set(Calendar.HOUR_OF_DAY, (int) hour);
			double minFromMillis3 = entry.getKey().second / 1000 / 60 % 60;
			c.set(Calendar.MINUTE, (int) minFromMillis3);
			String secondString = DateUtils.getHourString(c.getTime());

			if (minDayText.equals(maxDayText)) {
				dayString = minDayText;
			} else {
				dayString = minDayText + " - " + maxDayText;
			}
			bigSB.append(dayString);
			bigSB.append("  ");
			bigSB.append(firstString);
			bigSB.append(" - ");
			bigSB.append(secondString);
			bigSB.append("\n");
		}
		return bigSB.toString();

	}

	/**
	 * Joins the category name and the location with " in "; an empty location still leaves the "
	 * in " text.
	 */
	public static String getCategoryAndLocationText(Broadcast broadcast) {
		return getCategoryNameFromBroadcast(broadcast) + " in " + getLocationFromBroadcast(broadcast);
	}

	/**
	 * Prefers the location's display name. Otherwise it builds "<neighbourhood or, if null,
	 * suburb>, <city>", where string concatenation shows any null part as "null". Without a
	 * location it returns an empty string.
	 */
	public static String getLocationFromBroadcast(Broadcast b) {
		String location = "";

		if (b.getBroadcastLocation() != null && b.getBroadcastLocation().getDisplayName() != null)
			location = b.getBroadcastLocation().getDisplayName();

		else if (b.getBroadcastLocation() != null) {
			String neberhoodOrCity = b.getBroadcastLocation().getNeighbourhood() == null ? b
					.getBroadcastLocation().getSuburb() : b.getBroadcastLocation()
					.getNeighbourhood();
			location = neberhoodOrCity + ", "
					+ b.getBroadcastLocation().getCity();
		}
		return location;
	}

	/**
	 * Neighbourhood is preferred over suburb here; getShortLocationFromFenroliaLocation uses the
	 * opposite order.
	 */
	public static String getShortLocationFromBroadcast(Broadcast b) {
		String neberhoodOrCity = "";
		if (b.getBroadcastLocation() != null) {
			neberhoodOrCity = b.getBroadcastLocation().getNeighbourhood() == null ? b
					.getBroadcastLocation().getSuburb() : b.getBroadcastLocation()
					.getNeighbourhood();
		}
		neberhoodOrCity = neberhoodOrCity != null ? neberhoodOrCity : "";
		return neberhoodOrCity;
	}

	public static String getShortLocationFromFenroliaLocation(FenroliaLocation l) {
		String neberhoodOrCity = "";
		if (l != null) {
			neberhoodOrCity = l.getSuburb() != null ? l.getSuburb() : l.getNeighbourhood();
		}
		neberhoodOrCity = neberhoodOrCity != null ? neberhoodOrCity : "";
		return neberhoodOrCity;
	}

	/**
	 * Does nothing when the friend is the user given by userId, so the caller's own profile is not
	 * opened as a friend's; userId must not be null.
	 */
	public static void openFriendFragment(User friend, BaseActivity activity, Integer userId) {
		if (activity == null || friend == null) {
			return;
		}

		if (userId.equals(friend.getUserId())) {
			return;
		}

		Bundle extras = new Bundle();
		extras.putSerializable("EXTRA_USER", friend);
		activity.replaceFragmentContent(UserProfileFragment.class, extras);
	}

	public static void openBusinessDetailsFragment(int serviceProviderId, BaseActivity activity) {
		// An id of 0 is treated as no provider.
		if (activity == null || serviceProviderId == 0) {
			return;
		}

		Bundle serviceExtras = new Bundle();
		serviceExtras.putInt("EXTRA_BUSINESS_ID", serviceProviderId);
		// Opens the provider profile with alpha enter/exit animations; true is passed along with
		// them to replaceFragmentContent.
		activity.replaceFragmentContent(ServiceProviderProfileFragment.class, true, R.anim.anim_alpha2, R.anim.anim_alpha, R.anim.anim_alpha2, R.anim.anim_alpha, serviceExtras);

	}

	public static void openBroadcastDetailsFragment(Broadcast broadcast, BaseActivity activity) {
		if (activity == null || broadcast == null) {
			return;
		}

		Bundle extras = new Bundle();
		extras.putSerializable("EXTRA_BROADCAST", broadcast);
		activity.replaceFragmentContent(LiveBroadcastDetailsFragment.class, extras);

	}

	/**
	 * Makes a URL slug from the provider name and id. It removes - + . ^ : , & and turns double
	 * spaces, then single spaces, into dashes. Example: "Joe's Pizza & Grill" with id 12 gives
	 * "Joe's-Pizza-Grill-12". Replacing the double space first keeps the gap left by a removed "&"
	 * as one dash.
	 */
	public static String getServiceProviderUrl(ServiceProvider provider) {
		return "https://appsite.example/" + provider.getServiceProviderName().replaceAll("[-+.^:,&]", "").replace("  ", "-")
				.replace(" ", "-") + "-" + provider.getServiceProviderId();
	}

	/**
	 * Returns one of five fixed scheme colors at random; the list is built on first use or if
	 * emptied.
	 */
	public static int getRandomSchemeColor() {
		if (_colors == null || _colors.isEmpty()) {
			_colors = new ArrayList<>();
			_colors.add(Color.parseColor("#7180AC"));
			_colors.add(Color.parseColor("#2B4570"));
			_colors.add(Color.parseColor("#A8D0DB"));
			_colors.add(Color.parseColor("#FF684D"));
			_colors.add(Color.parseColor("#A37A74"));
		}
		if (_randomGenerator == null) {
			_randomGenerator = new Random();
		}

		return _colors.get(_randomGenerator.nextInt(_colors.size()));
	}
	/**
	 * Returns one of five bundled default avatar drawable ids at random.
	 */
	public static int getRandomUserAvatar() {
		if (_defaultAvatars == null || _defaultAvatars.isEmpty()) {
			_defaultAvatars = new ArrayList<>();
			_defaultAvatars.add(R.drawable.default_avatar_0);
			_defaultAvatars.add(R.drawable.default_avatar_1);
			_defaultAvatars.add(R.drawable.default_avatar_2);
			_defaultAvatars.add(R.drawable.default_avatar_3);
			_defaultAvatars.add(R.drawable.default_avatar_4);
		}
		if (_randomGenerator == null) {
			_randomGenerator = new Random();
		}

		return _defaultAvatars.get(_randomGenerator.nextInt(_defaultAvatars.size()));
	}

	/**
	 * Picks one of six feed sentences and fills %s with locationName; the first sentence has no
	 * placeholder, and String.format ignores the extra argument.
	 */
	public static String getRandomFeedSentence(String locationName) {
		if (_sentences == null || _sentences.isEmpty()) {
			_sentences = new ArrayList<>();

			_sentences.add("This business is trending right now, check it out!");
			_sentences.add("Townly users love %s, if you're in the area, give it a shot!");
			_sentences.add("The community says %s is a great place!");
			_sentences.add("%s is being highly recommended by Townly users!");
			_sentences.add("If you're in the area, check out %s, it's trending right now!");
			_sentences.add("Our users are recommending %s a lot recently, check it out!");
		}
		if (_randomGenerator == null) {
			_randomGenerator = new Random();
		}

		return String.format(_sentences.get(_randomGenerator.nextInt(_sentences.size())), locationName);
	}

	/**
	 * Resets scale to 1, then runs alpha 1 to 0.5 and scale 1 to 1.2 together, each reversing
	 * once, for 440 ms in all.
	 */
	public static void pulseView(View v) {

		v.setScaleX(1.0f);
		v.setScaleY(1.0f);

		ObjectAnimator oa = ObjectAnimator.ofFloat(v, View.ALPHA, 1, 0.5f);
		oa.setDuration(220);
		oa.setRepeatCount(1);
		oa.setRepeatMode(ValueAnimator.REVERSE);

		ObjectAnimator oScaleX = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat(
				View.SCALE_X, 1.2f), PropertyValuesHolder.ofFloat(
				View.SCALE_Y, 1.2f));
		oScaleX.setRepeatCount(1);
		oScaleX.setRepeatMode(ValueAnimator.REVERSE);
		oScaleX.setDuration(220);

		AnimatorSet anim = new AnimatorSet();
		anim.playTogether(oa, oScaleX);
		anim.start();
	}

	/**
	 * Builds "<distance> <house> <street>, <city>, <state>". Null or empty parts are left out, and
	 * one specific state name is always omitted. The space between house number and street is
	 * always present, even when both are missing.
	 */
	public static String getAddressAndDistanceFromSP(ServiceProvider serviceProvider, String distance) {
		return (distance != null ? distance + " " : "")
				+ (serviceProvider.getServiceProviderHouseNumber() == null ? "" : serviceProvider.getServiceProviderHouseNumber()) + " " +
				(serviceProvider.getServiceProviderStreetName() == null || serviceProvider.getServiceProviderStreetName().isEmpty() ? "" :
						serviceProvider.getServiceProviderStreetName())
				+ (serviceProvider.getServiceProviderCity() == null || serviceProvider.getServiceProviderCity().isEmpty() ? "" : ((", "
						+ serviceProvider.getServiceProviderCity())))
				+ ((serviceProvider.getServiceProviderState() == null || serviceProvider.getServiceProviderState().isEmpty() || serviceProvider.getServiceProviderState().equals("מחוז תל אביב")) ? ""
						: ((", " + serviceProvider.getServiceProviderState())));

	}
	
	/**
	 * Like getCategoryImageByName but keyed by the raw resource name with no "cat_" prefix or
	 * normalization; found ids go into the same shared map, and a missing one gives the app icon.
	 */
	public static int getResourceByName(String name){
		Integer image = _categoriesAssets != null ? _categoriesAssets.get(name) : null;
		if (image != null && image != 0) {
			return image;
		}
		final int res = FenroliaApplication._context.getResources().getIdentifier(name, "drawable", FenroliaApplication._context.getPackageName());
		if (res != 0) {
			_categoriesAssets.put(name, res);
			return res;
		} else
			return R.drawable.icon;
	}
}
