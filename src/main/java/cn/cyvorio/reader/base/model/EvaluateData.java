/*
 * Parses an evaluation quiz: ids, time limit, question count and the ReadingQuestion list. parse
 * does not call super.parse, and it leaves everything untouched when data is not an object.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.cyvorio.reader.base.model.question.ReadingQuestion;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评估数据
 */
public class EvaluateData extends Response implements Serializable {

    public int evaluateId;
    public int upgradeId;   // 升级ID
    public int limitTime;   // 限制时间
    public int questionNum; // 问题数量
    /**
     * Null until parse finds a data object; after that it is a fresh list, which can be empty.
     */
    public List<ReadingQuestion> questions;

    @Override
    public void parse(JSONObject data) {
        JSONObject jsonObject = data.optJSONObject("data");
        if (jsonObject != null) {
            evaluateId = jsonObject.optInt("evaluateId");
            upgradeId = jsonObject.optInt("upgradeId");
            limitTime = jsonObject.optInt("limitTime");
            // This is the server's count and is not checked against the size of questions.
            questionNum = jsonObject.optInt("questionNum");

            questions = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("questionList");
            if (jsonArray != null && jsonArray.length() > 0) {
                int ccnt = jsonArray.length();
                for (int i = 0; i < ccnt; i++) {
                    JSONObject jobj = jsonArray.optJSONObject(i);
                    // Non-object elements are skipped.
                    if (jobj != null) {
                        questions.add(new ReadingQuestion(jobj));
                    }
                }
            }
        }
    }

}
