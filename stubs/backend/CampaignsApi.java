// Part of the backend stand-in (stands in for the app's server): campaigns (活动): list, create, detail, join, follow, enrolment.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CampaignsApi {
    private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}");
    private static final Pattern MMDD = Pattern.compile("\\d{4}");

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/campaigns", new Backend.Action() {
            @Override
            public Object run(Req req) {
                final Store.User viewer = req.user();
                String day = req.param("date") == null ? "" : day(req.param("date"));
                String district = req.param("district");
                List<Store.Campaign> found = new ArrayList<Store.Campaign>();
                for (Store.Campaign c : s.campaigns.values()) {
                    if (c.begin_at.startsWith(day) && (district == null || s.inDistrict(c.district, district))) {
                        found.add(c);
                    }
                }
                Collections.sort(found, new Comparator<Store.Campaign>() {
                    @Override
                    public int compare(Store.Campaign x, Store.Campaign y) {
                        return x.begin_at.compareTo(y.begin_at);
                    }
                });
                if ("2".equals(req.param("order"))) {
                    // nearest first; venues at an unknown distance last, each group in time order
                    Collections.sort(found, new Comparator<Store.Campaign>() {
                        @Override
                        public int compare(Store.Campaign x, Store.Campaign y) {
                            return Double.compare(far(km(s, x, viewer)), far(km(s, y, viewer)));
                        }
                    });
                } else if ("3".equals(req.param("order")) && viewer != null) {
                    // followed first, each group in time order
                    Collections.sort(found, new Comparator<Store.Campaign>() {
                        @Override
                        public int compare(Store.Campaign x, Store.Campaign y) {
                            return Boolean.compare(!s.follows(viewer.identifier, 1, x.identifier),
                                    !s.follows(viewer.identifier, 1, y.identifier));
                        }
                    });
                }
                JsonArray out = new JsonArray();
                for (Store.Campaign c : req.page(found, 15)) {
                    out.add(activityInfo(s, req, c, viewer));
                }
                return out;
            }
        });
        b.route("POST", "/campaigns", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Campaign c = new Store.Campaign();
                c.user_id = u.identifier;
                Store.Venue v = VenuesApi.venue(s, req.need("venue_id", "场馆"));
                c.venue_id = v.identifier;
                c.district = v.district;
                c.begin_at = time(req.need("begin_at", "开始时间"));
                c.end_at = time(req.need("end_at", "结束时间"));
                if (c.end_at.compareTo(c.begin_at) <= 0) {
                    throw new ApiError(400, "结束时间须晚于开始时间");
                }
                if (req.param("club_id") != null) {
                    c.club_id = ClubsApi.club(s, req.param("club_id")).identifier;
                }
                fill(req, c);
                c.identifier = s.nextId();
                c.user_ids.add(u.identifier);
                if (req.param("members") != null) {
                    for (String id : req.param("members").split(",")) {
                        if (s.users.containsKey(id.trim()) && !c.user_ids.contains(id.trim())) {
                            c.user_ids.add(id.trim());
                        }
                    }
                }
                s.campaigns.put(c.identifier, c);
                req.message("创建成功");
                return activityInfo(s, req, c, u);
            }
        });
        b.route("GET", "/campaigns/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                return activityInfo(s, req, campaign(s, req.var(0)), req.user());
            }
        });
        b.route("PATCH", "/campaigns/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Campaign c = campaign(s, req.var(0));
                if (!u.identifier.equals(c.user_id)) {
                    throw new ApiError(403, "只有组织者可以修改活动");
                }
                if (req.param("venue_id") != null) {
                    Store.Venue v = VenuesApi.venue(s, req.param("venue_id"));
                    c.venue_id = v.identifier;
                    c.district = v.district;
                }
                fill(req, c);
                req.message("更新成功");
                return activityInfo(s, req, c, u);
            }
        });
        b.route("POST", "/campaigns/{id}/join", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Campaign c = campaign(s, req.var(0));
                if (c.user_ids.contains(u.identifier)) {
                    throw new ApiError(400, "您已参加该活动");
                }
                if (status(c) != 0) {
                    throw new ApiError(400, "该活动已停止报名");
                }
                if (c.limit_people > 0 && c.user_ids.size() >= c.limit_people) {
                    throw new ApiError(400, "报名人数已满");
                }
                c.user_ids.add(u.identifier);
                double price = cost(s, c, u);
                JsonObject o = new JsonObject();
                if (price > 0) {
                    Store.Order order = OrdersApi.newOrder(s, u, 3, c.venue_id, price, null);
                    order.campaign_id = c.identifier;
                    o.addProperty("identifier", order.identifier);
                    o.addProperty("paid", false);
                } else {
                    o.addProperty("identifier", c.identifier);
                    o.addProperty("paid", true);
                }
                req.message("报名成功");
                return o;
            }
        });
        b.route("GET", "/campaigns/{id}/users", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Campaign c = campaign(s, req.var(0));
                String keyword = req.param("keyword");
                JsonArray users = new JsonArray();
                int male = 0;
                int female = 0;
                for (String id : c.user_ids) {
                    Store.User u = s.users.get(id);
                    male += u.gender == 1 ? 1 : 0;
                    female += u.gender == 2 ? 1 : 0;
                    if (keyword == null || u.username.contains(keyword)) {
                        users.add(enrolled(s, req, c, id));
                    }
                }
                JsonObject limits = new JsonObject();
                limits.addProperty("limit_people", c.limit_people);
                limits.addProperty("users_count", c.user_ids.size());
                limits.addProperty("male", male);
                limits.addProperty("female", female);
                JsonObject o = new JsonObject();
                o.add("campaign", limits);
                o.add("users", users);
                return o;
            }
        });
        b.route("POST", "/campaigns/{id}/follow", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Campaign c = campaign(s, req.var(0));
                s.follow(u.identifier, 1, c.identifier);
                req.message("关注成功");
                return null;
            }
        });
        b.route("POST", "/campaigns/{id}/unfollow", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                s.unfollow(u.identifier, 1, campaign(s, req.var(0)).identifier);
                req.message("已取消关注");
                return null;
            }
        });
        b.route("GET", "/users/my_campaigns", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                List<Store.Campaign> mine = new ArrayList<Store.Campaign>();
                for (Store.Campaign c : s.campaigns.values()) {
                    if (u.identifier.equals(c.user_id) || c.user_ids.contains(u.identifier)) {
                        mine.add(c);
                    }
                }
                // latest first
                Collections.sort(mine, new Comparator<Store.Campaign>() {
                    @Override
                    public int compare(Store.Campaign x, Store.Campaign y) {
                        return y.begin_at.compareTo(x.begin_at);
                    }
                });
                JsonArray out = new JsonArray();
                for (Store.Campaign c : req.page(mine, 15)) {
                    out.add(activityInfo(s, req, c, u));
                }
                return out;
            }
        });
    }

    static Store.Campaign campaign(Store s, String id) {
        Store.Campaign c = s.campaigns.get(id);
        if (c == null) {
            throw new ApiError(404, "活动不存在");
        }
        return c;
    }

    /** The campaign as ActivityInfo reads it (lists, detail, home feed, favourites), priced and flagged for viewer (may be null). */
    static JsonObject activityInfo(Store s, Req req, Store.Campaign c, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", c.identifier);
        Store.User owner = s.users.get(c.user_id);
        o.addProperty("user_id", c.user_id);
        o.addProperty("user_name", owner.username);
        o.addProperty("user_avatar", req.url(owner.avatar));
        Store.Club club = c.club_id == null ? null : s.clubs.get(c.club_id);
        if (club != null) {
            o.addProperty("club_id", club.identifier);
            o.addProperty("club_name", club.name);
            o.addProperty("club_logo", req.url(club.logo));
            o.addProperty("club_members_count", String.valueOf(ClubsApi.members(club).size()));
            StringBuilder times = new StringBuilder();
            for (Store.ClubActivity a : club.activity_times) { // the weekly times (D6): "周三 19:30-21:30、周六 ..."
                int day = Integer.parseInt(a.day);
                times.append(times.length() > 0 ? "、" : "").append(MatchesApi.WEEK[day == 0 ? 7 : day])
                        .append(" ").append(a.begin_at).append("-").append(a.end_at);
            }
            o.addProperty("club_activity_times", times.toString());
        }
        Store.Venue v = s.venues.get(c.venue_id);
        o.addProperty("venue_id", v.identifier);
        o.addProperty("venue_name", v.name);
        o.addProperty("venue_address", v.address);
        o.addProperty("venue_phone", v.phone);
        o.addProperty("venue_lat", v.lat);
        o.addProperty("venue_lng", v.lng);
        o.addProperty("distance", viewer == null ? "" : distance(viewer.lat, viewer.lng, v));
        o.addProperty("yard_id", c.yard_id);
        String field = "";
        for (int i = 0; i < v.yards.size(); i++) {
            JsonObject y = v.yards.get(i).getAsJsonObject();
            if (Store.str(y, "identifier").equals(c.yard_id)) {
                field = Store.str(y, "name");
            }
        }
        o.addProperty("field", field);
        o.addProperty("date", c.begin_at.substring(0, 10));
        o.addProperty("time", c.begin_at.substring(11) + "-" + c.end_at.substring(11));
        o.addProperty("end_at", c.end_at);
        o.addProperty("limit_people", c.limit_people);
        o.addProperty("users_count", c.user_ids.size());
        o.addProperty("status", status(c));
        o.addProperty("level", c.level);
        o.addProperty("limit_handicap", c.limit_handicap);
        o.addProperty("ball", c.ball);
        o.addProperty("member_male_cost", c.member_male_cost);
        o.addProperty("member_female_cost", c.member_female_cost);
        o.addProperty("temp_male_cost", c.temp_male_cost);
        o.addProperty("temp_female_cost", c.temp_female_cost);
        o.addProperty("cost", cost(s, c, viewer));
        o.addProperty("deadline", c.deadline);
        o.addProperty("reg_deadline", c.deadline);
        o.addProperty("beg_off", c.beg_off);
        o.addProperty("punishment", c.punishment);
        o.addProperty("note", c.note);
        StringBuilder ids = new StringBuilder();
        JsonArray users = new JsonArray();
        for (String id : c.user_ids) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
            users.add(AccountApi.userInfo(s, req, s.users.get(id)));
        }
        o.addProperty("members", ids.toString());
        o.add("users", users);
        boolean joined = viewer != null && c.user_ids.contains(viewer.identifier);
        o.addProperty("joined", joined);
        o.addProperty("can_join", !joined && status(c) == 0
                && (c.limit_people == 0 || c.user_ids.size() < c.limit_people));
        o.addProperty("attention", viewer != null && s.follows(viewer.identifier, 1, c.identifier));
        return o;
    }

    /** An enrolled user as MemberInfo reads it: with the campaign club's role, else as a guest. */
    static JsonObject enrolled(Store s, Req req, Store.Campaign c, String userId) {
        Store.Club club = c.club_id == null ? null : s.clubs.get(c.club_id);
        Store.Member m = club == null ? null : ClubsApi.member(club, userId);
        if (m == null || m.member_status != 1) {
            m = new Store.Member();
            m.user_id = userId;
            m.club_role_id = 4;
        }
        return ClubsApi.memberInfo(s, req, m);
    }

    /** The stored status, or 4 once enrolment has closed (deadline hours before the start). */
    static int status(Store.Campaign c) {
        try {
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(c.begin_at).getTime();
            return System.currentTimeMillis() >= start - (long) (number(c.deadline) * 3600000) ? 4 : c.status;
        } catch (ParseException e) {
            return c.status;
        }
    }

    /** What the user pays: the member or the drop-in price of their gender (male unless female). */
    static double cost(Store s, Store.Campaign c, Store.User u) {
        Store.Club club = c.club_id == null ? null : s.clubs.get(c.club_id);
        Store.Member m = club == null || u == null ? null : ClubsApi.member(club, u.identifier);
        boolean member = m != null && m.member_status == 1;
        boolean female = u != null && u.gender == 2;
        return number(member ? (female ? c.member_female_cost : c.member_male_cost)
                : (female ? c.temp_female_cost : c.temp_male_cost));
    }

    /** Kilometres from the viewer's place to the campaign's venue; -1 when either is unknown. */
    static double km(Store s, Store.Campaign c, Store.User viewer) {
        return viewer == null ? -1 : km(viewer.lat, viewer.lng, s.venues.get(c.venue_id));
    }

    /** How far a place (lat, lng) is from the venue as the lists show it ("3.2km"; campaigns, venues, public matches); "" when either is unknown. */
    static String distance(String lat, String lng, Store.Venue v) {
        double km = km(lat, lng, v);
        return km < 0 ? "" : String.format("%.1fkm", km);
    }

    /** Kilometres from a place (lat, lng) to the venue; -1 when either is unknown. */
    private static double km(String lat, String lng, Store.Venue v) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat));
            double la2 = Math.toRadians(Double.parseDouble(v.lat));
            double dlng = Math.toRadians(Double.parseDouble(v.lng) - Double.parseDouble(lng));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (NullPointerException | NumberFormatException e) {
            return -1;
        }
    }

    private static double far(double km) {
        return km < 0 ? Double.MAX_VALUE : km;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /** A date tab's "MMdd" as "yyyy-MM-dd": this year's, or next year's once this year's has passed. */
    static String day(String mmdd) {
        if (!MMDD.matcher(mmdd).matches()) {
            throw new ApiError(400, "日期格式错误");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int year = Integer.parseInt(today.substring(0, 4));
        String d = "-" + mmdd.substring(0, 2) + "-" + mmdd.substring(2);
        return (year + d).compareTo(today) < 0 ? (year + 1) + d : year + d;
    }

    private static String time(String text) {
        if (!TIME.matcher(text).matches()) {
            throw new ApiError(400, "时间格式错误");
        }
        return text;
    }

    /** Sets the fields A2 and A4 share, those that the request carries. */
    private static void fill(Req req, Store.Campaign c) {
        if (req.param("limit_people") != null) {
            c.limit_people = req.intParam("limit_people", 0);
        }
        if (req.param("status") != null) {
            c.status = req.intParam("status", 0);
        }
        c.level = text(req, "level", c.level);
        c.limit_handicap = text(req, "limit_handicap", c.limit_handicap);
        c.yard_id = text(req, "yard_id", c.yard_id);
        c.ball = text(req, "ball", c.ball);
        c.member_male_cost = text(req, "member_male_cost", c.member_male_cost);
        c.member_female_cost = text(req, "member_female_cost", c.member_female_cost);
        c.temp_male_cost = text(req, "temp_male_cost", c.temp_male_cost);
        c.temp_female_cost = text(req, "temp_female_cost", c.temp_female_cost);
        c.deadline = text(req, "deadline", c.deadline);
        c.beg_off = text(req, "beg_off", c.beg_off);
        c.punishment = text(req, "punishment", c.punishment);
        c.note = text(req, "note", c.note);
    }

    /** The param as sent ("" for an empty one), or old when the request leaves it out. */
    private static String text(Req req, String name, String old) {
        return req.params.containsKey(name) ? (req.param(name) == null ? "" : req.param(name)) : old;
    }
}
