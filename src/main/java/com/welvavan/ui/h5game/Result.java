package com.welvavan.ui.h5game;

/**
 * Answer to a page's bridge call, sent as JSON: code (1 = success, other values name the
 * failure), data (the payload, if any) and msg (the error text, if any).
 */
public class Result {
    public int code;
    public Object data;
    public String msg;

    public Result(int code, String msg) {
        this(code, null, msg);
    }

    public Result(int code, Object data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }
}
