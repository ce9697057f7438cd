/*
 * Shares decoded background bitmaps through a reference-counted cache keyed by file path or asset
 * name. A successful getBitmap or getAssetsBitmap reuses or decodes the bitmap and raises its
 * count. recycleBitmap lowers the count and recycles the bitmap at zero. Each successful get
 * therefore needs exactly one matching recycleBitmap with the same key, and a bitmap must not be
 * used after its last release.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 实现背景图片以缓存方式加载，只有在需要显示的时候，才统一加载来显示，销毁的时候，统一释放。
 *
 */
public class UIBackgroundBitmapManager {
	/**
	 * Maps each key to a BitmapEntry. File paths and asset names share one key space, so the same
	 * string from either method reaches the same entry.
	 */
	public static HashMap bitmapCache = new HashMap();

	public static String baseDir = null;
	private static final String TAG = "UIBackgroundBitmapManager";

	/**
	 * refCount is the number of gets of bitmap not yet released.
	 */
	private static class BitmapEntry {
		public Bitmap bitmap = null;
		public int refCount = 0;
	}

	public static String getBaseDir() {
		return baseDir;
	}

	/**
	 * A failed decode returns null and caches nothing, so no release is owed. Files are decoded
	 * with isUseRgb false, which keeps the default ARGB_8888 config.
	 */
	public static Bitmap getBitmap(String file) {
		CommonLog.logDebug(TAG, "getBitmap Entry! file = ", file);
		if (TextUtils.isEmpty(file)) {
			return null;
		}

		// 在cache中找，存在则加引用计数
		Bitmap bitmap = null;
		if (bitmapCache.containsKey(file)) {
			BitmapEntry entry = (BitmapEntry) bitmapCache.get(file);
			if (entry != null) {
				bitmap = entry.bitmap;
				entry.refCount++;
			}
		}

		// 不存在则从文件解码，成功则加入cache
		if (bitmap == null && !TextUtils.isEmpty(file)) {
			bitmap = decodeFromFile(file, false);
			if (bitmap != null) {
				BitmapEntry entry = new BitmapEntry();
				entry.bitmap = bitmap;
				entry.refCount++;
				bitmapCache.put(file, entry);
			}
		}

		return bitmap;
	}

	/**
	 * After two getBitmap calls the count is 2: the first release leaves it at 1, and the second
	 * recycles the bitmap and drops the entry. Empty or unknown keys are ignored.
	 */
	public static void recycleBitmap(String file) {
		CommonLog.logDebug(TAG, "recycleBitmap file = ", file);
		if (TextUtils.isEmpty(file)) {
			return;
		}

		if (bitmapCache.containsKey(file)) {
			BitmapEntry entry = (BitmapEntry) bitmapCache.get(file);
            if (entry != null) {
                entry.refCount--;
                // 引用计数为0，则清理
                if (entry.refCount <= 0) {
                    if (entry.bitmap != null) {
                        if (!entry.bitmap.isRecycled()) {
                            entry.bitmap.recycle();
                            entry.bitmap = null;
                        }
                    }
                    bitmapCache.remove(file);
                }
            }	
		}
	}

	public static void setBaseDir(String base) {
		baseDir = base;
	}

	/**
	 * On a cache hit the stream is not read. Either way the caller still owns the stream and must
	 * close it.
	 */
	public static Bitmap getAssetsBitmap(String name, InputStream in) {
		CommonLog.logDebug(TAG, "getAssetsBitmap entry! name = ", name);
		if (TextUtils.isEmpty(name) || in == null) {
			return null;
		}

		Bitmap bitmap = null;
		// 在cache中找，存在则加引用计数
		if (bitmapCache.containsKey(name)) {
			BitmapEntry entry = (BitmapEntry) bitmapCache.get(name);
			if (entry != null) {
				bitmap = entry.bitmap;
				entry.refCount++;
			}
		}

		if (bitmap == null) {
			bitmap = decodeFromStream(in);
			if (bitmap != null) {
				BitmapEntry entry = new BitmapEntry();
				entry.bitmap = bitmap;
				entry.refCount++;
				bitmapCache.put(name, entry);
			}
		}

		return bitmap;
	}

	/**
	 * Uses default options, so unlike decodeFromFile there is no density scaling, and the stream
	 * is left open. Any Throwable, OutOfMemoryError included, is caught and gives null.
	 */
	public static Bitmap decodeFromStream(InputStream in) {
		CommonLog.logDebug(TAG, "decodeFromStream entry!");
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeStream(in, null, op);
		} catch (Throwable t) {
			CommonLog.logError(TAG, "decode from Stream error!", t);
			t.printStackTrace();
		}

		if (bitmap == null) {
			CommonLog.logDebug(TAG, "decode from stream failed");
		}
		return bitmap;
	}

	/**
	 * Adds a catch-all around BitmapUtils.decodeFile, which already returns null for a missing
	 * file.
	 */
	public static Bitmap decodeFromFile(String path, boolean isUseRgb) {
		CommonLog.logDebug(TAG, "decodeFromFile Entry! path = ", path);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtils.decodeFile(path, isUseRgb);
		} catch (Throwable e) {
			CommonLog.logError(TAG, "getBitmap error", e);
			bitmap = null;
		}

		if (bitmap == null) {
			CommonLog.logDebug(TAG, "decode failed");
		}

		return bitmap;
	}
}
