// Part of the backend stand-in (stands in for the app's server): the in-memory store, plus the
// seed (seed.json) for what no call creates: districts, option lists, a new user's balance, ...
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** A registered user as the server keeps it; AccountApi turns it into UserInfo JSON. */
    public static class User {
        public String identifier;
        public String mobile;
        public String password;
        public String openid;
        public String username;
        /** Path under this server (/files/..) or an outside URL (WeChat avatar). */
        public String avatar;
        public int gender;
        public String birthday = "";
        public String experience = "";
        public String good_at = "";
        public String realname = "";
        public String id_card = "";
        public String front_of_id_card;
        public String back_of_id_card;
        public boolean claim;
        public int status = 1;
        public String district_id;
        public String lat = "";
        public String lng = "";
        public String handicap;
        public String level = "";
        public double balance;
        public double coin;
    }

    /** An uploaded file, served back under /files/{name}. */
    public static class Upload {
        public final String filename;
        public final String type;
        public final byte[] bytes;

        public Upload(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A district code resolved through the seeded tree; the area fields are null for a city code. */
    public static class Place {
        public String provinceCode, provinceName, cityCode, cityName, areaCode, areaName;
    }

    public final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** token → user identifier */
    public final Map<String, String> tokens = new HashMap<String, String>();
    /** genre + ":" + mobile → the SMS code last sent */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** file name → upload */
    public final Map<String, Upload> files = new HashMap<String, Upload>();

    public Store(JsonObject seed) {
        this.seed = seed;
    }

    public static Store load(File seedFile) {
        try {
            String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
            return new Store(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("backend seed not readable: " + seedFile.getAbsolutePath()
                    + " (set -D" + Backend.SEED_PROPERTY + "=path)", e);
        }
    }

    /** A fresh identifier, unique over every kind of record. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public JsonArray seedArray(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public User userByOpenid(String openid) {
        for (User u : users.values()) {
            if (openid != null && openid.equals(u.openid)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Creates a user with the seeded starting balance. */
    public User addUser(String mobile) {
        User u = new User();
        u.identifier = nextId();
        u.mobile = mobile;
        u.username = mobile;
        JsonElement b = seed.get("new_user_balance");
        u.balance = b != null ? b.getAsDouble() : 0;
        users.put(u.identifier, u);
        return u;
    }

    public String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.identifier);
        return t;
    }

    public void dropTokens(User u) {
        Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().equals(u.identifier)) {
                it.remove();
            }
        }
    }

    /** Makes and remembers a 6-digit SMS code and prints it to the log, the stand-in's SMS gateway. */
    public String sendCode(String mobile, int genre) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(genre + ":" + mobile, code);
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return code;
    }

    /** Uses up the code sent to mobile for genre, or fails with a 400. */
    public void checkCode(String mobile, int genre, String code) {
        String key = genre + ":" + mobile;
        String sent = codes.get(key);
        if (sent == null) {
            throw new ApiError(400, "请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new ApiError(400, "验证码错误");
        }
        codes.remove(key);
    }

    /** Keeps an upload and returns its path under this server, e.g. /files/3.jpg. */
    public String saveFile(Upload up) {
        String ext = "";
        int dot = up.filename.lastIndexOf('.');
        if (dot >= 0 && dot > up.filename.length() - 7) {
            ext = up.filename.substring(dot);
        }
        String name = "f" + nextId() + ext;
        files.put(name, up);
        return "/files/" + name;
    }

    /** Resolves a province, city or area code through the seeded district tree; null when unknown. */
    public Place place(String code) {
        if (code == null) {
            return null;
        }
        for (JsonElement pe : seedArray("districts")) {
            JsonObject p = pe.getAsJsonObject();
            for (JsonElement ce : array(p, "cities")) {
                JsonObject c = ce.getAsJsonObject();
                JsonObject area = null;
                for (JsonElement ae : array(c, "areas")) {
                    if (code.equals(str(ae.getAsJsonObject(), "code"))) {
                        area = ae.getAsJsonObject();
                    }
                }
                if (area != null || code.equals(str(c, "code"))) {
                    Place pl = new Place();
                    pl.provinceCode = str(p, "code");
                    pl.provinceName = str(p, "name");
                    pl.cityCode = str(c, "code");
                    pl.cityName = str(c, "name");
                    if (area != null) {
                        pl.areaCode = str(area, "code");
                        pl.areaName = str(area, "name");
                    }
                    return pl;
                }
            }
        }
        return null;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
