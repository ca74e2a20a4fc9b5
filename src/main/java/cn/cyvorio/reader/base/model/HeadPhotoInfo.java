/*
 * Reads headPhoto from the top level of the response, not from a nested data object, and only when
 * isAvailable() is true after the base parse.
 */
package cn.cyvorio.reader.base.model;

import org.json.JSONObject;

import com.solsabex.framework.network.Response;

/*
  头像
  */
public class HeadPhotoInfo extends Response {

    public String headPhoto;    // 头像地址

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (isAvailable()) {
            headPhoto = data.optString("headPhoto");
        }
    }
}
