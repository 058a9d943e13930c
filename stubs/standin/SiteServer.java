package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the academy's servers, which can't be had here. It listens on this machine's
 * loopback address and takes every https request of this JVM (the app's hosts keep their names):
 * app_create.asp issues a token to the login that the request's cookie "loginid" names,
 * token_check.asp takes that token back, sets a session cookie and sends the login's flags,
 * app_setting.asp changes a flag for a token that it issued, and version_chk.asp answers with the
 * version document that the run gave for the app id.
 */
public class SiteServer implements Runnable {
    public static final String TOKEN_CHECK = "https://app.lecture.example/app/comm/token_check.asp";
    public static final String FLAG_TYPES = "AID";

    public static SiteServer instance;

    public final ServerSocket socket;
    /** login -> its flags A, I and D */
    public final Map<String, boolean[]> logins = new ConcurrentHashMap<>();
    /** token issued -> its login */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** login -> the appToken that its token check sent */
    public final Map<String, String> appTokens = new ConcurrentHashMap<>();
    /** app id -> version document */
    public final Map<String, String> versions = new ConcurrentHashMap<>();
    /** While set, connections are dropped unanswered, as by a server that can't be reached. */
    public volatile boolean unreachable;

    public SiteServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Starts the server once per JVM and sends this JVM's https requests to it. */
    public static synchronized SiteServer start() throws IOException {
        if (instance != null) return instance;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        SiteServer server = new SiteServer(new ServerSocket(0, 50, loopback));
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", loopback.getHostAddress(), server.socket.getLocalPort(), url.getFile()).openConnection();
            }
        };
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
        Thread thread = new Thread(server, "site-server");
        thread.setDaemon(true);
        thread.start();
        return instance = server;
    }

    /** An account of the site with its notification flags. */
    public void addLogin(String login, boolean flagA, boolean flagI, boolean flagD) {
        logins.put(login, new boolean[] { flagA, flagI, flagD });
    }

    /** The version document for appId: notices are pairs of noticeid and message. */
    public void setVersion(String appId, String appver, String osverMin, String... notices) {
        StringBuilder doc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><version_info>");
        doc.append("<appver>").append(escape(appver)).append("</appver>");
        doc.append("<osver_min>").append(escape(osverMin)).append("</osver_min>");
        for (int i = 0; i + 1 < notices.length; i += 2) {
            doc.append("<noti_info><noticeid>").append(escape(notices[i])).append("</noticeid><message>")
                    .append(escape(notices[i + 1])).append("</message></noti_info>");
        }
        versions.put(appId, doc.append("</version_info>").toString());
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void serve(Socket client) {
        try (Socket c = client) {
            if (unreachable) return;
            // ISO-8859-1 keeps each byte one char, so the body's bytes can be taken back as UTF-8.
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = in.readLine().split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            char[] body = new char[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0; read < body.length; ) read += in.read(body, read, body.length - read);

            URL url = new URL("http://host" + requestLine[1]);
            Map<String, String> params = parse(url.getQuery(), "&");
            params.putAll(parse(new String(new String(body).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), "&"));
            Map<String, String> cookies = parse(headers.get("cookie"), ";");

            Map<String, String> replyHeaders = new LinkedHashMap<>();
            String page = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            String reply = answer(page, params, cookies, replyHeaders);
            write(c.getOutputStream(), reply == null ? 404 : 200, replyHeaders, reply == null ? "" : reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Does the page's work; null when there is no such page or document. */
    public String answer(String page, Map<String, String> params, Map<String, String> cookies, Map<String, String> replyHeaders) {
        switch (page) {
            case "app_create.asp": {
                String login = cookies.get("loginid");
                if (login == null || !logins.containsKey(login)) return "<html>login required</html>";
                String token = UUID.randomUUID().toString();
                tokens.put(token, login);
                replyHeaders.put("YBMLoginid", login);
                replyHeaders.put("Token", token);
                replyHeaders.put("TokenCheck", TOKEN_CHECK);
                return "<html>welcome</html>";
            }
            case "token_check.asp": {
                String login = tokens.get(params.getOrDefault("Token", ""));
                if (login == null) return "<html>unknown token</html>";
                appTokens.put(login, params.getOrDefault("appToken", ""));
                boolean[] flags = logins.get(login);
                replyHeaders.put("Set-Cookie", "SESSIONID=" + UUID.randomUUID() + "; path=/");
                replyHeaders.put("A_FG", String.valueOf(flags[0]));
                replyHeaders.put("I_FG", String.valueOf(flags[1]));
                replyHeaders.put("D_FG", String.valueOf(flags[2]));
                return "<html>ok</html>";
            }
            case "app_setting.asp": {
                String login = tokens.get(params.getOrDefault("Token", ""));
                String typesetting = params.getOrDefault("typesetting", "");
                int type = typesetting.isEmpty() ? -1 : FLAG_TYPES.indexOf(typesetting);
                JSONObject json = new JSONObject();
                try {
                    if (login == null || type < 0) {
                        json.put("result", "FAIL").put("message", "로그인 정보가 없습니다.");
                    } else {
                        logins.get(login)[type] = "1".equals(params.get("fgSetting"));
                        json.put("result", "SUCCESS").put("message", "알림 설정이 변경되었습니다.");
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return json.toString();
            }
            case "version_chk.asp":
                return versions.get(params.getOrDefault("appid", ""));
            default:
                return null;
        }
    }

    public static Map<String, String> parse(String text, String separator) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq).trim(), URLDecoder.decode(pair.substring(eq + 1).trim(), "UTF-8"));
        }
        return values;
    }

    /** Header names go out exactly as given. */
    public static void write(OutputStream out, int status, Map<String, String> headers, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Not Found").append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}
