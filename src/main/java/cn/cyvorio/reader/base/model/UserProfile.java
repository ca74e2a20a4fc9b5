package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class UserProfile extends Response implements Serializable {

    public String userId;
    public String userName;
    /**
     * Starts as "" instead of null, but parse() replaces it with optString's result for the
     * "headPhoto" key.
     */
    public String headPhoto = ""; // 头像地址
    public int level; // 当前等级
    public String currentLevelImage; // 当前等级图
    public String nextLevelImage;   // 下一等级图
    public int userHadStars; // 用户已获得的星、阅读币等数目
    public int upgradeSumStars; // 升级需要的星、阅读币等数目
    public String spendTime;
    public String wordCount;
    public String phoneNum;
    public long upgradeTime;
    public int restEvaluateTimes;
    public boolean upgraded;



    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject json = data.optJSONObject("data");
            userId = json.optString("userId");
            userName = json.optString("userName");
            headPhoto = json.optString("headPhoto");
            level = json.optInt("level");
            currentLevelImage = json.optString("currentLevelImage");
            nextLevelImage = json.optString("nextLevelImage");
            userHadStars = json.optInt("userHadStars");
            upgradeSumStars = json.optInt("upgradeSumStars");
            spendTime = json.optString("spendTime");
            wordCount = json.optString("wordCount");
            phoneNum = json.optString("phoneNum");
            upgradeTime = json.optLong("upgradeTime");
            restEvaluateTimes = json.optInt("restEvaluateTimes");
            // Only the integer 1 under the lower-case "isupgrade" key sets this flag.
            upgraded = (json.optInt("isupgrade") == 1);
        }
    }
}
