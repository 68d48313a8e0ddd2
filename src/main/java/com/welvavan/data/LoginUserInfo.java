package com.welvavan.data;

import com.welvavan.framework.base.utils.StringUtils;

/**
 * The signed-in user as the login reply describes it. Kept in preferences with the session.
 */
public class LoginUserInfo {
    public long userID;
    public String nick;
    public String avatar;
    public int age;
    public int gender;
    public int role;
    public int level;

    /**
     * A new account that has no nick or no avatar yet is asked to fill in its profile.
     */
    public boolean needCompleteUserInfo() {
        return StringUtils.isEmpty(nick) || StringUtils.isEmpty(avatar);
    }
}
