/*
 * Writes downloaded bytes to a single file through a FileOutputStream. The constructor creates
 * missing parent directories, prepare opens the file, write appends bytes in call order, and flush
 * closes the stream; open, finish and the destPath argument are ignored.
 */
package com.solsabex.framework.download.sink;

import android.text.TextUtils;

import com.solsabex.framework.download.DataSink;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSink implements DataSink {

    /**
     * Stays null if the path was null or empty.
     */
    private File file = null;
    private FileOutputStream stream;

    public FileSink(String path) {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            this.file = f;
        }
    }

    public File getFile() {
        return this.file;
    }

    public boolean open(long offset, long length) {
        return true;
    }

    public boolean write(byte[] bytes, int offset, int length) {
        // Before prepare, or after it failed, writes are dropped and still report success.
        if (this.stream != null) {
            try {
                this.stream.write(bytes, offset, length);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * finish returns true without touching the stream, so release leaves it open; only flush
     * closes it.
     */
    public void release(int errCode) {
        this.finish();
    }

    @Override
    public boolean prepare(String destPath) {
        boolean success;
        try {
            // FileOutputStream creates the file, or truncates it to zero length if it already
            // exists.
            this.stream = new FileOutputStream(this.file);
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public boolean copy(InputStream src, OutputStream dst, int compression, String md5, String key,
                        long uncompressedSize, boolean indexHTML, boolean compressToEnd) {
        // Always false, so this sink offers no copy.
        return false;
    }

    public boolean flush() {
        boolean success;
        try {
            if (this.stream != null) {
                this.stream.close();
            }

            success = true;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    @Override
    public boolean finish() {
        return true;
    }
}
