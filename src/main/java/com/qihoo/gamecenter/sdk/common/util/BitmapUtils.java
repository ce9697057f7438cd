/*
 * Decodes image files into bitmaps scaled for the screen and makes round copies of bitmaps.
 * decodeFile can apply the low-memory settings from configureOptions, then scales from a fixed 240
 * dpi source to the density that getDeviceDensity reads. cropToCircle works on a bitmap already in
 * memory and returns a new one.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 照片处理类
 * 
 */
public class BitmapUtils {
	/**
	 * Fills in decode options that favour low memory: purgeable, shareable input, and 16-bit
	 * RGB_565 pixels with no alpha and no dithering. A new instance is created when op is null,
	 * and the same instance is returned.
	 */
	public static BitmapFactory.Options configureOptions(BitmapFactory.Options op) {
		if (op == null)
			op = new BitmapFactory.Options();

		op.inPurgeable = true;
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inDither = false;
		op.inInputShareable = true;
		return op;
	}

	/**
	 * Returns null when path is null or the file does not exist. After an OutOfMemoryError it asks
	 * for a garbage collection and decodes once more, and a second failure also yields null, so
	 * callers must handle null.
	 */
	public static Bitmap decodeFile(String path, boolean isUseRgb) {
		if ((path != null) && (new File(path).exists())) {
			CommonLog.logDebug("BitmapUtils", "decodeFile patt :", path);
			CommonLog.logDebug("BitmapUtils", "decodeFile patt size :", Long.valueOf(new File(path).length()));
			Bitmap bitmap = null;
			BitmapFactory.Options op = new BitmapFactory.Options();
			if (isUseRgb) {
				op = configureOptions(op);
			}

			// The file is treated as 240 dpi, so BitmapFactory scales it by
			// inTargetDensity/inDensity. On a 480 dpi device, for example, a 100-pixel-wide image
			// decodes 200 pixels wide.
			op.inDensity = 240;
			op.inTargetDensity = getDeviceDensity();
			CommonLog.logDebug("BitmapUtils", "op.inTargetDensity = " + op.inTargetDensity);
			try {
				bitmap = BitmapFactory.decodeFile(path, op);
			} catch (OutOfMemoryError e) {
				try {
					System.gc();
					bitmap = BitmapFactory.decodeFile(path, op);
				} catch (OutOfMemoryError retryError) {
					System.gc();
				}
			}
			return bitmap;
		}
		return null;
	}

	/**
	 * Reads the DisplayMetrics field DENSITY_DEVICE by reflection on a fresh instance. Any
	 * exception, or a value that is not an Integer, leaves the result at 0.
	 */
	public static int getDeviceDensity() {
		int densityDpi = 0;
		try {
			Field f = DisplayMetrics.class.getDeclaredField("DENSITY_DEVICE");
			f.setAccessible(true);
			Object o = f.get(DisplayMetrics.class.newInstance());
			if ((o instanceof Integer)) {
				densityDpi = ((Integer) o).intValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return densityDpi;
	}

	/**
	 * Takes the centred square whose side is min(width, height) and masks it to a circle in a new
	 * ARGB_8888 bitmap. For 200x100, x1=50, x2=150 and y2=100, then x2 becomes 100, so the output
	 * is 100x100 drawn from source rect (50,0,150,100).
	 */
	public static Bitmap cropToCircle(Bitmap sbmp) {
		int x = sbmp.getWidth();
		int y = sbmp.getHeight();
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		if (x > y) {
			x1 = (x - y) / 2;
			x2 = x1 + y;
			y2 = y;
		} else {
			x2 = x;
			y1 = (y - x) / 2;
			y2 = y1 + x;
		}
		// Turns the right and bottom edges into the width and height of the square.
		x2 -= x1;
		y2 -= y1;
		Bitmap dbmp = Bitmap.createBitmap(x2, y2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dbmp);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(-15584170);

		// Clears to fully transparent so pixels outside the circle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawArc(new RectF(0.0F, 0.0F, x2, y2), 0.0F, 360.0F, true, paint);

		// SRC_IN keeps the source only where the circle just drawn is opaque, which is why the
		// circle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, new Rect(x1, y1, x2 + x1, y2 + y1), new Rect(0, 0, x2, y2), paint);
		return dbmp;
	}
}
