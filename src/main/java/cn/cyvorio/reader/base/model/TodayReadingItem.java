/*
 * Holds one entry of today's reading list, copied from a JSON object with opt getters; style also
 * serves as the list row type through getItemType, so an entry with no style reads as type 0.
 */
package cn.cyvorio.reader.base.model;

import cn.cyvorio.reader.widgets.recyclerviewadapter.entity.MultiItemEntity;

import org.json.JSONObject;

/**
 * 今日阅读的一项；style 1 单本、2 多本、3 广告，即列表的行类型。
 */
public class TodayReadingItem implements MultiItemEntity {

    public int style;
    public int jumpType;
    public String targetId;
    public String bookId;
    public String title;
    public String description;
    public String summary;
    public String imageUrl;
    public int currentDay;
    public int totalDays;

    /**
     * obj must not be null; missing keys give empty strings or 0.
     */
    public TodayReadingItem(JSONObject obj) {
        style = obj.optInt("style");
        jumpType = obj.optInt("jumpType");
        targetId = obj.optString("targetId");
        bookId = obj.optString("bookId");
        title = obj.optString("title");
        description = obj.optString("description");
        summary = obj.optString("summary");
        imageUrl = obj.optString("imageUrl");
        currentDay = obj.optInt("currentDay");
        totalDays = obj.optInt("totalDays");
    }

    @Override
    public int getItemType() {
        return style;
    }
}
