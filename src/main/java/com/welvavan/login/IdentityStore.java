/*
 * Process-wide holder for the latest identity info and authentication switch info. Both are null
 * until a setter runs, and each setter replaces the whole object instead of merging fields.
 */
package com.welvavan.login;

import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.data.game.identity.IdentityInfo;

/**
 * Desc: 实名认证类 数据存储器
 */
public class IdentityStore {




    /**
     * Replaced with a new object on each successful identity query, so a reader holding an older
     * reference keeps the old values.
     */
    private IdentityInfo identityInfo;


    private AppAuthenticationSwitchInfo authenticationSwitchInfo;



    private static class IdentityStoreHolder{
        private static final IdentityStore instance=new IdentityStore();
    }

    public static IdentityStore getInstance(){
        return IdentityStoreHolder.instance;
    }




    public IdentityInfo getIdentityInfo() {
        return identityInfo;
    }


    public AppAuthenticationSwitchInfo getAuthenticationSwitchInfo() {
        return authenticationSwitchInfo;
    }

    public void setAuthenticationSwitchInfo(AppAuthenticationSwitchInfo authenticationSwitchInfo) {
        this.authenticationSwitchInfo = authenticationSwitchInfo;
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
    }


}
