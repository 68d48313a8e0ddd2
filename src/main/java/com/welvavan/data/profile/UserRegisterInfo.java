/*
 * Collects fifteen string fields about an account's registration times and places, login places,
 * current and past phone, mail, password, nicknames, identity card, real name and a remark. The
 * nested Builder gathers the values one by one and passes them positionally to the constructor.
 * The finished object exposes only getters. buildRegisterRequest turns every field into one named
 * parameter of an HttpRequest built on the common parameter set.
 */
package com.welvavan.data.profile;

import com.welvavan.http.CommonParams;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ApiEndpoints;

public class UserRegisterInfo {

    /**
     * Every field is set only by the constructor and read only through its getter; no method here
     * changes a field afterwards.
     */
    private String registerTime1;
    private String registerTime2;
    private String registerLocale1;
    private String registerLocale2;
    private String recentLoginLocal;
    private String usualLoginLocal;
    private String phone;
    private String historyPhone;
    private String historyMail;
    private String historyPasswd;
    private String idCard;
    private String realName;
    private String historyNick1;
    private String historyNick2;
    private String remark;

    /**
     * Mirrors the outer fields one for one. A setter that is never called leaves its field null,
     * and build() passes that null straight through to the new object.
     */
    public static class Builder {
        private String registerTime1;
        private String registerTime2;
        private String registerLocale1;
        private String registerLocale2;
        private String recentLoginLocal;
        private String usualLoginLocal;
        private String phone;
        private String historyPhone;
        private String historyMail;
        private String historyPasswd;
        private String idCard;
        private String realName;
        private String historyNick1;
        private String historyNick2;
        private String remark;

        /**
         * Each setter stores its argument and returns this builder so calls can chain, as in
         * newBuilder().setPhone(p).setRemark(r).build(). Calling the same setter twice keeps the
         * last value.
         */
        public Builder setRegisterTime1(String registerTime1) {
            this.registerTime1 = registerTime1;
            return this;
        }

        public Builder setRegisterTime2(String registerTime2) {
            this.registerTime2 = registerTime2;
            return this;
        }

        public Builder setRegisterLocale1(String registerLocale1) {
            this.registerLocale1 = registerLocale1;
            return this;
        }

        public Builder setRegisterLocale2(String registerLocale2) {
            this.registerLocale2 = registerLocale2;
            return this;
        }

        public Builder setRecentLoginLocal(String recentLoginLocal) {
            this.recentLoginLocal = recentLoginLocal;
            return this;
        }

        public Builder setUsualLoginLocal(String usualLoginLocal) {
            this.usualLoginLocal = usualLoginLocal;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setHistoryPhone(String historyPhone) {
            this.historyPhone = historyPhone;
            return this;
        }

        public Builder setHistoryMail(String historyMail) {
            this.historyMail = historyMail;
            return this;
        }

        public Builder setHistoryPasswd(String historyPasswd) {
            this.historyPasswd = historyPasswd;
            return this;
        }

        public Builder setIdCard(String idCard) {
            this.idCard = idCard;
            return this;
        }

        public Builder setRealName(String realName) {
            this.realName = realName;
            return this;
        }

        public Builder setHistoryNick1(String historyNick1) {
            this.historyNick1 = historyNick1;
            return this;
        }

        public Builder setHistoryNick2(String historyNick2) {
            this.historyNick2 = historyNick2;
            return this;
        }

        public Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        /**
         * The arguments are positional and all of type String, so their order must match the
         * constructor's parameter list exactly. Swapping two of them still compiles but silently
         * moves the values into the wrong fields.
         */
        public UserRegisterInfo build() {
            return new UserRegisterInfo(registerTime1,
                    registerTime2,
                    registerLocale1,
                    registerLocale2,
                    recentLoginLocal,
                    usualLoginLocal,
                    phone,
                    historyPhone,
                    historyMail,
                    historyPasswd,
                    idCard,
                    realName,
                    historyNick1,
                    historyNick2,
                    remark);
        }

        /**
         * A static factory equal to new Builder(), giving the start of a setter chain.
         */
        public static Builder newBuilder() {
            return new Builder();
        }

    }

    /**
     * Can also be called directly, bypassing the Builder, with the same fifteen positional strings
     * in the same order that build() uses.
     */
    public UserRegisterInfo(String registerTime1,
            String registerTime2,
            String registerLocale1,
            String registerLocale2,
            String recentLoginLocal,
            String usualLoginLocal,
            String phone,
            String historyPhone,
            String historyMail,
            String historyPasswd,
            String idCard,
            String realName,
            String historyNick1,
            String historyNick2,
            String remark) {
        this.registerTime1 = registerTime1;
        this.registerTime2 = registerTime2;
        this.registerLocale1 = registerLocale1;
        this.registerLocale2 = registerLocale2;
        this.recentLoginLocal = recentLoginLocal;
        this.usualLoginLocal = usualLoginLocal;
        this.phone = phone;
        this.historyPhone = historyPhone;
        this.historyMail = historyMail;
        this.historyPasswd = historyPasswd;
        this.idCard = idCard;
        this.realName = realName;
        this.historyNick1 = historyNick1;
        this.historyNick2 = historyNick2;
        this.remark = remark;
    }

    public String getRegisterTime1() {
        return registerTime1;
    }

    public String getRegisterTime2() {
        return registerTime2;
    }

    public String getRegisterLocale1() {
        return registerLocale1;
    }

    public String getRegisterLocale2() {
        return registerLocale2;
    }

    public String getRecentLoginLocal() {
        return recentLoginLocal;
    }

    public String getUsualLoginLocal() {
        return usualLoginLocal;
    }

    public String getPhone() {
        return phone;
    }

    public String getHistoryPhone() {
        return historyPhone;
    }

    public String getHistoryMail() {
        return historyMail;
    }

    public String getHistoryPasswd() {
        return historyPasswd;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    public String getHistoryNick1() {
        return historyNick1;
    }

    public String getHistoryNick2() {
        return historyNick2;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * 将所有字段作为请求参数构建请求
     */
    public HttpRequest buildRegisterRequest() {
        // Starts from the builder that CommonParams.buildCommonParams() returns, points it at
        // ApiEndpoints.changeBindPhoneNewUrl, and then adds one parameter per field through its
        // getter.
        HttpRequest.HttpRequestBuilder builder = CommonParams.buildCommonParams().url(
                ApiEndpoints.changeBindPhoneNewUrl)
                .param("registerTime1", getRegisterTime1())
                .param("registerTime2", getRegisterTime2())
                .param("registerLocale1", getRegisterLocale1())
                .param("registerLocale2", getRegisterLocale2())
                .param("recentLoginLocal", getRecentLoginLocal())
                .param("usualLoginLocal", getUsualLoginLocal())
                .param("phone", getPhone())
                .param("historyPhone", getHistoryPhone())
                .param("historyMail", getHistoryMail())
                .param("historyPasswd", getHistoryPasswd())
                .param("id_card", getIdCard())
                .param("real_name", getRealName())
                .param("remark", getRemark())
                .param("historyNick1", getHistoryNick1())
                .param("historyNick2", getHistoryNick2());
        // Returns the built request to the caller together with the common parameters and the
        // fifteen fields.
        return builder.build();
    }

}
