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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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
        /** Set when a match of the user's club is made or a notice comes; read by /message_query, /users/info; cleared when the user reads the club's inner matches or the notices. */
        public boolean has_new_megagame;
        public boolean has_new_notice;
    }

    // The records below are shared between the areas' *Api classes; each area adds the fields it needs.
    // Field names follow the app's beans (API.md §2.8), so seed.json fills them by name.

    /** A venue (VenuesApi); the home feed, campaigns, clubs and orders read it. */
    public static class Venue {
        public String identifier;
        public String name;
        public String address = "";
        public String logo;
        public String phone = "";
        public String price = "0";
        /** Area or city code. */
        public String district;
        public String lat = "";
        public String lng = "";
        public int rank;
        /** Users who may edit it: its creator and its approved managers. */
        public List<String> manager_ids = new ArrayList<String>();
        /** Ids of the seeded venue_services it offers. */
        public List<Integer> service_ids = new ArrayList<Integer>();
        /** Its courts, as FieldInfo reads them: identifier, name, is_vip. */
        public JsonArray yards = new JsonArray();
        /** Its photos (PhotoInfo: title, image) and goods (ProductInfo: identifier, title, image, content, price). */
        public JsonArray photos = new JsonArray();
        public JsonArray products = new JsonArray();
        /** Claims sent for it (V8), waiting for a review outside the app. */
        public List<Claim> claims = new ArrayList<Claim>();
        /** The roles it offered to users (staff invitations, VenueUser). */
        public List<Staff> staff = new ArrayList<Staff>();
    }

    /** A user's claim of a venue: the licences uploaded, by file key (business_license, exequatur, ...). */
    public static class Claim {
        public String user_id;
        public Map<String, String> files = new LinkedHashMap<String, String>();
        public boolean reviewed;
    }

    /** A venue's invitation of a user to a role (VenueUser). */
    public static class Staff {
        public String venue_user_id;
        public String user_id;
        public String venue_role;
        /** 0 pending, 1 agreed, 2 rejected. */
        public int status;
    }

    /** A club member or a pending request (ClubsApi); campaigns and matches pick players from them. */
    public static class Member {
        public String user_id;
        /** 1 president, 2 director, 3 member, 4 guest. */
        public int club_role_id = 3;
        /** 1 member, 2 pending. */
        public int member_status = 1;
        /** 0 resting, 1 playing. */
        public int status = 1;
    }

    /** A club (ClubsApi); the home feed, campaigns and matches read it. */
    public static class Club {
        public String identifier;
        public String name;
        public String short_name = "";
        public String intro = "";
        public String address = "";
        public String logo;
        /** City or area code. */
        public String district;
        public String venue_id;
        public boolean join_review;
        /** Whether it takes join requests at all. */
        public boolean join_agree = true;
        public String club_fee = "0";
        /** Where it meets, from the map (C17). */
        public String lat = "";
        public String lng = "";
        /** Its QR code image under this server (/files/..); made when first asked for. */
        public String qrcode;
        public List<Member> members = new ArrayList<Member>();
        public List<ClubActivity> activity_times = new ArrayList<ClubActivity>();
    }

    /** A club's weekly activity time (C8). */
    public static class ClubActivity {
        public String identifier;
        /** "0" Sunday … "6" Saturday ("7" Sunday too). */
        public String day;
        /** "HH:mm" */
        public String begin_at;
        public String end_at;
        public String venue_id;
    }

    /** A campaign (CampaignsApi); the home feed, orders, favourites and schedules read it. */
    public static class Campaign {
        public String identifier;
        /** The organiser. */
        public String user_id;
        public String club_id;
        public String venue_id;
        /** City or area code. */
        public String district;
        /** "yyyy-MM-dd HH:mm" */
        public String begin_at;
        public String end_at;
        public int limit_people;
        public int status;
        /** Enrolled users. */
        public List<String> user_ids = new ArrayList<String>();
        /** Seed only: days after today; begin_at and end_at then hold just "HH:mm" until load. */
        public Integer day;
        public String level;
        public String limit_handicap = "";
        public String yard_id;
        public String ball = "";
        public String member_male_cost = "0";
        public String member_female_cost = "0";
        public String temp_male_cost = "0";
        public String temp_female_cost = "0";
        /** Hours before the start when enrolment closes. */
        public String deadline = "";
        public String beg_off = "";
        public String punishment = "";
        public String note = "";
    }

    /** One game of a megagame (MatchesApi): players are user identifiers, scores numeric strings. */
    public static class Match {
        public String identifier;
        public int number;
        /** 0 not started, 1 in progress, 2 finished. */
        public int status;
        public String left_side_p1;
        public String left_side_p2;
        public String right_side_p1;
        public String right_side_p2;
        public String left_side_score = "0";
        public String right_side_score = "0";
        public String referee = "";
        /** Minutes played. */
        public int match_duration;
        /** The sides' handicap sums, and the start scores the handicap rule gives (the weaker side's head start). */
        public int left_side_handicap;
        public int right_side_handicap;
        public int left_original_score;
        public int right_original_score;
    }

    /** A megagame (MatchesApi): an inner club match or a campaign's schedule, with its matches. */
    public static class Megagame {
        public String identifier;
        public String title;
        /** 1 inner, 2 exchange, 3 public. A campaign's schedule is genre 1 with its campaign_id. */
        public int genre;
        public String club_id;
        public String campaign_id;
        /** "yyyy-MM-dd" */
        public String date;
        public List<String> user_ids = new ArrayList<String>();
        public List<Match> matches = new ArrayList<Match>();
        /** Schedules (inner and campaign, genre 1): style 2 rotating, 3 balanced partners; 1 when the handicap rule applies. */
        public int style;
        public int is_handicap;
        /** Exchange (genre 2): the two clubs, and the winner (1 left, 2 right, 0 none yet). */
        public String left_side_club_id;
        public String right_side_club_id;
        public int winner;
        /** Public (genre 3): when and where, the kind of doubles and how many may join. */
        public String match_time;
        public String venue_id;
        public String doubles_name;
        public int doubles;
        public int limit_people;
        /** Exchange and public: city or area code; 0 open, 1 in progress, 2 finished. */
        public String district;
        public int status;
        public String note = "";
    }

    /** An order (OrdersApi): venue pages, mall pages and paid campaign joins create them. */
    public static class Order {
        public String identifier;
        public String user_id;
        /** 0 venue booking, 1 mall, 3 campaign. */
        public int genre;
        public String venue_id;
        public String campaign_id;
        public double total;
        public double amount;
        public int payment_status;
        public int status;
        public String created_at;
        public String paid_at;
        /** The mode of the last payment asked for: "1" balance, "2" WeChat, "3" Alipay. */
        public String payment_mode_id;
        /** Mall orders: the delivery address picked at payment, copied from the user's address; venue bookings: the booker's mobile. */
        public String address_id;
        public String address_name;
        public String address_mobile;
        public String address_detail;
        public String note;
        /** "1" once refunded (O4), with its time. */
        public String refund_status;
        public String refunded_at;
        /** What was booked or bought, as OrderDetail reads it. */
        public JsonArray details = new JsonArray();
    }

    /** A message to a user (MessagesApi): seeded; no call of the app sends one. */
    public static class Message {
        public String identifier;
        public String send_user_id;
        public String receive_user_id;
        public String title;
        public String content;
        /** 0 untreated, 1 agreed, 2 refused. */
        public int type;
        /** "yyyy-MM-dd HH:mm" */
        public String created_at;
    }

    /** A notice to every user (MessagesApi): seeded, or posted by the server (MessagesApi.notice). */
    public static class Notice {
        public String identifier;
        public String content;
        /** "yyyy-MM-dd HH:mm" */
        public String created_at;
    }

    /** A follow (U13, A7): genre 0 a user, 1 a campaign. */
    public static class Follow {
        public String user_id;
        public int genre;
        public String target_id;

        public Follow(String userId, int genre, String targetId) {
            this.user_id = userId;
            this.genre = genre;
            this.target_id = targetId;
        }
    }

    /** A delivery address of a user (MyApi, U7–U10); a mall order's payment names one. */
    public static class Address {
        public String identifier;
        public String user_id;
        public String name;
        public String mobile;
        public String detail;
        /** Area code, resolved through the seeded tree. */
        public String district;
    }

    /** A feedback message (MyApi, U27). */
    public static class Feedback {
        public String user_id;
        public String content;

        public Feedback(String userId, String content) {
            this.user_id = userId;
            this.content = content;
        }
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
    public final Map<String, Venue> venues = new LinkedHashMap<String, Venue>();
    public final Map<String, Club> clubs = new LinkedHashMap<String, Club>();
    public final Map<String, Campaign> campaigns = new LinkedHashMap<String, Campaign>();
    public final Map<String, Megagame> megagames = new LinkedHashMap<String, Megagame>();
    /** match_key → a generated schedule not yet confirmed (M4, A10); stored into megagames on confirm. */
    public final Map<String, Megagame> previews = new HashMap<String, Megagame>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    public final List<Follow> follows = new ArrayList<Follow>();
    public final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    /** Oldest first, as seeded or posted. */
    public final Map<String, Message> messages = new LinkedHashMap<String, Message>();
    public final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();

    public Store(JsonObject seed) {
        this.seed = seed;
        load("users", User.class, users);
        load("venues", Venue.class, venues);
        load("clubs", Club.class, clubs);
        load("campaigns", Campaign.class, campaigns);
        for (Campaign c : campaigns.values()) {
            if (c.day != null) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, c.day);
                String d = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
                c.begin_at = d + " " + c.begin_at;
                c.end_at = d + " " + c.end_at;
            }
        }
        load("megagames", Megagame.class, megagames);
        load("orders", Order.class, orders);
        load("messages", Message.class, messages);
        load("notices", Notice.class, notices);
    }

    /** Puts the seed's records of this key into the map, by identifier; new ids start above theirs. */
    private <T> void load(String key, Class<T> type, Map<String, T> into) {
        for (JsonElement e : seedArray(key)) {
            String id = str(e.getAsJsonObject(), "identifier");
            into.put(id, Backend.GSON.fromJson(e, type));
            try {
                lastId = Math.max(lastId, Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // a non-numeric id cannot clash with the numbers nextId() makes
            }
        }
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
        return array(seed, key);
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

    /** Whether a city or area code lies in the city cityCode (or is that area). */
    public boolean inDistrict(String code, String cityCode) {
        if (code == null || cityCode == null) {
            return false;
        }
        if (code.equals(cityCode)) {
            return true;
        }
        Place p = place(code);
        return p != null && cityCode.equals(p.cityCode);
    }

    public boolean follows(String userId, int genre, String targetId) {
        for (Follow f : follows) {
            if (f.user_id.equals(userId) && f.genre == genre && f.target_id.equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    public void follow(String userId, int genre, String targetId) {
        if (!follows(userId, genre, targetId)) {
            follows.add(new Follow(userId, genre, targetId));
        }
    }

    public void unfollow(String userId, int genre, String targetId) {
        Iterator<Follow> it = follows.iterator();
        while (it.hasNext()) {
            Follow f = it.next();
            if (f.user_id.equals(userId) && f.genre == genre && f.target_id.equals(targetId)) {
                it.remove();
            }
        }
    }

    /** The record of that identifier in the list (venue courts and products, banners), or a 404 with the message. */
    static JsonObject find(JsonArray list, String id, String missing) {
        for (JsonElement e : list) {
            if (id.equals(str(e.getAsJsonObject(), "identifier"))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(404, missing);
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
