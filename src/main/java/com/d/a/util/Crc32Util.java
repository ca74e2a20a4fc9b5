/*
 * Computes CRC-32 checksums of a byte range, a whole array or a file's contents. The array
 * overload delegates to the range overload, and the file overload streams the file through one
 * CRC32 in 64 KiB chunks.
 */
package com.d.a.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public final class Crc32Util {
    public Crc32Util() {
    }

    public static long crc32(byte[] data, int offset, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, offset, length);
        return crc.getValue();
    }

    public static long crc32(byte[] data) {
        return crc32(data, 0, data.length);
    }

    public static long crc32(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        byte[] buffer = new byte[65536];
        CRC32 crc = new CRC32();

        try {
            while(true) {
                int read = stream.read(buffer);
                if(read == -1) {
                    break;
                }

                // Only the count actually read is fed in, so a short last chunk adds no stale
                // buffer bytes.
                crc.update(buffer, 0, read);
            }
        } catch (Exception e) {
            // A read error is printed, the stream is still closed in finally, and the checksum of
            // the bytes read before the error is returned.
            e.printStackTrace();
        } finally {
            stream.close();
        }

        return crc.getValue();
    }
}
