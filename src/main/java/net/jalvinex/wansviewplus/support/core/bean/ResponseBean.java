package net.jalvinex.wansviewplus.support.core.bean;

import android.text.TextUtils;

/**
 * The envelope of every vendor API answer: {"code": "0", "message": "...", "result": {...}}.
 * Code "0" means success; any other code is the error number the callers report.
 */
public class ResponseBean<T> {
    public String code;
    public String message;
    public T result;

    public boolean isSuccess() {
        return TextUtils.equals(code, "0");
    }

    /** The code as a number; -1 when it is missing or not a number. */
    public int getResultCode() {
        try {
            return Integer.parseInt(code);
        } catch (Exception e) {
            return -1;
        }
    }
}
