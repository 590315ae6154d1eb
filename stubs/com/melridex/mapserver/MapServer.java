package com.melridex.mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the indoor map server (the real one can't be had), on the JDK's HTTP server, on
 * 127.0.0.1 only. It serves the malls under its data folder (stubs/mapdata: malls.xml lists them,
 * each mall's folder holds spfloor.xml, frmap&lt;n&gt;.xml, frbeacon&lt;n&gt;.xml and its logo) and
 * icons from the app's assets. Requests are told apart by method and query keys:
 * client_secret = token; spid+frno+city = floor map (gzip, the .mbs format); spid+frno = beacon
 * layout; spid = floor list; t = icons; POST = offline-data check; /zip/&lt;spid&gt;.zip and
 * /img/&lt;path in a mall's folder&gt; = a mall's zip and images. Every request but the token one needs a
 * live token in one of its query values; an unknown or expired one gets 400 error 801002.
 * Start: java stubs/com/melridex/mapserver/MapServer.java [dataDir [port [tokenSeconds]]]
 */
public class MapServer {
    private final File data;
    private final File icons;
    private final String clientId;
    private final String secret;
    private final int tokenSeconds;
    private final Map<String, Long> tokens = new HashMap<>();
    private HttpServer server;
    private String base;

    public MapServer(File data, File icons, String clientId, String secret, int tokenSeconds) {
        this.data = data;
        this.icons = icons;
        this.clientId = clientId;
        this.secret = secret;
        this.tokenSeconds = tokenSeconds;
    }

    public static void main(String[] args) throws Exception {
        String values = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        MapServer s = new MapServer(new File(args.length > 0 ? args[0] : "stubs/mapdata"), new File("src/main/assets/allicon"),
                setting(values, "map_client_id"), setting(values, "map_client_secret"), args.length > 2 ? Integer.parseInt(args[2]) : 3600);
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8888);
        System.out.println("map server on " + s.base);
    }

    static String setting(String values, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(values);
        return m.find() ? m.group(1) : null;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (uri.contains("client_secret=")) {
                if (!uri.contains(clientId + "&client_secret=" + secret)) {
                    send(ex, 401, xml("<error id=\"401\"/>"));
                    return;
                }
                String token = "tk-" + UUID.randomUUID();
                synchronized (tokens) {
                    tokens.put(token, System.currentTimeMillis() + tokenSeconds * 1000L);
                }
                send(ex, 200, xml("<token value=\"" + token + "\" expired=\"" + tokenSeconds + "\"/>"));
            } else if (path.startsWith("/zip/")) {
                send(ex, 200, zip(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, image(path.substring(5)));
            } else if (!liveToken(q)) {
                send(ex, 400, xml("<error id=\"801002\"/>"));
            } else if (ex.getRequestMethod().equals("POST")) {
                send(ex, 200, offlineList(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (q.containsKey("t")) {
                send(ex, 200, Files.readAllBytes(new File(icons, q.get("t")).toPath()));
            } else if (q.containsKey("frno") && q.containsKey("city")) {
                send(ex, 200, gzip(mallFile(q.get("spid"), "frmap" + q.get("frno") + ".xml")));
            } else if (q.containsKey("frno")) {
                send(ex, 200, mallFile(q.get("spid"), "frbeacon" + q.get("frno") + ".xml"));
            } else if (q.containsKey("spid")) {
                send(ex, 200, mallFile(q.get("spid"), "spfloor.xml"));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            send(ex, 404, new byte[0]);
        }
    }

    private boolean liveToken(Map<String, String> q) {
        synchronized (tokens) {
            for (String value : q.values()) {
                Long until = tokens.get(value);
                if (until != null && until > System.currentTimeMillis()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An image under any mall's folder, e.g. logo/m1001.png. */
    private byte[] image(String rest) throws IOException {
        for (File mall : data.listFiles(File::isDirectory)) {
            if (new File(mall, rest).isFile()) {
                return Files.readAllBytes(new File(mall, rest).toPath());
            }
        }
        throw new IOException(rest);
    }

    private byte[] mallFile(String spid, String name) throws IOException {
        return Files.readAllBytes(new File(new File(data, spid), name).toPath());
    }

    /** The malls of malls.xml whose zip hash differs from the one the app sent; empty when all are current. */
    private byte[] offlineList(String body) throws IOException {
        Map<String, String> sent = new HashMap<>();
        Matcher info = Pattern.compile("<info\\s+spid=\"([^\"]*)\"\\s+hash=\"([^\"]*)\"").matcher(body);
        while (info.find()) {
            sent.put(info.group(1), info.group(2));
        }
        StringBuilder out = new StringBuilder();
        String list = new String(Files.readAllBytes(new File(data, "malls.xml").toPath()), StandardCharsets.UTF_8);
        Matcher mall = Pattern.compile("<mall\\s+spid=\"([^\"]*)\"([^>]*?)/>").matcher(list);
        while (mall.find()) {
            byte[] zip = zip(mall.group(1));
            String hash = sha1(zip);
            if (!hash.equals(sent.get(mall.group(1)))) {
                out.append("<mall spid=\"").append(mall.group(1)).append('"').append(mall.group(2))
                        .append(" hash=\"").append(hash).append("\" length=\"").append(zip.length)
                        .append("\" value=\"").append(base).append("/zip/").append(mall.group(1)).append(".zip\"/>");
            }
        }
        // the root attribute that names the image server stands as the app's code writes it
        return out.length() == 0 ? new byte[0]
                : xml("<malls aW1hZ2VTZXJ2ZXI=\"" + base + "/img\">" + out + "</malls>");
    }

    /** The mall's zip, built from its folder: .xml files become .mbs (floor maps gzip-packed), other files stay. */
    public byte[] zip(String spid) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addFolder(zip, new File(data, spid), "");
        }
        return bytes.toByteArray();
    }

    private void addFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        for (String name : names) {
            File f = new File(dir, name);
            if (f.isDirectory()) {
                entry(zip, prefix + name + "/", null);
                addFolder(zip, f, prefix + name + "/");
            } else if (name.endsWith(".xml")) {
                byte[] text = Files.readAllBytes(f.toPath());
                entry(zip, prefix + name.replace(".xml", ".mbs"), name.startsWith("frmap") ? gzip(text) : text);
            } else {
                entry(zip, prefix + name, Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0);
        zip.putNextEntry(e);
        if (content != null) {
            zip.write(content);
        }
        zip.closeEntry();
    }

    static byte[] gzip(byte[] text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text);
        }
        return bytes.toByteArray();
    }

    static String sha1(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
