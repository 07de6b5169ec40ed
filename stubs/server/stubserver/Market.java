package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of home page slots, cities and areas, categories, shops, coaches, courses and classes, favourites.
 * The catalogue is seed/market.json; a class's day is counted from the day the server starts (in
 * the server's time zone, the one the app on the same host uses). The favourites of each user are
 * kept here. Other areas (booking) reach the catalogue through {@link #state(StubServer)}.
 */
class Market {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Shop {
        int id;
        int cityId;
        String areaKey;
        String districtKey;
        JsonObject json;
    }

    static class Course {
        int id;
        Shop shop;
        int categoryId;
        int type;
        String name;
        int coachUid;
        JsonObject json;
    }

    static class Clazz {
        int id;
        Course course;
        LocalDateTime from;
        LocalDateTime to;
        int applyLimit;
        /** places booked: the seed's count, then changed by bookings */
        int applyNum;
    }

    /** The state of one server: the catalogue read from the seed and the favourites. */
    static class State {
        JsonObject seed;
        final Map<Integer, Shop> shops = new LinkedHashMap<Integer, Shop>();
        final Map<Integer, Course> courses = new LinkedHashMap<Integer, Course>();
        final Map<Integer, Clazz> classes = new LinkedHashMap<Integer, Clazz>();
        final Map<Integer, JsonObject> categories = new LinkedHashMap<Integer, JsonObject>();
        /** uid -> favourite shop ids, the latest last */
        final Map<Integer, LinkedHashSet<Integer>> favs = new LinkedHashMap<Integer, LinkedHashSet<Integer>>();
    }

    private static final Map<StubServer, State> STATES = new WeakHashMap<StubServer, State>();

    static State state(StubServer s) {
        synchronized (STATES) {
            return STATES.get(s);
        }
    }

    static void register(final StubServer s) throws IOException {
        final State st = load(s);
        synchronized (STATES) {
            STATES.put(s, st);
        }

        // city -> data{hots[{key, name}], distinct[{key, name, areas[{key, name}]}]}
        s.route("GET", "trade/city/areas", c -> {
            JsonObject areas = areasOf(st, c.intParam("city", 0));
            JsonObject data = new JsonObject();
            JsonArray hots = new JsonArray();
            JsonArray distinct = areas.has("distinct") ? areas.getAsJsonArray("distinct") : new JsonArray();
            if (areas.has("hots")) {
                for (JsonElement key : areas.getAsJsonArray("hots")) {
                    JsonObject area = area(distinct, key.getAsString());
                    if (area != null) {
                        hots.add(area);
                    }
                }
            }
            data.add("hots", hots);
            data.add("distinct", distinct);
            return data;
        });

        // type (1 group, 2 private coach), city_id (optional: only categories with courses there) -> data[] {id, name, image, type}
        s.route("GET", "trade/class/category", c -> {
            int type = c.intParam("type", 0);
            int city = c.intParam("city_id", 0);
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject cat : st.categories.values()) {
                if (type != 0 && cat.get("type").getAsInt() != type) {
                    continue;
                }
                if (city != 0 && !hasCourse(st, city, cat.get("id").getAsInt())) {
                    continue;
                }
                list.add(cat);
            }
            return list;
        });

        // city_id, page, count, type, category, date, timespan, area_id, lng, lat, radius
        //     -> data[] one entry a shop {shop_id, shop{..}, distance, address, lat, lng, classes[..]}
        s.route("GET", "trade/class/courses", c -> {
            double[] at = location(c);
            double radius = c.doubleParam("radius", 0);
            String area = c.param("area_id");
            Map<Shop, List<Clazz>> byShop = new LinkedHashMap<Shop, List<Clazz>>();
            for (Clazz k : filter(st, c, true)) {
                Shop shop = k.course.shop;
                if (area != null && !area.isEmpty() && !area.equals(shop.areaKey) && !area.equals(shop.districtKey)) {
                    continue;
                }
                if (at != null && radius > 0 && distance(shop, at) > radius) {
                    continue;
                }
                if (!byShop.containsKey(shop)) {
                    byShop.put(shop, new ArrayList<Clazz>());
                }
                byShop.get(shop).add(k);
            }
            List<Shop> shops = new ArrayList<Shop>(byShop.keySet());
            if (at != null) {
                Collections.sort(shops, Comparator.comparingDouble(sh -> distance(sh, at)));
            }
            List<Object> list = new ArrayList<Object>();
            for (Shop shop : page(shops, c)) {
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("shop_id", shop.id);
                Map<String, Object> sj = new LinkedHashMap<String, Object>();
                sj.put("id", shop.id);
                sj.put("shop_name", str(shop.json, "name"));
                sj.put("address", str(shop.json, "address"));
                sj.put("lat", str(shop.json, "lat"));
                sj.put("lng", str(shop.json, "lng"));
                j.put("shop", sj);
                j.put("coach_uid", 0);
                j.put("distance", at == null ? 0 : distance(shop, at));
                j.put("address", str(shop.json, "address"));
                j.put("lat", str(shop.json, "lat"));
                j.put("lng", str(shop.json, "lng"));
                List<Object> classes = new ArrayList<Object>();
                for (Clazz k : byShop.get(shop)) {
                    Map<String, Object> row = row(s, st, k, at);
                    row.put("class_id", k.id);
                    row.put("coach_uid", k.course.coachUid);
                    row.put("teacher_uid", k.course.coachUid);
                    row.put("teacher_user", user(s, k.course.coachUid));
                    classes.add(row);
                }
                j.put("classes", classes);
                list.add(j);
            }
            return list;
        });

        // keyword, page, count | shop_id, date | shop_id, category, page, count | coach_uid, date, date_end, page, count (+ city_id, type, lng, lat)
        //     -> data[] course rows, one a class, by start time
        s.route("GET", "trade/class/query", c -> {
            double[] at = location(c);
            List<Object> list = new ArrayList<Object>();
            for (Clazz k : page(filter(st, c, false), c)) {
                list.add(row(s, st, k, at));
            }
            return list;
        });

        // id -> the shop, is_fav for the caller
        s.route("GET", "trade/shop/detail", c -> {
            Shop shop = shop(st, c.intParam("id", 0));
            Store.User u = c.user();
            JsonObject j = shop.json;
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("id", shop.id);
            d.put("name", str(j, "name"));
            d.put("images", j.get("images"));
            d.put("lat", str(j, "lat"));
            d.put("lng", str(j, "lng"));
            d.put("address", str(j, "address"));
            d.put("description", str(j, "description"));
            d.put("area", areaNames(st, shop));
            d.put("phone", str(j, "phone"));
            double[] at = location(c);
            d.put("distance", at == null ? 0 : distance(shop, at));
            JsonObject f = j.has("facilities") ? j.getAsJsonObject("facilities") : new JsonObject();
            Map<String, Object> fac = new LinkedHashMap<String, Object>();
            fac.put("shower", f.has("shower") && f.get("shower").getAsInt() == 1);
            fac.put("wifi", f.has("wifi") && f.get("wifi").getAsInt() == 1);
            d.put("facilities", fac);
            d.put("is_fav", u != null && favs(st, u.uid).contains(shop.id) ? 1 : 0);
            d.put("sharelink", s.baseUrl() + "shop/" + shop.id);
            List<Object> kefu = new ArrayList<Object>();
            for (JsonElement e : j.getAsJsonArray("kefu")) {
                Map<String, Object> k = new LinkedHashMap<String, Object>();
                k.put("uid", e.getAsInt());
                k.put("kefu", user(s, e.getAsInt()));
                kefu.add(k);
            }
            d.put("kefu", kefu);
            // the categories of the shop's courses, scored by their courses' mean score
            List<Object> cats = new ArrayList<Object>();
            for (JsonObject cat : st.categories.values()) {
                double sum = 0;
                int n = 0;
                for (Course co : st.courses.values()) {
                    if (co.shop == shop && co.categoryId == cat.get("id").getAsInt()) {
                        sum += co.json.get("score").getAsDouble();
                        n++;
                    }
                }
                if (n > 0) {
                    Map<String, Object> cj = new LinkedHashMap<String, Object>();
                    cj.put("id", cat.get("id").getAsInt());
                    cj.put("name", cat.get("name").getAsString());
                    cj.put("image_key", cat.get("image").getAsString());
                    cj.put("score", Math.round(sum / n * 10) / 10.0);
                    cats.add(cj);
                }
            }
            d.put("category", cats);
            List<Object> teachers = new ArrayList<Object>();
            for (JsonElement e : j.getAsJsonArray("teachers")) {
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("teacher_uid", e.getAsString());
                t.put("teacher_user", user(s, e.getAsInt()));
                teachers.add(t);
            }
            d.put("teachers", teachers);
            d.put("clan_id", j.has("clan_id") ? j.get("clan_id").getAsInt() : 0);
            return d;
        });

        // shop_id
        s.route("POST", "trade/shop/fav", c -> {
            Store.User u = c.requireUser();
            Shop shop = shop(st, c.intParam("shop_id", 0));
            synchronized (st) {
                if (!favs(st, u.uid).add(shop.id)) {
                    throw ApiError.shown("已经收藏过了");
                }
            }
            return null;
        });
        s.route("POST", "trade/shop/unfav", c -> {
            Store.User u = c.requireUser();
            Shop shop = shop(st, c.intParam("shop_id", 0));
            synchronized (st) {
                if (!favs(st, u.uid).remove(shop.id)) {
                    throw ApiError.shown("还没有收藏");
                }
            }
            return null;
        });

        // cursor (offset), count -> data{has_next, data[{id, shop_name, address}]}, the latest first
        s.route("GET", "trade/shop/fav_shops", c -> {
            Store.User u = c.requireUser();
            List<Integer> ids;
            synchronized (st) {
                ids = new ArrayList<Integer>(favs(st, u.uid));
            }
            Collections.reverse(ids);
            int cursor = Math.max(0, c.intParam("cursor", 0));
            int count = c.intParam("count", 15);
            count = count > 0 ? count : 15;
            List<Object> list = new ArrayList<Object>();
            for (int i = cursor; i < ids.size() && i < cursor + count; i++) {
                Shop shop = st.shops.get(ids.get(i));
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("id", String.valueOf(shop.id));
                j.put("shop_name", str(shop.json, "name"));
                j.put("address", str(shop.json, "address"));
                list.add(j);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("has_next", cursor + count < ids.size() ? 1 : 0);
            data.put("data", list);
            return data;
        });

        // keyword, page, count, city_id, lng, lat -> data[] {shop_id, shop{id, shop_name, address, lng, lat, distance, images[]}}
        s.route("GET", "trade/shop/query", c -> {
            String keyword = c.required("keyword", "请输入搜索关键字");
            int city = c.intParam("city_id", 0);
            double[] at = location(c);
            List<Shop> found = new ArrayList<Shop>();
            for (Shop shop : st.shops.values()) {
                if ((city == 0 || shop.cityId == city) && (str(shop.json, "name").contains(keyword)
                        || str(shop.json, "address").contains(keyword))) {
                    found.add(shop);
                }
            }
            List<Object> list = new ArrayList<Object>();
            for (Shop shop : page(found, c)) {
                Map<String, Object> sj = new LinkedHashMap<String, Object>();
                sj.put("id", String.valueOf(shop.id));
                sj.put("shop_name", str(shop.json, "name"));
                sj.put("address", str(shop.json, "address"));
                sj.put("lng", str(shop.json, "lng"));
                sj.put("lat", str(shop.json, "lat"));
                sj.put("distance", String.valueOf(at == null ? 0 : distance(shop, at)));
                sj.put("images", shop.json.get("images"));
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("shop_id", String.valueOf(shop.id));
                j.put("shop", sj);
                list.add(j);
            }
            return list;
        });

        // cursor (id of the last row shown, 0 = first page), count -> data{has_next, feeds[{id, uid, feed_id, feed{..}, created_time}]}:
        // the tribe posts the caller collected (feed/collect/create, kept by Tribes), the latest first
        s.route("GET", "feed/collect/my", c -> {
            Store.User u = c.requireUser();
            Tribes.State tribes = Tribes.state(s);
            int cursor = c.intParam("cursor", 0);
            int count = c.intParam("count", 15);
            count = count > 0 ? count : 15;
            List<Object> feeds = new ArrayList<Object>();
            boolean more = false;
            synchronized (tribes) {
                List<Tribes.Post> posts = new ArrayList<Tribes.Post>(tribes.posts.values());
                Collections.reverse(posts);
                for (Tribes.Post p : posts) {
                    if (p.deleted || !p.collects.contains(u.uid) || cursor != 0 && p.id >= cursor) {
                        continue;
                    }
                    if (feeds.size() == count) {
                        more = true;
                        break;
                    }
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("id", String.valueOf(p.id));
                    row.put("uid", String.valueOf(u.uid));
                    row.put("feed_id", String.valueOf(p.id));
                    row.put("feed", Tribes.postJson(s, tribes, p, u));
                    row.put("created_time", Messages.time(p.created));
                    feeds.add(row);
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("has_next", more ? 1 : 0);
            data.put("feeds", feeds);
            return data;
        });

        // city_id -> data[] {shop_id, shop_name, address, lat, lng}
        s.route("GET", "trade/shop/map", c -> {
            int city = c.intParam("city_id", 0);
            List<Object> list = new ArrayList<Object>();
            for (Shop shop : st.shops.values()) {
                if (city == 0 || shop.cityId == city) {
                    Map<String, Object> j = new LinkedHashMap<String, Object>();
                    j.put("shop_id", shop.id);
                    j.put("shop_name", str(shop.json, "name"));
                    j.put("address", str(shop.json, "address"));
                    j.put("lat", shop.json.get("lat").getAsDouble());
                    j.put("lng", shop.json.get("lng").getAsDouble());
                    list.add(j);
                }
            }
            return list;
        });
    }

    // ---- the catalogue ----

    private static State load(StubServer s) throws IOException {
        State st = new State();
        JsonObject seed = s.seed.part("market");
        st.seed = seed;
        for (JsonElement e : array(seed, "categories")) {
            JsonObject cat = e.getAsJsonObject();
            st.categories.put(cat.get("id").getAsInt(), cat);
        }
        // staff and coaches: users with the seed's uids
        for (JsonElement e : array(seed, "users")) {
            JsonObject j = e.getAsJsonObject();
            Store.User u = s.store.seedUser(j.get("uid").getAsInt(), str(j, "mobile"));
            u.nickname = str(j, "nickname");
            u.signature = str(j, "signature");
            u.isCoach = j.has("is_coach") ? j.get("is_coach").getAsInt() : 0;
        }
        for (JsonElement e : array(seed, "shops")) {
            JsonObject j = e.getAsJsonObject();
            Shop shop = new Shop();
            shop.id = j.get("id").getAsInt();
            shop.cityId = j.get("city_id").getAsInt();
            shop.areaKey = str(j, "area_key");
            shop.json = j;
            for (JsonElement d : array(areasOf(st, shop.cityId), "distinct")) {
                if (area(d.getAsJsonObject().getAsJsonArray("areas"), shop.areaKey) != null) {
                    shop.districtKey = str(d.getAsJsonObject(), "key");
                }
            }
            st.shops.put(shop.id, shop);
        }
        for (JsonElement e : array(seed, "courses")) {
            JsonObject j = e.getAsJsonObject();
            Course co = new Course();
            co.id = j.get("id").getAsInt();
            co.shop = st.shops.get(j.get("shop_id").getAsInt());
            co.categoryId = j.get("category_id").getAsInt();
            co.type = j.get("type").getAsInt();
            co.name = str(j, "name");
            co.coachUid = j.get("coach_uid").getAsInt();
            co.json = j;
            st.courses.put(co.id, co);
        }
        LocalDate first = LocalDate.now(ZoneId.systemDefault());
        for (JsonElement e : array(seed, "classes")) {
            JsonObject j = e.getAsJsonObject();
            Clazz k = new Clazz();
            k.id = j.get("id").getAsInt();
            k.course = st.courses.get(j.get("course_id").getAsInt());
            LocalDate day = first.plusDays(j.get("day").getAsInt());
            k.from = day.atTime(LocalTime.parse(str(j, "time_from")));
            k.to = day.atTime(LocalTime.parse(str(j, "time_to")));
            k.applyLimit = j.get("apply_limit").getAsInt();
            k.applyNum = j.has("apply_num") ? j.get("apply_num").getAsInt() : 0;
            st.classes.put(k.id, k);
        }
        // the home page slots and their images, where the seed file has none of that code
        JsonObject root = s.seed.root;
        if (!root.has("suggestions")) {
            root.add("suggestions", new JsonObject());
        }
        JsonObject slots = root.getAsJsonObject("suggestions");
        if (seed.has("suggestions")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("suggestions").entrySet()) {
                if (!slots.has(e.getKey())) {
                    slots.add(e.getKey(), e.getValue());
                }
            }
        }
        if (seed.has("files")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
                File f = new File(s.seed.file.getParentFile(), e.getValue().getAsString());
                byte[] bytes = Files.readAllBytes(f.toPath());
                s.store.putFile(e.getKey(), bytes, Qiniu.etag(bytes), "image/png");
            }
        }
        return st;
    }

    static JsonArray array(JsonObject o, String name) {
        return o != null && o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static JsonObject areasOf(State st, int city) {
        JsonObject areas = st.seed.has("areas") ? st.seed.getAsJsonObject("areas") : new JsonObject();
        return areas.has(String.valueOf(city)) ? areas.getAsJsonObject(String.valueOf(city)) : new JsonObject();
    }

    /** The business area {key, name} of the key among the districts (or in a plain list of areas), or null. */
    static JsonObject area(JsonArray list, String key) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (key.equals(str(o, "key")) && !o.has("areas")) {
                return o;
            }
            if (o.has("areas")) {
                JsonObject inner = area(o.getAsJsonArray("areas"), key);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** City, district and business area names of the shop. */
    static List<String> areaNames(State st, Shop shop) {
        List<String> names = new ArrayList<String>();
        for (JsonElement d : array(areasOf(st, shop.cityId), "distinct")) {
            JsonObject district = d.getAsJsonObject();
            if (str(district, "key").equals(shop.districtKey)) {
                names.add(str(district, "name"));
                names.add(str(area(district.getAsJsonArray("areas"), shop.areaKey), "name"));
            }
        }
        return names;
    }

    static boolean hasCourse(State st, int city, int category) {
        for (Course co : st.courses.values()) {
            if (co.shop.cityId == city && co.categoryId == category) {
                return true;
            }
        }
        return false;
    }

    static Shop shop(State st, int id) throws ApiError {
        Shop shop = st.shops.get(id);
        if (shop == null) {
            throw ApiError.shown("门店不存在");
        }
        return shop;
    }

    static Set<Integer> favs(State st, int uid) {
        LinkedHashSet<Integer> set = st.favs.get(uid);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            st.favs.put(uid, set);
        }
        return set;
    }

    /** The caller's position (lat, lng) when both are given and not 0, else null. */
    static double[] location(Call c) {
        double lat = c.doubleParam("lat", 0);
        double lng = c.doubleParam("lng", 0);
        return lat == 0 || lng == 0 ? null : new double[]{lat, lng};
    }

    static double distance(Shop shop, double[] at) {
        double d = Catalogue.distanceKm(at[0], at[1], shop.json.get("lat").getAsDouble(), shop.json.get("lng").getAsDouble());
        return Math.round(d * 1000) / 1000.0;
    }

    /**
     * The classes the parameters ask for, by start time: city_id, shop_id, type (0 = any), category
     * (0 = any), coach_uid, keyword (course, category or shop name), date (yyyy-MM-dd), date_end
     * (yyyy-MM-dd), timespan (HH:mm:ss-HH:mm:ss, the start within it). Without a date: from now on;
     * with one, that whole day; with date_end too, the days from date to date_end.
     */
    static List<Clazz> filter(State st, Call c, boolean byTimespan) {
        int city = c.intParam("city_id", 0);
        int shopId = c.intParam("shop_id", 0);
        int type = c.intParam("type", 0);
        int category = c.intParam("category", 0);
        int coach = c.intParam("coach_uid", 0);
        String keyword = c.param("keyword");
        String date = c.param("date");
        String dateEnd = c.param("date_end");
        String timespan = byTimespan ? c.param("timespan") : null;
        LocalDateTime now = LocalDateTime.now(ZoneId.systemDefault());
        List<Clazz> list = new ArrayList<Clazz>();
        for (Clazz k : st.classes.values()) {
            Course co = k.course;
            if (city != 0 && co.shop.cityId != city || shopId != 0 && co.shop.id != shopId
                    || type != 0 && co.type != type || category != 0 && co.categoryId != category
                    || coach != 0 && co.coachUid != coach) {
                continue;
            }
            if (keyword != null && !keyword.isEmpty() && !co.name.contains(keyword)
                    && !str(co.shop.json, "name").contains(keyword)
                    && !str(st.categories.get(co.categoryId), "name").contains(keyword)) {
                continue;
            }
            if (date != null && !date.isEmpty()) {
                String day = k.from.toLocalDate().toString();
                String last = dateEnd == null || dateEnd.isEmpty() ? date : dateEnd;
                if (day.compareTo(date) < 0 || day.compareTo(last) > 0) {
                    continue;
                }
            } else if (k.to.isBefore(now)) {
                continue;
            }
            if (timespan != null && timespan.contains("-")) {
                String[] span = timespan.split("-");
                LocalTime start = k.from.toLocalTime();
                if (start.isBefore(LocalTime.parse(span[0])) || start.isAfter(LocalTime.parse(span[1]))) {
                    continue;
                }
            }
            list.add(k);
        }
        Collections.sort(list, Comparator.comparing((Clazz k) -> k.from).thenComparing(k -> k.id));
        return list;
    }

    /** page (from 1) of count (default 15) entries. */
    static <T> List<T> page(List<T> all, Call c) {
        int count = c.intParam("count", 15);
        count = count > 0 ? count : 15;
        int from = (Math.max(1, c.intParam("page", 1)) - 1) * count;
        return all.subList(Math.min(all.size(), from), Math.min(all.size(), from + count));
    }

    /** A class as a course row (CourseListEntity.CourseEntity). */
    static Map<String, Object> row(StubServer s, State st, Clazz k, double[] at) {
        Course co = k.course;
        JsonObject j = co.json;
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("course_id", co.id);
        r.put("course_class_id", k.id);
        r.put("name", co.name);
        r.put("shop_id", co.shop.id);
        r.put("shop_name", str(co.shop.json, "name"));
        r.put("address", str(co.shop.json, "address"));
        r.put("lat", str(co.shop.json, "lat"));
        r.put("lng", str(co.shop.json, "lng"));
        r.put("distance", at == null ? 0 : distance(co.shop, at));
        r.put("time_from", TIME.format(k.from));
        r.put("time_to", TIME.format(k.to));
        r.put("price", str(j, "price"));
        r.put("original_price", str(j, "original_price"));
        synchronized (st) {
            r.put("apply_limit", k.applyLimit);
            r.put("apply_num", k.applyNum);
            r.put("apply_left", Math.max(0, k.applyLimit - k.applyNum));
        }
        r.put("type", co.type);
        r.put("is_coach_class", co.type == 2);
        r.put("image", str(j, "image"));
        r.put("score", j.get("score").getAsDouble());
        JsonObject icons = j.has("event_icons") ? j.getAsJsonObject("event_icons") : new JsonObject();
        Map<String, Object> ev = new LinkedHashMap<String, Object>();
        for (String name : new String[]{"song", "jian", "zhe", "cu"}) {
            ev.put(name, icons.has(name) && icons.get(name).getAsInt() == 1);
        }
        r.put("event_icons", ev);
        return r;
    }

    /**
     * A coach's coach_info as the profile shows it (User.CoachInfo): score, intro and tags of the
     * seed's coach; a coach the seed doesn't hold has score 0, no intro and no tags.
     */
    static Map<String, Object> coachInfo(StubServer s, int uid) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("score", "0");
        j.put("intro", "");
        j.put("tags", new JsonArray());
        for (JsonElement e : array(state(s).seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").getAsInt() == uid && o.has("coach_info")) {
                JsonObject info = o.getAsJsonObject("coach_info");
                j.put("score", str(info, "score").isEmpty() ? "0" : str(info, "score"));
                j.put("intro", str(info, "intro"));
                j.put("tags", array(info, "tags"));
            }
        }
        return j;
    }

    /** A user as the trade replies show one (coach, teacher, staff). */
    static Map<String, Object> user(StubServer s, int uid) {
        Store.User u = s.store.user(uid);
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("uid", uid);
        j.put("nickname", u == null ? "" : u.nickname);
        j.put("avatar", u == null ? "" : u.avatar);
        j.put("signature", u == null ? "" : u.signature);
        j.put("is_coach", u == null ? 0 : u.isCoach);
        j.put("is_expert", u == null ? 0 : u.isExpert);
        List<String> tags = new ArrayList<String>();
        if (u != null) {
            for (JsonElement e : array(state(s).seed, "users")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("uid").getAsInt() == uid && o.has("coach_info")) {
                    for (JsonElement t : array(o.getAsJsonObject("coach_info"), "tags")) {
                        tags.add(t.getAsString());
                    }
                }
            }
        }
        j.put("tags", tags);
        return j;
    }
}
