/*
 * Unchecked application exception that carries a showError flag, so code that catches it can
 * choose whether to display the message to the user.
 */
package com.android.ignite.framework.base;

/**
 * @Description: APP 异常基类
 */
public class APPException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Starts true, and only setShowError changes it. AuthorizationException clears it in both of
     * its constructors.
     */
    private boolean showError = true;

    public APPException() {
        super();
    }

    public APPException(String detailMessage) {
        super(detailMessage);
    }

    public APPException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public APPException(Throwable throwable) {
        super(throwable);
    }

    /**
     * @Description: 设置是否需要展示错误信息，默认是展示
     */
    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public boolean isShowError() {
        return showError;
    }

}
