/*
 * Reads teacher page details from the data object: the category name, whether the user has joined
 * the teacher (1 means true), an intro text and an H5 page address.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class TeacherInfo extends Response implements Serializable {

    public String categoryName;
    public boolean joinTeacher;     // 是否加入我的老师
    public String profile;      // 阅读计划介绍
    public String teacherH5Url;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            categoryName = jsonObject.optString("categoryName");
            joinTeacher = jsonObject.optInt("joinTeacher") == 1;
            profile = jsonObject.optString("profile");
            teacherH5Url = jsonObject.optString("teacherH5Url");
        }
    }
}
