package cn.cyvorio.reader.channel;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the channel from the installed APK: an entry named "META-INF/channel_NAME" gives NAME.
 * Returns "" when the APK has no such entry or can't be read.
 */
public class ApkChannelProvider implements ChannelProvider {
    private static final String PREFIX = "META-INF/channel_";

    @Override
    public String getChannel(Context context) {
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    // The first matching entry wins. An entry named exactly "META-INF/channel_"
                    // gives "".
                    return name.substring(PREFIX.length());
                }
            }
        } catch (Exception e) {
            // no APK file to read
        } finally {
            // Runs on the early return as well. A failed close is ignored, so a channel that was
            // found is still returned.
            try {
                if (apk != null) {
                    apk.close();
                }
            } catch (Exception e) {
            }
        }
        return "";
    }
}
