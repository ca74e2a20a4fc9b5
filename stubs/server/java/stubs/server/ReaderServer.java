/*
 * Stand-in for the reader server, which can't be had: a small HTTP server on loopback serving the
 * app's API (both hosts, B "/readerbox/..." and S "/common/...", "/reader/pay/..."), the files it
 * hands out (covers, book packages, uploads) and plain pages for the web links. State is in memory,
 * seeded from stubs/server/data.json; replies are worked out from what the app sends.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Starts, stops and routes the reader server stand-in; tests use its public methods.
 */
public class ReaderServer {

    /** One request: query and form values merged, the JSON body if any, the AES key of an encrypted one. */
    static class Req {
        String method, path;
        Map<String, String> params = new HashMap<>();
        byte[] body = new byte[0];
        JSONObject json;
        byte[] aesKey, aesIv;

        String p(String key) {
            String v = params.get(key);
            if (v == null && json != null) {
                v = json.optString(key, null);
            }
            return v == null ? "" : v;
        }

        int i(String key) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A reply with an error code; the envelope carries it to the app. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer mServer;
    private final Store mStore;
    private final Api mApi;
    private final PrivateKey mKey;
    private final String mBaseUrl;

    private ReaderServer(int port, File dataFile, File keyFile) throws Exception {
        mStore = new Store(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")));
        mKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(new String(Files.readAllBytes(keyFile.toPath()), "UTF-8").trim())));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mApi = new Api(mStore, mBaseUrl);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with stubs/server/data.json and server_key.txt. */
    public static ReaderServer start(int port) throws Exception {
        return new ReaderServer(port, new File("stubs/server/data.json"), new File("stubs/server/server_key.txt"));
    }

    public static ReaderServer start(int port, String dataPath) throws Exception {
        File data = new File(dataPath);
        return new ReaderServer(port, data, new File(data.getAbsoluteFile().getParentFile(), "server_key.txt"));
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** The last SMS code "sent" to the number, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (mStore) {
            return mStore.smsCodes.get(mobile);
        }
    }

    /** Marks a charge paid, as the payment provider would; nothing else does. */
    public void markChargePaid(String chargeId) {
        synchronized (mStore) {
            Store.Charge charge = mStore.charges.get(chargeId);
            if (charge != null) {
                charge.paid = true;
            }
        }
    }

    /** The push client id the user's app bound through bind-device, or null. */
    public String clientIdOf(String userId) {
        synchronized (mStore) {
            Store.User user = mStore.users.get(userId);
            return user == null ? null : user.clientId;
        }
    }

    /** X.509 public key (base64) of the server's RSA pair, the half the app holds. */
    public String getPublicKey() throws Exception {
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) mKey;
        return Base64.getEncoder().encodeToString(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())).getEncoded());
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8517;
        ReaderServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("[reader-server] listening on " + server.getBaseUrl());
    }

    // ---- routing ----

    private void handle(HttpExchange ex) {
        try {
            Req req = read(ex);
            System.out.println("[reader-server] " + req.method + " " + req.path);
            if (req.path.startsWith("/files/")) {
                byte[] file = file(req.path.substring("/files/".length()));
                send(ex, file == null ? 404 : 200, contentType(req.path), file == null ? new byte[0] : file);
            } else if (req.path.startsWith("/page/")) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + req.path.substring(6)
                        + "</title></head><body><h3>" + req.path.substring(6) + "</h3><p>"
                        + req.params + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            } else if (req.path.equals("/upload")) {
                send(ex, 200, "application/json; charset=utf-8", upload(req).toString().getBytes("UTF-8"));
            } else {
                JSONObject reply;
                try {
                    synchronized (mStore) {
                        if (Api.ENCRYPTED.containsKey(req.path)) {
                            decrypt(req);
                        }
                        reply = mApi.handle(req);
                    }
                } catch (Fail f) {
                    reply = Api.error(f.code, f.getMessage());
                }
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        (reply == null ? Api.error("10004", "不合法的请求") : reply).toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8",
                        Api.error("10001", String.valueOf(e)).toString().getBytes("UTF-8"));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private byte[] file(String path) throws Exception {
        synchronized (mStore) {
            byte[] file = mStore.files.get(path);
            if (file == null && path.startsWith("img/") && path.endsWith(".png")) {
                file = Store.png(path, 120, 90);
                mStore.files.put(path, file);
            }
            return file;
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        return path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    /** POST /upload?token=UPLOAD_TOKEN&key=NAME with the file as the raw body → {key, url}. */
    private JSONObject upload(Req req) throws Exception {
        synchronized (mStore) {
            Long expiry = mStore.uploadTokens.get(req.p("token"));
            if (expiry == null || expiry < System.currentTimeMillis()) {
                return Api.error("10003", "上传凭证无效");
            }
            if (req.body.length == 0) {
                return Api.error("20000", "文件为空");
            }
            String key = req.p("key").replaceAll("[^A-Za-z0-9._-]", "");
            key = mStore.randomHex(4) + "_" + (key.isEmpty() ? "file" : key);
            mStore.files.put("upload/" + key, req.body);
            String url = mBaseUrl + "/files/upload/" + key;
            return new JSONObject().put("key", key).put("url", url);
        }
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        parse(ex.getRequestURI().getRawQuery(), req.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        req.body = out.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(req.body, "UTF-8").trim();
        if (text.startsWith("{")) {
            req.json = new JSONObject(text);
        } else if (type.contains("x-www-form-urlencoded") || (!text.isEmpty() && !req.path.equals("/upload"))) {
            parse(text, req.params);
        }
        return req;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;   // the app appends some values without encoding them
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- encrypted requests ----

    /**
     * Body {key, data, signature}: key = RSA(PKCS#1) of {"key":AESKEY,"iv":IV}; data = AES/CBC/PKCS5 of
     * the plain JSON; signature = AES of md5hex(k1 + v1 + ... + AESKEY) over the endpoint's key list.
     * All three are base64 (padding optional). The plain JSON becomes the request's JSON.
     */
    private void decrypt(Req req) throws Exception {
        JSONObject body = req.json;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, mKey);
            JSONObject aes = new JSONObject(new String(rsa.doFinal(b64(body.getString("key"))), "UTF-8"));
            req.aesKey = aes.getString("key").getBytes("UTF-8");
            req.aesIv = aes.getString("iv").getBytes("UTF-8");
            JSONObject plain = new JSONObject(aes(Cipher.DECRYPT_MODE, req.aesKey, req.aesIv, body.getString("data")));
            String signature = aes(Cipher.DECRYPT_MODE, req.aesKey, req.aesIv, body.getString("signature"));
            StringBuilder sb = new StringBuilder();
            for (String key : Api.ENCRYPTED.get(req.path)) {
                sb.append(key).append(plain.optString(key));
            }
            sb.append(aes.getString("key"));
            if (!Store.md5(sb.toString().getBytes("UTF-8")).equalsIgnoreCase(signature.trim())) {
                throw new Fail("10004", "签名错误");
            }
            req.json = plain;
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail("10004", "不合法的请求");
        }
    }

    /** Decrypts base64 text to a string, or (ENCRYPT_MODE) encrypts a string to base64 without padding. */
    static String aes(int mode, byte[] key, byte[] iv, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(cipher.doFinal(b64(text)), "UTF-8");
        }
        return Base64.getEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static byte[] b64(String s) {
        return Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/'));
    }
}
