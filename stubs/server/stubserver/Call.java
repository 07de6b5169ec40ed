package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One signed API request as an endpoint sees it: the parameters (query string of a GET, form
 * fields of a POST), the values of the {name} segments of its route, and the logged-in caller
 * (null when the request carries no token).
 */
public class Call {

    public final String method;

    /** the path after "v1/", e.g. "user/12" */
    public final String path;

    public final Map<String, String> params;

    public final Map<String, String> pathVars = new LinkedHashMap<String, String>();

    /** the caller's token (null when logged out) */
    public final Store.Token token;

    public final StubServer server;

    Call(StubServer server, String method, String path, Map<String, String> params, Store.Token token) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.params = params;
        this.token = token;
    }

    /** The logged-in caller, or null. */
    public Store.User user() {
        return token == null ? null : server.store.user(token.uid);
    }

    /** The logged-in caller; a request without login is answered 403 (the app opens its login screen). */
    public Store.User requireUser() throws ApiError {
        Store.User user = user();
        if (user == null) {
            throw new ApiError(ApiError.LOGIN, "请先登录");
        }
        return user;
    }

    public String param(String name) {
        String value = params.get(name);
        return value == null ? null : value.trim();
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** A parameter that must be present and not empty; otherwise the app shows the message. */
    public String required(String name, String msg) throws ApiError {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            throw ApiError.shown(msg);
        }
        return value;
    }

    public int intParam(String name, int fallback) {
        return (int) doubleParam(name, fallback);
    }

    public double doubleParam(String name, double fallback) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            double d = Double.parseDouble(value);
            return Double.isNaN(d) || Double.isInfinite(d) ? fallback : d;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int pathInt(String name) throws ApiError {
        try {
            return Integer.parseInt(pathVars.get(name));
        } catch (NumberFormatException e) {
            throw ApiError.shown("参数错误: " + name);
        }
    }
}
