/*
 * Decodes a bitmap from the app's assets on a background thread and hands it to an
 * AssetImageLoader on the main thread. The first parameter is the asset path to open. The second
 * is a key passed back with the bitmap, so execute needs at least two strings whenever decoding
 * succeeds.
 */
package com.lanbevan.updatesdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lanbevan.utils.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AssetBitmapTask extends AsyncTask{

    public String[] mAssetPaths;

    /**
     * A weak reference, so a pending task does not keep the loader alive; if the loader has been
     * collected, the bitmap is dropped.
     */
    public WeakReference<AssetImageLoader> mTarget;

    public AssetBitmapTask(AssetImageLoader target) {

        mTarget = new WeakReference<AssetImageLoader>(target);

    }

    @Override
    public Object doInBackground(Object[] params) {
        return loadBitmap((String[]) params);
    }

    public Bitmap loadBitmap(String... assetPath) {

        // Kept for deliverResult, which reads the key at index 1.
        this.mAssetPaths = assetPath;
        Bitmap bitmap = null;
        InputStream in = null;

        try {
            in = AppContext.get().getResources().getAssets().open(assetPath[0]);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even when decoding throws.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(Object result) {

        deliverResult((Bitmap) result);

    }

    public void deliverResult(Bitmap result) {

        super.onPostExecute(result);

        if (result != null) {

            AssetImageLoader target = this.mTarget.get();

            if (target != null) {

                target.onBitmapLoaded(mAssetPaths[1], result);

            }

        }

    }

}
