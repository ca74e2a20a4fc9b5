/*
 * Turns escaped line breaks in server text into real newlines; null becomes an empty string.
 */
package com.solsabex.framework.app.text;

/**
 * 服务端文本的显示格式：把文本中转义的换行（"\n"两个字符）还原成真正的换行。
 */
public class TextFormatter {

    public static String format(String text) {
        if (text == null) {
            return "";
        }
        // CR-LF escapes are replaced first, or their \n part would be replaced alone and leave a
        // literal \r behind.
        return text.replace("\\r\\n", "\n").replace("\\n", "\n");
    }
}
