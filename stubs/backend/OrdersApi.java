// Part of the backend stand-in (stands in for the app's server): orders and their payment.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class OrdersApi {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/orders", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                int genre = req.intParam("genre", 0);
                int status = req.intParam("status", 0);
                List<Store.Order> found = new ArrayList<Store.Order>();
                for (Store.Order o : s.orders.values()) {
                    if (u.identifier.equals(o.user_id) && o.genre == genre && inTab(o, status)) {
                        found.add(o);
                    }
                }
                Collections.reverse(found);
                JsonArray out = new JsonArray();
                for (Store.Order o : req.page(found, 15)) {
                    out.add(orderItem(s, req, o));
                }
                return out;
            }
        });
        b.route("GET", "/orders/{id}", new Backend.Action() {
            @Override
            public Object run(Req req) {
                return orderItem(s, req, order(s, req));
            }
        });
        b.route("PATCH", "/orders/{id}/payment", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Order o = order(s, req);
                Store.User u = req.needUser();
                if (o.payment_status == 1) {
                    throw new ApiError(400, "订单已支付");
                }
                int mode = req.intParam("payment_mode", 0);
                if (mode < 1 || mode > 3) {
                    throw new ApiError(400, "请选择支付方式");
                }
                if (o.genre == 1) {
                    Store.Address a = req.param("address_id") == null ? null : s.addresses.get(req.param("address_id"));
                    if (a == null || !a.user_id.equals(u.identifier)) {
                        throw new ApiError(400, "请先选择地址");
                    }
                    Store.Place p = s.place(a.district);
                    o.address_id = a.identifier;
                    o.address_name = a.name;
                    o.address_mobile = a.mobile;
                    o.address_detail = p.provinceName + p.cityName + p.areaName + a.detail;
                }
                if (req.param("note") != null) {
                    o.note = req.param("note");
                }
                o.payment_mode_id = String.valueOf(mode);
                if (mode == 1) {
                    if (u.balance < o.amount) {
                        throw new ApiError(400, "余额不足");
                    }
                    u.balance -= o.amount;
                    o.payment_status = 1;
                    o.paid_at = now();
                    req.message("支付成功");
                    return null;
                }
                // WeChat and Alipay: the parameters their SDK is started with; the order stays unpaid
                // (no SDK here tells this server of a payment).
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                JsonObject p = new JsonObject();
                p.addProperty("identifier", o.identifier);
                if (mode == 2) {
                    p.addProperty("partnerid", "1900000109");
                    p.addProperty("prepayid", "wx" + timestamp + o.identifier);
                    p.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    p.addProperty("package", "Sign=WXPay");
                    p.addProperty("timestamp", timestamp);
                    p.addProperty("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                } else {
                    p.addProperty("pay_params", "biz_content={\"out_trade_no\":\"" + o.identifier
                            + "\",\"total_amount\":\"" + o.amount + "\"}&method=alipay.trade.app.pay&timestamp="
                            + timestamp + "&sign=" + UUID.randomUUID().toString().replace("-", ""));
                }
                return p;
            }
        });
        b.route("PATCH", "/orders/{id}/refund", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.Order o = order(s, req);
                if (o.refund_status != null) {
                    throw new ApiError(400, "订单已退款");
                }
                if (o.payment_status != 1) {
                    throw new ApiError(400, "订单未支付");
                }
                if ("1".equals(o.payment_mode_id)) {
                    req.needUser().balance += o.amount;
                }
                o.refund_status = "1";
                o.refunded_at = now();
                req.message("退款成功");
                return null;
            }
        });
    }

    /** Whether the order shows under the mall's status tab: 0 all, 1 unpaid, 2 to ship, 3 to receive, 4 refunded. */
    private static boolean inTab(Store.Order o, int status) {
        boolean paid = o.payment_status == 1 && o.refund_status == null;
        switch (status) {
            case 1:
                return o.payment_status == 0;
            case 2:
                return paid && o.status == 0;
            case 3:
                return paid && o.status == 1;
            case 4:
                return o.refund_status != null;
            default:
                return true;
        }
    }

    /** The signed-in user's order of the path, or a 404. */
    private static Store.Order order(Store s, Req req) {
        Store.Order o = s.orders.get(req.var(0));
        if (o == null || !o.user_id.equals(req.needUser().identifier)) {
            throw new ApiError(404, "订单不存在");
        }
        return o;
    }

    /** The order as OrderItem reads it, with its venue's and user's names. */
    static JsonObject orderItem(Store s, Req req, Store.Order o) {
        JsonObject out = Backend.GSON.toJsonTree(o).getAsJsonObject();
        out.addProperty("book_genre", o.genre);
        String venueId = o.venue_id;
        Store.Campaign c = o.campaign_id == null ? null : s.campaigns.get(o.campaign_id);
        if (venueId == null && c != null) {
            venueId = c.venue_id;
        }
        Store.Venue v = venueId == null ? null : s.venues.get(venueId);
        if (v != null) {
            out.addProperty("venue_id", v.identifier);
            out.addProperty("venue_name", v.name);
            out.addProperty("venue_logo", req.url(v.logo));
        }
        Store.User u = s.users.get(o.user_id);
        if (u != null) {
            out.addProperty("user_name", u.username);
            out.addProperty("user_mobile", u.mobile);
        }
        return out;
    }

    /** Stores a new unpaid order of the user (venue pages, paid campaign joins); detail, what was booked or bought, may be null. A booking (genre 0) carries the booker's mobile. */
    static Store.Order newOrder(Store s, Store.User u, int genre, String venueId, double total, JsonObject detail) {
        Store.Order o = new Store.Order();
        o.identifier = s.nextId();
        o.user_id = u.identifier;
        o.address_mobile = genre == 0 ? u.mobile : null;
        o.genre = genre;
        o.venue_id = venueId;
        o.total = total;
        o.amount = total;
        o.created_at = now();
        if (detail != null) {
            o.details.add(detail);
        }
        s.orders.put(o.identifier, o);
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
