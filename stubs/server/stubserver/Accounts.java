package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account and user endpoints: oauth token (password grant; the qq/weixin/weibo grants and WeChat
 * codes are refused, as a server that can't check a third party's token would), logout, SMS captcha,
 * mobile_exist, my_mobile, register, reset / change password (by mobile or with the old one), bind /
 * change mobile, push notice switches, user profile, profile update and follow counts.
 */
class Accounts {

    static final String MOBILE_PATTERN = "\\d{11}";

    static void register(final StubServer s) {
        final Store store = s.store;

        // grant_type=password with mobile, password -> data{uid, access_token, expires_at, refresh_token, secret_key, is_new_user}
        s.route("POST", "oauth/token", c -> {
            String grant = c.required("grant_type", "缺少grant_type");
            if ("password".equals(grant)) {
                String mobile = c.required("mobile", "请输入手机号");
                String password = c.params.get("password");
                Store.User u = store.userByMobile(mobile);
                if (u == null || password == null || !store.checkPassword(u, password)) {
                    throw ApiError.shown("手机号或密码错误");
                }
                return tokenJson(store.issueToken(u), false);
            }
            if ("qq".equals(grant) || "weixin".equals(grant) || "weibo".equals(grant)) {
                // the third party's token can't be checked with QQ / WeChat / Weibo from here
                throw ApiError.shown("第三方登录验证失败，请使用手机号登录");
            }
            throw ApiError.shown("不支持的授权方式: " + grant);
        });

        // refresh_token, access_token -> both revoked
        s.route("POST", "user/logout", c -> {
            String access = c.param("access_token");
            String refresh = c.param("refresh_token");
            store.revoke(access == null ? "" : access, refresh == null ? "" : refresh);
            return null;
        });

        // mobile -> a captcha is sent by SMS (printed on the console)
        s.route("POST", "user/sms_captcha", c -> {
            String mobile = mobile(c);
            String code = store.issueCaptcha(mobile);
            s.sendSms(mobile, code);
            return null;
        });

        // mobile -> data true when an account has that mobile
        s.route("GET", "user/mobile_exist", c -> store.userByMobile(mobile(c)) != null);

        // mobile, password, captcha, channel -> data{uid}
        s.route("POST", "user/create", c -> {
            String mobile = mobile(c);
            String password = password(c);
            String captcha = c.required("captcha", "请输入验证码");
            if (store.userByMobile(mobile) != null) {
                throw ApiError.shown("该手机号已注册");
            }
            if (!store.useCaptcha(mobile, captcha)) {
                throw ApiError.shown("验证码错误或已过期");
            }
            Store.User u = store.createUser(mobile, password);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("uid", u.uid);
            return data;
        });

        // mobile, captcha, password -> the account of that mobile gets the password
        s.route("POST", "user/change_password_by_mobile", c -> {
            String mobile = mobile(c);
            String captcha = c.required("captcha", "请输入验证码");
            String password = password(c);
            Store.User u = store.userByMobile(mobile);
            if (u == null) {
                throw ApiError.shown("该手机号未注册");
            }
            if (!store.useCaptcha(mobile, captcha)) {
                throw ApiError.shown("验证码错误或已过期");
            }
            store.setPassword(u, password);
            return null;
        });

        // mobile, captcha, password -> the account of that mobile gets the new password (forgot password)
        s.route("POST", "user/reset_password", c -> {
            String mobile = mobile(c);
            String captcha = c.required("captcha", "请输入验证码");
            String password = password(c);
            Store.User u = store.userByMobile(mobile);
            if (u == null) {
                throw ApiError.shown("该手机号未注册");
            }
            if (!store.useCaptcha(mobile, captcha)) {
                throw ApiError.shown("验证码错误或已过期");
            }
            store.setPassword(u, password);
            return null;
        });

        // mobile, captcha, password -> the caller's account gets that mobile (not another's) and the password
        s.route("POST", "user/bind_mobile", c -> {
            Store.User u = c.requireUser();
            String mobile = mobile(c);
            String captcha = c.required("captcha", "请输入验证码");
            String password = password(c);
            Store.User owner = store.userByMobile(mobile);
            if (owner != null && owner.uid != u.uid) {
                throw ApiError.shown("该手机号已绑定其他账号");
            }
            if (!store.useCaptcha(mobile, captcha)) {
                throw ApiError.shown("验证码错误或已过期");
            }
            synchronized (store) {
                u.mobile = mobile;
                u.mobileVerified = 1;
            }
            store.setPassword(u, password);
            return null;
        });

        // mobile (new), captcha (sent to the new one), oldmobile (the caller's present mobile)
        s.route("POST", "user/change_mobile", c -> {
            Store.User u = c.requireUser();
            String mobile = mobile(c);
            String captcha = c.required("captcha", "请输入验证码");
            String old = c.required("oldmobile", "请输入原手机号");
            if (!old.equals(u.mobile)) {
                throw ApiError.shown("原手机号不正确");
            }
            if (store.userByMobile(mobile) != null) {
                throw ApiError.shown("该手机号已绑定其他账号");
            }
            if (!store.useCaptcha(mobile, captcha)) {
                throw ApiError.shown("验证码错误或已过期");
            }
            synchronized (store) {
                u.mobile = mobile;
            }
            return null;
        });

        // original_password, password -> the caller's password, when the original one matches
        s.route("POST", "user/change_password", c -> {
            Store.User u = c.requireUser();
            String original = c.params.get("original_password");
            if (original == null || !store.checkPassword(u, original)) {
                throw ApiError.shown("原密码错误");
            }
            store.setPassword(u, password(c));
            return null;
        });

        // mobile -> data{is_my_mobile}: whether it is the caller's mobile
        s.route("GET", "user/my_mobile", c -> {
            Store.User u = c.requireUser();
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("is_my_mobile", mobile(c).equals(u.mobile));
            return data;
        });

        // a WeChat sign-in code -> WeChat's token; the code can't be checked with WeChat from here
        s.route("GET", "oauth/weixin/access_token", c -> {
            c.required("code", "缺少code");
            throw ApiError.shown("微信授权验证失败，请使用手机号登录");
        });

        // the caller's push switches, "0" on / "1" off: data{reply, fav, chat, fans, appoint, calorie, system, night_quiet}
        s.route("GET", "message/message/get_settings", c -> {
            Store.User u = c.requireUser();
            synchronized (store) {
                return new LinkedHashMap<String, String>(notifySettings(u));
            }
        });

        // the switches changed (each "0" or "1"; the others stay)
        s.route("POST", "message/message/set_settings", c -> {
            Store.User u = c.requireUser();
            synchronized (store) {
                Map<String, String> settings = notifySettings(u);
                for (String key : NOTIFY_KEYS) {
                    String value = c.param(key);
                    if ("0".equals(value) || "1".equals(value)) {
                        settings.put(key, value);
                    }
                }
                return null;
            }
        });

        // nickname, birthday, avatar, sex, location_id, height, weight_current, signature (each optional)
        s.route("POST", "user/info_update", c -> {
            Store.User u = c.requireUser();
            synchronized (store) {
                String nickname = c.param("nickname");
                if (nickname != null && !nickname.isEmpty()) {
                    u.nickname = nickname;
                }
                String birthday = c.param("birthday");
                if (birthday != null && !birthday.isEmpty()) {
                    u.birthday = date(birthday).toString();
                }
                String avatar = c.param("avatar");
                if (avatar != null && !avatar.isEmpty()) {
                    u.avatar = avatar;
                }
                if (c.has("sex")) {
                    u.sex = c.intParam("sex", u.sex);
                }
                if (c.has("location_id")) {
                    u.locationId = c.intParam("location_id", u.locationId);
                }
                if (c.has("height")) {
                    u.height = c.doubleParam("height", u.height);
                }
                if (c.has("weight_current")) {
                    u.weightCurrent = c.doubleParam("weight_current", u.weightCurrent);
                }
                if (c.has("signature")) {
                    u.signature = c.param("signature");
                }
            }
            return userJson(s, u, u);
        });

        // data{followers_count, friends_count}
        s.route("GET", "user/counts/{uid}", c -> {
            Store.User u = existing(store, c.pathInt("uid"));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("followers_count", store.followersCount(u.uid));
            data.put("friends_count", store.friendsCount(u.uid));
            return data;
        });

        // the profile (User fields)
        s.route("GET", "user/{uid}", c -> userJson(s, existing(store, c.pathInt("uid")), c.user()));
    }

    static final String[] NOTIFY_KEYS = {"reply", "fav", "chat", "fans", "appoint", "calorie", "system", "night_quiet"};

    /** The user's push switches; a new user has every notice on and night quiet off. */
    static Map<String, String> notifySettings(Store.User u) {
        if (u.notifySettings.isEmpty()) {
            for (String key : NOTIFY_KEYS) {
                u.notifySettings.put(key, "night_quiet".equals(key) ? "1" : "0");
            }
        }
        return u.notifySettings;
    }

    static Map<String, Object> tokenJson(Store.Token t, boolean isNewUser) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uid", t.uid);
        data.put("access_token", t.accessToken);
        data.put("expires_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t.expiresAt)));
        data.put("refresh_token", t.refreshToken);
        data.put("secret_key", t.secretKey);
        data.put("is_new_user", isNewUser);
        return data;
    }

    /**
     * The profile as the app's User reads it. The mobile is shown to its owner only;
     * follow_status is the viewer's relation to the user (1 follows, 2 followed by, 3 both); a
     * coach's coach_info is the catalogue's ({@link Market#coachInfo}).
     */
    static Map<String, Object> userJson(StubServer s, Store.User u, Store.User viewer) {
        Store store = s.store;
        Map<String, Object> j = new LinkedHashMap<String, Object>();
        synchronized (store) {
            boolean self = viewer != null && viewer.uid == u.uid;
            j.put("uid", u.uid);
            j.put("nickname", u.nickname);
            j.put("avatar", u.avatar);
            j.put("mobile", self ? u.mobile : "");
            j.put("mobile_verified", u.mobileVerified);
            j.put("birthday", u.birthday);
            j.put("sex", u.sex);
            j.put("location_id", u.locationId);
            JsonObject city = s.seed.city(u.locationId);
            j.put("location", city == null ? "" : city.get("name").getAsString());
            j.put("height", u.height);
            j.put("weight_current", u.weightCurrent);
            LocalDate birthday = null;
            try {
                birthday = LocalDate.parse(u.birthday);
            } catch (DateTimeParseException e) {
                // "0000-00-00": not set
            }
            j.put("age", birthday == null ? 0 : Period.between(birthday, LocalDate.now()).getYears());
            j.put("zodiac", birthday == null ? "" : zodiac(birthday));
            j.put("source", u.source);
            j.put("signature", u.signature);
            j.put("is_coach", u.isCoach);
            j.put("is_expert", u.isExpert);
            if (u.isCoach == 1) {
                j.put("coach_info", Market.coachInfo(s, u.uid));
            }
            j.put("has_password", u.hasPassword());
            int status = 0;
            if (viewer != null && !self) {
                status = (store.follows(viewer.uid, u.uid) ? 1 : 0) | (store.follows(u.uid, viewer.uid) ? 2 : 0);
            }
            j.put("follow_status", status);
        }
        return j;
    }

    private static final String[] SIGNS = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /** the first day of the sign that starts in each month */
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    static String zodiac(LocalDate d) {
        int m = d.getMonthValue() - 1;
        return d.getDayOfMonth() >= SIGN_START[m] ? SIGNS[m] : SIGNS[(m + 11) % 12];
    }

    static LocalDate date(String text) throws ApiError {
        try {
            // the app sends "1990-3-7" as well as "1990-03-07"
            return LocalDate.parse(text.trim().split(" ")[0], DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            throw ApiError.shown("日期格式不正确");
        }
    }

    static Store.User existing(Store store, int uid) throws ApiError {
        Store.User u = store.user(uid);
        if (u == null) {
            throw ApiError.shown("用户不存在");
        }
        return u;
    }

    static String mobile(Call c) throws ApiError {
        String mobile = c.required("mobile", "请输入手机号");
        if (!mobile.matches(MOBILE_PATTERN)) {
            throw ApiError.shown("手机号格式不正确");
        }
        return mobile;
    }

    static String password(Call c) throws ApiError {
        String password = c.params.get("password");
        if (password == null || password.length() < 6) {
            throw ApiError.shown("密码至少6位");
        }
        return password;
    }
}
