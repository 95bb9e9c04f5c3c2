/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

public class BranchSearchError {
    public enum ERR_CODE {
        REQUEST_CANCELED,
        BAD_REQUEST_ERR,
        UNKNOWN_ERR
    }

    private final ERR_CODE mErrorCode;
    private final String mErrorMsg;

    public BranchSearchError(ERR_CODE code, String message) {
        mErrorCode = code;
        mErrorMsg = message;
    }

    public ERR_CODE getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
