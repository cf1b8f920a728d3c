/*
 * Stand-in for the Q-pon coupon server (http://www.coupon-server.example/appl/*.php), which can't be had.
 * It answers the seven calls of unnamed.ServerClient in the wire format that ServerClient parses
 * (fields of [type][3-byte length][bytes], see PROTOCOL.md), from the data in stubs/coupons.txt,
 * which it reads again at every updateData and checkForUpdate. Users are kept in memory.
 *
 * Start:  java stubs/CouponServer.java PORT [DATA_FILE]
 * The emulator reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; the application's URLs stay as written.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CouponServer {
    private static final String[] KINDS = {"coupon", "category", "advertiser", "shop"};

    private final HttpServer http;
    private final Path dataFile;
    private final byte[] image;
    private final Map<Long, Map<String, List<String>>> users = new HashMap<>();
    private long nextUserId = 1;
    /** One line for each call that changed or recorded something, as it was printed. */
    public final List<String> records = new ArrayList<>();

    public CouponServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.image = Files.readAllBytes(dataFile.resolveSibling("blank.png"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/appl/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        CouponServer server = new CouponServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/coupons.txt"));
        System.out.println("Coupon server stand-in listening on 127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Map<String, List<String>> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Answer answer = new Answer();
        try {
            answer(call, form, answer);
        } catch (IllegalArgumentException e) {
            answer = new Answer();
            answer.integer(404).string(e.getMessage());
        }
        byte[] body = answer.toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void answer(String call, Map<String, List<String>> form, Answer answer) throws IOException {
        if (call.equals("registerUser")) {
            long id = nextUserId++;
            users.put(id, form);
            record("registerUser " + id + " " + fields(form, "u_phone", "u_zipcode", "u_place", "u_lang", "u_view", "u_sms"));
            answer.integer(200).integer(id);
            return;
        }
        String userId = value(form, "u_id", "-1");
        Map<String, List<String>> user = users.get(Long.valueOf(userId));
        if (user == null) {
            throw new IllegalArgumentException("Unknown user " + userId + ". Please register again.");
        }
        switch (call) {
            case "updateData": {
                List<String[]> data = readData();
                String[] version = find(data, "version");
                if (isOlder(value(form, "app_ver", ""), version[1])) {
                    answer.integer(201).string(version[2]);
                    return;
                }
                String since = value(form, "update_date", "");
                answer.integer(200).string(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                StringBuilder sent = new StringBuilder();
                for (String kind : KINDS) {
                    List<String[]> changed = new ArrayList<>();
                    List<String> removed = new ArrayList<>();
                    for (String[] item : data) {
                        if (item[0].equals(kind) && item[2].compareTo(since) > 0) {
                            changed.add(item);
                        } else if (item[0].equals("removed") && item[1].equals(kind) && item[3].compareTo(since) > 0) {
                            removed.add(item[2]);
                        }
                    }
                    answer.array(changed.size());
                    for (String[] item : changed) {
                        item(kind, item, answer);
                    }
                    answer.array(removed.size());
                    for (String id : removed) {
                        answer.integer(Long.parseLong(id));
                    }
                    sent.append(", ").append(kind).append(": ").append(changed.size()).append(" changed, ").append(removed.size()).append(" removed");
                }
                record("updateData " + userId + " since " + since + sent);
                return;
            }
            case "checkForUpdate": {
                String[] version = find(readData(), "version");
                answer.integer(200).string(isOlder(value(form, "app_ver", ""), version[1]) ? version[2] : "");
                return;
            }
            case "updateUser":
                user.putAll(form);
                record("updateUser " + userId + " " + fields(form, "u_phone", "u_zipcode", "u_place", "u_lang", "u_view", "u_sms"));
                break;
            case "setLanguage":
                user.put("u_lang", form.get("u_lang"));
                record("setLanguage " + userId + " " + fields(form, "u_lang"));
                break;
            case "markUsedCoupons": {
                List<String> ids = form.getOrDefault("c_id[]", new ArrayList<>());
                for (int i = 0; i < ids.size(); i++) {
                    record("markUsedCoupons " + userId + " c_id=" + ids.get(i) + " c_method=" + form.get("c_method[]").get(i) + " c_date=" + form.get("c_date[]").get(i));
                }
                break;
            }
            case "sendToFriend":
                record("sendToFriend " + userId + " " + fields(form, "f_sendername", "f_senderphone", "f_method", "f_name", "f_email_or_phone"));
                break;
            default:
                throw new IllegalArgumentException("Unknown call " + call);
        }
        answer.integer(200);
    }

    private void item(String kind, String[] f, Answer answer) {
        switch (kind) {
            case "coupon":
                answer.tag(0x06).integer(Long.parseLong(f[1])).ids(f[3]).string(f[4]).string(f[5]).string(f[6]).string(f[7])
                        .integer(Long.parseLong(f[8])).integer(Long.parseLong(f[9])).string(f[10]).string(f[11]).image(image)
                        .ids(f[12]).string(f[13]).integer(Long.parseLong(f[14])).string(f[15]).image(image);
                break;
            case "category":
                answer.tag(0x09).integer(Long.parseLong(f[1])).string(f[3]).string(f[4]).image(image).integer(Long.parseLong(f[5]));
                break;
            case "advertiser":
                answer.tag(0x08).integer(Long.parseLong(f[1])).string(f[3]).image(image).image(image);
                break;
            default:
                answer.tag(0x07).integer(Long.parseLong(f[1])).integer(Long.parseLong(f[3])).string(f[4]).string(f[5]).string(f[6]);
        }
    }

    private void record(String line) {
        records.add(line);
        System.out.println(line);
    }

    private List<String[]> readData() throws IOException {
        List<String[]> data = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                data.add(line.split("\t"));
            }
        }
        return data;
    }

    private static String[] find(List<String[]> data, String kind) {
        for (String[] item : data) {
            if (item[0].equals(kind)) {
                return item;
            }
        }
        throw new IllegalStateException("No " + kind + " line in the data");
    }

    /** Whether dotted version a is older than b. */
    private static boolean isOlder(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d < 0;
            }
        }
        return false;
    }

    private static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
                form.computeIfAbsent(key, k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String value(Map<String, List<String>> form, String key, String otherwise) {
        List<String> values = form.get(key);
        return values == null ? otherwise : values.get(0);
    }

    private static String fields(Map<String, List<String>> form, String... keys) {
        StringBuilder line = new StringBuilder();
        for (String key : keys) {
            line.append(line.length() == 0 ? "" : " ").append(key).append('=').append(value(form, key, ""));
        }
        return line.toString();
    }

    /** An answer: a run of fields. */
    private static final class Answer extends ByteArrayOutputStream {
        Answer field(int type, byte[] bytes, int length) {
            write(type);
            write(length >> 16);
            write(length >> 8);
            write(length);
            write(bytes, 0, bytes.length);
            return this;
        }

        Answer integer(long value) {
            byte[] bytes = Long.toString(value).getBytes(StandardCharsets.US_ASCII);
            return field(0x01, bytes, bytes.length);
        }

        Answer string(String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            return field(0x03, bytes, bytes.length);
        }

        Answer image(byte[] png) {
            return field(0x05, png, png.length);
        }

        Answer array(int count) {
            return field(0x04, new byte[0], count);
        }

        Answer tag(int tag) {
            write(tag);
            return this;
        }

        Answer ids(String list) {
            String[] ids = list.isEmpty() ? new String[0] : list.split(",");
            array(ids.length);
            for (String id : ids) {
                integer(Long.parseLong(id));
            }
            return this;
        }
    }
}
