/*
 * Mutable carrier whose fields are all set after construction. The defaults are success true, show
 * true and a null result, so an untouched Result reads as a success with no payload.
 */
package com.android.ignite.model.bo.register;

/**
 * Outcome of a background job, handed from doInBackground to onPostExecute.
 * A new Result counts as a success whose error (if it becomes one) is shown; callers mark a
 * failure with setSuccess(false). result holds the payload on success and, on failure, the
 * message to show (or whatever the caller put there).
 */
public class Result {

    private boolean success = true;
    private boolean show = true;
    /**
     * Typed as Object, so the receiver must cast it to whatever the producer stored.
     */
    private Object result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
