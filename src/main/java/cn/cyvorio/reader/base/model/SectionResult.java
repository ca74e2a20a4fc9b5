/*
 * Parses the result of answering a book section: stars earned, the next section id, level and
 * upgrade flags, report and share links, and a task id. The server's integer flags become
 * booleans, and only 1 means true.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

/**
 * 绘本段落答案结果
 */
public class SectionResult extends Response implements Serializable {

    public int stars;
    public String nextSectionId;
    public boolean needUpgrade;
    public String addAbility;
    public boolean isMaxSectionId;
    public boolean isPass; // 当前等级过关
    public boolean optionalStatus; // 是否可以跳过全部绘本段落
    public int currentLevel;
    public String evaluateResultUrl; // 评估报告URL
    public boolean haveProp; // 是否获得新道具
    public String taskId;
    /**
     * Not filled by parse; stays null unless it is assigned elsewhere.
     */
    public EvaluateData evaluateResult; // 升级评估
    public boolean isFinishAll;     // 是否全部阅读完成
    public String shareUrl;


    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONObject jsonObject = data.optJSONObject("data");
        // When data is missing or is not an object, every field keeps its default, for example
        // stars 0 and nextSectionId null.
        if (jsonObject != null) {
            stars = jsonObject.optInt("stars");
            nextSectionId = jsonObject.optString("nextSectionId");
            needUpgrade = jsonObject.optInt("needUpgrade") == 1;
            // Kept as the raw string.
            addAbility = jsonObject.optString("addAbility");
            isMaxSectionId = jsonObject.optInt("isMaxSectionId") == 1;
            isPass = jsonObject.optInt("isPass") == 1;
            optionalStatus = jsonObject.optInt("optionalStatus") == 1;
            currentLevel = jsonObject.optInt("currentLevel");
            evaluateResultUrl = jsonObject.optString("evaluateResultUrl");
            haveProp = jsonObject.optInt("haveProp") == 1;
            taskId = jsonObject.optString("taskId");
            isFinishAll = jsonObject.optInt("isFinishAll") == 1;
            shareUrl = jsonObject.optString("shareUrl");
        }
    }

}
