/*
 * Both helpers check the keys in the order given and return the value of the first key the object
 * has, even when that value is empty.
 */
package cn.cyvorio.reader.base.utils;

import org.json.JSONObject;

/**
 * 同一个字段在不同接口里有不同的名字时，取第一个存在的名字的值。
 */
public class JsonUtils {

    public static String getFirstString(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key)) {
                return json.optString(key);
            }
        }
        return "";
    }

    public static int getFirstInt(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key)) {
                // A present key with a non-numeric value gives 0 rather than moving on to the next
                // key.
                return json.optInt(key);
            }
        }
        return 0;
    }
}
