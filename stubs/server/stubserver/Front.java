package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The server's public port. The JDK's HttpServer (on an inner loopback port) answers everything
 * except the Qiniu uploads (the form upload's POST to "/", the resumable upload's POST to
 * "/mkblk/...", "/bput/..." and "/mkfile/..."): the Qiniu SDK only accepts an upload reply carrying
 * the header "X-Reqid" in exactly that spelling, and the JDK's server rewrites header names
 * ("X-reqid"). So each connection's first request is read here: an upload is answered here (one
 * request, then the connection closes); any other connection is passed through to the HttpServer.
 */
class Front {

    private static final int MAX_HEAD = 64 * 1024;

    private final StubServer server;

    private final ServerSocket socket;

    private final int innerPort;

    private volatile boolean running = true;

    Front(StubServer server, int port, int innerPort) throws IOException {
        this.server = server;
        this.innerPort = innerPort;
        // The socket is bound to the loopback address only, so unlike Qiniu's upload hosts, which
        // take uploads from across the internet, it answers only clients on the same machine.
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stub-server-front");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void close() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void acceptLoop() {
        while (running) {
            final Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                return; // closed
            }
            daemon(new Runnable() {
                @Override
                public void run() {
                    connection(client);
                }
            });
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server-conn");
        t.setDaemon(true);
        t.start();
    }

    private void connection(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            int headEnd = readHead(in, read);
            byte[] head = read.toByteArray();
            if (headEnd < 0) {
                client.close();
                return;
            }
            String headText = new String(head, 0, headEnd, StandardCharsets.ISO_8859_1);
            String[] lines = headText.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            // a request through a proxy names the whole address ("http://host/path"), which HTTP/1.1 servers take
            String path = requestLine.length >= 2 ? requestLine[1].replaceAll("\\?.*$", "").replaceFirst("^https?://[^/]*", "") : "";
            if ("POST".equals(requestLine[0]) && ("/".equals(path) || path.matches("/(mkblk|bput|mkfile)/.*"))) {
                upload(client, in, lines, head, headEnd + 4, path);
            } else {
                passThrough(client, in, head);
            }
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Reads until the end of the request head; returns the index of "\r\n\r\n", or -1. */
    private static int readHead(InputStream in, ByteArrayOutputStream read) throws IOException {
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            read.write(chunk, 0, n);
            byte[] b = read.toByteArray();
            for (int i = 0; i + 3 < b.length; i++) {
                if (b[i] == '\r' && b[i + 1] == '\n' && b[i + 2] == '\r' && b[i + 3] == '\n') {
                    return i;
                }
            }
            if (b.length > MAX_HEAD) {
                return -1;
            }
        }
        return -1;
    }

    private void upload(Socket client, InputStream in, String[] lines, byte[] head, int bodyStart, String path) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head, bodyStart, head.length - bodyStart);
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            body = dechunk(body.toByteArray(), in);
        } else {
            long length = headers.containsKey("content-length") ? Long.parseLong(headers.get("content-length")) : 0;
            byte[] chunk = new byte[8192];
            while (body.size() < length) {
                int n = in.read(chunk, 0, (int) Math.min(chunk.length, length - body.size()));
                if (n < 0) {
                    break;
                }
                body.write(chunk, 0, n);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        int status = Uploads.upload(server, path, headers.get("content-type"), headers.get("authorization"), body.toByteArray(), reply);
        byte[] json = server.gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        // Every upload reply carries "Connection: close" and the socket is closed right after it,
        // unlike Qiniu's upload hosts, which keep an HTTP/1.1 connection open for further
        // requests; so a client sending several blocks opens a new connection for each one here.
        String response = "HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + json.length + "\r\n"
                + "X-Reqid: " + Long.toHexString(Store.now()) + "-up\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(response.getBytes(StandardCharsets.ISO_8859_1));
        out.write(json);
        out.flush();
        server.log("POST", path.substring(1), status);
        client.close();
    }

    /** The body of a chunked request: the bytes already read, then the rest from the stream. */
    private static ByteArrayOutputStream dechunk(byte[] start, InputStream rest) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(start);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int pos = 0;
        byte[] chunk = new byte[8192];
        while (true) {
            byte[] b = raw.toByteArray();
            int lineEnd = -1;
            for (int i = pos; i + 1 < b.length; i++) {
                if (b[i] == '\r' && b[i + 1] == '\n') {
                    lineEnd = i;
                    break;
                }
            }
            int size = -1;
            if (lineEnd >= 0) {
                size = Integer.parseInt(new String(b, pos, lineEnd - pos, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
                if (size == 0) {
                    return body;
                }
                if (b.length >= lineEnd + 2 + size + 2) {
                    body.write(b, lineEnd + 2, size);
                    pos = lineEnd + 2 + size + 2;
                    continue;
                }
            }
            int n = rest.read(chunk);
            if (n < 0) {
                return body;
            }
            raw.write(chunk, 0, n);
        }
    }

    /** Hands the connection to the HttpServer: the bytes read so far, then both ways until either side closes. */
    private void passThrough(final Socket client, final InputStream in, byte[] head) throws IOException {
        final Socket inner = new Socket(InetAddress.getLoopbackAddress(), innerPort);
        final OutputStream toInner = inner.getOutputStream();
        toInner.write(head);
        toInner.flush();
        daemon(new Runnable() {
            @Override
            public void run() {
                pipe(in, toInner);
                closeQuietly(inner);
                closeQuietly(client);
            }
        });
        pipe(inner.getInputStream(), client.getOutputStream());
        closeQuietly(inner);
        closeQuietly(client);
    }

    private static void pipe(InputStream from, OutputStream to) {
        byte[] chunk = new byte[8192];
        int n;
        try {
            while ((n = from.read(chunk)) != -1) {
                to.write(chunk, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
