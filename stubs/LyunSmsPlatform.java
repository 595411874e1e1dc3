/*
 * Stand-in for the Lyun SMS platform, to try the library on this machine. It serves the one account in
 * $LVJINSUO_HOME/conf/lyun/client/sms.properties on loopback, at the port and path of its url, checks each
 * send as the platform does and prints the text message instead of delivering it.
 */
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class LyunSmsPlatform {

    static final ObjectMapper JSON = new ObjectMapper();
    static final Properties ACCOUNT = new Properties();

    public static void main(String[] args) throws Exception {
        try (FileInputStream in = new FileInputStream(System.getenv("LVJINSUO_HOME") + "/conf/lyun/client/sms.properties")) {
            ACCOUNT.load(in);
        }
        URL url = new URL(ACCOUNT.getProperty("lyun.sms.server.url"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.createContext(url.getPath(), LyunSmsPlatform::send);
        server.start();
        System.out.println("Lyun SMS stand-in listening on " + url);
    }

    @SuppressWarnings("unchecked")
    static void send(HttpExchange exchange) throws IOException {
        Map<String, Object> request = JSON.readValue(exchange.getRequestBody(), Map.class);
        String mobile = (String) request.get("mobile");
        List<String> args = (List<String>) request.get("args");
        StringBuilder sb = new StringBuilder().append(request.get("appKey")).append(request.get("templateId"))
                .append(request.get("userId")).append(mobile).append(request.get("random"))
                .append(ACCOUNT.getProperty("lyun.sms.server.app.security.key"));
        if (args != null) {
            args.forEach(sb::append);
        }

        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 400;
        if (!ACCOUNT.getProperty("lyun.sms.server.app.key").equals(request.get("appKey"))
                || !ACCOUNT.getProperty("lyun.sms.server.user.id").equals(String.valueOf(request.get("userId")))) {
            reply.put("code", "account.unknown");
            reply.put("message", "unknown app key or user id");
        } else if (!sha256(sb.toString()).equals(request.get("signature"))) {
            reply.put("code", "signature.invalid");
            reply.put("message", "the signature does not match");
        } else if (mobile == null || mobile.isEmpty()) {
            reply.put("code", "mobile.empty");
            reply.put("message", "no mobile number");
        } else {
            System.out.println("SMS to " + mobile + ", template " + request.get("templateId") + ", args " + args);
            status = 200;
            reply.put("random", request.get("random"));
            reply.put("mobile", mobile);
            reply.put("signature", sha256(mobile + request.get("random")));
        }
        if (status == 400) {
            reply.put("logRef", UUID.randomUUID().toString());
        }
        byte[] body = JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String sha256(String text) throws IOException {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
