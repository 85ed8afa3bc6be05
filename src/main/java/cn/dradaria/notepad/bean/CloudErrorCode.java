/*
 * Immutable pair of a result code and an optional display message; the fields are final and
 * toString only formats them.
 */
package cn.dradaria.notepad.bean;

/**
 * Outcome of a cloud recycle-bin request, handed from the repository to the UI: a code and an
 * optional message to show.
 */
public class CloudErrorCode {
    public final int errorCode;
    public final String errorMsg;

    public CloudErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "CloudErrorCode{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
