// Part of the backend stand-in (stands in for the app's server): clubs, their members, join
// requests, settings, weekly activity times and QR codes; the user's clubs; member profiles and
// follows.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubsApi {
    static final String[] ROLES = {"", "会长", "理事", "会员", "嘉宾"};
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})");

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/users/my_clubs", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                JsonArray out = new JsonArray();
                for (Store.Club c : req.page(clubsOf(s, u.identifier), 15)) {
                    out.add(clubInfo(s, req, c, u));
                }
                return out;
            }
        });
        b.route("GET", "/clubs", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String district = req.param("district");
                List<Store.Club> found = new ArrayList<Store.Club>();
                for (Store.Club c : s.clubs.values()) {
                    if (district == null || s.inDistrict(c.district, district)) {
                        found.add(c);
                    }
                }
                JsonArray out = new JsonArray();
                for (Store.Club c : req.page(found, 15)) {
                    out.add(clubInfo(s, req, c, req.user()));
                }
                return out;
            }
        });
        b.route("POST", "/clubs", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Club c = new Store.Club();
                c.name = req.need("name", "球会名称");
                c.district = req.need("district", "地区");
                if (s.place(c.district) == null) {
                    throw new ApiError(400, "地区不存在: " + c.district);
                }
                c.venue_id = req.param("venue_id");
                if (c.venue_id != null) {
                    VenuesApi.venue(s, c.venue_id);
                }
                c.short_name = or(req.param("short_name"), "");
                c.intro = or(req.param("intro"), "");
                c.address = or(req.param("address"), "");
                c.join_review = req.intParam("join_review", 0) == 1;
                if (req.files.containsKey("logo")) {
                    c.logo = s.saveFile(req.files.get("logo"));
                }
                Store.Member m = new Store.Member();
                m.user_id = u.identifier;
                m.club_role_id = 1;
                c.members.add(m);
                c.identifier = s.nextId();
                s.clubs.put(c.identifier, c);
                JsonObject o = clubInfo(s, req, c, u);
                o.addProperty("qrcode", req.url(qrcode(s, req, c)));
                req.message("创建成功");
                return o;
            }
        });
        b.route("GET", "/clubs/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.user();
                Store.Club c = club(s, req.var(0));
                JsonObject o = clubInfo(s, req, c, u);
                o.add("users_count", o.get("club_users_count"));
                o.addProperty("qrcode", req.url(qrcode(s, req, c)));
                Store.Member mine = u == null ? null : member(c, u.identifier);
                o.addProperty("member_status", mine == null ? 0 : mine.member_status);
                o.addProperty("club_user_status", mine != null && mine.member_status == 1 ? mine.status : 0);
                for (Store.Member m : c.members) {
                    if (m.club_role_id == 1 && m.member_status == 1) {
                        o.addProperty("owner", s.users.get(m.user_id).username);
                    }
                }
                o.add("activity_times", actionTimes(s, c));
                return o;
            }
        });
        b.route("GET", "/clubs/{id}/members", new Backend.Action() {
            @Override
            public Object run(Req req) {
                JsonArray out = new JsonArray();
                for (Store.Member m : req.page(members(club(s, req.var(0))), 15)) {
                    out.add(memberInfo(s, req, m));
                }
                return out;
            }
        });
        b.route("POST", "/clubs/{id}/join", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Club c = club(s, req.var(0));
                Store.Member m = member(c, u.identifier);
                if (m != null) {
                    throw new ApiError(400, m.member_status == 2 ? "您的申请已经在审核中" : "您已是球会成员");
                }
                if (!c.join_agree) {
                    throw new ApiError(400, "该球会暂不接受入会申请");
                }
                m = new Store.Member();
                m.user_id = u.identifier;
                m.member_status = c.join_review ? 2 : 1;
                c.members.add(m);
                req.message(c.join_review ? "申请已提交，请等待审核" : "加入成功");
                return null;
            }
        });
        b.route("DELETE", "/clubs/{id}/leave", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Club c = club(s, req.var(0));
                int role = role(c, u);
                if (role == 0) {
                    throw new ApiError(400, "您不是球会成员");
                }
                if (role == 1) {
                    throw new ApiError(400, "会长不能退出球会，请先转移会长");
                }
                c.members.remove(member(c, u.identifier));
                req.message("退出成功");
                return null;
            }
        });
        b.route("PATCH", "/clubs/update_user_status", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Club c = club(s, req.need("club_id", "球会"));
                int status = req.intParam("status", -1);
                if (status != 0 && status != 1) {
                    throw new ApiError(400, "状态不正确");
                }
                String userId = req.param("user_id");
                if (userId == null || userId.equals(u.identifier)) {
                    userId = u.identifier;
                    if (role(c, u) == 0) {
                        throw new ApiError(400, "您不是球会成员");
                    }
                } else {
                    needRole(c, u, 2);
                }
                clubMember(c, userId).status = status;
                req.message("修改成功");
                return null;
            }
        });
        b.route("GET", "/clubs/{id}/pending_members", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                needRole(c, req.needUser(), 2);
                List<Store.Member> pending = new ArrayList<Store.Member>();
                for (Store.Member m : c.members) {
                    if (m.member_status == 2) {
                        pending.add(m);
                    }
                }
                JsonArray out = new JsonArray();
                for (Store.Member m : req.page(pending, 15)) {
                    out.add(memberInfo(s, req, m));
                }
                return out;
            }
        });
        b.route("POST", "/clubs/{id}/agree_join_in", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                needRole(c, req.needUser(), 2);
                pending(c, req.need("user_id", "用户")).member_status = 1;
                req.message("已同意入会");
                return null;
            }
        });
        b.route("POST", "/clubs/{id}/refuse_join_in", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                needRole(c, req.needUser(), 2);
                c.members.remove(pending(c, req.need("user_id", "用户")));
                req.message("已拒绝申请");
                return null;
            }
        });
        b.route("DELETE", "/clubs/{id}/remove_member", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                c.members.remove(below(c, req.needUser(), req.need("user_id", "用户")));
                req.message("已移出球会");
                return null;
            }
        });
        b.route("PATCH", "/clubs/{id}/update_role", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Club c = club(s, req.var(0));
                int roleId = req.intParam("role_id", 0);
                if (roleId < 1 || roleId > 4) {
                    throw new ApiError(400, "角色不存在");
                }
                Store.Member m = below(c, u, req.need("user_id", "用户"));
                if (roleId <= 2) {
                    needRole(c, u, 1);
                }
                if (roleId == 1) {
                    member(c, u.identifier).club_role_id = 2;
                }
                m.club_role_id = roleId;
                req.message("更新成功");
                return null;
            }
        });
        b.route("GET", "/clubs/{id}/activities", new Backend.Action() {
            @Override
            public Object run(Req req) {
                JsonObject o = new JsonObject();
                o.add("activities", actionTimes(s, club(s, req.var(0))));
                return o;
            }
        });
        b.route("POST", "/clubs/{id}/create_activity", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                needRole(c, req.needUser(), 1);
                int day = req.intParam("day", -1);
                if (day < 0 || day > 7) {
                    throw new ApiError(400, "请选择星期");
                }
                Store.ClubActivity a = new Store.ClubActivity();
                a.day = String.valueOf(day);
                a.begin_at = time(req.need("begin_at", "开始时间"));
                a.end_at = time(req.need("end_at", "结束时间"));
                if (a.end_at.compareTo(a.begin_at) <= 0) {
                    throw new ApiError(400, "请确保结束时间比开始时间大");
                }
                a.venue_id = req.param("venue");
                if (a.venue_id != null) {
                    VenuesApi.venue(s, a.venue_id);
                }
                a.identifier = s.nextId();
                c.activity_times.add(a);
                req.message("创建成功");
                return actionTime(s, a);
            }
        });
        b.route("DELETE", "/clubs/{id}/delete_activity", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                needRole(c, req.needUser(), 1);
                String id = req.need("activity_id", "活动");
                Iterator<Store.ClubActivity> it = c.activity_times.iterator();
                while (it.hasNext()) {
                    if (it.next().identifier.equals(id)) {
                        it.remove();
                        req.message("删除成功");
                        return null;
                    }
                }
                throw new ApiError(404, "活动不存在");
            }
        });
        b.route("GET", "/clubs/{id}/setting", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                needRole(c, req.needUser(), 1);
                return setting(req, c);
            }
        });
        b.route("PATCH", "/clubs/{id}/update_setting", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Club c = club(s, req.var(0));
                needRole(c, req.needUser(), 1);
                String fee = req.param("club_fee");
                if (fee != null) {
                    try {
                        if (Double.parseDouble(fee) < 0) {
                            throw new NumberFormatException(fee);
                        }
                    } catch (NumberFormatException e) {
                        throw new ApiError(400, "会费不合法");
                    }
                    c.club_fee = fee;
                }
                String district = req.param("district_id");
                if (district != null && s.place(district) == null) {
                    throw new ApiError(400, "地区不存在: " + district);
                }
                c.district = or(district, c.district);
                c.join_agree = flag(req, "join_agree", c.join_agree);
                c.join_review = flag(req, "join_review", c.join_review);
                c.name = or(req.param("name"), c.name);
                c.short_name = or(req.param("short_name"), c.short_name);
                c.intro = or(req.param("intro"), c.intro);
                c.address = or(req.param("address"), c.address);
                if (req.param("lat") != null && req.param("lng") != null) {
                    c.lat = req.param("lat");
                    c.lng = req.param("lng");
                }
                if (req.files.containsKey("logo")) {
                    c.logo = s.saveFile(req.files.get("logo"));
                }
                req.message("更新成功");
                return setting(req, c);
            }
        });
        b.route("GET", "/users/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User viewer = req.user();
                Store.User u = user(s, req.var(0));
                JsonObject o = AccountApi.userInfo(s, req, u);
                o.addProperty("followed", viewer != null && s.follows(viewer.identifier, 0, u.identifier));
                return o;
            }
        });
        b.route("POST", "/users/{id}/follow", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User me = req.needUser();
                Store.User u = user(s, req.var(0));
                if (u == me) {
                    throw new ApiError(400, "不能关注自己");
                }
                s.follow(me.identifier, 0, u.identifier);
                req.message("关注成功");
                return null;
            }
        });
        b.route("POST", "/users/{id}/unfollow", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User me = req.needUser();
                s.unfollow(me.identifier, 0, user(s, req.var(0)).identifier);
                req.message("已取消关注");
                return null;
            }
        });
    }

    static Store.Club club(Store s, String id) {
        Store.Club c = s.clubs.get(id);
        if (c == null) {
            throw new ApiError(404, "球会不存在");
        }
        return c;
    }

    static Store.User user(Store s, String id) {
        Store.User u = s.users.get(id);
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return u;
    }

    /** The clubs the user is a member of (not only a requester). */
    static List<Store.Club> clubsOf(Store s, String userId) {
        List<Store.Club> mine = new ArrayList<Store.Club>();
        for (Store.Club c : s.clubs.values()) {
            Store.Member m = member(c, userId);
            if (m != null && m.member_status == 1) {
                mine.add(c);
            }
        }
        return mine;
    }

    /** The user's membership or request in the club; null when none. */
    static Store.Member member(Store.Club c, String userId) {
        for (Store.Member m : c.members) {
            if (m.user_id.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    /** The user's role in the club (1 president … 4 guest); 0 when not a member. */
    static int role(Store.Club c, Store.User u) {
        Store.Member m = member(c, u.identifier);
        return m != null && m.member_status == 1 ? m.club_role_id : 0;
    }

    /** A 403 unless the user's role is at least max (1 the president only, 2 president or director). */
    static void needRole(Store.Club c, Store.User u, int max) {
        int role = role(c, u);
        if (role == 0 || role > max) {
            throw new ApiError(403, "您没有权限操作");
        }
    }

    static Store.Member clubMember(Store.Club c, String userId) {
        Store.Member m = member(c, userId);
        if (m == null || m.member_status != 1) {
            throw new ApiError(404, "该用户不是球会成员");
        }
        return m;
    }

    static Store.Member pending(Store.Club c, String userId) {
        Store.Member m = member(c, userId);
        if (m == null || m.member_status != 2) {
            throw new ApiError(404, "入会申请不存在");
        }
        return m;
    }

    /** A member ranked below the acting president or director: what they may remove or re-role. */
    static Store.Member below(Store.Club c, Store.User u, String userId) {
        needRole(c, u, 2);
        Store.Member m = clubMember(c, userId);
        if (m.club_role_id <= role(c, u)) {
            throw new ApiError(403, "您没有权限操作");
        }
        return m;
    }

    /** The club's members (not the pending requests), president first. */
    static List<Store.Member> members(Store.Club c) {
        List<Store.Member> out = new ArrayList<Store.Member>();
        for (Store.Member m : c.members) {
            if (m.member_status == 1) {
                out.add(m);
            }
        }
        Collections.sort(out, new Comparator<Store.Member>() {
            @Override
            public int compare(Store.Member x, Store.Member y) {
                return x.club_role_id - y.club_role_id;
            }
        });
        return out;
    }

    /** The club's QR code image path; it encodes the club's address here, .../clubs/{id}, which the scanner reads. */
    static String qrcode(Store s, Req req, Store.Club c) {
        if (c.qrcode == null) {
            try {
                BitMatrix m = new QRCodeWriter().encode(req.base + "/clubs/" + c.identifier, BarcodeFormat.QR_CODE, 300, 300);
                BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                for (int y = 0; y < m.getHeight(); y++) {
                    for (int x = 0; x < m.getWidth(); x++) {
                        img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                    }
                }
                c.qrcode = s.saveFile(new Store.Upload("qrcode.png", "image/png", HomeApi.png(img)));
            } catch (WriterException e) {
                throw new IllegalStateException(e);
            }
        }
        return c.qrcode;
    }

    /** "H:M" from the time picker as "HH:mm", or a 400. */
    static String time(String v) {
        Matcher m = TIME.matcher(v.trim());
        if (!m.matches() || Integer.parseInt(m.group(1)) > 23 || Integer.parseInt(m.group(2)) > 59) {
            throw new ApiError(400, "时间格式错误: " + v);
        }
        return String.format("%02d:%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }

    static String or(String v, String def) {
        return v != null ? v : def;
    }

    static boolean flag(Req req, String name, boolean def) {
        String v = req.param(name);
        if (v != null && !v.equals("true") && !v.equals("false")) {
            throw new ApiError(400, "参数格式错误: " + name);
        }
        return v == null ? def : Boolean.parseBoolean(v);
    }

    static JsonArray actionTimes(Store s, Store.Club c) {
        JsonArray out = new JsonArray();
        for (Store.ClubActivity a : c.activity_times) {
            out.add(actionTime(s, a));
        }
        return out;
    }

    /** An activity time as ClubDetailInfo.ActionTime reads it: time "19:00 - 21:00", venue its name. */
    static JsonObject actionTime(Store s, Store.ClubActivity a) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", a.identifier);
        o.addProperty("day", a.day);
        o.addProperty("time", a.begin_at + " - " + a.end_at);
        o.addProperty("end_time", a.end_at);
        Store.Venue v = a.venue_id == null ? null : s.venues.get(a.venue_id);
        o.addProperty("venue", v == null ? "" : v.name);
        o.addProperty("address", v == null ? "" : v.address);
        o.addProperty("lat", v == null ? "" : v.lat);
        o.addProperty("lng", v == null ? "" : v.lng);
        if (v != null) {
            o.addProperty("venue_name", v.name);
            o.addProperty("venue_address", v.address);
            o.addProperty("venue_phone", v.phone);
            o.addProperty("venue_lat", v.lat);
            o.addProperty("venue_lng", v.lng);
        }
        return o;
    }

    /** The club's settings as ClubSettingInfo reads them (join_* as booleans). */
    static JsonObject setting(Req req, Store.Club c) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", c.identifier);
        o.addProperty("name", c.name);
        o.addProperty("short_name", c.short_name);
        o.addProperty("logo", req.url(c.logo));
        o.addProperty("intro", c.intro);
        o.addProperty("address", c.address);
        o.addProperty("lat", c.lat);
        o.addProperty("lng", c.lng);
        o.addProperty("venue_id", c.venue_id);
        o.addProperty("district_id", c.district);
        o.addProperty("club_fee", c.club_fee);
        o.addProperty("join_agree", c.join_agree);
        o.addProperty("join_review", c.join_review);
        return o;
    }

    /** The club as ClubInfo reads it (lists, home feed), with the viewer's role; viewer may be null. */
    static JsonObject clubInfo(Store s, Req req, Store.Club c, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", c.identifier);
        o.addProperty("name", c.name);
        o.addProperty("short_name", c.short_name);
        o.addProperty("logo", req.url(c.logo));
        o.addProperty("intro", c.intro);
        o.addProperty("address", c.address);
        o.addProperty("district", c.district);
        o.addProperty("join_review", c.join_review ? 1 : 0);
        Store.Venue v = c.venue_id == null ? null : s.venues.get(c.venue_id);
        if (v != null) {
            o.addProperty("venue_id", v.identifier);
            o.addProperty("venue_name", v.name);
            o.addProperty("venue_address", v.address);
            o.addProperty("venue_phone", v.phone);
            o.addProperty("venue_lat", v.lat);
            o.addProperty("venue_lng", v.lng);
        }
        int males = 0;
        int females = 0;
        List<Store.Member> members = members(c);
        for (Store.Member m : members) {
            Store.User u = s.users.get(m.user_id);
            if (u != null && u.gender == 1) {
                males++;
            } else if (u != null && u.gender == 2) {
                females++;
            }
        }
        o.addProperty("club_users_count", members.size());
        o.addProperty("males", males);
        o.addProperty("females", females);
        int role = viewer == null ? 0 : role(c, viewer);
        o.addProperty("club_role_id", role);
        o.addProperty("club_role_name", ROLES[role]);
        return o;
    }

    /** A member as MemberInfo reads it: handicap "" when not rated (尚未评测), matches and win rate over the finished matches. */
    static JsonObject memberInfo(Store s, Req req, Store.Member m) {
        Store.User u = s.users.get(m.user_id);
        JsonObject o = new JsonObject();
        o.addProperty("identifier", u.identifier);
        o.addProperty("name", u.username);
        o.addProperty("avatar", req.url(u.avatar));
        o.addProperty("gender", u.gender);
        o.addProperty("level", u.level);
        o.addProperty("handicap", u.handicap == null ? "" : u.handicap);
        o.addProperty("club_role_id", m.club_role_id);
        o.addProperty("club_role", ROLES[m.club_role_id]);
        o.addProperty("status", m.status);
        o.addProperty("reviewed", m.member_status == 1);
        JsonObject record = new JsonObject();
        MatchesApi.addRecord(s, record, u.identifier);
        o.addProperty("user_matches_count", record.get("match_count").getAsString());
        o.add("win_rate", record.get("win_rate"));
        return o;
    }
}
