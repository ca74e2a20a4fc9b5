/*
 * Holds one plan or book-list entry read from a JSON object; every field is copied with opt
 * getters, so missing keys give empty strings or 0 instead of failing.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 计划或书单列表里的一项。state 0 未读、1 在读、2 读完；locked 1 为等级未到；lockState 1 等级未到、2 未购买。
 */
public class BookListEntry implements Serializable {

    public String id;
    public String planId;
    public String name;
    public String title;
    public String description;
    public String coverUrl;
    public int state;
    public int bookCount;
    public int locked;
    public int lockState;
    public String bookListId;
    public String bookListName;
    public int readType;

    /**
     * obj must not be null, because the first optString on null throws NullPointerException.
     */
    public BookListEntry(JSONObject obj) {
        id = obj.optString("id");
        planId = obj.optString("planId");
        name = obj.optString("name");
        title = obj.optString("title");
        description = obj.optString("description");
        coverUrl = obj.optString("coverUrl");
        // A missing state reads as 0, which is the same as unread.
        state = obj.optInt("state");
        bookCount = obj.optInt("bookCount");
        locked = obj.optInt("locked");
        lockState = obj.optInt("lockState");
        bookListId = obj.optString("bookListId");
        bookListName = obj.optString("bookListName");
        readType = obj.optInt("readType");
    }
}
