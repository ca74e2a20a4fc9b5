/*
 * Parses a book package response whose data member can be either a single package object or an
 * array of packages. For an object, fillFromJson fills this instance's own fields and sections.
 * For an array, each element becomes a nested BookPackage in books, and this instance's own fields
 * stay unset. Both paths share fillFromJson, which also turns each entry's sectionList into
 * BookSection items.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 绘本包
  */
public class BookPackage extends Response implements Serializable {

    public String bookId;
    public String bookName;
    public String description;
    public String level;
    public String packageUrl;
    public long packageSize;
    public String coverUrl;
    public String wordCount;
    public String characterCount;
    public String wordsCount;
    public int readCount;
    public boolean locked;

    public List<BookSection> sections = new ArrayList<>();  // 绘本段落
    public List<BookPackage> books = new ArrayList<>();

    /**
     * No-argument constructor for instances that are filled later through parse.
     */
    public BookPackage() {

    }

    /**
     * Builds one element of books straight from a JSON object, without the response wrapper.
     */
    public BookPackage(JSONObject data) {
        fillFromJson(data);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // optJSONArray returns null when data is an object rather than an array, and that selects
        // the single-package branch.
        if (data.has("data")) {
            JSONArray array = data.optJSONArray("data");
            if (array == null) {
                fillFromJson(data.optJSONObject("data"));
            } else {
                for (int i=0; i<array.length(); i++) {
                    books.add(new BookPackage(array.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * Appends to sections, so running it twice on one instance duplicates the sections.
     */
    private void fillFromJson(JSONObject data) {
        bookId = data.optString("bookId");
        bookName = data.optString("bookName");
        description = data.optString("description");
        level = data.optString("level");
        packageUrl = data.optString("packageUrl");
        packageSize = data.optLong("packageSize");
        coverUrl = data.optString("coverUrl");
        wordCount = data.optString("wordCount");
        characterCount = data.optString("characterCount");
        wordsCount = data.optString("wordsCount");
        readCount = data.optInt("readCount");
        // The lock flag comes from the lowercase key islock; only 1 means locked.
        locked = data.optInt("islock") == 1;

        JSONArray array = data.optJSONArray("sectionList");
        for (int i=0; i<array.length(); i++) {
            sections.add(new BookSection(array.optJSONObject(i)));
        }
    }


    public class BookSection implements Serializable {
        public String sectionId;      //  绘本段落id
        public String name;             // 绘本段落名称
        public String imgUrl;   // 图片
        public int star;    // 总星级


        /**
         * A null element leaves all section fields at their defaults instead of throwing.
         */
        public BookSection(JSONObject data) {
            if (data != null) {
                sectionId = data.optString("sectionId");
                name = data.optString("name");
                imgUrl = data.optString("imgUrl"); // 图片链接
                star = data.optInt("star");
            }
        }
    }
}
