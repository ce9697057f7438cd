package com.qihoo360.mobilesafe.util;

import io.sigpipe.jbsdiff.Patch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Applies bsdiff patches (header "BSDIFF40") to an installed APK, in Java (jbsdiff). Type 0, the
 * old format, has bzip2 blocks as classic bsdiff writes them; type 1, the new format, any other
 * compression jbsdiff reads (gzip, xz...); -1 is no patch at all. Codes: 0 done, 1 an input is
 * missing, 2 the patch is damaged or does not fit the APK, 3 the output can't be written.
 */
public class PatchUtil {

	public static final int OK = 0;
	public static final int ERROR_INPUT = 1;
	public static final int ERROR_PATCH = 2;
	public static final int ERROR_OUTPUT = 3;

	/** The patch type of the file. */
	public static int patchType(String patchPath) {
		byte[] head = new byte[35];
		try (InputStream in = Files.newInputStream(new File(patchPath).toPath())) {
			if (in.readNBytes(head, 0, head.length) < head.length || !new String(head, 0, 8, "US-ASCII").equals("BSDIFF40")) {
				return -1;
			}
		} catch (Exception e) {
			return -1;
		}
		return head[32] == 'B' && head[33] == 'Z' && head[34] == 'h' ? 0 : 1;
	}

	/**
	 * New format: writes newApk from oldApk and the patch. Returns {code, old size, patch size,
	 * new size, time in ms, patch type}.
	 */
	public static long[] applyNewFormat(String oldApk, String newApk, String patchPath) {
		long start = System.currentTimeMillis();
		File oldFile = new File(oldApk);
		File patchFile = new File(patchPath);
		int code = apply(oldFile, new File(newApk), patchFile);
		return new long[] {code, oldFile.length(), patchFile.length(), new File(newApk).length(),
				System.currentTimeMillis() - start, patchType(patchPath)};
	}

	/** Old format: writes newApk from oldApk and the patch; returns the code. */
	public static int applyOldFormat(String oldApk, String newApk, String patchPath) {
		return apply(new File(oldApk), new File(newApk), new File(patchPath));
	}

	/** Whether the merge of that patch type succeeded. */
	public static boolean isMerged(int patchType, int ret) {
		return patchType >= 0 && ret == OK;
	}

	private static int apply(File oldFile, File newFile, File patchFile) {
		byte[] old;
		byte[] patch;
		try {
			old = Files.readAllBytes(oldFile.toPath());
			patch = Files.readAllBytes(patchFile.toPath());
		} catch (Exception e) {
			return ERROR_INPUT;
		}
		ByteArrayOutputStream merged = new ByteArrayOutputStream();
		try {
			Patch.patch(old, patch, merged);
		} catch (Exception e) {
			return ERROR_PATCH;
		}
		try (OutputStream out = new FileOutputStream(newFile)) {
			merged.writeTo(out);
			return OK;
		} catch (Exception e) {
			newFile.delete();
			return ERROR_OUTPUT;
		}
	}
}
