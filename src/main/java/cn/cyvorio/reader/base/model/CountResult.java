/*
 * Holds one count read from the "data" object after the framework Response has parsed the common
 * part; count stays 0 when the key is absent.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.solsabex.framework.network.Response;

public class CountResult extends Response implements Serializable {

    public int count;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            JSONObject jsonObject = json.optJSONObject("data");
            this.count = jsonObject.optInt("count");


        }
    }
}
