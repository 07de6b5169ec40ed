package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints answered from the seed: the app version (check_version; a version released later
 * through Store.releaseVersion replaces the seed's), suggestion slots
 * (suggest/list: startup images, ...), the city nearest to a location and the active cities.
 */
class Catalogue {

    static void register(final StubServer s) {
        final Seed seed = s.seed;

        // os (2 = Android) -> data{version_number, version_name, download_url, update_intro, update_time, force_update}
        s.route("GET", "default/check_version", c -> {
            JsonObject v = seed.version(c.param("os"));
            if (v == null) {
                throw ApiError.shown("不支持的系统: " + c.param("os"));
            }
            JsonObject data = v.deepCopy();
            // a version released since (Store.releaseVersion) replaces the seed's; its download stays the seed's file
            Map<String, Object> release = s.store.release(c.param("os"));
            if (release != null) {
                for (Map.Entry<String, Object> e : release.entrySet()) {
                    data.add(e.getKey(), s.gson.toJsonTree(e.getValue()));
                }
            }
            String url = data.has("download_url") ? data.get("download_url").getAsString() : "";
            if (!url.isEmpty() && !url.matches("^[a-z]+://.*")) {
                // a path on this server
                data.addProperty("download_url", s.baseUrl() + url);
            }
            return data;
        });

        // os, position_code, city, page, count -> data{<position_code>: [{image, text, type, data, login_status}]}
        // (no position_code: the slot "appoint_index")
        s.route("GET", "suggest/list", c -> {
            String code = c.param("position_code");
            if (code == null || code.isEmpty()) {
                code = "appoint_index";
            }
            int city = c.intParam("city", 0);
            List<JsonObject> entries = new ArrayList<JsonObject>();
            for (JsonElement e : seed.suggestions(code)) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                JsonArray cities = entry.has("cities") ? entry.remove("cities").getAsJsonArray() : null;
                if (city != 0 && cities != null && !contains(cities, city)) {
                    continue;
                }
                entries.add(entry);
            }
            int count = c.intParam("count", 0);
            int page = Math.max(1, c.intParam("page", 1));
            if (count > 0) {
                int from = Math.min(entries.size(), (page - 1) * count);
                entries = entries.subList(from, Math.min(entries.size(), from + count));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put(code, entries);
            return data;
        });

        // lng, lat (both left out when unknown) -> data{city, name, is_active, center{lat, lng}}: the nearest seed city
        s.route("GET", "trade/area/get_city_by_coordinates", c -> {
            JsonObject city = seed.defaultCity();
            if (c.has("lng") && c.has("lat")) {
                double lng = c.doubleParam("lng", 0);
                double lat = c.doubleParam("lat", 0);
                double best = Double.MAX_VALUE;
                for (JsonElement e : seed.cities()) {
                    JsonObject center = e.getAsJsonObject().getAsJsonObject("center");
                    double d = distanceKm(lat, lng, center.get("lat").getAsDouble(), center.get("lng").getAsDouble());
                    if (d < best) {
                        best = d;
                        city = e.getAsJsonObject();
                    }
                }
            }
            if (city == null) {
                throw ApiError.shown("未找到城市");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("city", city.get("id").getAsInt());
            data.put("name", city.get("name").getAsString());
            data.put("is_active", isActive(city));
            data.put("center", city.get("center"));
            return data;
        });

        // data[] {id, name, is_active, center}: the cities where the service runs
        s.route("GET", "trade/area/active_city", c -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : seed.cities()) {
                JsonObject city = e.getAsJsonObject();
                if (isActive(city)) {
                    Map<String, Object> j = new LinkedHashMap<String, Object>();
                    j.put("id", city.get("id").getAsInt());
                    j.put("name", city.get("name").getAsString());
                    j.put("is_active", true);
                    j.put("center", city.get("center"));
                    list.add(j);
                }
            }
            return list;
        });
    }

    static boolean isActive(JsonObject city) {
        return !city.has("is_active") || city.get("is_active").getAsBoolean();
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
