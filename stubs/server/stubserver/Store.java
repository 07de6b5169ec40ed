/*
 * Holds the stub server's whole state in memory only, so it is lost on restart: users with salted
 * SHA-256 password hashes, expiring tokens and captchas, file records that the upload service
 * fills in, follows with their ids, published releases and calorie records, each kept in its own
 * map or list behind synchronized methods.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's state, in memory: users, tokens, issued SMS captchas, stored files and who
 * follows whom. Every method is synchronized on the store.
 */
public class Store {

    /** a token lives 30 days */
    static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;

    /** an SMS captcha is valid 10 minutes */
    static final long CAPTCHA_LIFETIME_MS = 10L * 60 * 1000;

    public static class User {
        public int uid;
        public String mobile;
        String salt;
        String passwordHash;
        public String nickname = "";
        public String avatar = "";
        public String birthday = "0000-00-00";
        public int sex;
        public int locationId;
        public double height;
        public double weightCurrent;
        public String signature = "";
        public String source = "rrr.me";
        public int mobileVerified = 1;
        public int isCoach;
        public int isExpert;
        public long createdAt;
        /** push notice switches, see Accounts.notifySettings */
        public final Map<String, String> notifySettings = new LinkedHashMap<String, String>();

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    public static class Token {
        public String accessToken;
        public String refreshToken;
        public String secretKey;
        public int uid;
        public long expiresAt;
    }

    public static class Captcha {
        final String code;
        final long issuedAt;

        Captcha(String code, long issuedAt) {
            this.code = code;
            this.issuedAt = issuedAt;
        }
    }

    public static class StoredFile {
        public String key;
        public String type;
        public int uid;
        public long declaredSize;
        public int width;
        public int height;
        /** null until the upload arrives */
        public byte[] bytes;
        public String hash;
        public String mimeType;
        /** a video's length in seconds, as declared for its upload key */
        public int videoTime;
    }

    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();

    private final Map<String, Token> tokens = new LinkedHashMap<String, Token>();

    private final Map<String, Captcha> captchas = new LinkedHashMap<String, Captcha>();

    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();

    /** "follower>target" */
    private final Set<String> follows = new HashSet<String>();

    private int nextUid = 10001;

    /** Wall-clock time; not System.currentTimeMillis, which Robolectric replaces in the classes it loads. */
    public static long now() {
        return Instant.now().toEpochMilli();
    }

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    // ---- users ----

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User createUser(String mobile, String password) {
        User u = new User();
        u.uid = nextUid++;
        u.mobile = mobile;
        u.nickname = mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
        u.createdAt = now();
        setPassword(u, password);
        users.put(u.uid, u);
        return u;
    }

    /** A user of the seed catalogue (shop staff, coaches) with its own uid, below the uids of sign-ups; no password. */
    public synchronized User seedUser(int uid, String mobile) {
        User u = new User();
        u.uid = uid;
        u.mobile = mobile;
        u.createdAt = now();
        users.put(uid, u);
        nextUid = Math.max(nextUid, uid + 1);
        return u;
    }

    public synchronized void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passwordHash = sha256(u.salt + password);
    }

    public synchronized boolean checkPassword(User u, String password) {
        return u.passwordHash != null && u.passwordHash.equals(sha256(u.salt + password));
    }

    // ---- tokens ----

    public synchronized Token issueToken(User u) {
        Token t = new Token();
        t.uid = u.uid;
        t.accessToken = randomHex(16);
        t.refreshToken = randomHex(16);
        t.secretKey = randomHex(16);
        t.expiresAt = now() + TOKEN_LIFETIME_MS;
        tokens.put(t.accessToken, t);
        return t;
    }

    /** The live token of that access token, or null (unknown, revoked or expired). */
    public synchronized Token token(String accessToken) {
        Token t = tokens.get(accessToken);
        if (t != null && t.expiresAt < now()) {
            tokens.remove(accessToken);
            return null;
        }
        return t;
    }

    /** Revokes the tokens named by access token or refresh token; returns how many. */
    public synchronized int revoke(String accessToken, String refreshToken) {
        List<String> gone = new ArrayList<String>();
        for (Token t : tokens.values()) {
            if (t.accessToken.equals(accessToken) || t.refreshToken.equals(refreshToken)) {
                gone.add(t.accessToken);
            }
        }
        for (String k : gone) {
            tokens.remove(k);
        }
        return gone.size();
    }

    // ---- SMS captchas ----

    public synchronized String issueCaptcha(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile, new Captcha(code, now()));
        return code;
    }

    /** The last captcha issued for the mobile and still valid, or null. */
    public synchronized String lastCaptcha(String mobile) {
        Captcha c = captchas.get(mobile);
        return c == null || c.issuedAt + CAPTCHA_LIFETIME_MS < now() ? null : c.code;
    }

    /** True (and the captcha is used up) when it is the one issued for the mobile and still valid. */
    public synchronized boolean useCaptcha(String mobile, String code) {
        String issued = lastCaptcha(mobile);
        if (issued != null && issued.equals(code)) {
            captchas.remove(mobile);
            return true;
        }
        return false;
    }

    // ---- files ----

    public synchronized StoredFile file(String key) {
        return files.get(key);
    }

    public synchronized StoredFile newFileKey(String type, int uid) {
        StoredFile f = new StoredFile();
        f.key = type + "-" + uid + "-" + randomHex(12);
        f.type = type;
        f.uid = uid;
        files.put(f.key, f);
        return f;
    }

    /** Stores the bytes under the key (a key the server issued, or a seed file). */
    public synchronized StoredFile putFile(String key, byte[] bytes, String hash, String mimeType) {
        StoredFile f = files.get(key);
        if (f == null) {
            f = new StoredFile();
            f.key = key;
            files.put(key, f);
        }
        f.bytes = bytes;
        f.hash = hash;
        f.mimeType = mimeType;
        return f;
    }

    // ---- follows ----

    public synchronized boolean follows(int follower, int target) {
        return follows.contains(follower + ">" + target);
    }

    public synchronized int followersCount(int uid) {
        int n = 0;
        for (String f : follows) {
            if (f.endsWith(">" + uid)) {
                n++;
            }
        }
        return n;
    }

    public synchronized int friendsCount(int uid) {
        int n = 0;
        for (String f : follows) {
            if (f.startsWith(uid + ">")) {
                n++;
            }
        }
        return n;
    }

    // ---- follow / unfollow (the feed's social graph) ----

    /** "follower>target" -> the follow's id (increasing: the cursor of the fans / friends lists) */
    private final Map<String, Integer> followIds = new LinkedHashMap<String, Integer>();

    private int nextFollowId = 1;

    /** Adds the follow; false when it was there already. */
    public synchronized boolean follow(int follower, int target) {
        if (!follows.add(follower + ">" + target)) {
            return false;
        }
        followIds.put(follower + ">" + target, nextFollowId++);
        return true;
    }

    /** Removes the follow; false when there was none. */
    public synchronized boolean unfollow(int follower, int target) {
        followIds.remove(follower + ">" + target);
        return follows.remove(follower + ">" + target);
    }

    /** The follow's id (0: none). */
    public synchronized int followId(int follower, int target) {
        Integer id = followIds.get(follower + ">" + target);
        return id == null ? 0 : id;
    }

    /** Who follows uid (fans: true) or whom uid follows (false), the newest follow first. */
    public synchronized List<Integer> followList(final int uid, boolean fans) {
        List<String> keys = new ArrayList<String>(followIds.keySet());
        java.util.Collections.reverse(keys);
        List<Integer> out = new ArrayList<Integer>();
        for (String k : keys) {
            String[] p = k.split(">");
            if (fans && p[1].equals(String.valueOf(uid))) {
                out.add(Integer.parseInt(p[0]));
            } else if (!fans && p[0].equals(String.valueOf(uid))) {
                out.add(Integer.parseInt(p[1]));
            }
        }
        return out;
    }

    /** All users, in the order they registered. */
    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    // ---- app releases (check_version) ----

    /** os code -> the release published after the seed's: version_number, version_name, update_intro, force_update, update_time */
    private final Map<String, Map<String, Object>> releases = new LinkedHashMap<String, Map<String, Object>>();

    /** Publishes a new version of the app for the os ("2" = Android); it replaces the seed's in check_version. */
    public synchronized void releaseVersion(String os, int versionNumber, String versionName, String intro, boolean forceUpdate) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("version_number", versionNumber);
        r.put("version_name", versionName);
        r.put("update_intro", intro);
        r.put("force_update", forceUpdate);
        r.put("update_time", Instant.ofEpochMilli(now()).toString().replace('T', ' ').replaceAll("\\..*|Z", ""));
        releases.put(os, r);
    }

    /** The release published for the os, or null. */
    public synchronized Map<String, Object> release(String os) {
        Map<String, Object> r = releases.get(os);
        return r == null ? null : new LinkedHashMap<String, Object>(r);
    }

    // ---- calorie records ----

    /** A diet record (food or water, type 0-4) or an exercise record of a user, on a day. */
    public static class CalorieRecord {
        public int id;
        public int uid;
        public boolean exercise;
        /** diet: 0 water, 1 breakfast, 2 lunch, 3 dinner, 4 snacks; exercise: 0 */
        public int type;
        /** the sku_key or exercise_key */
        public String key;
        /** diet: portions (cups for water) */
        public double quantity;
        /** exercise: seconds */
        public int time;
        /** exercise: the body weight it was computed with */
        public double weight;
        public double calory;
        /** yyyy-MM-dd */
        public String date;
        public long createdAt;
    }

    private final List<CalorieRecord> calorieRecords = new ArrayList<CalorieRecord>();

    private int nextCalorieRecordId = 1;

    public synchronized CalorieRecord addCalorieRecord(CalorieRecord r) {
        r.id = nextCalorieRecordId++;
        r.createdAt = now();
        calorieRecords.add(r);
        return r;
    }

    /** The user's records dated from..to (yyyy-MM-dd, both included), in the order they were made. */
    public synchronized List<CalorieRecord> calorieRecords(int uid, String from, String to) {
        List<CalorieRecord> out = new ArrayList<CalorieRecord>();
        for (CalorieRecord r : calorieRecords) {
            if (r.uid == uid && r.date.compareTo(from) >= 0 && r.date.compareTo(to) <= 0) {
                out.add(r);
            }
        }
        return out;
    }

    /** Removes the user's own diet (exercise false) or exercise record; false when there is none. */
    public synchronized boolean removeCalorieRecord(int uid, int id, boolean exercise) {
        for (CalorieRecord r : calorieRecords) {
            if (r.id == id && r.uid == uid && r.exercise == exercise) {
                calorieRecords.remove(r);
                return true;
            }
        }
        return false;
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
