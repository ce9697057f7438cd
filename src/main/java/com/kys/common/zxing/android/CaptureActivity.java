package com.kys.common.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.kys.common.zxing.camera.CameraManager;

/**
 * The QR scanner screen. It decodes camera preview frames until one holds a code, then finishes
 * with RESULT_OK and the decoded text in the String extra "codedContent". Back closes it with
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements CameraManager.PreviewCallback {

	public static final String CODED_CONTENT = "codedContent";
	/** Pause between frames when a frame holds no code. */
	private static final long FRAME_DELAY_MS = 200;

	private final CameraManager cameraManager = new CameraManager();
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			cameraManager.requestPreviewFrame(handler, CaptureActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(nextFrame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, int width, int height) {
		if (isFinishing()) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra(CODED_CONTENT, result.getText()));
			finish();
		} catch (ReaderException e) {
			handler.postDelayed(nextFrame, FRAME_DELAY_MS);
		} finally {
			reader.reset();
		}
	}
}
