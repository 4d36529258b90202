// Part of the backend stand-in (stands in for the app's server): messages, notices and the new-item flags.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesApi {
    static void register(final Backend b) {
        final Store s = b.store;
        b.route("GET", "/users/messages", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.needUser();
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (Store.Message m : s.messages.values()) {
                    if (u.identifier.equals(m.receive_user_id)) {
                        mine.add(0, message(s, req, m));
                    }
                }
                return req.page(mine, 15);
            }
        });
        b.route("GET", "/users/notices", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.user();
                if (u != null) {
                    u.has_new_notice = false;
                }
                List<Store.Notice> all = new ArrayList<Store.Notice>(s.notices.values());
                Collections.reverse(all);
                JsonArray list = new JsonArray();
                for (Store.Notice n : req.page(all, 15)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", n.identifier);
                    o.addProperty("content", n.content);
                    o.addProperty("created_at", n.created_at);
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("notices", list);
                return o;
            }
        });
        b.route("GET", "/message_query", new Backend.Action() {
            @Override
            public Object run(Req req) {
                Store.User u = req.user();
                JsonObject o = new JsonObject();
                o.addProperty("has_new_megagame", u != null && u.has_new_megagame ? 1 : 0);
                o.addProperty("has_new_notice", u != null && u.has_new_notice ? 1 : 0);
                return o;
            }
        });
    }

    /** How the server posts a notice to everyone (no app call does; tests call this); it is new for each user until read. */
    public static Store.Notice notice(Store s, String content) {
        Store.Notice n = new Store.Notice();
        n.identifier = s.nextId();
        n.content = content;
        n.created_at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        s.notices.put(n.identifier, n);
        for (Store.User u : s.users.values()) {
            u.has_new_notice = true;
        }
        return n;
    }

    /** A message as MessageInfo reads it, with its sender's and receiver's names and avatars. */
    static JsonObject message(Store s, Req req, Store.Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("type", m.type);
        o.addProperty("title", m.title);
        o.addProperty("content", m.content);
        o.addProperty("created_at", m.created_at);
        person(o, "send_user_", s.users.get(m.send_user_id), req);
        person(o, "receive_user_", s.users.get(m.receive_user_id), req);
        return o;
    }

    private static void person(JsonObject o, String prefix, Store.User u, Req req) {
        if (u != null) {
            o.addProperty(prefix + "id", u.identifier);
            o.addProperty(prefix + "name", u.username);
            o.addProperty(prefix + "avatar", req.url(u.avatar));
        }
    }
}
