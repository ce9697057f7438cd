package d.f.a.a;

import app.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the channel JSON that the packer writes into the APK Signing Block, entry id 0x71777777.
 * The block sits just before the ZIP central directory and ends with its size and the magic
 * "APK Sig Block 42"; it holds (uint64 length, uint32 id, value) pairs. Both readers return null
 * when the file has no such block or cannot be read.
 */
public final class ChannelReader {

	public static final int CHANNEL_BLOCK_ID = 0x71777777;
	public static final String CHANNEL_KEY = "channel";

	private static final int EOCD_SIG = 0x06054b50;
	private static final int EOCD_MIN = 22;
	private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

	private ChannelReader() {
	}

	/** Channel info: "channel" plus the other keys as extra info. */
	public static ChannelInfo get(File apk) {
		Map<String, String> map = getMap(apk);
		if (map == null) {
			return null;
		}
		String channel = map.remove(CHANNEL_KEY);
		return new ChannelInfo(channel, map);
	}

	/** Every key of the channel JSON, values as strings. */
	public static Map<String, String> getMap(File apk) {
		String json = readBlockValue(apk, CHANNEL_BLOCK_ID);
		if (json == null) {
			return null;
		}
		try {
			JsonObject obj = new JsonObject(json);
			Map<String, String> map = new LinkedHashMap<>();
			for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
				String key = it.next();
				map.put(key, obj.optString(key, null));
			}
			return map;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String readBlockValue(File apk, int id) {
		if (apk == null || !apk.isFile()) {
			return null;
		}
		try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
			long cdOffset = centralDirectoryOffset(f);
			if (cdOffset < 32) {
				return null;
			}
			ByteBuffer footer = read(f, cdOffset - 24, 24);
			long size = footer.getLong();
			byte[] magic = new byte[16];
			footer.get(magic);
			if (!java.util.Arrays.equals(magic, MAGIC) || size < 24 || size > cdOffset - 8) {
				return null;
			}
			// pairs lie between the leading size field and the trailing size + magic
			ByteBuffer pairs = read(f, cdOffset - size, (int) (size - 24));
			while (pairs.remaining() >= 12) {
				long len = pairs.getLong();
				if (len < 4 || len > pairs.remaining()) {
					return null;
				}
				int pairId = pairs.getInt();
				byte[] value = new byte[(int) (len - 4)];
				pairs.get(value);
				if (pairId == id) {
					return new String(value, StandardCharsets.UTF_8);
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/** Finds the End of Central Directory record (it may be followed by a comment) and reads its offset field. */
	private static long centralDirectoryOffset(RandomAccessFile f) throws IOException {
		long length = f.length();
		if (length < EOCD_MIN) {
			return -1;
		}
		int tail = (int) Math.min(length, EOCD_MIN + 0xffff);
		ByteBuffer buf = read(f, length - tail, tail);
		for (int i = tail - EOCD_MIN; i >= 0; i--) {
			if (buf.getInt(i) == EOCD_SIG && (buf.getShort(i + 20) & 0xffff) == tail - EOCD_MIN - i) {
				return buf.getInt(i + 16) & 0xffffffffL;
			}
		}
		return -1;
	}

	private static ByteBuffer read(RandomAccessFile f, long offset, int size) throws IOException {
		byte[] bytes = new byte[size];
		f.seek(offset);
		f.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
