// Part of the backend stand-in (stands in for the app's server): the my tab's addresses, favourites and feedback.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyApi {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("POST", "/users/create_address", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                Store.Address a = new Store.Address();
                fill(s, req, a);
                a.identifier = s.nextId();
                a.user_id = u.identifier;
                s.addresses.put(a.identifier, a);
                req.message("添加成功");
                return address(s, a);
            }
        });
        b.route("PATCH", "/users/update_address", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Address a = mine(s, req);
                fill(s, req, a);
                req.message("更新成功");
                return address(s, a);
            }
        });
        b.route("DELETE", "/users/delete_address", new Backend.Action() {
            @Override
            public Object run(Req req) {
                s.addresses.remove(mine(s, req).identifier);
                req.message("删除成功");
                return null;
            }
        });
        b.route("GET", "/users/addresses", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                JsonArray list = new JsonArray();
                for (Store.Address a : s.addresses.values()) {
                    if (a.user_id.equals(u.identifier)) {
                        list.add(address(s, a));
                    }
                }
                JsonObject o = new JsonObject();
                o.add("addresses", list);
                return o;
            }
        });
        b.route("GET", "/users/my_attentions", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                int genre = req.intParam("genre", 0);
                List<String> ids = new ArrayList<String>();
                for (Store.Follow f : s.follows) {
                    if (f.user_id.equals(u.identifier) && f.genre == genre) {
                        ids.add(f.target_id);
                    }
                }
                JsonArray out = new JsonArray();
                for (String id : req.page(ids, 15)) {
                    if (genre == 0 && s.users.containsKey(id)) {
                        out.add(AccountApi.userInfo(s, req, s.users.get(id)));
                    } else if (genre == 1 && s.campaigns.containsKey(id)) {
                        out.add(CampaignsApi.activityInfo(s, req, s.campaigns.get(id), u));
                    }
                }
                return out;
            }
        });
        b.route("POST", "/users/send_feedback", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                s.feedbacks.add(new Store.Feedback(u.identifier, req.need("content", "反馈内容")));
                req.message("提交成功");
                return null;
            }
        });
    }

    /** The signed-in user's address named by the param identifier, or a 404. */
    static Store.Address mine(Store s, Req req) {
        Store.User u = req.needUser();
        Store.Address a = s.addresses.get(req.need("identifier", "地址"));
        if (a == null || !a.user_id.equals(u.identifier)) {
            throw new ApiError(404, "地址不存在");
        }
        return a;
    }

    /** Checks and copies the form (name, mobile, detail, district: an area of the seeded tree). */
    private static void fill(Store s, Req req, Store.Address a) {
        String name = req.need("name", "收件人姓名");
        String mobile = req.need("mobile", "收件人电话号码");
        String detail = req.need("detail", "收件人地址");
        String district = req.need("district", "城市");
        Store.Place p = s.place(district);
        if (p == null || p.areaCode == null) {
            throw new ApiError(400, "地区不存在: " + district);
        }
        a.name = name;
        a.mobile = mobile;
        a.detail = detail;
        a.district = district;
    }

    /** The address as AddrInfo reads it; shared with the orders' address fields. */
    public static JsonObject address(Store s, Store.Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", a.identifier);
        o.addProperty("name", a.name);
        o.addProperty("mobile", a.mobile);
        o.addProperty("detail", a.detail);
        o.addProperty("district_id", a.district);
        Store.Place p = s.place(a.district);
        o.addProperty("province_code", p.provinceCode);
        o.addProperty("province_name", p.provinceName);
        o.addProperty("city_code", p.cityCode);
        o.addProperty("city_name", p.cityName);
        o.addProperty("area_code", p.areaCode);
        o.addProperty("area_name", p.areaName);
        return o;
    }
}
