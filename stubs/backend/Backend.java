// Stand-in for the help desk's backend servers (OAuth token, user API, OSS STS token, call-centre agent API and
// the ticket H5 page) that the app reaches through Constants.Env; JDK only, not part of the app.
// Start (from the project root): java stubs/backend/Backend.java <port> [seed file, default stubs/backend/accounts.txt]
// The app is pointed at it with -Dticket.backend=http://127.0.0.1:<port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final long TOKEN_SECONDS = 7200;
    static final String JSON = "application/json; charset=utf-8";
    static final Map<String, Map<String, String>> accounts = new LinkedHashMap<>(); // client_id -> account
    static final Map<String, String> tokens = new HashMap<>();                      // token -> client_id
    static final Map<String, Long> expiry = new HashMap<>();                        // token -> expiry millis
    static final List<Map<String, String>> busyTypes = new ArrayList<>(), numbers = new ArrayList<>(), records = new ArrayList<>();
    static final Map<Map<String, String>, Map<String, String>> calls = new IdentityHashMap<>(); // account -> its current call record
    static int seq = 100;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path seed = Path.of(args.length > 1 ? args[1] : "stubs/backend/accounts.txt");
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "account" -> {
                    Map<String, String> a = row(f, "company", "work", "md5", "callout", "sip_num", "sip_pass", "user_id", "user_name", "ag_nickname", "user_email", "user_sms_phone", "avatar");
                    a.put("user_num", f[2]);
                    a.put("agSta", "0");
                    a.put("reason", "0");
                    a.put("agType", "2");
                    a.put("phoNum", "");
                    a.put("signType", "PHONE");
                    accounts.put(f[1] + "-" + f[2] + "-agent", a);
                }
                case "busy" -> busyTypes.add(row(f, "vcc_id", "id", "ag_stat", "stat_reason"));
                case "number" -> numbers.add(row(f, "company", "phone_id", "phone", "phone400"));
                case "record" -> records.add(row(f, "company", "work", "call_id", "start_time", "call_type", "reason", "result", "cus_phone", "attribution", "server_num", "conn_secs"));
                default -> throw new IllegalArgumentException("bad seed line: " + line);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + " with " + accounts.size() + " accounts");
    }

    static Map<String, String> row(String[] f, String... names) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) m.put(names[i], f[i + 1]);
        return m;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.equals("/ekt/access_token")) {
                send(ex, 200, JSON, json(token(p)));
                return;
            }
            Map<String, String> a = account(ex, p);
            if (path.equals("/h5/ticket/orderList")) {
                send(ex, a == null ? 401 : 200, "text/html; charset=utf-8", page(a));
            } else if (path.startsWith("/record/")) {
                byte[] wav = a == null ? null : wav(path, a);
                send(ex, a == null ? 401 : wav == null ? 404 : 200, "audio/wav", wav == null ? new byte[0] : wav);
            } else if (a == null) {
                send(ex, 200, JSON, json(result(301, "登录已失效，请重新登录", null)));
            } else {
                send(ex, 200, JSON, json(api(path, p, a, "http://" + ex.getRequestHeaders().getFirst("Host"))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, JSON, json(result(500, String.valueOf(e), null)));
            } catch (Exception ignored) {
            }
        }
    }

    /** POST /ekt/access_token: a fresh token for client_credentials; earlier tokens stay valid until they expire. */
    static Map<String, Object> token(Map<String, String> p) {
        Map<String, String> a = accounts.get(p.get("client_id"));
        if (!"client_credentials".equals(p.get("grant_type")) || a == null || !a.get("md5").equalsIgnoreCase(String.valueOf(p.get("client_secret")))) {
            return result(401, "invalid_client", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, p.get("client_id"));
        expiry.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("token_type", "bearer");
        t.put("expires_in", TOKEN_SECONDS);
        t.put("access_token", token);
        Map<String, Object> r = result(0, "success", t);
        r.putAll(t);
        return r;
    }

    /** The account of the access token (header access-token-id, cookie or query access_token), or null when unknown or expired. */
    static Map<String, String> account(HttpExchange ex, Map<String, String> p) {
        String token = ex.getRequestHeaders().getFirst("access-token-id");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (token == null && cookie != null) {
            Matcher m = Pattern.compile("(?:^|;\\s*)access_token=([^;]*)").matcher(cookie);
            if (m.find()) token = m.group(1);
        }
        if (token == null) token = p.get("access_token");
        p.put("access_token", token);
        Long until = expiry.get(token);
        if (until == null || until < System.currentTimeMillis()) return null;
        return accounts.get(tokens.get(token));
    }

    static Object api(String path, Map<String, String> p, Map<String, String> a, String base) throws Exception {
        switch (path) {
            case "/ticket/v1/user/info":
                return result(0, "success", user(a));
            case "/ticket/v1/user/update/info":
                if (p.containsKey("user_id") && !p.get("user_id").equals(a.get("user_id"))) return result(403, "无权修改该用户", null);
                for (String k : List.of("avatar", "user_name", "ag_nickname", "user_sms_phone", "user_email")) {
                    if (p.containsKey(k)) a.put(k, p.get(k));
                }
                return result(0, "success", user(a));
            case "/ticket/v1/user/reset/password":
                if (p.containsKey("user_id") && !p.get("user_id").equals(a.get("user_id"))) return result(403, "无权修改该用户", null);
                if (!a.get("md5").equals(md5Of(p.get("old_password")))) return result(1, "旧密码错误", null);
                if (p.getOrDefault("new_password", "").isEmpty()) return result(1, "新密码不能为空", null);
                a.put("md5", md5Of(p.get("new_password")));
                return result(0, "success", null);
            case "/ticket/v1/app/oss/token":
                Map<String, Object> sts = new LinkedHashMap<>();
                sts.put("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                sts.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
                sts.put("SecurityToken", UUID.randomUUID() + "." + a.get("user_id"));
                sts.put("Expiration", Instant.now().plusSeconds(3600).toString());
                return result(0, "success", sts);
            default:
                return agent(path, p, a, base);
        }
    }

    /** The call-centre agent endpoints; the agent is the token's account, its state lives in the account map. */
    static Object agent(String path, Map<String, String> p, Map<String, String> a, String base) {
        String sta = a.get("agSta");
        boolean signedIn = !sta.equals("0") && !sta.equals("10");
        Map<String, String> call = calls.get(a);
        switch (path) {
            case "/ticket/v1/agent/status":
                return status(a);
            case "/ticket/v1/agent/sign/in":
            case "/ticket/v1/agent/sign/in/type":
                if (p.getOrDefault("phone", "").isEmpty()) return result(8, "坐席未设置手机号码", null);
                endCall(a);
                a.putAll(Map.of("agSta", "1", "reason", "1", "agType", p.getOrDefault("ag_type", "2"), "phoNum", p.get("phone")));
                return status(a);
            case "/ticket/v1/agent/sign/out":
                endCall(a);
                a.putAll(Map.of("agSta", "0", "reason", "0"));
                return status(a);
            case "/ticket/v1/agent/ready":
                if (!signedIn) return result(5, "请先签入", null);
                if (sta.equals("4")) return result(6, "通话中，不能置闲", null);
                a.putAll(Map.of("agSta", "1", "reason", "1"));
                return status(a);
            case "/ticket/v1/agent/busy":
                if (!signedIn) return result(5, "请先签入", null);
                if (sta.equals("4")) return result(6, "通话中，不能示忙", null);
                if (busyTypes.stream().noneMatch(b -> b.get("vcc_id").equals(a.get("company")) && b.get("id").equals(p.get("busy_type")))) return result(7, "示忙类型不存在", null);
                a.putAll(Map.of("agSta", "2", "reason", p.get("busy_type")));
                return status(a);
            case "/ticket/v1/agent/busy/types":
                return result(0, "success", Map.of("data", busyTypes.stream().filter(b -> b.get("vcc_id").equals(a.get("company"))).map(b -> {
                    Map<String, Object> t = new LinkedHashMap<>(b);
                    t.put("id", Long.parseLong(b.get("id")));
                    t.put("ag_stat", Integer.parseInt(b.get("ag_stat")));
                    return t;
                }).toList()));
            case "/ticket/v1/agent/outgoing/numbers":
                return result(0, "success", Map.of("data", numbers.stream().filter(n -> n.get("company").equals(a.get("company"))).map(n -> Map.of("phone_id", n.get("phone_id"), "phone", n.get("phone"), "phone400", n.get("phone400"))).toList()));
            case "/ticket/v1/agent/call/out":
                if (!sta.equals("1") && !sta.equals("2")) return result(sta.equals("4") ? 6 : 5, sta.equals("4") ? "当前线路正忙" : "请先签入", null);
                if (!a.get("callout").equals("1")) return result(4, "该坐席没有外呼权限", null);
                if (p.getOrDefault("phone", "").isEmpty()) return result(9, "请输入号码", null);
                Map<String, String> r = new LinkedHashMap<>(Map.of("company", a.get("company"), "work", a.get("work"), "call_id", "c" + (++seq),
                        "start_time", String.valueOf(System.currentTimeMillis() / 1000), "call_type", "1", "reason", "3", "result", "3", "cus_phone", p.get("phone"),
                        "attribution", "", "server_num", p.getOrDefault("caller_num", "")));
                r.put("conn_secs", "0");
                records.add(r);
                calls.put(a, r);
                a.put("agSta", "4");
                return result(0, "success", r.get("call_id"));
            case "/ticket/v1/agent/call/cancel":
                if (call == null) return result(6, "当前没有进行中的呼叫", null);
                endCall(a);
                a.putAll(Map.of("agSta", "1", "reason", "1"));
                return status(a);
            case "/ticket/v1/agent/call/hold":
            case "/ticket/v1/agent/call/retrieve":
                boolean hold = path.endsWith("hold");
                if (call == null || call.containsKey("held") == hold) return result(6, hold ? "没有可保持的通话" : "没有被保持的通话", null);
                call.putIfAbsent("connected", String.valueOf(System.currentTimeMillis()));
                if (hold) call.put("held", "1"); else call.remove("held");
                return status(a);
            case "/ticket/v1/agent/sign/type":
                a.put("signType", a.get("signType").equals("SIP") ? "PHONE" : "SIP");
                return status(a);
            case "/ticket/v1/agent/work/status":
                if (!signedIn) return result(5, "请先签入", null);
                if (a.get("signType").equals("SIP")) a.put("phoNum", a.get("sip_num"));
                return status(a);
            case "/ticket/v1/agent/sip/num":
                if (p.getOrDefault("sip_num", "").isEmpty()) return result(9, "请输入分机号", null);
                a.put("sip_num", p.get("sip_num"));
                return result(0, "success", Map.of("vccId", a.get("company"), "photrunk", a.get("sip_num"), "phopass", a.get("sip_pass")));
            case "/ticket/v1/agent/call/records":
            case "/ticket/v1/agent/call/missed":
                boolean missed = path.endsWith("missed");
                List<Map<String, String>> mine = records.stream().filter(x -> x.get("company").equals(a.get("company")) && x.get("work").equals(a.get("work"))
                        && (!missed || x.get("reason").equals("3") && x.get("call_type").equals("2"))).sorted(Comparator.comparing((Map<String, String> x) -> Long.parseLong(x.get("start_time"))).reversed()).toList();
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))), size = Math.max(1, Integer.parseInt(p.getOrDefault("page_size", "20")));
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> x : mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("record_url", x.get("conn_secs").equals("0") ? "" : base + "/record/" + x.get("call_id") + ".wav?access_token=" + p.get("access_token"));
                    row.put("start_time", x.get("start_time"));
                    row.put("call_type", Integer.parseInt(x.get("call_type")));
                    row.put("reason", Integer.parseInt(x.get("reason")));
                    row.put("cle_id", a.get("work"));
                    row.put("cle_name", a.get("user_name"));
                    row.put("cle_url", a.get("avatar"));
                    for (String k : List.of("cus_phone", "attribution", "server_num", "call_id")) row.put(k, x.get(k));
                    row.put("result", Integer.parseInt(x.get("result")));
                    row.put("conn_secs", Long.parseLong(x.get("conn_secs")));
                    rows.add(row);
                }
                return result(0, "success", Map.of("rows", rows, "total", mine.size()));
            default:
                return result(404, "接口不存在: " + path, null);
        }
    }

    static Map<String, Object> status(Map<String, String> a) {
        Map<String, Object> s = new LinkedHashMap<>();
        for (String k : List.of("agSta", "agType", "reason", "phoNum", "signType")) s.put(k, a.get(k));
        s.put("webId", null);
        s.put("agentState", a.get("agSta"));
        s.put("agentStateReason", a.get("reason"));
        return result(0, "success", s);
    }

    /** Ends the agent's call: connected calls (held at least once) get their length, others stay unconnected. */
    static void endCall(Map<String, String> a) {
        Map<String, String> call = calls.remove(a);
        if (call != null && call.containsKey("connected")) {
            call.put("reason", "1");
            call.put("conn_secs", String.valueOf((System.currentTimeMillis() - Long.parseLong(call.get("connected"))) / 1000));
        }
    }

    static Map<String, Object> user(Map<String, String> a) {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String k : List.of("avatar", "user_id", "user_num", "user_name", "user_email", "ag_nickname", "user_sms_phone")) u.put(k, a.get(k));
        return u;
    }

    static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        r.put("description", message);
        r.put("data", data);
        return r;
    }

    /** A password as the app sends it: its md5 (32 hex digits) or the plain text, which is hashed here. */
    static String md5Of(String s) throws Exception {
        if (s == null) return "";
        if (s.matches("[0-9a-fA-F]{32}")) return s.toLowerCase();
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static byte[] page(Map<String, String> a) {
        String body = a == null ? "<h1>登录已失效</h1><p>请在应用中重新登录。</p>"
                : "<h1>工单列表</h1><p>坐席：" + esc(a.get("user_name")) + "（" + esc(a.get("company")) + " / " + esc(a.get("work")) + "）</p><p>暂无待处理工单。</p>";
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>工单</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The recording of a connected call: a 440 Hz tone (8 kHz, 8 bit, mono) as long as the call. */
    static byte[] wav(String path, Map<String, String> a) {
        String id = path.substring("/record/".length()).replace(".wav", "");
        Map<String, String> r = records.stream().filter(x -> x.get("call_id").equals(id) && x.get("work").equals(a.get("work")) && x.get("company").equals(a.get("company"))).findFirst().orElse(null);
        if (r == null) return null;
        int n = Integer.parseInt(r.get("conn_secs")) * 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        return b.array();
    }

    /** Query string, form body and flat JSON body, merged. */
    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(body);
            while (m.find()) p.put(m.group(1), m.group(3) != null ? m.group(3).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2).equals("null") ? null : m.group(2));
        } else {
            form(body, p);
        }
        return p;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection<?> c) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            c.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange ex, int status, String type, Object body) throws Exception {
        byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
