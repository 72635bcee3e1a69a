/*
 * Reads the channel values written into the installed APK's signing block (v2 block entry
 * 0x71777777, a JSON object of string values such as "channel"). Null when the APK has no such
 * entry or cannot be read. The values are read once per process.
 */
package com.obvivan.sdkplugin.walle;

import android.content.Context;

import com.obvivan.framework.util.GfLogUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /**
     * sValues stays null when no channel entry could be read; sRead is set before reading, so a
     * failed read is not retried in this process.
     */
    private static JSONObject sValues;
    private static boolean sRead;

    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    public static String get(Context context, String key) {
        JSONObject values = read(context);
        if (values == null || !values.has(key)) {
            return null;
        }
        return values.optString(key);
    }

    private static synchronized JSONObject read(Context context) {
        // A null context before the first read returns null without setting sRead, so a later call
        // with a context still reads.
        if (!sRead && context != null) {
            sRead = true;
            try {
                sValues = readChannelBlock(context.getApplicationInfo().sourceDir);
            } catch (Exception e) {
                GfLogUtil.d("no channel block: " + e);
            }
        }
        return sValues;
    }

    private static JSONObject readChannelBlock(String apkPath) throws IOException, org.json.JSONException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long length = apk.length();
            // End of central directory: 22 bytes plus a comment of at most 65535 bytes.
            int tailSize = (int) Math.min(length, 22 + 65535);
            ByteBuffer tail = readAt(apk, length - tailSize, tailSize);
            int eocd = -1;
            // Scans backward from the last offset where a 22-byte record fits, so the record
            // nearest the end wins; for a 1000-byte file the scan starts at 978.
            for (int i = tailSize - 22; i >= 0; i--) {
                if (tail.getInt(i) == EOCD_SIGNATURE) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            // Bytes 16 to 19 of the record hold the central directory offset; the mask reads it as
            // unsigned.
            long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
            if (centralDirOffset < 24) {
                return null;
            }
            // The signing block footer sits right before the central directory: an 8-byte block
            // size, then the 16-byte magic.
            ByteBuffer footer = readAt(apk, centralDirOffset - 24, 24);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = footer.getLong(0);
            // The size excludes the block's leading 8-byte size field: with the central directory
            // at 10000 and blockSize 2000, the block starts at 7992 and the pairs run from 8000 to
            // the footer at 9976.
            long blockStart = centralDirOffset - blockSize - 8;
            if (blockStart < 0 || blockSize > Integer.MAX_VALUE) {
                return null;
            }
            // The id-value pairs lie between the leading size field and the footer.
            ByteBuffer pairs = readAt(apk, blockStart + 8, (int) (blockSize - 24));
            // Each pair needs at least an 8-byte length and a 4-byte id; a shorter remainder ends
            // the scan with null.
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                // The length covers the id plus the value; a value running past the block gives
                // null instead of reading beyond it.
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                int valueLength = (int) (pairLength - 4);
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLength];
                    pairs.get(value);
                    return new JSONObject(new String(value, StandardCharsets.UTF_8));
                }
                pairs.position(pairs.position() + valueLength);
            }
            return null;
        }
    }

    private static ByteBuffer readAt(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        // Zip and APK signing fields are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
