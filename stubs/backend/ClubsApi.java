// Part of the backend stand-in (stands in for the app's server): clubs, their members and the
// user's clubs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClubsApi {
    static final String[] ROLES = {"", "会长", "理事", "会员", "嘉宾"};

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/users/my_clubs", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                List<Store.Club> mine = new ArrayList<Store.Club>();
                for (Store.Club c : s.clubs.values()) {
                    Store.Member m = member(c, u.identifier);
                    if (m != null && m.member_status == 1) {
                        mine.add(c);
                    }
                }
                JsonArray out = new JsonArray();
                for (Store.Club c : req.page(mine, 15)) {
                    out.add(clubInfo(s, req, c, u));
                }
                return out;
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
    }

    static Store.Club club(Store s, String id) {
        Store.Club c = s.clubs.get(id);
        if (c == null) {
            throw new ApiError(404, "球会不存在");
        }
        return c;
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
        Store.Member mine = viewer == null ? null : member(c, viewer.identifier);
        int role = mine != null && mine.member_status == 1 ? mine.club_role_id : 0;
        o.addProperty("club_role_id", role);
        o.addProperty("club_role_name", ROLES[role]);
        return o;
    }

    /** A member as MemberInfo reads it. */
    static JsonObject memberInfo(Store s, Req req, Store.Member m) {
        Store.User u = s.users.get(m.user_id);
        JsonObject o = new JsonObject();
        o.addProperty("identifier", u.identifier);
        o.addProperty("name", u.username);
        o.addProperty("avatar", req.url(u.avatar));
        o.addProperty("gender", u.gender);
        o.addProperty("level", u.level);
        o.addProperty("handicap", u.handicap);
        o.addProperty("club_role_id", m.club_role_id);
        o.addProperty("club_role", ROLES[m.club_role_id]);
        o.addProperty("status", m.status);
        o.addProperty("reviewed", m.member_status == 1);
        o.addProperty("user_matches_count", "0");
        o.addProperty("win_rate", "0%");
        return o;
    }
}
