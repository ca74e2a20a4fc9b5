/*
 * Holds a star tally (the user's stars against the total), a title and an image. It is built from
 * a JSON object passed to the constructor, not through parse.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class StarSummary extends Response implements Serializable {

    public int userStars;
    public int sumStars;
    public String title;
    public String imageUrl;

    public StarSummary(JSONObject data) {
        // A null object leaves the counts at 0 and the strings null.
        if (data != null) {
            userStars = data.optInt("userStars");
            sumStars = data.optInt("sumStars");
            title = data.optString("title");
            imageUrl = data.optString("imageUrl");
        }
    }
}
