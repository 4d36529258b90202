// Part of the backend stand-in (stands in for the app's server): one request, with its params
// (query, form and multipart fields of any verb), uploaded files, path variables and token.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** The path with `//` collapsed and no trailing slash. */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, Store.Upload> files = new LinkedHashMap<String, Store.Upload>();
    final List<String> vars = new ArrayList<String>();
    /** This server as the client reached it, e.g. http://127.0.0.1:8086, for URLs of served files. */
    public final String base;
    private final String token;
    private final Store store;
    String message = "操作成功";

    Req(HttpExchange ex, Store store, byte[] body) {
        this.store = store;
        // Not getPath(): java.net.URI reads "//users/info" as host "users" and path "/info".
        String raw = ex.getRequestURI().toString();
        int q = raw.indexOf('?');
        this.path = collapse(decode((q < 0 ? raw : raw.substring(0, q)).replace("+", "%2B")));
        String host = ex.getRequestHeaders().getFirst("Host");
        this.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        parseForm(q < 0 ? null : raw.substring(q + 1));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        // The venue pages' forms post the token they were opened with as a param.
        String t = ex.getRequestHeaders().getFirst("APP-TOKEN");
        this.token = empty(t) ? param("token") : t;
    }

    /**
     * Collapses "//". A one-segment path sent as "//name" never gets here (HttpServer reads "name" as
     * the host and finds no context), which is why HttpManager collapses them before sending.
     */
    static String collapse(String p) {
        String s = ("/" + (p == null ? "" : p)).replaceAll("/+", "/");
        return s.length() > 1 && s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    /** The param's value; null when missing, empty or the literal "null". */
    public String param(String name) {
        String v = params.get(name);
        return empty(v) ? null : v;
    }

    /** The param's value, or a 400 "请填写<label>" when it is missing. */
    public String need(String name, String label) {
        String v = param(name);
        if (v == null) {
            throw new ApiError(400, "请填写" + label);
        }
        return v;
    }

    /** The param as an int, def when missing; a 400 when it is not a number. */
    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数格式错误: " + name);
        }
    }

    /** The asked page (param page, from 1) of the list, size a page; the whole list when no page is asked. */
    public <T> List<T> page(List<T> all, int size) {
        if (param("page") == null) {
            return all;
        }
        int from = Math.max(0, (intParam("page", 1) - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** The i-th {var} of the route's path. */
    public String var(int i) {
        return vars.get(i);
    }

    public void message(String m) {
        message = m;
    }

    /** The signed-in user, or null (for endpoints where the user is optional). */
    public Store.User user() {
        return token == null ? null : store.userByToken(token);
    }

    /** The signed-in user, or a 401. */
    public Store.User needUser() {
        Store.User u = user();
        if (u == null) {
            throw new ApiError(401, token == null ? "请先登录" : "登录已失效，请重新登录");
        }
        return u;
    }

    public String token() {
        return token;
    }

    /** A stored file's URL as the client can load it. */
    public String url(String filePath) {
        return filePath == null || filePath.startsWith("http") ? filePath : base + filePath;
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            throw new ApiError(400, "multipart 缺少 boundary");
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                String name = null;
                String filename = null;
                String partType = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        String rest = line.substring(line.indexOf(':') + 1);
                        Matcher m = NAME.matcher(rest);
                        name = m.find() ? m.group(1) : null;
                        Matcher f = FILENAME.matcher(rest);
                        filename = f.find() ? f.group(1) : null;
                    } else if (lower.startsWith("content-type:")) {
                        partType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null && filename != null) {
                    if (content.length > 0) {
                        files.put(name, new Store.Upload(filename, partType, content));
                    }
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
