/*
 * Parses one step of a routed question. It follows Question's type switch but uses a smaller set
 * of blank-style types and its own answer bookkeeping. Blank answers and options go through
 * Question's static helpers. The optional answerMap block is normalised to four counts, A to D,
 * plus an optional singleAnswer entry. Instances sort by questionNo through compareTo.
 */
package cn.cyvorio.reader.base.model.question;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StepQuestion implements Serializable,Comparable {
    public String questionId;//题目ID
    public int questionNo;//题号
    public int stage;//阶段
    public int redoTimes;//重复作答
    public boolean assist;
    public boolean adapt;
    public boolean firstRight;//一次答对
    public String redoAnswerId;//对应一次作答id
    public boolean correct;//是否正确
    public int formerQuestion;//前一题题号
    public boolean ended;//是否结束
    public String sectionName;//类型名称
    public String question;//题目
    public String shortQuestion;//短题目
    /**
     * Filled only when answerMap is present. In that case A to D are always present, with 0 as the
     * default.
     */
    public Map<String, Integer> answerMap = new HashMap<>();
    public boolean singleAnswer;
    public int questionType;//题目类型
    public String rightAnswer;//答案
    public String originAnswer;//第一次作答，重复作用时有
    public String currentAnswer;//最后一次作答
    public String analysis;//题目解析
    public int score;//得分
    public List<BlankAnswer> rightBlanks;//正确答案
    public List<BlankAnswer> originBlanks;//第一次作答，重复作用时有
    public List<BlankAnswer> currentBlanks;//最后一次作答

    public String choiceAnswer;//选择题答案
    public int faceScore;//笑脸分数

    public List<ChoiceOption> options;//题目选项
    public String questionItem;

    public String rightAnswerText;//讨论题和单行题正确答案
    public String originAnswerText;//第一次作答，重复作用时有
    public String currentAnswerText;//最后一次作答

    public StepQuestion(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        questionId = jsonObject.optString("questionId");
        questionNo = jsonObject.optInt("questionNo");
        stage = jsonObject.optInt("stage");
        adapt = jsonObject.optInt("isAdapt")==1;
        redoAnswerId = jsonObject.optString("redoAnswerID");
        // Any capitalisation of "Y" counts as correct.
        if ("Y".equalsIgnoreCase(jsonObject.optString("isRight"))) {
            correct = true;
        } else {
            correct = false;
        }
        firstRight = jsonObject.optInt("firstRight") == 1;
        redoTimes = jsonObject.optInt("redoTimes");
        question = jsonObject.optString("question");

        questionType = jsonObject.optInt("questionType");
        // Types 0-3, 7, 8 and 15 parse blanks and options, then fall through into the 4/6 branch,
        // so they also get choiceAnswer, analysis, score and faceScore. Unlike Question, types 11,
        // 12 and 16 are not in this group, and score is read only for these types.
        switch (questionType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 15:
                rightAnswer = jsonObject.optString("rightAnswer");
                rightBlanks = Question.parseBlankAnswers(rightAnswer);
                // Without redos, originAnswer holds the current answer and currentBlanks points to
                // the same list as originBlanks, whereas Question leaves currentBlanks null.
                if (redoTimes > 0) {
                    originAnswer = jsonObject.optString("originAnswer");
                    originBlanks = Question.parseBlankAnswers(originAnswer);
                    currentAnswer = jsonObject.optString("currentAnswer");
                    currentBlanks = Question.parseBlankAnswers(currentAnswer);
                } else {
                    originAnswer = jsonObject.optString("currentAnswer");
                    originBlanks = Question.parseBlankAnswers(originAnswer);
                    currentBlanks = originBlanks;
                }
                questionItem = jsonObject.optString("questionItem");
                options = Question.parseOptions(questionItem);
            case 4:
            case 6:
                choiceAnswer = jsonObject.optString("currentAnswer");
                analysis = jsonObject.optString("analysis");
                score = jsonObject.optInt("score");
                faceScore = jsonObject.optInt("faceScore");
                break;
            case 5: {
                // Uses rightAnswer, or RightAnswer when rightAnswer is empty.
                rightAnswerText = TextUtils.isEmpty(jsonObject.optString("rightAnswer")) ? jsonObject.optString("RightAnswer") : jsonObject.optString("rightAnswer");
                if (redoTimes > 0) {
                    originAnswerText = jsonObject.optString("originAnswer");
                    currentAnswerText = jsonObject.optString("currentAnswer");
                } else {
                    originAnswerText = jsonObject.optString("currentAnswer");
                    currentAnswerText = null;
                }
                break;
            }
        }
        sectionName = jsonObject.optString("sectionName");
        assist = jsonObject.optInt("assistType")==1?true:false;
        // A missing, empty or literal "null" shortQuestion becomes one placeholder token per right
        // blank. This must run after rightBlanks is set in the switch.
        if (!TextUtils.isEmpty(jsonObject.optString("shortQuestion"))
                && !"null".equalsIgnoreCase(jsonObject.optString("shortQuestion"))) {
            shortQuestion = jsonObject.optString("shortQuestion");
        } else {
            shortQuestion = buildBlankPlaceholder();
        }

        JSONObject answerMapObject = jsonObject.optJSONObject("answerMap");
        if (answerMapObject != null) {
            answerMap.put("A", answerMapObject.optInt("A", 0));
            answerMap.put("B", answerMapObject.optInt("B", 0));
            answerMap.put("C", answerMapObject.optInt("C", 0));
            answerMap.put("D", answerMapObject.optInt("D", 0));

            // singleAnswer becomes true whenever the key exists, whatever its value; the number is
            // also stored in the map.
            if (answerMapObject.has("singleAnswer")) {
                answerMap.put("singleAnswer", answerMapObject.optInt("singleAnswer", 0));
                singleAnswer = true;
            }
        }

        // formerQ defaults to 0 when it is absent.
        formerQuestion = jsonObject.optInt("formerQ");
        ended = jsonObject.optInt("isEnd") == 1;
    }

    @Override
    public int compareTo(@NonNull Object o) {//实现排序
        return compareQuestionNo((StepQuestion) o);
    }

    /**
     * Subtraction gives the sign directly. For example, 3 against 5 gives -2, so lower question
     * numbers sort first.
     */
    public int compareQuestionNo(@NonNull StepQuestion obj) {
        return this.questionNo - obj.questionNo;
    }

    /**
     * Same token layout as Question's placeholder, one token per right blank, numbered from 1.
     */
    private String buildBlankPlaceholder() {
        String placeholder = "";
        if (rightBlanks == null || rightBlanks.size() == 0) {
            return placeholder;
        }
        StringBuilder sb = new StringBuilder();
        int size = rightBlanks.size();
        for (int i = 0; i < size; i++) {
            sb.append("#{\"type\":\"blank\",\"id\":" + (i + 1) + ",\"class\":\"fillin\",\"size\": 26}#");
        }
        placeholder = sb.toString();
        return placeholder;
    }

}
