/*
 * Parses the user's profile: identity, head photo, current and next level images, star progress
 * toward the next level, reading time and word count as strings, phone number and upgrade state.
 * The upgrade fields use the same key names that UpgradeInfo2 reads.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class UserProfile extends Response implements Serializable {

    public String userId;
    public String userName;
    /**
     * The initial empty string lasts until parse runs. After that, a missing key also gives an
     * empty string through optString.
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
            JSONObject jsonObject = data.optJSONObject("data");
            userId = jsonObject.optString("userId");
            userName = jsonObject.optString("userName");
            headPhoto = jsonObject.optString("headPhoto");
            level = jsonObject.optInt("level");
            currentLevelImage = jsonObject.optString("currentLevelImage");
            nextLevelImage = jsonObject.optString("nextLevelImage");
            userHadStars = jsonObject.optInt("userHadStars");
            upgradeSumStars = jsonObject.optInt("upgradeSumStars");
            // Both are kept as strings, as the server formats them.
            spendTime = jsonObject.optString("spendTime");
            wordCount = jsonObject.optString("wordCount");
            phoneNum = jsonObject.optString("phoneNum");
            upgradeTime = jsonObject.optLong("upgradeTime");
            restEvaluateTimes = jsonObject.optInt("restEvaluateTimes");
            // Only 1 counts as upgraded.
            upgraded = (jsonObject.optInt("isupgrade") == 1);
        }
    }
}
