// Part of the backend stand-in (stands in for the app's server): venues, their options and courts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
        o.addProperty("distance", "");
        o.addProperty("rank", v.rank);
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
