/*
 * Maps a reading question's JSON object onto fields, with missing keys becoming empty strings. Its
 * "options" array becomes ReadingOption items in array order. Ids and codes, including
 * questionType, stay strings, and readerQuestionType is the only integer read from the object.
 */
package cn.cyvorio.reader.base.model.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingQuestion implements Serializable {
    public String questionId;
    public int readerQuestionType;
    public String title;
    public String questionText;
    public String rightAnswer;
    public String bookPageNum;
    public String bookId;
    public String word;
    public String questionType;
    public String isEvaluate;
    public String abilityId;
    public String level;
    public String difficulty;
    public String groupId;
    public String audioUrl;
    public String audioUrlAlt;

    /**
     * Starts empty and stays empty when the object has no options array or the array is empty.
     */
    public List<ReadingOption> options = new ArrayList<>();

    public String unusedText;

    public ReadingQuestion(JSONObject jsonObject) {
        this.questionId = jsonObject.optString("questionId");
        this.title = jsonObject.optString("questionTitle");
        this.audioUrl = jsonObject.optString("audioUrl");
        this.questionText = jsonObject.optString("questionText");
        this.rightAnswer = jsonObject.optString("rightAnswer");
        this.bookId = jsonObject.optString("bookId");
        this.bookPageNum = jsonObject.optString("bookPageNum");
        this.audioUrlAlt = jsonObject.optString("audioUrl");
        this.word = jsonObject.optString("word");
        this.questionType = jsonObject.optString("questionType");
        this.isEvaluate = jsonObject.optString("isEvaluate");
        this.abilityId = jsonObject.optString("abilityId");
        this.level = jsonObject.optString("level");
        this.difficulty = jsonObject.optString("difficulty");
        this.groupId = jsonObject.optString("groupId");
        this.readerQuestionType = jsonObject.optInt("readerQuestionType");

        JSONArray jsonArray = jsonObject.optJSONArray("options");
        // Each array element is handed to ReadingOption as it is, and options keep the order of
        // the array.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ReadingOption option = new ReadingOption(jsonArray.optJSONObject(i));
                this.options.add(option);
            }
        }
    }

    /**
     * This is an inner class, so each option holds a reference to its enclosing ReadingQuestion,
     * and Java serialization writes that object along with it.
     */
    public class ReadingOption implements Serializable {
        public String id; // 答案编号
        public int type;
        public String content; // 答案

        public ReadingOption(JSONObject jsonObject) {
            // Missing id and content become "", and a missing type becomes 0.
            this.id = jsonObject.optString("id");
            this.type = jsonObject.optInt("type");
            this.content = jsonObject.optString("content");
        }
    }
}
