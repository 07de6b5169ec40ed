package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads: file/upload/key issues a file key and a Qiniu-style upload token; the form upload
 * (POST to the host itself, as to a Qiniu up host) stores the bytes; files/<key> serves them back
 * (the image, thumbnail and cover URLs the app builds carry mode/w/h: the stored bytes are served).
 */
class Uploads {

    static final List<String> TYPES = Arrays.asList("feed", "avatar", "chat", "video");

    static void register(final StubServer s) {
        // type (feed|avatar|chat|video), file_size, width, height, video_time -> data{token, file_key}
        s.route("POST", "file/upload/key", c -> {
            Store.User u = c.requireUser();
            String type = c.required("type", "缺少文件类型");
            if (!TYPES.contains(type)) {
                throw ApiError.shown("不支持的文件类型: " + type);
            }
            Store.StoredFile f = s.store.newFileKey(type, u.uid);
            f.declaredSize = (long) c.doubleParam("file_size", 0);
            f.width = c.intParam("width", -1);
            f.height = c.intParam("height", -1);
            f.videoTime = c.intParam("video_time", 0);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("token", s.qiniu.uploadToken(f.key));
            data.put("file_key", f.key);
            return data;
        });
    }

    /**
     * A Qiniu-style upload: the multipart form upload (POST to "/", fields token, key, file) or a step
     * of the resumable upload (POST mkblk/..., bput/..., mkfile/... with the header "Authorization:
     * UpToken <token>"); its reply ({"hash","key"}, a block's {"ctx",...}, or {"error"}) and HTTP
     * status. The reply must carry the header "X-Reqid" spelt so (the SDK compares the name
     * case-sensitively), which the JDK's server can't send: {@link Front} answers it.
     */
    static int upload(StubServer s, String path, String contentType, String authorization, byte[] body, Map<String, Object> reply) {
        try {
            if (!"/".equals(path)) {
                reply.putAll(s.qiniu.resumableUpload(s.store, path, authorization, body, s.baseUrl().replaceFirst("/$", "")));
            } else if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
                throw new Qiniu.UploadError(400, "multipart/form-data expected");
            } else {
                reply.putAll(s.qiniu.formUpload(s.store, Qiniu.parseMultipart(contentType, body)));
            }
            return 200;
        } catch (Qiniu.UploadError e) {
            reply.put("error", e.getMessage());
            return e.status;
        }
    }

    /** GET files/<key>: the stored bytes. */
    static int serveFile(StubServer s, HttpExchange ex, String key) throws IOException {
        Store.StoredFile f = s.store.file(key);
        if (f == null || f.bytes == null) {
            Map<String, Object> error = new LinkedHashMap<String, Object>();
            error.put("error", "no such file or directory");
            s.send(ex, 404, error);
            return 404;
        }
        ex.getResponseHeaders().set("Content-Type", mimeType(f));
        ex.getResponseHeaders().set("Etag", "\"" + f.hash + "\"");
        s.sendBytes(ex, 200, f.bytes);
        return 200;
    }

    /** From the file's first bytes (the SDK sends application/octet-stream for everything). */
    static String mimeType(Store.StoredFile f) {
        byte[] b = f.bytes;
        if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length >= 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length >= 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        if (b.length >= 8 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
            return "video/mp4";
        }
        return f.mimeType != null && !f.mimeType.isEmpty() ? f.mimeType : "application/octet-stream";
    }
}
