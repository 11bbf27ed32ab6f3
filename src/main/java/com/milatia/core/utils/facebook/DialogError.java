/*
 * Checked throwable that carries a message, a numeric error code and the failing URL; the code and
 * URL can be read only by classes in this package.
 */
package com.milatia.core.utils.facebook;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;
    private int mErrorCode;
    private String mFailingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }

    int getErrorCode() {
        return mErrorCode;
    }

    String getFailingUrl() {
        return mFailingUrl;
    }
}
