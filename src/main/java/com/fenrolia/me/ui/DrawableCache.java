package com.fenrolia.me.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * A single LRU cache of drawables keyed by string, with its budget measured in kilobytes of bitmap
 * memory.
 */
public class DrawableCache {

	private LruCache<String, Drawable> _drawMemoryCache;
	private static DrawableCache _instance;
	/**
	 * The most memory the app may use, in KB, read once when the class loads.
	 */
	static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	// Cache budget in kilobytes: an eighth of that.
	static final int cacheSize = maxMemory / 8;
	
	private DrawableCache() {
		_drawMemoryCache = new LruCache<String, Drawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Drawable drawable) {
				// Entries must be BitmapDrawable. One without a bitmap counts as 0 KB. Example:
				// 1000 row bytes by 500 rows gives 500000 / 1024 = 488 KB.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if(bitmapDrawable.getBitmap() == null){
					return 0;
				}
				Bitmap bitmap = bitmapDrawable.getBitmap();
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static DrawableCache getInstance() {
		if (_instance == null) {
			_instance = new DrawableCache();
		}
		return _instance;
	}

	public synchronized void addDrawableToMemoryCache(String key,Drawable drawable) {
		// The first drawable stored under a key is kept. Later adds do not replace it, but they do
		// refresh its LRU position through get().
		if (getDrawableFromMemCache(key) == null) {
			_drawMemoryCache.put(key, drawable);
		}
	}

	public synchronized Drawable getDrawableFromMemCache(String key) {
		return _drawMemoryCache.get(key);
	}
	
	public void clear(){
		_drawMemoryCache.evictAll();
	}

	public void removeDrawableFromMemCache(String key) {
		_drawMemoryCache.remove(key);
	}

}
