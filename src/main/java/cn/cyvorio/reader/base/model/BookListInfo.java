/*
 * Describes one reading list built directly from a JSON object. Server keys such as bookListName,
 * fontUrl, bookNum and isNextLevel are mapped onto differently named fields.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BookListInfo implements Serializable {
    public String categoryId;
    public String name;
    public String description;
    public String coverUrl;
    public boolean isNew;
    public boolean finished;
    public int bookCount;
    public String titleImageUrl;
    /**
     * Raw integer from isNextLevel, kept as is, unlike the boolean flags.
     */
    public int lockStatus;

    /**
     * Not set by the constructor; ReadLevelInfo assigns it after construction.
     */
    public int readType;             //阅读方案类型
    public String famousPackageName; //名人读本包名字

    public BookListInfo(JSONObject data) {
        categoryId = data.optString("categoryId");
        name = data.optString("bookListName");
        description = data.optString("description");
        coverUrl = data.optString("coverUrl");
        isNew = data.optInt("isNew") == 1;
        finished = data.optInt("isFinish") == 1;
        bookCount = data.optInt("bookNum");
        titleImageUrl = data.optString("fontUrl");
        lockStatus = data.optInt("isNextLevel");
        famousPackageName = data.optString("famousPackageName");
    }
}
