/*
 * Holds a refused request's reply code and message.
 */
package stubserver;

/**
 * A refused request: the reply carries this code and message in the {code,msg,data} envelope
 * (-1 = a message the app shows, 403 = the app must log in again).
 */
public class ApiError extends Exception {

    public static final int SHOWN = -1;

    public static final int LOGIN = 403;

    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static ApiError shown(String msg) {
        return new ApiError(SHOWN, msg);
    }
}
