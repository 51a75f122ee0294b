// Stand-in for the app's store server, which can't be had here: HTTPS on 127.0.0.1:443 and HTTP on
// 127.0.0.1:80 for every placeholder host of the app (plus graph.facebook.com and the picture hosts), routed by
// path. Usage: java -Djdk.net.hosts.file=stubs/server/hosts store.StoreServer <server.p12> <stubs/server folder>
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StoreServer {
    record Upload(String name, String fileName, byte[] data) {}

    private final Store store;
    private final Path imgDir;

    private StoreServer(Store store, Path imgDir) {
        this.store = store;
        this.imgDir = imgDir;
    }

    public static void main(String[] args) throws Exception {
        InetAddress addr = InetAddress.getByName("127.0.0.1");
        if (listening(addr, 443)) {
            System.out.println("StoreServer: something already serves 127.0.0.1:443; not starting another");
            return;
        }
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/server");
        StoreServer server = new StoreServer(new Store(dir.resolve("data.json")), dir.resolve("img"));

        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("StoreServer: serving https://" + addr.getHostAddress() + ":443 and http://"
                + addr.getHostAddress() + ":80 with data from " + dir.resolve("data.json"));

        ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
    }

    private static boolean listening(InetAddress addr, int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(addr, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new LinkedHashMap<>();
            List<Upload> files = new ArrayList<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) parseMultipart(body, type, p, files);
            else if (body.length > 0) parseQuery(new String(body, StandardCharsets.ISO_8859_1), p);
            String lower = path.toLowerCase();

            if (host.equals("graph.facebook.com") && !lower.endsWith("/picture")) {
                json(ex, store.graph(path, p));
            } else if (path.endsWith("api.php")) {
                json(ex, store.api("api", p.getOrDefault("action", ""), p, files, "en", host + path));
            } else if (lower.contains("/appdata/")) {
                String[] seg = path.substring(lower.indexOf("/appdata/") + 9).split("/");
                String lang = path.matches(".*/index\\.php/([a-zA-Z]{2})/.*") ? path.replaceAll(".*/index\\.php/([a-zA-Z]{2})/.*", "$1") : "en";
                json(ex, store.api(seg[0], seg.length > 1 ? seg[1] : "", p, files, lang, host + path));
            } else if (isImage(host, lower)) {
                image(ex, path);
            } else {
                byte[] page = ("<html><body><h1>Store</h1><p>" + host + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "text/html; charset=utf-8", page);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, new Store.Status(500, Store.map("success", 0, "message", String.valueOf(e))));
        }
    }

    private static boolean isImage(String host, String path) {
        return path.contains("/img/") || path.matches(".*\\.(jpe?g|png|gif)$") || path.endsWith("/picture")
                || host.equals("image.ibb.co") || host.equals("pichoster.net") || path.startsWith("/media/");
    }

    private void image(HttpExchange ex, String path) throws IOException {
        byte[] data = store.upload(path);
        if (data == null) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            Path f = imgDir.resolve(name);
            // A /picture request that store.upload does not answer gets the same avatar.png here,
            // whatever user id the path names, unlike the Graph API, which serves that user's own
            // profile picture.
            if (path.endsWith("/picture")) f = imgDir.resolve("avatar.png");
            if (!name.matches("[\\w.-]+") || !Files.isRegularFile(f)) f = imgDir.resolve("default.png");
            data = Files.readAllBytes(f);
        }
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        send(ex, 200, png ? "image/png" : "image/jpeg", data);
    }

    private static void json(HttpExchange ex, Object reply) throws IOException {
        int status = 200;
        if (reply instanceof Store.Status st) {
            status = st.code();
            reply = st.body();
        }
        send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '%' && k + 2 < s.length() && s.substring(k + 1, k + 3).matches("[0-9a-fA-F]{2}")) {
                b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                k += 2;
            } else if (c == '+') b.write(' ');
            else if (c < 256) b.write(c);
            else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> p, List<Upload> files) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = Math.max(headEnd + 4, next - 2);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                files.add(new Upload(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), data));
            } else {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = from; k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }
}
