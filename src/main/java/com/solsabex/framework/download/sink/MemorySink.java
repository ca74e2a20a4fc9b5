/*
 * Collects downloaded bytes in memory. open starts a fresh ByteArrayOutputStream, write appends to
 * it, and finish copies its contents into data for getData. release drops the buffer but keeps
 * data.
 */
package com.solsabex.framework.download.sink;

import com.solsabex.framework.download.DataSink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MemorySink implements DataSink {

    private ByteArrayOutputStream buffer;
    /**
     * Null until finish runs after an open.
     */
    private byte[] data;

    public MemorySink() {
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean open(long offset, long length) {
        // Any bytes gathered by an earlier open are discarded.
        buffer = new ByteArrayOutputStream();
        return true;
    }

    @Override
    public boolean write(byte[] bytes, int offset, int length) {
        // Writes made before open are ignored but still reported as success.
        if (buffer != null) {
            buffer.write(bytes, offset, length);
        }
        return true;
    }

    @Override
    public boolean finish() {
        if (buffer != null) {
            // Snapshots everything written since the last open; a later finish overwrites data.
            data = buffer.toByteArray();
        }
        return true;
    }

    @Override
    public void release(int errCode) {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            buffer = null;
        }
    }

    @Override
    public boolean copy(InputStream src, OutputStream dst, int compression, String md5, String key,
                        long uncompressedSize, boolean indexHTML, boolean compressToEnd) {
        return false;
    }

    @Override
    public boolean prepare(String destPath) {
        return true;
    }

    @Override
    public boolean flush() {
        return true;
    }
}
