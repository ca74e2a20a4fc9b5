/*
 * Holds the route of a stepped question: its counters, the stage names from "stageInfo", and
 * StepQuestion entries keyed by questionNo. Question builds one from its own JSON object when
 * questionType is 10.
 */
package cn.cyvorio.reader.base.model.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteInfo implements Serializable {
    public int routeCount;//题路径数量
    public int headQuestionNo;
    public int maxRightStage;//最大已作对阶段
    public List<String> stages = new ArrayList<String>();//阶段列表
    /**
     * Keyed by questionNo, so a later entry with the same number replaces an earlier one.
     */
    public HashMap<Integer, StepQuestion> stepQuestions = new HashMap<Integer, StepQuestion>();
    public String redoAnswerId;

    public RouteInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Any failure, including a missing "stepQuestionList" array, is
            // swallowed and leaves the lists partly filled.
            try {

                routeCount = jsonObject.optInt("routeCnt");
                headQuestionNo = jsonObject.optInt("headQuestionNo");
                maxRightStage = jsonObject.optInt("maxRightStage");
                redoAnswerId = jsonObject.optString("redoAnswerID");
                JSONArray jsonArray = jsonObject.optJSONArray("stageInfo");
                // stageInfo is optional; without it stages stays empty.
                if (jsonArray != null)
                for (int i = 0; i < jsonArray.length(); i++) {
                    stages.add(jsonArray.getString(i));
                }
                JSONArray array = jsonObject.optJSONArray("stepQuestionList");
                for (int i = 0; i < array.length(); i++) {
                    StepQuestion tmpQue = new StepQuestion(array.getJSONObject(i));
                    stepQuestions.put(tmpQue.questionNo, tmpQue);
                }
            } catch (Throwable th) {
            }
        }
    }
}
