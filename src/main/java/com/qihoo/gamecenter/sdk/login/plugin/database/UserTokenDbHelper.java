/*
 * Stores per-account login data in one SQLite table, users, with the token, qt and info values
 * encrypted by a DES helper keyed from the device id. Public methods hold the static lock while
 * they query and write, so the read-then-write steps in addUserInfo and updateTokenByAccount do
 * not interleave with other calls through this class. Each private helper opens the database
 * itself, and queryValue and deleteRow close it when they finish.
 */
package com.qihoo.gamecenter.sdk.login.plugin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger;

public class UserTokenDbHelper extends SQLiteOpenHelper{

	public static final Object lock = new Object();
	private static final String TAG = "Plugin.db.UserTokenQTDBHelper";
	public Context context;
	public static UserTokenDbHelper instance = null;
	
	public UserTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	/**
	 * Synchronized lazy singleton. The context from the first call is kept and used for database
	 * access and key derivation.
	 */
	public synchronized static UserTokenDbHelper getInstance(Context context) {
		Logger.debug(TAG, "getInstance Entry!");
		if(instance == null) {
			instance = new UserTokenDbHelper(context, "com.qihoo.gamecenter.sdk.user", null, 1);
		}
		return instance;
	}
	
	/**
	 * Null passes through unchanged, so a missing value stays null instead of being encrypted.
	 */
	private String encryptValue(String value) {
		if(value == null) {
			return value;
		}
		return LoginModuleUtils.encryptDesString(value, getCryptKey());
	}
	
	private String decryptValue(String value) {
		if(value == null) {
			return value;
		}
		return LoginModuleUtils.decryptDesBase64(value, getCryptKey());
	}
	
	public void removeByAccount(String acc) {
		Logger.debug(TAG, "removeUserInfo Entry! acc: " + acc);
		synchronized (lock) {
			deleteRow("account", acc);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.debug(TAG, "onCreate Entry!");
		// Dropping the table first means onCreate always starts from an empty users table with the
		// nine text columns.
		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("CREATE TABLE users(account TEXT, token TEXT, qt TEXT, info TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT);");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private boolean insertRaw(String account, String token, String qt,
			String info, String ext1, String ext2, String ext3, String ext4,
			String ext5) {
		Logger.debug(TAG, "addNewRaw Entry!");
		try {
			SQLiteDatabase sd = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("token", token);
			values.put("qt", qt);
			values.put("info", info);
			values.put("ext1", ext1);
			values.put("ext2", ext2);
			values.put("ext3", ext3);
			values.put("ext4", ext4);
			values.put("ext5", ext5);
			sd.insert("users", "", values);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "updateRaw Exception!", e);
		}
		return false;
	}
	
	public String getQtByAccount(String acc) {
		Logger.debug(TAG, "getQtByAccount Entry! acc: " + acc);
		synchronized (lock) {
			// Returns null when no row matches, and decryptValue passes that null through.
			String ret = queryValue("account", acc, "qt");
			ret = decryptValue(ret);
			return ret;
		}
	}
	
	public void updateTokenByAccount(String account, String qt) {
		Logger.debug(TAG, "updateTokenByAccount Entry! account: ", account, " qt: ", qt);
		synchronized (lock) {
			// token and info are read back in their stored, already encrypted form and written
			// back unchanged; only the new qt is encrypted, and missing values become empty
			// strings. The update also clears ext1 to ext5, and because it matches by account, an
			// account without a row gets no row created here.
			String token = queryValue("account", account, "token");
			String info = queryValue("account", account, "info");
			if(token == null) {
				token = "";
			}
			
			qt = encryptValue(qt); // 加密
			
			if(info == null) {
				info = "";
			}
			
			updateRaw(account, token, qt, info, "", "", "", "", "");
		}
	}

	public void addUserInfo(String acc, String token, String qt, String info) {
		Logger.debug(TAG, "addUserInfo Entry!", " account = ", acc);
		
		token = encryptValue(token); // 加密
		qt = encryptValue(qt);
		info = encryptValue(info);
		
		synchronized (lock) {
			String existToken = queryValue("account", acc, "token");
			// A non-empty stored token marks the account as present, so its row is updated;
			// otherwise a new row is inserted.
			if (!TextUtils.isEmpty(existToken)) {
				updateRaw(acc, token, qt, info, "", "", "", "", "");
			} else {
				insertRaw(acc, token, qt, info, "", "", "", "", "");
			}
		}
	}
	
	private void deleteRow(String id, String value) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			// Deletes every row whose given column equals the value, which is bound as a selection
			// argument.
			String where = id + "=?";
			String[] args = new String[]{value};
			db.delete("users", where, args);
		} catch (Exception e) {
			Logger.error(TAG, "removeUserInfo Exception!", e);
		} finally {
			if(db != null) {
				LoginModuleUtils.closeDatabase(db);
			}
		}
	}
	
	private String queryValue(String key, String keyV, String query) {
		Logger.debug(TAG, "doQueryNoLock Entry!");
		Logger.debug(TAG, "key = " + key);
		Logger.debug(TAG, "keyV = " + keyV);
		Logger.debug(TAG, "query = " + query);
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String ret = null;
		try {
			db = getReadableDatabase();
			// Only the first matching row is read; any other rows with the same key are ignored.
			cursor = db.query("users", new String[]{query}, key + "=?", new String[]{keyV}, null, null, null);
			if (cursor != null) {
				Logger.debug(TAG, "doquery count: " + cursor.getCount());
				if (cursor.moveToFirst()) {
					ret = cursor.getString(0);
					
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "getUserInfo Exception!", e);
		} finally {
			LoginModuleUtils.closeCursor(cursor);
			// The database is closed after every query, so each call reopens it through
			// getReadableDatabase.
			LoginModuleUtils.closeDatabase(db);
		}
		return ret;
	}

	private boolean updateRaw(String account, String token, String qt, String info, String ext1, String ext2, String ext3, String ext4, String ext5) {
		Logger.debug(TAG, "updateRaw Entry!");
		try {
			SQLiteDatabase sd = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("token", token);
			values.put("qt", qt);
			values.put("info", info);
			values.put("ext1", ext1);
			values.put("ext2", ext2);
			values.put("ext3", ext3);
			values.put("ext4", ext4);
			values.put("ext5", ext5);
			String where = "account=?";
			String[] args = new String[]{account};
			// Rewrites every row for this account. It returns true whenever no exception is
			// thrown, even if no row matched.
			sd.update("users", values, where, args);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "updateRaw Exception!", e);
		}
		return false;
	}

	// Key derived from the first six characters of the device id, with a fixed fallback.
	public String getCryptKey() {
		String key = "CHANGEME";
		String deviceId = DeviceUtil.getDeviceId(context);
		// A device id shorter than six characters falls back to the constant key. For example, the
		// id "35824005" gives the key "v6358240".
		if (TextUtils.isEmpty(deviceId) || deviceId.length() < 6) {
			return key;
		}
		deviceId = deviceId.substring(0, 6);

		key = "v6"+deviceId;
		Logger.debug(TAG, "cryptKey derived from device id");
		return key;
	}
	

}
