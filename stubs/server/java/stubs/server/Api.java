/*
 * Stand-in for the reader server, which can't be had (see ReaderServer): the API endpoints the app
 * calls, worked out against the in-memory Store. Every reply is the envelope
 * {"status":1,"code":"0","message":"","data":...} on success, {"status":0,"code":CODE,"message":TEXT}
 * on failure.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import stubs.server.ReaderServer.Fail;
import stubs.server.ReaderServer.Req;
import stubs.server.Store.User;

/**
 * Endpoints of the reader server stand-in.
 */
class Api {

    /** Encrypted endpoints (host S) and the keys their signature covers, in order. */
    static final Map<String, List<String>> ENCRYPTED = new HashMap<>();

    static {
        ENCRYPTED.put("/common/qiniu/get-access-token", Arrays.asList("token", "userSource"));
        ENCRYPTED.put("/reader/pay/create-bill", Arrays.asList("token", "identity", "userSource", "productID",
                "payChannel", "bill", "charge", "clientChannel", "clientVersion", "deviceBrand", "deviceModel",
                "OSName", "OSVersion"));
        ENCRYPTED.put("/reader/pay/pay-verify", Arrays.asList("token", "identity", "chargeId", "chargeContent", "type"));
    }

    private final Store s;
    private final String base;

    Api(Store store, String baseUrl) {
        s = store;
        base = baseUrl;
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", 1).put("code", "0").put("message", "").put("data", data);
    }

    static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("status", 0).put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            json.put((String) kv[i], kv[i + 1]);
        }
        return json;
    }

    private String img(String name) {
        return base + "/files/img/" + name + ".png";
    }

    /** Returns the envelope, or null for a path that isn't served. */
    JSONObject handle(Req r) throws Exception {
        String path = r.path.startsWith("/readerbox/") ? r.path.substring("/readerbox".length()) : r.path;
        switch (path) {
            // sign-in and account
            case "/auth/check-mobile": return checkMobile(r);
            case "/auth/forget-verify-code": return forgetCode(r);
            case "/auth/register": return register(r, false);
            case "/auth/wechat-register": return register(r, true);
            case "/auth/login": return login(r);
            case "/auth/wechat-login": return wechatLogin(r);
            case "/auth/wechat-bind": return wechatBind(r);
            case "/auth/reset-password": return resetPassword(r);
            case "/auth/bind-device": user(r).clientId = r.p("clientId"); return ok(new JSONObject());
            case "/auth/logout": s.sessions.remove(r.p("token")); return ok(new JSONObject());
            // user
            case "/user/person-main-page": return ok(profile(user(r)));
            case "/user/person-main-page-detail": return levelDetail(user(r));
            case "/user/get-user-info": return userInfo(user(r));
            case "/user/change-nickname": return rename(user(r), r.p("nickname"));
            case "/user/set-user-info": return setUserInfo(r);
            case "/user/profile/profile-modify": return profileModify(r);
            case "/user/change-head-photo": return headPhoto(r);
            case "/user/change-password": return changePassword(r);
            case "/user/feedback": return feedback(r);
            case "/user/get-learn-result": return learnResult(user(r));
            case "/version/check-update": return checkUpdate(r);
            // reading content
            case "/readerbox/init-list": return initList(user(r));
            case "/readerbox/index": return index(user(r));
            case "/readerbox/index-lock": return indexLock(user(r), r.p("categoryId"));
            case "/readerbox/read-plan-list": return series(user(r), 1, "成长计划");
            case "/readerbox/book-list-catalog": return series(user(r), 2, "书单");
            case "/readerbox/read-plan-detail": return planDetail(user(r), category(r));
            case "/readerbox/book-list-detail": return bookListDetail(user(r), category(r));
            case "/readerbox/book-detail": return bookDetail(user(r), r.p("bookId"));
            case "/famous/read-info": return famousReadInfo(user(r), category(r), r.p("taskId"));
            case "/famous/famous-list": return famousList(user(r));
            case "/readerbox/daily-read-list": return dailyReadList(user(r));
            case "/readerbox/single-list": return singleList(r);
            case "/readerbox/book-shelf": return bookShelf(r);
            case "/readerbox/submit-book": return submitBook(r);
            case "/readerbox/share-result": return share(user(r), r.p("categoryId"), "categoryId");
            case "/readerbox/book-share-result": return share(user(r), r.p("bookId"), "bookId");
            case "/readerbox/get-about-info": return ok(s.data.getJSONObject("about"));
            case "/task/daily-task": return dailyTask(user(r));
            case "/task/receive-box": return receiveBox(user(r), r.p("boxId"));
            case "/task/receive-point": return receivePoint(user(r), r.i("type"));
            // questions
            case "/readerbox/evaluation-transition": return ok(upgradeInfo(user(r)));
            case "/readerbox/get-evaluate-question": return getEvaluate(user(r));
            case "/readerbox/get-upgrade-question": return getUpgrade(user(r));
            case "/readerbox/get-book-question": return getBookQuestions(user(r), r.p("bookId"), r.p("sectionId"));
            case "/readerbox/submit-evaluate-question": return submitQuiz(r, "evaluate");
            case "/readerbox/submit-upgrade-question": return submitQuiz(r, "upgrade");
            case "/readerbox/submit-book-question": return submitBookQuestions(r);
            // payment and upload
            case "/payment/pay-coin-list": return coinList(user(r), r.i("productPrice"));
            case "/payment/confirm-product": return confirmProduct(user(r), category(r));
            case "/payment/exchange-product": return exchange(user(r), category(r), r.p("productId"));
            case "/reader/pay/create-bill": return createBill(r);
            case "/reader/pay/pay-verify": return payVerify(r);
            case "/common/qiniu/get-access-token": return accessToken(r);
            default: return null;
        }
    }

    // ---- accounts ----

    /** The caller from its token (= userId); a guest (tourist=1) is made on first sight of its device id. */
    private User user(Req r) {
        String token = r.p("token");
        if (token.isEmpty()) {
            throw new Fail("50002", "请先登录");
        }
        User u = s.users.get(token);
        if (u == null && "1".equals(r.p("tourist"))) {
            u = s.guest(token);
        }
        if (u != null && u.guest) {
            s.sessions.add(token);
        }
        if (u == null || !s.sessions.contains(token)) {
            throw new Fail("20003", "登录已失效，请重新登录");
        }
        u.rollDay();
        return u;
    }

    private JSONObject userJson(User u) throws Exception {
        return o("status", 0, "openId", u.openId, "userId", u.userId, "token", u.userId, "userName", u.name,
                "nickname", u.name, "headPhoto", u.headPhoto, "headPhotoUrl", u.headPhoto, "gender", u.gender,
                "mobile", u.mobile, "level", u.level, "tourist", u.guest ? 1 : 0);
    }

    private JSONObject loggedIn(User u) throws Exception {
        s.sessions.add(u.userId);
        return ok(userJson(u));
    }

    private static String mobile(Req r) {
        String mobile = r.p("mobile").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("20000", "手机号格式不正确");
        }
        return mobile;
    }

    private static void checkNewPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail("20000", "密码需为6-20位");
        }
    }

    private JSONObject checkMobile(Req r) throws Exception {
        String mobile = mobile(r);
        boolean registered = s.byMobile(mobile) != null;
        s.issueSms(mobile);
        return ok(o("status", registered ? 1 : 0, "expireTime", 60, "isFirstRegister", registered ? 0 : 1));
    }

    private JSONObject forgetCode(Req r) throws Exception {
        String mobile = mobile(r);
        if (s.byMobile(mobile) == null) {
            throw new Fail("20004", "该手机号未注册");
        }
        s.issueSms(mobile);
        return ok(o("status", 1, "expireTime", 60, "isFirstRegister", 0));
    }

    private JSONObject register(Req r, boolean wechat) throws Exception {
        String mobile = mobile(r);
        if (s.byMobile(mobile) != null) {
            throw new Fail("20002", "手机号已注册");
        }
        checkNewPassword(r.p("password"));
        if (!s.useSms(mobile, r.p("vcode"))) {
            throw new Fail("20005", "验证码错误");
        }
        User u = s.newUser(mobile, r.p("password"));
        if (wechat) {
            u.openId = openId(r);
        }
        return loggedIn(u);
    }

    private JSONObject login(Req r) throws Exception {
        User u = s.byMobile(r.p("mobile").trim());
        if (u == null) {
            throw new Fail("20004", "该手机号未注册");
        }
        if (!s.checkPassword(u, r.p("password"))) {
            throw new Fail("20006", "密码错误");
        }
        return loggedIn(u);
    }

    /** The sign-in service's code stands for one WeChat account; its openId follows from it. */
    private String openId(Req r) throws Exception {
        if (!r.p("openId").isEmpty()) {
            return r.p("openId");
        }
        if (r.p("wechatCode").isEmpty()) {
            throw new Fail("20000", "参数错误");
        }
        return "wx" + Store.md5(r.p("wechatCode").getBytes("UTF-8")).substring(0, 16);
    }

    private JSONObject wechatLogin(Req r) throws Exception {
        String openId = openId(r);
        for (User u : s.users.values()) {
            if (openId.equals(u.openId)) {
                return loggedIn(u);
            }
        }
        return ok(o("status", 1, "openId", openId));
    }

    private JSONObject wechatBind(Req r) throws Exception {
        User u = s.byMobile(mobile(r));
        if (u == null) {
            throw new Fail("20004", "该手机号未注册");
        }
        if (!s.checkPassword(u, r.p("password")) && !s.useSms(u.mobile, r.p("vcode"))) {
            throw new Fail("20006", "密码错误");
        }
        u.openId = openId(r);
        return loggedIn(u);
    }

    private JSONObject resetPassword(Req r) throws Exception {
        User u = s.byMobile(mobile(r));
        if (u == null) {
            throw new Fail("20004", "该手机号未注册");
        }
        checkNewPassword(r.p("newPassword"));
        if (!s.useSms(u.mobile, r.p("passwordCode"))) {
            throw new Fail("20005", "验证码错误");
        }
        s.setPassword(u, r.p("newPassword"));
        return loggedIn(u);
    }

    private JSONObject changePassword(Req r) throws Exception {
        User u = user(r);
        if (!s.checkPassword(u, r.p("password"))) {
            throw new Fail("20006", "原密码错误");
        }
        checkNewPassword(r.p("newPassword"));
        s.setPassword(u, r.p("newPassword"));
        return ok(userJson(u));
    }

    // ---- user ----

    private JSONObject rename(User u, String name) throws Exception {
        name = name.trim();
        if (name.isEmpty() || name.length() > 12 || !name.matches("[\\p{L}\\p{N}_]+")) {
            throw new Fail("10002", "昵称只能是1-12位中英文、数字或下划线");
        }
        u.name = name;
        return ok(userJson(u));
    }

    private JSONObject setUserInfo(Req r) throws Exception {
        User u = user(r);
        if (!r.p("gender").isEmpty()) {
            u.gender = r.p("gender");
        }
        return rename(u, r.p("nickname"));
    }

    private JSONObject profileModify(Req r) throws Exception {
        JSONObject form = new JSONObject(r.p("data").isEmpty() ? "{}" : r.p("data"));
        Req inner = new Req();
        inner.json = form;
        inner.params.put("token", form.optString("token", r.p("token")));
        inner.params.put("tourist", form.optString("tourist", r.p("tourist")));
        User u = user(inner);
        if (form.has("gender")) {
            u.gender = form.optString("gender");
        }
        return form.has("userName") ? rename(u, form.optString("userName")) : ok(userJson(u));
    }

    private JSONObject headPhoto(Req r) throws Exception {
        User u = user(r);
        String url = r.p("headPhoto");
        if (!url.startsWith("http")) {
            throw new Fail("20000", "头像地址无效");
        }
        u.headPhoto = url;
        return ok(o("headPhoto", url)).put("headPhoto", url);
    }

    private JSONObject feedback(Req r) throws Exception {
        User u = user(r);
        if (r.p("content").trim().isEmpty()) {
            throw new Fail("20000", "反馈内容不能为空");
        }
        s.feedback.add(u.userId + ": " + r.p("content"));
        System.out.println("[reader-server] feedback from " + u.userId + ": " + r.p("content"));
        return ok(o("count", s.feedback.size()));
    }

    private JSONObject userInfo(User u) throws Exception {
        return ok(o("avatarUrl", u.headPhoto, "name", u.name));
    }

    private JSONObject profile(User u) throws Exception {
        JSONObject json = upgradeInfo(u);
        json.put("userId", u.userId).put("userName", u.name).put("headPhoto", u.headPhoto)
                .put("currentLevelImage", img("level_" + u.level)).put("nextLevelImage", img("level_" + (u.level + 1)))
                .put("userHadStars", u.totalStars()).put("upgradeSumStars", s.needStars(u.level))
                .put("spendTime", String.valueOf(u.readSeconds / 60)).put("wordCount", String.valueOf(u.words))
                .put("phoneNum", u.mobile).put("readCoin", u.coins);
        return json;
    }

    private JSONObject upgradeInfo(User u) throws Exception {
        return o("level", u.level, "upgradeTime", u.upgradeTime, "restEvaluateTimes", u.restEvaluateTimes,
                "isupgrade", s.canUpgrade(u) ? 1 : 0);
    }

    private JSONObject levelDetail(User u) throws Exception {
        int need = s.needStars(u.level);
        JSONArray items = new JSONArray();
        items.put(o("name", "获得星星", "current", Math.min(u.totalStars(), need), "total", need));
        items.put(o("name", "读完绘本", "current", u.finished.size(), "total", s.books.size()));
        return ok(o("level", u.level, "leftIconUrl", img("level_" + u.level), "rightIconUrl", img("level_" + (u.level + 1)),
                "star", Math.min(u.totalStars(), need), "sumStar", need, "items", items));
    }

    private JSONObject learnResult(User u) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray abilities = s.data.getJSONArray("abilities");
        for (int i = 0; i < abilities.length(); i++) {
            JSONObject a = abilities.getJSONObject(i);
            int[] n = u.ability.containsKey(a.optString("type")) ? u.ability.get(a.optString("type")) : new int[2];
            int percent = n[1] == 0 ? 0 : n[0] * 100 / n[1];
            list.put(o("type", a.optInt("type"), "name", a.optString("name"), "max", n[1], "current", n[0],
                    "level", percent >= 80 ? "A" : percent >= 60 ? "B" : "C"));
        }
        int week = 0;
        for (int d = 0; d < 7; d++) {
            week += u.readDays.contains(Store.day(System.currentTimeMillis() - d * 86400000L)) ? 1 : 0;
        }
        return ok(o("totalWords", u.words, "wordsNum", String.valueOf(u.words), "studyTime", u.daySeconds / 60,
                "weekArrivedNumber", week, "efficiencyList", list));
    }

    private JSONObject checkUpdate(Req r) throws Exception {
        JSONObject v = new JSONObject(s.data.getJSONObject("version").toString());
        if (r.i("version") >= v.optInt("versionCode")) {
            v.put("upgradeType", 0);
        }
        return ok(v);
    }

    // ---- reading content ----

    private JSONObject category(Req r) {
        JSONObject c = s.categories.get(r.p("categoryId"));
        if (c == null) {
            throw new Fail("20000", "没有这个分类");
        }
        return c;
    }

    private JSONObject initList(User u) throws Exception {
        return ok(o("completeBaseInfo", u.guest || !u.name.isEmpty() ? 1 : 0, "dailyType", s.data.optString("dailyType", "A")));
    }

    private int finishedIn(User u, JSONObject c) {
        int n = 0;
        JSONArray books = c.optJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            n += u.finished.contains(books.optString(i)) ? 1 : 0;
        }
        return n;
    }

    /** BookListInfo keys. */
    private JSONObject listInfo(User u, JSONObject c) throws Exception {
        int books = c.optJSONArray("books").length();
        return o("categoryId", c.optString("categoryId"), "bookListName", c.optString("categoryName"),
                "categoryName", c.optString("categoryName"), "readType", c.optInt("categoryType"),
                "description", c.optString("description"), "coverUrl", img("category_" + c.optString("categoryId")),
                "isNew", u.recent.contains(c.optString("categoryId")) ? 0 : 1, "isFinish", finishedIn(u, c) == books ? 1 : 0,
                "bookNum", books, "fontUrl", img("font_" + c.optString("categoryId")),
                "isNextLevel", c.optInt("level", 1) > u.level ? 1 : 0, "famousPackageName", c.optString("famousPackageName"));
    }

    /** BookListEntry keys. */
    private JSONObject entry(User u, JSONObject c) throws Exception {
        int done = finishedIn(u, c);
        boolean levelLock = c.optInt("level", 1) > u.level;
        boolean payLock = c.optInt("coin") > 0 && !u.bought.contains(c.optString("categoryId"));
        return listInfo(u, c).put("id", c.optString("categoryId")).put("planId", c.optString("categoryId"))
                .put("bookListId", c.optString("categoryId")).put("name", c.optString("categoryName"))
                .put("title", c.optString("categoryName")).put("bookCount", c.optJSONArray("books").length())
                .put("state", done == 0 ? 0 : done < c.optJSONArray("books").length() ? 1 : 2)
                .put("locked", levelLock ? 1 : 0).put("lockState", levelLock ? 1 : payLock ? 2 : 0);
    }

    private JSONObject index(User u) throws Exception {
        JSONArray upgradeList = new JSONArray();
        for (JSONObject c : s.categories.values()) {
            if (c.optInt("level", 1) == u.level + 1) {
                upgradeList.put(entry(u, c));
            }
        }
        boolean firstRead = !u.finished.isEmpty() && !u.firstReadShown;
        u.firstReadShown |= firstRead;
        JSONObject info = o("headPhoto", u.headPhoto, "userName", u.name, "level", u.level,
                "userHadStars", u.totalStars(), "upgradeSumStars", s.needStars(u.level), "readCoin", u.coins,
                "readLevelImage", img("level_" + u.level), "isupgrade", s.canUpgrade(u) ? 1 : 0,
                "isFirstRead", firstRead ? 1 : 0,
                "dailyReadStatus", u.dayReads > 0 ? 3 : 1, "dailyTaskStatus", dailyTaskStatus(u),
                "readLevelUpgradeImage", img("level_" + (u.level + 1)), "upgradeList", upgradeList);
        JSONArray categorys = new JSONArray();
        JSONArray home = s.data.getJSONArray("home");
        for (int i = 0; i < home.length(); i++) {
            JSONObject h = home.getJSONObject(i);
            JSONArray list = new JSONArray();
            JSONArray ids = h.getJSONArray("categories");
            for (int j = 0; j < ids.length(); j++) {
                list.put(listInfo(u, s.categories.get(ids.getString(j))));
            }
            categorys.put(o("header", o("categoryType", h.optInt("categoryType"), "categoryName", h.optString("categoryName"),
                    "categoryId", h.optString("categoryId"), "hasMore", h.optInt("hasMore")),
                    "content", o("styleType", h.optInt("styleType"), "list", list)));
        }
        return ok(o("userBaseInfo", info, "categorys", categorys));
    }

    private JSONObject indexLock(User u, String categoryId) throws Exception {
        JSONObject c = s.categories.get(categoryId);
        int level = c == null ? u.level + 1 : c.optInt("level", 1);
        JSONArray list = new JSONArray();
        for (JSONObject other : s.categories.values()) {
            if (other.optInt("level", 1) == level) {
                list.put(listInfo(u, other));
            }
        }
        return ok(o("hadStars", u.totalStars(), "upgradeNeedStars", s.needStars(u.level), "readLevel", level,
                "categoryName", c == null ? "" : c.optString("categoryName"), "readLevelImage", img("level_" + level),
                "list", list));
    }

    private JSONObject series(User u, int type, String name) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : s.categories.values()) {
            if (c.optInt("categoryType") == type) {
                list.put(entry(u, c));
            }
        }
        return ok(o("categoryName", name, "coverUrl", img("series_" + type), "coverUrlHeight", 300,
                "coverUrlWidth", 750, "description", name, "list", list));
    }

    private int readStatus(User u, JSONObject book) {
        String id = book.optString("bookId");
        if (u.finished.contains(id)) {
            return 4;
        }
        if (book.optInt("level", 1) > u.level) {
            return 2;
        }
        if (s.needsPurchase(u, id)) {
            return book.optInt("free") == 1 ? 1 : 2;
        }
        if (u.started.contains(id)) {
            return 3;
        }
        return book.optInt("free") == 1 ? 5 : 0;
    }

    /** Book keys (lists). */
    private JSONObject book(User u, JSONObject b) throws Exception {
        String id = b.optString("bookId");
        return o("bookId", id, "bookName", b.optString("bookName"), "description", b.optString("description"),
                "coverUrl", img("cover_" + id), "readStatus", readStatus(u, b),
                "readCount", u.reads.containsKey(id) ? u.reads.get(id) : 0);
    }

    private JSONArray books(User u, JSONObject c) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ids = c.optJSONArray("books");
        for (int i = 0; i < ids.length(); i++) {
            list.put(book(u, s.books.get(ids.getString(i))));
        }
        return list;
    }

    private String shareUrl(String key, String id) {
        return base + "/page/share?" + key + "=" + id;
    }

    private JSONObject planDetail(User u, JSONObject c) throws Exception {
        String id = c.optString("categoryId");
        JSONObject data = o("coin", String.valueOf(c.optInt("coin")), "discountCoin", String.valueOf(c.optInt("discountCoin")),
                "isBuy", c.optInt("coin") == 0 || u.bought.contains(id) ? 1 : 0, "isShared", u.shared.contains(id) ? 1 : 0,
                "discount", c.optInt("discountCoin") > 0 ? 1 : 0, "shareUrl", shareUrl("categoryId", id), "categoryId", id,
                "categoryName", c.optString("categoryName"), "coverUrl", img("category_" + id),
                "description", c.optString("description"), "currentLength", finishedIn(u, c),
                "totalLength", c.optJSONArray("books").length(), "bookProfile", c.optString("description"),
                "readPlanProfile", c.optInt("planDays") + "天阅读计划", "storyList", books(u, c));
        if (u.bought.contains(id) && u.notified.add(id)) {
            data.put("notifyInfo", o("needShow", true, "type", "payBook", "message", "打开通知，按时收到阅读提醒"));
        }
        return ok(data);
    }

    private JSONObject bookListDetail(User u, JSONObject c) throws Exception {
        String id = c.optString("categoryId");
        return ok(o("header", o("type", String.valueOf(c.optInt("categoryType")), "categoryId", id,
                "categoryName", c.optString("categoryName"), "parentId", String.valueOf(c.optInt("categoryType")),
                "coverUrl", img("category_" + id), "description", c.optString("description"),
                "isNew", u.recent.contains(id) ? 0 : 1, "isBuy", c.optInt("coin") == 0 || u.bought.contains(id) ? 1 : 0),
                "bookList", books(u, c)));
    }

    /** BookPackage keys. */
    private JSONObject bookPackage(User u, JSONObject b) throws Exception {
        String id = b.optString("bookId");
        JSONArray sections = new JSONArray();
        JSONArray given = b.optJSONArray("sections");
        for (int i = 0; i < given.length(); i++) {
            String sid = given.getJSONObject(i).optString("sectionId");
            Integer star = s.sectionLocked(u, id, sid) ? Integer.valueOf(-1) : u.stars.get(id + "/" + sid);
            sections.put(o("sectionId", sid, "name", given.getJSONObject(i).optString("name"),
                    "imgUrl", img("section_" + id + "_" + sid), "star", star == null ? 0 : star));
        }
        int chars = s.characters(b);
        String path = s.packagePaths.get(id);
        return o("bookId", id, "bookName", b.optString("bookName"), "description", b.optString("description"),
                "level", String.valueOf(b.optInt("level", 1)), "packageUrl", base + "/files/" + path,
                "packageSize", s.files.get(path).length, "coverUrl", img("cover_" + id),
                "wordCount", String.valueOf(chars), "characterCount", String.valueOf(chars),
                "wordsCount", String.valueOf(chars), "readCount", u.reads.containsKey(id) ? u.reads.get(id) : 0,
                "islock", b.optInt("level", 1) > u.level ? 1 : 0, "sectionList", sections);
    }

    private JSONObject bookDetail(User u, String bookId) throws Exception {
        JSONObject b = s.books.get(bookId);
        if (b == null) {
            throw new Fail("20000", "没有这本书");
        }
        if (s.needsPurchase(u, bookId) && b.optInt("free") != 1) {
            throw new Fail("10002", "购买后才能阅读这本书");
        }
        return ok(bookPackage(u, b));
    }

    private JSONObject famousReadInfo(User u, JSONObject c, String taskId) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray ids = c.optJSONArray("books");
        for (int i = 0; i < ids.length(); i++) {
            if (!taskId.isEmpty()) {
                u.gameTasks.put(ids.getString(i), taskId);
            }
            list.put(bookPackage(u, s.books.get(ids.getString(i))));
        }
        return ok(list);
    }

    private JSONObject famousList(User u) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject c : s.categories.values()) {
            if (c.optInt("categoryType") == 3) {
                int done = finishedIn(u, c);
                int total = c.optJSONArray("books").length();
                list.put(o("categoryId", c.optString("categoryId"), "name", c.optString("categoryName"),
                        "desc", c.optString("description"), "state", done == 0 ? 0 : done < total ? 1 : 2,
                        "finishFlag", done == total ? 1 : 0, "imagePrefix", base + "/files/img/famous_" + c.optString("categoryId"),
                        "famousPackageName", c.optString("famousPackageName")));
            }
        }
        return ok(o("books", list));
    }

    private JSONObject dailyReadList(User u) throws Exception {
        List<JSONObject> all = new ArrayList<>(s.books.values());
        JSONObject b = all.get((int) (System.currentTimeMillis() / 86400000L % all.size()));
        JSONObject today = s.data.getJSONObject("todayReading");
        JSONObject item = o("style", 1, "jumpType", 1, "targetId", b.optString("bookId"), "bookId", b.optString("bookId"),
                "title", b.optString("bookName"), "description", b.optString("description"),
                "summary", b.getJSONArray("pages").optString(0), "imageUrl", img("cover_" + b.optString("bookId")),
                "currentDay", Math.min(u.readDays.size() + (u.dayReads > 0 ? 0 : 1), today.optInt("totalDays")),
                "totalDays", today.optInt("totalDays"));
        return ok(o("title", today.optString("title"), "items", new JSONArray().put(item)));
    }

    private JSONObject singleList(Req r) throws Exception {
        User u = user(r);
        int subject = r.i("subject");
        int level = r.i("level");
        int limit = r.i("limit") <= 0 ? 20 : r.i("limit");
        int offset = Math.max(0, r.i("offset"));
        JSONArray list = new JSONArray();
        int n = 0;
        for (JSONObject b : s.books.values()) {
            if ((subject == 0 || b.optInt("subject") == subject) && (level == 0 || b.optInt("level", 1) == level)) {
                if (n >= offset && n < offset + limit) {
                    list.put(book(u, b));
                }
                n++;
            }
        }
        JSONArray levels = new JSONArray();
        for (int i = 1; i <= s.maxLevel(); i++) {
            levels.put(o("id", i, "name", "Lv." + i));
        }
        return ok(o("subject", s.data.getJSONArray("subjects"), "bookLevel", levels,
                "readAmount", String.valueOf(u.finished.size()), "bookList", list));
    }

    private JSONObject bookShelf(Req r) throws Exception {
        User u = user(r);
        int limit = r.i("limit") <= 0 ? 20 : r.i("limit");
        int offset = Math.max(0, r.i("offset"));
        JSONArray lately = new JSONArray();
        for (String id : u.recent) {
            JSONObject c = s.categories.get(id);
            lately.put(o("categoryId", id, "categoryName", c.optString("categoryName"), "coverUrl", img("category_" + id),
                    "bookNum", c.optJSONArray("books").length(), "readType", c.optInt("categoryType"),
                    "famousPackageName", c.optString("famousPackageName")));
        }
        JSONArray finished = new JSONArray();
        List<String> done = new ArrayList<>(u.finished);
        for (int i = offset; i < Math.min(done.size(), offset + limit); i++) {
            finished.put(book(u, s.books.get(done.get(i))));
        }
        return ok(o("latelyRead", lately, "finishRead", finished));
    }

    /** status 1 = the book was opened, 2 = read to the end (useTime seconds). */
    private JSONObject submitBook(Req r) throws Exception {
        User u = user(r);
        String bookId = r.p("bookId");
        JSONObject b = s.books.get(bookId);
        if (b == null) {
            throw new Fail("20000", "没有这本书");
        }
        JSONObject c = s.categoryOf(bookId, r.i("bookType") == 2 ? 3 : 0);
        if (c != null) {
            u.recent.remove(c.optString("categoryId"));
            u.recent.add(0, c.optString("categoryId"));
        }
        if (r.i("status") == 2) {
            u.reads.put(bookId, (u.reads.containsKey(bookId) ? u.reads.get(bookId) : 0) + 1);
            u.finished.add(bookId);
            u.study(Long.parseLong(r.p("useTime").matches("\\d+") ? r.p("useTime") : "0"));
            u.words += s.characters(b);
            u.dayReads++;
            u.readDays.add(u.day);
        } else {
            u.started.add(bookId);
        }
        return ok(sectionResult(u, bookId, r.p("sectionId"), 0, null));
    }

    /** A passed practice of a book the game set a task on earns a prop: haveProp with that task. */
    private JSONObject sectionResult(User u, String bookId, String sectionId, int right, String task) throws Exception {
        List<String> ids = s.sectionIds(bookId);
        // The section after this one; the last section names itself (the result page reads it as a number).
        int index = ids.indexOf(sectionId);
        String next = index >= 0 && index < ids.size() - 1 ? ids.get(index + 1) : sectionId;
        Integer stars = u.stars.get(bookId + "/" + sectionId);
        return o("stars", stars == null ? 0 : stars, "nextSectionId", next, "needUpgrade", s.canUpgrade(u) ? 1 : 0,
                "addAbility", String.valueOf(right), "isMaxSectionId", ids.indexOf(sectionId) == ids.size() - 1 ? 1 : 0,
                "isPass", stars != null && stars > 0 ? 1 : 0, "optionalStatus", 0, "currentLevel", u.level,
                "evaluateResultUrl", "", "haveProp", task == null ? 0 : 1, "taskId", task == null ? "" : task, "isFinishAll", s.allSectionsPassed(u, bookId) ? 1 : 0,
                "shareUrl", shareUrl("bookId", bookId));
    }

    private JSONObject share(User u, String id, String key) throws Exception {
        if (id.isEmpty()) {
            throw new Fail("20000", "参数错误");
        }
        JSONObject c = key.equals("categoryId") ? s.categories.get(id) : null;
        if (c != null) {
            u.shared.add(id);
        }
        u.dayShares++;
        // the discount wording ShareSuccessDialog shows; a book's share earns no plan discount
        int coin = c == null ? 0 : c.optInt("coin");
        int discount = c == null ? 0 : c.optInt("discountCoin");
        return ok(o("url", discount > 0 && discount < coin ? "原价" + coin + "阅读币，分享后只需" + discount + "阅读币" : ""));
    }

    // ---- daily tasks: receiveState 1 = to do, 2 = done and claimable, 3 = claimed ----

    private int taskState(User u, JSONObject t) {
        if (u.dayClaimed.contains("task:" + t.optInt("type"))) {
            return 3;
        }
        return taskProgress(u, t) >= t.optInt("totalLength", 1) ? 2 : 1;
    }

    private int taskProgress(User u, JSONObject t) {
        int n = t.optInt("type") == 1 ? u.dayReads : t.optInt("type") == 2 ? u.dayAnswers : u.dayShares;
        return Math.min(n, t.optInt("totalLength", 1));
    }

    private int boxState(User u, JSONObject b) {
        if (u.dayClaimed.contains("box:" + b.optString("boxId"))) {
            return 3;
        }
        return u.dayPoints >= b.optInt("needPoint") ? 2 : 1;
    }

    /** 1 = something to claim, 2 = tasks left to do, 3 = all done. */
    private int dailyTaskStatus(User u) {
        boolean left = false;
        JSONArray tasks = s.data.optJSONArray("tasks");
        JSONArray boxes = s.data.optJSONArray("boxes");
        for (int i = 0; i < tasks.length(); i++) {
            int state = taskState(u, tasks.optJSONObject(i));
            if (state == 2) {
                return 1;
            }
            left |= state == 1;
        }
        for (int i = 0; i < boxes.length(); i++) {
            if (boxState(u, boxes.optJSONObject(i)) == 2) {
                return 1;
            }
        }
        return left ? 2 : 3;
    }

    private JSONObject dailyTask(User u) throws Exception {
        JSONArray tasks = new JSONArray();
        JSONArray given = s.data.getJSONArray("tasks");
        for (int i = 0; i < given.length(); i++) {
            JSONObject t = given.getJSONObject(i);
            tasks.put(o("type", t.optInt("type"), "taskName", t.optString("taskName"), "currentLength", taskProgress(u, t),
                    "totalLength", t.optInt("totalLength", 1), "actPoint", t.optInt("actPoint"), "receiveState", taskState(u, t),
                    "readType", t.optInt("readType"), "categoryId", t.optString("categoryId"),
                    "famousPackageName", t.optString("famousPackageName")));
        }
        JSONArray boxes = new JSONArray();
        given = s.data.getJSONArray("boxes");
        for (int i = 0; i < given.length(); i++) {
            JSONObject b = given.getJSONObject(i);
            boxes.put(o("boxId", b.optString("boxId"), "num", b.optInt("num"), "needPoint", b.optInt("needPoint"),
                    "receiveState", boxState(u, b)));
        }
        boolean paid = !u.bought.isEmpty();
        for (Store.Charge c : s.charges.values()) {
            paid |= c.credited && c.userId.equals(u.userId);
        }
        return ok(o("isPaid", paid, "taskBox", o("userPoint", u.dayPoints, "list", boxes), "taskList", tasks));
    }

    private JSONObject receiveBox(User u, String boxId) throws Exception {
        JSONArray boxes = s.data.getJSONArray("boxes");
        for (int i = 0; i < boxes.length(); i++) {
            JSONObject b = boxes.getJSONObject(i);
            if (b.optString("boxId").equals(boxId)) {
                if (boxState(u, b) != 2) {
                    throw new Fail("10003", "还不能领取这个宝箱");
                }
                u.dayClaimed.add("box:" + boxId);
                u.coins += b.optInt("num");
                return ok(o("count", b.optInt("num"), "readCoin", u.coins));
            }
        }
        throw new Fail("20000", "没有这个宝箱");
    }

    private JSONObject receivePoint(User u, int type) throws Exception {
        JSONArray tasks = s.data.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            if (t.optInt("type") == type) {
                if (taskState(u, t) != 2) {
                    throw new Fail("10003", taskState(u, t) == 3 ? "奖励已经领取过了" : "任务还没有完成");
                }
                u.dayClaimed.add("task:" + type);
                u.dayPoints += t.optInt("actPoint");
                return ok(o("userPoint", u.dayPoints));
            }
        }
        throw new Fail("20000", "没有这个任务");
    }

    // ---- questions ----

    private JSONObject question(JSONObject q, boolean evaluate) throws Exception {
        JSONArray options = new JSONArray();
        JSONArray given = q.getJSONArray("options");
        for (int i = 0; i < given.length(); i++) {
            options.put(o("id", String.valueOf((char) ('A' + i)), "type", 1, "content", given.getString(i)));
        }
        return o("questionId", q.optString("questionId"), "questionTitle", q.optString("questionTitle"), "audioUrl", "",
                "questionText", q.optString("questionText"), "rightAnswer", q.optString("rightAnswer"),
                "bookId", s.questionBook.get(q.optString("questionId")), "bookPageNum", q.optString("bookPageNum"),
                "word", "", "questionType", "1", "isEvaluate", evaluate ? "1" : "0", "abilityId", q.optString("abilityId"),
                "level", q.optString("level", "1"), "difficulty", "1", "groupId", "", "readerQuestionType", 1,
                "options", options);
    }

    private JSONObject quiz(String kind, String bookId, String sectionId, JSONArray pool, int limitTime) throws Exception {
        Store.Quiz quiz = new Store.Quiz();
        quiz.kind = kind;
        quiz.bookId = bookId;
        quiz.sectionId = sectionId;
        int id = s.nextQuizId++;
        s.quizzes.put(id, quiz);
        JSONArray list = new JSONArray();
        for (int i = 0; i < pool.length(); i++) {
            JSONObject q = pool.getJSONObject(i);
            if (sectionId == null || sectionId.equals(q.optString("sectionId"))) {
                quiz.questionIds.add(q.optString("questionId"));
                list.put(question(q, kind.equals("evaluate")));
            }
        }
        return ok(o("evaluateId", kind.equals("evaluate") ? id : 0, "upgradeId", kind.equals("upgrade") ? id : 0,
                "limitTime", limitTime, "questionNum", list.length(), "questionList", list));
    }

    private JSONObject getEvaluate(User u) throws Exception {
        if (u.restEvaluateTimes <= 0) {
            throw new Fail("10003", "评测次数已用完");
        }
        JSONObject e = s.data.getJSONObject("evaluate");
        return quiz("evaluate", "", null, e.getJSONArray("questions"), e.optInt("limitTime"));
    }

    /** Up to level 2 an able reader goes up at once; above it takes the upgrade test. */
    private JSONObject getUpgrade(User u) throws Exception {
        if (!s.canUpgrade(u)) {
            throw new Fail("10003", "星星还不够，暂时不能升级");
        }
        if (u.level <= 2) {
            u.level++;
            u.upgradeTime = System.currentTimeMillis() / 1000;
            return ok(o("level", u.level, "evaluateId", 0, "upgradeId", 0, "questionNum", 0, "questionList", new JSONArray()));
        }
        JSONObject e = s.data.getJSONObject("upgrade");
        return quiz("upgrade", "", null, e.getJSONArray("questions"), e.optInt("limitTime"));
    }

    private JSONObject getBookQuestions(User u, String bookId, String sectionId) throws Exception {
        JSONObject b = openSection(u, bookId, sectionId);
        return quiz("book", bookId, sectionId, b.getJSONArray("questions"), 0);
    }

    /** The book of a section whose questions may be asked: it exists and the section before it is passed. */
    private JSONObject openSection(User u, String bookId, String sectionId) {
        JSONObject b = s.books.get(bookId);
        if (b == null || !s.sectionIds(bookId).contains(sectionId)) {
            throw new Fail("20000", "没有这个段落");
        }
        if (s.sectionLocked(u, bookId, sectionId)) {
            throw new Fail("10003", "还未完成上一关");
        }
        return b;
    }

    /** Marks the answers of the body's answerList against the given questions; returns {right, total}. */
    private int[] mark(User u, Req r, List<String> questionIds) {
        Map<String, String> answers = new HashMap<>();
        JSONObject list = r.json == null ? null : r.json.optJSONObject("answerList");
        JSONArray array = list == null ? null : list.optJSONArray("questionAnswerList");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.optJSONObject(i);
            if (a != null) {
                answers.put(a.optString("questionId"), a.optString("answerId"));
            }
        }
        int right = 0;
        for (String id : questionIds) {
            JSONObject q = s.questions.get(id);
            boolean ok = q.optString("rightAnswer").equalsIgnoreCase(String.valueOf(answers.get(id)));
            right += ok ? 1 : 0;
            String ability = q.optString("abilityId");
            int[] n = u.ability.containsKey(ability) ? u.ability.get(ability) : new int[2];
            n[0] += ok ? 1 : 0;
            n[1]++;
            u.ability.put(ability, n);
        }
        if (list != null) {
            u.study(Math.max(0, list.optLong("useTime")));
        }
        u.dayAnswers++;
        return new int[]{right, questionIds.size()};
    }

    private static int stars(int[] mark) {
        return mark[1] == 0 ? 0 : mark[0] * 3 / mark[1];
    }

    private JSONObject submitQuiz(Req r, String kind) throws Exception {
        User u = user(r);
        int id = r.json == null ? 0 : r.json.optInt(kind.equals("evaluate") ? "evaluateId" : "upgradeId");
        Store.Quiz quiz = s.quizzes.get(id);
        if (quiz == null || !quiz.kind.equals(kind)) {
            throw new Fail("20000", "没有这次测评");
        }
        s.quizzes.remove(id);
        int[] mark = mark(u, r, quiz.questionIds);
        boolean pass = mark[1] > 0 && mark[0] * 100 / mark[1] >= s.data.optInt("passPercent", 60);
        int level = u.level;
        if (kind.equals("evaluate")) {
            u.restEvaluateTimes = Math.max(0, u.restEvaluateTimes - 1);
        } else if (pass && s.canUpgrade(u)) {
            u.level++;
            u.upgradeTime = System.currentTimeMillis() / 1000;
        }
        return ok(o("stars", stars(mark), "nextSectionId", "", "needUpgrade", s.canUpgrade(u) ? 1 : 0,
                "addAbility", String.valueOf(mark[0]), "isMaxSectionId", 1, "isPass", pass ? 1 : 0, "optionalStatus", 0,
                "currentLevel", level, "evaluateResultUrl", base + "/page/evaluate?right=" + mark[0] + "&total=" + mark[1],
                "haveProp", 0, "taskId", "", "isFinishAll", 1, "shareUrl", base + "/page/share?" + kind + "=" + id));
    }

    private JSONObject submitBookQuestions(Req r) throws Exception {
        User u = user(r);
        String bookId = r.p("bookId");
        String sectionId = r.p("sectionId");
        JSONObject b = openSection(u, bookId, sectionId);
        List<String> ids = new ArrayList<>();
        JSONArray questions = b.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            if (sectionId.equals(questions.getJSONObject(i).optString("sectionId"))) {
                ids.add(questions.getJSONObject(i).optString("questionId"));
            }
        }
        int[] mark = mark(u, r, ids);
        String key = bookId + "/" + sectionId;
        u.stars.put(key, Math.max(stars(mark), u.stars.containsKey(key) ? u.stars.get(key) : 0));
        return ok(sectionResult(u, bookId, sectionId, mark[0], stars(mark) > 0 ? u.gameTasks.remove(bookId) : null));
    }

    // ---- coins, plans, billing, upload ----

    private JSONObject coinList(User u, int productPrice) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray given = s.data.getJSONArray("coinProducts");
        int check = -1;
        for (int i = 0; i < given.length() && productPrice > 0; i++) {
            if (check < 0 && u.coins + given.getJSONObject(i).optInt("amount") >= productPrice) {
                check = i;
            }
        }
        for (int i = 0; i < given.length(); i++) {
            JSONObject p = new JSONObject(given.getJSONObject(i).toString());
            p.put("iconUrl", img("coin_" + p.optString("id")));
            if (check >= 0) {
                p.put("isCheck", i == check ? 1 : 0);
            }
            list.put(p);
        }
        return ok(o("userCoin", String.valueOf(u.coins), "coinList", list));
    }

    /** The discount is the reader's once the reader has shared the plan (share-result). */
    private int price(User u, JSONObject c) {
        return c.optInt("discountCoin") > 0 && u.shared.contains(c.optString("categoryId")) ? c.optInt("discountCoin") : c.optInt("coin");
    }

    private JSONObject confirmProduct(User u, JSONObject c) throws Exception {
        return ok(o("categoryName", c.optString("categoryName"), "planDays", c.optInt("planDays"), "price", c.optInt("coin"),
                "discountPrice", price(u, c), "userCoin", u.coins, "desc", c.optString("description"),
                "productId", c.optString("productId")));
    }

    private JSONObject exchange(User u, JSONObject c, String productId) throws Exception {
        String id = c.optString("categoryId");
        if (u.bought.contains(id)) {
            throw new Fail("80004", "已经购买,请刷新数据");
        }
        if (!productId.isEmpty() && !c.optString("productId").equals(productId)) {
            throw new Fail("20000", "商品不存在");
        }
        if (u.coins < price(u, c)) {
            throw new Fail("80005", "阅读币不足，请先充值");
        }
        u.coins -= price(u, c);
        u.bought.add(id);
        return ok(o("categoryName", c.optString("categoryName"), "joinTeacher", 0, "profile", c.optString("description"),
                "teacherH5Url", base + "/page/teacher?categoryId=" + id));
    }

    /** The reply's data is Base64(AES/CBC/PKCS5(key, iv, JSON text)), with the request's key and iv. */
    private JSONObject encrypted(Req r, JSONObject inner) throws Exception {
        return ok(ReaderServer.aes(Cipher.ENCRYPT_MODE, r.aesKey, r.aesIv, inner.toString()));
    }

    private JSONObject createBill(Req r) throws Exception {
        User u = user(r);
        String orderId = r.p("orderId");
        Store.Charge old = s.charges.get(orderId);
        if (old == null) {
            // a charge the provider reports paid that was never verified: already bought, verify it
            for (Store.Charge c : s.charges.values()) {
                old = c.paid && !c.credited && c.userId.equals(u.userId) ? c : old;
            }
        }
        if (old != null && old.paid && old.userId.equals(u.userId)) {
            return encrypted(r, o("code", "80004", "chargeId", old.id, "data", ""));
        }
        JSONObject product = null;
        JSONArray products = s.data.getJSONArray("coinProducts");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).optString("id").equals(r.p("productID"))) {
                product = products.getJSONObject(i);
            }
        }
        if (product == null) {
            throw new Fail("20000", "商品不存在");
        }
        Store.Charge charge = new Store.Charge();
        charge.id = "ch_" + s.randomHex(8);
        charge.userId = u.userId;
        charge.productId = product.optString("id");
        charge.coins = product.optInt("amount");
        s.charges.put(charge.id, charge);
        String channel = r.p("payChannel").isEmpty() ? "wx" : r.p("payChannel");
        JSONObject payment = o("id", charge.id, "object", "charge", "channel", channel, "order_no", charge.id,
                "amount", Math.round(Double.parseDouble(product.optString("price", "0")) * 100),
                "currency", "cny", "subject", product.optString("description"), "paid", false);
        System.out.println("[reader-server] charge " + charge.id + " created (unpaid)");
        return encrypted(r, o("code", "0", "chargeId", charge.id, "data", payment.toString()));
    }

    /** "80003" until the charge is marked paid; then the coins are credited once and status is "99999". */
    private JSONObject payVerify(Req r) throws Exception {
        User u = user(r);
        Store.Charge charge = s.charges.get(r.p("chargeId"));
        if (charge == null || !charge.userId.equals(u.userId)) {
            throw new Fail("80001", "服务器错误,请先刷新数据,然后再尝试");
        }
        if (!charge.paid) {
            return encrypted(r, o("code", "80003", "chargeId", charge.id, "data", o("status", "80003").toString()));
        }
        if (!charge.credited) {
            charge.credited = true;
            u.coins += charge.coins;
        }
        return encrypted(r, o("code", "0", "chargeId", charge.id,
                "data", o("status", "99999", "coin", charge.coins, "userCoin", u.coins).toString()));
    }

    private JSONObject accessToken(Req r) throws Exception {
        user(r);
        String token = "up" + s.randomHex(12);
        long expiry = System.currentTimeMillis() + 3600 * 1000L;
        s.uploadTokens.put(token, expiry);
        return encrypted(r, o("token", token, "domainName", base + "/files/upload", "expiredTimeStamp", expiry / 1000,
                "uploadUrl", base + "/upload"));
    }
}
