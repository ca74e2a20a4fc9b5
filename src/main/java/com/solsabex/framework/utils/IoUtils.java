/*
 * Low-level IO helpers to create a directory, size a file up front, copy streams, and read a
 * stream fully into bytes.
 */
package com.solsabex.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class IoUtils {
    public static File ensureDir(File parent, String subdir) {
        File file = new File(parent, subdir);
        if (!file.exists() || !file.isDirectory()) {
            // The result of mkdirs is not checked; the File is returned either way.
            file.mkdirs();
        }
        return file;
    }

    public static boolean allocateFile(String path, long length)
            throws IOException {
        File file = new File(path);
        // Parent directories are created before the file is opened for read and write.
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // setLength grows the file, or truncates it, to exactly length bytes; the method returns
        // true or throws.
        raf.setLength(length);
        raf.close();
        return true;
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, count);
        }
    }

    public static void copyToFile(InputStream is, File toFile) throws IOException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(toFile);
            copy(is, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Reads until end of stream and leaves the input stream open for the caller.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            copy(is, os);
        } finally {
            os.close();
        }
        // toByteArray still works after close, because closing a ByteArrayOutputStream has no
        // effect.
        return os.toByteArray();
    }
}
