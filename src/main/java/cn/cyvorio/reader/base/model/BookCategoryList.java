/*
 * Parses a category page response into a header that describes the category and the list of books
 * in it. parse reads the nested data object, builds a CategoryHeader from its header member and
 * appends one Book for each element of bookList.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 绘本分类列表
  */
public class BookCategoryList extends Response implements Serializable {

    /**
     * Starts as an empty header built from null, so callers that read fields before parse see
     * nulls and false rather than a null header.
     */
    public CategoryHeader header = new CategoryHeader(null);
    public List<Book> bookList = new ArrayList<>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            // A missing header object gives a CategoryHeader with all fields at their defaults,
            // since its constructor ignores null.
            header = new CategoryHeader(jsonObject.optJSONObject("header"));
            JSONArray bookArray = jsonObject.optJSONArray("bookList");
            // Books are appended, not replaced, so calling parse twice on one instance keeps both
            // sets.
            for (int i=0; i<bookArray.length(); i++) {
                bookList.add(new Book(bookArray.optJSONObject(i)));
            }
        }
    }

    public class CategoryHeader implements Serializable {
        public String type;
        public String categoryId;
        public String categoryName;
        public String parentId;
        public String coverUrl;
        public String description;
        public boolean isNew;
        public boolean isBought;

        public CategoryHeader(JSONObject data) {
            if (data != null) {
                type = data.optString("type");
                categoryId = data.optString("categoryId");
                categoryName = data.optString("categoryName");
                parentId = data.optString("parentId");
                coverUrl = data.optString("coverUrl");
                description = data.optString("description");
                // Flags come as integers and only 1 counts as true, so 0, 2 or a missing key all
                // give false. isBought is read from the key isBuy.
                isNew = data.optInt("isNew") == 1;
                isBought = data.optInt("isBuy") == 1;
            }
        }
    }
}
