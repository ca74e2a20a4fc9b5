/*
 * Stand-in for the reader server, which can't be had (see ReaderServer). This is its in-memory store:
 * the seed data read from data.json, the users with their progress, SMS codes, charges, uploads and
 * the book packages built at start from the seed data.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.imageio.ImageIO;

/**
 * Seed data, users and files of the reader server stand-in.
 */
class Store {

    /** A reader account (or a guest, keyed by its device id). */
    static class User {
        String userId, mobile = "", salt = "", passHash = "", name = "", headPhoto = "", gender = "";
        String openId = "", clientId = "";                    // clientId: the push client bound by bind-device
        boolean guest, firstReadShown;                        // firstReadShown: index told isFirstRead
        int level = 1, coins, restEvaluateTimes;
        long upgradeTime, readSeconds, daySeconds, words;
        Map<String, Integer> stars = new HashMap<>();          // "bookId/sectionId" -> best stars
        Map<String, Integer> reads = new LinkedHashMap<>();    // bookId -> times read to the end
        Set<String> finished = new LinkedHashSet<>();          // books read to the end
        Set<String> started = new HashSet<>();                 // books opened today
        List<String> recent = new ArrayList<>();               // category ids, latest first
        Set<String> bought = new HashSet<>(), shared = new HashSet<>(), notified = new HashSet<>();
        Set<String> readDays = new HashSet<>();
        Map<String, int[]> ability = new HashMap<>();          // abilityId -> {right, answered}
        Map<String, String> gameTasks = new HashMap<>();       // bookId -> the game's task (famous/read-info)
        String day = "";
        int dayReads, dayAnswers, dayShares, dayPoints;
        Set<String> dayClaimed = new HashSet<>();              // "task:N", "box:id"

        void rollDay() {
            String today = Store.today();
            if (!today.equals(day)) {
                day = today;
                daySeconds = dayReads = dayAnswers = dayShares = dayPoints = 0;
                dayClaimed.clear();
                started.clear();
            }
        }

        /** Reading or answering time: counted in all and for today. */
        void study(long seconds) {
            readSeconds += seconds;
            daySeconds += seconds;
        }

        int totalStars() {
            int sum = 0;
            for (int s : stars.values()) {
                sum += s;
            }
            return sum;
        }
    }

    /** A payment charge; paid only through ReaderServer.markChargePaid. */
    static class Charge {
        String id, userId, productId;
        int coins;
        boolean paid, credited;
    }

    /** A question set handed out for an evaluation, an upgrade test or a book section. */
    static class Quiz {
        String kind, bookId, sectionId;
        List<String> questionIds = new ArrayList<>();
    }

    final JSONObject data;
    final Map<String, JSONObject> books = new LinkedHashMap<>();
    final Map<String, JSONObject> categories = new LinkedHashMap<>();
    final Map<String, JSONObject> questions = new HashMap<>();     // questionId -> question
    final Map<String, String> questionBook = new HashMap<>();      // questionId -> bookId
    final Map<String, User> users = new HashMap<>();                // userId (= token) -> user
    final Map<String, String> mobiles = new HashMap<>();            // mobile -> userId
    final Set<String> sessions = new HashSet<>();                   // logged-in userIds
    final Map<String, String> smsCodes = new HashMap<>();           // mobile -> last code sent
    final Map<String, Charge> charges = new HashMap<>();
    final Map<Integer, Quiz> quizzes = new HashMap<>();
    final Map<String, Long> uploadTokens = new HashMap<>();        // token -> expiry (ms)
    final Map<String, byte[]> files = new HashMap<>();              // path under /files/ -> bytes
    final Map<String, String> packagePaths = new HashMap<>();       // bookId -> path under /files/
    final List<String> feedback = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int nextQuizId = 1;

    Store(JSONObject data) throws Exception {
        this.data = data;
        JSONArray array = data.getJSONArray("books");
        for (int i = 0; i < array.length(); i++) {
            JSONObject book = array.getJSONObject(i);
            books.put(book.getString("bookId"), book);
            indexQuestions(book.optJSONArray("questions"), book.getString("bookId"));
            buildPackage(book);
        }
        array = data.getJSONArray("categories");
        for (int i = 0; i < array.length(); i++) {
            categories.put(array.getJSONObject(i).getString("categoryId"), array.getJSONObject(i));
        }
        indexQuestions(data.getJSONObject("evaluate").getJSONArray("questions"), "");
        indexQuestions(data.getJSONObject("upgrade").getJSONArray("questions"), "");
    }

    private void indexQuestions(JSONArray array, String bookId) throws Exception {
        for (int i = 0; array != null && i < array.length(); i++) {
            questions.put(array.getJSONObject(i).getString("questionId"), array.getJSONObject(i));
            questionBook.put(array.getJSONObject(i).getString("questionId"), bookId);
        }
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String md5(byte[] b) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(b));
    }

    // ---- accounts ----

    User newUser(String mobile, String password) throws Exception {
        User u = new User();
        u.userId = "u" + randomHex(8);
        u.mobile = mobile;
        u.restEvaluateTimes = data.optInt("evaluateTimes", 3);
        setPassword(u, password);
        users.put(u.userId, u);
        mobiles.put(mobile, u.userId);
        return u;
    }

    User guest(String deviceId) {
        User u = new User();
        u.userId = deviceId;
        u.guest = true;
        u.restEvaluateTimes = data.optInt("evaluateTimes", 3);
        users.put(deviceId, u);
        return u;
    }

    User byMobile(String mobile) {
        String id = mobiles.get(mobile);
        return id == null ? null : users.get(id);
    }

    void setPassword(User u, String password) throws Exception {
        u.salt = randomHex(8);
        u.passHash = hash(password, u.salt);
    }

    boolean checkPassword(User u, String password) throws Exception {
        return !u.passHash.isEmpty() && u.passHash.equals(hash(password, u.salt));
    }

    private static String hash(String password, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 2000, 256);
        return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
    }

    String issueSms(String mobile) {
        // the app's code fields take 4 digits ("请输入4位验证码")
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("[reader-server] SMS to " + mobile + ": code " + code);
        return code;
    }

    /** A code is good for one use. */
    boolean useSms(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent != null && sent.equals(code)) {
            smsCodes.remove(mobile);
            return true;
        }
        return false;
    }

    // ---- levels and locks ----

    int maxLevel() {
        return data.optJSONArray("levels").length();
    }

    /** Stars needed to take the upgrade from the given level. */
    int needStars(int level) {
        JSONArray levels = data.optJSONArray("levels");
        int i = Math.max(0, Math.min(level, levels.length()) - 1);
        return levels.optJSONObject(i).optInt("needStars", 1);
    }

    boolean canUpgrade(User u) {
        return u.level < maxLevel() && u.totalStars() >= needStars(u.level);
    }

    /** A book must be bought when every category holding it costs coins and none is bought. */
    boolean needsPurchase(User u, String bookId) {
        boolean held = false;
        for (JSONObject c : categories.values()) {
            if (contains(c.optJSONArray("books"), bookId)) {
                held = true;
                if (c.optInt("coin") == 0 || u.bought.contains(c.optString("categoryId"))) {
                    return false;
                }
            }
        }
        return held;
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    JSONObject categoryOf(String bookId, int type) {
        for (JSONObject c : categories.values()) {
            if ((type == 0 || c.optInt("categoryType") == type) && contains(c.optJSONArray("books"), bookId)) {
                return c;
            }
        }
        return null;
    }

    List<String> sectionIds(String bookId) {
        List<String> ids = new ArrayList<>();
        JSONArray sections = books.get(bookId).optJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            ids.add(sections.optJSONObject(i).optString("sectionId"));
        }
        return ids;
    }

    boolean allSectionsPassed(User u, String bookId) {
        for (String s : sectionIds(bookId)) {
            Integer st = u.stars.get(bookId + "/" + s);
            if (st == null || st == 0) {
                return false;
            }
        }
        return true;
    }

    /** A section after the first is locked until the one before it is passed; reading the book to the end passes the first. */
    boolean sectionLocked(User u, String bookId, String sectionId) {
        List<String> ids = sectionIds(bookId);
        int i = ids.indexOf(sectionId);
        if (i <= 0 || i == 1 && u.finished.contains(bookId)) {
            return false;
        }
        Integer st = u.stars.get(bookId + "/" + ids.get(i - 1));
        return st == null || st == 0;
    }

    int characters(JSONObject book) {
        int n = 0;
        JSONArray pages = book.optJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            n += pages.optString(i).length();
        }
        return n;
    }

    // ---- files: generated images, book packages ----

    /** A solid picture with a band of a second colour; the colours follow the name. */
    static byte[] png(String name, int w, int h) throws Exception {
        int hash = name.hashCode();
        Color base = Color.getHSBColor(((hash >>> 8) & 0xff) / 255f, 0.45f, 0.9f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.darker());
        g.fillRect(0, h * 2 / 3, w, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Silent MPEG-1 layer III frames (32 kbit/s, 44.1 kHz, mono) lasting about the given seconds. */
    static byte[] silentMp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] out = new byte[frames * 104];
        for (int f = 0; f < frames; f++) {
            out[f * 104] = (byte) 0xFF;
            out[f * 104 + 1] = (byte) 0xFB;
            out[f * 104 + 2] = (byte) 0x10;
            out[f * 104 + 3] = (byte) 0xC0;
        }
        return out;
    }

    static final int SECONDS_PER_PAGE = 3;

    /**
     * Zip of NAME-1.png .. NAME-n.png (pages), NAME.mp3 (narration) and NAME.txt (LRC lyric, one line
     * a page), served as pkg/NAME_MD5.zip where MD5 is the md5 of the zip itself.
     */
    private void buildPackage(JSONObject book) throws Exception {
        String name = "book" + book.getString("bookId");
        JSONArray pages = book.getJSONArray("pages");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        StringBuilder lrc = new StringBuilder("[ti:" + book.optString("bookName") + "]\n");
        for (int i = 0; i < pages.length(); i++) {
            putEntry(zip, name + "-" + (i + 1) + ".png", png(name + "-" + i, 160, 120));
            int t = i * SECONDS_PER_PAGE;
            lrc.append(String.format("[%02d:%02d.00]", t / 60, t % 60)).append(pages.getString(i)).append('\n');
        }
        putEntry(zip, name + ".mp3", silentMp3(pages.length() * SECONDS_PER_PAGE));
        putEntry(zip, name + ".txt", lrc.toString().getBytes("UTF-8"));
        zip.close();
        byte[] content = bytes.toByteArray();
        String path = "pkg/" + name + "_" + md5(content) + ".zip";
        files.put(path, content);
        packagePaths.put(book.getString("bookId"), path);
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] content) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(946684800000L);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }
}
