/*
 * Each getter returns a named folder under the app's files directory, passed through
 * IoUtils.ensureDir on every call.
 */
package cn.cyvorio.reader.scale;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.IoUtils;

import java.io.File;

/**
 * 应用私有目录下的各个缓存目录：绘本包、音频、图片、临时文件。
 */
public class ReaderDirs {

    private static File dir(String name) {
        // Needs BaseApp.getContext() to be set before any getter runs.
        return IoUtils.ensureDir(BaseApp.getContext().getFilesDir(), name);
    }

    public static File getBooksDir() {
        return dir("books");
    }

    public static File getAudioDir() {
        return dir("audio");
    }

    public static File getImageDir() {
        return dir("image");
    }

    public static File getTmpDir() {
        return dir("tmp");
    }
}
