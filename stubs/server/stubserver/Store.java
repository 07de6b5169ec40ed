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
