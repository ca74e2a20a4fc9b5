/*
 * Stream and file copy helpers plus a whole-file text reader. copy moves bytes in 1024-byte chunks
 * until end of stream. copyToFile and copyFile build on it and close the streams they open
 * themselves, while the caller keeps any stream it passes in. readText reads the file into memory,
 * decodes it with the given encoding, and turns errors into a null result.
 */
package com.solsabex.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件相关工具类
 */
public class FileUtils {

    /**
     * Platform path separator, read from the system properties.
     */
    public final static String SEPARATOR = System.getProperty("file.separator");

    public static void copy(InputStream is, OutputStream os)
            throws IOException {
        byte[] buffer = new byte[1024];
        int n = 0;
        // read may fill less than the buffer, so only n bytes are written each pass; a 2500-byte
        // stream takes at least three reads.
        while ((n = is.read(buffer, 0, buffer.length)) != -1) {
            os.write(buffer, 0, n);
        }
    }

    public static void copyToFile(InputStream is, File toFile) throws IOException {
        OutputStream os = null;
        try {
            // FileOutputStream creates or truncates the target file; the input stream is not
            // closed here.
            os = new FileOutputStream(toFile);
            copy(is, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * 文件的复制操作
     *
     * @param fromFile 被复制的文件
     * @param toFile   复制的目录文件
     * @throws IOException
     */
    public static void copyFile(File fromFile, File toFile) throws IOException {
        InputStream from = null;
        OutputStream to = null;
        try {
            from = new FileInputStream(fromFile);
            to = new FileOutputStream(toFile);
            copy(from, to);
        } finally {
            if (from != null)
                from.close();
            if (to != null)
                to.close();
        }
    }

    public static String readText(File file, String encoding) {
        String content;
        // A null file gives an empty string, unlike a read failure, which gives null.
        if (null == file) {
            content = "";
        } else {
            FileInputStream is = null;
            ByteArrayOutputStream baos = null;
            try {
                is = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                copy(is, baos);
                // An unknown encoding name raises UnsupportedEncodingException, which is an
                // IOException, so it also yields null.
                content = new String(baos.toByteArray(), encoding);
            } catch (final FileNotFoundException e) {
                content = null;
                e.printStackTrace();
            } catch (final SecurityException e) {
                content = null;
                e.printStackTrace();
            } catch (IOException e) {
                content = null;
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a failure closing the input still lets the buffer
                // close.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }
}
