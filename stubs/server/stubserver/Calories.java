package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the food and exercise catalogue, calorie records, daily sums, BMR and the calendar.
 * The catalogue (energy per unit) comes from seed/calorie.json; the records are kept per user in the
 * {@link Store}. A food record burns nothing and brings calory x portions; water (diet type 0) brings 0;
 * an exercise record burns the exercise's calory (kcal per kg per hour) x the user's weight_current x hours.
 * The BMR is computed from the user's body data (Mifflin-St Jeor: sex, age from the birthday, height, weight).
 */
class Calories {

    /** the search types of the meals 1-4 (CalorieLogic.getSearchCalorieType) */
    static final String[] MEALS = {"breakfast", "lunch", "supper", "snacks"};

    /** the longest range records/list/calendar answers (a month page with some days around it) */
    static final int MAX_CALENDAR_DAYS = 62;

    static void register(final StubServer s) throws java.io.IOException {
        final Store store = s.store;
        final JsonObject seed = s.seed.part("calorie");
        final JsonArray foods = seed.has("foods") ? seed.getAsJsonArray("foods") : new JsonArray();
        final JsonArray exercises = seed.has("exercises") ? seed.getAsJsonArray("exercises") : new JsonArray();
        final JsonObject water = seed.has("water") ? seed.getAsJsonObject("water") : new JsonObject();

        // type (breakfast|lunch|supper|snacks), count -> data{foods[]}: the foods common for that meal
        s.route("GET", "search/common_food", c -> {
            String type = c.param("type");
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : foods) {
                JsonObject f = e.getAsJsonObject();
                if (type == null || type.isEmpty() || contains(f.getAsJsonArray("meals"), type)) {
                    list.add(foodJson(f));
                }
            }
            return named("foods", limit(list, c.intParam("count", 0)));
        });

        // q -> data{foods[]}: the foods whose name (or tag) holds q
        s.route("GET", "search/food", c -> {
            String q = c.required("q", "请输入食物名称");
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : foods) {
                JsonObject f = e.getAsJsonObject();
                if (matches(f, q)) {
                    list.add(foodJson(f));
                }
            }
            return named("foods", list);
        });

        // type (sent but not a meal for exercises), count -> data{exercises[]}: the common exercises
        s.route("GET", "search/common_exercise", c -> {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : exercises) {
                JsonObject x = e.getAsJsonObject();
                if (x.has("common") && x.get("common").getAsBoolean()) {
                    list.add(exerciseJson(x));
                }
            }
            return named("exercises", limit(list, c.intParam("count", 0)));
        });

        // q -> data{exercises[]}
        s.route("GET", "search/exercise", c -> {
            String q = c.required("q", "请输入运动名称");
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : exercises) {
                JsonObject x = e.getAsJsonObject();
                if (matches(x, q)) {
                    list.add(exerciseJson(x));
                }
            }
            return named("exercises", list);
        });

        // type (0 water, 1 breakfast, 2 lunch, 3 dinner, 4 snacks), sku_key (type != 0), quantity, date
        s.route("POST", "diet/add", c -> {
            Store.User u = c.requireUser();
            int type = c.intParam("type", -1);
            if (type < 0 || type > 4) {
                throw ApiError.shown("记录类型错误");
            }
            JsonObject sku = water;
            if (type != 0) {
                sku = find(foods, c.required("sku_key", "请选择食物"));
                if (sku == null) {
                    throw ApiError.shown("食物不存在");
                }
            }
            double quantity = c.doubleParam("quantity", 0);
            if (quantity <= 0) {
                throw ApiError.shown("请选择数量");
            }
            Store.CalorieRecord r = new Store.CalorieRecord();
            r.uid = u.uid;
            r.type = type;
            r.key = sku.get("key").getAsString();
            r.quantity = quantity;
            r.calory = sku.get("calory").getAsDouble() * quantity;
            r.date = day(c);
            store.addCalorieRecord(r);
            return null;
        });

        // exercise_key, time (seconds), date
        s.route("POST", "exercise/add", c -> {
            Store.User u = c.requireUser();
            JsonObject x = find(exercises, c.required("exercise_key", "请选择运动"));
            if (x == null) {
                throw ApiError.shown("运动不存在");
            }
            int time = c.intParam("time", 0);
            if (time <= 0) {
                throw ApiError.shown("请选择运动时长");
            }
            double weight;
            synchronized (store) {
                weight = u.weightCurrent;
            }
            if (weight <= 0) {
                throw ApiError.shown("请先完善您的体重");
            }
            Store.CalorieRecord r = new Store.CalorieRecord();
            r.uid = u.uid;
            r.exercise = true;
            r.key = x.get("key").getAsString();
            r.time = time;
            r.weight = weight;
            r.calory = x.get("calory").getAsDouble() * weight * time / 3600.0;
            r.date = day(c);
            store.addCalorieRecord(r);
            return null;
        });

        // id -> the caller's diet / exercise record is removed
        s.route("POST", "diet/delete", c -> delete(c, store, false));
        s.route("POST", "exercise/delete", c -> delete(c, store, true));

        // date -> data{income, consume, bmr, record_list[]}
        s.route("GET", "records/daily/summary", c -> {
            Store.User u = c.requireUser();
            String date = day(c);
            double income = 0;
            double consume = 0;
            List<Object> list = new ArrayList<Object>();
            for (Store.CalorieRecord r : store.calorieRecords(u.uid, date, date)) {
                if (r.exercise) {
                    consume += r.calory;
                } else {
                    income += r.calory;
                }
                list.add(recordJson(r, r.exercise ? find(exercises, r.key) : r.type == 0 ? water : find(foods, r.key),
                        exercises));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("income", income);
            data.put("consume", consume);
            data.put("bmr", bmr(store, u));
            data.put("record_list", list);
            return data;
        });

        // start_date, end_date -> data[] {date, has_record, diet_calory, exercise_calory}, one a day
        s.route("GET", "records/list/calendar", c -> {
            Store.User u = c.requireUser();
            LocalDate from = Accounts.date(c.required("start_date", "缺少开始日期"));
            LocalDate to = Accounts.date(c.required("end_date", "缺少结束日期"));
            if (to.isBefore(from) || from.plusDays(MAX_CALENDAR_DAYS).isBefore(to)) {
                throw ApiError.shown("日期范围不正确");
            }
            Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
            for (Store.CalorieRecord r : store.calorieRecords(u.uid, from.toString(), to.toString())) {
                double[] sum = sums.get(r.date);
                if (sum == null) {
                    sum = new double[2];
                    sums.put(r.date, sum);
                }
                sum[r.exercise ? 1 : 0] += r.calory;
            }
            List<Object> days = new ArrayList<Object>();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                double[] sum = sums.get(d.toString());
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("date", d.toString());
                j.put("has_record", sum != null);
                j.put("diet_calory", sum == null ? 0d : sum[0]);
                j.put("exercise_calory", sum == null ? 0d : sum[1]);
                days.add(j);
            }
            return days;
        });
    }

    static Object delete(Call c, Store store, boolean exercise) throws ApiError {
        Store.User u = c.requireUser();
        int id = c.intParam("id", 0);
        if (!store.removeCalorieRecord(u.uid, id, exercise)) {
            throw ApiError.shown("记录不存在");
        }
        return null;
    }

    /** The record's day: the date parameter (today without one), never after today. */
    static String day(Call c) throws ApiError {
        String text = c.param("date");
        LocalDate date = text == null || text.isEmpty() ? LocalDate.now() : Accounts.date(text);
        if (date.isAfter(LocalDate.now())) {
            throw ApiError.shown("不能记录未来的日期");
        }
        return date.toString();
    }

    /**
     * Basal metabolic rate (kcal a day), Mifflin-St Jeor: 10 x kg + 6.25 x cm - 5 x age + 5 (men) or - 161
     * (women); 0 until height, weight and birthday are set.
     */
    static double bmr(Store store, Store.User u) {
        double weight;
        double height;
        int sex;
        String birthday;
        synchronized (store) {
            weight = u.weightCurrent;
            height = u.height;
            sex = u.sex;
            birthday = u.birthday;
        }
        int age;
        try {
            age = Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return 0;
        }
        if (weight <= 0 || height <= 0 || age <= 0) {
            return 0;
        }
        return 10 * weight + 6.25 * height - 5 * age + (sex == 2 ? -161 : 5);
    }

    static Map<String, Object> recordJson(Store.CalorieRecord r, JsonObject item, JsonArray exercises) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", r.id);
        j.put("type", r.type);
        j.put("model", r.exercise ? "exercise" : "food_sku");
        j.put("calory", r.calory);
        j.put("time", r.time);
        j.put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.createdAt)));
        String name = item == null ? r.key : item.get("name").getAsString();
        if (r.exercise) {
            Map<String, Object> x = new LinkedHashMap<String, Object>();
            x.put("name", name);
            x.put("id", indexOf(exercises, r.key) + 1);
            j.put("exercise", x);
        } else {
            j.put("sku_key", r.key);
            j.put("quantity", r.quantity);
            Map<String, Object> sku = new LinkedHashMap<String, Object>();
            sku.put("unit", item == null ? "" : item.get("unit").getAsString());
            sku.put("quantity", item == null ? 0d : item.get("quantity").getAsDouble());
            sku.put("sku_key", r.key);
            sku.put("name", name);
            j.put("food_sku", sku);
        }
        return j;
    }

    /** A food as ResponseFoodCalorieEntity.CalorieEntity reads it. */
    static Map<String, Object> foodJson(JsonObject f) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("key", f.get("key").getAsString());
        j.put("name", f.get("name").getAsString());
        j.put("calory", f.get("calory").getAsDouble());
        j.put("quantity", f.get("quantity").getAsDouble());
        j.put("unit", f.get("unit").getAsString());
        j.put("tag_name", f.has("tag_name") ? f.get("tag_name").getAsString() : "");
        j.put("add_quantity", 1);
        return j;
    }

    static Map<String, Object> exerciseJson(JsonObject x) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("key", x.get("key").getAsString());
        j.put("name", x.get("name").getAsString());
        j.put("calory", x.get("calory").getAsDouble());
        j.put("add_quantity", 1);
        return j;
    }

    static Map<String, Object> named(String name, List<Object> list) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put(name, list);
        return data;
    }

    static List<Object> limit(List<Object> list, int count) {
        return count > 0 && list.size() > count ? list.subList(0, count) : list;
    }

    static boolean matches(JsonObject item, String q) {
        String needle = q.toLowerCase();
        return item.get("name").getAsString().toLowerCase().contains(needle)
                || (item.has("tag_name") && item.get("tag_name").getAsString().toLowerCase().contains(needle));
    }

    static JsonObject find(JsonArray items, String key) {
        int i = indexOf(items, key);
        return i < 0 ? null : items.get(i).getAsJsonObject();
    }

    static int indexOf(JsonArray items, String key) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("key").getAsString().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
