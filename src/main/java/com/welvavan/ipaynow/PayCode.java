/*
 * Carries the outcome of a payment attempt as a status Code plus an optional message. Instances
 * come only from the static factories because both constructors are private. fromErrorCode maps an
 * integer status onto a Code, and isSucc tests for OK.
 */
package com.welvavan.ipaynow;

public class PayCode {

    private Code code;
    private String message;

    /**
     * This constructor leaves message null, so getMessage can return null.
     */
    private PayCode(Code code) {
        this.code = code;
    }

    private PayCode(Code code, String msg) {
        this.message = msg;
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The comparison is by enum identity, so only Code.OK counts as success; every other constant,
     * including ERR_FINDPWD_OK, does not.
     */
    public boolean isSucc() {
        return code == Code.OK;
    }

    @Override public String toString() {
        return "PayCode{" + "code=" + code + ", message='" + message + '\'' + '}';
    }

    public static PayCode clientError(String message) {
        return new PayCode(Code.ERR_CLIENT, message);
    }

    public static PayCode serverError(String message) {
        return new PayCode(Code.ERR_SERVER, message);
    }

    public static PayCode of(Code code, String msg) {
        return new PayCode(code, msg);
    }

    public static PayCode success() {
        return new PayCode(Code.OK, "支付成功");
    }

    /**
     * Checks res against the values of six codes in turn. ERR_DEFINE and ERR_100 keep the caller's
     * message, while the other four matches replace it with a fixed text. Any other value,
     * including OK's 200, falls through to ERR_UNKNOWN. Example: 401 yields ERR_PAY_UNCONFIRM with
     * its fixed text, and the message passed in is ignored.
     */
    public static PayCode fromErrorCode(int res, String message) {
        if (res == Code.ERR_DEFINE.Value()) {
            return of(Code.ERR_DEFINE, message);
        }
        if (res == Code.ERR_CLIENT.Value()) {
            return of(Code.ERR_CLIENT, "客户端错误");
        }
        if (res == Code.ERR_SERVER.Value()) {
            return of(Code.ERR_SERVER, "注册服务器错误");
        }
        if (res == Code.ERR_PAY_UNCONFIRM.Value()) {
            return of(Code.ERR_PAY_UNCONFIRM, "支付结果确认中");
        }
        if (res == Code.ERR_PAY_FAIL.Value()) {
            return of(Code.ERR_PAY_FAIL, "支付失败");
        }
        if (res == Code.ERR_100.Value()) {
            return of(Code.ERR_100, message);
        }
        return of(Code.ERR_UNKNOWN, "未知错误");
    }

    /**
     * Each constant carries an int that Value() returns; no two values are equal, so the equality
     * checks in fromErrorCode can select at most one constant.
     */
    public enum Code {
        ERR_100(100),
        ERR_PARA(102),
        ERR_DEFINE(104),
        ERR_TOKEN_OUTDATE(105),
        ERR_PATCH_ERROR(106),
        ERR_PATCH_NULL(107),
        ERR_NOTBIND(108),
        ERR_OPENID(109),
        ERR_QQ(110),

        OK(200),

        ERR_UNKNOWN(300),
        ERR_CLIENT(301),
        ERR_SERVER(302),

        ERR_PAY_TOKEN(400),
        ERR_PAY_UNCONFIRM(401),
        ERR_PAY_FAIL(402),

        ERR_FINDPWD_OK(403), ERR_BIND_OTHER(404);

        private int m_val;

        Code(int val) {
            m_val = val;
        }

        public int Value() {
            return m_val;
        }
    }
}
