/*
 * Lists a picture book's page files in page order. pageNumber parses the digits between the prefix
 * and the last dot, and listNumberedFiles keeps the files whose number parses, sorts them by that
 * number and returns their absolute paths.
 */
package cn.cyvorio.reader.base.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 绘本页图片文件：目录下名为 前缀+页码.扩展名 的文件（如 book-1.jpg、book-2.jpg）
 */
public class CartoonFiles {

    /**
     * 按页码从小到大列出目录下带编号的文件路径，目录不存在时返回空列表
     *
     * @param prefix 页码前的文件名前缀
     * @param dir    绘本解压目录
     */
    public static ArrayList<String> listNumberedFiles(final String prefix, File dir) {
        ArrayList<File> files = new ArrayList<File>();
        // listFiles returns null when dir is missing or is not a directory, which gives an empty
        // list.
        File[] all = dir.listFiles();
        if (all != null) {
            for (File file : all) {
                if (pageNumber(prefix, file) >= 0) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return pageNumber(prefix, lhs) - pageNumber(prefix, rhs);
            }
        });
        ArrayList<String> paths = new ArrayList<String>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * 文件的页码，不是带编号的文件时返回-1
     */
    private static int pageNumber(String prefix, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // With prefix "book-", book-12.jpg gives 12, while book-.jpg, book-1 with no dot, and
        // directories all give -1.
        if (!file.isFile() || !name.startsWith(prefix) || dot <= prefix.length()) {
            return -1;
        }
        try {
            // A negative number, as in book--3.png, parses to -3 and is dropped like a non-match.
            return Integer.parseInt(name.substring(prefix.length(), dot));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
