/*
 * Holds one book entry read from a JSON object and maps the server's numeric readStatus code onto
 * the ReadStatus enum. BookCategoryList, BookDetail, BookLibrary and ReadHistory build their Book
 * instances from array elements of their responses.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class Book extends Response implements Serializable {
    public String bookId;   // 绘本id
    public String bookName;     // 绘本名称
    public String description; // 绘本描述
    public String coverUrl; // 绘本封面
    public int readCount;    // 播放次数

    /**
     * Stays STATUS_DEF when the JSON is null, and also when readStatus holds a code outside 0 to
     * 5, because the switch has no default branch.
     */
    public ReadStatus status = ReadStatus.STATUS_DEF;
    private int readStatusCode;    // 播放状态（0初始状态 ，1试看，2锁定，3今日，4已完结，5免费）

    /**
     * A null argument leaves every field at its Java default: null strings, zero counts and
     * STATUS_DEF.
     */
    public Book(JSONObject data) {
        if (data != null) {
            bookId = data.optString("bookId");
            bookName = data.optString("bookName");
            description = data.optString("description");
            coverUrl = data.optString("coverUrl");
            readStatusCode = data.optInt("readStatus");
            readCount = data.optInt("readCount");

            // Codes map in enum order, so readStatus 2 becomes STATUS_LOCK. A missing key reads as
            // 0 through optInt and so gives STATUS_DEF.
            switch (readStatusCode) {
                case 0:
                    status = ReadStatus.STATUS_DEF;
                    break;
                case 1:
                    status = ReadStatus.STATUS_TRY;
                    break;
                case 2:
                    status = ReadStatus.STATUS_LOCK;
                    break;
                case 3:
                    status = ReadStatus.STATUS_TODAY;
                    break;
                case 4:
                    status = ReadStatus.STATUS_OVER;
                    break;
                case 5:
                    status = ReadStatus.STATUS_FREE;
                    break;
            }
        }
    }

    /**
     * The declaration order matches server codes 0 to 5, but the constructor maps them by explicit
     * cases, not by ordinal().
     */
    public enum ReadStatus {
        STATUS_DEF, // 初始状态
        STATUS_TRY, // 试看
        STATUS_LOCK,    // 锁定
        STATUS_TODAY,   // 今日
        STATUS_OVER,    // 已完结
        STATUS_FREE,    // 免费
    }
}
