/*
 * Imitates Qiniu's upload service in memory. uploadToken signs a policy, and checkToken verifies
 * it and gives back the one key it allows. formUpload and resumableUpload then pass the bytes to
 * save, which writes them into the shared Store under that key. Resumable blocks wait in the
 * blocks map under their contexts. Each bput makes a new context, so mkfile must name the last
 * context of every block.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Qiniu-style upload the app's UploadManager (qiniu-android-sdk 7.0.9) speaks:
 * upload tokens "accessKey:sign:encodedPolicy" (policy {scope "bucket:key", deadline}, sign =
 * URL-safe base64 of HMAC-SHA1(secretKey, encodedPolicy)), the multipart form POST to the up
 * host (fields token, key, file, optional crc32) answered {"hash","key"} or {"error"} with an
 * X-Reqid header (the SDK counts a reply without it as "not Qiniu"), the resumable upload of
 * files over 512 KB (mkblk, bput, mkfile), and Qiniu's etag as hash.
 */
public class Qiniu {

    static final String BUCKET = "ignite";

    static final String ACCESS_KEY = "stub-access-key";

    static final int BLOCK = 4 * 1024 * 1024;

    /** an upload token lives one hour */
    static final long TOKEN_LIFETIME_S = 3600;

    private final String secretKey;

    /** the resumable upload's blocks, by context */
    private final Map<String, Block> blocks = new ConcurrentHashMap<String, Block>();

    Qiniu(String secretKey) {
        this.secretKey = secretKey;
    }

    /** An upload token allowing exactly this key. */
    String uploadToken(String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", Store.now() / 1000 + TOKEN_LIFETIME_S);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    /**
     * The key the token allows, after checking its signature and deadline; the upload error
     * (HTTP status + message) otherwise.
     */
    String checkToken(String token) throws UploadError {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0])
                || !MessageDigest.isEqual(parts[1].getBytes(StandardCharsets.UTF_8), b64(hmac(parts[2])).getBytes(StandardCharsets.UTF_8))) {
            throw new UploadError(401, "bad token");
        }
        JsonObject policy;
        try {
            policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new UploadError(401, "bad token");
        }
        // Only scope and deadline are read from the policy; real Qiniu also honours policy fields
        // such as returnBody and callbackUrl, which this stub never reads.
        if (policy.get("deadline").getAsLong() < Store.now() / 1000) {
            throw new UploadError(401, "expired token");
        }
        String scope = policy.get("scope").getAsString();
        // Only a scope of the form bucket:key passes here, unlike real Qiniu, which also accepts a
        // bare bucket scope that lets the token upload any key.
        if (!scope.startsWith(BUCKET + ":")) {
            throw new UploadError(401, "bad token");
        }
        return scope.substring(BUCKET.length() + 1);
    }

    /**
     * The form upload: stores the file's bytes under its key and answers {"hash","key"}.
     */
    Map<String, Object> formUpload(Store store, Map<String, Part> form) throws UploadError {
        Part tokenPart = form.get("token");
        Part file = form.get("file");
        if (tokenPart == null) {
            throw new UploadError(401, "token not specified");
        }
        if (file == null) {
            throw new UploadError(400, "file not specified");
        }
        String allowed = checkToken(tokenPart.text());
        if (form.containsKey("crc32") && !form.get("crc32").text().equals(String.valueOf(crc32(file.data)))) {
            throw new UploadError(406, "crc32 not match");
        }
        return save(store, allowed, form.containsKey("key") ? form.get("key").text() : allowed, file.data, file.contentType);
    }

    /**
     * The resumable upload, each request under "Authorization: UpToken <token>": POST
     * /mkblk/<blockSize> with a block's first chunk and /bput/<ctx>/<offset> with each further
     * chunk, answered {"ctx","checksum","crc32","offset","host"} (the chunk's CRC-32, the block's
     * bytes so far); then /mkfile/<size>[/mimeType/<b64>][/key/<b64>] with the blocks' last
     * contexts, comma-separated, stores the joined blocks and answers {"hash","key"}.
     */
    Map<String, Object> resumableUpload(Store store, String path, String authorization, byte[] body, String host) throws UploadError {
        String allowed = checkToken(authorization != null && authorization.startsWith("UpToken ") ? authorization.substring("UpToken ".length()) : null);
        String[] p = path.split("/");
        if ("mkblk".equals(p[1])) {
            return chunk(store, new Block(Integer.parseInt(p[2]), new byte[0]), body, host);
        }
        if ("bput".equals(p[1])) {
            Block block = blocks.get(p[2]);
            if (block == null) {
                throw new UploadError(701, "invalid ctx");
            }
            if (Integer.parseInt(p[3]) != block.bytes.length) {
                throw new UploadError(701, "invalid offset");
            }
            return chunk(store, block, body, host);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
            Block block = blocks.get(ctx);
            if (block == null || block.bytes.length != block.size) {
                throw new UploadError(701, "invalid ctx");
            }
            file.write(block.bytes, 0, block.bytes.length);
        }
        if (file.size() != Long.parseLong(p[2])) {
            throw new UploadError(400, "file size mismatch");
        }
        String key = allowed;
        String mimeType = null;
        for (int i = 3; i + 1 < p.length; i += 2) {
            String value = new String(Base64.getUrlDecoder().decode(p[i + 1]), StandardCharsets.UTF_8);
            key = "key".equals(p[i]) ? value : key;
            mimeType = "mimeType".equals(p[i]) ? value : mimeType;
        }
        return save(store, allowed, key, file.toByteArray(), mimeType);
    }

    /** The block with the chunk added, under a new context. */
    private Map<String, Object> chunk(Store store, Block block, byte[] data, String host) {
        byte[] bytes = Arrays.copyOf(block.bytes, block.bytes.length + data.length);
        System.arraycopy(data, 0, bytes, block.bytes.length, data.length);
        String ctx = store.randomHex(16);
        blocks.put(ctx, new Block(block.size, bytes));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("ctx", ctx);
        reply.put("checksum", etag(data));
        reply.put("crc32", crc32(data));
        reply.put("offset", bytes.length);
        reply.put("host", host);
        return reply;
    }

    /** A block of a resumable upload as far as one context: its declared size and its bytes so far. */
    private static class Block {
        final int size;
        final byte[] bytes;

        Block(int size, byte[] bytes) {
            this.size = size;
            this.bytes = bytes;
        }
    }

    /** Stores the bytes under the key (which the token must allow) and answers {"hash","key"}. */
    private static Map<String, Object> save(Store store, String allowed, String key, byte[] data, String mimeType) throws UploadError {
        if (!allowed.equals(key)) {
            throw new UploadError(403, "key doesn't match with scope");
        }
        String hash = etag(data);
        Store.StoredFile existing = store.file(key);
        // The token's scope always names the key, which on real Qiniu grants overwriting, yet this
        // stub refuses different content under an already stored key with 614 and only accepts the
        // same bytes again.
        if (existing != null && existing.bytes != null && !hash.equals(existing.hash)) {
            throw new UploadError(614, "file exists");
        }
        store.putFile(key, data, hash, mimeType);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("hash", hash);
        reply.put("key", key);
        return reply;
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    static class UploadError extends Exception {
        final int status;

        UploadError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** Qiniu's etag: URL-safe base64 of 0x16 + SHA-1 (up to 4 MB), or 0x96 + SHA-1 of the blocks' SHA-1s. */
    static String etag(byte[] data) {
        try {
            if (data.length <= BLOCK) {
                return b64(prefix((byte) 0x16, MessageDigest.getInstance("SHA-1").digest(data)));
            }
            ByteArrayOutputStream shas = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += BLOCK) {
                byte[] block = Arrays.copyOfRange(data, off, Math.min(data.length, off + BLOCK));
                shas.write(MessageDigest.getInstance("SHA-1").digest(block));
            }
            return b64(prefix((byte) 0x96, MessageDigest.getInstance("SHA-1").digest(shas.toByteArray())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] prefix(byte p, byte[] sha) {
        byte[] out = new byte[sha.length + 1];
        out[0] = p;
        System.arraycopy(sha, 0, out, 1, sha.length);
        return out;
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    // ---- multipart/form-data ----

    /** One field of a multipart form. */
    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The fields of a multipart/form-data body, by name. */
    static Map<String, Part> parseMultipart(String contentType, byte[] body) throws UploadError {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new UploadError(400, "no multipart boundary");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                throw new UploadError(400, "unterminated multipart body");
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                throw new UploadError(400, "bad multipart part");
            }
            Part part = new Part();
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            if (part.name != null) {
                parts.put(part.name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
