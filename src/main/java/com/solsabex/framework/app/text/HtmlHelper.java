/*
 * Converts an HTML string to a Spanned, treating null as an empty string and choosing the flagged
 * parser on Android N and later.
 */
package com.solsabex.framework.app.text;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * 把简单的HTML文本（font、u等标签）转成可显示的Spanned。
 */
public class HtmlHelper {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) {
            html = "";
        }
        // From Android N the single-argument form is deprecated; legacy mode keeps the older
        // output.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
