package game.support.common.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the package installer read a downloaded APK from the update cache (a file:// URI is refused
 * from API 24 on). Read only; serves only files directly in Updater.cacheDir.
 */
public class ApkProvider extends ContentProvider {

	public static Uri uriFor(Context context, File apk) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".update")
				.appendPath(apk.getName()).build();
	}

	private File fileFor(Uri uri) throws FileNotFoundException {
		File dir = Updater.cacheDir(getContext());
		File f = new File(dir, String.valueOf(uri.getLastPathSegment()));
		if (!dir.equals(f.getParentFile()) || !f.isFile()) {
			throw new FileNotFoundException(uri.toString());
		}
		return f;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return Updater.APK_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File f;
		try {
			f = fileFor(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[] {f.getName(), f.length()});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
