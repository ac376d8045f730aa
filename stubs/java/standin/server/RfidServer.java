// Stand-in for the app's backend server (web.rfid-service.example and web.uat.rfid-service.example on 443,
// rfid-app.example and download.example on 9000): a small HTTPS server on 127.0.0.1 with in-memory state,
// seeded from the data files in -Dstandin.data (accounts.json, products.json, settings.properties).
// Routes as the real hosts do: on the first port (web.* hosts) the Platform/AntiFake/RFID/API routes under /CS/
// and /CSTEST/, on the second (rfid-app, download) the RFID/ update and download routes under /api/; else 404.
// "aes" = AES/ECB/PKCS5 Base64 with the app's key. Success: {"code":0,"message":...}; business errors: HTTP 200
// {"code":n,"message":"..."}.
//   POST Platform/API/GetVerifyCode?account=A          new 6-digit code, "sent" to <standin.outbox>/A
//   POST Platform/API/GetToken  form account=aes password=aes verifyCode=C   message: new token
//   POST Platform/API/CheckToken  Cookie token=T                             message: the token's account
//   POST Platform/API/PasswordNeedToChange  JSON {"account":aes}             message: true/false
//   POST Platform/API/ChangePassword  Cookie token, JSON {account,oldPassword,password,passwordConfirm} all aes
//   POST AntiFake/API/CheckSequenceNumber?sequenceNumber=TID&macaddress=M  Cookie token
//        message: [{序列号,生产日期,客户名称,生产工厂,可用日期,批次号,FTID}] (products.json, keys in file order)
//   POST RFID/API/RegisterScanner  form macAddress=M, Cookie token           records M for the token's account
//   GET  RFID/GetLastName?startWithString=P   {"Code":0,"Message":"","Data":"P<latestVersion>.apk"}
//   GET  RFID/DownloadByFileName?fileName=F   the APK bytes when F is a name GetLastName answered, else HTTP 404
// Codes: 401 missing/unknown token, 403 token of another account, 501 unknown TID, 1001 missing parameter,
// 1002 unknown account, 1003 wrong verify code, 1004 wrong account or password, 1005 wrong old password (the app
// checks the new password's length, strength and confirmation before it sends). Malformed requests (unknown path,
// wrong method, bad JSON or AES text) get HTTP 400/404/405.
// Start: java -Dstandin.keystore=server.p12 -Dstandin.data=stubs/server -Dstandin.outbox=target/standin/outbox
//        standin.server.RfidServer   (keystore: PKCS12, password changeit)
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RfidServer {
    private static final byte[] AES_KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8);
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final class Account {
        String account, password;
        boolean mustChange;
    }

    /** A business error: HTTP 200 with {"code":code,"message":text}. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String text) { super(text); this.code = code; }
    }

    /** A malformed request: answered with the HTTP status alone. */
    static final class Bad extends RuntimeException {
        final int status;
        Bad(int status, String why) { super(why); this.status = status; }
    }

    /** One request: its parameters (query and urlencoded form body), raw body and the reply to send. */
    static final class Call {
        final HttpExchange ex;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] reply;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            // The JDK server refuses raw non-ASCII in the request line (HTTP 400): clients percent-encode it.
            decodeForm(ex.getRequestURI().getRawQuery(), params);
            String form = new String(body, StandardCharsets.ISO_8859_1);
            if (!form.trim().startsWith("{")) decodeForm(form, params);
        }

        void plain(int status, String text) {
            this.status = status;
            type = "text/plain; charset=utf-8";
            reply = text.getBytes(StandardCharsets.UTF_8);
        }

        String param(String name) { return params.getOrDefault(name, ""); }

        String require(String name) {
            String value = param(name);
            if (value.isEmpty()) throw new Fail(1001, "缺少参数: " + name);
            return value;
        }

        String cookie(String name) {
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String pair : header.split(";"))
                    if (pair.trim().startsWith(name + "=")) return pair.trim().substring(name.length() + 1);
            return "";
        }

        /** A string field of the JSON body; missing or empty fails like a missing parameter. */
        String field(String name) {
            JsonObject json;
            try {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Bad(400, "body is not a JSON object");
            }
            JsonElement value = json.get(name);
            if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty())
                throw new Fail(1001, "缺少参数: " + name);
            return value.getAsString();
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Map<String, String>> products = new HashMap<>(); // upper-case FTID -> facts
    private final Map<String, String> codes = new HashMap<>();    // account -> last verify code
    private final Map<String, String> tokens = new HashMap<>();   // token -> account
    private final Map<String, String> scanners = new HashMap<>(); // MAC -> account that registered it
    private final Set<String> announced = new HashSet<>();        // APK names GetLastName answered
    private final Map<String, Function<Call, Object>> web = new LinkedHashMap<>();    // first port: /CS/, /CSTEST/
    private final Map<String, Function<Call, Object>> update = new LinkedHashMap<>(); // second port: /api/
    private final SecureRandom random = new SecureRandom();
    private final String latestVersion;
    private final Path outbox;

    RfidServer(Path data, String latestVersion, Path outbox) throws IOException {
        this.latestVersion = latestVersion;
        this.outbox = Files.createDirectories(outbox);
        try (Reader in = Files.newBufferedReader(data.resolve("accounts.json"))) {
            for (Account a : GSON.<List<Account>>fromJson(in, new TypeToken<List<Account>>() {}.getType()))
                accounts.put(a.account, a);
        }
        try (Reader in = Files.newBufferedReader(data.resolve("products.json"))) {
            for (LinkedHashMap<String, String> p : GSON.<List<LinkedHashMap<String, String>>>fromJson(in,
                    new TypeToken<List<LinkedHashMap<String, String>>>() {}.getType()))
                products.put(p.get("FTID").toUpperCase(Locale.ROOT), p);
        }
        web.put("POST Platform/API/GetVerifyCode", this::getVerifyCode);
        web.put("POST Platform/API/GetToken", this::getToken);
        web.put("POST Platform/API/CheckToken", c -> tokenAccount(c.cookie("token")));
        web.put("POST Platform/API/PasswordNeedToChange", c -> account(aes(c.field("account"))).mustChange);
        web.put("POST Platform/API/ChangePassword", this::changePassword);
        web.put("POST AntiFake/API/CheckSequenceNumber", this::checkSequenceNumber);
        web.put("POST RFID/API/RegisterScanner", this::registerScanner);
        update.put("GET RFID/GetLastName", this::getLastName);
        update.put("GET RFID/DownloadByFileName", this::download);
    }

    public static void main(String[] args) throws Exception {
        Path data = Path.of(System.getProperty("standin.data", "stubs/server"));
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(data.resolve("settings.properties"))) {
            settings.load(in);
        }
        RfidServer server = new RfidServer(data, settings.getProperty("latestVersion", "3.2"),
                Path.of(System.getProperty("standin.outbox", "target/standin/outbox")));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("standin.keystore")))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        String[] ports = settings.getProperty("ports", "443,9000").split(",");
        for (int i = 0; i < 2; i++) {
            HttpsServer https = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(ports[i].trim())), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpHandler handler = i == 0 ? ex -> server.handle(ex, server.web, "/CS/", "/CSTEST/")
                    : ex -> server.handle(ex, server.update, "/api/");
            https.createContext("/", handler);
            https.start();
        }
        System.out.println("RfidServer listening on 127.0.0.1 ports " + settings.getProperty("ports", "443,9000"));
    }

    private synchronized void handle(HttpExchange ex, Map<String, Function<Call, Object>> routes, String... prefixes)
            throws IOException {
        try (ex) {
            Call c = new Call(ex);
            String path = ex.getRequestURI().getPath();
            try {
                Map.Entry<String, Function<Call, Object>> route = routes.entrySet().stream()
                        .filter(r -> Arrays.stream(prefixes).anyMatch(
                                p -> path.equals(p + r.getKey().substring(r.getKey().indexOf(' ') + 1))))
                        .findFirst().orElseThrow(() -> new Bad(404, "no such path"));
                if (!route.getKey().startsWith(ex.getRequestMethod() + " ")) throw new Bad(405, "wrong method");
                Object message = route.getValue().apply(c);
                if (c.reply == null) c.reply = json("code", 0, "message", message);
            } catch (Fail f) {
                c.reply = json("code", f.code, "message", f.getMessage());
            } catch (Bad b) {
                c.plain(b.status, b.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                c.plain(500, e.toString());
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + c.status + " "
                    + (c.type.startsWith("application/json") || c.status != 200
                    ? new String(c.reply, StandardCharsets.UTF_8) : c.reply.length + " bytes"));
            ex.getResponseHeaders().set("Content-Type", c.type);
            ex.sendResponseHeaders(c.status, c.reply.length);
            ex.getResponseBody().write(c.reply);
        }
    }

    private Object getVerifyCode(Call c) {
        String account = account(c.require("account")).account;
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account, code);
        try {
            Files.writeString(outbox.resolve(account), code);
        } catch (IOException e) {
            throw new Fail(500, "验证码发送失败");
        }
        return "验证码已发送";
    }

    private Object getToken(Call c) {
        String name = aes(c.require("account")), password = aes(c.require("password"));
        String code = c.require("verifyCode");
        Account a = accounts.get(name);
        if (a == null || !a.password.equals(password)) throw new Fail(1004, "账号或密码错误");
        if (!code.equals(codes.get(name))) throw new Fail(1003, "验证码错误");
        codes.remove(name);
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, name);
        return token;
    }

    private Object changePassword(Call c) {
        String owner = tokenAccount(c.cookie("token"));
        Account a = account(aes(c.field("account")));
        String old = aes(c.field("oldPassword")), password = aes(c.field("password"));
        if (!a.account.equals(owner)) throw new Fail(403, "无权修改该账号的密码");
        if (!a.password.equals(old)) throw new Fail(1005, "旧密码错误");
        a.password = password;
        a.mustChange = false;
        return "密码修改成功";
    }

    private Object checkSequenceNumber(Call c) {
        tokenAccount(c.cookie("token"));
        Map<String, String> product = products.get(c.require("sequenceNumber").toUpperCase(Locale.ROOT));
        if (product == null) throw new Fail(501, "防伪标签未找到对应产品信息");
        return List.of(product);
    }

    private Object registerScanner(Call c) {
        String owner = tokenAccount(c.cookie("token"));
        scanners.put(c.require("macAddress"), owner);
        return "扫描器注册成功";
    }

    private Object getLastName(Call c) {
        String name = c.param("startWithString") + latestVersion + ".apk";
        announced.add(name);
        c.reply = json("Code", 0, "Message", "", "Data", name);
        return null;
    }

    private Object download(Call c) {
        String name = c.param("fileName");
        if (!announced.contains(name)) throw new Bad(404, "no such file");
        c.type = "application/vnd.android.package-archive";
        c.reply = ("stand-in APK " + name + "\n").getBytes(StandardCharsets.UTF_8);
        return null;
    }

    private Account account(String name) {
        Account a = accounts.get(name);
        if (a == null) throw new Fail(1002, "账号不存在");
        return a;
    }

    private String tokenAccount(String token) {
        String account = tokens.get(token);
        if (account == null) throw new Fail(401, "登录已失效,请重新登录");
        return account;
    }

    /** A JSON object from key, value, key, value, ... in that order. */
    private static byte[] json(Object... keysAndValues) {
        Map<Object, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static String aes(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Bad(400, "not AES text: " + base64);
        }
    }

    /** Decodes a=b&c=d; the text holds one char per byte (ISO-8859-1), escapes and raw bytes are UTF-8. */
    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(percentDecode(pair.substring(0, eq)), percentDecode(pair.substring(eq + 1)));
        }
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && HexFormat.isHexDigit(s.charAt(i + 1))
                    && HexFormat.isHexDigit(s.charAt(i + 2))) {
                out.write(HexFormat.fromHexDigits(s, i + 1, i + 3));
                i += 2;
            } else {
                out.write(ch == '+' ? ' ' : ch);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
