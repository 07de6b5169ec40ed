/*
 * Keeps each server's bookings, wallets, coupons, red envelopes, logs and reviews in memory, in a
 * State found through a WeakHashMap keyed by the StubServer, and register() adds the routes that
 * use it. Courses, classes, shops and users are read from the market and booking seeds through
 * Catalog. Class times are seed day offsets from the server's start day. Every route locks that
 * State while it reads or changes it, and orders, coupons, logs, reviews and envelopes all draw
 * their ids from one counter. A booking goes from price() (offer, then coupon, then balance, in
 * that order) through bookable() to create. Create holds the coupon and the balance on the order,
 * paid() marks it paid and may grant a red envelope, and refund() returns the balance and frees
 * the order's coupons.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of bookings and payment, appointments, reviews, wallet, coupons, promotions.
 * Courses, classes and shops come from seed/market.json; cash cards, promotion codes, offers and
 * coupon templates from seed/booking.json. Balances, VIP time, coupons, red envelopes, orders and
 * reviews are kept here; every price, discount and balance change is computed from them.
 */
public class Booking {

    /** the zone of the class times, as Market reads them */
    static final ZoneId ZONE = ZoneId.systemDefault();

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** order states */
    static final int UNPAID = 0, PAID = 1, CANCELLED = 2;

    /** balance log types */
    static final int LOG_RECHARGE = 1, LOG_PAY = 2, LOG_REFUND = 3;

    static class Coupon {
        int id;
        int uid;
        String name;
        String useLimits;
        double price;
        double minAmount;
        long validFrom;
        long validTo;
        /** the order that uses it (0: unused) */
        int usedBy;
    }

    static class Envelope {
        int id;
        int uid;
        double amount;
        int parts;
        int remains;
        long created;
        long updated;
        long validTo;
        boolean shared;
    }

    static class Log {
        int id;
        int uid;
        int type;
        String typeTxt;
        double amount;
        long time;
        int targetId;
    }

    /** one booking: the appointment and its order (same id) */
    static class Order {
        int id;
        int uid;
        int classId;
        int courseId;
        int quantity;
        int type;
        double price;
        double total;
        double eventDiscount;
        double couponAmount;
        double fund;
        double pay;
        int couponId;
        int eventId;
        String payMethod = "";
        int status;
        boolean appointCancelled;
        boolean checkin;
        int number;
        String code;
        long created;
        Review review;
    }

    static class Review {
        int id;
        int uid;
        Order order;
        int score;
        String content;
        long time;
    }

    static class Wallet {
        double spare;
        long vipUntil;
    }

    /** The state of one server. */
    static class State {
        int nextId = 1;
        final Map<Integer, Wallet> wallets = new LinkedHashMap<Integer, Wallet>();
        final List<Log> logs = new ArrayList<Log>();
        final List<Coupon> coupons = new ArrayList<Coupon>();
        final List<Envelope> envelopes = new ArrayList<Envelope>();
        final List<Order> orders = new ArrayList<Order>();
        final List<Review> reviews = new ArrayList<Review>();
        final Set<String> usedCards = new HashSet<String>();
        /** "uid:code" */
        final Set<String> usedCodes = new HashSet<String>();
        /** uids that redeemed an invite code */
        final Set<Integer> invited = new HashSet<Integer>();

        Wallet wallet(int uid) {
            Wallet w = wallets.get(uid);
            if (w == null) {
                w = new Wallet();
                wallets.put(uid, w);
            }
            return w;
        }
    }

    private static final Map<StubServer, State> STATES = new WeakHashMap<StubServer, State>();

    static State state(StubServer s) {
        synchronized (STATES) {
            State st = STATES.get(s);
            if (st == null) {
                st = new State();
                STATES.put(s, st);
            }
            return st;
        }
    }

    /** Places of a class taken by bookings made on this server (unpaid or paid, not cancelled). */
    public static int booked(StubServer s, int classId) {
        State st = state(s);
        synchronized (st) {
            int n = 0;
            for (Order o : st.orders) {
                if (o.classId == classId && active(o)) {
                    n += o.quantity;
                }
            }
            return n;
        }
    }

    /**
     * The payment provider's notice that the order was paid (what WeChat Pay / Alipay tell the
     * server after a paid answer; a test calls it with the stand-in set to paid). False when there
     * is no such unpaid order.
     */
    public static boolean payNotify(StubServer s, int orderId) {
        // Takes a bare order id with no signature or amount check, unlike the WeChat Pay and
        // Alipay payment notices, which carry a signed payload that the server verifies before it
        // marks an order paid.
        State st = state(s);
        synchronized (st) {
            Order o = order(st, orderId);
            if (o == null || o.status != UNPAID) {
                return false;
            }
            paid(s, st, o);
            return true;
        }
    }

    /** The shop's desk checks the appointment in (scans its code): the class counts as attended. */
    public static boolean checkIn(StubServer s, int appointId) {
        State st = state(s);
        synchronized (st) {
            Order o = order(st, appointId);
            if (o == null || o.status != PAID || o.appointCancelled) {
                return false;
            }
            o.checkin = true;
            return true;
        }
    }

    /** The balance of a user (yuan). */
    public static double balance(StubServer s, int uid) {
        State st = state(s);
        synchronized (st) {
            return st.wallet(uid).spare;
        }
    }

    /** The last order (= appointment) id of the user, 0 when none. */
    public static int lastOrder(StubServer s, int uid) {
        State st = state(s);
        synchronized (st) {
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                if (st.orders.get(i).uid == uid) {
                    return st.orders.get(i).id;
                }
            }
            return 0;
        }
    }

    /** The state of an order: 0 unpaid, 1 paid, 2 cancelled unpaid, 3 appointment cancelled after paying; -1 no such order. */
    public static int orderStatus(StubServer s, int orderId) {
        State st = state(s);
        synchronized (st) {
            Order o = order(st, orderId);
            return o == null ? -1 : o.status == CANCELLED ? 2 : o.appointCancelled ? 3 : o.status;
        }
    }

    /** The score of the appointment's review, 0 when it has none. */
    public static int reviewScore(StubServer s, int appointId) {
        State st = state(s);
        synchronized (st) {
            Order o = order(st, appointId);
            return o == null || o.review == null ? 0 : o.review.score;
        }
    }

    /** Whether the user has shared a red envelope. */
    public static boolean envelopeShared(StubServer s, int uid) {
        State st = state(s);
        synchronized (st) {
            for (Envelope e : st.envelopes) {
                if (e.uid == uid && e.shared) {
                    return true;
                }
            }
            return false;
        }
    }

    static void register(final StubServer s) throws java.io.IOException {
        final JsonObject market = s.seed.part("market");
        final JsonObject seed = s.seed.part("booking");
        final State st = state(s);
        final LocalDate startDay = LocalDate.now(ZONE);
        final Catalog cat = new Catalog(market, seed, startDay);
        if (seed.has("envelope")) {
            synchronized (ENVELOPE) {
                ENVELOPE.put(s, seed.getAsJsonObject("envelope"));
            }
        }

        // ---- wallet ----

        // data{spare_money, vip_until, envelope_count, coupon_count}
        s.route("GET", "user/balance", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Wallet w = st.wallet(u.uid);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("spare_money", money(w.spare));
                data.put("vip_until", w.vipUntil > Store.now() ? time(w.vipUntil) : "");
                int envelopes = 0;
                for (Envelope e : st.envelopes) {
                    if (e.uid == u.uid && !e.shared && e.validTo > Store.now()) {
                        envelopes++;
                    }
                }
                int coupons = 0;
                for (Coupon cp : st.coupons) {
                    if (cp.uid == u.uid && couponStatus(cp) == 1) {
                        coupons++;
                    }
                }
                data.put("envelope_count", envelopes);
                data.put("coupon_count", coupons);
                return data;
            }
        });

        // password (the card secret) -> data{amount, spare_money, vip_until}
        s.route("POST", "trade/cashcard/use", c -> {
            Store.User u = c.requireUser();
            String password = c.required("password", "请输入充值卡密码");
            JsonObject card = null;
            for (JsonElement e : arr(seed, "cashcards")) {
                if (e.getAsJsonObject().get("password").getAsString().equalsIgnoreCase(password)) {
                    card = e.getAsJsonObject();
                }
            }
            if (card == null) {
                throw ApiError.shown("充值卡密码错误");
            }
            synchronized (st) {
                String key = card.get("password").getAsString();
                if (!st.usedCards.add(key)) {
                    throw ApiError.shown("该充值卡已被使用");
                }
                Wallet w = st.wallet(u.uid);
                double amount = num(card, "amount");
                int vipDays = (int) num(card, "vip_days");
                if (vipDays > 0) {
                    w.vipUntil = Math.max(w.vipUntil, Store.now()) + vipDays * 86400000L;
                }
                Log log = null;
                if (amount > 0) {
                    w.spare = round(w.spare + amount);
                    log = log(st, u.uid, LOG_RECHARGE, "充值卡充值", amount, 0);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("amount", money(amount));
                data.put("spare_money", money(w.spare));
                data.put("vip_until", w.vipUntil > Store.now() ? time(w.vipUntil) : "");
                data.put("log_id", log == null ? 0 : log.id);
                return data;
            }
        });

        // count, cursor (the last log id seen) -> data{spare_money, logs{count, data[{id, type, type_txt, amount, created_time, target_id}]}}
        s.route("GET", "trade/cashcard/logs", c -> {
            Store.User u = c.requireUser();
            int count = c.intParam("count", 20);
            int cursor = c.intParam("cursor", 0);
            synchronized (st) {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                int total = 0;
                for (int i = st.logs.size() - 1; i >= 0; i--) {
                    Log l = st.logs.get(i);
                    if (l.uid != u.uid) {
                        continue;
                    }
                    total++;
                    if ((cursor > 0 && l.id >= cursor) || (count > 0 && rows.size() >= count)) {
                        continue;
                    }
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("id", l.id);
                    row.put("type", l.type);
                    row.put("type_txt", l.typeTxt);
                    row.put("amount", money(l.amount));
                    row.put("created_time", time(l.time));
                    row.put("target_id", l.targetId);
                    rows.add(row);
                }
                Map<String, Object> logs = new LinkedHashMap<String, Object>();
                logs.put("count", total);
                logs.put("data", rows);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("spare_money", money(st.wallet(u.uid).spare));
                data.put("logs", logs);
                return data;
            }
        });

        // ---- coupons and red envelopes ----

        // data[] {id, name, use_limits, status (1 valid, 0 used, -1 expired), valid_from, valid_to, price, min_amount, ...}
        s.route("GET", "trade/coupon/list", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (int i = st.coupons.size() - 1; i >= 0; i--) {
                    Coupon cp = st.coupons.get(i);
                    if (cp.uid != u.uid) {
                        continue;
                    }
                    Map<String, Object> j = new LinkedHashMap<String, Object>();
                    j.put("id", cp.id);
                    j.put("name", cp.name);
                    j.put("use_limits", cp.useLimits);
                    j.put("status", couponStatus(cp));
                    j.put("valid_from", time(cp.validFrom));
                    j.put("valid_to", time(cp.validTo));
                    j.put("price", cp.price);
                    j.put("min_amount", (int) cp.minAmount);
                    j.put("shop_id", 0);
                    j.put("city_id", 0);
                    j.put("class_category_id", 0);
                    j.put("class_type", 0);
                    j.put("sharelink", "");
                    out.add(j);
                }
                return out;
            }
        });

        // the first red envelope the user can still share -> data{id, amount, remains, sharelink, valid_to, created_time, updated_time}
        s.route("GET", "trade/envelope/get", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                for (Envelope e : st.envelopes) {
                    if (e.uid == u.uid && !e.shared && e.validTo > Store.now()) {
                        return envelopeJson(cat, e);
                    }
                }
            }
            throw ApiError.shown("暂无可发的红包");
        });

        // the envelopes the user has shared, newest first
        s.route("GET", "trade/envelope/shared", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (int i = st.envelopes.size() - 1; i >= 0; i--) {
                    Envelope e = st.envelopes.get(i);
                    if (e.uid == u.uid && e.shared) {
                        out.add(envelopeJson(cat, e));
                    }
                }
                return out;
            }
        });

        // id -> the envelope counts as shared (its link is out)
        s.route("POST", "trade/envelope/share", c -> {
            Store.User u = c.requireUser();
            int id = c.intParam("id", 0);
            synchronized (st) {
                for (Envelope e : st.envelopes) {
                    if (e.id == id && e.uid == u.uid) {
                        if (e.validTo <= Store.now()) {
                            throw ApiError.shown("红包已过期");
                        }
                        e.shared = true;
                        e.updated = Store.now();
                        return envelopeJson(cat, e);
                    }
                }
            }
            throw ApiError.shown("红包不存在");
        });

        // ---- promotion ----

        // data{code, title, text_short, text_full, text_sms, sharelink, avatar, nickname}
        s.route("GET", "user/invite", c -> {
            Store.User u = c.requireUser();
            JsonObject invite = seed.getAsJsonObject("invite");
            String code = inviteCode(seed, u.uid);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("code", code);
            data.put("title", invite.get("title").getAsString());
            data.put("text_short", invite.get("text_short").getAsString());
            data.put("text_full", invite.get("text_full").getAsString());
            data.put("text_sms", String.format(invite.get("text_sms").getAsString(), code));
            data.put("sharelink", cat.shareHost + "wap/invite?code=" + code);
            data.put("avatar", u.avatar);
            data.put("nickname", u.nickname);
            return data;
        });

        // code (a promotion code, or another user's invite code) -> a coupon; msg says what was got
        s.route("POST", "trade/promotion/conversion", c -> {
            Store.User u = c.requireUser();
            String code = c.required("code", "请输入优惠码").toUpperCase();
            JsonObject template = null;
            for (JsonElement e : arr(seed, "promotion_codes")) {
                if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                    template = e.getAsJsonObject().getAsJsonObject("coupon");
                }
            }
            boolean invite = false;
            if (template == null) {
                String prefix = seed.getAsJsonObject("invite").get("code_prefix").getAsString();
                if (code.startsWith(prefix)) {
                    int inviter = 0;
                    try {
                        inviter = Integer.parseInt(code.substring(prefix.length()));
                    } catch (NumberFormatException e) {
                        // not an invite code
                    }
                    if (inviter == u.uid) {
                        throw ApiError.shown("不能使用自己的邀请码");
                    }
                    if (s.store.user(inviter) != null) {
                        template = seed.getAsJsonObject("invite").getAsJsonObject("coupon");
                        invite = true;
                    }
                }
            }
            if (template == null) {
                throw ApiError.shown("优惠码无效");
            }
            synchronized (st) {
                if (invite ? st.invited.contains(u.uid) : st.usedCodes.contains(u.uid + ":" + code)) {
                    throw ApiError.shown(invite ? "您已使用过邀请码" : "您已兑换过该优惠码");
                }
                if (invite) {
                    st.invited.add(u.uid);
                } else {
                    st.usedCodes.add(u.uid + ":" + code);
                }
                Coupon cp = grant(st, u.uid, template);
                throw new ApiError(200, "兑换成功，获得" + money(cp.price) + "元红包");
            }
        });

        // ---- courses: detail, precheck, order, payment, cancel ----

        // id (class), lat, lng -> CourseDetailEntity data
        s.route("GET", "trade/class/detail", c -> {
            JsonObject cls = cat.cls(c.intParam("id", 0));
            Store.User u = c.user();
            synchronized (st) {
                return classDetail(s, st, cat, cls, u, c);
            }
        });

        // course_id, class_id, quantity, coupon_id (-1 off, 0 best), use_spare_money (-1 off), event_id (-1 off, 0 the course's)
        s.route("POST", "trade/appoint/precheck", c -> {
            Store.User u = c.requireUser();
            JsonObject cls = cat.cls(c.intParam("class_id", 0));
            synchronized (st) {
                Price p = price(st, cat, cls, u, c, true);
                bookable(s, st, cat, cls, u, p.quantity);
                return precheckJson(st, cat, cls, u, p);
            }
        });

        // course_id, class_id, type (1 VIP free), source, quantity, event_id, coupon_id, pay_method, comment, use_spare_money
        //     -> data{id, order_id, status (0 unpaid, 1 booked), order_info}
        s.route("POST", "trade/appoint/create", c -> {
            Store.User u = c.requireUser();
            JsonObject cls = cat.cls(c.intParam("class_id", 0));
            synchronized (st) {
                Price p = price(st, cat, cls, u, c, false);
                bookable(s, st, cat, cls, u, p.quantity);
                int type = c.intParam("type", 2);
                if (type == 1 && !p.asVip) {
                    throw ApiError.shown(p.vip ? "该课程不支持会员免费预约" : "您还不是会员");
                }
                String payMethod = c.param("pay_method") == null ? "" : c.param("pay_method");
                if (p.needPay > 0 && !"weixin".equals(payMethod) && !"alipay".equals(payMethod)) {
                    throw ApiError.shown("请选择支付方式");
                }
                Order o = new Order();
                o.id = st.nextId++;
                o.uid = u.uid;
                o.classId = cls.get("id").getAsInt();
                o.courseId = cls.get("course_id").getAsInt();
                o.quantity = p.quantity;
                o.type = type;
                o.price = p.price;
                o.total = p.total;
                o.eventDiscount = p.eventDiscount;
                o.couponAmount = p.couponDiscount;
                o.fund = p.fund;
                o.pay = p.needPay;
                o.couponId = p.coupon == null ? 0 : p.coupon.id;
                o.eventId = p.event == null || p.eventDiscount == 0 ? 0 : p.event.get("id").getAsInt();
                o.payMethod = p.needPay > 0 ? payMethod : (p.fund > 0 ? "balance" : "");
                o.created = Store.now();
                o.number = cat.seedBooked(cls) + booked(s, o.classId) + 1;
                o.code = "YY" + LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyMMddHHmmss"))
                        + String.format("%03d", o.id % 1000);
                // the coupon and the balance are held by the order until it is paid or cancelled
                if (p.coupon != null) {
                    p.coupon.usedBy = o.id;
                }
                if (p.fund > 0) {
                    Wallet w = st.wallet(u.uid);
                    w.spare = round(w.spare - p.fund);
                    log(st, u.uid, LOG_PAY, "约课支付", -p.fund, o.id);
                }
                st.orders.add(o);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("id", o.id);
                data.put("order_id", o.id);
                if (p.needPay > 0) {
                    o.status = UNPAID;
                    data.put("order_info", orderInfo(s, cat, o, payMethod));
                } else {
                    paid(s, st, o);
                }
                data.put("status", o.status);
                return data;
            }
        });

        // the unpaid order is cancelled: its coupon and balance go back
        s.route("POST", "trade/order/cancel/{id}", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Order o = own(st, c.pathInt("id"), u);
                if (o.status == PAID) {
                    throw ApiError.shown("订单已支付，请取消预约");
                }
                if (o.status == UNPAID) {
                    o.status = CANCELLED;
                    o.appointCancelled = true;
                    refund(st, o, o.fund);
                }
                return null;
            }
        });

        // id (appointment) -> cancelled before the class starts: what was paid goes to the balance
        s.route("POST", "trade/appoint/cancel", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Order o = own(st, c.intParam("id", 0), u);
                if (o.appointCancelled || o.status == CANCELLED) {
                    throw ApiError.shown("预约已取消");
                }
                if (o.status != PAID) {
                    throw ApiError.shown("订单未支付");
                }
                if (!cancellable(cat, o)) {
                    throw ApiError.shown("课程已开始，无法取消");
                }
                o.appointCancelled = true;
                refund(st, o, round(o.fund + o.pay));
                return null;
            }
        });

        // ---- my appointments ----

        // status active|inactive, page, count, lat, lng -> data[] appointments
        s.route("GET", "trade/appoint/query", c -> {
            Store.User u = c.requireUser();
            boolean active = !"inactive".equals(c.param("status"));
            int count = Math.max(1, c.intParam("count", 20));
            int page = Math.max(1, c.intParam("page", 1));
            synchronized (st) {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (int i = st.orders.size() - 1; i >= 0; i--) {
                    Order o = st.orders.get(i);
                    if (o.uid != u.uid || o.status == UNPAID) {
                        continue;
                    }
                    boolean isActive = useStatus(cat, o) == 1;
                    if (isActive == active) {
                        rows.add(appointRow(st, cat, o, c));
                    }
                }
                int from = Math.min(rows.size(), (page - 1) * count);
                return rows.subList(from, Math.min(rows.size(), from + count));
            }
        });

        // id, lat, lng -> AppointDetailResponseEntity data
        s.route("GET", "trade/appoint/detail", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Order o = own(st, c.intParam("id", 0), u);
                return appointDetail(s, st, cat, o, c);
            }
        });

        // id (appointment) -> OrderInfoEntity data
        s.route("GET", "trade/appoint/payment", c -> {
            Store.User u = c.requireUser();
            synchronized (st) {
                Order o = own(st, c.intParam("id", 0), u);
                JsonObject cls = cat.find("classes", o.classId);
                JsonObject course = cat.course(o.courseId);
                JsonObject shop = cat.shop(course.get("shop_id").getAsInt());
                Map<String, Object> j = new LinkedHashMap<String, Object>();
                j.put("id", o.id);
                j.put("status", o.status);
                j.put("type", o.type);
                j.put("pay_amount", money(o.pay));
                j.put("use_status", useStatus(cat, o));
                j.put("price", money(o.price));
                j.put("coupon_amount", money(o.couponAmount));
                j.put("fund_amount", money(o.fund));
                j.put("total_amount", money(o.total));
                j.put("event_discount_amount", money(o.eventDiscount));
                j.put("original_price", money(num(course, "original_price")));
                j.put("course_name", course.get("name").getAsString());
                j.put("course_id", o.courseId);
                j.put("shop_name", shop.get("name").getAsString());
                j.put("address", shop.get("address").getAsString());
                j.put("quantity", o.quantity);
                j.put("appoint_time", time(o.created));
                j.put("appointment_number", o.number);
                j.put("appointment_code", o.code);
                j.put("is_checkin", o.checkin ? 1 : 0);
                j.put("class_start", (int) (cat.start(cls) / 1000));
                j.put("class_end", (int) (cat.end(cls) / 1000));
                j.put("pay_method", o.payMethod);
                j.put("created_time", time(o.created));
                j.put("time_from", time(cat.start(cls)));
                j.put("time_to", time(cat.end(cls)));
                j.put("event_icons", cat.eventIcons(course));
                j.put("is_coach_class", course.get("type").getAsInt() == 2);
                return j;
            }
        });

        // ---- reviews ----

        // data{texts[{text}]}
        s.route("GET", "trade/dianping/common_text", c -> {
            List<Map<String, Object>> texts = new ArrayList<Map<String, Object>>();
            for (JsonElement e : arr(seed, "common_texts")) {
                Map<String, Object> t = new LinkedHashMap<String, Object>();
                t.put("text", e.getAsString());
                texts.add(t);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("texts", texts);
            return data;
        });

        // score (1-5), appoint_id, content -> the review is kept; it earns the review coupon
        s.route("POST", "trade/dianping/review", c -> {
            Store.User u = c.requireUser();
            int score = c.intParam("score", 0);
            if (score < 1 || score > 5) {
                throw ApiError.shown("请选择评分");
            }
            String content = c.param("content") == null ? "" : c.param("content");
            synchronized (st) {
                Order o = own(st, c.intParam("appoint_id", 0), u);
                if (o.review != null) {
                    throw ApiError.shown("您已评价过该预约");
                }
                if (commentStatus(cat, o) != 1) {
                    throw ApiError.shown("上课后才能评价");
                }
                Review r = new Review();
                r.id = st.nextId++;
                r.uid = u.uid;
                r.order = o;
                r.score = score;
                r.content = content;
                r.time = Store.now();
                o.review = r;
                st.reviews.add(r);
                if (seed.has("review_coupon")) {
                    grant(st, u.uid, seed.getAsJsonObject("review_coupon"));
                }
                return null;
            }
        });

        // shop_id, category_id, course_ids | coach_uid; page, count -> data{count, data[]}
        s.route("GET", "trade/dianping/query", c -> {
            int count = Math.max(1, c.intParam("count", 20));
            int page = Math.max(1, c.intParam("page", 1));
            synchronized (st) {
                List<Review> found = reviews(st, cat, c);
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (int i = (page - 1) * count; i < found.size() && rows.size() < count; i++) {
                    Review r = found.get(i);
                    Store.User w = s.store.user(r.uid);
                    Map<String, Object> j = new LinkedHashMap<String, Object>();
                    j.put("id", r.id);
                    j.put("uid", String.valueOf(r.uid));
                    j.put("nickname", w == null ? "" : w.nickname);
                    j.put("avatar", w == null ? "" : w.avatar);
                    j.put("is_coach", w == null ? 0 : w.isCoach);
                    j.put("is_expert", w == null ? 0 : w.isExpert);
                    j.put("star", (double) r.score);
                    j.put("score", (double) r.score);
                    j.put("content", r.content);
                    j.put("created_time", time(r.time));
                    rows.add(j);
                }
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("count", String.valueOf(found.size()));
                data.put("data", rows);
                return data;
            }
        });
    }

    // ---- prices ----

    /** A computed price of a booking. */
    static class Price {
        int quantity;
        double price;
        double total;
        boolean vip;
        boolean vipFree;
        boolean asVip;
        JsonObject event;
        double eventDiscount;
        Coupon coupon;
        double couponDiscount;
        double fund;
        double needPay;
    }

    /**
     * The price of the class for the user. The precheck's switches: coupon_id / event_id -1 off,
     * 0 (or absent) the best one; use_spare_money -1 off, absent on. The order's: coupon_id and
     * event_id used when given (&gt; 0), use_spare_money used when given (up to its value).
     */
    static Price price(State st, Catalog cat, JsonObject cls, Store.User u, Call c, boolean precheck) throws ApiError {
        JsonObject course = cat.course(cls.get("course_id").getAsInt());
        if (c.has("course_id") && c.intParam("course_id", 0) != course.get("id").getAsInt()) {
            throw ApiError.shown("课程信息不匹配");
        }
        Price p = new Price();
        p.quantity = Math.max(1, c.intParam("quantity", 1));
        p.price = num(course, "price");
        p.total = round(p.price * p.quantity);
        Wallet w = st.wallet(u.uid);
        p.vip = w.vipUntil > Store.now();
        p.vipFree = cat.vipFree(course);
        // a VIP books one place of a VIP-free course for nothing (the order: as type 1)
        p.asVip = p.vip && p.vipFree && p.quantity == 1;
        if (!precheck && p.asVip && c.intParam("type", 2) == 1) {
            p.fund = 0;
            p.needPay = 0;
            return p;
        }
        double rest = p.total;
        // offer
        p.event = cat.event(course);
        int eventId = c.intParam("event_id", 0);
        boolean useEvent = precheck ? eventId >= 0 : p.event != null && eventId == p.event.get("id").getAsInt();
        if (p.event != null && useEvent) {
            if (p.event.has("minus")) {
                p.eventDiscount = Math.min(rest, round(num(p.event, "minus") * p.quantity));
            } else if (p.event.has("rate")) {
                p.eventDiscount = round(rest - rest * num(p.event, "rate"));
            }
            rest = round(rest - p.eventDiscount);
        }
        // coupon
        int couponId = c.intParam("coupon_id", 0);
        if (couponId > 0) {
            Coupon cp = null;
            for (Coupon x : st.coupons) {
                if (x.id == couponId && x.uid == u.uid) {
                    cp = x;
                }
            }
            if (cp == null || couponStatus(cp) != 1 || cp.minAmount > rest) {
                throw ApiError.shown("红包不可用");
            }
            p.coupon = cp;
        } else if (precheck) {
            for (Coupon x : st.coupons) {
                if (x.uid == u.uid && couponStatus(x) == 1 && x.minAmount <= rest
                        && (p.coupon == null || x.price > p.coupon.price)) {
                    p.coupon = x;
                }
            }
        }
        if (p.coupon != null && couponId >= 0) {
            p.couponDiscount = Math.min(rest, p.coupon.price);
            rest = round(rest - p.couponDiscount);
        }
        // balance
        double useSpare = precheck && !c.has("use_spare_money") ? w.spare : c.doubleParam("use_spare_money", -1);
        if (useSpare >= 0) {
            p.fund = round(Math.min(rest, Math.min(useSpare, w.spare)));
            rest = round(rest - p.fund);
        }
        p.needPay = rest;
        return p;
    }

    static Map<String, Object> precheckJson(State st, Catalog cat, JsonObject cls, Store.User u, Price p) {
        JsonObject course = cat.course(cls.get("course_id").getAsInt());
        Wallet w = st.wallet(u.uid);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("type", course.get("type").getAsInt());
        d.put("can_appoint", true);
        d.put("isvip", p.vip);
        d.put("vip_to", p.vip ? time(w.vipUntil) : "");
        d.put("appoint_as_vip", p.asVip);
        d.put("spare_money", money(w.spare));
        d.put("use_spare_money", money(p.fund));
        d.put("need_pay", money(p.needPay));
        d.put("total_price", money(p.total));
        d.put("price", money(p.price));
        d.put("original_price", money(num(course, "original_price")));
        if (p.coupon != null) {
            Map<String, Object> cp = new LinkedHashMap<String, Object>();
            cp.put("id", p.coupon.id);
            cp.put("price", money(p.coupon.price));
            d.put("coupon", cp);
        }
        d.put("coupon_discount", money(p.couponDiscount));
        if (p.event != null) {
            d.put("event", eventJson(p.event));
        }
        d.put("event_discount", money(p.eventDiscount));
        int n = 0;
        for (Order o : st.orders) {
            if (o.uid == u.uid && o.classId == cls.get("id").getAsInt() && active(o)) {
                n++;
            }
        }
        d.put("count_appoints", n);
        return d;
    }

    /** Refuses a booking the class can't take. */
    static void bookable(StubServer s, State st, Catalog cat, JsonObject cls, Store.User u, int quantity) throws ApiError {
        if (cat.start(cls) <= Store.now()) {
            throw ApiError.shown("课程已开始，无法预约");
        }
        if (cat.left(s, cls) < quantity) {
            throw ApiError.shown("名额已满");
        }
        for (Order o : st.orders) {
            if (o.uid == u.uid && o.classId == cls.get("id").getAsInt() && o.status == PAID && !o.appointCancelled) {
                throw ApiError.shown("您已预约过该课程");
            }
        }
    }

    static void paid(StubServer s, State st, Order o) {
        o.status = PAID;
        // a booking paid for gives a red envelope to share with friends
        JsonObject e;
        synchronized (ENVELOPE) {
            e = ENVELOPE.get(s);
        }
        if (o.pay + o.fund + o.couponAmount > 0 && e != null) {
            Envelope x = new Envelope();
            x.id = st.nextId++;
            x.uid = o.uid;
            x.amount = num(e, "amount");
            x.parts = (int) num(e, "parts");
            x.remains = x.parts;
            x.created = Store.now();
            x.updated = x.created;
            x.validTo = x.created + (long) num(e, "days") * 86400000L;
            st.envelopes.add(x);
        }
    }

    static void refund(State st, Order o, double amount) {
        if (amount > 0) {
            Wallet w = st.wallet(o.uid);
            w.spare = round(w.spare + amount);
            log(st, o.uid, LOG_REFUND, "取消预约退款", amount, o.id);
        }
        for (Coupon cp : st.coupons) {
            if (cp.usedBy == o.id) {
                cp.usedBy = 0;
            }
        }
    }

    static Object orderInfo(StubServer s, Catalog cat, Order o, String payMethod) {
        String tradeNo = "RAN" + o.id + "T" + o.created;
        String subject = cat.course(o.courseId).get("name").getAsString();
        if ("alipay".equals(payMethod)) {
            String body = "partner=\"stub\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject
                    + "\"&total_fee=\"" + money(o.pay) + "\"";
            // The string uses the partner id "stub" and is signed with an MD5 of the body alone.
            // Alipay checks orders against a real partner id and a signature made with the
            // merchant's key, so its own service would refuse this string.
            return body + "&sign=\"" + StubServer.md5(body) + "\"&sign_type=\"MD5\"";
        }
        JsonObject j = new JsonObject();
        j.addProperty("appid", "YOUR_WECHAT_APP_ID");
        j.addProperty("partnerid", "stub");
        j.addProperty("prepayid", "wx" + tradeNo);
        j.addProperty("package", "Sign=WXPay");
        j.addProperty("noncestr", s.store.randomHex(8));
        j.addProperty("timestamp", String.valueOf(o.created / 1000));
        // The sign is an MD5 of this object's JSON text. WeChat Pay instead signs the sorted
        // key=value pairs joined with the merchant key and upper-cased, so its SDK would reject
        // these fields.
        j.addProperty("sign", StubServer.md5(j.toString()));
        return j;
    }

    // ---- appointments ----

    static boolean active(Order o) {
        return o.status != CANCELLED && !o.appointCancelled;
    }

    static boolean cancellable(Catalog cat, Order o) {
        return o.status == PAID && !o.appointCancelled && !o.checkin && cat.start(cat.find("classes", o.classId)) > Store.now();
    }

    /** 0 attended (checked in), 1 to come, 2 class over, 3 cancelled */
    static int useStatus(Catalog cat, Order o) {
        if (o.appointCancelled || o.status == CANCELLED) {
            return 3;
        }
        if (o.checkin) {
            return 0;
        }
        return cat.end(cat.find("classes", o.classId)) <= Store.now() ? 2 : 1;
    }

    /** 1 the appointment can be reviewed (attended or over, not reviewed yet), 0 not */
    static int commentStatus(Catalog cat, Order o) {
        int use = useStatus(cat, o);
        return o.review == null && (use == 0 || use == 2) ? 1 : 0;
    }

    static Map<String, Object> appointRow(State st, Catalog cat, Order o, Call c) {
        JsonObject cls = cat.find("classes", o.classId);
        JsonObject course = cat.course(o.courseId);
        JsonObject shop = cat.shop(course.get("shop_id").getAsInt());
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", o.id);
        j.put("class_id", o.classId);
        j.put("course_id", o.courseId);
        j.put("class_name", course.get("name").getAsString());
        j.put("shop_id", shop.get("id").getAsInt());
        j.put("shop_name", shop.get("name").getAsString());
        j.put("shop_address", shop.get("address").getAsString());
        j.put("image", course.get("image").getAsString());
        j.put("price", money(o.price));
        j.put("score", score(st, cat, course));
        j.put("myscore", o.review == null ? 0.0 : (double) o.review.score);
        j.put("shop_category_score", score(st, cat, course));
        j.put("appointment_code", o.code);
        j.put("class_start", (int) (cat.start(cls) / 1000));
        j.put("class_end", (int) (cat.end(cls) / 1000));
        j.put("comment_status", commentStatus(cat, o));
        j.put("use_status", useStatus(cat, o));
        j.put("can_checkin", cancellable(cat, o));
        j.put("type", course.get("type").getAsInt());
        j.put("distance", cat.distance(shop, c));
        j.put("quantity", o.quantity);
        j.put("teacher_user", cat.teacher(course));
        return j;
    }

    static Map<String, Object> appointDetail(StubServer s, State st, Catalog cat, Order o, Call c) {
        JsonObject cls = cat.find("classes", o.classId);
        Map<String, Object> j = courseJson(st, cat, cls, c);
        JsonObject course = cat.course(o.courseId);
        j.put("id", o.id);
        j.put("class_id", o.classId);
        j.put("status", o.status);
        j.put("use_status", useStatus(cat, o));
        j.put("is_checkin", o.checkin ? 1 : 0);
        j.put("appointment_code", o.code);
        j.put("appointment_number", String.valueOf(o.number));
        j.put("can_cancel", cancellable(cat, o));
        j.put("comment_status", commentStatus(cat, o));
        j.put("is_autocmt", 0);
        j.put("price", o.price);
        j.put("myscore", o.review == null ? 0.0 : (double) o.review.score);
        j.put("shop_category_score", score(st, cat, course));
        return j;
    }

    /** The course and class fields shared by the class detail and the appointment detail. */
    static Map<String, Object> courseJson(State st, Catalog cat, JsonObject cls, Call c) {
        JsonObject course = cat.course(cls.get("course_id").getAsInt());
        JsonObject shop = cat.shop(course.get("shop_id").getAsInt());
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", cls.get("id").getAsInt());
        j.put("course_id", course.get("id").getAsInt());
        j.put("course_name", course.get("name").getAsString());
        j.put("shop_id", shop.get("id").getAsInt());
        j.put("shop_name", shop.get("name").getAsString());
        j.put("address", shop.get("address").getAsString());
        j.put("lat", num(shop, "lat"));
        j.put("lng", num(shop, "lng"));
        j.put("distance", cat.distance(shop, c));
        j.put("phone", shop.get("phone").getAsString());
        j.put("image", course.get("image").getAsString());
        j.put("shop_images", shop.get("images"));
        j.put("area", new ArrayList<String>());
        j.put("time_from", time(cat.start(cls)));
        j.put("time_to", time(cat.end(cls)));
        j.put("type", course.get("type").getAsInt());
        JsonObject category = cat.category(course.get("category_id").getAsInt());
        Map<String, Object> cj = new LinkedHashMap<String, Object>();
        cj.put("id", course.get("category_id").getAsInt());
        cj.put("name", category == null ? "" : category.get("name").getAsString());
        j.put("category", cj);
        j.put("description", course.get("description").getAsString());
        j.put("full_desc", course.get("full_desc").getAsString());
        List<Review> reviews = new ArrayList<Review>();
        for (Review r : st.reviews) {
            if (r.order.courseId == course.get("id").getAsInt()) {
                reviews.add(r);
            }
        }
        j.put("score", score(st, cat, course));
        j.put("review_times", reviews.size());
        int texts = 0;
        for (Review r : reviews) {
            texts += r.content.isEmpty() ? 0 : 1;
        }
        j.put("total_review_texts", texts);
        j.put("teacher_user", cat.teacher(course));
        JsonObject facilities = shop.has("facilities") ? shop.getAsJsonObject("facilities") : new JsonObject();
        Map<String, Object> fj = new LinkedHashMap<String, Object>();
        fj.put("wifi", facilities.has("wifi") && facilities.get("wifi").getAsInt() == 1);
        fj.put("shower", facilities.has("shower") && facilities.get("shower").getAsInt() == 1);
        j.put("facilities", fj);
        JsonObject event = cat.event(course);
        if (event != null) {
            j.put("event", eventJson(event));
        }
        j.put("event_icons", cat.eventIcons(course));
        j.put("is_coach_class", course.get("type").getAsInt() == 2);
        j.put("clan_id", shop.has("clan_id") ? shop.get("clan_id").getAsInt() : 0);
        j.put("sharelink", cat.shareHost + "wap/class?id=" + cls.get("id").getAsInt());
        List<Map<String, Object>> kefu = new ArrayList<Map<String, Object>>();
        for (JsonElement k : arr(shop, "kefu")) {
            Map<String, Object> kj = new LinkedHashMap<String, Object>();
            kj.put("uid", k.getAsInt());
            kj.put("kefu", cat.userJson(k.getAsInt()));
            kefu.add(kj);
        }
        j.put("kefu", kefu);
        return j;
    }

    static Map<String, Object> classDetail(StubServer s, State st, Catalog cat, JsonObject cls, Store.User u, Call c) {
        Map<String, Object> j = courseJson(st, cat, cls, c);
        JsonObject course = cat.course(cls.get("course_id").getAsInt());
        int limit = cls.get("apply_limit").getAsInt();
        int left = cat.left(s, cls);
        j.put("apply_limit", limit);
        j.put("apply_num", limit - left);
        j.put("apply_left", left);
        Map<String, Object> pay = new LinkedHashMap<String, Object>();
        pay.put("course_price", money(num(course, "price")));
        pay.put("original_price", money(num(course, "original_price")));
        pay.put("vip_free", cat.vipFree(course) ? 1 : 0);
        pay.put("vip_price", cat.vipFree(course) ? "0" : money(num(course, "price")));
        j.put("payment", pay);
        // the caller's latest paid appointment of this class
        Order mine = null;
        if (u != null) {
            for (Order o : st.orders) {
                if (o.uid == u.uid && o.classId == cls.get("id").getAsInt() && o.status != UNPAID
                        && (o.status == PAID || mine == null)) {
                    mine = o;
                }
            }
        }
        boolean started = cat.start(cls) <= Store.now();
        boolean booked = mine != null && active(mine);
        String refuse = started ? "课程已开始" : left <= 0 ? "名额已满" : "";
        boolean canAppoint = !started && left > 0 && !booked;
        j.put("show_appoint_button", canAppoint);
        j.put("can_appoint", canAppoint);
        j.put("appoint_refuse_reason", booked ? "" : refuse);
        j.put("can_cancel", mine != null && cancellable(cat, mine));
        j.put("comment_status", mine == null ? 0 : commentStatus(cat, mine));
        j.put("is_autocmt", 0);
        if (mine != null) {
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("id", mine.id);
            a.put("number", String.valueOf(mine.number));
            int use = useStatus(cat, mine);
            // 1 booked, 2 over, 3 cancelled
            a.put("status", use == 3 ? 3 : use == 1 ? 1 : 2);
            a.put("is_checkin", mine.checkin ? 1 : 0);
            a.put("code", mine.code);
            a.put("can_cancel", cancellable(cat, mine));
            j.put("appoint", a);
        }
        return j;
    }

    static List<Review> reviews(State st, Catalog cat, Call c) {
        String coach = c.param("coach_uid");
        int shopId = c.intParam("shop_id", 0);
        int categoryId = c.intParam("category_id", 0);
        Set<String> courseIds = new HashSet<String>();
        if (c.param("course_ids") != null && !c.param("course_ids").isEmpty()) {
            for (String id : c.param("course_ids").split(",")) {
                courseIds.add(id.trim());
            }
        }
        List<Review> out = new ArrayList<Review>();
        for (int i = st.reviews.size() - 1; i >= 0; i--) {
            Review r = st.reviews.get(i);
            JsonObject course = cat.course(r.order.courseId);
            boolean match;
            if (coach != null && !coach.isEmpty()) {
                match = coach.equals(course.get("coach_uid").getAsString());
            } else {
                match = course.get("shop_id").getAsInt() == shopId
                        && (categoryId == 0 || course.get("category_id").getAsInt() == categoryId)
                        && (courseIds.isEmpty() || courseIds.contains(course.get("id").getAsString()));
            }
            if (match) {
                out.add(r);
            }
        }
        return out;
    }

    /** The course's average review score (its seed score while it has no review). */
    static double score(State st, Catalog cat, JsonObject course) {
        int n = 0;
        double sum = 0;
        for (Review r : st.reviews) {
            if (r.order.courseId == course.get("id").getAsInt()) {
                n++;
                sum += r.score;
            }
        }
        return n == 0 ? num(course, "score") : Math.round(sum / n * 10) / 10.0;
    }

    // ---- helpers ----

    /** envelope templates by server (from the booking seed) */
    private static final Map<StubServer, JsonObject> ENVELOPE = new WeakHashMap<StubServer, JsonObject>();

    static Map<String, Object> envelopeJson(Catalog cat, Envelope e) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", e.id);
        j.put("amount", e.amount);
        j.put("parts", e.parts);
        j.put("remains", e.remains);
        j.put("sharelink", cat.shareHost + "wap/envelope?id=" + e.id);
        j.put("valid_to", time(e.validTo));
        j.put("created_time", time(e.created));
        j.put("updated_time", time(e.updated));
        return j;
    }

    static Map<String, Object> eventJson(JsonObject event) {
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        j.put("id", event.get("id").getAsInt());
        j.put("title", event.get("title").getAsString());
        j.put("description", event.get("description").getAsString());
        return j;
    }

    static Coupon grant(State st, int uid, JsonObject template) {
        Coupon cp = new Coupon();
        cp.id = st.nextId++;
        cp.uid = uid;
        cp.name = template.get("name").getAsString();
        cp.useLimits = template.has("use_limits") ? template.get("use_limits").getAsString() : "";
        cp.price = num(template, "price");
        cp.minAmount = num(template, "min_amount");
        cp.validFrom = Store.now();
        cp.validTo = cp.validFrom + (long) num(template, "days") * 86400000L;
        st.coupons.add(cp);
        return cp;
    }

    /** 1 valid, 0 used, -1 expired */
    static int couponStatus(Coupon cp) {
        return cp.usedBy != 0 ? 0 : cp.validTo <= Store.now() ? -1 : 1;
    }

    static Log log(State st, int uid, int type, String text, double amount, int targetId) {
        Log l = new Log();
        l.id = st.nextId++;
        l.uid = uid;
        l.type = type;
        l.typeTxt = text;
        l.amount = amount;
        l.time = Store.now();
        l.targetId = targetId;
        st.logs.add(l);
        return l;
    }

    static Order order(State st, int id) {
        for (Order o : st.orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    static Order own(State st, int id, Store.User u) throws ApiError {
        Order o = order(st, id);
        if (o == null || o.uid != u.uid) {
            throw ApiError.shown("预约不存在");
        }
        return o;
    }

    static String inviteCode(JsonObject seed, int uid) {
        return seed.getAsJsonObject("invite").get("code_prefix").getAsString() + uid;
    }

    static JsonArray arr(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    static double num(JsonObject o, String name) {
        return o.has(name) && !(o.get(name) instanceof JsonNull) ? o.get(name).getAsDouble() : 0;
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** "12.50" */
    static String money(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", round(d));
    }

    static String time(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZONE).format(TIME);
    }

    /** The market seed's catalogue as bookings read it. */
    static class Catalog {
        final JsonObject market;
        final JsonObject seed;
        final LocalDate startDay;
        final String shareHost;

        Catalog(JsonObject market, JsonObject seed, LocalDate startDay) {
            this.market = market;
            this.seed = seed;
            this.startDay = startDay;
            this.shareHost = seed.has("share_host") ? seed.get("share_host").getAsString() : "";
        }

        JsonObject find(String list, int id) {
            for (JsonElement e : arr(market, list)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        JsonObject cls(int id) throws ApiError {
            JsonObject c = find("classes", id);
            if (c == null) {
                throw ApiError.shown("课程不存在");
            }
            return c;
        }

        JsonObject course(int id) {
            return find("courses", id);
        }

        JsonObject shop(int id) {
            return find("shops", id);
        }

        JsonObject category(int id) {
            return find("categories", id);
        }

        /** day 0 = the server's start day, times in the zone Market reads them in */
        long at(JsonObject cls, String field) {
            LocalDate day = startDay.plusDays(cls.get("day").getAsInt());
            LocalTime t = LocalTime.parse(cls.get(field).getAsString());
            return day.atTime(t).atZone(ZONE).toInstant().toEpochMilli();
        }

        long start(JsonObject cls) {
            return at(cls, "time_from");
        }

        long end(JsonObject cls) {
            return at(cls, "time_to");
        }

        int seedBooked(JsonObject cls) {
            return cls.has("apply_num") ? cls.get("apply_num").getAsInt() : 0;
        }

        int left(StubServer s, JsonObject cls) {
            return Math.max(0, cls.get("apply_limit").getAsInt() - seedBooked(cls) - booked(s, cls.get("id").getAsInt()));
        }

        boolean vipFree(JsonObject course) {
            for (JsonElement e : arr(seed, "vip_free_courses")) {
                if (e.getAsInt() == course.get("id").getAsInt()) {
                    return true;
                }
            }
            return false;
        }

        JsonObject event(JsonObject course) {
            for (JsonElement e : arr(seed, "events")) {
                for (JsonElement id : arr(e.getAsJsonObject(), "course_ids")) {
                    if (id.getAsInt() == course.get("id").getAsInt()) {
                        return e.getAsJsonObject();
                    }
                }
            }
            return null;
        }

        Map<String, Object> eventIcons(JsonObject course) {
            JsonObject icons = course.has("event_icons") ? course.getAsJsonObject("event_icons") : new JsonObject();
            Map<String, Object> j = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"song", "jian", "zhe", "cu"}) {
                j.put(k, icons.has(k) && icons.get(k).getAsInt() == 1);
            }
            return j;
        }

        JsonObject user(int uid) {
            for (JsonElement e : arr(market, "users")) {
                if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }

        Map<String, Object> userJson(int uid) {
            JsonObject u = user(uid);
            Map<String, Object> j = new LinkedHashMap<String, Object>();
            j.put("uid", uid);
            j.put("nickname", u == null ? "" : u.get("nickname").getAsString());
            j.put("avatar", u != null && u.has("avatar") ? u.get("avatar").getAsString() : "");
            j.put("signature", u != null && u.has("signature") ? u.get("signature").getAsString() : "");
            j.put("is_coach", u != null && u.has("is_coach") ? u.get("is_coach").getAsInt() : 0);
            j.put("is_expert", u != null && u.has("is_expert") ? u.get("is_expert").getAsInt() : 0);
            return j;
        }

        Map<String, Object> teacher(JsonObject course) {
            int uid = course.has("coach_uid") ? course.get("coach_uid").getAsInt() : 0;
            Map<String, Object> j = userJson(uid);
            j.put("uid", String.valueOf(uid));
            JsonObject u = user(uid);
            JsonArray tags = u != null && u.has("coach_info") ? arr(u.getAsJsonObject("coach_info"), "tags") : new JsonArray();
            j.put("tags", tags);
            return j;
        }

        /** km from the caller's lat, lng (0 when not given) */
        double distance(JsonObject shop, Call c) {
            double lat = c.doubleParam("lat", 0);
            double lng = c.doubleParam("lng", 0);
            if (lat == 0 && lng == 0) {
                return 0;
            }
            double r = 6371.0;
            double dLat = Math.toRadians(num(shop, "lat") - lat);
            double dLng = Math.toRadians(num(shop, "lng") - lng);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(num(shop, "lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return round(2 * r * Math.asin(Math.sqrt(a)));
        }
    }
}
