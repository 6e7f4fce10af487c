// Stand-in for the portal, the web server the app talks to, which can't be had here. Not part of the app: tests
// and the start run it on a loopback port of this machine. It serves the version answer (its domain list names
// this server and one address that refuses connections, its IP list this server), answers any other page with
// one that holds MARKER, whose AES-encrypted form is the answer's extra, and answers the keep-session request,
// remembering the JSESSIONID it carried.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PortalServer {
    public static final String VERSION_PATH = "/app/version";
    public static final String KEEP_SESSION_PATH = "/app/session";
    public static final String MARKER = "<meta name=\"portal\" content=\"yongbao\">";
    private static final String AES_KEY = "yongbao-oz-1.35!";                       // the key shared with the app

    // the version answer, as a test or the start sets it
    public String mVersion = "1.35";
    public String mForce = "0";
    public String mDownloadAppDomain = "";
    public String mExtra = encrypt(MARKER);
    public List<String> mDomainList = new ArrayList<>();
    public List<String> mIpList = new ArrayList<>();
    public volatile String mSessionId;                                              // JSESSIONID of the last keep-session request

    private final HttpServer mServer;

    public PortalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mDomainList.add(getUrl());
        mDomainList.add(getRefusedUrl());
        mIpList.add(getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String getVersionUrl() {
        return getUrl() + VERSION_PATH;
    }

    // an address on this machine where nothing listens
    public static String getRefusedUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        switch (exchange.getRequestURI().getPath()) {
            case VERSION_PATH:
                body = "{\"version\":\"" + mVersion + "\",\"force\":\"" + mForce + "\",\"downloadAppUrl\":\"/download\""
                        + ",\"downloadAppDomain\":\"" + mDownloadAppDomain + "\",\"extra\":\"" + mExtra + "\""
                        + ",\"domainList\":" + toJson(mDomainList) + ",\"ipList\":" + toJson(mIpList) + "}";
                break;
            case KEEP_SESSION_PATH:
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                Matcher matcher = Pattern.compile("JSESSIONID=([^;]*)").matcher(cookie == null ? "" : cookie);
                mSessionId = matcher.find() ? matcher.group(1) : null;
                body = "{\"status\":\"200\"}";
                break;
            default:
                body = "<html><head>" + MARKER + "</head><body>yongbao</body></html>";
                break;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String toJson(List<String> list) {
        return list.isEmpty() ? "[]" : "[\"" + String.join("\",\"", list) + "\"]";
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
