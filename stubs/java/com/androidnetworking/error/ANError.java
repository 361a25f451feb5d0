// Stand-in for android-networking: ANError, with the HTTP code (0 when there was no response)
// and a short detail.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorDetail;

    public ANError(int errorCode, String errorDetail, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorDetail() { return errorDetail; }
}
