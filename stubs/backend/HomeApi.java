// Part of the backend stand-in (stands in for the app's server): the home feed, cities, banners and the web pages the app opens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

public class HomeApi {
    /** How many venues, campaigns and clubs each section of the home feed shows. */
    static final int FEED_SIZE = 5;

    /** The self-assessment: each question's answers score 0, 1, 2, ...; the sum + 1 is the level. */
    static final String[][] QUESTIONS = {
            {"您打羽毛球多久了？", "不到1年", "1到3年", "3年以上"},
            {"每周打几次球？", "不到1次", "1到2次", "3次以上"},
            {"能稳定打出后场高远球吗？", "还不能", "基本可以", "可以，还能杀球"},
            {"参加过比赛吗？", "没有", "参加过业余比赛"},
    };

    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/district", new Backend.Action() {
            @Override
            public Object run(Req req) {
                JsonArray districts = new JsonArray();
                for (JsonElement pe : s.seedArray("districts")) {
                    for (JsonElement ce : Store.array(pe.getAsJsonObject(), "cities")) {
                        JsonObject c = ce.getAsJsonObject();
                        JsonObject city = new JsonObject();
                        for (String key : new String[]{"name", "en_name", "first_letter", "code"}) {
                            city.addProperty(key, Store.str(c, key));
                        }
                        districts.add(city);
                    }
                }
                JsonArray recommended = new JsonArray();
                for (JsonElement code : s.seedArray("recommended")) {
                    Store.Place p = s.place(code.getAsString());
                    JsonObject city = new JsonObject();
                    city.addProperty("name", p.cityName);
                    city.addProperty("code", p.cityCode);
                    recommended.add(city);
                }
                JsonObject o = new JsonObject();
                o.add("districts", districts);
                o.add("recommended", recommended);
                return o;
            }
        });
        b.route("GET", "/home_page", new Backend.Action() {
            @Override
            public Object run(Req req) {
                String district = req.param("district");
                Store.User viewer = req.user();
                List<Store.Venue> venues = new ArrayList<Store.Venue>();
                for (Store.Venue v : s.venues.values()) {
                    if (district == null || s.inDistrict(v.district, district)) {
                        venues.add(v);
                    }
                }
                Collections.sort(venues, new Comparator<Store.Venue>() {
                    @Override
                    public int compare(Store.Venue x, Store.Venue y) {
                        return y.rank - x.rank;
                    }
                });
                List<Store.Club> clubs = new ArrayList<Store.Club>();
                for (Store.Club c : s.clubs.values()) {
                    if (district == null || s.inDistrict(c.district, district)) {
                        clubs.add(c);
                    }
                }
                Collections.sort(clubs, new Comparator<Store.Club>() {
                    @Override
                    public int compare(Store.Club x, Store.Club y) {
                        return ClubsApi.members(y).size() - ClubsApi.members(x).size();
                    }
                });
                List<Store.Campaign> campaigns = new ArrayList<Store.Campaign>();
                for (Store.Campaign c : s.campaigns.values()) {
                    if ((district == null || s.inDistrict(c.district, district)) && CampaignsApi.status(c) != 4) {
                        campaigns.add(c);
                    }
                }
                // the most joined first, then the soonest
                Collections.sort(campaigns, new Comparator<Store.Campaign>() {
                    @Override
                    public int compare(Store.Campaign x, Store.Campaign y) {
                        int n = y.user_ids.size() - x.user_ids.size();
                        return n != 0 ? n : x.begin_at.compareTo(y.begin_at);
                    }
                });
                JsonObject o = new JsonObject();
                JsonArray out = new JsonArray();
                for (Store.Venue v : top(venues)) {
                    out.add(VenuesApi.venueInfo(req, v));
                }
                o.add("venues", out);
                out = new JsonArray();
                for (Store.Campaign c : top(campaigns)) {
                    out.add(CampaignsApi.activityInfo(s, req, c, viewer));
                }
                o.add("campaigns", out);
                out = new JsonArray();
                for (Store.Club c : top(clubs)) {
                    out.add(ClubsApi.clubInfo(s, req, c, viewer));
                }
                o.add("clubs", out);
                o.addProperty("has_new_megagame", viewer != null && viewer.has_new_megagame);
                o.addProperty("has_new_notice", viewer != null && viewer.has_new_notice);
                return o;
            }
        });
        b.route("GET", "/advert/portal", new Backend.Action() {
            @Override
            public Object run(Req req) {
                JsonArray out = new JsonArray();
                for (JsonElement e : s.seedArray("banners")) {
                    JsonObject banner = e.getAsJsonObject();
                    String id = Store.str(banner, "identifier");
                    JsonObject ad = new JsonObject();
                    ad.addProperty("source", req.url("/advert/images/" + id + ".png"));
                    ad.addProperty("title", Store.str(banner, "title"));
                    ad.addProperty("target", req.url("/mobile/banners/" + id));
                    out.add(ad);
                }
                return out;
            }
        });
        b.route("GET", "/advert/images/{name}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                JsonObject banner = banner(s, req.var(0).replace(".png", ""));
                BufferedImage img = new BufferedImage(720, 360, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(Color.decode(Store.str(banner, "color")));
                g.fillRect(0, 0, 720, 360);
                g.setColor(Color.WHITE);
                g.fillOval(520, 80, 200, 200);
                g.dispose();
                return new Backend.Raw("image/png", png(img));
            }
        });
        b.route("GET", "/mobile/banners/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                JsonObject banner = banner(s, req.var(0));
                return page(Store.str(banner, "title"), "<p>" + esc(Store.str(banner, "content")) + "</p>");
            }
        });
        b.route("GET", "/mobile/questions", new Backend.Action() {
            @Override
            public Object run(Req req) {
                StringBuilder body = new StringBuilder("<form action=\"/mobile/questions/result\" method=\"get\">");
                for (int q = 0; q < QUESTIONS.length; q++) {
                    body.append("<p>").append(q + 1).append(". ").append(esc(QUESTIONS[q][0])).append("</p>");
                    for (int a = 1; a < QUESTIONS[q].length; a++) {
                        body.append("<label><input type=\"radio\" name=\"q").append(q + 1).append("\" value=\"")
                                .append(a - 1).append(a == 1 ? "\" checked>" : "\">").append(esc(QUESTIONS[q][a]))
                                .append("</label><br>");
                    }
                }
                return page("自我评测", body.append("<p><button type=\"submit\">提交</button></p></form>").toString());
            }
        });
        b.route("GET", "/mobile/questions/result", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.user();
                if (u == null) {
                    return page("评测结果", "<p>请先登录后再评测</p>");
                }
                int level = 1;
                for (int q = 0; q < QUESTIONS.length; q++) {
                    level += Math.max(0, Math.min(QUESTIONS[q].length - 2, req.intParam("q" + (q + 1), 0)));
                }
                u.level = String.valueOf(level);
                for (JsonElement e : s.seedArray("level_options")) {
                    if (u.level.equals(Store.str(e.getAsJsonObject(), "level"))) {
                        u.handicap = Store.str(e.getAsJsonObject(), "handicap");
                    }
                }
                return page("评测结果", "<p>您的等级：" + u.level + "</p><p>让分：" + esc(u.handicap) + "</p>");
            }
        });
    }

    static <T> List<T> top(List<T> all) {
        return all.subList(0, Math.min(FEED_SIZE, all.size()));
    }

    static JsonObject banner(Store s, String id) {
        return Store.find(s.seedArray("banners"), id, "页面不存在");
    }

    /** The image as PNG bytes (banner images, club QR codes). */
    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** A plain HTML page; the web screen shows its title in its bar. */
    static Backend.Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Backend.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
