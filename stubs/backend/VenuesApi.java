// Part of the backend stand-in (stands in for the app's server): venues, their options, courts,
// details, claims and staff; and the venue web pages the app opens (booking, mall, product).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class VenuesApi {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/venue_options", new Backend.Action() {
            @Override
            public Object run(Req req) {
                JsonObject o = new JsonObject();
                JsonArray districts = new JsonArray();
                String city = req.param("district");
                for (JsonElement pe : s.seedArray("districts")) {
                    for (JsonElement ce : Store.array(pe.getAsJsonObject(), "cities")) {
                        if (ce.getAsJsonObject().get("code").getAsString().equals(city)) {
                            for (JsonElement ae : Store.array(ce.getAsJsonObject(), "areas")) {
                                JsonObject d = ae.getAsJsonObject().deepCopy();
                                d.addProperty("id", Integer.parseInt(Store.str(d, "code")));
                                districts.add(d);
                            }
                        }
                    }
                }
                o.add("districts", districts);
                o.add("order", s.seedArray("venue_orders"));
                o.add("services", s.seedArray("venue_services"));
                return o;
            }
        });
        b.route("GET", "/venues", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String district = req.param("district");
                String keyword = req.param("keyword");
                List<Integer> wanted = new ArrayList<Integer>();
                if (req.param("services") != null) {
                    for (String id : req.param("services").split(",")) {
                        wanted.add(Integer.valueOf(id.trim()));
                    }
                }
                List<Store.Venue> found = new ArrayList<Store.Venue>();
                for (Store.Venue v : s.venues.values()) {
                    if ((district == null || s.inDistrict(v.district, district))
                            && (keyword == null || v.name.contains(keyword) || v.address.contains(keyword))
                            && v.service_ids.containsAll(wanted)) {
                        found.add(v);
                    }
                }
                int order = req.intParam("order", 0);
                if (order == 1) {
                    Collections.sort(found, new Comparator<Store.Venue>() {
                        @Override
                        public int compare(Store.Venue x, Store.Venue y) {
                            return y.rank - x.rank;
                        }
                    });
                } else if (order == 2) {
                    Collections.sort(found, new Comparator<Store.Venue>() {
                        @Override
                        public int compare(Store.Venue x, Store.Venue y) {
                            return Double.compare(Double.parseDouble(x.price), Double.parseDouble(y.price));
                        }
                    });
                }
                JsonArray out = new JsonArray();
                for (Store.Venue v : req.page(found, 15)) {
                    out.add(roomItem(s, req, v));
                }
                return out;
            }
        });
        b.route("GET", "/venues/{id}/yards", new Backend.Action() {
            @Override
            public Object run(Req req) {
                return venue(s, req.var(0)).yards;
            }
        });
        b.route("POST", "/venues", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Venue v = new Store.Venue();
                v.name = req.need("name", "球馆名称");
                v.address = req.need("address", "球馆地址");
                v.district = req.need("venue_district", "所在地区");
                v.identifier = s.nextId();
                v.manager_ids.add(u.identifier);
                s.venues.put(v.identifier, v);
                req.message("创建成功");
                return venueInfo(req, v);
            }
        });
        b.route("GET", "/venues/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Venue v = venue(s, req.var(0));
                JsonObject o = new JsonObject();
                o.add("venue", venueInfo(req, v));
                o.add("products", v.products);
                o.add("photos", v.photos);
                o.add("ranks", new JsonArray());
                JsonArray services = new JsonArray();
                for (JsonElement e : s.seedArray("venue_services")) {
                    if (v.service_ids.contains(e.getAsJsonObject().get("id").getAsInt())) {
                        JsonObject sv = new JsonObject();
                        sv.addProperty("name", Store.str(e.getAsJsonObject(), "name"));
                        sv.addProperty("enabled", true);
                        sv.addProperty("position", services.size());
                        services.add(sv);
                    }
                }
                o.add("services", services);
                return o;
            }
        });
        b.route("PATCH", "/venues/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Venue v = venue(s, req.var(0));
                if (!v.manager_ids.contains(req.needUser().identifier)) {
                    throw new ApiError(403, "您没有权限编辑该球馆");
                }
                v.name = ClubsApi.or(req.param("name"), v.name);
                v.address = ClubsApi.or(req.param("address"), v.address);
                v.phone = ClubsApi.or(req.param("phone"), v.phone);
                v.lat = ClubsApi.or(req.param("venue_lat"), v.lat);
                v.lng = ClubsApi.or(req.param("venue_lng"), v.lng);
                v.district = ClubsApi.or(req.param("venue_district"), v.district);
                if (req.files.containsKey("logo")) {
                    v.logo = s.saveFile(req.files.get("logo"));
                }
                req.message("更新成功");
                return venueInfo(req, v);
            }
        });
        b.route("POST", "/venues/{id}/claim", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Claim c = new Store.Claim();
                c.user_id = req.needUser().identifier;
                Store.Venue v = venue(s, req.var(0));
                if (!req.files.containsKey("business_license")) {
                    throw new ApiError(400, "请上传营业执照");
                }
                for (Map.Entry<String, Store.Upload> e : req.files.entrySet()) {
                    c.files.put(e.getKey(), s.saveFile(e.getValue()));
                }
                v.claims.add(c);
                req.message("提交成功");
                return venueInfo(req, v);
            }
        });
        b.route("GET", "/users/venue_users", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                JsonArray out = new JsonArray();
                for (Store.Venue v : s.venues.values()) {
                    for (Store.Staff st : v.staff) {
                        if (st.user_id.equals(u.identifier)) {
                            out.add(venueUser(req, v, st));
                        }
                    }
                }
                if (out.size() == 0) {
                    req.message("暂无邀请记录");
                }
                return out;
            }
        });
        b.route("PATCH", "/users/confirm_venue_user", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                String id = req.need("venue_user_id", "邀请记录");
                for (Store.Venue v : s.venues.values()) {
                    for (Store.Staff st : v.staff) {
                        if (st.venue_user_id.equals(id) && st.user_id.equals(u.identifier)) {
                            st.status = 1;
                            req.message("已同意");
                            return venueUser(req, v, st);
                        }
                    }
                }
                throw new ApiError(404, "邀请记录不存在");
            }
        });
        b.route("GET", "/users/my_venues", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (Store.Venue v : s.venues.values()) {
                    boolean manages = v.manager_ids.contains(u.identifier);
                    if (manages || claimOf(v, u) != null) {
                        JsonObject o = venueInfo(req, v);
                        o.addProperty("reviewed", manages);
                        mine.add(o);
                    }
                }
                JsonArray out = new JsonArray();
                for (JsonObject o : req.page(mine, 15)) {
                    out.add(o);
                }
                return out;
            }
        });
        registerPages(b);
    }

    /** The user's claim of the venue; null when none. */
    static Store.Claim claimOf(Store.Venue v, Store.User u) {
        for (Store.Claim c : v.claims) {
            if (c.user_id.equals(u.identifier)) {
                return c;
            }
        }
        return null;
    }

    /** Whether the user manages or claimed a venue, or holds a role in one (UserInfo.has_venue). */
    static boolean hasVenue(Store s, Store.User u) {
        for (Store.Venue v : s.venues.values()) {
            if (v.manager_ids.contains(u.identifier) || claimOf(v, u) != null) {
                return true;
            }
            for (Store.Staff st : v.staff) {
                if (st.user_id.equals(u.identifier) && st.status == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A staff invitation as VenueUser reads it. */
    static JsonObject venueUser(Req req, Store.Venue v, Store.Staff st) {
        JsonObject o = new JsonObject();
        o.addProperty("venue_user_id", st.venue_user_id);
        o.addProperty("venue_role", st.venue_role);
        o.addProperty("status", st.status);
        o.addProperty("venue_identifier", v.identifier);
        o.addProperty("venue_name", v.name);
        o.addProperty("venue_logo", req.url(v.logo));
        o.addProperty("venue_address", v.address);
        o.addProperty("venue_lat", v.lat);
        o.addProperty("venue_lng", v.lng);
        return o;
    }

    /**
     * The venue pages EWebActivity opens, as plain HTML. Each carries the APP-TOKEN it was opened
     * with in its form; the form's answer stores an unpaid order and hands its id to the app's
     * bridge (window.appJs), as the pages of the app's server do.
     */
    static void registerPages(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/mobile/venues/{id}/yards", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Venue v = venue(s, req.var(0));
                if (req.user() == null) {
                    return HomeApi.page("请先登录", "<p>请先登录</p>");
                }
                String date = bookDate(req);
                StringBuilder f = new StringBuilder(hidden("date", date)).append("<p>").append(date).append("</p>");
                f.append("<select name=\"yard\">");
                for (JsonElement e : v.yards) {
                    f.append(option(Store.str(e.getAsJsonObject(), "identifier"), Store.str(e.getAsJsonObject(), "name")));
                }
                f.append("</select><select name=\"hour\">");
                for (int h = OPEN; h < CLOSE; h++) {
                    f.append(option(String.valueOf(h), String.format("%02d:00-%02d:00", h, h + 1)));
                }
                f.append("</select>");
                return HomeApi.page(v.name + " 场地预订", form(req, "/mobile/venues/" + v.identifier + "/yards", f,
                        "提交订单 ¥" + v.price + "/小时"));
            }
        });
        b.route("POST", "/mobile/venues/{id}/yards", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Venue v = venue(s, req.var(0));
                String date = bookDate(req);
                JsonObject yard = Store.find(v.yards, req.need("yard", "场地"), "场地不存在");
                int hour = req.intParam("hour", -1);
                if (hour < OPEN || hour >= CLOSE) {
                    throw new ApiError(400, "请选择时段");
                }
                JsonObject d = new JsonObject();
                d.addProperty("title", Store.str(yard, "name"));
                d.addProperty("price", v.price);
                d.addProperty("book_date_at", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6));
                d.addProperty("book_begin_at", String.format("%02d:00", hour));
                d.addProperty("book_end_at", String.format("%02d:00", hour + 1));
                d.addProperty("quantity", 1);
                return ordered(OrdersApi.newOrder(s, u, 0, v.identifier, Double.parseDouble(v.price), d), "submitVenueOrder");
            }
        });
        b.route("GET", "/mobile/venues/{id}/mall", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Venue v = venue(s, req.var(0));
                if (req.user() == null) {
                    return HomeApi.page("请先登录", BACK + "<p>请先登录</p>");
                }
                StringBuilder f = new StringBuilder("<select name=\"product\">");
                for (JsonElement e : v.products) {
                    JsonObject p = e.getAsJsonObject();
                    f.append(option(Store.str(p, "identifier"), Store.str(p, "title") + " ¥" + Store.str(p, "price")));
                }
                f.append("</select>").append(QUANTITY);
                return HomeApi.page(v.name + " 商城", BACK + form(req, "/mobile/venues/" + v.identifier + "/mall", f, "立即购买"));
            }
        });
        b.route("GET", "/mobile/venues/{id}/venue_products/{pid}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Venue v = venue(s, req.var(0));
                JsonObject p = Store.find(v.products, req.var(1), "商品不存在");
                if (req.user() == null) {
                    return HomeApi.page("请先登录", BACK + "<p>请先登录</p>");
                }
                StringBuilder f = new StringBuilder(hidden("product", Store.str(p, "identifier"))).append(QUANTITY);
                return HomeApi.page(Store.str(p, "title"), BACK + "<p>¥"
                        + HomeApi.esc(Store.str(p, "price")) + "</p><p>" + HomeApi.esc(Store.str(p, "content")) + "</p>"
                        + form(req, "/mobile/venues/" + v.identifier + "/mall", f, "立即购买"));
            }
        });
        b.route("POST", "/mobile/venues/{id}/mall", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Venue v = venue(s, req.var(0));
                JsonObject p = Store.find(v.products, req.need("product", "商品"), "商品不存在");
                int quantity = req.intParam("quantity", 1);
                if (quantity < 1) {
                    throw new ApiError(400, "购买数量有误");
                }
                JsonObject d = new JsonObject();
                d.addProperty("product_id", Store.str(p, "identifier"));
                d.addProperty("title", Store.str(p, "title"));
                d.addProperty("image", Store.str(p, "image"));
                d.addProperty("price", Store.str(p, "price"));
                d.addProperty("quantity", quantity);
                double total = Double.parseDouble(Store.str(p, "price")) * quantity;
                return ordered(OrdersApi.newOrder(s, u, 1, v.identifier, total, d), "submitMallOrder");
            }
        });
    }

    /** Courts are booked by the hour, from OPEN to CLOSE o'clock. */
    private static final int OPEN = 8, CLOSE = 22;
    private static final String BACK = "<button type=\"button\" onclick=\"window.appJs.exit()\">返回</button>";
    private static final String QUANTITY = "<input type=\"number\" name=\"quantity\" value=\"1\" min=\"1\">";

    /** The page's date (yyyyMMdd), or a 400. */
    private static String bookDate(Req req) {
        String date = req.need("date", "日期");
        if (!date.matches("\\d{8}")) {
            throw new ApiError(400, "日期格式错误");
        }
        return date;
    }

    /** The answer to a page's form: the order is made, and the page hands it to the app. */
    private static Backend.Raw ordered(Store.Order o, String bridge) {
        return HomeApi.page("订单已提交", "<p>订单已提交</p><script>window.appJs." + bridge + "(\"" + o.identifier + "\");</script>");
    }

    private static String form(Req req, String action, CharSequence fields, String button) {
        return "<form method=\"post\" action=\"" + action + "\">" + hidden("token", req.token()) + fields
                + "<button type=\"submit\">" + HomeApi.esc(button) + "</button></form>";
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + HomeApi.esc(value) + "\">";
    }

    private static String option(String value, String text) {
        return "<option value=\"" + HomeApi.esc(value) + "\">" + HomeApi.esc(text) + "</option>";
    }

    static Store.Venue venue(Store s, String id) {
        Store.Venue v = s.venues.get(id);
        if (v == null) {
            throw new ApiError(404, "场馆不存在");
        }
        return v;
    }

    /** The venue as VenueInfo reads it (home feed, detail). */
    static JsonObject venueInfo(Req req, Store.Venue v) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", v.identifier);
        o.addProperty("name", v.name);
        o.addProperty("address", v.address);
        o.addProperty("logo", req.url(v.logo));
        o.addProperty("phone", v.phone);
        o.addProperty("price", v.price);
        o.addProperty("district", v.district);
        o.addProperty("lat", v.lat);
        o.addProperty("lng", v.lng);
        Store.User u = req.user();
        o.addProperty("distance", u == null ? "" : CampaignsApi.distance(u.lat, u.lng, v));
        o.addProperty("rank", v.rank);
        o.addProperty("claim", !v.manager_ids.isEmpty() || !v.claims.isEmpty());
        o.addProperty("can_update_info", u != null && v.manager_ids.contains(u.identifier));
        return o;
    }

    /** The venue as a RoomItem of the list reads it: services as their names. */
    static JsonObject roomItem(Store s, Req req, Store.Venue v) {
        JsonObject o = venueInfo(req, v);
        JsonArray names = new JsonArray();
        for (JsonElement e : s.seedArray("venue_services")) {
            if (v.service_ids.contains(e.getAsJsonObject().get("id").getAsInt())) {
                names.add(Store.str(e.getAsJsonObject(), "name"));
            }
        }
        o.add("services", names);
        return o;
    }
}
