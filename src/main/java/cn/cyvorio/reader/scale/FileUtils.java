/*
 * Works out where a book package lives on disk and moves its bytes. The file name in the download
 * URL, stripped of its path, query and extension, names both the zip in the books directory and
 * the folder it is unpacked into. importFile extracts a zip into that folder and empties the
 * folder again on any failure. The other helpers delete files, save bitmaps as JPEG and format
 * byte counts.
 */
package cn.cyvorio.reader.scale;

import android.graphics.Bitmap;

import com.solsabex.framework.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 绘本包文件的路径与读写。包地址形如 .../NAME_MD5.zip：下载到 books/NAME_MD5.zip，解压到 books/NAME_MD5/。
 */
public class FileUtils {

    /**
     * 地址中的文件名去掉扩展名后按最后一个 '_' 分成 {NAME, MD5}；没有 '_' 时 MD5 为空串。
     */
    public static String[] splitNameParts(String url) {
        // Example: "a/Book_ab12.zip?v=2" has the base name "Book_ab12" and so gives {"Book",
        // "ab12"}; a base name of "Book" gives {"Book", ""}.
        String name = getBaseName(url);
        int split = name.lastIndexOf('_');
        if (split < 0) {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(0, split), name.substring(split + 1)};
    }

    private static String getBaseName(String url) {
        // Only the text after the last '/' is kept; the query starting at '?' is cut off next, and
        // the extension after that.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot, so ".zip" stays ".zip" instead of becoming an empty name.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getBookFilePath(String url) {
        return new File(ReaderDirs.getBooksDir(), getBaseName(url) + ".zip").getAbsolutePath();
    }

    public static String getBookDirPath(String url) {
        return new File(ReaderDirs.getBooksDir(), getBaseName(url)).getAbsolutePath();
    }

    /**
     * 把 zip 包解压到 targetDir，成功返回 true。
     */
    public static boolean importFile(File zip, String targetDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            // The directory returned by IoUtils.ensureDir for targetDir's parent and name is the
            // root that every entry is resolved against.
            File dir = IoUtils.ensureDir(new File(targetDir).getParentFile(), new File(targetDir).getName());
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                String dirPath = dir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // Canonical paths resolve ".." segments, so an entry such as "../x" that lands
                // outside dir is refused, and the whole import fails.
                if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for every file because a zip need not list a directory
                // entry before the files inside it, or at all.
                file.getParentFile().mkdirs();
                InputStream is = zipFile.getInputStream(entry);
                try {
                    IoUtils.copyToFile(is, file);
                } finally {
                    is.close();
                }
            }
            return true;
        } catch (Exception e) {
            // On any failure the partly extracted contents are removed, but targetDir itself is
            // kept.
            deleteDirContents(targetDir);
            return false;
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * 删除目录下的所有内容，目录本身保留。
     */
    public static void deleteDirContents(String path) {
        File[] files = new File(path).listFiles();
        // listFiles returns null when the path is missing or is not a directory, so nothing is
        // deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are emptied first because File.delete does not remove a non-empty
            // directory.
            if (file.isDirectory()) {
                deleteDirContents(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        OutputStream os = null;
        try {
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            // The bitmap is written as JPEG at quality 90. Errors are only printed, so the caller
            // cannot tell whether the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 例如 1536 → "1.5KB"，3145728 → "3.0MB"。
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        // Every value from 1 MB up stays in MB: 1023 gives "1023B", while 5368709120 gives
        // "5120.0MB".
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }
}
