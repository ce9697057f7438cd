/*
 * Keeps one JSON object of key-value pairs in memory and mirrors it to a per-app-key file in the
 * app's data directory. The file path is resolved lazily from the app context and key, so reads
 * and puts try loading again until it resolves. Every put rewrites the whole object as one
 * writeUTF string, and reads are served from memory unless debug mode is on.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;

import com.qihoo.sdk.report.base.CommonUtils;
import com.qihoo.sdk.report.base.ConfigHelper;
import com.qihoo.sdk.report.base.StorageUtils;

import app.json.JsonObject;

import java.io.File;
import java.io.RandomAccessFile;

public final class JsonPersister {
    /**
     * Built eagerly when the class loads, so its constructor's first load may run before the app
     * context exists.
     */
    public static JsonPersister instance = new JsonPersister();
    public File file;
    public String filePath;
    /**
     * When true, every key lookup reloads from disk and logError rethrows instead of only logging.
     */
    public static boolean debug = false;
    public JsonObject json = null;

    /**
     * Runs when the class is first used. If the app context or key is not available yet, no file
     * is read and the object starts empty until a later read or put finds the file. In debug mode
     * containsKey loads again on every read.
     */
    public JsonPersister() {
        load(debug);
        if (this.json == null) {
            this.json = new JsonObject();
        }
    }

    /**
     * Resolves the path once, as the data directory plus "QHA_JSON_PERSISTER_" plus the app key,
     * and returns null while context or key is missing. Mode "rws" writes content and metadata
     * synchronously, and the caller must close the returned file.
     */
    private RandomAccessFile openFile() {
        if (this.filePath == null) {
            Context appContext = ConfigHelper.getAppContext();
            String appKey = CommonUtils.getAppKey(appContext);
            if (appContext != null && appKey != null) {
                this.filePath = StorageUtils.getDataDir(appContext) + "QHA_JSON_PERSISTER_" + appKey;
            }
        }
        if (this.filePath == null) {
            return null;
        }
        try {
            if (this.file == null) {
                this.file = new File(this.filePath);
            }
            this.file.getParentFile().mkdirs();
            return new RandomAccessFile(this.file, "rws");
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    /**
     * A parse failure keeps the current in-memory object. An empty or unread file leaves an empty
     * object whether or not clearWhenEmpty is set.
     */
    private void load(boolean clearWhenEmpty) {
        RandomAccessFile raf = openFile();
        if (raf != null) {
            String content = null;
            try {
                try {
                    if (raf.length() <= 0) {
                        // Returning inside the try still runs the finally block, so the file is
                        // closed.
                        return;
                    }
                    // readUTF reads a two-byte length first and then only that many bytes, so
                    // leftover bytes after a shorter rewrite are ignored.
                    content = raf.readUTF();
                } catch (Throwable th) {
                    logError(th);
                }
            } finally {
                try {
                    raf.close();
                } catch (Throwable th2) {
                }
            }
            if (content == null || content.length() <= 0) {
                if (clearWhenEmpty) {
                    this.json = null;
                }
            } else {
                try {
                    this.json = new JsonObject(content);
                } catch (Throwable th3) {
                    logError(th3);
                }
            }
            if (this.json == null) {
                this.json = new JsonObject();
            }
        }
    }

    public static JsonPersister getInstance() {
        return instance;
    }

    private boolean containsKey(String key) {
        // Reloads only while the path is still unresolved or in debug mode; otherwise answers come
        // from memory.
        if (debug || this.filePath == null) {
            load(debug);
        }
        return this.json != null ? this.json.has(key) : false;
    }

    /**
     * Null when the key is absent or its value cannot be read as a string.
     */
    public final String getString(String key) {
        if (!containsKey(key)) {
            return null;
        }
        try {
            return this.json.getString(key);
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    /**
     * Null when the key is absent or its value cannot be read as a long.
     */
    public final Long getLong(String key) {
        if (!containsKey(key)) {
            return null;
        }
        try {
            return Long.valueOf(this.json.getLong(key));
        } catch (Throwable th) {
            logError(th);
            return null;
        }
    }

    public final JsonPersister put(String key, Object value) {
        RandomAccessFile raf;
        // Loading before the first put merges any existing file contents, so the write does not
        // replace them with a single new key.
        if (this.filePath == null) {
            load(false);
        }
        if (this.json == null) {
            this.json = new JsonObject();
        }
        try {
            this.json.put(key, value);
            if (this.json == null) {
                return this;
            }
            raf = openFile();
            if (raf == null) {
                return this;
            }
            try {
                // Opening the file does not truncate it, and writeUTF rewrites from offset 0; an
                // object whose encoded form exceeds 65535 bytes makes writeUTF throw, which is
                // only logged.
                raf.writeUTF(this.json.toString());
            } catch (Throwable th) {
                logError(th);
            } finally {
                try {
                    raf.close();
                } catch (Throwable th2) {
                }
            }
            return this;
        } catch (Throwable th3) {
            logError(th3);
            return this;
        }
    }

    /**
     * In debug mode the rethrow escapes the callers' catch blocks instead of being swallowed.
     */
    public static void logError(Throwable th) {
        CommonUtils.logError("QHA_JSON_PERSISTER", "", th);
        if (debug) {
            throw new RuntimeException(th);
        }
    }
}
