/*
 * Builds query strings from key/value pairs, percent-encoding each key and value with encode.
 * encodeParams returns just "k=v&k2=v2", and appendParams attaches the same text to a URL.
 */
package com.solsabex.framework.download.net;

import com.solsabex.framework.pair.StringPair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlParamEncoder {

    public static String encodeParams(List<StringPair> params) {
        String result_params = "";
        // A null or empty list gives "".
        if (null != params && params.size() != 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < params.size(); i++) {
                StringPair p = params.get(i);
                if (i > 0) {
                    result.append("&");
                }
                result.append(encode(p.getFirst())).append("=").append(encode(p.getSecond()));
            }

            result_params = result.toString();
        }

        return result_params;
    }

    public static String appendParams(String url, List<StringPair> params) {
        if (null != params && params.size() != 0) {
            StringBuilder paramString = new StringBuilder();
            // A '?' anywhere in url means a query already exists, so the pairs join it with '&';
            // null or empty params return url unchanged.
            if (url.contains("?")) {
                paramString.append(url).append("&");
            } else {
                paramString.append(url).append("?");
            }

            for (int i = 0; i < params.size(); i++) {
                StringPair p = params.get(i);
                if (i > 0) {
                    paramString.append("&");
                }
                paramString.append(encode(p.getFirst())).append("=").append(encode(p.getSecond()));
            }

            url = paramString.toString();
        }

        return url;
    }

    /**
     * Turns URLEncoder's form encoding into RFC 3986 style: '*' becomes %2A, '+' becomes %20, and
     * %7E goes back to '~'. URLEncoder emits '+' only for spaces, writing a literal plus as %2B.
     * e.g. "a b*~" → "a+b*%7E" → "a%20b%2A~".
     */
    public static String encode(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '*') {
                sb.append("%2A");
            } else if (c == '+') {
                sb.append("%20");
            } else if (c == '%' && i + 1 < s.length() && s.charAt(i + 1) == '7' && s.charAt(i + 2) == 'E') {
                sb.append('~');
                i += 2;
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
