// Part of the backend stand-in (stands in for the app's server): megagames and matches: inner club matches, campaign schedules, scores and records.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class MatchesApi {
    static final String[] STATUS = {"未开始", "进行中", "已结束"};
    static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/megagames", new Backend.Action() {
            @Override
            public Object run(Req req) {
                int genre = req.intParam("genre", 1);
                if (genre == 1) {
                    return innerList(s, req);
                }
                String district = req.param("district");
                String clubId = req.param("club_id");
                List<Store.Megagame> found = new ArrayList<Store.Megagame>();
                for (Store.Megagame m : s.megagames.values()) {
                    if (m.genre == genre && (district == null || s.inDistrict(m.district, district))
                            && (clubId == null || clubId.equals(m.left_side_club_id) || clubId.equals(m.right_side_club_id))) {
                        found.add(m);
                    }
                }
                JsonArray out = new JsonArray();
                for (Store.Megagame m : req.page(found, 15)) {
                    out.add(genre == 2 ? exchangeInfo(s, req, m) : publicInfo(s, req, m));
                }
                return out;
            }
        });
        b.route("GET", "/megagames/inside_members", new Backend.Action() {
            @Override
            public Object run(Req req) {
                req.needUser();
                JsonArray out = new JsonArray();
                for (Store.Member m : ClubsApi.members(ClubsApi.club(s, req.need("club_id", "球会")))) {
                    if (m.status == 1) {
                        out.add(ClubsApi.memberInfo(s, req, m));
                    }
                }
                return out;
            }
        });
        b.route("GET", "/megagames/get_round_times", new Backend.Action() {
            @Override
            public Object run(Req req) {
                int n = req.intParam("members_count", 0);
                if (n < 4) {
                    throw new ApiError(400, "比赛要4人或以上");
                }
                JsonElement minutes = s.seed.get("match_minutes");
                int perMatch = minutes != null ? minutes.getAsInt() : 15;
                JsonArray out = new JsonArray();
                for (int r = 1; r <= 12 && out.size() < 4; r++) {
                    if (n * r % 4 == 0) {
                        JsonObject o = new JsonObject();
                        o.addProperty("round_times", String.valueOf(r));
                        o.addProperty("count", String.valueOf(n * r / 4));
                        int t = n * r / 4 * perMatch;
                        o.addProperty("times", (t >= 60 ? t / 60 + "小时" : "") + (t % 60 > 0 ? t % 60 + "分钟" : ""));
                        out.add(o);
                    }
                }
                return out;
            }
        });
        b.route("POST", "/megagames/inside_schedule", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = managedClub(s, req);
                List<String> ids = ids(req);
                for (String id : ids) {
                    Store.Member m = ClubsApi.member(c, id);
                    if (m == null || m.member_status != 1) {
                        throw new ApiError(400, "参赛成员不是本球会会员");
                    }
                }
                Store.Megagame g = schedule(s, req, ids);
                g.club_id = c.identifier;
                g.title = (c.short_name.isEmpty() ? c.name : c.short_name) + " " + g.title;
                return preview(s, req, g);
            }
        });
        b.route("POST", "/megagames/create_inside_megagame", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = managedClub(s, req);
                Store.Megagame g = confirm(s, req);
                if (!c.identifier.equals(g.club_id) || g.campaign_id != null) {
                    throw new ApiError(400, "赛程预览已失效，请重新生成");
                }
                save(s, g);
                for (Store.Member m : ClubsApi.members(c)) {
                    s.users.get(m.user_id).has_new_megagame = true;
                }
                return null;
            }
        });
        b.route("DELETE", "/megagames/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Megagame g = s.megagames.get(req.var(0));
                if (g == null) {
                    throw new ApiError(404, "比赛不存在");
                }
                Store.Campaign cp = g.campaign_id == null ? null : s.campaigns.get(g.campaign_id);
                Store.Club c = g.club_id == null ? null : s.clubs.get(g.club_id);
                if (cp == null && g.genre == 1 && c != null) {
                    ClubsApi.needRole(c, u, 2);
                } else if (cp == null || !u.identifier.equals(cp.user_id)) {
                    throw new ApiError(403, "您没有删除该比赛的权限");
                }
                s.megagames.remove(g.identifier);
                return null;
            }
        });
        b.route("GET", "/matches/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Megagame g = megagameOf(s, req.var(0));
                return detail(s, req, g, match(g, req.var(0)), req.user());
            }
        });
        b.route("PATCH", "/matches/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Match m = match(megagameOf(s, req.var(0)), req.var(0));
                if (!players(m).contains(u.identifier)) {
                    throw new ApiError(403, "您没有权限操作！");
                }
                int status = req.intParam("status", m.status);
                int left = req.intParam("left_side_score", Integer.parseInt(m.left_side_score));
                int right = req.intParam("right_side_score", Integer.parseInt(m.right_side_score));
                if (status < 0 || status > 2 || left < 0 || right < 0) {
                    throw new ApiError(400, "比分或状态有误");
                }
                m.status = status;
                m.left_side_score = String.valueOf(left);
                m.right_side_score = String.valueOf(right);
                m.match_duration = req.intParam("match_duration", m.match_duration);
                if (req.param("referee") != null) {
                    m.referee = req.param("referee");
                }
                return null;
            }
        });
        b.route("GET", "/campaigns/{id}/schedules", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Campaign cp = CampaignsApi.campaign(s, req.var(0));
                JsonArray games = new JsonArray();
                for (Store.Megagame g : s.megagames.values()) {
                    if (cp.identifier.equals(g.campaign_id)) {
                        games.add(megagameItem(s, req, g));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("campaign", CampaignsApi.activityInfo(s, req, cp, req.user()));
                o.add("megagames", games);
                return o;
            }
        });
        b.route("GET", "/campaigns/{id}/auto_schedule", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Campaign cp = ownCampaign(s, req);
                List<String> ids = ids(req);
                for (String id : ids) {
                    if (!cp.user_ids.contains(id)) {
                        throw new ApiError(400, "参赛成员未报名该活动");
                    }
                }
                Store.Megagame g = schedule(s, req, ids);
                g.campaign_id = cp.identifier;
                g.club_id = cp.club_id;
                g.title = "活动赛程 " + g.title;
                return preview(s, req, g);
            }
        });
        b.route("PATCH", "/campaigns/{id}/create_auto_schedule", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Campaign cp = ownCampaign(s, req);
                Store.Megagame g = confirm(s, req);
                if (!cp.identifier.equals(g.campaign_id)) {
                    throw new ApiError(400, "赛程预览已失效，请重新生成");
                }
                save(s, g);
                return null;
            }
        });
        b.route("GET", "/users/my_matches", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                List<Store.Match> all = matchesOf(s, u.identifier, false);
                Collections.reverse(all);
                JsonArray out = new JsonArray();
                for (Store.Match m : req.page(all, 15)) {
                    Store.Megagame g = megagameOf(s, m.identifier);
                    JsonObject o = matchInfo(s, req, g, m, u.identifier);
                    o.addProperty("megagame_id", g.identifier);
                    o.addProperty("megagame_title", g.title);
                    o.addProperty("match_time", g.date);
                    out.add(o);
                }
                return out;
            }
        });
        b.route("GET", "/users/{id}/recent_matches", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String uid = ClubsApi.user(s, req.var(0)).identifier;
                List<Store.Match> done = matchesOf(s, uid, true);
                Collections.reverse(done);
                JsonArray list = new JsonArray();
                for (Store.Match m : done.subList(0, Math.min(30, done.size()))) {
                    list.add(matchInfo(s, req, megagameOf(s, m.identifier), m, uid));
                }
                if (list.size() == 0) {
                    req.message("暂无比赛记录");
                }
                JsonObject o = new JsonObject();
                o.add("matches", list);
                return o;
            }
        });
        b.route("GET", "/users/{id}/matches", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String uid = ClubsApi.user(s, req.var(0)).identifier;
                List<Store.Match> done = matchesOf(s, uid, true);
                TreeSet<String> dates = new TreeSet<String>(Collections.reverseOrder());
                JsonArray games = new JsonArray();
                List<Store.Megagame> newest = new ArrayList<Store.Megagame>(s.megagames.values());
                Collections.reverse(newest);
                for (Store.Megagame g : newest) {
                    JsonArray list = new JsonArray();
                    for (Store.Match m : g.matches) {
                        if (done.contains(m)) {
                            list.add(matchInfo(s, req, g, m, uid));
                        }
                    }
                    if (list.size() > 0) {
                        JsonObject o = new JsonObject();
                        o.addProperty("identifier", g.identifier);
                        o.addProperty("title", g.title + " " + g.date);
                        o.addProperty("genre", g.genre);
                        o.add("matches", list);
                        // no ranking rows: 战绩汇总's TotalMatchAdapter draws match rows only, a user row as an empty view
                        o.add("megagame_users", new JsonArray());
                        games.add(o);
                        dates.add(g.date);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("dates", dates(dates));
                o.add("megagames", games);
                return o;
            }
        });
    }

    /** M1a: the club's inner megagames of one date (the newest when none is asked), with every date that has some. */
    static Object innerList(Store s, Req req) {
        String clubId = req.param("club_id");
        if (clubId == null) {
            throw new ApiError(400, "请先选择球会");
        }
        Store.Club c = ClubsApi.club(s, clubId);
        TreeSet<String> dates = new TreeSet<String>(Collections.reverseOrder());
        for (Store.Megagame g : s.megagames.values()) {
            if (g.genre == 1 && g.campaign_id == null && c.identifier.equals(g.club_id)) {
                dates.add(g.date);
            }
        }
        String date = req.param("date") != null ? req.param("date") : dates.isEmpty() ? "" : dates.first();
        List<Store.Megagame> day = new ArrayList<Store.Megagame>();
        for (Store.Megagame g : s.megagames.values()) {
            if (g.genre == 1 && g.campaign_id == null && c.identifier.equals(g.club_id) && date.equals(g.date)) {
                day.add(g);
            }
        }
        JsonArray games = new JsonArray();
        for (Store.Megagame g : req.page(day, 15)) {
            games.add(megagameItem(s, req, g));
        }
        if (req.user() != null) {
            req.user().has_new_megagame = false;
        }
        JsonObject o = new JsonObject();
        o.add("dates", dates(dates));
        o.add("megagames", games);
        return o;
    }

    /** Dates ("yyyy-MM-dd"), in the given order, as InterMatchDetailItem.InterDate reads them, with their text ("3月1日 周六"). */
    static JsonArray dates(TreeSet<String> dates) {
        JsonArray ds = new JsonArray();
        for (String d : dates) {
            LocalDate ld = LocalDate.parse(d);
            JsonObject o = new JsonObject();
            o.addProperty("date", d);
            o.addProperty("date_text", ld.getMonthValue() + "月" + ld.getDayOfMonth() + "日 " + WEEK[ld.getDayOfWeek().getValue()]);
            ds.add(o);
        }
        return ds;
    }

    /** The signed-in user's club (param club_id) if the user is its president or a director; else a 403. */
    static Store.Club managedClub(Store s, Req req) {
        Store.User u = req.needUser();
        Store.Club c = ClubsApi.club(s, req.need("club_id", "球会"));
        Store.Member m = ClubsApi.member(c, u.identifier);
        if (m == null || m.member_status != 1 || m.club_role_id > 2) {
            throw new ApiError(403, "您没有该球会创建内部球赛的权限");
        }
        return c;
    }

    /** The campaign of the path if the signed-in user organises it; else a 403. */
    static Store.Campaign ownCampaign(Store s, Req req) {
        Store.User u = req.needUser();
        Store.Campaign cp = CampaignsApi.campaign(s, req.var(0));
        if (!u.identifier.equals(cp.user_id)) {
            throw new ApiError(403, "只有活动发起人可以编排赛程");
        }
        return cp;
    }

    /** The param user_ids as a list of known users' ids, at least 4 and none twice. */
    static List<String> ids(Req req) {
        List<String> ids = new ArrayList<String>();
        for (String id : req.need("user_ids", "参赛会员").split(",")) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        if (ids.size() < 4) {
            throw new ApiError(400, "比赛要4人或以上");
        }
        return ids;
    }

    /**
     * The schedule generator (M4, A10): from the chosen members, the matches each plays (round_times),
     * the style (genre 2 rotating, 3 balanced partners) and the handicap rule (is_handicap), doubles
     * matches in which every member plays equally often. Each match takes the four who played least
     * (the longest rested first, then those met least), paired to meet new partners (rotating) or to
     * make the sides' handicaps even (balanced). With the handicap rule the stronger side gives the
     * difference of the sides' handicap sums as a head start. The result is kept under a new match_key.
     */
    static Store.Megagame schedule(Store s, Req req, List<String> ids) {
        int n = ids.size();
        int rounds = req.intParam("round_times", 0);
        int style = req.intParam("genre", 2);
        boolean handicap = req.intParam("is_handicap", 0) == 1;
        if (rounds < 1) {
            throw new ApiError(400, "请选择比赛时长");
        }
        if (n * rounds % 4 != 0) {
            throw new ApiError(400, "比赛时长不适合当前人数，请重新选择");
        }
        if (style != 2 && style != 3) {
            throw new ApiError(400, "请选择赛制");
        }
        if (style == 3 && !handicap) {
            throw new ApiError(400, "均衡搭档需要开启让分");
        }
        int[] h = new int[n];
        for (int i = 0; i < n; i++) {
            String hc = ClubsApi.user(s, ids.get(i)).handicap;
            if (handicap && (hc == null || hc.trim().isEmpty())) {
                throw new ApiError(400, "当前有参赛成员尚未评测，请通知该成员进行自评");
            }
            h[i] = handicap ? Integer.parseInt(hc.trim()) : 0;
        }
        int[] played = new int[n];
        int[] last = new int[n];
        Arrays.fill(last, -1);
        int[][] met = new int[n][n];
        int[][] partner = new int[n][n];
        Store.Megagame g = new Store.Megagame();
        for (int k = 0; k < n * rounds / 4; k++) {
            List<Integer> four = new ArrayList<Integer>();
            while (four.size() < 4) {
                int best = -1;
                for (int i = 0; i < n; i++) {
                    if (!four.contains(i) && (best < 0 || before(pickKey(i, four, played, last, met), pickKey(best, four, played, last, met)))) {
                        best = i;
                    }
                }
                four.add(best);
            }
            int[][] pairings = {{0, 1, 2, 3}, {0, 2, 1, 3}, {0, 3, 1, 2}};
            int[] p = null;
            long bestCost = Long.MAX_VALUE;
            for (int[] q : pairings) {
                int a = four.get(q[0]), bb = four.get(q[1]), c = four.get(q[2]), d = four.get(q[3]);
                long repeat = partner[a][bb] + partner[c][d];
                long diff = Math.abs(h[a] + h[bb] - h[c] - h[d]);
                long cost = style == 3 ? diff * 1000 + repeat : repeat * 1000 + diff;
                if (cost < bestCost) {
                    bestCost = cost;
                    p = new int[]{a, bb, c, d};
                }
            }
            for (int i = 0; i < 4; i++) {
                played[p[i]]++;
                last[p[i]] = k;
                for (int j = 0; j < 4; j++) {
                    met[p[i]][p[j]]++;
                }
            }
            partner[p[0]][p[1]]++;
            partner[p[1]][p[0]]++;
            partner[p[2]][p[3]]++;
            partner[p[3]][p[2]]++;
            Store.Match m = new Store.Match();
            m.number = k + 1;
            m.left_side_p1 = ids.get(p[0]);
            m.left_side_p2 = ids.get(p[1]);
            m.right_side_p1 = ids.get(p[2]);
            m.right_side_p2 = ids.get(p[3]);
            m.left_side_handicap = h[p[0]] + h[p[1]];
            m.right_side_handicap = h[p[2]] + h[p[3]];
            m.left_original_score = Math.max(0, m.right_side_handicap - m.left_side_handicap);
            m.right_original_score = Math.max(0, m.left_side_handicap - m.right_side_handicap);
            g.matches.add(m);
        }
        g.genre = 1;
        g.style = style;
        g.is_handicap = handicap ? 1 : 0;
        g.user_ids = ids;
        g.title = n + "人" + (style == 3 ? "均衡搭档" : "轮转循环") + (handicap ? "让分赛" : "");
        g.identifier = UUID.randomUUID().toString().replace("-", "");
        s.previews.put(g.identifier, g);
        return g;
    }

    /**
     * Who plays next, smallest first: fewest played; for the first of the four the longest rested,
     * for the others those who met the chosen least, then the longest rested.
     */
    private static int[] pickKey(int i, List<Integer> chosen, int[] played, int[] last, int[][] met) {
        int meetings = 0;
        for (int c : chosen) {
            meetings += met[i][c];
        }
        return new int[]{played[i], chosen.isEmpty() ? last[i] : meetings, last[i], i};
    }

    private static boolean before(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i];
            }
        }
        return false;
    }

    /** A kept schedule as InnerPreiewInfo and ActivityMatchPreviewInfo read it. */
    static JsonObject preview(Store s, Req req, Store.Megagame g) {
        JsonObject o = new JsonObject();
        o.addProperty("match_key", g.identifier);
        o.addProperty("megagame_title", g.title);
        o.addProperty("genre", String.valueOf(g.style));
        o.addProperty("is_handicap", g.is_handicap);
        o.addProperty("matches_count", g.matches.size());
        JsonArray members = new JsonArray();
        JsonArray ids = new JsonArray();
        Store.Campaign cp = g.campaign_id == null ? null : s.campaigns.get(g.campaign_id);
        for (String id : g.user_ids) {
            members.add(cp != null ? CampaignsApi.enrolled(s, req, cp, id)
                    : ClubsApi.memberInfo(s, req, ClubsApi.member(s.clubs.get(g.club_id), id)));
            ids.add(id);
        }
        o.add("members", members);
        o.add("user_ids", ids);
        JsonArray matches = new JsonArray();
        for (Store.Match m : g.matches) {
            matches.add(matchInfo(s, req, g, m, null));
        }
        o.add("matches", matches);
        return o;
    }

    /** The kept schedule of param match_key, chosen for the members in param user_ids; else a 400. */
    static Store.Megagame confirm(Store s, Req req) {
        Store.Megagame g = s.previews.get(req.need("match_key", "赛程"));
        if (g == null || !g.user_ids.equals(ids(req))) {
            throw new ApiError(400, "赛程预览已失效，请重新生成");
        }
        return g;
    }

    /** Stores a confirmed schedule as a megagame of today (a campaign's: of the campaign's day), with ids for it and its matches. */
    static void save(Store s, Store.Megagame g) {
        s.previews.remove(g.identifier);
        g.identifier = s.nextId();
        g.date = g.campaign_id == null ? LocalDate.now().toString() : s.campaigns.get(g.campaign_id).begin_at.substring(0, 10);
        for (Store.Match m : g.matches) {
            m.identifier = s.nextId();
        }
        s.megagames.put(g.identifier, g);
    }

    static List<String> players(Store.Match m) {
        return Arrays.asList(m.left_side_p1, m.left_side_p2, m.right_side_p1, m.right_side_p2);
    }

    /** The megagame holding the match of this id; else a 404. */
    static Store.Megagame megagameOf(Store s, String matchId) {
        for (Store.Megagame g : s.megagames.values()) {
            for (Store.Match m : g.matches) {
                if (matchId.equals(m.identifier)) {
                    return g;
                }
            }
        }
        throw new ApiError(404, "比赛不存在");
    }

    static Store.Match match(Store.Megagame g, String matchId) {
        for (Store.Match m : g.matches) {
            if (matchId.equals(m.identifier)) {
                return m;
            }
        }
        throw new ApiError(404, "比赛不存在");
    }

    /** The user's stored matches (only the finished ones if done), oldest first. */
    static List<Store.Match> matchesOf(Store s, String uid, boolean done) {
        List<Store.Match> out = new ArrayList<Store.Match>();
        for (Store.Megagame g : s.megagames.values()) {
            for (Store.Match m : g.matches) {
                if (players(m).contains(uid) && (!done || m.status == 2)) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** 1 when the user won this finished match, -1 when lost, 0 for a draw or when not a player. */
    static int result(Store.Match m, String uid) {
        int diff = Integer.parseInt(m.left_side_score) - Integer.parseInt(m.right_side_score);
        int side = uid.equals(m.left_side_p1) || uid.equals(m.left_side_p2) ? 1
                : uid.equals(m.right_side_p1) || uid.equals(m.right_side_p2) ? -1 : 0;
        return Integer.signum(diff) * side;
    }

    /** Adds the user's totals over the finished matches, and over the last 30, to a UserInfo object. */
    static void addRecord(Store s, JsonObject o, String uid) {
        List<Store.Match> done = matchesOf(s, uid, true);
        addCounts(o, "", done, uid);
        addCounts(o, "recent_", done.subList(Math.max(0, done.size() - 30), done.size()), uid);
    }

    private static void addCounts(JsonObject o, String prefix, List<Store.Match> ms, String uid) {
        int win = 0;
        int lose = 0;
        for (Store.Match m : ms) {
            win += result(m, uid) > 0 ? 1 : 0;
            lose += result(m, uid) < 0 ? 1 : 0;
        }
        o.addProperty(prefix + "match_count", ms.size());
        o.addProperty(prefix + "win_count", win);
        o.addProperty(prefix + "lose_count", lose);
        double rate = ms.isEmpty() ? 0 : Math.round(win * 10000.0 / ms.size()) / 100.0;
        o.addProperty(prefix + "win_rate", (rate == Math.floor(rate) ? String.valueOf((int) rate) : String.valueOf(rate)) + "%");
    }

    /** A match as InnerMatchInfo and BaseMatchInfo read it; with a viewer, its result for them. */
    static JsonObject matchInfo(Store s, Req req, Store.Megagame g, Store.Match m, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", m.identifier);
        o.addProperty("number", m.number);
        o.addProperty("status", m.status);
        o.addProperty("genre", g.genre);
        o.addProperty("title", g.title);
        o.addProperty("club_id", g.club_id);
        o.addProperty("created_date", g.date);
        String[] sides = {"left_side_p1", "left_side_p2", "right_side_p1", "right_side_p2"};
        List<String> ps = players(m);
        for (int i = 0; i < 4; i++) {
            Store.User u = s.users.get(ps.get(i));
            o.addProperty(sides[i], u.username);
            o.addProperty(sides[i] + "_avatar", req.url(u.avatar));
            o.addProperty(sides[i] + "_id", u.identifier);
        }
        o.addProperty("left_side_handicap", String.valueOf(m.left_side_handicap));
        o.addProperty("right_side_handicap", String.valueOf(m.right_side_handicap));
        o.addProperty("left_original_score", m.left_original_score);
        o.addProperty("right_original_score", m.right_original_score);
        o.addProperty("left_side_score", m.left_side_score);
        o.addProperty("right_side_score", m.right_side_score);
        int diff = Integer.parseInt(m.left_side_score) - Integer.parseInt(m.right_side_score);
        o.addProperty("left_side_win", m.status == 2 && diff > 0);
        o.addProperty("right_side_win", m.status == 2 && diff < 0);
        if (viewer != null && m.status == 2) {
            int r = result(m, viewer);
            o.addProperty("match_result", r > 0 ? "胜" : r < 0 ? "负" : "平");
        }
        return o;
    }

    /** A match as InnerMatchDetail reads it; joined when the viewer plays in it. */
    static JsonObject detail(Store s, Req req, Store.Megagame g, Store.Match m, Store.User viewer) {
        JsonObject o = matchInfo(s, req, g, m, null);
        o.addProperty("status_name", STATUS[m.status]);
        o.addProperty("match_time", g.date);
        o.addProperty("referee", m.referee);
        o.addProperty("match_duration", m.match_duration);
        o.addProperty("joined", viewer != null && players(m).contains(viewer.identifier));
        return o;
    }

    /** A stored megagame as the MegagameItem beans read it: its matches and its players' standings. */
    static JsonObject megagameItem(Store s, Req req, Store.Megagame g) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", g.identifier);
        o.addProperty("title", g.title);
        o.addProperty("club_id", g.club_id);
        Store.Club c = g.club_id == null ? null : s.clubs.get(g.club_id);
        o.addProperty("club_name", c == null ? "" : c.name);
        o.addProperty("genre", g.genre);
        o.addProperty("note", g.note);
        JsonArray matches = new JsonArray();
        int started = 0;
        int done = 0;
        for (Store.Match m : g.matches) {
            matches.add(matchInfo(s, req, g, m, null));
            started += m.status > 0 ? 1 : 0;
            done += m.status == 2 ? 1 : 0;
        }
        o.addProperty("status", done == g.matches.size() ? 2 : started > 0 ? 1 : 0);
        o.add("matches", matches);
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (String uid : g.user_ids) {
            Store.User u = s.users.get(uid);
            int count = 0;
            int win = 0;
            int lose = 0;
            int net = 0;
            for (Store.Match m : g.matches) {
                if (players(m).contains(uid)) {
                    count++;
                    if (m.status == 2) {
                        int r = result(m, uid);
                        win += r > 0 ? 1 : 0;
                        lose += r < 0 ? 1 : 0;
                        int diff = Integer.parseInt(m.left_side_score) - Integer.parseInt(m.right_side_score);
                        net += uid.equals(m.left_side_p1) || uid.equals(m.left_side_p2) ? diff : -diff;
                    }
                }
            }
            JsonObject mu = new JsonObject();
            mu.addProperty("identifier", uid);
            mu.addProperty("id", uid);
            mu.addProperty("username", u.username);
            mu.addProperty("avatar", req.url(u.avatar));
            mu.addProperty("matches_count", count);
            mu.addProperty("win_count", win);
            mu.addProperty("lose_count", lose);
            mu.addProperty("net_points", net);
            mu.addProperty("total_matches_count", matchesOf(s, uid, false).size());
            users.add(mu);
        }
        Collections.sort(users, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int w = y.get("win_count").getAsInt() - x.get("win_count").getAsInt();
                return w != 0 ? w : y.get("net_points").getAsInt() - x.get("net_points").getAsInt();
            }
        });
        JsonArray us = new JsonArray();
        for (JsonObject mu : users) {
            us.add(mu);
        }
        o.add("megagame_users", us);
        return o;
    }

    /** A seeded exchange match (genre 2) as ExchangeMatchInfo reads it. */
    static JsonObject exchangeInfo(Store s, Req req, Store.Megagame g) {
        Store.Club l = ClubsApi.club(s, g.left_side_club_id);
        Store.Club r = ClubsApi.club(s, g.right_side_club_id);
        JsonObject o = new JsonObject();
        o.addProperty("identifier", g.identifier);
        o.addProperty("genre", g.genre);
        o.addProperty("title", g.title);
        o.addProperty("note", g.note);
        o.addProperty("status", g.status);
        o.addProperty("left_side", l.name);
        o.addProperty("right_side", r.name);
        o.addProperty("left_side_logo", req.url(l.logo));
        o.addProperty("right_side_logo", req.url(r.logo));
        o.addProperty("left_side_club_id", l.identifier);
        o.addProperty("right_side_club_id", r.identifier);
        o.addProperty("left_side_winner", g.winner == 1 ? 1 : 0);
        o.addProperty("right_side_winner", g.winner == 2 ? 1 : 0);
        o.addProperty("final_winner", g.winner == 1 ? l.name : g.winner == 2 ? r.name : "");
        return o;
    }

    /** A seeded public match (genre 3) as PubMatchInfo reads it. */
    static JsonObject publicInfo(Store s, Req req, Store.Megagame g) {
        Store.Venue v = g.venue_id == null ? null : s.venues.get(g.venue_id);
        JsonObject o = new JsonObject();
        o.addProperty("identifier", g.identifier);
        o.addProperty("genre", g.genre);
        o.addProperty("title", g.title);
        o.addProperty("note", g.note);
        o.addProperty("status", g.status);
        o.addProperty("match_time", g.match_time);
        o.addProperty("doubles", g.doubles);
        o.addProperty("doubles_name", g.doubles_name);
        o.addProperty("limit_people", g.limit_people);
        o.addProperty("venue_id", g.venue_id);
        o.addProperty("venue_name", v == null ? "" : v.name);
        o.addProperty("lat", v == null ? "" : v.lat);
        o.addProperty("lng", v == null ? "" : v.lng);
        o.addProperty("distance", CampaignsApi.distance(req.param("lat"), req.param("lng"), v));
        o.addProperty("megagame_users_count", g.user_ids.size());
        return o;
    }
}
