// Part of the backend stand-in (stands in for the app's server): the account endpoints (sign-up,
// sign-in, SMS codes, profile, mobile, WeChat binding) and the district and level lists they use.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

public class AccountApi {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/users/mobile_code", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String mobile = mobile(req);
                int genre = req.intParam("genre", 0);
                boolean known = s.userByMobile(mobile) != null;
                if (genre == 0 && known) {
                    throw new ApiError(400, "该手机号已注册");
                } else if (genre == 4 && known) {
                    throw new ApiError(400, "该手机号已被使用");
                } else if ((genre == 2 || genre == 5) && !known) {
                    throw new ApiError(400, "该手机号未注册");
                } else if (genre != 0 && genre != 2 && genre != 3 && genre != 4 && genre != 5) {
                    throw new ApiError(400, "验证码类型错误");
                }
                s.sendCode(mobile, genre);
                req.message("验证码已发送");
                return null;
            }
        });
        b.route("POST", "/users/sign_up", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String mobile = mobile(req);
                String password = req.need("password", "密码");
                String code = req.need("code", "验证码");
                if (s.userByMobile(mobile) != null) {
                    throw new ApiError(400, "该手机号已注册");
                }
                s.checkCode(mobile, 0, code);
                Store.User u = s.addUser(mobile);
                u.password = password;
                req.message("注册成功");
                return session(s, u);
            }
        });
        b.route("POST", "/users/sign_in", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String mobile = mobile(req);
                String password = req.need("password", "密码");
                Store.User u = s.userByMobile(mobile);
                if (u == null || u.password == null || !u.password.equals(password)) {
                    throw new ApiError(400, "手机号或密码错误");
                }
                req.message("登录成功");
                return session(s, u);
            }
        });
        b.route("PATCH", "/users/find_password", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String mobile = mobile(req);
                String password = req.need("password", "新密码");
                String code = req.need("code", "验证码");
                Store.User u = s.userByMobile(mobile);
                if (u == null) {
                    throw new ApiError(400, "该手机号未注册");
                }
                s.checkCode(mobile, 2, code);
                u.password = password;
                s.dropTokens(u);
                req.message("密码已重置，请重新登录");
                return null;
            }
        });
        b.route("DELETE", "/users/sign_out", new Backend.Action() {
            @Override
            public Object run(Req req) {
                req.needUser();
                s.tokens.remove(req.token());
                req.message("已退出登录");
                return null;
            }
        });
        b.route("GET", "/users/info", new Backend.Action() {
            @Override
            public Object run(Req req) {
                return userInfo(s, req, req.needUser());
            }
        });
        b.route("POST", "/users/update_info", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                updateInfo(s, req, u);
                req.message("更新成功");
                return userInfo(s, req, u);
            }
        });
        b.route("POST", "/users/update_mobile", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                String mobile = mobile(req);
                String code = req.need("code", "验证码");
                if (mobile.equals(u.mobile)) {
                    throw new ApiError(400, "请勿绑定原号码");
                }
                if (s.userByMobile(mobile) != null) {
                    throw new ApiError(400, "该手机号已被使用");
                }
                s.checkCode(mobile, 4, code);
                u.mobile = mobile;
                req.message("手机号已更新");
                JsonObject o = new JsonObject();
                o.addProperty("identifier", u.identifier);
                o.addProperty("mobile", u.mobile);
                return o;
            }
        });
        b.route("POST", "/users/sign_in_with_wechat", new Backend.Action() {
            @Override
            public Object run(Req req) {
                // The stand-in has no WeChat to ask, so the openid is derived from the code.
                String openid = "wx-" + req.need("code", "微信授权码");
                Store.User u = s.userByOpenid(openid);
                if (u != null) {
                    req.message("登录成功");
                    return wxUser(s, req, u);
                }
                JsonObject o = new JsonObject();
                o.addProperty("openid", openid);
                o.addProperty("registered", false);
                req.message("请绑定手机号");
                return o;
            }
        });
        b.route("POST", "/users/wechat_band_mobile", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String mobile = mobile(req);
                String code = req.need("code", "验证码");
                String openid = req.need("openid", "openid");
                Store.User other = s.userByOpenid(openid);
                Store.User u = s.userByMobile(mobile);
                if (other != null && other != u) {
                    throw new ApiError(400, "该微信已绑定其他手机号");
                }
                s.checkCode(mobile, 3, code);
                if (u == null) {
                    u = s.addUser(mobile);
                    if (req.param("username") != null) {
                        u.username = req.param("username");
                    }
                }
                u.openid = openid;
                if (u.avatar == null) {
                    u.avatar = req.param("avatar");
                }
                req.message("绑定成功");
                return wxUser(s, req, u);
            }
        });
        b.route("GET", "/users/level_options", new Backend.Action() {
            @Override
            public Object run(Req req) {
                return s.seedArray("level_options");
            }
        });
        b.route("GET", "/district_with_areas", new Backend.Action() {
            @Override
            public Object run(Req req) {
                return s.seedArray("districts");
            }
        });
    }

    static String mobile(Req req) {
        String mobile = req.need("mobile", "手机号码").trim();
        if (!MOBILE.matcher(mobile).matches()) {
            throw new ApiError(400, "手机号码不正确");
        }
        return mobile;
    }

    /** The sign-up/sign-in answer: a new token with the user's mobile and identifier. */
    static JsonObject session(Store s, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("token", s.newToken(u));
        o.addProperty("mobile", u.mobile);
        o.addProperty("identifier", u.identifier);
        o.addProperty("username", u.username);
        return o;
    }

    static JsonObject wxUser(Store s, Req req, Store.User u) {
        JsonObject o = session(s, u);
        o.addProperty("openid", u.openid);
        o.addProperty("registered", true);
        o.addProperty("avatar", req.url(u.avatar));
        return o;
    }

    private static void updateInfo(Store s, Req req, Store.User u) {
        String code = req.param("code");
        if (code != null) {
            s.checkCode(u.mobile, 5, code);
        } else if (req.files.containsKey("front_of_id_card") || req.files.containsKey("back_of_id_card")) {
            throw new ApiError(400, "请填写验证码");
        }
        String district = req.param("district_id");
        Store.Place place = s.place(district);
        if (district != null && place == null) {
            throw new ApiError(400, "地区不存在: " + district);
        }
        String birthday = req.param("birthday");
        if (birthday != null && !DATE.matcher(birthday).matches()) {
            throw new ApiError(400, "生日格式应为 yyyy-MM-dd");
        }
        int gender = req.intParam("gender", u.gender);
        int status = req.intParam("status", u.status);
        int goodAt = req.intParam("good_at", 0);
        if (gender < 0 || gender > 2 || status < 0 || status > 1 || goodAt < 0 || goodAt > 2) {
            throw new ApiError(400, "参数超出范围");
        }
        u.gender = gender;
        u.status = status;
        if (req.param("good_at") != null) {
            u.good_at = String.valueOf(goodAt);
        }
        if (district != null) {
            u.district_id = district;
        }
        if (birthday != null) {
            u.birthday = birthday;
        }
        if (req.param("username") != null) {
            u.username = req.param("username");
        }
        if (req.param("experience") != null) {
            u.experience = req.param("experience");
        }
        if (req.param("realname") != null) {
            u.realname = req.param("realname");
        }
        if (req.param("id_card") != null) {
            u.id_card = req.param("id_card");
        }
        if (req.param("lat") != null && req.param("lng") != null) {
            u.lat = req.param("lat");
            u.lng = req.param("lng");
        }
        String handicap = req.param("handicap");
        if (handicap != null) {
            u.handicap = handicap;
            for (JsonElement e : s.seedArray("level_options")) {
                if (handicap.equals(Store.str(e.getAsJsonObject(), "handicap"))) {
                    u.level = Store.str(e.getAsJsonObject(), "level");
                }
            }
        }
        if (req.files.containsKey("avatar")) {
            u.avatar = s.saveFile(req.files.get("avatar"));
        }
        if (req.files.containsKey("front_of_id_card")) {
            u.front_of_id_card = s.saveFile(req.files.get("front_of_id_card"));
        }
        if (req.files.containsKey("back_of_id_card")) {
            u.back_of_id_card = s.saveFile(req.files.get("back_of_id_card"));
        }
    }

    /** The user as UserInfo reads it (types per API.md §2.9: ints as numbers, flags as booleans). */
    public static JsonObject userInfo(Store s, Req req, Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", u.identifier);
        o.addProperty("username", u.username);
        o.addProperty("name", u.username);
        o.addProperty("mobile", u.mobile);
        o.addProperty("avatar", req.url(u.avatar));
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", u.birthday);
        o.addProperty("experience", u.experience);
        o.addProperty("good_at", u.good_at);
        o.addProperty("realname", u.realname);
        o.addProperty("id_card", u.id_card);
        o.addProperty("front_of_id_card", req.url(u.front_of_id_card));
        o.addProperty("back_of_id_card", req.url(u.back_of_id_card));
        o.addProperty("claim", u.claim);
        o.addProperty("status", u.status);
        o.addProperty("handicap", u.handicap);
        o.addProperty("level", u.level);
        o.addProperty("lat", u.lat);
        o.addProperty("lng", u.lng);
        o.addProperty("balance", u.balance);
        o.addProperty("coin", u.coin);
        o.addProperty("district", u.district_id);
        Store.Place p = s.place(u.district_id);
        if (p != null) {
            o.addProperty("province_code", Integer.parseInt(p.provinceCode));
            o.addProperty("province_name", p.provinceName);
            o.addProperty("city_code", Integer.parseInt(p.cityCode));
            o.addProperty("city_name", p.cityName);
            if (p.areaCode != null) {
                o.addProperty("area_code", Integer.parseInt(p.areaCode));
                o.addProperty("area_name", p.areaName);
            }
            o.addProperty("addr", p.cityName + (p.areaName != null ? p.areaName : ""));
        }
        MatchesApi.addRecord(s, o, u.identifier);
        int clubs = 0;
        for (Store.Club c : s.clubs.values()) {
            Store.Member m = ClubsApi.member(c, u.identifier);
            clubs += m != null && m.member_status == 1 ? 1 : 0;
        }
        int campaigns = 0;
        for (Store.Campaign c : s.campaigns.values()) {
            campaigns += u.identifier.equals(c.user_id) || c.user_ids.contains(u.identifier) ? 1 : 0;
        }
        o.addProperty("clubs_count", clubs);
        o.addProperty("campaigns_count", campaigns);
        o.addProperty("has_venue", VenuesApi.hasVenue(s, u));
        o.addProperty("has_new_megagame", u.has_new_megagame);
        o.addProperty("has_new_notice", u.has_new_notice);
        return o;
    }
}
