package com.lanbevan.updatesdk.core.image;

import android.graphics.Bitmap;

/**
 * Receives an asset bitmap that AssetBitmapTask decoded, with the key it was asked for under.
 */
public interface AssetImageLoader {

	void onBitmapLoaded(String key, Bitmap bitmap);
}
