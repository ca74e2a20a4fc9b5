/*
 * Writes downloaded bytes into a file at arbitrary positions, so a transfer can start part way in.
 * prepare opens the file read-write, and open seeks to the given offset, setting the file length
 * to the expected total when the offset is 0. write then writes at the current position, and flush
 * closes the file. The calls need that order: before prepare, open and write do nothing and report
 * success.
 */
package com.solsabex.framework.download.sink;

import android.text.TextUtils;

import com.solsabex.framework.download.DataSink;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileSink implements DataSink {

    private RandomAccessFile raf;
    private File file = null;

    public RandomAccessFileSink(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            this.file = f;
        }
    }

    /**
     * e.g. open(0, 1000) sizes the file to 1000 bytes and writes from the start, while open(400,
     * 600) seeks to 400 and leaves the length alone, keeping the bytes already there.
     */
    public boolean open(long offset, long length) {
        if (this.raf != null) {
            try {
                this.raf.seek(offset);
                if (offset == 0L) {
                    this.raf.setLength(length);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public boolean write(byte[] bytes, int offset, int length) {
        if (this.raf != null) {
            try {
                this.raf.write(bytes, offset, length);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean finish() {
        return true;
    }

    @Override
    public void release(int errCode) {
        // finish does nothing, so release leaves the file open; only flush closes it.
        this.finish();
    }

    @Override
    public boolean prepare(String destPath) {
        boolean success;
        try {
            // Mode "rw" creates the file if it is absent and keeps existing contents, unlike
            // FileSink, which truncates.
            this.raf = new RandomAccessFile(this.file, "rw");
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public boolean copy(InputStream src, OutputStream dst, int compression, String md5, String key,
                        long uncompressedSize, boolean indexHTML, boolean compressToEnd) {
        return false;
    }

    @Override
    public boolean flush() {
        boolean success;
        try {
            if (this.raf != null) {
                this.raf.close();
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
