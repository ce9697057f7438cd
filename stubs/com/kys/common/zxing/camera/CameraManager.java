/*
 * Stand-in for the device camera (there is no camera here, and a camera is not rebuilt). It hands
 * CaptureActivity preview frames the way a camera hands its luminance (Y) plane: width x height
 * bytes, one per pixel. The picture in front of the "camera" is a greyscale image in binary PGM
 * form ("P5") at the path in the system property camera.frame; with no such image no frame comes.
 */
package com.kys.common.zxing.camera;

import android.os.Handler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraManager {
	public static final String FRAME_PROPERTY = "camera.frame";

	public interface PreviewCallback {
		void onPreviewFrame(byte[] data, int width, int height);
	}

	/** Delivers one frame to callback through handler, as a camera's one-shot preview does. */
	public void requestPreviewFrame(Handler handler, final PreviewCallback callback) {
		String path = System.getProperty(FRAME_PROPERTY);
		if (path == null) return;
		final byte[] pgm;
		try {
			pgm = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			return;
		}
		// header: P5 <width> <height> <maxval>, whitespace-separated, then one whitespace byte
		int[] pos = {0};
		if (!"P5".equals(token(pgm, pos))) return;
		final int width = Integer.parseInt(token(pgm, pos));
		final int height = Integer.parseInt(token(pgm, pos));
		token(pgm, pos);
		final byte[] y = new byte[width * height];
		System.arraycopy(pgm, pos[0] + 1, y, 0, y.length);
		handler.post(() -> callback.onPreviewFrame(y, width, height));
	}

	private static String token(byte[] b, int[] pos) {
		while (Character.isWhitespace(b[pos[0]])) pos[0]++;
		int start = pos[0];
		while (!Character.isWhitespace(b[pos[0]])) pos[0]++;
		return new String(b, start, pos[0] - start);
	}
}
