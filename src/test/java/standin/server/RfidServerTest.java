package standin.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/** Calls the running server stand-in the way the app reaches it: host names from the hosts file, its trust store. */
public class RfidServerTest {
    private static final String WEB = "https://web.rfid-service.example/CS/";

    @Test
    public void loginCheckAndRegister() throws Exception {
        assertEquals(1002, code(call("POST", WEB + "Platform/API/GetVerifyCode?account=nobody", "", null)));
        assertEquals(0, code(call("POST", WEB + "Platform/API/GetVerifyCode?account=demo", "", null)));
        String verifyCode = Files.readString(Path.of(System.getProperty("standin.outbox", "target/standin/outbox"), "demo"));
        String login = "account=" + form(aes("demo")) + "&password=" + form(aes("Demo1234")) + "&verifyCode=";
        assertEquals(1003, code(call("POST", WEB + "Platform/API/GetToken", "", login + "1" + verifyCode)));
        String token = call("POST", WEB + "Platform/API/GetToken", "", login + verifyCode).get("message").getAsString();
        assertEquals("demo", call("POST", WEB + "Platform/API/CheckToken?token=" + token, token, null).get("message").getAsString());

        String check = WEB + "AntiFake/API/CheckSequenceNumber?macaddress=02-00-00-00-00-01&sequenceNumber=";
        JsonObject product = call("POST", check + "E2801170200010AB12345678", token, null)
                .getAsJsonArray("message").get(0).getAsJsonObject();
        assertEquals("[序列号, 生产日期, 客户名称, 生产工厂, 可用日期, 批次号, FTID]", product.keySet().toString());
        assertEquals(501, code(call("POST", check + "E2801170200010AB00000000", token, null)));
        assertEquals(401, code(call("POST", check + "E2801170200010AB12345678", "", null)));

        assertEquals(0, code(call("POST", WEB + "RFID/API/RegisterScanner", token, "macAddress=02-00-00-00-00-01")));
        String change = "{\"account\":\"%s\",\"oldPassword\":\"%s\",\"password\":\"%s\",\"passwordConfirm\":\"%s\"}";
        assertEquals(1005, code(call("POST", WEB + "Platform/API/ChangePassword", token,
                String.format(change, aes("demo"), aes("Wrong123"), aes("Newpass12"), aes("Newpass12")))));
    }

    @Test
    public void latestVersionAndDownload() throws Exception {
        JsonObject latest = call("GET", "https://rfid-app.example:9000/api/RFID/GetLastName?startWithString=P", "", null);
        assertEquals("P3.2.apk", latest.get("Data").getAsString());
        HttpURLConnection download = (HttpURLConnection)
                new URL("https://download.example:9000/api/RFID/DownloadByFileName?fileName=P3.2.apk").openConnection();
        assertEquals(200, download.getResponseCode());
        download = (HttpURLConnection)
                new URL("https://download.example:9000/api/RFID/DownloadByFileName?fileName=P0.1.apk").openConnection();
        assertEquals(404, download.getResponseCode());
    }

    /** One request; the first calls wait up to 20 s for the stand-in, which the build starts just before the tests. */
    private static JsonObject call(String method, String url, String token, String body) throws Exception {
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Cookie", "token=" + token);
            try {
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", body.startsWith("{")
                            ? "application/json" : "application/x-www-form-urlencoded");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                try (InputStream in = c.getInputStream()) {
                    return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
            } catch (ConnectException e) {
                if (attempt >= 40) throw e;
                Thread.sleep(500);
            }
        }
    }

    private static int code(JsonObject answer) {
        return answer.get("code").getAsInt();
    }

    private static String form(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String aes(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
