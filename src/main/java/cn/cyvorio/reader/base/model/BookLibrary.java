/*
 * Parses a library listing response into two filter option lists (subjects and book levels), a
 * read amount string and the book list. parse reads each array from the nested data object and
 * wraps every element. FilterOption also has a selected flag that parse leaves false.
 */
package cn.cyvorio.reader.base.model;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookLibrary extends Response {

    public List<FilterOption> subjects = new ArrayList<>();
    public List<FilterOption> bookLevels = new ArrayList<>();
    public String readAmount;
    public List<Book> books = new ArrayList<>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            JSONArray subjectArray = jsonObject.optJSONArray("subject");
            JSONArray bookLevelArray = jsonObject.optJSONArray("bookLevel");
            JSONArray bookArray = jsonObject.optJSONArray("bookList");
            readAmount = jsonObject.optString("readAmount");
            // The arrays are read in the order subject, bookLevel, bookList. Every element is
            // wrapped, and non-object entries are not skipped.
            for (int i=0; i<subjectArray.length(); i++) {
                subjects.add(new FilterOption(subjectArray.optJSONObject(i)));
            }
            for (int i=0; i<bookLevelArray.length(); i++) {
                bookLevels.add(new FilterOption(bookLevelArray.optJSONObject(i)));
            }
            for (int i=0; i<bookArray.length(); i++) {
                books.add(new Book(bookArray.optJSONObject(i)));
            }
        }

    }

    /**
     * Inner, non-static class, so each option keeps a reference to its enclosing BookLibrary.
     */
    public class FilterOption {

        public int id;
        public String name;
        /**
         * Not read from JSON; stays false until it is set elsewhere.
         */
        public boolean selected;

        public FilterOption(JSONObject data) {
            id = data.optInt("id");
            name = data.optString("name");
        }
    }

}
